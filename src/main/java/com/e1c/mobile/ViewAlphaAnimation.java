/*
 * Each frame puts an interpolated alpha between fromAlpha and toAlpha on the Transformation and
 * keeps it in currentAlpha. At the end, the view takes the set's alpha and the engine is told
 * through the handle.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import mathutil.InterpolationUtil;

/** Fades the view from fromAlpha to toAlpha through the Transformation; type 1. */
public final class ViewAlphaAnimation extends Animation implements AnimationTarget {
	public float fromAlpha;
	public float currentAlpha;
	public float toAlpha;
	public long nativeHandle;

	public boolean isInteractive() { return false; }
	public int getType() { return 1; }
	public void setNativeHandle(long handle) { nativeHandle = handle; }

	@Override
	public boolean hasAlpha() { return true; }

	@Override
	public boolean willChangeTransformationMatrix() { return false; }

	@Override
	public boolean willChangeBounds() { return false; }

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		currentAlpha = InterpolationUtil.interpolate(fromAlpha, toAlpha, interpolatedTime, toAlpha);
		t.setAlpha(currentAlpha);
	}

	public void onAnimationEnd(AnimationSet set, boolean finished) {
		// A zero handle means none was set or the end was already reported. Clearing it after the
		// native call makes any later end call do nothing.
		if (nativeHandle != 0) {
			((View) set.view).setAlpha(set.alpha);
			UIView.NativeOnAnimationEnd(nativeHandle, finished);
			nativeHandle = 0;
		}
	}
}
