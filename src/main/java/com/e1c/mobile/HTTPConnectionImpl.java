package com.e1c.mobile;

// SKELETON: to be written by the certificates work.
public final class HTTPConnectionImpl {
	static {
		System.loadLibrary("engine");
	}

	public static native int NativeChooseClientCertificate(long nativeHandle, byte[][] certificates);
}
