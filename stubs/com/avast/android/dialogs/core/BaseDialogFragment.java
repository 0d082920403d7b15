// Stand-in for StyledDialogs' com.avast.android.dialogs.core.BaseDialogFragment: a support DialogFragment
// whose content (title, message or custom view, buttons) subclasses describe through a Builder; its
// listeners are the target fragment and the activity.
package com.avast.android.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialogFragment extends DialogFragment {

    protected int mRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (getTargetFragment() != null) {
            mRequestCode = getTargetRequestCode();
        } else if (args != null) {
            mRequestCode = args.getInt(BaseDialogBuilder.ARG_REQUEST_CODE, 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the platform's default dialog theme with the title bar removed, unlike the library,
        // which applies its own light or dark dialog style.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle args = getArguments();
        if (args != null) {
            dialog.setCanceledOnTouchOutside(args.getBoolean(BaseDialogBuilder.ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return build(new Builder(getActivity())).create();
    }

    protected abstract Builder build(Builder initialBuilder);

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        for (ISimpleDialogCancelListener listener : getDialogListeners(ISimpleDialogCancelListener.class)) {
            listener.onCancelled(mRequestCode);
        }
    }

    /** The target fragment and then the activity, each when it implements the interface. */
    protected <T> List<T> getDialogListeners(Class<T> listenerInterface) {
        List<T> listeners = new ArrayList<T>(2);
        Fragment target = getTargetFragment();
        if (listenerInterface.isInstance(target)) listeners.add(listenerInterface.cast(target));
        if (listenerInterface.isInstance(getActivity())) listeners.add(listenerInterface.cast(getActivity()));
        return listeners;
    }

    /** Builds the dialog's view: title, message, custom view and a row of buttons. */
    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Builds the layout in code with fixed sizes, unlike the library, which inflates its own
         * styled layout for the title, message and buttons.
         */
        public View create() {
            int pad = dp(20);
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(pad, pad, pad, dp(8));
            if (!TextUtils.isEmpty(mTitle)) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, 0, 0, dp(12));
                content.addView(title);
            }
            if (!TextUtils.isEmpty(mMessage)) {
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                content.addView(message);
            }
            if (mView != null) content.addView(mView);
            if (mPositiveText != null || mNegativeText != null) {
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setGravity(Gravity.END);
                buttons.setPadding(0, dp(12), 0, 0);
                // The negative button gets no id here, unlike the library's layout, which names it
                // sdl_button_negative.
                if (mNegativeText != null) buttons.addView(button(mNegativeText, mNegativeListener, View.NO_ID));
                if (mPositiveText != null) {
                    // the app's R.id.sdl_button_positive, as the library's layout gives it
                    int id = mContext.getResources().getIdentifier("sdl_button_positive", "id", mContext.getPackageName());
                    buttons.addView(button(mPositiveText, mPositiveListener, id != 0 ? id : View.NO_ID));
                }
                content.addView(buttons);
            }
            return content;
        }

        private Button button(CharSequence text, View.OnClickListener listener, int id) {
            Button button = new Button(mContext);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(listener);
            return button;
        }

        private int dp(int value) {
            return Math.round(value * mContext.getResources().getDisplayMetrics().density);
        }
    }
}
