/*
 * Stand-in for android-spinnerwheel's WheelVerticalView (antistatic.spinnerwheel), which no
 * registry serves here: a small working replacement with only the members this app calls.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Shows the visible items in a column, the current one in the middle. Dragging up by half an item
 * moves to the next item, down to the previous; a drag is reported as a scroll.
 */
public class WheelVerticalView extends AbstractWheel {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSlop;
    private float mLastY, mOffset;
    private boolean mScrolling;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.WHITE);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float itemHeight() {
        return getHeight() / (float) mVisibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = mAdapter == null ? 0 : mAdapter.getTextSize();
        setMeasuredDimension(resolveSize((int) (size * 3), widthMeasureSpec),
                resolveSize((int) (size * 2 * mVisibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        mPaint.setTextSize(mAdapter.getTextSize());
        float h = itemHeight();
        float middle = getHeight() / 2f + mOffset - (mPaint.ascent() + mPaint.descent()) / 2;
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = itemIndex(mCurrentItem + i);
            if (index >= 0) {
                mPaint.setAlpha(i == 0 ? 255 : 110);
                canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f, middle + i * h, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mAdapter == null || getHeight() == 0) {
            return false;
        }
        float h = itemHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                if (!mScrolling) {
                    if (Math.abs(dy) < mSlop) {
                        break;
                    }
                    mScrolling = true;
                    notifyScrollingStarted();
                }
                mLastY = ev.getY();
                mOffset += dy;
                while (mOffset <= -h / 2 && step(1)) {
                    mOffset += h;
                }
                while (mOffset >= h / 2 && step(-1)) {
                    mOffset -= h;
                }
                mOffset = Math.max(-h / 2, Math.min(h / 2, mOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    // On release this stub drops any partial offset at once and stays on the
                    // current item. The library's wheel instead keeps scrolling by fling and
                    // animates to the nearest item.
                    mOffset = 0;
                    invalidate();
                    notifyScrollingFinished();
                }
                break;
        }
        return true;
    }

    private boolean step(int by) {
        int old = mCurrentItem;
        setCurrentItem(mCurrentItem + by);
        return mCurrentItem != old;
    }
}
