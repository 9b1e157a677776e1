/*
 * Stand-in for android-spinnerwheel's AbstractWheel (antistatic.spinnerwheel), which no registry
 * serves here: a small working replacement with only the members this app calls.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

/** The wheel's items, current item and listeners; subclasses draw it and follow touches. */
public abstract class AbstractWheel extends View {
    protected NumericWheelAdapter mAdapter;
    protected int mCurrentItem;
    protected int mVisibleItems = 3;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    /** The app only sets non-cyclic wheels, which every wheel here is. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Out-of-range indexes are ignored. An animated change is reported as a scroll. */
    public void setCurrentItem(int index, boolean animated) {
        index = itemIndex(index);
        if (index < 0 || index == mCurrentItem) {
            return;
        }
        if (animated) {
            notifyScrollingStarted();
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener l : mChangingListeners) {
            l.onChanged(this, old, index);
        }
        invalidate();
        if (animated) {
            notifyScrollingFinished();
        }
    }

    /** The adapter index shown at index; -1 when there is none. */
    protected int itemIndex(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        return index < 0 || index >= count ? -1 : index;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener l : mScrollingListeners) {
            l.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener l : mScrollingListeners) {
            l.onScrollingFinished(this);
        }
    }
}
