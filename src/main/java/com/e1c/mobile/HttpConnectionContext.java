package com.e1c.mobile;

/** One HTTP connection of the engine, as the key manager of its TLS context sees it. */
public final class HttpConnectionContext {
	/** The engine's handle of the connection, handed back when the engine chooses a client certificate. */
	public long nativeHandle;
}
