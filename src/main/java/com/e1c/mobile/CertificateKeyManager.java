/*
 * Supplies client certificates for TLS from a PKCS#12 blob or from a copy of the shared
 * CryptoStore key store, with a platform key manager built from the same store as the delegate.
 * The constructor loads the store, builds the delegate through KeyManagerFactory and caches each
 * readable private-key entry by alias in privateEntries. Client alias choice first filters those
 * cached entries by key algorithm and issuer. It then hands their leaf certificates to native
 * code, which picks an index. Server-side queries, certificate chains and private keys are
 * answered by the delegate alone.
 */
package com.e1c.mobile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

public final class CertificateKeyManager extends X509ExtendedKeyManager {

	public X509KeyManager delegate;
	public KeyStore keyStore;
	/**
	 * Maps each alias to the PrivateKeyEntry that could be read with the store password. While
	 * this table is empty, every client query goes straight to the delegate.
	 */
	public final Hashtable privateEntries;
	
	public final HttpConnectionContext config;

	public CertificateKeyManager(byte[] pkcs12, String pkcs12Password, boolean useCryptoStore, HttpConnectionContext client) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		
		this.config = client;
		this.privateEntries = new Hashtable();
		
		// With neither a blob nor the shared store requested, delegate and keyStore stay null, so
		// every method returns null or the superclass default.
		if (pkcs12 == null && !useCryptoStore)
			return;

		KeyStore ks = null;
		
		if (pkcs12 != null) {
			// The platform default store type is tried first. If loading fails for any reason, the
			// blob is read again as PKCS12, and a failure there propagates to the caller.
			try {
				ks = KeyStore.getInstance(KeyStore.getDefaultType());
				ks.load(new ByteArrayInputStream(pkcs12), pkcs12Password == null ? null : pkcs12Password.toCharArray());
			} 
			catch (Exception e) {
				ks = KeyStore.getInstance("PKCS12");
				ks.load(new ByteArrayInputStream(pkcs12), pkcs12Password == null ? null : pkcs12Password.toCharArray());
			}
		}
		else {
			
			KeyStore cryptoStore = CryptoStore.keyStore;
			if (cryptoStore != null) {
				try {
					// Builds a new in-memory store of the same type and copies every alias of the
					// shared store into it, reading keys with an empty password.
					ks = KeyStore.getInstance(cryptoStore.getType());
					if (ks != null) {
						Enumeration e = CryptoStore.keyStore.aliases();
						KeyStore.PasswordProtection emptyPassword = new KeyStore.PasswordProtection(new char[0]);
						ks.load(null, null);
						while (e.hasMoreElements()) {
							String alias = (String) e.nextElement();
							// Keys keep the store's empty password; certificate entries take no protection.
							KeyStore.PasswordProtection protection = CryptoStore.keyStore.isKeyEntry(alias) ? emptyPassword : null;
							KeyStore.Entry entry = CryptoStore.keyStore.getEntry(alias, protection);
							if (!ks.containsAlias(alias))
								ks.setEntry(alias, entry, protection);
						}
						// An empty copy is treated the same as having no store at all.
						if (ks.size() <= 0)
							ks = null;
					}
				}
				catch (Exception ex) {
					// Any failure while copying leaves ks null, so the factory below is
					// initialised without a store.
					ex.printStackTrace();
					ks = null;
				}
			}
		}

