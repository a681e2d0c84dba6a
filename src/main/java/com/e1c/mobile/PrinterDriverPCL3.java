package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a PCL raster job. startJob resets and sets up raster mode, printBitmap sends rows one
 * colour plane at a time, newPage ejects the page, and endJob ends raster mode and resets.
 */
public class PrinterDriverPCL3 implements PrinterDriver {
// Коды размеров печатной бумаги
	
	private final static int PCL_PORTRAIT_SIZE_CUSTOM = 101;
	private final static int PCL_PORTRAIT_SIZE_LETTER = 2;
	private final static int PCL_PORTRAIT_SIZE_LEGAL = 3;
	private final static int PCL_PORTRAIT_SIZE_EXECUTIVE = 1;
	private final static int PCL_PORTRAIT_SIZE_A4 = 26;
	private final static int PCL_PORTRAIT_SIZE_A5 = 25;
	private final static int PCL_PORTRAIT_SIZE_A6 = 73;
	private final static int PCL_PORTRAIT_SIZE_B5 = 45;
	private final static int PCL_PORTRAIT_SIZE_ENV_10 = 81;
	private final static int PCL_PORTRAIT_SIZE_ENV_DL = 90;
	private final static int PCL_PORTRAIT_SIZE_ENV_C6 = 92;
	private final static int PCL_PORTRAIT_JAPANESE_POSTCARD = 71;
	private final static int PCL_PORTRAIT_DBL_JAPANESE_POSTCARD_ROTATED = 72;
	
// Метод сжатия растровых данных (2 - TIFF)
	private final static int PCL_COMPRESSION_MODE = 2;
	public OutputStream output;
	
	public PrinterDriverPCL3() {
        output = null;
    }
	
	@Override
	public final void startJob(int paperSize, OutputStream output, InputStream input) throws CodedException {
		PaperSize paper = PaperSize.AUTO;
		// Unknown codes keep AUTO, which is printed as A4. If several sizes shared a code, the
		// last one would win.
		for (PaperSize size: PaperSize.values()) {
			if (size.code == paperSize) {
				paper = size;
			}
		}
		
		this.output = output;

		// The stream is stored before the check, so the other methods also throw code 4 after a
		// null start.
		if (this.output == null) {
			throw new CodedException("Output Stream is null", 4);
		}
		// A4 is also used for any size not listed below.
		int pageSize = PCL_PORTRAIT_SIZE_A4;
		if (paper == PaperSize.A4 || paper == PaperSize.AUTO) {
			pageSize = PCL_PORTRAIT_SIZE_A4;
		} else if (paper == PaperSize.CUSTOM) {
			pageSize = PCL_PORTRAIT_SIZE_CUSTOM;
		} else if (paper == PaperSize.LETTER) {
			pageSize = PCL_PORTRAIT_SIZE_LETTER;
		} else if (paper == PaperSize.LEGAL) {
			pageSize = PCL_PORTRAIT_SIZE_LEGAL;
		} else if (paper == PaperSize.EXECUTIVE) {
			pageSize = PCL_PORTRAIT_SIZE_EXECUTIVE;
		} else if (paper == PaperSize.A5) {
			pageSize = PCL_PORTRAIT_SIZE_A5;
		} else if (paper == PaperSize.B5) {
			pageSize = PCL_PORTRAIT_SIZE_B5;
		} else if (paper == PaperSize.ENV_10) {
			pageSize = PCL_PORTRAIT_SIZE_ENV_10;
		} else if (paper == PaperSize.ENV_DL) {
			pageSize = PCL_PORTRAIT_SIZE_ENV_DL;
		} else if (paper == PaperSize.ENV_C6) {
			pageSize = PCL_PORTRAIT_SIZE_ENV_C6;
		} else if (paper == PaperSize.JAPANESE_POSTCARD) {
			pageSize = PCL_PORTRAIT_JAPANESE_POSTCARD;
		} else if (paper == PaperSize.A6) {
			pageSize = PCL_PORTRAIT_SIZE_A6;
		} else if (paper == PaperSize.DBL_JAPANESE_POSTCARD_ROTATED) {
			pageSize = PCL_PORTRAIT_DBL_JAPANESE_POSTCARD_ROTATED;
		}
		
		// Exit and reset come before all settings because a reset returns the printer to its
		// defaults.
		writeString("\u001B%-12345X"); // Выход из текущего языка принтера (UEL)
		writeString("\u001bE"); // Сброс PCL-принтера
		
		writeString(String.format("\u001B&l%dA", pageSize));                            // Код размера печатной бумаги
		writeString(String.format("\u001B&l%dE", 0));                                   // Поля верхнего края
		writeString(String.format("\u001B&l%dL", 0));                                   // Пропуск перфорации
		// At 300 dpi a 2480-pixel row spans about 8.27 inches.
		writeString(String.format("\u001B*t%dR", 300));  							   // Разрешение
		// Three planes require the encoder to return arrays in groups of three per raster row, so
		// a 100-row bitmap yields 300 arrays.
		writeString(String.format("\u001B*r%dU", 3));                                   // Число цветовых плоскостей
		writeString("\u001B*r0F");                                                      // Режим представления растра
		writeString("\u001B*r1A");                                                      // Начало растровой графики
		writeString(String.format("\u001B*b%dM", PCL_COMPRESSION_MODE));                // Метод сжатия растровых данных
	}
	
