// Stand-in for Twitter Kit's TwitterCore: the session manager and the API clients, which talk to the
// Twitter routes of the stand-in social server at BASE_URL instead of api.twitter.com.
package com.twitter.sdk.android.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterCore {
    /** The one setting: the system property stub.social.url (ending in "/") replaces the social server's base. */
    public static final String BASE_URL = System.getProperty("stub.social.url", "http://localhost:8642/social/") + "twitter/";

    private static final TwitterCore instance = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final Map<TwitterSession, TwitterApiClient> apiClients = new ConcurrentHashMap<>();
    private volatile TwitterApiClient guestClient;

    public static TwitterCore getInstance() {
        if (!Twitter.initialized)
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** The active session's client, or the guest client when no one is signed in. */
    public TwitterApiClient getApiClient() {
        TwitterSession session = sessionManager.getActiveSession();
        if (session != null)
            return getApiClient(session);
        if (guestClient == null)
            guestClient = new TwitterApiClient();
        return guestClient;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        TwitterApiClient client = apiClients.get(session);
        if (client == null) {
            apiClients.putIfAbsent(session, new TwitterApiClient(session));
            client = apiClients.get(session);
        }
        return client;
    }

    public void addApiClient(TwitterSession session, TwitterApiClient client) {
        apiClients.putIfAbsent(session, client);
    }

    public void addGuestApiClient(TwitterApiClient client) {
        if (guestClient == null)
            guestClient = client;
    }
}
