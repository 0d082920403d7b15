/*
 * Lists one row per social service the event enables, using indexes 0 to 3 across SETTINGS, NAMES,
 * rows and the service constants. isConnected reads each service's stored login. updateRows
 * redraws every shown row after any change: a sign-out, a return from the Twitter or Flickr
 * sign-in screen, or a Facebook or LinkedIn fragment callback. Connecting uses a sign-in activity
 * for Twitter and Flickr and the headless fragments, added once on first creation, for Facebook
 * and LinkedIn.
 */
package com.ralnevel.android.eventedge.messageboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.flickr.FlickrAuthActivity;
import com.ralnevel.android.eventedge.flickr.FlickrUtil;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.twitter.TwitterAuthActivity;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.SocialSettings;

/**
 * The social accounts the share composer can post to (those the event enables): each row shows
 * whether the account is connected and connects or removes it. Always finishes with RESULT_OK, so
 * the composer checks its selections again.
 */
public class SocialSettingActivity extends BaseActivity implements FacebookSocialFragment.FacebookLoginCallback,
        LinkedInFragment.LinkedInLoginCallback {

    private static final int REQ_TWITTER = 10;
    private static final int REQ_FLICKR = 11;
    /**
     * Index values shared by SETTINGS, NAMES and rows; the four arrays must stay in this order.
     */
    private static final int TWITTER = 0, FACEBOOK = 1, LINKEDIN = 2, FLICKR = 3;
    private static final String[] SETTINGS = {"ss_twitter", "ss_facebook", "ss_linkedin", "ss_flickr"};
    private static final int[] NAMES = {R.string.social_account_twitter, R.string.social_account_facebook,
            R.string.social_account_linkedin, R.string.social_account_flickr};

    /**
     * Entries stay null for services the event disables, and updateRows skips them.
     */
    private final View[] rows = new View[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButton();
        setModuleName(R.string.lbl_social_account);
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.social_account_settings, getMiddleContent())
                .findViewById(R.id.lytSocialAccounts);
        // Added only on first creation; after recreation the fragment manager restores them under
        // the same tags, which onAccountClick looks up.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new FacebookSocialFragment(), "fb_social")
                    .add(new LinkedInFragment(), "LinkedInFragment").commit();
        }
        for (int i = 0; i < rows.length; i++) {
            // When the event setting is off, no row is made for that service.
            if (!SocialSettings.getBoolean(SETTINGS[i], EventEdgeApplication.EVENT_ID)) continue;
            final int service = i;
            rows[i] = inflater.inflate(R.layout.social_account_item, list, false);
            ((TextView) rows[i].findViewById(R.id.txtSocialAccountName)).setText(NAMES[i]);
            rows[i].findViewById(R.id.btnSocialAccount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAccountClick(service);
                }
            });
            list.addView(rows[i]);
        }
        updateRows();
        // Set up front, so leaving the screen in any way returns RESULT_OK.
        setResult(RESULT_OK);
    }

    private boolean isConnected(int service) {
        switch (service) {
            case TWITTER:
                return TwitterAuthActivity.isLoggedIn();
            case FACEBOOK:
                return CommonUtil.isFacebookLoggedIn();
            case LINKEDIN:
                return CommonUtil.isLinkedInLogin();
            default:
                // The default branch covers FLICKR, index 3.
                return CommonUtil.isFlickrLogin();
        }
    }

    private void updateRows() {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) continue;
            boolean connected = isConnected(i);
            ((TextView) rows[i].findViewById(R.id.txtSocialAccountState)).setText(connected
                    ? R.string.social_account_connected : R.string.social_account_not_connected);
            ((Button) rows[i].findViewById(R.id.btnSocialAccount)).setText(connected ? R.string.lbl_signout : R.string.label_connect);
        }
    }

    private void onAccountClick(int service) {
        // Signing out works offline; only connecting checks the network.
        if (isConnected(service)) {
            if (service == TWITTER) {
                TwitterAuthActivity.logoutTwitter(this);
            } else if (service == FACEBOOK) {
                CommonUtil.saveIsFacebookLogin(false);
            } else if (service == LINKEDIN) {
                CommonUtil.saveIsLinkedInLogin(false);
            } else {
                CommonUtil.saveIsFlickrLogin(false);
                // Flickr also clears its stored OAuth token, not just the flag.
                FlickrUtil.saveOAuthToken(this, null, null);
            }
            updateRows();
        } else if (!NetworkUtil.isOnline(this)) {
            showMessage(this, R.string.err_msg_no_internet);
        } else if (service == TWITTER) {
            startActivityForResult(new Intent(this, TwitterAuthActivity.class), REQ_TWITTER);
        } else if (service == FLICKR) {
            startActivityForResult(new Intent(this, FlickrAuthActivity.class), REQ_FLICKR);
        } else if (service == FACEBOOK) {
            ((FacebookSocialFragment) getSupportFragmentManager().findFragmentByTag("fb_social")).doLogin();
        } else {
            ((LinkedInFragment) getSupportFragmentManager().findFragmentByTag("LinkedInFragment")).doLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Flickr's result sets a flag here; for Twitter the row just rereads
        // TwitterAuthActivity.isLoggedIn.
        if (requestCode == REQ_FLICKR && resultCode == RESULT_OK) {
            CommonUtil.saveIsFlickrLogin(true);
        }
        // Refreshes after every result, cancelled ones included.
        updateRows();
    }

    @Override
    public void onFacebookLogin(boolean success) {
        // Stores the dialog answer as the Facebook login flag, so Cancel also clears it.
        CommonUtil.saveIsFacebookLogin(success);
        updateRows();
    }

    @Override
    public void onFacebookPostComplete(boolean success) {
    }

    @Override
    public void onLinkedInLogin(boolean isSuccess, String userId) {
        // No flag is saved here and userId is unused; the row rereads isLinkedInLogin.
        if (!isSuccess) {
            showMessage(this, R.string.error_linked_login_falied);
        }
        updateRows();
    }

    @Override
    public void onLeftActionButton1Click() {
    }

    @Override
    public void onLeftActionButton2Click() {
    }

    @Override
    public void onRightActionButton1Click() {
    }

    @Override
    public void onRightActionButton2Click() {
    }
}
