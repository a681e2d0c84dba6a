package com.e1c.mobile;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

/**
 * Shows frames[i] on the view while the cycle's elapsed time is before durations[i] (cumulative
 * end times); AnimationSet.setFrameAnimation repeats it forever. It has no engine handle. Its type
 * 0x2000 lies outside the low byte of AnimationSet.typeFlags, so a new frame animation replaces the
 * old one, yet a set holding only frames counts as empty there.
 */
public final class BitmapFrameAnimation extends Animation implements AnimationTarget {
	public UIView view;
	public Bitmap[] frames;
	public int[] durations;

	public boolean isInteractive() { return false; }
	public int getType() { return 0x2000; }
	public void setNativeHandle(long handle) { }
	public void onAnimationEnd(AnimationSet set, boolean finished) { }

	@Override
	public boolean willChangeTransformationMatrix() { return false; }

	@Override
	public boolean willChangeBounds() { return false; }

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float elapsed = interpolatedTime * durations[durations.length - 1];
		int i = 0;
		while (i < frames.length - 1 && elapsed >= durations[i])
			i++;
		if (view.frame != frames[i]) {
			view.frame = frames[i];
			view.invalidate();
		}
	}
}
