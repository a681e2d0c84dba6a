package com.e1c.mobile;

import android.view.animation.Animation;

import com.e1c.mobile.anim.AnimationSet;

// SKELETON: to be written by the animations work.
public final class ViewBackgroundColorAnimation extends Animation implements AnimationTarget {
	public int currentColor;
	public long nativeHandle;

	public ViewBackgroundColorAnimation(int from, int to, IView view) { }

	public boolean isInteractive() { return false; }
	public int getType() { return 2; }
	public void setNativeHandle(long handle) { nativeHandle = handle; }
	public void onAnimationEnd(AnimationSet set, boolean finished) { }
}
