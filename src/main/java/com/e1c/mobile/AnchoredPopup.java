package com.e1c.mobile;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup shown below an anchor view. While it shows, a PreDrawLocationListener on the anchor's
 * ViewTreeObserver moves it with the anchor.
 */
public class AnchoredPopup extends PopupWindow {
	public View anchorView;
	public final int[] location = new int[2];
	public final int[] rootLocation = new int[2];
	public final int[] lastLocation = new int[2];
	public final Rect visibleRect = new Rect();
	public final Rect lastVisibleRect = new Rect();
	public final PreDrawLocationListener preDrawListener = new PreDrawLocationListener(this);

	public AnchoredPopup(View content, int width, int height) {
		super(content, width, height);
	}

	public void show(View anchor) {
		anchorView = anchor;
		showAsDropDown(anchor);
		anchor.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	/** Places the popup below the anchor where the anchor is now; the size stays. */
	public void updatePosition() {
		update(anchorView, -1, -1);
	}

	@Override
	public void dismiss() {
		if (anchorView != null)
			anchorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		super.dismiss();
	}
}