	@Override
	public final void printBitmap(Bitmap image) throws CodedException {

		if (output == null) {
			throw new CodedException("Output Stream is null", 4);
		}
		
		int height = image.getHeight();
		int width = image.getWidth();
		int[] bitmapArray = new int[height * width];
		image.getPixels(bitmapArray, 0, width, 0, 0, width, height);
		byte[][] encodedBuffer = coloredTIFFEncoding(bitmapArray, height, width);
		// Planes 1 and 2 use V and plane 3 uses W to end the row. The counter then reaches 4 and
		// default treats it as plane 1, so the pattern repeats V, V, W.
		int bufferChannel = 0x01;
		for (int i = 0; i < encodedBuffer.length; i++) {
			// Данные передаются по цветовым плоскостям (V), последняя плоскость завершает строку растра (W)
			String transferCommand;
			switch (bufferChannel) {
			case 1:
				transferCommand = "V";
				break;
			case 2:
				transferCommand = "V";
				break;
			case 3:
				transferCommand = "W";
				break;
			default:
				transferCommand = "V";
				bufferChannel = 0x01;
				break;
			}
			
			// Each command gives the byte count of the compressed block written right after it.
			writeString(String.format("\u001B*b%d" + transferCommand, encodedBuffer[i].length));
			bufferChannel++;
			
			try {
				output.write(encodedBuffer[i]);
			} catch (IOException e) {
				e.printStackTrace();
				// Write failures use code 4, the same as a missing stream.
				throw new CodedException("Error during writing bytes", 4);
			}
		}
	}
	
	public final void writeString(String str) throws CodedException {
		try {
			output.write(str.getBytes());
		} catch (IOException e) {
            e.printStackTrace();
			throw new CodedException("Error during writing bytes", 4);
		}
	}
	
	/**
	 * Сжимает входной массив <code>pixelBuffer</code> методом TIFF и
	 * возвращает сжатые строки растровых данных по цветовым плоскостям.
	 * 
	 * @param pixelBuffer - входной массив
	 * @param height высота исходного изображения 
	 * @param width ширина исходного изображения
	 * @return сжатые данные, по одному массиву на каждую передаваемую строку
	 */
	private static byte[][] coloredTIFFEncoding(
			int[] pixelBuffer, int height, int width) {
		int rowBytes = (width + 7) / 8;
		byte[][] encoded = new byte[height * 3][];
		for (int y = 0; y < height; y++) {
			// Planes cyan, magenta, yellow: 1 bit a pixel, set where an opaque pixel lacks red,
			// green, blue respectively.
			for (int plane = 0; plane < 3; plane++) {
				int shift = 16 - 8 * plane;
				byte[] row = new byte[rowBytes];
				for (int x = 0; x < width; x++) {
					int p = pixelBuffer[y * width + x];
					if ((p >>> 24) >= 0x80 && (p >> shift & 0xFF) < 0x80)
						row[x / 8] |= 0x80 >> (x % 8);
				}
				encoded[y * 3 + plane] = packBits(row);
			}
		}
		return encoded;
	}

	/**
	 * TIFF PackBits: a run of 2 to 128 equal bytes as 1 - n and the byte, other bytes in groups
	 * of up to 128 as n - 1 and the bytes.
	 */
	private static byte[] packBits(byte[] row) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < row.length) {
			int run = 1;
			while (i + run < row.length && run < 128 && row[i + run] == row[i])
				run++;
			if (run > 1) {
				out.write(1 - run);
				out.write(row[i]);
				i += run;
			} else {
				int start = i;
				while (i < row.length && i - start < 128 && (i + 1 == row.length || row[i] != row[i + 1]))
					i++;
				out.write(i - start - 1);
				out.write(row, start, i - start);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Переводит текущую страницу печати на новую
	 */
	@Override
	public final void newPage() throws CodedException { 
		if (output == null ) {
			throw new CodedException("Output Stream is null", 4);
		}
		// A form feed ejects the current page.
		writeString("\f");
	}
	
	/**
	 * Завершает текущее задание на принтере, сбрасывает его и выталкивает
	 * данные в поток вывода на принтер
	 */
	@Override
	public final void endJob() throws CodedException { 
		if (output == null) {
			throw new CodedException("Output Stream is null", 4);
		}
		// Raster mode ends before the exit and reset. A failed flush is only logged and the job
		// still counts as ended.
		writeString("\u001B*rC");
		writeString("\u001B%-12345X");
		writeString("\u001bE");
		try {
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
