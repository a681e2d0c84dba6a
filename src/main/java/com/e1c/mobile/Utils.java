/*
 * Gives the display size in pixels from the system display metrics: width as x, height as y.
 */
package com.e1c.mobile;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class Utils {

	public static Point getScreenSize() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
