/*
 * Static helpers: scaling dp to pixels by the screen's density, and decoding a drawable resource
 * into a Bitmap.
 */
package com.drasanex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UIUtils {

	public static float convertDpToPixel(Context context, float dp) {
		// A plain product with no rounding, e.g. 16 dp at density 2.0 gives 32.0 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static Bitmap getBitmap(Context context, int resId) {
		// BitmapFactory returns null when the resource's data cannot be decoded, and so does this.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
