/*
 * Names the border for ViewColorAnimation: frames go through IView.setBorderColor, which redraws a
 * UIView.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

/** Moves the view's border colour; type 4. */
public final class ViewBorderColorAnimation extends ViewColorAnimation {
	public ViewBorderColorAnimation(int from, int to, IView view) {
		super(from, to, view);
	}

	public int getType() { return 4; }

	protected void setColor(IView view, int color) {
		view.setBorderColor(color);
	}

	/**
	 * Read by ViewColorAnimation.onAnimationEnd, which sets this colour back on the set's view.
	 */
	protected int keptColor(AnimationSet set) {
		return set.borderColor;
	}
}
