// Stand-in for StyledDialogs' com.avast.android.dialogs.core.BaseDialogBuilder: collects a dialog's
// arguments and shows the dialog fragment. Setters return the concrete builder.
package com.avast.android.dialogs.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";
    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    public static final int DEFAULT_REQUEST_CODE = -42;

    protected final Context mContext;
    protected final Bundle mArgs = new Bundle();
    private final FragmentManager mFragmentManager;
    private final Class<? extends BaseDialogFragment> mClass;
    private String mTag = "simple_dialog";
    private boolean mCancelable = true;
    private boolean mCancelableOnTouchOutside = true;
    private int mRequestCode = DEFAULT_REQUEST_CODE;

    protected BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
        mContext = context.getApplicationContext();
        mFragmentManager = fragmentManager;
        mClass = clazz;
    }

    protected abstract T self();

    public T setTitle(int titleResourceId) {
        return setTitle(mContext.getText(titleResourceId));
    }

    public T setTitle(CharSequence title) {
        mArgs.putCharSequence(ARG_TITLE, title);
        return self();
    }

    public T setMessage(int messageResourceId) {
        return setMessage(mContext.getText(messageResourceId));
    }

    public T setMessage(CharSequence message) {
        mArgs.putCharSequence(ARG_MESSAGE, message);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public T setCancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        if (cancelable) mCancelable = true;
        return self();
    }

    public T setTag(String tag) {
        mTag = tag;
        return self();
    }

    /** Handed back to the listeners; DEFAULT_REQUEST_CODE when not set. */
    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    /**
     * The stub has no setTargetFragment, which the library's builder offers for reporting to a
     * target fragment, so only the request code set here reaches the listeners.
     */
    public DialogFragment show() {
        BaseDialogFragment fragment = create();
        fragment.show(mFragmentManager, mTag);
        return fragment;
    }

    /** Shows the dialog even after the host activity saved its state. */
    public DialogFragment showAllowingStateLoss() {
        BaseDialogFragment fragment = create();
        mFragmentManager.beginTransaction().add(fragment, mTag).commitAllowingStateLoss();
        return fragment;
    }

    private BaseDialogFragment create() {
        Bundle args = new Bundle(mArgs);
        args.putInt(ARG_REQUEST_CODE, mRequestCode);
        args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
        BaseDialogFragment fragment = (BaseDialogFragment) Fragment.instantiate(mContext, mClass.getName(), args);
        fragment.setCancelable(mCancelable);
        return fragment;
    }
}
