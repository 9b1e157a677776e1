/*
 * Stand-in for SwipeListView (com.fortysevendeg.swipelistview), which no registry serves here: a
 * small working replacement with only the members this app calls.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows hold a front view (id "front") over a back view (id
 * "back"). A sideways swipe on a row opens it: the front moves aside, leaving the
 * offset of that side visible, and shows the back. Rows open and close at once, without a slide.
 */
public class SwipeListView extends ListView {
    private final int mFrontId, mBackId, mSlop;
    private final SparseBooleanArray mOpened = new SparseBooleanArray(); // position -> opened to the right
    private int mSwipeMode = 1; // 0 none, 1 both ways, 2 right only, 3 left only
    private int mActionLeft, mActionRight;
    private float mOffsetLeft, mOffsetRight;
    private boolean mCloseAllWhenMove;
    private BaseSwipeListViewListener mListener;
    private float mDownX, mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrontId = getResources().getIdentifier("front", "id", context.getPackageName());
        mBackId = getResources().getIdentifier("back", "id", context.getPackageName());
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    public void setSwipeMode(int mode) {
        mSwipeMode = mode;
    }

    /** The action passed to onStartOpen for a swipe to the left. */
    public void setSwipeActionLeft(int action) {
        mActionLeft = action;
    }

    public void setSwipeActionRight(int action) {
        mActionRight = action;
    }

    /** Px of the front left visible when a row is open to the left. */
    public void setOffsetLeft(float px) {
        mOffsetLeft = px;
    }

    public void setOffsetRight(float px) {
        mOffsetRight = px;
    }

    // Rows switch at once here, so there is no animation to time.
    public void setAnimationTime(long millis) {
    }

    // Rows open only by swiping here (the app turns long-press opening off).
    public void setSwipeOpenOnLongPress(boolean open) {
    }

    /** When true, scrolling the list closes the open rows. */
    public void setSwipeCloseAllItemsWhenMoveList(boolean close) {
        mCloseAllWhenMove = close;
    }

    public void closeOpenedItems() {
        closeOpenedItems(INVALID_POSITION);
    }

    /** Closes every open row but the one at keep. */
    public void closeOpenedItems(int keep) {
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            if (i < mOpened.size() && mOpened.keyAt(i) != keep) {
                close(mOpened.keyAt(i));
            }
        }
    }

    private void open(int position, boolean right) {
        if (mListener != null) {
            mListener.onStartOpen(position, right ? mActionRight : mActionLeft, right);
        }
        mOpened.put(position, right);
        place(position);
        if (mListener != null) {
            mListener.onOpened(position, right);
        }
    }

    private void close(int position) {
        boolean right = mOpened.get(position);
        mOpened.delete(position);
        place(position);
        if (mListener != null) {
            mListener.onClosed(position, right);
        }
    }

    private void place(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            bind(row, position);
        }
    }

    /** Wires the row's front and back clicks to the listener and moves the front by the row's state. */
    private void bind(View row, final int position) {
        View front = row.findViewById(mFrontId);
        View back = row.findViewById(mBackId);
        if (front != null) {
            front.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickFrontView(position);
                    }
                }
            });
            float shift = 0;
            if (mOpened.indexOfKey(position) >= 0) {
                shift = mOpened.get(position) ? row.getWidth() - mOffsetRight : mOffsetLeft - row.getWidth();
            }
            front.setTranslationX(shift);
        }
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickBackView(position);
                    }
                }
            });
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            bind(getChildAt(i), getFirstVisiblePosition() + i);
        }
    }

    /** Follows a gesture; true once it has become a sideways swipe on a row. */
    private boolean watch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                if (!mSwiping && mSwipeMode != 0 && mDownPosition != INVALID_POSITION
                        && dx > mSlop && dx > dy) {
                    mSwiping = true;
                } else if (!mSwiping && mCloseAllWhenMove && dy > mSlop) {
                    closeOpenedItems();
                }
                break;
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return watch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!watch(ev)) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            boolean right = ev.getX() > mDownX;
            if (mOpened.indexOfKey(mDownPosition) >= 0) {
                if (mOpened.get(mDownPosition) != right) {
                    close(mDownPosition);
                }
            } else if (mSwipeMode == 1 || mSwipeMode == (right ? 2 : 3)) {
                open(mDownPosition, right);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
        }
        return true;
    }
}