		// Key entries are unlocked with the PKCS#12 password, or with an empty one when none was
		// given, both in the factory and in the entry reads below. With no store the password is
		// null.
		char[] pwd = ks != null ? (pkcs12Password != null ? pkcs12Password : "").toCharArray() : null;
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pwd);
		KeyManager[] keyManagers = kmf.getKeyManagers();
		// Only the first X509KeyManager returned is kept; if there is none, delegate stays null.
		for ( KeyManager km : keyManagers ) {
			if (km instanceof X509KeyManager) {
				delegate = (X509KeyManager) km;
				break;
			}
		}
		try {
			if (ks != null) {
				Enumeration e = ks.aliases();
				while (e.hasMoreElements()) {
					String alias = (String) e.nextElement();
					try {
						if (ks.entryInstanceOf(alias, PrivateKeyEntry.class))										
							privateEntries.put( alias, ks.getEntry(alias, new KeyStore.PasswordProtection(pwd)) );
					}
					catch (Exception ex) {
						// An entry that cannot be read with pwd is skipped rather than failing
						// construction.
						continue;
					}					
				}
			}
		}
		catch (KeyStoreException e) { }
		
		keyStore = ks;
	}

	
	/**
	 * Takes the DER encoding of each alias's leaf certificate and asks native code, through
	 * config.nativeHandle, to pick one of them. An index in range selects that alias, -2 yields an
	 * empty string, and anything else yields null. For example, idx 1 with aliases {a, b} returns
	 * b. Every alias must be present in privateEntries, which holds when they come from
	 * findMatchingAliases.
	 */
	public String chooseNativeClientAlias(String[] aliases) {
		ArrayList<byte[]> aliasesCert = new ArrayList<byte[]>();
		for (int i = 0; i < aliases.length; i++) {
			PrivateKeyEntry entry = (PrivateKeyEntry) privateEntries.get( aliases[i] );
			Certificate[] chain = entry.getCertificateChain();
			try {
				aliasesCert.add(chain[0].getEncoded());
			} catch (java.security.cert.CertificateEncodingException e) {
				continue;
			}
		}
		if (!aliasesCert.isEmpty()) {
			
			int idx = HTTPConnectionImpl.NativeChooseClientCertificate(config.nativeHandle, 
					aliasesCert.toArray(new byte[aliasesCert.size()][]) );

			if (idx >= 0 && idx < aliases.length)
				return aliases[idx];
			else if (idx == -2) 
				return "";
			else
				return null;
		}
		else
			return null;
	}
	

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		if (!privateEntries.isEmpty()) {
			String[] aliases = findMatchingAliases(keyType, issuers);
			if (aliases != null && aliases.length > 0) {
				String alias = chooseNativeClientAlias(aliases);
				// An empty string from the native choice falls through to the delegate. A null
				// result is returned as the answer without consulting the delegate.
				if (alias == null || alias.length() > 0) 
					return alias;
			}
		}
		
		if (delegate != null) {
			return delegate.chooseClientAlias(keyType, issuers, socket);
		}
		return null;
	}
	
	@Override
	public String chooseEngineClientAlias(String[] keyType, Principal[] issuers,
			SSLEngine engine) {
		if (!privateEntries.isEmpty()) {
			String[] aliases = findMatchingAliases(keyType, issuers);
			if (aliases != null && aliases.length > 0) {
				String alias = chooseNativeClientAlias(aliases);
				if (alias == null || alias.length() > 0) 
					return alias;
			}
		}
		// Unlike the socket variant, a missing or non-extended delegate defers to the superclass
		// default instead of returning null.
		if (delegate != null && delegate instanceof X509ExtendedKeyManager) {
			return ((X509ExtendedKeyManager)delegate).chooseEngineClientAlias(keyType, issuers, engine);
		}
		return super.chooseEngineClientAlias(keyType, issuers, engine);
	}
	
	@Override
	public String chooseEngineServerAlias(String keyType, Principal[] issuers,
			SSLEngine engine) {
		if (delegate != null && delegate instanceof X509ExtendedKeyManager) {
			return ((X509ExtendedKeyManager)delegate).chooseEngineServerAlias(keyType, issuers, engine);
		}
		return super.chooseEngineServerAlias(keyType, issuers, engine);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		if (delegate != null) {
			return delegate.chooseServerAlias(keyType, issuers, socket);
		}
		return null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		if (delegate != null) {
			return delegate.getCertificateChain(alias);
		}
		return null;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {

		if (!privateEntries.isEmpty()) {
			// The single key type is wrapped in an array so the multi-type matcher can be reused.
			// No native selection happens here.
			String[] aliases = findMatchingAliases(new String[] { keyType }, issuers);
			if (aliases != null && aliases.length > 0) 
				return aliases;
		}
		
		if (delegate != null) {
			return delegate.getClientAliases(keyType, issuers);
		}
		return null;
	}

	/**
	 * Returns the aliases in privateEntries whose leaf certificate has a public-key algorithm
	 * equal to one of keyType. When issuers are given, some certificate in the alias's chain must
	 * also have its issuer in that list. Returns null when there is no input, no match, or an
	 * exception while scanning.
	 */
	public String[] findMatchingAliases(String[] keyType, Principal[] issuers) {
		if (keyType == null || keyType.length == 0 || privateEntries.isEmpty())
			return null;
		try {
			// A null or empty issuers array accepts any issuer.
			boolean anyIssuer = issuers == null || issuers.length == 0;
			List<?> issuerList = !anyIssuer ? Arrays.asList(issuers) : null;
			ArrayList<String> matches = new ArrayList<String>();
			Enumeration e = privateEntries.keys();
			while (e.hasMoreElements()) {
				String alias = (String) e.nextElement();
				PrivateKeyEntry entry = (PrivateKeyEntry) privateEntries.get( alias );
				Certificate[] chain = entry.getCertificateChain();
				String algorithm = chain[0].getPublicKey().getAlgorithm();
				for (int i = 0; i < keyType.length; i++) {
					if (algorithm.equals(keyType[i])) {
						if (anyIssuer) {
							matches.add(alias);
						}
						else {
							for (int j = 0; j < chain.length; j++)
								if (chain[j] instanceof X509Certificate)
									if (issuerList.contains( ((X509Certificate)chain[j]).getIssuerX500Principal() ) && !matches.contains(alias))
										matches.add(alias);
						}
					}
				}
			}
			if (!matches.isEmpty())
				return matches.toArray(new String[matches.size()]);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		if (delegate != null) {
			return delegate.getServerAliases(keyType, issuers);
		}
		return null;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		if (delegate != null) {
			return delegate.getPrivateKey(alias);
		}
		return null;
	}

}
