/*
 * Holds one bitmap image, plain or nine-patch, and draws it into a target area under one of
 * fourteen scale modes. setBitmap crops the source to the padding rectangle and chooses the
 * drawable type. draw2 computes bounds in the shared scratchRect, sets the shared scratchPaint
 * when a color filter is given, then tiles, scales, crops or draws the image directly. Scaled and
 * cropped copies stay in scaledCache between calls, so repeated draws at one size reuse them.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public final class NinePatchImage
{
	/**
	 * Shared by all instances; its contents hold only during one draw2 call.
	 */
	public static final Rect scratchRect = new Rect();
	public static final Paint scratchPaint = new Paint();
	
	/**
	 * Nine-patch chunk; when it is set, setBitmap wraps the bitmap in a NinePatch built from this
	 * buffer's backing array.
	 */
	public ByteBuffer chunkData;
	public Object drawable; // Bitmap or NinePatch
	/**
	 * Last scaled or cropped copy of the bitmap, reused while the requested copy stays the same.
	 */
	public Bitmap scaledCache;
	/** Where in the bitmap a cropped scaledCache starts; null while it holds a scaled copy. */
	public Point scaledCacheOrigin;
	
	/**
	 * Size of the drawable after cropping, which draw2 uses as the source size.
	 */
	public int width;
	public int height;
	/**
	 * Crop rectangle in bitmap pixels as left, top, right, bottom; null, or a rectangle covering
	 * the whole bitmap, means no crop.
	 */
	public Rect padding;
	/**
	 * True when drawable is a Bitmap and false for a NinePatch; draw2 branches and casts on it.
	 */
	public boolean filterBitmap;
	
	public static final int SCALE_MODE_NONE = 0;
	public static final int SCALE_MODE_FIT = 1;
	public static final int SCALE_MODE_FILL = 2;
	public static final int SCALE_MODE_CENTER = 3;
	public static final int SCALE_MODE_CENTER_TOP = 4;
	public static final int SCALE_MODE_CENTER_BOTTOM = 5;
	public static final int SCALE_MODE_CENTER_LEFT = 6;
	public static final int SCALE_MODE_CENTER_RIGHT = 7;
	public static final int SCALE_MODE_LEFT_TOP = 8;
	public static final int SCALE_MODE_RIGHT_TOP = 9;
	public static final int SCALE_MODE_LEFT_BOTTOM = 10;
	public static final int SCALE_MODE_RIGHT_BOTTOM = 11;
	public static final int SCALE_MODE_TILE = 12;
	public static final int SCALE_MODE_FILL_WIDTH = 13;
	
	static
	{
		// Fixed paint settings; draw2 changes only the color filter and bitmap filtering.
		scratchPaint.setDither(false);
		scratchPaint.setAntiAlias(false);
		scratchPaint.setStyle(Paint.Style.FILL);
	}
    
    public void setBitmap(Bitmap bmp)
    {
    	// Any cached copy belongs to the old bitmap, so it is dropped first.
    	scaledCache = null;
    	System.gc();
    	
    	if (bmp != null)
    	{
    		if( padding != null && !(padding.left == 0 && padding.top == 0 && padding.right == bmp.getWidth() && padding.bottom == bmp.getHeight()) )
    		{
    			int bw = bmp.getWidth();
    			int bh = bmp.getHeight();
    			// Clamps the crop to the bitmap: a 100 by 40 bitmap with padding -5, 2, 120, 50 is
    			// cropped from 0, 2 to 100, 40, a 100 by 38 region.
    			int br = Math.min(padding.right, bw);
    			int bb = Math.min(padding.bottom, bh);
    			int bl = Math.min( Math.max(0, padding.left), br);
    			int bt = Math.min( Math.max(0, padding.top), bb);
    			bw = br - bl;
    			bh = bb - bt;
    			
    			// An empty crop leaves no drawable; width and height keep their former values.
    			if (bw <= 0 || bh <= 0)
    			{
    	    		drawable = null;
    	    		return;
    			}

    			bmp = Bitmap.createBitmap(bmp, bl, bt, bw, bh);
    		}
    		
    		if (chunkData != null)
    		{
	    		drawable = new NinePatch(bmp, chunkData.array(), null);
	    		filterBitmap = false;
    		}
    		else
    		{
    			drawable =  bmp;
    			filterBitmap = true;
    		}
    		width = bmp.getWidth();
    		height = bmp.getHeight();
    	}
    	else
    		drawable = null;
    }
    
    /**
     * dw and dh are the target size and pos offsets the drawing on both axes; nothing is drawn
     * while no drawable is set.
     */
    public void draw2(Canvas canvas, int dw, int dh, int scaleMode, PorterDuffColorFilter colorFilter, int pos)
    {
    	if (drawable == null)
    		return;

    	Rect bounds = scratchRect;
    	double src_w = width;
    	double src_h = height;
    	switch(scaleMode)
    	{
    		case SCALE_MODE_NONE:
    			bounds.set(0, 0, dw, dh);
    			break;
    		case SCALE_MODE_FIT:
    		{
    			// Example: a 200 by 100 image fitted into 100 by 100 gives ratio 0.5 and bounds 0,
    			// 25, 100, 75.
    			double ratio = Math.min(dw / src_w, dh / src_h);
    			double w = src_w * ratio;
    			double h = src_h * ratio;
    			bounds.left = (int) Math.round((dw - w) / 2);
    			bounds.top = (int) Math.round((dh - h) / 2);
    			bounds.right = (int) Math.round((dw + w) / 2);
    			bounds.bottom = (int) Math.round((dh + h) / 2);
    			break;
    		}
    		case SCALE_MODE_FILL:
    		{
    			// The same image filling 100 by 100 gives ratio 1 and bounds -50, 0, 150, 100,
    			// overflowing left and right.
    			double ratio = Math.max(dw / src_w, dh / src_h);
    			double w = src_w * ratio;
    			double h = src_h * ratio;
    			bounds.left = (int) Math.round((dw - w) / 2);
    			bounds.top = (int) Math.round((dh - h) / 2);
    			bounds.right = (int) Math.round((dw + w) / 2);
    			bounds.bottom = (int) Math.round((dh + h) / 2);
    			break;
    		}
    		case SCALE_MODE_CENTER:
    			// The centered and edge modes keep the image's natural size and only place it.
    			bounds.left = (int) Math.round((dw - src_w) / 2);
    			bounds.top = (int) Math.round((dh - src_h) / 2);
    			bounds.right = bounds.left + width;
    			bounds.bottom = bounds.top + height;
    			break;
    		case SCALE_MODE_CENTER_TOP:
    			bounds.left = (int) Math.round((dw - src_w) / 2);
    			bounds.top = 0;
    			bounds.right = bounds.left + width;
    			bounds.bottom = bounds.top + height;
    			break;
    		case SCALE_MODE_CENTER_BOTTOM:
    			bounds.left = (int) Math.round((dw - src_w) / 2);
    			bounds.top = dh - height;
    			bounds.right = bounds.left + width;
    			bounds.bottom = bounds.top + height;
    			break;
    		case SCALE_MODE_CENTER_LEFT:
    			bounds.left = 0;
    			bounds.top = (int) Math.round((dh - src_h) / 2);
    			bounds.right = bounds.left + width;
    			bounds.bottom = bounds.top + height;
    			break;
    		case SCALE_MODE_CENTER_RIGHT:
    			bounds.left = dw - width;
    			bounds.top = (int) Math.round((dh - src_h) / 2);
    			bounds.right = bounds.left + width;
    			bounds.bottom = bounds.top + height;
    			break;
    		case SCALE_MODE_LEFT_TOP:
    			bounds.left = 0;
    			bounds.top = 0;
    			bounds.right = width;
    			bounds.bottom = height;
    			break;
    		case SCALE_MODE_RIGHT_TOP:
    			bounds.left = dw - width;
    			bounds.top = 0;
    			bounds.right = bounds.left + width;
    			bounds.bottom = bounds.top + height;
    			break;
    		case SCALE_MODE_LEFT_BOTTOM:
    			bounds.left = 0;
    			bounds.top = dh - height;
    			bounds.right = bounds.left + width;
    			bounds.bottom = bounds.top + height;
    			break;
    		case SCALE_MODE_RIGHT_BOTTOM:
    			bounds.set(dw - width, dh - height, dw, dh);
    			break;
    		case SCALE_MODE_FILL_WIDTH:
    		{
    			// Scales like FILL but pins the bottom edge to dh, so any vertical overflow lies
    			// above the top.
    			double ratio = Math.max(dw / src_w, dh / src_h);
    			double w = src_w * ratio;
    			double h = src_h * ratio;
    			bounds.left = (int) Math.round((dw - w) / 2);
    			bounds.right = (int) Math.round((dw + w) / 2);
    			bounds.bottom = dh;
    			bounds.top = (int) Math.round(dh - h);
    			break;
    		}
    	}
    	//configure paint
    	
    	Paint paint = null;
    	// With a filter, the shared paint carries it: a NinePatch needs the paint set on it, while
    	// a bitmap gets it with each drawBitmap call. Without a filter, a NinePatch has its paint
    	// cleared so that a filter from an earlier call does not linger.
    	if (colorFilter != null)
    	{
    		paint = scratchPaint;
			paint.setColorFilter(colorFilter);

    		if (filterBitmap)
    		{
    			paint.setFilterBitmap(true);
    		}
    		else
    		{
        		paint.setFilterBitmap(false);
    			((NinePatch)drawable).setPaint(paint);
    		}
    	}
    	else if (!filterBitmap)
    		((NinePatch)drawable).setPaint(null);
    	
    	// Tiles whole images from pos in steps of the image size: with dw 250 and width 100,
    	// columns start at pos, pos+100 and pos+200, and the last one reaches past pos+dw.
    	if (scaleMode == SCALE_MODE_TILE)
		{
			int x, y;
			int mx = pos+dw;
			int my = pos+dh;
			for(y = pos; y < my; y += height)
			{
				for(x = pos; x < mx; x += width)
				{
					if (filterBitmap)
						canvas.drawBitmap((Bitmap)drawable, x, y, paint);
					else
					{
						bounds.set(x, y, x + width, y + height);
						((NinePatch)drawable).draw(canvas, bounds);
					}
				}
			}
		}
		else
		{
			// A zero-area target from the switch draws nothing.
			if (bounds.isEmpty())
				return;
			
			bounds.offset(pos, pos);
			if (filterBitmap)
			{
				int bounds_w = bounds.width();
				int bounds_h = bounds.height();
				
				// A size change means scaling: a filtered scaled copy is made and cached, and a
				// cached crop or a copy of another size is replaced first.
				if (width != bounds_w || height != bounds_h)
				{
					if (scaledCache != null && (scaledCacheOrigin != null || scaledCache.getWidth() != bounds_w || scaledCache.getHeight() != bounds_h))
					{
						scaledCache = null;
						System.gc();
					}

					while (true)
					{
						try
						{
							if (scaledCache == null)
							{
								scaledCache = Bitmap.createScaledBitmap((Bitmap) drawable, bounds_w, bounds_h, true);
								scaledCacheOrigin = null;
							}
							canvas.drawBitmap(scaledCache, bounds.left, bounds.top, paint);
							break;
						}
						catch (Exception ex)
						{
							// A failed copy or draw is logged and the call draws nothing more.
							ex.printStackTrace();
							return;
						}
					}
				}
				else if(bounds_w > dw && bounds_h > dh)
				{
					// only the visible part of an oversized bitmap is drawn
					int left = Math.max(bounds.left, 0);
					// Example: a 300 by 200 bitmap centered in 100 by 80 at pos 0 has bounds
					// starting at -100, -60, so left and top clamp to 0 and the 100 by 80 crop
					// starts at 100, 60 in the bitmap.
					int top = Math.max(bounds.top, 0);
					int w = dw - left;
					int h = dh - top;
	
					// The crop covers the span from the clamped top-left corner up to (dw, dh).
					// scaledCache is shared with the scaling path, so a scaled copy, or a crop of
					// another size or origin, forces a new copy.
					if (scaledCache != null && (scaledCacheOrigin == null || scaledCacheOrigin.x != left - bounds.left || scaledCacheOrigin.y != top - bounds.top
							|| scaledCache.getWidth() != w || scaledCache.getHeight() != h))
					{
						scaledCache = null;
						System.gc();
					}
					
					while (true)
					{
						try
						{
							if (scaledCache == null)
							{
								scaledCache = Bitmap.createBitmap((Bitmap) drawable, left - bounds.left, top - bounds.top, w, h);
								scaledCacheOrigin = new Point(left - bounds.left, top - bounds.top);
							}
							canvas.drawBitmap(scaledCache, left, top, paint);
							break;
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							return;
						}
					}
				}
				else
				{
					// A bitmap of the same size that is not larger than the target in both
					// directions is drawn as it is at its bounds.
					canvas.drawBitmap((Bitmap) drawable, bounds.left, bounds.top, paint);
				}
			}
			else
				((NinePatch)drawable).draw(canvas, bounds);
		}
    }
}
