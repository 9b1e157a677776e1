/*
 * Stand-in for android-spinnerwheel's OnWheelChangedListener (antistatic.spinnerwheel), which no
 * registry serves here: a small working replacement with only the members this app calls.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
