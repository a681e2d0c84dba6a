package com.e1c.mobile.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for a network printer, not a real printer: a small TCP server on this machine
 * (loopback only) that appends every byte it receives to a file and answers each ~HS with a ZPL
 * host-status reply (three STX...ETX lines). The paper-out flag (position 5) comes from paperOut,
 * 0 by default; every other flag says all is well. It prints nothing.
 *
 * By hand: java stubs/java/com/e1c/mobile/stub/PrinterStandIn.java PORT FILE [PAPER_OUT]
 * In tests: new PrinterStandIn(0, file).start(), then server.getLocalPort().
 */
public final class PrinterStandIn extends Thread {
	public final ServerSocket server;
	public final File file;
	public volatile int paperOut;
	/** Connections whose client has gone. */
	public int served;

	public PrinterStandIn(int port, File file) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.file = file;
		setDaemon(true);
	}

	public static void main(String[] args) throws IOException {
		PrinterStandIn printer = new PrinterStandIn(Integer.parseInt(args[0]), new File(args[1]));
		if (args.length > 2)
			printer.paperOut = Integer.parseInt(args[2]);
		System.out.println("printer stand-in on 127.0.0.1:" + printer.server.getLocalPort() + ", job bytes to " + args[1]);
		printer.run();
	}

	/** The three lines of a ~HS reply; paperOut is the digit at position 5. */
	public static byte[] hostStatus(int paperOut) {
		return ("\u0002030," + paperOut + ",0,1218,000,0,0,0,000,0,0,0\u0003\r\n"
				+ "\u0002001,0,0,0,1,2,6,0,00000000,1,000\u0003\r\n"
				+ "\u00021234,0\u0003\r\n").getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket client = server.accept();
				new Thread() {
					@Override
					public void run() {
						serve(client);
					}
				}.start();
			}
		} catch (IOException e) {
			// The server was closed.
		}
	}

	void serve(Socket client) {
		try (Socket c = client; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
			byte[] buf = new byte[4096];
			int last = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				synchronized (this) {
					try (FileOutputStream f = new FileOutputStream(file, true)) {
						f.write(buf, 0, n);
					}
				}
				for (int i = 0; i < n; i++) {
					last = (last << 8 | buf[i] & 0xFF) & 0xFFFFFF;
					if (last == ('~' << 16 | 'H' << 8 | 'S'))
						out.write(hostStatus(paperOut));
				}
			}
		} catch (IOException e) {
			// The client went away.
		}
		synchronized (this) {
			served++;
			notifyAll();
		}
	}

	/** Waits up to 10 s until n connections have ended; says whether they have. */
	public synchronized boolean awaitServed(int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (served < n && System.currentTimeMillis() < end)
			wait(100);
		return served >= n;
	}
}
