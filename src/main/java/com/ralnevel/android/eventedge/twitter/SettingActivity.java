/*
 * Inflates the settings view into the base activity's middle content, restores the text-size radio
 * choice from TwitterUtil and saves each new pick by its index. The account button either signs
 * out at once or, when online, opens TwitterAuthActivity for a result. Either way, updateAccount
 * redraws the label and button from the current login state. RESULT_OK is set already in onCreate,
 * so the caller sees success however the screen is left.
 */
package com.ralnevel.android.eventedge.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.NetworkUtil;

/**
 * Twitter settings: tweet text size and the Twitter account (sign in / sign out). The caller
 * rebuilds its lists when this closes.
 */
public class SettingActivity extends BaseActivity {

    private static final int REQ_SIGN_IN = 10;
    /**
     * The index in this array is the stored choice (small 0, medium 1, large 2), matching the
     * order of TwitterUtil's size table.
     */
    private static final int[] SIZE_BUTTONS = {R.id.rbTwitterTextSmall, R.id.rbTwitterTextMedium, R.id.rbTwitterTextLarge};

    private TextView txtAccount;
    private Button btnAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButton();
        setModuleName(R.string.menu_settings);
        View view = getLayoutInflater().inflate(R.layout.twitter_settings, getMiddleContent());
        txtAccount = (TextView) view.findViewById(R.id.txtTwitterAccount);
        btnAccount = (Button) view.findViewById(R.id.btnTwitterAccount);

        RadioGroup sizes = (RadioGroup) view.findViewById(R.id.rgTwitterTextSize);
        // The saved choice is checked before the listener is attached, so restoring it does not
        // save it again.
        sizes.check(SIZE_BUTTONS[TwitterUtil.getTextSizeChoice()]);
        sizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked view id back to its index; for example, the large button stores
                // 2.
                for (int i = 0; i < SIZE_BUTTONS.length; i++) {
                    if (SIZE_BUTTONS[i] == checkedId)
                        TwitterUtil.setTextSizeChoice(i);
                }
            }
        });
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TwitterAuthActivity.isLoggedIn()) {
                    // Logging out needs no result, so the labels refresh right away.
                    TwitterAuthActivity.logoutTwitter(SettingActivity.this);
                    updateAccount();
                } else if (NetworkUtil.isOnline(SettingActivity.this)) {
                    // The sign-in result arrives in onActivityResult, which refreshes the labels.
                    startActivityForResult(new Intent(SettingActivity.this, TwitterAuthActivity.class), REQ_SIGN_IN);
                } else {
                    showMessage(SettingActivity.this, R.string.err_msg_no_internet);
                }
            }
        });
        updateAccount();
        setResult(RESULT_OK);
    }

    private void updateAccount() {
        if (TwitterAuthActivity.isLoggedIn()) {
            // Shows the active session's user name inside the signed-in text.
            txtAccount.setText(getString(R.string.twitter_signed_in_as, TwitterAuthActivity.getTwitterSession().getUserName()));
            btnAccount.setText(R.string.twitter_sign_out);
        } else {
            txtAccount.setText(R.string.twitter_not_signed_in);
            btnAccount.setText(R.string.settings_title_signin);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any result code, so a cancelled sign-in still shows the signed-out state.
        if (requestCode == REQ_SIGN_IN)
            updateAccount();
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
