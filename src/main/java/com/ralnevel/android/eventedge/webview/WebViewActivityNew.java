/*
 * Hosts a WebView in the BaseActivity middle content, set up from the intent extras written by the
 * getIntent overloads. onCreate reads the extras and sets up the top bar. It installs a client
 * that keeps http and https links inside while handing other schemes to the system, and a chrome
 * client that fills the title when none was given. It then loads either the HTML string or the
 * URL. Back walks the web history before leaving, onDestroy releases the view, and the share
 * button builds its message from the extras or the page.
 */
package com.ralnevel.android.eventedge.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;

/**
 * In-app web page: loads a URL, or shows given HTML text against a base URL. The title goes in the
 * top bar (the page's own title when none is given); back or home on the left, share on the right.
 */
public class WebViewActivityNew extends BaseActivity {

    /**
     * The keys are private, so callers have to go through getIntent, which writes all of them
     * together.
     */
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_HTML = "extra_html";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_SHOW_BACK = "extra_show_back";
    private static final String EXTRA_SHOW_SHARE = "extra_show_share";
    private static final String EXTRA_SHARE_MESSAGE = "extra_share_message";

    private WebView webView;
    private String url, html, shareMessage;

    /**
     * The shorter overloads pass null html, no share button and a null share message.
     */
    public static Intent getIntent(Context context, String url, String title, boolean showBack) {
        return getIntent(context, url, title, showBack, false);
    }

    public static Intent getIntent(Context context, String url, String title, boolean showBack, boolean showShare) {
        return getIntent(context, url, null, title, showBack, showShare, null);
    }

    /**
     * A non-null html is shown instead of loading url, which then only serves as its base URL. An
     * empty shareMessage shares the page address (or the title, for html) with the event's tags.
     */
    public static Intent getIntent(Context context, String url, String html, String title, boolean showBack,
                                   boolean showShare, String shareMessage) {
        Intent intent = new Intent(context, WebViewActivityNew.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HTML, html);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_BACK, showBack);
        intent.putExtra(EXTRA_SHOW_SHARE, showShare);
        intent.putExtra(EXTRA_SHARE_MESSAGE, shareMessage);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        html = intent.getStringExtra(EXTRA_HTML);
        shareMessage = intent.getStringExtra(EXTRA_SHARE_MESSAGE);
        // Final because the anonymous chrome client reads it; a non-empty intent title stops the
        // page's own title from replacing the bar text.
        final boolean hasTitle = !TextUtils.isEmpty(intent.getStringExtra(EXTRA_TITLE));
        setModuleName(intent.getStringExtra(EXTRA_TITLE));
        if (intent.getBooleanExtra(EXTRA_SHOW_BACK, false))
            setBackButton();
        else
            setHomeButton();
        // The share button appears only when requested; onRightActionButton1Click builds what it
        // shares.
        if (intent.getBooleanExtra(EXTRA_SHOW_SHARE, false))
            setRightActionBtn1Resource(R.attr.share, false, true);

        webView = new WebView(this);
        // Turned on for pages that rely on scripts or DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Web links stay in the view; mail, phone and other schemes go to their apps.
                if (link.startsWith("http://") || link.startsWith("https://"))
                    return false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    // With no app for the scheme, the stack trace is logged and the link is
                    // dropped.
                    e.printStackTrace();
                }
                // Returning true stops the WebView from loading the link itself, whether or not an
                // app took it.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                // The progress bar is shown at each page start and stopped when that page
                // finishes.
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                stopProgressBar();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!hasTitle)
                    setModuleName(title);
            }
        });
        getMiddleContent().addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // html is tested for null, not emptiness, so an empty string still loads a blank page with
        // url as its base. With neither html nor url, the view stays blank.
        if (html != null)
            webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
        else if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; only at its start does it close the activity.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super.onDestroy, so its resources are released together
        // with the activity.
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }

    /**
     * The left buttons and the second right button are overridden empty; only the share button
     * acts.
     */
    @Override
    public void onLeftActionButton1Click() {
    }

    @Override
    public void onLeftActionButton2Click() {
    }

    @Override
    public void onRightActionButton1Click() {
        String message = shareMessage;
        // Example: with no share message and a url U, the shared text is U followed by
        // CommonsDAO.getSharingText(-1, null). For HTML content, the bar's current title takes the
        // place of U.
        if (TextUtils.isEmpty(message))
            message = (html != null ? getModuleName() : url) + CommonsDAO.getSharingText(-1, null);
        // The message goes to the app's social post screen rather than to a system share chooser.
        startActivity(SocialStreamNewPostActivity.getSocialShareIntent(this, message));
    }

    @Override
    public void onRightActionButton2Click() {
    }
}
