/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: a small working
 * replacement with only the members this app calls. */
package com.lidroid.xutils;

import android.content.Context;

/** The app only creates it and never asks it to load anything. */
public class BitmapUtils {

    public BitmapUtils(Context context) {
    }
}
