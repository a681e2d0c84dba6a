package com.e1c.mobile;

import android.animation.ValueAnimator;
import android.graphics.Rect;

// SKELETON: to be written by the views work.
public final class ViewAnimator {
	public boolean restartRequested;
	public final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
	public final Rect dirtyRect = new Rect();

	public boolean isActive() { return false; }
}
