/*
 * Stand-in for SwipeListView's BaseSwipeListViewListener (com.fortysevendeg.swipelistview), which
 * no registry serves here: a small working replacement with only the members this app calls.
 */
package com.fortysevendeg.swipelistview;

/** Callbacks of a SwipeListView; all empty, callers override what they need. */
public class BaseSwipeListViewListener {

    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }
}
