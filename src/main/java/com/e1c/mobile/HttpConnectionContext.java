package com.e1c.mobile;

// SKELETON: to be written by the certificates work.
public final class HttpConnectionContext {
	public long nativeHandle;
}
