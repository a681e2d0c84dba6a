package com.e1c.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Objects;

/**
 * Printer links other than Bluetooth (BluetoothConnection).
 */
public final class Connections {

	/**
	 * A TCP link to a network printer at host:port. It opens when asked whether it is connected
	 * (again after close), and links to the same host and port are equal.
	 */
	public static final class TcpConnection implements StreamConnection {
		public Socket socket;
		public String host;
		public int port;

		public boolean isConnected() {
			try {
				if (socket == null)
					socket = new Socket(host, port);
				return socket.isConnected();
			} catch (Exception e) {
				return false;
			}
		}

		public void close() throws CodedException {
			Socket s = socket;
			socket = null;
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
				throw new CodedException("Error during closing the connection", 4);
			}
		}

		public InputStream openInput() throws CodedException {
			try {
				return open().getInputStream();
			} catch (IOException e) {
				throw new CodedException(e.getMessage(), 4);
			}
		}

		public OutputStream openOutput() throws CodedException {
			try {
				return open().getOutputStream();
			} catch (IOException e) {
				throw new CodedException(e.getMessage(), 4);
			}
		}

		private Socket open() throws IOException {
			if (!isConnected())
				throw new IOException("No connection to " + host + ":" + port);
			return socket;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof TcpConnection && Objects.equals(host, ((TcpConnection) o).host)
					&& port == ((TcpConnection) o).port;
		}

		@Override
		public int hashCode() {
			return Objects.hash(host, Integer.valueOf(port));
		}
	}
}
