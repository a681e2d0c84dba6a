/*
 * Groups the animations running on one view into a single set attached as that view's animation,
 * with one bit per kind of animation recorded in typeFlags. The static create methods build
 * children that can start from the value a running child currently shows. The static addAnimation
 * sets a child's timing and interpolator and passes it to the instance addAnimation, which
 * replaces a running child of the same class, records the view's resting value in the set and
 * attaches the set to the view. While a child of a kind runs, the setAnimated methods store new
 * resting values in the set rather than on the view. The remove methods detach the child, write
 * the stored value back and return its handle, while children that end on their own or through
 * cancel are detached and told through AnimationTarget.onAnimationEnd.
 */
package com.e1c.mobile.anim;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.e1c.mobile.IView;
import com.e1c.mobile.UIView;
import com.e1c.mobile.Utils;
import com.e1c.mobile.ViewAlphaAnimation;
import com.e1c.mobile.ViewBackgroundColorAnimation;
import com.e1c.mobile.ViewBorderColorAnimation;
import com.e1c.mobile.ViewBoundsAnimation;
import com.e1c.mobile.BitmapFrameAnimation;
import com.e1c.mobile.AnimationTarget;
import com.e1c.mobile.PositionAnimation;
import com.e1c.mobile.ViewRotateAnimation;
import com.e1c.mobile.ViewScaleAnimation;

import java.util.Iterator;
import java.util.List;

import interpolator.CustomInterpolator;

