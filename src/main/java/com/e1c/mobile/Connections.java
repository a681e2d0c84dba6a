package com.e1c.mobile;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

// SKELETON: to be written by the printing work.
public final class Connections {

	public static final class TcpConnection implements StreamConnection {
		public Socket socket;
		public String host;
		public int port;

		public boolean isConnected() { return false; }
		public void close() throws CodedException { }
		public InputStream openInput() throws CodedException { return null; }
		public OutputStream openOutput() throws CodedException { return null; }
	}
}
