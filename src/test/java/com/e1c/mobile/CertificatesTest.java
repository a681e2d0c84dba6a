/*
 * Makes certificates with Bouncy Castle during the test and checks the engine's certificate code
 * against them. Id builds a key pair and a certificate, self-signed or issued by another Id, valid
 * for a number of days around now, and the results go into in-memory PKCS12 stores. One test gives
 * CertValidator a crypto store file written by dataDir; one runs real TLS handshakes from
 * HTTPConnectionImpl.createSSLContext against a local server that demands a client certificate;
 * one checks how CertificateKeyManager offers and chooses aliases. Engine callbacks print "engine:
 * ..." lines, so System.out is captured briefly and always restored in finally.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Certificates made here (CAs, an intermediate, leaves), checked as the engine uses them. */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {
	/**
	 * Password for the test stores and key entries; the crypto store uses an empty password
	 * instead.
	 */
	static final char[] PW = "pw".toCharArray();
	static final long DAY = 86400000L;
	/**
	 * Starts at the current time and is incremented for each certificate, so every certificate
	 * made in one run gets its own serial number.
	 */
	static long serial = System.currentTimeMillis();
	/** The subject of the client certificate that the TLS test's server last saw. */
	static volatile String peer;

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A key pair and its certificate, signed by issuer (self-signed without one), valid from..to days from now. */
	static class Id {
		final KeyPair keys;
		final X509Certificate cert;
		final Id issuer;

		/**
		 * from and to are days relative to now and may be negative; (-20, -10) gives a certificate
		 * that expired ten days ago. EC keys are 256-bit and any other algorithm gets 2048 bits.
		 */
		Id(String name, String alg, Id issuer, boolean ca, int from, int to) throws Exception {
			KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
			g.initialize(alg.equals("EC") ? 256 : 2048);
			keys = g.generateKeyPair();
			this.issuer = issuer;
			long now = System.currentTimeMillis();
			X500Principal subject = new X500Principal(name);
			// The issuer name is the issuer's subject, or the certificate's own subject when it is
			// self-signed.
			JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? subject : issuer.cert.getSubjectX500Principal(),
					BigInteger.valueOf(serial++), new Date(now + from * DAY), new Date(now + to * DAY), subject, keys.getPublic());
			if (ca)
				b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			KeyPair signer = issuer == null ? keys : issuer.keys;
			// Signing always uses SHA256withECDSA, so the signing key must be EC. In these tests
			// every issuer is EC, and RSA keys appear only in leaf certificates.
			cert = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer.getPrivate())));
		}

		X509Certificate[] chain() {
			// Leaf first, then only its direct issuer; for a leaf under the intermediate, the root
			// is not included.
			return issuer == null ? new X509Certificate[] { cert } : new X509Certificate[] { cert, issuer.cert };
		}
	}

	static KeyStore store() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A PKCS12 store must be loaded before use; loading null starts it empty.
		ks.load(null, null);
		return ks;
	}

	static byte[] bytes(KeyStore ks, char[] password) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, password);
		return out.toByteArray();
	}

	/** A data folder whose crypto store holds ks, under the store's empty password. */
	File dataDir(KeyStore ks) throws Exception {
		File dir = tmp.newFolder();
		try (OutputStream out = new FileOutputStream(new File(dir, CryptoStore.FILE_NAME))) {
			// The store is written under CryptoStore.FILE_NAME, which is where CertValidator and
			// CryptoStore look for it.
			out.write(bytes(ks, new char[0]));
		}
		return dir;
	}

	@Test
	public void validateChainLeadsToAnAnchorOfTheCryptoStore() throws Exception {
		Id root = new Id("CN=Root", "EC", null, true, -30, 365);
		Id inter = new Id("CN=Intermediate", "EC", root, true, -30, 365);
		Id leaf = new Id("CN=Leaf", "EC", inter, false, -1, 30);
		Id expired = new Id("CN=Expired", "EC", inter, false, -20, -10);
		Id stranger = new Id("CN=Stranger", "EC", new Id("CN=Unknown", "EC", null, true, -1, 30), false, -1, 30);
		KeyStore ks = store();
		ks.setCertificateEntry("root", root.cert);
		CertValidator validator = new CertValidator(dataDir(ks).getPath());

		// The store holds only the root, so the chain leaf → intermediate passes with 0 by
		// reaching that anchor.
		assertEquals(0, validator.validateChain(leaf.chain(), false, false, true));
		// The same certificates out of order still give 0.
		assertEquals(0, validator.validateChain(new X509Certificate[] { leaf.cert, root.cert, inter.cert }, false, false, true));
		// A chain under an issuer that is not in the store gives 2.
		assertEquals(2, validator.validateChain(stranger.chain(), false, false, true));
		assertEquals(0, validator.validateChain(leaf.chain(), false, false, false));
		// An anchor that is no root: the chain passes only when no root is required.
		KeyStore noRoot = store();
		noRoot.setCertificateEntry("intermediate", inter.cert);
		CertValidator interOnly = new CertValidator(dataDir(noRoot).getPath());
		// When a root is required and the only anchor is the intermediate, the result is 1.
		assertEquals(1, interOnly.validateChain(leaf.chain(), false, false, true));
		assertEquals(0, interOnly.validateChain(leaf.chain(), false, false, false));
		// With the second flag true the expired leaf passes with 0; with it false the result is 2.
		assertEquals(0, validator.validateChain(expired.chain(), true, false, true));
		assertEquals(2, validator.validateChain(expired.chain(), false, false, true));
	}

	@Test
	public void tlsContextGivesTheClientKeyAndChecksTheServer() throws Exception {
		Id ca = new Id("CN=Client CA", "EC", null, true, -1, 30);
		Id client = new Id("CN=Client", "EC", ca, false, -1, 30);
		// The server's certificate is self-signed, and its name matches the loopback address the
		// client dials.
		Id server = new Id("CN=127.0.0.1", "EC", null, false, -1, 30);
		KeyStore ks = store();
		ks.setKeyEntry("client", client.keys.getPrivate(), PW, client.chain());
		byte[] p12 = bytes(ks, PW);

		KeyStore serverKeys = store();
		serverKeys.setKeyEntry("server", server.keys.getPrivate(), PW, server.chain());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(serverKeys, PW);
		KeyStore serverTrust = store();
		serverTrust.setCertificateEntry("ca", ca.cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(serverTrust);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 picks a free port; the server listens on loopback only, with a backlog of 5.
		final SSLServerSocket ss = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Every handshake fails unless the client presents a chain that ends at the client CA.
		ss.setNeedClientAuth(true);
		// For each connection the server records the client's subject, writes 7, then waits for
		// one byte or a close. Failed handshakes throw IOException, which is dropped so the loop
		// keeps accepting until the socket is closed.
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try (Socket s = ss.accept()) {
					peer = ((SSLSocket) s).getSession().getPeerPrincipal().getName();
					s.getOutputStream().write(7);
					s.getInputStream().read();
				}
				catch (IOException e) {
				}
			}
		});
		// A daemon thread does not keep the test JVM alive if the loop is still blocked in accept.
		t.setDaemon(true);
		t.start();

		HttpConnectionContext context = new HttpConnectionContext();
		// The server's own certificate, passed as extra trust for the client's check.
		byte[][] custom = { server.cert.getEncoded() };
		try {
			assertEquals(7, talk(ss, HTTPConnectionImpl.createSSLContext(p12, "pw", false, custom, null, true, context)));
			try {
				// Without the extra certificate and with the sixth argument true, the self-signed
				// server is trusted nowhere and the handshake throws SSLException.
				talk(ss, HTTPConnectionImpl.createSSLContext(p12, "pw", false, null, null, true, context));
				fail("server trusted nowhere");
			}
			catch (SSLException e) {
			}
			// With the sixth argument false, the same untrusted server is accepted.
			assertEquals(7, talk(ss, HTTPConnectionImpl.createSSLContext(p12, "pw", false, null, null, false, context)));

			// The client key of the crypto store (empty password, beside a trusted root) reaches the server.
			KeyStore crypto = store();
			crypto.setCertificateEntry("root", new Id("CN=Root", "EC", null, true, -1, 30).cert);
			crypto.setKeyEntry("client", client.keys.getPrivate(), new char[0], client.chain());
			// Loads the store that the null-keystore context below takes its client key from.
			CryptoStore.loadKeyStore(dataDir(crypto).getPath());
			peer = null;
			PrintStream out = System.out;
			ByteArrayOutputStream seen = new ByteArrayOutputStream();
			System.setOut(new PrintStream(seen, true));
			try {
				// With no key store bytes and the third argument true, the client key comes from
				// the crypto store, and the engine is asked to choose a certificate.
				assertEquals(7, talk(ss, HTTPConnectionImpl.createSSLContext(null, null, true, custom, null, true, context)));
			}
			finally {
				System.setOut(out);
			}
			// The server's record proves that the crypto store's key was the one presented.
			assertEquals("CN=Client", peer);
			assertTrue(seen.toString(), seen.toString().contains("engine: NativeChooseClientCertificate"));
		}
		finally {
			// Closing the server socket ends the accept loop's while condition.
			ss.close();
		}
	}

	static int talk(ServerSocket ss, SSLContext c) throws IOException {
		try (Socket s = c.getSocketFactory().createSocket("127.0.0.1", ss.getLocalPort())) {
			// The handshake runs on this first read, which returns the 7 the server sends.
			return s.getInputStream().read();
		}
	}

	@Test
	public void keyManagerOffersKeysOfTheAskedTypeAndIssuerAndTheEngineChooses() throws Exception {
		Id caA = new Id("CN=CA A", "EC", null, true, -1, 30);
		Id caB = new Id("CN=CA B", "EC", null, true, -1, 30);
		KeyStore ks = store();
		String[] aliases = { "rsa1", "rsa2", "ec", "rsa-b" };
		// Three keys issued by CA A (two RSA and one EC) and one RSA key issued by CA B, so both
		// key type and issuer have to match.
		Id[] ids = { new Id("CN=R1", "RSA", caA, false, -1, 30), new Id("CN=R2", "RSA", caA, false, -1, 30),
				new Id("CN=E", "EC", caA, false, -1, 30), new Id("CN=RB", "RSA", caB, false, -1, 30) };
		for (int i = 0; i < ids.length; i++)
			ks.setKeyEntry(aliases[i], ids[i].keys.getPrivate(), PW, ids[i].chain());
		HttpConnectionContext context = new HttpConnectionContext();
		// The handle is echoed in the engine's line below as 42.
		context.nativeHandle = 42;
		CertificateKeyManager km = new CertificateKeyManager(bytes(ks, PW), "pw", false, context);
		Principal[] byA = { caA.cert.getSubjectX500Principal() };

		String[] rsa = km.getClientAliases("RSA", byA);
		// Sorted first, because the order of the returned aliases is not fixed.
		Arrays.sort(rsa);
		assertEquals(Arrays.asList("rsa1", "rsa2"), Arrays.asList(rsa));
		assertEquals(Arrays.asList("ec"), Arrays.asList(km.findMatchingAliases(new String[] { "EC" }, byA)));
		// No match gives null, not an empty array.
		assertNull(km.findMatchingAliases(new String[] { "EC" }, new Principal[] { caB.cert.getSubjectX500Principal() }));

		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		String chosen;
		try {
			chosen = km.chooseClientAlias(new String[] { "RSA" }, byA, null);
		}
		finally {
			System.setOut(out);
		}
		assertTrue(seen.toString(), seen.toString().contains("engine: NativeChooseClientCertificate 42 2"));
		// The alias chosen is the first one findMatchingAliases returns for the same type and
		// issuer.
		assertEquals(km.findMatchingAliases(new String[] { "RSA" }, byA)[0], chosen);
		assertNotNull(km.getPrivateKey(chosen));
	}
}
