package com.e1c.mobile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * The app's own certificate store: a PKCS#12 file with an empty password in the app's data folder.
 */
public final class CryptoStore {
	public static final String FILE_NAME = "cryptostore.p12";

	public static KeyStore keyStore;

	/**
	 * Loads the store of the data folder and keeps it in keyStore. No file yet, or one that can't
	 * be read, gives an empty store.
	 */
	public static KeyStore loadKeyStore(String dataDirPath) {
		try {
			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(null, null);
			File file = new File(dataDirPath, FILE_NAME);
			if (file.exists()) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(file)) {
					ks.load(in, new char[0]);
				}
				keyStore = ks;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return keyStore;
	}

	/** An X.509 certificate, DER or PEM, read through the given provider. */
	public static Certificate parseCertificate(byte[] data, Provider provider) throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509", provider);
		return cf.generateCertificate(new ByteArrayInputStream(data));
	}
}
