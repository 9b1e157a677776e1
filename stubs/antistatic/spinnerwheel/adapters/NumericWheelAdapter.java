/*
 * Stand-in for android-spinnerwheel's NumericWheelAdapter (antistatic.spinnerwheel.adapters), which
 * no registry serves here: a small working replacement with only the members this app calls.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.util.TypedValue;

/** The numbers min..max, as text through an optional String.format pattern. */
public class NumericWheelAdapter {
    private final Context mContext;
    private final int mMin, mMax;
    private final String mFormat;
    private boolean mTimer;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        mContext = context;
        mMin = min;
        mMax = max;
        mFormat = format;
    }

    /** Timer wheels draw their numbers larger. */
    public void setTimer(boolean timer) {
        mTimer = timer;
    }

    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    public CharSequence getItemText(int index) {
        int value = mMin + index;
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }

    /** Text size in px: 32sp for timer wheels, 20sp otherwise. */
    public float getTextSize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTimer ? 32 : 20,
                mContext.getResources().getDisplayMetrics());
    }
}
