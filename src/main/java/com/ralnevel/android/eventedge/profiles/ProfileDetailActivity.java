/*
 * Shows one attendee's profile, read by the id in the intent, and decides which actions to offer.
 * onCreate reads the connection status once and uses it three ways: to decide whether ProfileDAO
 * includes private contacts, to hide Connect when already connected, and to show a pending request
 * as sent. btnConnect is kept in a field so that showRequestSent can relabel it from the click
 * listener. The Chat button depends on the chat feature, on login and on the block permission, not
 * on the connection.
 */
package com.ralnevel.android.eventedge.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.chat.ChatConversationActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.ProfileContactVO;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.ProfileVO;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.RoundedImageView;

/**
 * One attendee's profile. Private contacts show once we are connected (or the event pre-connects
 * everyone). Connect sends a connection request; Chat opens the conversation.
 */
public class ProfileDetailActivity extends BaseActivity {

    public static final String EXTRA_ATTENDEE_ID = "extra_attendee_id";

    private String attendeeId;
    private Button btnConnect;

    /**
     * Other screens open the profile through this, and onCreate reads the id back under the same
     * extra key.
     */
    public static Intent getIntent(Context context, String attendeeId) {
        Intent intent = new Intent(context, ProfileDetailActivity.class);
        intent.putExtra(EXTRA_ATTENDEE_ID, attendeeId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.profile_detail, getMiddleContent());
        attendeeId = getIntent().getStringExtra(EXTRA_ATTENDEE_ID);
        // This feature id sets the screen title and also names the enable_chat_for_ setting
        // checked further down.
        int featureId = ProfileDAO.getAttendeeFeatureId(attendeeId);
        setModuleNameByFeature(featureId);
        setBackButton();

        // A null id counts as someone else.
        boolean isMe = attendeeId != null && attendeeId.equals(EventEdgeApplication.PROFILE_ID);
        String status = ProfileListsDAO.getConnectionStatus(attendeeId);
        // Pre-connected events treat everyone as connected for contact visibility, but the Connect
        // check further down looks only at the stored status.
        boolean connected = "C".equals(status) || EventSettings.getBoolean("acnt_preconnected", EventEdgeApplication.EVENT_ID);
        // The second argument asks for private contacts, and it is true for my own profile or a
        // connected attendee.
        ProfileVO profileVO = ProfileDAO.getProfile(attendeeId, isMe || connected);
        // Null means there is nothing to show, so the screen closes after the message. The return
        // skips the setup below, which would dereference profileVO.
        if (profileVO == null) {
            showMessage(this, R.string.profile_no_detail);
            finish();
            return;
        }

        RoundedImageView ivPicture = (RoundedImageView) view.findViewById(R.id.detail_pic);
        ivPicture.setDefaultImageResId(R.drawable.default_people);
        ivPicture.setImageUrl(TextUtils.isEmpty(profileVO.getPicture()) ? null
                : UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path) + profileVO.getPicture(), EventEdgeApplication.mImageLoader);
        StringBuilder name = new StringBuilder();
        // Empty parts are skipped, so salutation "Dr", first name "Ana" and an empty last name
        // build "Dr Ana ", which trim turns into "Dr Ana".
        for (String part : new String[]{profileVO.getSalutation(), profileVO.getFirstName(), profileVO.getLastName()}) {
            if (!TextUtils.isEmpty(part))
                name.append(part).append(' ');
        }
        setText(view, R.id.detail_name, name.toString().trim());
        setText(view, R.id.detail_title, profileVO.getDesignation());
        setText(view, R.id.detail_company, profileVO.getCompany());

        LinearLayout contacts = (LinearLayout) view.findViewById(R.id.detail_contacts);
        // ProfileVO may hold no contact list, and then no rows are added.
        if (profileVO.getContactsList() != null) {
            for (ProfileContactVO contact : profileVO.getContactsList()) {
                CustomTextView row = new CustomTextView(this);
                // Autolinking makes email, phone and web values tappable.
                row.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
                row.setPadding(0, 8, 0, 8);
                // A contact without a type shows only its value, and one with a type shows "type:
                // value", for example "Mobile: 12345".
                row.setText(TextUtils.isEmpty(contact.getContact_type()) ? contact.getValue()
                        : contact.getContact_type() + ": " + contact.getValue());
                contacts.addView(row);
            }
        }

        btnConnect = (Button) view.findViewById(R.id.detail_connect);
        // Connect is offered only to someone else who is not connected, whose own request is not
        // waiting for my answer, and only when contact swap is enabled.
        if (!isMe && !"C".equals(status) && !ProfileListsDAO.isResponseNeeded(attendeeId)
                && CommonsDAO.isSocialFeatureAvailale("contact_swap")) {
            btnConnect.setVisibility(View.VISIBLE);
            GraphicsUtil.setDefaultSelector(btnConnect);
            // A pending request is shown as sent and gets no listener, so it cannot be sent again
            // from here.
            if ("P".equals(status)) {
                showRequestSent();
            } else {
                btnConnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Queued; the local row marks the request pending until the sync brings the answer.
                        AccountsAPI.makeNewConnectionRequest(ProfileDetailActivity.this, EventEdgeApplication.PROFILE_ID, attendeeId);
                        ProfileDAO.updateMyConnections("P", attendeeId);
                        // The button is disabled at once, so one visit to the screen sends at most
                        // one request.
                        showRequestSent();
                    }
                });
            }
        }

        Button btnChat = (Button) view.findViewById(R.id.detail_chat);
        // Chat is available if feature 28 is present, or if the event enables chat for this
        // attendee's feature, for example enable_chat_for_26 for attendee-list profiles.
        boolean chatAvailable = CommonsDAO.hasFeature(28)
                || EventSettings.getBoolean("enable_chat_for_" + featureId, EventEdgeApplication.EVENT_ID);
        if (!isMe && chatAvailable && AppUtil.isUserLoggedIn() && !PermissionDAO.isChatBlockForAttendee(attendeeId)) {
            btnChat.setVisibility(View.VISIBLE);
            GraphicsUtil.setDefaultSelector(btnChat);
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileDetailActivity.this, ChatConversationActivity.class);
                    intent.putExtra("attendeeId", attendeeId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Used both for a request that is already pending and right after a new request is sent.
     */
    private void showRequestSent() {
        btnConnect.setText(R.string.attendee_request_sent);
        btnConnect.setEnabled(false);
    }

    /**
     * An empty or null value hides its view, and any other value sets it visible.
     */
    private static void setText(View parent, int id, String text) {
        TextView textView = (TextView) parent.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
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
