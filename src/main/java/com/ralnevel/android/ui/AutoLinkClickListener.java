package com.ralnevel.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;

import java.util.Arrays;
import java.util.List;

/**
 * Opens what a tapped row holds: an e-mail address in the mail app, a phone number in the
 * dialer, a social profile (types 15-17, 21-24) in its app or the browser, any other web address
 * in the in-app web view under the given title. The field type and value are read from the
 * view's tags R.string.tag_type and R.string.tag_url unless a value is given here.
 */
public class AutoLinkClickListener implements View.OnClickListener {

    private static final List<String> SOCIAL_TYPES = Arrays.asList("15", "16", "17", "21", "22", "23", "24");

    private final Context context;
    private final String value;
    private final String title;

    public AutoLinkClickListener(Context context, String value, String title) {
        this.context = context;
        this.value = value;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        String type = String.valueOf(v.getTag(R.string.tag_type));
        String link = value != null ? value : (String) v.getTag(R.string.tag_url);
        if (TextUtils.isEmpty(link)) {
            return;
        }
        link = link.trim();
        Intent intent;
        if (type.equals("2") || Patterns.EMAIL_ADDRESS.matcher(link).matches()) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + link));
        } else if (type.equals("3") || Patterns.PHONE.matcher(link).matches()) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link));
        } else if (type.equals("17") && !link.startsWith("http://") && !link.startsWith("https://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.twitter_handle_url,
                    link.startsWith("@") ? link.substring(1) : link)));
        } else if (link.startsWith("http://") || link.startsWith("https://") || Patterns.WEB_URL.matcher(link).matches()) {
            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                link = "http://" + link;
            }
            intent = SOCIAL_TYPES.contains(type) ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    : WebViewActivityNew.getIntent(context, link, title, true);
        } else {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on this device can open the link.
        }
    }
}
