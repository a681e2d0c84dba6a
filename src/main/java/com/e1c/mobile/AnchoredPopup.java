package com.e1c.mobile;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

// SKELETON: to be written by the views work.
public class AnchoredPopup extends PopupWindow {
	public View anchorView;
	public final int[] location = new int[2];
	public final int[] rootLocation = new int[2];
	public final int[] lastLocation = new int[2];
	public final Rect visibleRect = new Rect();
	public final Rect lastVisibleRect = new Rect();

	public void updatePosition() { }
}
