package com.e1c.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * A view the engine animates. Its position is its x/y in its parent, its bounds the box there; the
 * background colour is its ColorDrawable, the border a one-pixel outline drawn over it, and the
 * frame (set by BitmapFrameAnimation) a bitmap drawn at its top left.
 */
public class UIView extends View implements IView {
	static {
		System.loadLibrary("engine");
	}

	public static native void NativeOnAnimationEnd(long id, boolean finished);

	public Bitmap frame;
	public int borderColor;
	public final Paint borderPaint = new Paint();

	public UIView(Context context) {
		super(context);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setPosition(float x, float y) {
		setX(x);
		setY(y);
	}

	public void getPosition(PointF out) {
		out.set(getX(), getY());
	}

	public void setBounds(float left, float top, float right, float bottom) {
		int width = Math.round(right - left);
		int height = Math.round(bottom - top);
		// The size is kept in the layout params too, so that the parent's next layout keeps it.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
		}
		layout(getLeft(), getTop(), getLeft() + width, getTop() + height);
		setPosition(left, top);
	}

	public void getBounds(RectF out) {
		out.set(getX(), getY(), getX() + getWidth(), getY() + getHeight());
	}

	public int getBackgroundColor() {
		Drawable background = getBackground();
		return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	/** Where an animation's matrix applies: before the view's translation, so the pivot takes it in. */
	public void getPivot(PointF out) {
		out.set(getPivotX() + getTranslationX(), getPivotY() + getTranslationY());
	}

	/**
	 * Asks the parent for a frame, as View.startAnimation does, so that an animation the engine
	 * installs starts by itself: the parent runs its children's animations when it is drawn.
	 */
	@Override
	public void setAnimation(Animation animation) {
		super.setAnimation(animation);
		if (getParent() instanceof View)
			((View) getParent()).invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null)
			canvas.drawBitmap(frame, 0, 0, null);
		borderPaint.setColor(borderColor);
		canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, borderPaint);
	}
}
