/*
 * Runs one of two actions chosen by mode. For a ZoomImageView (mode 0), the constructor starts an
 * OverScroller fling from the matrix translation, and each run applies the movement since the last
 * frame, then reposts until the fling ends. For a SystemForegroundService (mode 1), run calls
 * startForeground once. payload, lastX and lastY hold the scroller and previous position, or the
 * Notification, id and service type.
 */
package com.e1c.mobile;

import android.app.Notification;
import android.content.Context;
import android.graphics.Matrix;
import android.widget.OverScroller;

import androidx.work.impl.foreground.SystemForegroundService;

public final class FlingTask implements Runnable {

	public final int mode;
    public Object payload;
    public final Object target;
	public int lastX;
	public int lastY;

    public FlingTask(final ZoomImageView view, final Context context, int velocityX, int velocityY) {
        mode = 0;
        target = view;
        ZoomImageView.setState(view, 3);
        payload = new OverScroller(context);
        view.matrix.getValues(view.matrixValues);
        int startX = (int) view.matrixValues[Matrix.MTRANS_X];
        int startY = (int) view.matrixValues[Matrix.MTRANS_Y];
        int minX, maxX, minY, maxY;
        // Bounds keep the image covering the view: view width 1000 and image width 1500 allow x
        // from -500 to 0; an image no wider than the view gets min = max = startX, so it cannot
        // move that way.
        if (ZoomImageView.getImageWidth(view) > view.viewWidth) {
            minX = view.viewWidth - (int) ZoomImageView.getImageWidth(view);
            maxX = 0;
        } else {
            maxX = minX = startX;
        }
        if (ZoomImageView.getImageHeight(view) > view.viewHeight) {
            minY = view.viewHeight - (int) ZoomImageView.getImageHeight(view);
            maxY = 0;
        } else {
            maxY = minY = startY;
        }
        ((OverScroller) payload).fling(startX, startY, velocityX, velocityY, minX,
                maxX, minY, maxY);
        // Seeding with the start position makes the first frame's delta count from where the fling
        // began.
        lastX = startX;
        lastY = startY;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // A finished fling drops the scroller and returns without reposting, which ends
                // the frame loop.
                if (((OverScroller) payload).isFinished()) {
                    payload = null;
                    return;
                }
                // Only the change since the previous frame is applied, because the matrix already
                // holds earlier moves: last x 0 and current x -30 give postTranslate(-30, ...).
                if (((OverScroller) payload).computeScrollOffset()) {
                    ((ZoomImageView) target).matrix.postTranslate(((OverScroller) payload).getCurrX() - lastX, ((OverScroller) payload)
                            .getCurrY() - lastY);
                    lastX = ((OverScroller) payload).getCurrX();
                    lastY = ((OverScroller) payload).getCurrY();
                    ((ZoomImageView) target).fixTranslation();
                    ((ZoomImageView) target).setImageMatrix(((ZoomImageView) target).matrix);
                    ((ZoomImageView) target).postOnAnimation(this);
                }
                return;
            default:
                // From API 29 up, the stored type goes to the helper classes; below that, the
                // two-argument Service.startForeground is used and lastY is not passed.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    ForegroundApi31.startForeground((SystemForegroundService) target, lastX,
                            (Notification) payload, lastY);
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    ForegroundApi29.startForeground((SystemForegroundService) target, lastX,
                            (Notification) payload, lastY);
                } else {
                    ((SystemForegroundService) target).startForeground(lastX, (Notification) payload);
                }
                break;
        }
    }

    public FlingTask(SystemForegroundService systemForegroundService, int notificationId, Notification notification, int foregroundServiceType) {
        mode = 1;
        this.target = systemForegroundService;
        lastX = notificationId;
        payload = notification;
        lastY = foregroundServiceType;
    }
}
