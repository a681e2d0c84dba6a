package com.e1c.mobile;

import android.animation.ValueAnimator;
import android.graphics.Rect;

/**
 * Runs the animation of a window's content and keeps the rectangle to redraw.
 */
public final class ViewAnimator {
	public boolean restartRequested;
	public final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
	public final Rect dirtyRect = new Rect();

	public boolean isActive() {
		return valueAnimator.isRunning();
	}
}
