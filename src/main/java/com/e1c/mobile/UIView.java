package com.e1c.mobile;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

// SKELETON: to be written by the animations work.
public class UIView extends View implements IView {
	static {
		System.loadLibrary("engine");
	}

	public static native void NativeOnAnimationEnd(long id, boolean finished);

	public UIView(Context context) { super(context); }

	public void setPosition(float x, float y) { }
	public void getPosition(PointF out) { }
	public void setBounds(float left, float top, float right, float bottom) { }
	public void getBounds(RectF out) { }
	public int getBackgroundColor() { return 0; }
	public int getBorderColor() { return 0; }
	public void setBorderColor(int color) { }
	public void getPivot(PointF out) { }
}
