package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A printer language: a job is started on the connection's streams, gets bitmaps and page breaks,
 * and is ended.
 */
public interface PrinterDriver {
	public void startJob(int paperSize, OutputStream output, InputStream input) throws CodedException;
	public void printBitmap(Bitmap image) throws CodedException;
	public void newPage() throws CodedException;
	public void endJob() throws CodedException;
}
