package com.ralnevel.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.ralnevel.android.eventedge.publicis_media2018.R;

/**
 * A contact row (e-mail, phone, web site, social profile) that opens its value when tapped.
 */
public class InfoActionbaleView extends CustomTextView {

    public InfoActionbaleView(Context context) {
        super(context);
    }

    /**
     * @param type  "2" e-mail, "3" phone, "4" web site, "15" Facebook, "16" LinkedIn, "17" Twitter
     * @param url   what a tap opens
     * @param title title of the web page a tap may open
     */
    public static InfoActionbaleView getActionbaleView(Context context, String value, String type, String url,
                                                       String title) {
        InfoActionbaleView view = new InfoActionbaleView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.BLUE);
        view.setText(value);
        view.setCompoundDrawablePadding(padding);
        view.setCompoundDrawablesWithIntrinsicBounds(icon(type), 0, 0, 0);
        view.setTag(R.string.tag_type, type);
        view.setOnClickListener(new AutoLinkClickListener(context, url, title));
        return view;
    }

    private static int icon(String type) {
        switch (type) {
            case "2":
                return android.R.drawable.sym_action_email;
            case "3":
                return android.R.drawable.sym_action_call;
            case "15":
                return R.drawable.social_button_facebook;
            case "16":
                return R.drawable.social_button_linked_in;
            case "17":
                return R.drawable.social_button_twitter;
            default:
                return android.R.drawable.ic_menu_view;
        }
    }
}
