package com.e1c.mobile;

import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

// SKELETON: to be written by the certificates work.
public final class CryptoStore {
	public static KeyStore keyStore;

	public static KeyStore loadKeyStore(String dataDirPath) { return null; }

	public static Certificate parseCertificate(byte[] data, Provider provider) throws CertificateException { return null; }
}
