/*
 * Abstracts a stream link: query its state, close it, and open input and output streams.
 */
package com.e1c.mobile;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection
{	
    public boolean isConnected();
	public void close() throws CodedException;
	public InputStream openInput() throws CodedException;
	public OutputStream openOutput() throws CodedException;
}
