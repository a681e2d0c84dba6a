package com.e1c.mobile;

import android.view.animation.Animation;

import com.e1c.mobile.anim.AnimationSet;

// SKELETON: to be written by the animations work.
public final class ViewBorderColorAnimation extends Animation implements AnimationTarget {
	public int currentColor;
	public long nativeHandle;

	public ViewBorderColorAnimation(int from, int to, IView view) { }

	public boolean isInteractive() { return false; }
	public int getType() { return 4; }
	public void setNativeHandle(long handle) { nativeHandle = handle; }
	public void onAnimationEnd(AnimationSet set, boolean finished) { }
}
