package com.e1c.mobile;

import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.e1c.mobile.anim.AnimationSet;

// SKELETON: to be written by the animations work.
public final class BitmapFrameAnimation extends Animation implements AnimationTarget {
	public UIView view;
	public Bitmap[] frames;
	public int[] durations;

	public boolean isInteractive() { return false; }
	public int getType() { return 0; }
	public void setNativeHandle(long handle) { }
	public void onAnimationEnd(AnimationSet set, boolean finished) { }
}
