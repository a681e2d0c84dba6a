/*
 * Sends images to a ZPL printer as stored graphics and prints them stacked on one label. startJob
 * binds the streams, creates the label list and checks status; printBitmap sends one image as hex
 * and records its name and height; newPage prints the recorded images one below another, then
 * deletes them and empties the list; endJob also checks status and flushes.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PrinterDriverZPL implements PrinterDriver{
	
	public static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
	public OutputStream output;
	public InputStream input;
    public ArrayList labels;
    public byte[] statusBytes;
    /**
     * Static, so readStatus in every instance waits on the same monitor.
     */
    public final static Object lock = new Object();
	
	public PrinterDriverZPL() {
		output = null;
		input = null;
        statusBytes = null;
    }

	@Override
	public final void startJob(int paperSize, OutputStream output, InputStream input) throws CodedException {
		this.output = output;
		this.input = input;
		if (output == null) {
			throw new CodedException("Output Stream is null", 4);
		}
		// labels is created only here, so the other methods need startJob to have run first.
		labels = new ArrayList<Pair<String, Integer>>();
		readStatus();
	}

	@Override
	public final void printBitmap(Bitmap image) throws CodedException {
		
		if (output == null){
			throw new CodedException("Output Stream is null", 4);
		}
		int height = image.getHeight();
		int width = image.getWidth();
		int[] bitmapArray = new int[height * width];
		image.getPixels(bitmapArray, 0, width, 0, 0, width, height);
		// Кодирование изображения в массив байт GRF
        byte[] imageBytes = encodeBitmapToGRF(bitmapArray, height, width);
		int totalBytes = imageBytes.length;
		// Rows share one padded width, so this is the width rounded up to bytes: width 10 gives 2.
		int rowBytes = imageBytes.length / height;
		char[] hexChars = new char[imageBytes.length * 2];
	    for ( int j = 0; j < imageBytes.length; j++ ) {
	        // Each byte becomes two hex characters, high nibble first: 0xA3 gives "A3".
	        int v = imageBytes[j] & 0xFF;
	        hexChars[j * 2] = HEX_ARRAY[v >>> 4];
	        hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
	    }
		String dataString = new String(hexChars);
	    
	    // Names count from IMAGE1.GRF within the current list and restart once labels is cleared.
	    String imageName = "IMAGE" + String.valueOf(labels.size() + 1) + ".GRF";

	    // The "R" prefix is joined with no separator, so the first image is sent as
	    // ~DGRIMAGE1.GRF,total,rowBytes,data and a newline.
	    labels.add(new Pair<String, Integer>(imageName, Integer.valueOf(height)));

	    // завершающий перенос строки
	    writeString(String.format("~DG%s%s,%d,%d,%s\n", "R", imageName, totalBytes, rowBytes, dataString));
	}
	
	public final void writeString(String str) throws CodedException {
		try {
			output.write(str.getBytes());
		} catch (IOException e) {
            e.printStackTrace();
			throw new CodedException("Error during writing bytes", 4);
		}
	}
    public final void readStatus() throws CodedException {
        writeString("~HS");
        // Cleared first, so if it is still null when the wait ends, decoding throws
        // NullPointerException and code 4 is reported.
        statusBytes = null;
        synchronized (lock) {
            new StatusReaderThread(this).start();
            try {
                // Blocks until lock is notified; an interrupt is only printed and the method goes
                // on.
                lock.wait();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
        }
        String statusTransaction = null;
        try {
            statusTransaction = new String(statusBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new CodedException("Error during reading bytes", 4);

        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new CodedException("Error during reading bytes", 4);
        }
        // A digit 1 at index 5 or 45 of the reply is reported as out of paper, code 5.
        if (Character.getNumericValue(statusTransaction.charAt(5)) == 1 || Character.getNumericValue(statusTransaction.charAt(45)) == 1) {
            throw new CodedException("Out of paper", 5);
        }
    }
    @Override
	public final void newPage() throws CodedException {
		// Heights add up to the label length: images 100 and 50 rows high give ^LL150, placed at
		// ^FO0,0 and ^FO0,100.
		int totalHeight = 0;
		for (Object lbl : labels) {
			totalHeight += ((Pair<String, Integer>)lbl).second;
		}
		writeString("^XA");
		writeString("^MNN");    // непрерывный носитель
		writeString(String.format("^LL%d", totalHeight));
		writeString(String.format("^LH%d,%d",0,0));
		writeString("^JUS");
		writeString("^XZ");
		writeString("^XA");
		writeString("^POI");
		int currentHeight = 0;
		for (Object lbl : labels) {
			Pair<String, Integer> pair = (Pair<String, Integer>) lbl;
			writeString(String.format("^FO%d,%d", 0, currentHeight));
			writeString(String.format(
				"^XG%s%s,%d,%d", "R", pair.first, 1, 1
			));
			writeString("^FS"); // конец поля
			currentHeight += pair.second;
		}
		writeString("^XZ");
		// Deleting after the print format empties labels, so the next page names from IMAGE1.GRF
		// again.
		deleteStoredImages();
	}
    public final void deleteStoredImages() throws CodedException {
    	if (labels.size() == 0) {
            return;
        }
    	writeString("^XA");
        for (Object label : labels) {
        	String imageName = "R" + ((Pair<String, Integer>)label).first;
        	// With first = IMAGE1.GRF this writes ^IDR:RIMAGE1.GRF.
        	writeString("^ID" + "R" + ":" + imageName);
        	writeString("^FS");
        }
        writeString("^XZ");
        labels.clear();
    }
    @Override
	public final void endJob() throws CodedException {
		if (output == null) {
			throw new CodedException("Output Stream is null", 4);
		}
		// newPage already empties labels, so the next deleteStoredImages returns on its size
		// check.
		newPage();
        deleteStoredImages();
        readStatus();
		try {
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Кодирует переданное в виде массива пикселей изображение в формат GRF.
	 * 
	 * @param pixelBuffer
	 *            - входной массив пикселей изображения в системной кодировке
	 * @param height
	 *            высота изображения
	 * @param width
	 *            ширина изображения
	 * @return byte[]
	 */
	private static byte[] encodeBitmapToGRF(int[] pixelBuffer, int height, int width) {
		// 1 bit a pixel, leftmost first, each row padded to whole bytes; 1 is an opaque dark pixel.
		int rowBytes = (width + 7) / 8;
		byte[] grf = new byte[rowBytes * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = pixelBuffer[y * width + x];
				// Weights 299, 587, 114 per thousand: opaque pure red gives 76, below 0x80, so its
				// bit is set; x = 10 sets mask 0x20 in the row's second byte.
				int luminance = (299 * (p >> 16 & 0xFF) + 587 * (p >> 8 & 0xFF) + 114 * (p & 0xFF)) / 1000;
				if ((p >>> 24) >= 0x80 && luminance < 0x80)
					grf[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
			}
		}
		return grf;
	}
}
