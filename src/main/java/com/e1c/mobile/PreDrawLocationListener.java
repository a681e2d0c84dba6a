/*
 * Before each draw, reads where the popup's anchor view sits on screen and which part of it is
 * visible, and repositions the popup only when either has changed since the last reposition.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Arrays;

public final class PreDrawLocationListener implements ViewTreeObserver.OnPreDrawListener {
    public final AnchoredPopup owner;

    public PreDrawLocationListener(AnchoredPopup owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw() {
        AnchoredPopup popup = this.owner;
        View view = popup.anchorView;
        int[] location = popup.location;
        view.getLocationOnScreen(location);
        view.getRootView().getLocationOnScreen(popup.rootLocation);
        int[] rootLocation = popup.rootLocation;
        Rect rect = popup.visibleRect;
        view.getGlobalVisibleRect(rect);
        // Shifts the visible rect by the root view's screen location, so the comparison across
        // calls is made in screen terms.
        rect.offset(rootLocation[0], rootLocation[1]);
        int[] lastLocation = popup.lastLocation;
        if (!Arrays.equals(location, lastLocation) || !rect.equals(popup.lastVisibleRect)) {
            popup.updatePosition();
            lastLocation[0] = location[0];
            lastLocation[1] = location[1];
            popup.lastVisibleRect.set(rect);
        }
        // Returning true lets the draw go ahead.
        return true;
    }
}
