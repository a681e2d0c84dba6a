/*
 * Animates a view's X and Y scale about its pivot, which is multiplied by the factor given with
 * each frame, and keeps the latest values in currentScaleX and currentScaleY. When the animation
 * ends with a native handle attached, the set's final scale is written to the view and native code
 * is notified once.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import mathutil.InterpolationUtil;

public final class ViewScaleAnimation extends Animation implements AnimationTarget {

	public float toScaleX;
	public float toScaleY;
	public float fromScaleX;
	public float fromScaleY;
	public float pivotScale;
	public float currentScaleX;
	public float currentScaleY;
	public long nativePtr;
	public IView view;
	
	/**
	 * One static point is reused by every instance, so frames of different instances must not be
	 * computed concurrently.
	 */
	public static final PointF tmpPivot = new PointF();

	@Override
	public int getType() {
		return 64;
	}
	
	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		PointF pivot = tmpPivot;
		view.getPivot(pivot);
		// An axis whose start and end are both 1 stays exactly 1 instead of being interpolated.
		float x = (fromScaleX == 1 && toScaleX == 1)?1:InterpolationUtil.interpolate(fromScaleX, toScaleX, interpolatedTime, toScaleX);
		float y = (fromScaleY == 1 && toScaleY == 1)?1:InterpolationUtil.interpolate(fromScaleY, toScaleY, interpolatedTime, toScaleY);
		// A pivot of (0,0) falls back to scaling about the origin.
		if (pivot.x != 0 || pivot.y != 0)
			t.getMatrix().setScale(x, y, pivot.x * pivotScale, pivot.y * pivotScale);
		else
			t.getMatrix().setScale(x, y);
		currentScaleX = x;
		currentScaleY = y;
	}
	
	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation,
			float pivotScale) {
		this.pivotScale = pivotScale;
		return getTransformation(currentTime, outTransformation);
	}
	
	@Override
	public void setNativeHandle(long ptr) {
		nativePtr = ptr;
	}

	
	@Override
	public void onAnimationEnd(AnimationSet set, boolean finished) {
		if (nativePtr != 0) {
			View v = (View)set.view;
			v.setScaleX(set.scaleX);
			v.setScaleY(set.scaleY);
			UIView.NativeOnAnimationEnd(nativePtr, finished);
			// Clearing the handle turns any later end callback into a no-op.
			nativePtr = 0;
		}
	}
	
}
