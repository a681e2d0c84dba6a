package com.e1c.mobile;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class HTTPConnectionImpl {
	static {
		System.loadLibrary("engine");
	}

	public static native int NativeChooseClientCertificate(long nativeHandle, byte[][] certificates);

	/**
	 * The TLS context of a connection: client keys from the PKCS#12 blob (or the crypto store), the
	 * engine choosing when keys fit; the server checked by CombinedTrustManager unless checkServer is false.
	 */
	public static SSLContext createSSLContext(byte[] pkcs12, String pkcs12Password, boolean useCryptoStore,
			byte[][] customCerts, byte[][] additionalCerts, boolean checkServer, HttpConnectionContext context)
			throws IOException, GeneralSecurityException {
		KeyManager keyManager = new CertificateKeyManager(pkcs12, pkcs12Password, useCryptoStore, context);
		TrustManager trustManager = new CombinedTrustManager(customCerts, additionalCerts, checkServer, null);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(new KeyManager[] { keyManager }, new TrustManager[] { trustManager }, null);
		return sslContext;
	}
}
