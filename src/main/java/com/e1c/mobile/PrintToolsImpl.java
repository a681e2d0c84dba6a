/*
 * Static entry points for printing: connectToPrinter picks the driver and connection, and the
 * other methods drive the job through the shared BluetoothDiscovery.connection, returning 0 on
 * success or a CodedException's code. Calls are expected as connect, startPrinting, images and
 * pages, then endPrinting.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

class PrintToolsImpl {

	public static PrinterDriver driver;
	public static int paperCode;

	public static boolean connectToPrinter(
            String macAddress,
            String remoteAddress,
            int port,
            int connectionType,
            int paperSize,
            int printerLanguage) {
		
		// Driver and paper code are replaced before the connection is checked, so they stay
		// replaced even when the method returns false.
		paperCode = paperSize;
		StreamConnection c = null;
		
		if (printerLanguage == 0) {
			driver = new PrinterDriverPCL3();
		} else if (printerLanguage == 1) {
			driver = new PrinterDriverZPL();
		} else {
			return false;
		}
		
		try {
			
			if (connectionType == 0) {
				c = new BluetoothConnection(macAddress);
			} else if (connectionType == 1) {
				Connections.TcpConnection tcp = new Connections.TcpConnection();
				tcp.socket = null;
				tcp.host = remoteAddress;
				tcp.port = port;
				c = tcp;
			}
			
			// An unknown connectionType leaves c null and falls through to false.
			if (c != null) {
				StreamConnection prevConnection = BluetoothDiscovery.connection;
				boolean sameConnections = false;
				if (prevConnection != null) {
					// An equal stored connection is kept and true is returned without checking the
					// new object; otherwise the old one is closed, and a close failure is only
					// printed.
					sameConnections = prevConnection.equals(c);
					if (!sameConnections) {
						try {
							BluetoothDiscovery.connection.close();
						} catch (CodedException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (!sameConnections) {
					// Only a connection reporting isConnected replaces the shared one.
					if (c.isConnected()) {
						BluetoothDiscovery.connection = c;
						return true;
					}
					return false;
				}
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}
	
	public static int disconnectLastConnection() {
		try {
			if (BluetoothDiscovery.connection != null)
				BluetoothDiscovery.connection.close();
		} catch (CodedException e) {
			return e.code;
		}
		return 0;
	}
	
	public static int startSearchingPrinters(long duration) {
		try {
			BluetoothDiscovery.startDiscovery(duration);
		} catch (CodedException e) {
			return e.code;
		}
		return 0;
	}
	
	public static int newPage() {
        try {
			driver.newPage();
		} catch (CodedException e) {
			return e.code;
		}
        return 0;
	}
	
	public static int sendImageToPrinter(Bitmap image) {
        try {
			driver.printBitmap(image);
		} catch (CodedException e) {
			return e.code;
		}
        return 0;
	}
	
	public static int startPrinting() {
        try {
            // With no connection both streams are null, and each driver's startJob then throws
            // code 4.
            driver.startJob(paperCode,
                    BluetoothDiscovery.connection == null ? null : BluetoothDiscovery.connection.openOutput(),
                    BluetoothDiscovery.connection == null ? null : BluetoothDiscovery.connection.openInput());
        } catch (CodedException e) {
            return e.code;
        }
        return 0;
	}

	public static int endPrinting() {
        try {
            // If endJob throws, the connection is not closed.
            driver.endJob();
            if (BluetoothDiscovery.connection != null) {
                BluetoothDiscovery.connection.close();
            }
        } catch (CodedException e) {
            return e.code;
        }
		return 0;
	}
}
