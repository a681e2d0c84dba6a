package com.e1c.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

// SKELETON: to be written by the views work.
public class ZoomImageView extends ImageView {
	public final Matrix matrix = new Matrix();
	public final float[] matrixValues = new float[9];
	public int viewWidth;
	public int viewHeight;

	public ZoomImageView(Context context) { super(context); }

	public static void setState(ZoomImageView view, int state) { }
	public static float getImageWidth(ZoomImageView view) { return 0; }
	public static float getImageHeight(ZoomImageView view) { return 0; }
	public void fixTranslation() { }
}
