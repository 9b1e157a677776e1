/*
 * Stand-in for SlidingMenu (com.slidingmenu.lib), which no registry serves here: a small working
 * replacement with only the members this app calls.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the left menu, the right (secondary) menu and the content. An open menu fills the width
 * but the behind offset; the content then moves aside so a strip of it that wide stays visible.
 * Menus switch at once, without a slide.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mLeft, mRight, mContent;
    private final int mSlop, mMargin;
    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShown; // 1: left menu, -1: right menu, 0: content
    private float mDownX;

    public SlidingMenu(Context context) {
        super(context);
        mLeft = holder(Gravity.LEFT);
        mRight = holder(Gravity.RIGHT);
        mContent = holder(Gravity.NO_GRAVITY);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) (48 * getResources().getDisplayMetrics().density);
        showContent();
    }

    private FrameLayout holder(int gravity) {
        FrameLayout f = new FrameLayout(getContext());
        addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return f;
    }

    public void setMenu(View view) {
        mLeft.removeAllViews();
        mLeft.addView(view);
    }

    public void setSecondaryMenu(int layoutResId) {
        mRight.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mRight);
    }

    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    /** LEFT, RIGHT or LEFT_RIGHT: which menus a drag may open. */
    public void setMode(int mode) {
        mMode = mode;
    }

    /** TOUCHMODE_MARGIN: a drag from within 48dp of the edge opens a menu; NONE: never. */
    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    /** Width in px of the content strip left visible beside an open menu. */
    public void setBehindOffset(int px) {
        mBehindOffset = px;
        ((LayoutParams) mLeft.getLayoutParams()).rightMargin = px;
        ((LayoutParams) mRight.getLayoutParams()).leftMargin = px;
        requestLayout();
        place();
    }

    // Shadow, fade and behind scroll only change the frames of the slide, which this stand-in skips.
    public void setShadowWidth(int px) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void showMenu() {
        show(1);
    }

    public void showSecondaryMenu() {
        show(-1);
    }

    public void showContent() {
        show(0);
    }

    public boolean isMenuShowing() {
        return mShown != 0;
    }

    private void show(int side) {
        mShown = side;
        mLeft.setVisibility(side > 0 ? VISIBLE : GONE);
        mRight.setVisibility(side < 0 ? VISIBLE : GONE);
        place();
    }

    private void place() {
        mContent.setTranslationX(mShown * (getWidth() - mBehindOffset));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** A touch on the content strip closes an open menu; a sideways drag opens one. */
    private boolean slide(MotionEvent ev) {
        float x = ev.getX();
        int w = getWidth();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            if (mShown > 0 && x > w - mBehindOffset || mShown < 0 && x < mBehindOffset) {
                showContent();
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mShown == 0
                && mTouchMode != TOUCHMODE_NONE) {
            float dx = x - mDownX;
            if (dx > mSlop && mMode != RIGHT && mDownX < mMargin) {
                showMenu();
                return true;
            }
            if (-dx > mSlop && mMode != LEFT && mDownX > w - mMargin) {
                showSecondaryMenu();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slide(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        slide(ev);
        return true;
    }
}
