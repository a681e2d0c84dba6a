package com.e1c.mobile;

import android.view.animation.Animation;

import com.e1c.mobile.anim.AnimationSet;

// SKELETON: to be written by the animations work.
public final class ViewAlphaAnimation extends Animation implements AnimationTarget {
	public float fromAlpha;
	public float currentAlpha;
	public float toAlpha;
	public long nativeHandle;

	public boolean isInteractive() { return false; }
	public int getType() { return 1; }
	public void setNativeHandle(long handle) { nativeHandle = handle; }
	public void onAnimationEnd(AnimationSet set, boolean finished) { }
}
