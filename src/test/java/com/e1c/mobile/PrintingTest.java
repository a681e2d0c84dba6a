/*
 * Runs print jobs through PrintToolsImpl's static calls in engine order: connect, startPrinting,
 * images, newPage, endPrinting. The target is PrinterStandIn, whose server socket takes the job
 * and whose file then holds the bytes received. Language 0 produces PCL3 and language 1 produces
 * ZPL. The tests rebuild the expected bytes from the same pixel arrays with row, unpackBits and
 * grf. The open connection lives in the static BluetoothDiscovery.connection, which tests reuse,
 * replace or clear.
 */
package com.e1c.mobile;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import com.e1c.mobile.stub.PrinterStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Print jobs through PrintToolsImpl, as the engine runs them, to the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
	static final int[] GREYS = {Color.WHITE, Color.TRANSPARENT, Color.BLACK};
	/**
	 * TRANSPARENT is included to check that a pixel with zero alpha never gets ink.
	 */
	static final int[] COLOURS = {Color.WHITE, Color.TRANSPARENT, Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.BLACK};
	File file;
	PrinterStandIn printer;

	@Before
	public void startPrinter() throws Exception {
		file = File.createTempFile("job", ".prn");
		// Port 0 makes the printer listen on a free port, read back through server.getLocalPort().
		printer = new PrinterStandIn(0, file);
		printer.start();
	}

	@After
	public void stopPrinter() throws Exception {
		printer.server.close();
		file.delete();
	}

	/**
	 * In these tests type 1 connects over TCP and type 0 over Bluetooth. Language 0 is PCL3, 1 is
	 * ZPL, and 2 is refused.
	 */
	boolean connect(int type, int language) {
		return PrintToolsImpl.connectToPrinter("00:11:22:33:44:55", "127.0.0.1", printer.server.getLocalPort(), type, 11, language);
	}

	/** w x h pixels: 24 black ones (a run), then the palette's colours in turn. */
	static int[] pixels(int w, int h, int[] palette) {
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = i % w < 24 ? Color.BLACK : palette[(i + i / w) % palette.length];
		return px;
	}

	/** A row of pixels as 1 bit a pixel, leftmost first, padded to whole bytes. */
	static byte[] row(int[] px, int w, int y, IntPredicate set) {
		byte[] row = new byte[(w + 7) / 8];
		for (int x = 0; x < w; x++)
			row[x / 8] |= set.test(px[y * w + x]) ? 0x80 >> x % 8 : 0;
		return row;
	}

	static int print(int[] px, int w) {
		return PrintToolsImpl.sendImageToPrinter(Bitmap.createBitmap(px, w, px.length / w, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void pcl3JobOverTcpHoldsEachRowAsThreePackBitsPlanes() throws Exception {
		int[] a = pixels(70, 3, COLOURS), b = pixels(13, 2, COLOURS);
		assertTrue(connect(1, 0));
		assertEquals(0, PrintToolsImpl.startPrinting());
		// Widths 70 and 13 give rows of 9 and 2 bytes, so both a padded tail and a short row are
		// covered.
		assertEquals(0, print(a, 70) + print(b, 13) + PrintToolsImpl.newPage() + PrintToolsImpl.endPrinting());
		assertTrue(printer.awaitServed(1));
		byte[] job = Files.readAllBytes(file.toPath());
		String s = new String(job, ISO_8859_1);
		assertTrue(s.startsWith("\u001B%-12345X\u001BE\u001B&l25A"));
		Matcher m = Pattern.compile("\u001B\\*b(\\d+)([VW])").matcher(s);
		// Parsing starts just after the 5-character command that sets compression mode 2.
		int at = s.indexOf("\u001B*b2M") + 5;
		for (int[] px : new int[][] {a, b}) {
			int w = px == a ? 70 : 13;
			for (int y = 0; y < px.length / w; y++) {
				for (int plane = 0; plane < 3; plane++) {
					// Each plane must start exactly where the previous one's data ended, so the
					// command lies right at at.
					assertTrue(m.region(at, s.length()).lookingAt());
					assertEquals(plane == 2 ? "W" : "V", m.group(2));
					// The number in the command is the count of packed data bytes that follow it,
					// so the next command starts after them.
					at = m.end() + Integer.parseInt(m.group(1));
					int shift = 16 - 8 * plane; // cyan, magenta, yellow: ink where red, green, blue lack
					// Ink goes wherever the pixel is not transparent and the channel is 0. For
					// RED, green and blue are 0, so magenta and yellow are set; WHITE and
					// TRANSPARENT set nothing.
					assertArrayEquals(row(px, w, y, c -> c >>> 24 != 0 && (c >> shift & 0xFF) == 0),
							unpackBits(Arrays.copyOfRange(job, m.end(), at)));
				}
			}
		}
		// After the last row come a form feed, the end-raster command and the closing reset.
		assertEquals("\f\u001B*rC\u001B%-12345X\u001BE", s.substring(at));
	}

	static byte[] unpackBits(byte[] packed) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < packed.length;) {
			// A count n ≥ 0 copies the next n + 1 bytes as they are; a negative n repeats the next
			// byte 1 − n times, so −3 gives 4 copies.
			int n = packed[i++];
			if (n >= 0) {
				out.write(packed, i, n + 1);
				i += n + 1;
			} else {
				for (int k = 0; k < 1 - n; k++)
					out.write(packed[i]);
				i++;
			}
		}
		return out.toByteArray();
	}

	/** Runs a ZPL job of two images and gives what the printer must have got. */
	static String zplJob() {
		int[] a = pixels(30, 3, GREYS), b = pixels(9, 2, GREYS);
		assertEquals(0, PrintToolsImpl.startPrinting());
		assertEquals(0, print(a, 30) + print(b, 9) + PrintToolsImpl.newPage() + PrintToolsImpl.endPrinting());
		// Each image is downloaded first as a GRF graphic, then printed at y = 0 and at y = 3, the
		// first image's height.
		return "~HS~DGRIMAGE1.GRF" + grf(a, 30) + "\n~DGRIMAGE2.GRF" + grf(b, 9)
				+ "\n^XA^MNN^LL5^LH0,0^JUS^XZ^XA^POI^FO0,0^XGRIMAGE1.GRF,1,1^FS^FO0,3^XGRIMAGE2.GRF,1,1^FS^XZ"
				+ "^XA^IDR:RIMAGE1.GRF^FS^IDR:RIMAGE2.GRF^FS^XZ^XA^MNN^LL0^LH0,0^JUS^XZ^XA^POI^XZ~HS";
	}

	static String grf(int[] px, int w) {
		StringBuilder hex = new StringBuilder();
		for (int y = 0; y < px.length / w; y++)
			for (byte v : row(px, w, y, c -> c == Color.BLACK))
				hex.append(String.format("%02X", v));
		// Total bytes, bytes per row, then the hex. Width 30 gives 4 bytes a row and 12 in all;
		// only pure black sets a bit.
		return "," + hex.length() / 2 + "," + (w + 7) / 8 + "," + hex;
	}

	@Test
	public void zplJobOverTcpStoresImagesPrintsThemStackedAndNeedsPaper() throws Exception {
		assertTrue(connect(1, 1));
		String expected = zplJob();
		assertTrue(printer.awaitServed(1));
		assertEquals(expected, new String(Files.readAllBytes(file.toPath()), ISO_8859_1));
		printer.paperOut = 1;
		// The second job reaches a printer that now reports paper out, so startPrinting returns 5.
		assertTrue(connect(1, 1));
		assertEquals(5, PrintToolsImpl.startPrinting());
	}

	@Test
	public void zplJobOverBluetooth() throws Exception {
		BluetoothConnection.adapter = BluetoothAdapter.getDefaultAdapter();
		assertTrue(connect(0, 1));
		// The Bluetooth link's socket is a Robolectric shadow, so both of its streams are taken
		// over below.
		BluetoothSocket socket = ((BluetoothConnection) BluetoothDiscovery.connection).socket;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		shadowOf(socket).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(byte[] b, int off, int len) {
				got.write(b, off, len);
			}
		});
		// The printer's replies to the job's two ~HS come in over the radio.
		shadowOf(socket).getInputStreamFeeder().write(PrinterStandIn.hostStatus(0));
		shadowOf(socket).getInputStreamFeeder().write(PrinterStandIn.hostStatus(0));
		// zplJob runs the whole job and returns the expected text, which must equal every byte
		// written to the socket.
		assertEquals(zplJob(), got.toString("ISO-8859-1"));
		// The job ends with the socket disconnected.
		assertFalse(socket.isConnected());
	}

	@Test
	public void disconnectClosesTheLinkAndAnEqualConnectionKeepsIt() throws Exception {
		assertTrue(connect(1, 0));
		Connections.TcpConnection first = (Connections.TcpConnection) BluetoothDiscovery.connection;
		Socket link = first.socket;
		// Connecting again to the same printer, even with another language, keeps the open
		// connection and its socket.
		assertTrue(connect(1, 1));
		assertSame(first, BluetoothDiscovery.connection);
		assertSame(link, first.socket);
		assertEquals(0, PrintToolsImpl.disconnectLastConnection());
		assertTrue(link.isClosed());
		// The printer served one connection, the one that was closed.
		assertTrue(printer.awaitServed(1));
	}

	@Test
	public void errorPaths() throws Exception {
		BluetoothDiscovery.connection = null;
		// Language 2 is refused before any connection is made.
		assertFalse(connect(1, 2));
		printer.server.close();
		printer.join(); // the listening socket is gone only once its accept has returned
		assertFalse(connect(1, 0));
		// With no connection left, startPrinting returns 4.
		assertEquals(4, PrintToolsImpl.startPrinting());
		// A printer that never answers ~HS: no status within StatusReaderThread's wait.
		try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// This server accepts but never answers the status request, so connecting succeeds
			// while starting to print fails.
			assertTrue(PrintToolsImpl.connectToPrinter(null, "127.0.0.1", mute.getLocalPort(), 1, 9, 1));
			assertEquals(4, PrintToolsImpl.startPrinting());
		}
	}

	@Test
	public void paperSizeParcelsAndDisplayNames() {
		Parcel parcel = Parcel.obtain();
		PaperSize.ENV_DL.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Reading the parcel back gives the same enum constant, not a copy.
		assertSame(PaperSize.ENV_DL, PaperSize.CREATOR.createFromParcel(parcel));
		// toString capitalises the first word and writes the rest in lower case with spaces, as
		// "Env dl" shows; A4 stays as it is.
		assertEquals("Env dl", PaperSize.ENV_DL.toString());
		assertEquals("A4", PaperSize.A4.toString());
	}
}
