package com.e1c.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that shows its image through matrix. A fling on it starts a FlingTask, which moves
 * the image by the fling.
 */
public class ZoomImageView extends ImageView {
	public final Matrix matrix = new Matrix();
	public final float[] matrixValues = new float[9];
	public int viewWidth;
	public int viewHeight;
	/** Set to 3 when a fling starts; the value stays after the fling ends. */
	public int state;
	public final GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				postOnAnimation(new FlingTask(ZoomImageView.this, getContext(), (int) velocityX, (int) velocityY));
				return true;
			}
		});
	}

	public static void setState(ZoomImageView view, int state) {
		view.state = state;
	}

	/** The image's width at the matrix's scale. */
	public static float getImageWidth(ZoomImageView view) {
		view.matrix.getValues(view.matrixValues);
		return view.getDrawable().getIntrinsicWidth() * view.matrixValues[Matrix.MSCALE_X];
	}

	/** The image's height at the matrix's scale. */
	public static float getImageHeight(ZoomImageView view) {
		view.matrix.getValues(view.matrixValues);
		return view.getDrawable().getIntrinsicHeight() * view.matrixValues[Matrix.MSCALE_Y];
	}

	/**
	 * On each axis where the image is larger than the view, moves it back so that it covers the
	 * view; on the others it stays where it is.
	 */
	public void fixTranslation() {
		matrix.getValues(matrixValues);
		float x = matrixValues[Matrix.MTRANS_X];
		float y = matrixValues[Matrix.MTRANS_Y];
		matrix.postTranslate(clamp(x, viewWidth, getImageWidth(this)) - x,
				clamp(y, viewHeight, getImageHeight(this)) - y);
	}

	private static float clamp(float translation, int viewSize, float imageSize) {
		if (imageSize <= viewSize)
			return translation;
		return Math.min(0, Math.max(viewSize - imageSize, translation));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
