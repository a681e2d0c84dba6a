package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import mathutil.InterpolationUtil;

/**
 * Moves one colour of the view from fromColor to toColor, channel by channel. The subclasses name
 * the colour: ViewBackgroundColorAnimation and ViewBorderColorAnimation.
 */
public abstract class ViewColorAnimation extends Animation implements AnimationTarget {
	public int fromColor;
	public int toColor;
	public IView view;
	public int currentColor;
	public long nativeHandle;

	public ViewColorAnimation(int from, int to, IView view) {
		fromColor = from;
		currentColor = from;
		toColor = to;
		this.view = view;
	}

	/** Sets this animation's colour on the view. */
	protected abstract void setColor(IView view, int color);

	/** The colour of this kind that the set keeps for the view. */
	protected abstract int keptColor(AnimationSet set);

	public boolean isInteractive() { return false; }
	public void setNativeHandle(long handle) { nativeHandle = handle; }

	@Override
	public boolean willChangeTransformationMatrix() { return false; }

	@Override
	public boolean willChangeBounds() { return false; }

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		currentColor = InterpolationUtil.interpolateColor(fromColor, toColor, interpolatedTime);
		setColor(view, currentColor);
	}

	public void onAnimationEnd(AnimationSet set, boolean finished) {
		if (nativeHandle != 0) {
			setColor(set.view, keptColor(set));
			UIView.NativeOnAnimationEnd(nativeHandle, finished);
			nativeHandle = 0;
		}
	}
}
