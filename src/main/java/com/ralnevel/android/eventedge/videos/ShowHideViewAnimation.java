/*
 * Expands or collapses a view by animating its layout height between zero and a target height. The
 * constructor takes the view's current height as the target, puts the layout params into the
 * starting state and makes the view visible. setHeight can replace the target before the animation
 * runs. Each frame scales the height by the interpolated time and requests a layout; the last
 * frame either releases the height to WRAP_CONTENT or hides the view.
 */
package com.ralnevel.android.eventedge.videos;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * This custom animation class used for adding expand and collapse animation to a view.
 *
 *
 */
public class ShowHideViewAnimation extends Animation {
    public final static int COLLAPSE = 1;
    public final static int EXPAND = 0;

    private int mEndHeight;
    private int mType;
    private View mView;
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * Constructor which initiates the Animation.
     * @param view
     * @param duration
     * @param type
     */
    public ShowHideViewAnimation(View view, int duration, int type) {
        super();

        this.setDuration(duration);
        mView = view;
        // Read at construction, so a view that is GONE or not yet laid out gives 0; callers
        // expanding a hidden view pass a remembered height through setHeight.
        mEndHeight = mView.getHeight();
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams)
            mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams)
            mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        mType = type;

        if (mType == EXPAND) {
            // EXPAND starts from height 0; any other type value is treated as a collapse.
            mLayoutParams.height = 0;
        } else {
            mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Returns View height.
     * @return  height
     */
    public int getHeight() {
        // Returns the view's current height, not the stored target, so a caller can remember it
        // before collapsing.
        return mView.getHeight();
    }

    /**
     * Sets Height
     * @param height
     */
    public void setHeight(int height) {
        this.mEndHeight = height;
    };

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {

            if (mType == EXPAND) {
                // With a target of 400 px at time 0.25, an expand gives 100 px and a collapse
                // gives 300 px.
                mLayoutParams.height = (int) (mEndHeight * interpolatedTime);
            } else {
                mLayoutParams.height = (int) (mEndHeight * (1 - interpolatedTime));
            }
            mView.requestLayout();

        } else {
            if (mType == EXPAND) {
                // An expand ends at WRAP_CONTENT so the view can resize to its content; a collapse
                // ends as GONE and leaves the height it reached.
                mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mView.requestLayout();
            } else {
                mView.setVisibility(View.GONE);
            }
        }
    }
}
