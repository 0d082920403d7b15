// Stand-in for Crouton (de.keyboardsurfer.android.widget.crouton.Crouton), whose served 1.8.5 lacks the
// instance show(int): shows a custom view over the top of the activity's content for a while.
package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class Crouton {

    /** How long a crouton stays, as Crouton's Configuration.DURATION_SHORT. */
    private static final int DURATION_MS = 3000;

    private final Activity mActivity;
    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(Crouton.this);
        }
    };

    private Crouton(Activity activity, View customView) {
        mActivity = activity;
        mView = customView;
    }

    public static Crouton make(Activity activity, View customView) {
        return new Crouton(activity, customView);
    }

    /**
     * Fades the view in over animationMs at the top of the activity's content and hides it after
     * DURATION_MS.
     */
    public void show(int animationMs) {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null || mView.getParent() != null) return;
        content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mView.setAlpha(0f);
        mView.animate().alpha(1f).setDuration(animationMs);
        mHandler.postDelayed(mHideRunnable, animationMs + DURATION_MS);
    }

    /** Removes the crouton's view at once. */
    public static void hide(Crouton crouton) {
        crouton.mHandler.removeCallbacks(crouton.mHideRunnable);
        ViewGroup parent = (ViewGroup) crouton.mView.getParent();
        if (parent != null) {
            crouton.mView.animate().cancel();
            parent.removeView(crouton.mView);
        }
    }
}
