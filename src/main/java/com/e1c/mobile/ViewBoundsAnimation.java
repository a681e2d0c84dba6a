package com.e1c.mobile;

import android.view.animation.Animation;

import com.e1c.mobile.anim.AnimationSet;

// SKELETON: to be written by the animations work.
public final class ViewBoundsAnimation extends Animation implements AnimationTarget {
	public float fromLeft, fromTop, fromRight, fromBottom;
	public float currentLeft, currentTop, currentRight, currentBottom;
	public float toLeft, toTop, toRight, toBottom;
	public IView view;
	public long nativeHandle;

	public boolean isInteractive() { return false; }
	public int getType() { return 8; }
	public void setNativeHandle(long handle) { nativeHandle = handle; }
	public void onAnimationEnd(AnimationSet set, boolean finished) { }
}
