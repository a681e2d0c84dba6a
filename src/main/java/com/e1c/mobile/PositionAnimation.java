/*
 * Animation that moves an IView between two positions by setting its position on each frame rather
 * than through the transformation matrix; it reports the end to native code once per handle.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import mathutil.InterpolationUtil;

public final class PositionAnimation extends Animation implements AnimationTarget {
    public float currentX;
    public float currentY;
    public float endX;
    public float endY;
    public long nativeHandle;
    public float startX;
    public float startY;
    public IView view;

    public PositionAnimation() {
    }

    @Override
    public void setNativeHandle(long handle) {
        this.nativeHandle = handle;
    }

    @Override
    public void onAnimationEnd(AnimationSet set, boolean finished) {
        // The handle is cleared after notifying, so later end calls do nothing; the view snaps to
        // the set's final position first.
        if (this.nativeHandle != 0) {
            set.view.setPosition(set.positionX, set.positionY);
            UIView.NativeOnAnimationEnd(this.nativeHandle, finished);
            this.nativeHandle = 0;
        }
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public int getType() {
        return 16;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // currentX and currentY keep the last interpolated point.
        this.currentX = InterpolationUtil.interpolate(this.startX, this.endX, interpolatedTime, this.endX);
        this.currentY = InterpolationUtil.interpolate(this.startY, this.endY, interpolatedTime, this.endY);
        this.view.setPosition(this.currentX, this.currentY);
    }
}
