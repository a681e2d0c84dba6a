/*
 * Names the background for ViewColorAnimation: frames go through IView.setBackgroundColor.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

/** Moves the view's background colour; type 2. */
public final class ViewBackgroundColorAnimation extends ViewColorAnimation {
	public ViewBackgroundColorAnimation(int from, int to, IView view) {
		super(from, to, view);
	}

	public int getType() { return 2; }

	protected void setColor(IView view, int color) {
		view.setBackgroundColor(color);
	}

	/**
	 * Read by ViewColorAnimation.onAnimationEnd, which sets this colour back on the set's view.
	 */
	protected int keptColor(AnimationSet set) {
		return set.backgroundColor;
	}
}
