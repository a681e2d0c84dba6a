package com.e1c.mobile;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.Animation;

/**
 * A view that the engine animates: its position and bounds in its parent, its colours and the
 * pivot it rotates and scales about.
 */
public interface IView {
	public void setPosition(float x, float y);
	public void getPosition(PointF out);
	public void setBounds(float left, float top, float right, float bottom);
	public void getBounds(RectF out);
	public int getBackgroundColor();
	public void setBackgroundColor(int color);
	public int getBorderColor();
	public void setBorderColor(int color);
	public void getPivot(PointF out);
	public Animation getAnimation();
	public void setAnimation(Animation animation);
}
