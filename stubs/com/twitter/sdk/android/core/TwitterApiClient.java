// Stand-in for Twitter Kit's TwitterApiClient: retrofit services against TwitterCore.BASE_URL. A session's
// client names its account in the X-Twitter-Screen-Name header (percent-encoded) in place of OAuth signing.
package com.twitter.sdk.android.core;

import android.net.Uri;

import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.SearchService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;

public class TwitterApiClient {
    private final Retrofit retrofit;

    public TwitterApiClient() {
        this(null);
    }

    public TwitterApiClient(final TwitterSession session) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // With no session no header is added, whereas the kit's guest client sends a guest token.
        if (session != null)
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request().newBuilder()
                            .header("X-Twitter-Screen-Name", Uri.encode(session.getUserName())).build());
                }
            });
        retrofit = new Retrofit.Builder().baseUrl(TwitterCore.BASE_URL).client(client.build())
                .addConverterFactory(new ModelConverterFactory()).build();
    }

    public StatusesService getStatusesService() {
        // Builds a new proxy on each call, whereas the kit caches one per service class.
        return retrofit.create(StatusesService.class);
    }

    public MediaService getMediaService() {
        return retrofit.create(MediaService.class);
    }

    public SearchService getSearchService() {
        return retrofit.create(SearchService.class);
    }
}
