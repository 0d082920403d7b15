package com.ralnevel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose last child (the front, which needs a background) slides sideways to uncover the
 * children behind it: sliding right uncovers the child with layout_gravity left/start, sliding
 * left the one with right/end, at most by that child's width. Released past half that width the
 * front sticks open, otherwise it slides back. A tap without sliding is an item click; the
 * children behind take touches only while the front is slid open.
 */
public class SwipeLayout extends FrameLayout {

    public interface OnSwipeListener {
        void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight);

        void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight);

        void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

        void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

        void onSwipeEnd(SwipeLayout swipeLayout);

        void onItemClick(SwipeLayout swipeLayout);
    }

    private static final int ANIMATION_MS = 200;

    private final int touchSlop;
    private OnSwipeListener onSwipeListener;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private boolean clampReached;
    private float downX, downY, startOffset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Slides the front back over the children behind it.
     */
    public void animateReset() {
        View front = getFront();
        if (front != null) {
            front.animate().translationX(0).setDuration(ANIMATION_MS);
        }
    }

    private View getFront() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * How far the front may slide: the width of the child uncovered in that direction.
     */
    private int getLimit(boolean moveToRight) {
        int side = moveToRight ? Gravity.LEFT : Gravity.RIGHT;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                    getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravity == side && child.getVisibility() != GONE) {
                return child.getWidth();
            }
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev, false) && (dragging || getFront().getTranslationX() == 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev, true);
        return true;
    }

    /**
     * @param own true for touches this layout handles itself (no child took them), which alone
     *            can be item clicks
     */
    private boolean handleTouch(MotionEvent ev, boolean own) {
        View front = getFront();
        if (front == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = front.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && swipeEnabled && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    clampReached = false;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (onSwipeListener != null) {
                        onSwipeListener.onBeginSwipe(this, dx > 0);
                    }
                }
                if (dragging) {
                    float offset = Math.max(-getLimit(false), Math.min(getLimit(true), startOffset + dx));
                    front.setTranslationX(offset);
                    boolean atClamp = offset != 0 && (offset == getLimit(true) || offset == -getLimit(false));
                    if (atClamp && !clampReached && onSwipeListener != null) {
                        onSwipeListener.onSwipeClampReached(this, offset > 0);
                    }
                    clampReached = atClamp;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle(front);
                } else if (own) {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(front);
                }
                break;
        }
        return true;
    }

    /** A tap, or a click made for one, is an item click. */
    @Override
    public boolean performClick() {
        if (onSwipeListener != null) {
            onSwipeListener.onItemClick(this);
        }
        return super.performClick();
    }

    private void settle(View front) {
        dragging = false;
        float offset = front.getTranslationX();
        boolean moveToRight = offset > 0;
        int limit = getLimit(moveToRight);
        boolean open = limit > 0 && Math.abs(offset) * 2 >= limit;
        front.animate().translationX(open ? (moveToRight ? limit : -limit) : 0).setDuration(ANIMATION_MS);
        if (onSwipeListener != null) {
            if (open && moveToRight) {
                onSwipeListener.onLeftStickyEdge(this, true);
            } else if (open) {
                onSwipeListener.onRightStickyEdge(this, false);
            }
            onSwipeListener.onSwipeEnd(this);
        }
    }
}
