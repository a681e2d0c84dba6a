/*
 * Animates a view's rotation from fromRotation to toRotation about the view's pivot, which is
 * multiplied by the pivot factor passed with each frame, and records the latest angle in
 * currentRotation. When the animation ends with a native handle attached, the set's final rotation
 * is applied to the view and native code is notified once.
 */
package com.e1c.mobile;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import mathutil.InterpolationUtil;

public final class ViewRotateAnimation extends Animation implements AnimationTarget {
	
	public float toRotation;
	public float fromRotation;
	public float pivotScale;
	public float currentRotation;
	public long nativePtr;
	public IView view;
	
	/**
	 * One static point is reused by every instance, so frames of different instances must not be
	 * computed concurrently.
	 */
	public static final PointF tmpPivot = new PointF();
	
	@Override
	public int getType() {
		return 32;
	}
	
	@Override
	public boolean isInteractive() {
		return false;
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		float rotation = InterpolationUtil.interpolate(fromRotation, toRotation, interpolatedTime, toRotation);
		PointF pivot = tmpPivot;
		view.getPivot(pivot);
		// A pivot of (0,0) falls back to a plain rotation about the origin.
		if (pivot.x != 0 || pivot.y != 0)
			t.getMatrix().setRotate(rotation, pivot.x * pivotScale, pivot.y * pivotScale);
		else
			t.getMatrix().setRotate(rotation);
		currentRotation = rotation;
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
			((View)set.view).setRotation(set.rotation);
			UIView.NativeOnAnimationEnd(nativePtr, finished);
			// Clearing the handle turns any later end callback into a no-op.
			nativePtr = 0;
		}
	}
	
}
