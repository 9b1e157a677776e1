/*
 * Stand-in for android-spinnerwheel's OnWheelScrollListener (antistatic.spinnerwheel), which no
 * registry serves here: a small working replacement with only the members this app calls.
 */
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