public class AnimationSet
    extends android.view.animation.AnimationSet
    implements android.view.animation.Animation.AnimationListener
{
    /**
     * Scratch objects shared by every call of createBoundsAnimation and createPositionAnimation;
     * each call copies the filled values out at once, so nothing may hold on to them.
     */
    public static final RectF tempBounds = new RectF();
    public static final PointF tempPosition = new PointF();

    /**
     * Single interpolator instances shared by all children that the static addAnimation and
     * setFrameAnimation configure.
     */
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final AccelerateDecelerateInterpolator
        accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static final CustomInterpolator customInterpolator = new CustomInterpolator();

    /**
     * The looping frame child added by setFrameAnimation, kept so that a later call with null
     * frames can detach it; null when there is none.
     */
    public BitmapFrameAnimation frameAnimation;
    /**
     * The view this set animates; the instance addAnimation attaches the set to it and the remove
     * methods write resting values back to it.
     */
    public final IView view;
    // Bits 0x01..0x40: types of the attached animations; 0x400/0x1000/0x800 cache
    // whether the children change the matrix/bounds or are interactive, and
    // 0x80/0x200/0x100 mark the matching cached value for recomputation.
    public int typeFlags;
    /**
     * Resting alpha of the view, filled by addAnimation from the view or by setAnimatedAlpha, and
     * written back by removeAlphaAnimation; it starts at 1, so a field never filled restores full
     * opacity.
     */
    public float alpha = 1;
    /**
     * Resting rotation, applied by removeRotateAnimation; it starts at 0, like the value
     * addAnimation leaves on the view.
     */
    public float rotation;
    /**
     * Resting position, taken from a new position child's end point or from setAnimatedPosition,
     * and applied by removePositionAnimation.
     */
    public float positionX;
    public float positionY;
    /**
     * Resting bounds, taken from a new bounds child's target values or from setAnimatedBounds, and
     * applied by removeBoundsAnimation.
     */
    public float boundsLeft;
    public float boundsTop;
    public float boundsRight;
    public float boundsBottom;
    /**
     * Resting scale, applied by removeScaleAnimation; both axes start at 1.
     */
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * Resting colors, taken from a new color child's toColor or from the matching setAnimated
     * method, and applied by the matching remove method.
     */
    public int borderColor;
    public int backgroundColor;

    // Applies the value at once, or keeps it to be applied when the running
    // animation of that kind is removed.
    public static void setAnimatedPosition(final View target,
                                           final float x,
                                           final float y)
    {
        // The view's animation must be null or an AnimationSet, or this cast fails; null falls
        // through to a direct update.
        final AnimationSet set = (AnimationSet)target.getAnimation();

        // With bit 0x10 set, the position child is looked up and used without a null check.
        if (set != null && (set.typeFlags & 0x10) != 0)
            {
                final PositionAnimation a
                    = (PositionAnimation)set.findAnimationOfType
                        (16, PositionAnimation.class);

                // With no start offset, the view is placed where the child currently shows it, and
                // the new value goes only into the set. Example: a child at currentX 40 and a call
                // with x 100 leave the view at 40 and positionX at 100, and
                // removePositionAnimation later moves the view to 100.
                if (a.getStartOffset() == 0)
                    ((IView)target).setPosition(a.currentX, a.currentY);

                set.positionX = x;
                set.positionY = y;
            }
        else
            ((IView)target).setPosition(x, y);
    }

    public static void setAnimatedBounds(final View target,
                                         final float left,
                                         final float top,
                                         final float right,
                                         final float bottom)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null && (set.typeFlags & 8) != 0)
            {
                final ViewBoundsAnimation a
                    = (ViewBoundsAnimation)set.findAnimationOfType
                        (8, ViewBoundsAnimation.class);

                // Same rule as for position: with no start offset the view takes the child's
                // current bounds, and the new bounds wait in the set for removeBoundsAnimation.
                if (a.getStartOffset() == 0)
                    ((IView)target).setBounds(a.currentLeft, a.currentTop, a.currentRight, a.currentBottom);

                set.boundsLeft   = left;
                set.boundsTop    = top;
                set.boundsRight  = right;
                set.boundsBottom = bottom;
            }
        else
            ((IView)target).setBounds(left, top, right, bottom);
    }

    public static Animation createAlphaAnimation(final boolean fromValueIsCurrent,
                                                 float fromValue,
                                                 final float toValue,
                                                 final View view)
    {
        // When fromValueIsCurrent is true, the caller's fromValue is ignored. The start is the
        // running alpha child's currentAlpha, because addAnimation resets the view's own alpha to
        // 1 while such a child runs; without such a child, the view's alpha is used.
        if (fromValueIsCurrent)
            {
                final AnimationSet set = (AnimationSet)view.getAnimation();

                if (set != null)
                    {
                        final ViewAlphaAnimation a
                            = (ViewAlphaAnimation)set.findAnimationOfType
                                (1,
                                 ViewAlphaAnimation.class);

                        fromValue = a != null ? a.currentAlpha : view.getAlpha();
                    }
                else
                    fromValue = view.getAlpha();
            }

        final ViewAlphaAnimation animation = new ViewAlphaAnimation();

        animation.fromAlpha = fromValue;
        animation.currentAlpha = fromValue;
        animation.toAlpha = toValue;
        // Turns off Android's fill-before, so the child's transformation is not applied ahead of
        // its start time.
        animation.setFillBefore(false);

        return animation;
    }

    public static Animation createBackgroundColorAnimation(final boolean fromValueIsCurrent,
                                                           int fromValue,
                                                           final int toValue,
                                                           final IView view)
    {
        // As for alpha: a running background child's currentColor, otherwise the view's color,
        // replaces the passed fromValue.
        if (fromValueIsCurrent)
            {
                final AnimationSet set = (AnimationSet)view.getAnimation();

                if (set != null)
                    {
                        final ViewBackgroundColorAnimation a
                          = (ViewBackgroundColorAnimation)set.findAnimationOfType
                              (2,
                               ViewBackgroundColorAnimation.class);

                        fromValue = a != null ? a.currentColor : view.getBackgroundColor();
                    }
                else
                    fromValue = view.getBackgroundColor();
            }

        return new ViewBackgroundColorAnimation(fromValue, toValue, view);
    }

    public static Animation createBorderColorAnimation(final boolean fromValueIsCurrent,
                                                       int fromValue,
                                                       final int toValue,
                                                       final IView view)
    {
        // A running border child's currentColor, otherwise the view's border color, replaces the
        // passed fromValue.
        if (fromValueIsCurrent)
            {
                final AnimationSet set = (AnimationSet)view.getAnimation();

                if (set != null)
                    {
                        final ViewBorderColorAnimation a
                          = (ViewBorderColorAnimation)set.findAnimationOfType
                              (4,
                               ViewBorderColorAnimation.class);

                        fromValue = a != null ? a.currentColor : view.getBorderColor();
                    }
                else
                    fromValue = view.getBorderColor();
            }

        return new ViewBorderColorAnimation(fromValue, toValue, view);
    }

    public static Animation createBoundsAnimation(final boolean fromValueIsCurrent,
                                                 float fromFinalLeft,
                                                 float fromFinalTop,
                                                 float fromFinalRight,
                                                 float fromFinalBottom,
                                                 final float toFinalLeft,
                                                 final float toFinalTop,
                                                 final float toFinalRight,
                                                 final float toFinalBottom,
                                                 final IView view)
    {
        // All four passed start values are replaced, either by a running bounds child's current
        // bounds or by the view's bounds.
        if (fromValueIsCurrent)
            {
                final AnimationSet set = (AnimationSet)view.getAnimation();
                final RectF from = tempBounds;
                final ViewBoundsAnimation a = set != null
                    ? (ViewBoundsAnimation)set.findAnimationOfType
                          (8,
                           ViewBoundsAnimation.class)
                    : null;

                if (a != null)
                    {
                        fromFinalLeft   = a.currentLeft;
                        fromFinalTop    = a.currentTop;
                        fromFinalRight  = a.currentRight;
                        fromFinalBottom = a.currentBottom;
                    }
                else
                    {
                        // Fills the shared tempBounds; the four values are copied out straight
                        // away.
                        view.getBounds(from);

                        fromFinalLeft   = from.left;
                        fromFinalTop    = from.top;
                        fromFinalRight  = from.right;
                        fromFinalBottom = from.bottom;
                    }
            }

        // The current values start equal to the from values, so a create call made before this
        // child advances reads its start point as the child's current value.
        final ViewBoundsAnimation animation = new ViewBoundsAnimation();

        animation.fromLeft = fromFinalLeft;
        animation.currentLeft = fromFinalLeft;
        animation.fromTop = fromFinalTop;
        animation.currentTop = fromFinalTop;
        animation.fromRight = fromFinalRight;
        animation.currentRight = fromFinalRight;
        animation.fromBottom = fromFinalBottom;
        animation.currentBottom = fromFinalBottom;
        animation.toLeft = toFinalLeft;
        animation.toTop = toFinalTop;
        animation.toRight = toFinalRight;
        animation.toBottom = toFinalBottom;
        animation.view = view;
        animation.setFillBefore(false);

        return animation;
    }

    public static Animation createPositionAnimation(final boolean fromValueIsCurrent,
                                                    float fromFinalX,
                                                    final float toFinalX,
                                                    float fromFinalY,
                                                    final float toFinalY,
                                                    final IView view)
    {
        // A running position child's current point, otherwise the view's position through the
        // shared tempPosition, replaces both passed start values.
        if (fromValueIsCurrent)
            {
                final AnimationSet set = (AnimationSet)view.getAnimation();
                final PositionAnimation a = set != null
                    ? (PositionAnimation)set.findAnimationOfType
                          (16,
                           PositionAnimation.class)
                    : null;
                if (a != null)
                    {
                        fromFinalX = a.currentX;
                        fromFinalY = a.currentY;
                    }
                else
                    {
                        final PointF out = tempPosition;

                        view.getPosition(out);

                        fromFinalX = out.x;
                        fromFinalY = out.y;
                    }
            }

        // The current point starts at the start point, for the same reason as the current values
        // in createBoundsAnimation.
        final PositionAnimation animation = new PositionAnimation();

        animation.startX = fromFinalX;
        animation.currentX = fromFinalX;
        animation.startY = fromFinalY;
        animation.currentY = fromFinalY;
        animation.endX = toFinalX;
        animation.endY = toFinalY;
        animation.view = view;
        animation.setFillBefore(false);

        return animation;
    }

    public static Animation createRotateAnimation(final boolean fromValueIsCurrent,
                                                  float fromValue,
                                                  final float toValue,
                                                  final View view)
    {
        if (fromValueIsCurrent)
            {
                final AnimationSet set = (AnimationSet)view.getAnimation();

                if (set != null)
                    {
                        final ViewRotateAnimation a
                          = (ViewRotateAnimation)set.findAnimationOfType
                              (32,
                               ViewRotateAnimation.class);

                        // A running rotation child's currentRotation is used because addAnimation
                        // resets the view's own rotation to 0 while such a child runs.
                        fromValue = a != null ? a.currentRotation : view.getRotation();
                    }
                else
                    fromValue = view.getRotation();
            }

        final ViewRotateAnimation animation = new ViewRotateAnimation();

        animation.pivotScale = 1.0f;
        animation.view = (IView)view;
        animation.fromRotation = fromValue;
        animation.currentRotation = fromValue;
        animation.toRotation = toValue;
        animation.setFillBefore(false);

        return animation;
    }

    public static Animation createScaleAnimation(final boolean fromValueIsCurrent,
                                                 float fromFinalX,
                                                 final float toFinalX,
                                                 float fromFinalY,
                                                 final float toFinalY,
                                                 final View view)
    {
        // A running scale child's current scale is used because addAnimation resets the view's own
        // scale to 1 while such a child runs.
        if (fromValueIsCurrent)
            {
                final AnimationSet set = (AnimationSet)view.getAnimation();
                final ViewScaleAnimation a = set != null
                    ? (ViewScaleAnimation)set.findAnimationOfType
                          (64, ViewScaleAnimation.class)
                    : null;
                if (a != null)
                    {
                        fromFinalX = a.currentScaleX;
                        fromFinalY = a.currentScaleY;
                    }
                else
                    {
                        fromFinalX = view.getScaleX();
                        fromFinalY = view.getScaleY();
                    }
            }

        final ViewScaleAnimation animation = new ViewScaleAnimation();

        animation.pivotScale = 1.0f;
        animation.view = (IView)view;
        animation.fromScaleX = fromFinalX;
        animation.currentScaleX = fromFinalX;
        animation.toScaleX = toFinalX;
        animation.fromScaleY = fromFinalY;
        animation.currentScaleY = fromFinalY;
        animation.toScaleY = toFinalY;
        animation.setFillBefore(false);

        return animation;
    }

    public static void setAnimatedBackgroundColor(final View target,
                                                  final int backgroundColor)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null && (set.typeFlags & 2) != 0)
            {
                final ViewBackgroundColorAnimation a
                    = (ViewBackgroundColorAnimation)set.findAnimationOfType
                        (2, ViewBackgroundColorAnimation.class);

                // With no start offset, the view takes the child's current color, and the new
                // color waits in the set for removeBackgroundColorAnimation.
                if (a.getStartOffset() == 0)
                    target.setBackgroundColor(a.currentColor);

                set.backgroundColor = backgroundColor;
            }
        else
            target.setBackgroundColor(backgroundColor);
    }

    public static void setFrameAnimation(final UIView target,
                                         final Bitmap[] frames,
                                         final int[] durations)
    {
        // Reuses the view's set, starting a new set or restarting one that has ended, so that the
        // frame child gets driven.
        Animation old = target.getAnimation();
        AnimationSet set;

        // A missing set, or an animation of another class, is replaced by a new set, and
        // setAnimation drops the old animation from the view.
        if (!(old instanceof AnimationSet))
            {
                target.setAnimation(set = new AnimationSet(target));

                set.start();
            }
        else
            {
                set = (AnimationSet)old;

                if (old.hasEnded())
                    set.start();
            }

        // The frame child loops forever with RESTART and linear timing, so elapsed time maps
        // straight onto the cumulative frame times.
        if (frames != null)
            {
                final BitmapFrameAnimation a = new BitmapFrameAnimation();
                int totalDuration = 0;

                a.view = target;
                a.frames = frames;
                a.durations = durations;
                a.setFillAfter(false);
                a.setStartOffset(0);
                a.setRepeatCount(Animation.INFINITE);
                a.setRepeatMode(Animation.RESTART);
                a.setInterpolator(linearInterpolator);

                // Turns the frame durations into cumulative end times.
                for (int i = 0; i < durations.length; ++i)
                    {
                        // Example: durations {100, 50, 200} become {100, 150, 350}, and each loop
                        // lasts 350. The caller's array is changed in place.
                        totalDuration += durations[i];
                        durations[i] = totalDuration;
                    }

                a.setDuration(totalDuration);
                a.start();

                set.frameAnimation = a;

                // The instance addAnimation replaces, and notifies, a frame child of the same
                // class that is still in the set.
                set.addAnimation(a);
            }
        else if ((old = set.frameAnimation) != null)
            {
                // Null frames remove the existing frame child without any end callback; with no
                // frame child nothing happens.
                set.detachAnimation(old);

                set.frameAnimation = null;
            }
    }

    public static void setAnimatedRotation(final View target,
                                           final float rotation)
    {
        // While a rotation child runs, the view's own rotation stays at the 0 that addAnimation
        // set, so the new value is only stored for removeRotateAnimation to apply.
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null && (set.typeFlags & 0x20) != 0)
            set.rotation = rotation;
        else
            target.setRotation(rotation);
    }

    public static void setAnimatedScale(final View target,
                                        final float scaleX,
                                        final float scaleY)
    {
        // While a scale child runs, the view's own scale stays at 1, so the new values are only
        // stored for removeScaleAnimation.
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null && (set.typeFlags & 0x40) != 0)
            {
                set.scaleX = scaleX;
                set.scaleY = scaleY;
            }
        else
            {
                target.setScaleX(scaleX);
                target.setScaleY(scaleY);
            }
    }

    public static void setAnimatedAlpha(final View target, final float alpha)
    {
        // While an alpha child runs, the view's own alpha stays at 1, and the new value waits in
        // the set for removeAlphaAnimation.
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null && (set.typeFlags & 1) != 0)
            set.alpha = alpha;
        else
            {
                // On API 24-25 the parent is put on a hardware layer when one of
                // its children reaches past the screen edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                    && alpha < 1)
                    {
                        // The parent must be a ViewGroup for this cast, and the check below only
                        // runs while the parent has no layer yet.
                        final ViewGroup parent = (ViewGroup)target.getParent();

                        if (parent != null && parent.getLayerType()
                            == View.LAYER_TYPE_NONE)
                            {
                                final int childCount = parent.getChildCount();
                                final int[] coordinates = new int[2];
                                final int screenWidth = Utils.getScreenSize().x;

                                // Scans the children from the last one and stops at the first
                                // whose left edge lies left of the screen or whose right edge
                                // reaches the screen width. Example: with a screen width of 1080,
                                // a child at x 900 with width 200 gives 1100 >= 1080, so the
                                // parent becomes hardware-layered.
                                for (int i = childCount - 1; i >= 0; i--)
                                    {
                                        final View child;

                                        child = parent.getChildAt(i);
                                        child.getLocationOnScreen(coordinates);

                                        if (coordinates[0] < 0
                                            || child.getWidth()
                                            + coordinates[0] >= screenWidth)
                                            {
                                                parent.setLayerType(View.LAYER_TYPE_HARDWARE,
                                                                    null);
                                                break;
                                            }
                                    }
                            }
                    }

                // On every API level the value then goes straight onto the view.
                target.setAlpha(alpha);
            }
    }

    public static void setAnimatedBorderColor(final View target,
                                              final int borderColor)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null && (set.typeFlags
                            & 4) != 0)
            {
                final ViewBorderColorAnimation a
                    = (ViewBorderColorAnimation)set.findAnimationOfType
                        (4, ViewBorderColorAnimation.class);

                // With no start offset, the view takes the child's current border color, and the
                // new color waits in the set for removeBorderColorAnimation.
                if (a.getStartOffset() == 0)
                    ((IView)target).setBorderColor(a.currentColor);

                set.borderColor = borderColor;
            }
        else
            ((IView)target).setBorderColor(borderColor);
    }

    /**
     * Detaches the alpha child, restores the resting alpha kept in the set and returns the handle
     * stored on that child. It returns 0 when there is no set or no alpha child, and the child
     * gets no end callback.
     */
    public static long removeAlphaAnimation(final IView target)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null)
            {
                final ViewAlphaAnimation a
                    = (ViewAlphaAnimation)set.findAnimationOfType
                        (1, ViewAlphaAnimation.class);

                if (a != null)
                    {
                        set.detachAnimation(a);

                        ((View)set.view).setAlpha(set.alpha);

                        return a.nativeHandle;
                    }
            }

        return 0;
    }

    /**
     * Same steps as removeAlphaAnimation, restoring the resting background color.
     */
    public static long removeBackgroundColorAnimation(final IView target)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null)
            {
                final ViewBackgroundColorAnimation a
                    = (ViewBackgroundColorAnimation)set.findAnimationOfType
                        (2,
                         ViewBackgroundColorAnimation.class);

                if (a != null)
                    {
                        set.detachAnimation(a);

                        set.view.setBackgroundColor(set.backgroundColor);

                        return a.nativeHandle;
                    }
            }

        return 0;
    }

    /**
     * Same steps as removeAlphaAnimation, restoring the resting border color.
     */
    public static long removeBorderColorAnimation(final IView target)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null)
            {
                final ViewBorderColorAnimation a
                    = (ViewBorderColorAnimation)set.findAnimationOfType
                        (4,
                         ViewBorderColorAnimation.class);

                if (a != null)
                    {
                        set.detachAnimation(a);

                        set.view.setBorderColor(set.borderColor);

                        return a.nativeHandle;
                    }
            }

        return 0;
    }

    /**
     * Same steps as removeAlphaAnimation, restoring the resting bounds from the set.
     */
    public static long removeBoundsAnimation(final IView target)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null)
            {
                final ViewBoundsAnimation a
                    = (ViewBoundsAnimation)set.findAnimationOfType
                        (8, ViewBoundsAnimation.class);

                if (a != null)
                    {
                        set.detachAnimation(a);

                        set.view.setBounds(set.boundsLeft,
                                           set.boundsTop,
                                           set.boundsRight,
                                           set.boundsBottom);

                        return a.nativeHandle;
                    }
            }

        return 0;
    }

    /**
     * Same steps as removeAlphaAnimation, restoring the resting position from the set.
     */
    public static long removePositionAnimation(final IView target)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null)
            {
                final PositionAnimation a
                    = (PositionAnimation)set.findAnimationOfType
                        (16, PositionAnimation.class);

                if (a != null)
                    {
                        set.detachAnimation(a);

                        set.view.setPosition(set.positionX, set.positionY);

                        return a.nativeHandle;
                    }
            }

        return 0;
    }

    /**
     * Same steps as removeAlphaAnimation, restoring the resting rotation; the handle comes from
     * the child's nativePtr field.
     */
    public static long removeRotateAnimation(final IView target)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null)
            {
                final ViewRotateAnimation a
                    = (ViewRotateAnimation)set.findAnimationOfType
                        (32, ViewRotateAnimation.class);

                if (a != null)
                    {
                        set.detachAnimation(a);

                        ((View)set.view).setRotation(set.rotation);

                        return a.nativePtr;
                    }
            }

        return 0;
    }

    /**
     * Same steps as removeRotateAnimation, restoring both resting scale values.
     */
    public static long removeScaleAnimation(final IView target)
    {
        final AnimationSet set = (AnimationSet)target.getAnimation();

        if (set != null)
            {
                final ViewScaleAnimation a
                    = (ViewScaleAnimation)set.findAnimationOfType
                        (64,
                         ViewScaleAnimation.class);

                if (a != null)
                    {
                        set.detachAnimation(a);

                        final View targetView = (View)set.view;

                        targetView.setScaleX(set.scaleX);
                        targetView.setScaleY(set.scaleY);

                        return a.nativePtr;
                    }
            }

        return 0;
    }

    @Override
    public final void addAnimation(final Animation animation)
    {
        if (animation == null)
            return;

        // Every child must implement AnimationTarget, and its getType bit drives the replacement,
        // the saved resting value and the flag bookkeeping below.
        final AnimationTarget target = (AnimationTarget)animation;
        final int type = target.getType();
        final Class<? extends Animation> clazz;

        clazz = animation.getClass();

        // An animation of the same class replaces the running one.
        if ((typeFlags & type) != 0)
            {
                // Only the first child of exactly the same class is removed, and it is told it
                // ended without completing; detachAnimation clears its type bit, which is set
                // again below.
                final Iterator<Animation> iterator = getAnimations().iterator();

                while (iterator.hasNext())
                    {
                        final Animation child = iterator.next();

                        if (clazz.equals(child.getClass()))
                            {
                                detachAnimation(child);

                                ((AnimationTarget)child).onAnimationEnd(this, false);
                                break;
                            }
                    }
            }

        // The view's static alpha, rotation or scale is moved into the set, and the view is reset
        // to 1, 0 or 1. The matching remove method writes the saved value back. A value that is
        // already neutral leaves the saved field untouched. For position, bounds and colours the
        // set holds the animation's end value until a setAnimated call replaces it.
        if ((type & 1) != 0)
            {
                final View targetView = (View)view;
                final float alpha = targetView.getAlpha();

                if (alpha != 1)
                    {
                        this.alpha = alpha;

                        targetView.setAlpha(1.0f);
                    }
            }
        else if ((type & 0x20) != 0)
            {
                final View targetView = (View)view;
                final float rotation = targetView.getRotation();

                if (rotation != 0)
                    {
                        this.rotation = rotation;

                        targetView.setRotation(0.0f);
                    }
            }
        else if ((type & 0x40) != 0)
            {
                final View targetView = (View)view;
                final float scaleX = targetView.getScaleX();
                final float scaleY = targetView.getScaleY();

                if (scaleX != 1 || scaleY != 1)
                    {
                        this.scaleX = scaleX;
                        this.scaleY = scaleY;

                        targetView.setScaleX(1.0f);
                        targetView.setScaleY(1.0f);
                    }
            }
        else if ((type & 0x10) != 0)
            {
                final PositionAnimation position = (PositionAnimation)animation;

                positionX = position.endX;
                positionY = position.endY;
            }
        else if ((type & 8) != 0)
            {
                final ViewBoundsAnimation bounds = (ViewBoundsAnimation)animation;

                boundsLeft = bounds.toLeft;
                boundsTop = bounds.toTop;
                boundsRight = bounds.toRight;
                boundsBottom = bounds.toBottom;
            }
        else if ((type & 2) != 0)
            backgroundColor = ((ViewBackgroundColorAnimation)animation).toColor;
        else if ((type & 4) != 0)
            borderColor = ((ViewBorderColorAnimation)animation).toColor;

        // The type bit must be set before the bookkeeping below and before findAnimationOfType can
        // see this child.
        typeFlags |= type;

        super.addAnimation(animation);

        // While the cached matrix answer is not yet true, a child that changes the matrix marks it
        // for recomputation; once the answer is true, adding more children cannot change it. The
        // bounds and interactive caches follow the same rule.
        if ((typeFlags & 0x400) == 0
            && animation.willChangeTransformationMatrix())
            typeFlags |= 0x80;

        if ((typeFlags & 0x1000) == 0
            && animation.willChangeBounds())
            typeFlags |= 0x200;

        if ((typeFlags & 0x800) == 0
            && target.isInteractive())
            typeFlags |= 0x100;

        // Sets built by the static addAnimation become the view's animation here.
        if (view.getAnimation() != this)
            view.setAnimation(this);

        // Each child is started as it is added, so children join a running set at different times.
        animation.start();
    }

    /**
     * Removes one child without any end callback. The listener is cleared first so the child
     * cannot report to this set again, then the child's type bits are cleared.
     */
    public final void detachAnimation(final Animation animation)
    {
        if (animation == null)
            return;

        animation.setAnimationListener(null);

        getAnimations().remove(animation);

        typeFlags &= ~((AnimationTarget) animation).getType();

        // When the cached answer is true, the removed child may have been the only one that
        // changed the matrix, so the answer is marked for recomputation. Example: removing the
        // sole matrix-changing child leaves 0x400 set next to 0x80, and the next query scans and
        // clears it.
        if ((typeFlags & 0x400)
            == 0x400
            && animation.willChangeTransformationMatrix())
            typeFlags |= 0x80;

        if ((typeFlags & 0x1000)
            == 0x1000
            && animation.willChangeBounds())
            typeFlags |= 0x200;

        if ((typeFlags & 0x800)
            == 0x800
            && ((AnimationTarget)animation).isInteractive())
            typeFlags |= 0x100;
    }

    /**
     * True when no bit below 0x100 is set; getFillAfter and cancel test the same mask.
     */
    public final boolean isEmpty()
    {
        return (typeFlags & 0xff) == 0;
    }

    /**
     * Tests the bit first, so a set without that kind skips the scan. It returns the first child
     * whose class equals clazz exactly, so subclasses do not match.
     */
    public final Animation findAnimationOfType(final int flag,
                                               final Class<? extends Animation> clazz)
    {
        if ((flag & typeFlags) != 0)
            for (final Animation animation : getAnimations())
                if (clazz.equals(animation.getClass()))
                    return animation;

        return null;
    }

    @Override
    public final boolean getFillAfter()
    {
        // Keeps the set's transformation after it ends while any bit below 0x100 is still set.
        return (typeFlags & 0xff) != 0;
    }

    @Override
    public final void cancel()
    {
        if ((typeFlags & 0xff) != 0)
            {
                final List<Animation> animations;
                Animation animation;

                animations = getAnimations();

                // Walks backward because detachAnimation removes each child from the list being
                // walked; each child is told it ended without completing.
                for (int i = animations.size() - 1; i >= 0; --i)
                    if (null != (animation = animations.get(i)))
                        {
                            detachAnimation(animation);

                            ((AnimationTarget)animation).onAnimationEnd(this,
                                                                        false);
                        }

                // If any child remains in the list after the callbacks, the set stays on the view.
                // Otherwise, and also when no bit below 0x100 was set, the view's animation is
                // cleared.
                if (animations.size() != 0)
                    return;
            }

        ((View)view).clearAnimation();
    }

    /**
     * Start and repeat events need no handling.
     */
    @Override
    public final void onAnimationStart(final Animation animation)
    {}

    @Override
    public final void onAnimationRepeat(final Animation animation)
    {}

    /**
     * A child that finishes on its own is detached and told it completed. Only children that have
     * this set as their listener, as the static addAnimation arranges, arrive here.
     */
    @Override
    public final void onAnimationEnd(final Animation animation)
    {
        detachAnimation(animation);
        ((AnimationTarget)animation).onAnimationEnd(this, true);
    }

    @Override
    public final boolean willChangeTransformationMatrix()
    {
        // Lazy cache: with 0x80 set, both bits are cleared and 0x400 is set again only if some
        // child still changes the matrix; otherwise the cached 0x400 is returned without a scan.
        if ((typeFlags & 0x80) != 0)
            {
                typeFlags &= ~(0x400
                               | 0x80);

                for (final Animation animation : getAnimations())
                    if (animation.willChangeTransformationMatrix())
                        {
                            typeFlags |= 0x400;
                            break;
                        }
            }

        return (typeFlags
                & 0x400) != 0;
    }

    @Override
    public final boolean willChangeBounds()
    {
        // Same lazy scheme as willChangeTransformationMatrix, with 0x200 marking the cache and
        // 0x1000 holding the cached answer.
        if ((typeFlags & 0x200) != 0)
            {
                typeFlags &= ~(0x1000
                               | 0x200);

                for (final Animation animation : getAnimations())
                    if (animation.willChangeBounds())
                        {
                            typeFlags |= 0x1000;
                            break;
                        }
            }

        return (typeFlags & 0x1000) != 0;
    }

    public static void addAnimation(final IView target,
                                    final Animation animation,
                                    final long duration,
                                    final long startOffset,
                                    final int repeatCount,
                                    final boolean repeatReverse,
                                    final int interpolatorType,
                                    final long id)
    {
        // Configures a child and adds it to the view's existing set or to a new one; any animation
        // of another class on the view is not reused.
        final Animation oldAnimation = target.getAnimation();
        final boolean hasOldSet = oldAnimation instanceof AnimationSet;

        ((AnimationTarget)animation).setNativeHandle(id);
        // Stores id as the handle that the remove methods later return.
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        // Any negative repeatCount means repeat forever; repeatReverse chooses REVERSE over
        // RESTART.
        animation.setRepeatCount(repeatCount < 0 ? Animation.INFINITE : repeatCount);
        animation.setRepeatMode(repeatReverse ? Animation.REVERSE
                                : Animation.RESTART);
        // 0 selects linear, 1 accelerate, 2 decelerate, 3 accelerate-decelerate, and any other
        // value the shared custom interpolator.
        animation.setInterpolator(interpolatorType == 0
                                  ? linearInterpolator
                                  : interpolatorType == 1
                                  ? accelerateInterpolator
                                  : interpolatorType == 2
                                  ? decelerateInterpolator
                                  : interpolatorType == 3
                                  ? accelerateDecelerateInterpolator
                                  : customInterpolator);

        final AnimationSet set = hasOldSet ? (AnimationSet)oldAnimation
              : new AnimationSet(target);

        // The set listens for the child's end so that onAnimationEnd can detach it and report
        // completion.
        animation.setAnimationListener(set);

        set.addAnimation(animation);
    }

    public AnimationSet(final IView view)
    {
        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        super(false);

        this.view = view;
    }
}
