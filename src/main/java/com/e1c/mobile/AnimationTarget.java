/*
 * Contract for animations an AnimationSet drives: native handle, type code, interactivity, end
 * callback.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

public interface AnimationTarget
{
	public boolean isInteractive();
	
	public int getType();
	
	public void setNativeHandle(long nativeHandle);
	
	public void onAnimationEnd(AnimationSet targetSet, boolean finished);
}
