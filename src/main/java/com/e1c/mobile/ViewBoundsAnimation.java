/*
 * Each frame interpolates the four edges between the from box and the to box and stores them in
 * the current fields. It then passes them to IView.setBounds, which on a UIView lays out the
 * rounded size and moves the view. At the end, the view takes the bounds the set keeps, and the
 * engine is told through the handle.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import mathutil.InterpolationUtil;

/** Moves the view's bounds in its parent from the from box to the to box; type 8. */
public final class ViewBoundsAnimation extends Animation implements AnimationTarget {
	public float fromLeft, fromTop, fromRight, fromBottom;
	public float currentLeft, currentTop, currentRight, currentBottom;
	public float toLeft, toTop, toRight, toBottom;
	public IView view;
	public long nativeHandle;

	public boolean isInteractive() { return false; }
	public int getType() { return 8; }
	public void setNativeHandle(long handle) { nativeHandle = handle; }

	/**
	 * The box changes through setBounds; the Transformation's matrix is left untouched.
	 */
	@Override
	public boolean willChangeTransformationMatrix() { return false; }

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		currentLeft = InterpolationUtil.interpolate(fromLeft, toLeft, interpolatedTime, toLeft);
		currentTop = InterpolationUtil.interpolate(fromTop, toTop, interpolatedTime, toTop);
		currentRight = InterpolationUtil.interpolate(fromRight, toRight, interpolatedTime, toRight);
		currentBottom = InterpolationUtil.interpolate(fromBottom, toBottom, interpolatedTime, toBottom);
		view.setBounds(currentLeft, currentTop, currentRight, currentBottom);
	}

	public void onAnimationEnd(AnimationSet set, boolean finished) {
		// With a zero handle this does nothing, so each set handle reports its end at most once.
		if (nativeHandle != 0) {
			set.view.setBounds(set.boundsLeft, set.boundsTop, set.boundsRight, set.boundsBottom);
			UIView.NativeOnAnimationEnd(nativeHandle, finished);
			nativeHandle = 0;
		}
	}
}
