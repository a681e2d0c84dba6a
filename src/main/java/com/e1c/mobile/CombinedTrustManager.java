/*
 * Validates peer certificate chains against the platform trust store and against a store built
 * from supplied certificates, and accepts a chain if either one accepts it. The constructor fills
 * an in-memory store with customCert and then additionalCert. When additionalCert is null, it
 * instead adds every certificate of CryptoStore.keyStore and also obtains the platform trust
 * manager. The same certificates can be mirrored into copyStore. Trust managers are created only
 * when checkServer is set; otherwise server checks accept any chain.
 */
package com.e1c.mobile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CombinedTrustManager implements X509TrustManager {
	
	public final boolean checkServer;
	public X509TrustManager platformTrustManager;
	public X509TrustManager customTrustManager;
	
	public CombinedTrustManager(byte[][] customCert, byte[][] additionalCert, boolean checkServer, KeyStore copyStore) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		
		this.checkServer = checkServer;
		
		// With neither server checking nor a store to fill, both managers stay null.
		if (checkServer || copyStore != null) {
			
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			// Supplied certificates share one alias sequence across both arrays. For example, two
			// custom certificates and one additional certificate become a0, a1 and a2.
			int i = 0;
			
			if (customCert != null) {
				for (byte[] c : customCert) {
					Certificate cert = CryptoStore.parseCertificate(c, trusted.getProvider());
					trusted.setCertificateEntry("a"+i, cert);
					if (copyStore != null) {
						// A failure writing to copyStore is ignored, so the trusted store is still
						// built.
						try {
							copyStore.setCertificateEntry("a"+i, cert);
						}
						catch (Throwable t) { }
					}
					i++;
				}
			}
			
			if (additionalCert != null) {
				for (byte[] c : additionalCert) {
					Certificate cert = CryptoStore.parseCertificate(c, trusted.getProvider());
					trusted.setCertificateEntry("a"+i, cert);
					if (copyStore != null) {
						try {
							copyStore.setCertificateEntry("a"+i, cert);
						}
						catch (Throwable t) { }
					}
					i++;
				}
			}
			else {
				// The platform manager is obtained only when no additional certificates were
				// supplied.
				if (checkServer) {
					TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
					tmf.init((KeyStore) null);
					for (TrustManager tm : tmf.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							platformTrustManager = (X509TrustManager) tm;
							break;
						}
					}
				}

				KeyStore cryptoStore = CryptoStore.keyStore;
				if (cryptoStore != null) {
					try {
						Enumeration aliases = cryptoStore.aliases();
						while (aliases.hasMoreElements()) {
							String alias = (String) aliases.nextElement();
							Certificate cert = CryptoStore.keyStore.getCertificate(alias);
							if (cert != null) {
								// Shared-store aliases are written unchanged and can replace an
								// a-numbered entry of the same name. copyStore keeps any entry it
								// already has under that alias.
								trusted.setCertificateEntry(alias, cert);
								if (copyStore != null && !copyStore.containsAlias(alias)) {
									copyStore.setCertificateEntry(alias, cert);
								}
							}
						}
					}
					catch (KeyStoreException e) {
						e.printStackTrace();
					}

				}
			}
			
			
			if (checkServer) {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
				tmf.init(trusted);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						customTrustManager = (X509TrustManager) tm;
						break;
					}
				}
			}
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// The platform manager is asked first, and a rejection from it is swallowed so the custom
		// manager decides. The custom manager's exception reaches the caller. With neither manager
		// present, the chain is accepted.
		if (platformTrustManager != null) {
			try {
				platformTrustManager.checkClientTrusted(chain, authType);
				return;
			}
			catch (CertificateException e) { }
		}
		if (customTrustManager != null)
			customTrustManager.checkClientTrusted(chain, authType); //throw
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Without checkServer, any server chain is accepted.
		if (checkServer) {
			if (platformTrustManager != null) {
				try {
					platformTrustManager.checkServerTrusted(chain, authType);
					return;
				}
				catch (CertificateException e) { }
			}
			customTrustManager.checkServerTrusted(chain, authType); //throw
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns platform issuers followed by custom ones. The platform manager is set only under
		// checkServer, which is also when the custom manager is built.
		X509TrustManager platformTrustManager = this.platformTrustManager;
		X509TrustManager customTrustManager = this.customTrustManager;
		if (platformTrustManager != null) {
			X509Certificate[] platformIssuers = platformTrustManager.getAcceptedIssuers();
			X509Certificate[] customIssuers = customTrustManager.getAcceptedIssuers();
			X509Certificate[] issuers = new X509Certificate[platformIssuers.length + customIssuers.length];
			System.arraycopy(platformIssuers, 0, issuers, 0, platformIssuers.length);
			System.arraycopy(customIssuers, 0, issuers, platformIssuers.length, customIssuers.length);
			return issuers;
		}
		else if (customTrustManager != null)
			return customTrustManager.getAcceptedIssuers();
		else
			return null;
	}

}
