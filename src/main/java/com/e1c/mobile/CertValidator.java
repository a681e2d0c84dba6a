/*
 * Checks X.509 certificate chains against trust anchors taken from the platform's default trust
 * manager and from a key store loaded from a data directory. Anchors sit in a map keyed by subject
 * principal, each key holding a list, so findTrustAnchor can try several keys filed under one
 * name. validateChain reorders the chain, cuts it at a certificate that is trusted itself, picks
 * the anchors and passes the rest to PKIX validation, returning a status code. The App constructor
 * instead fills the fields with a context and two inflated views for menu item rows.
 */
package com.e1c.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public final class CertValidator
{
	// When created with an App these hold the context, a title view and an icon view
	public final Object certFactory;
	/**
	 * With the String constructor, a PKIX CertPathValidator, or null when none is available.
	 */
	public final Object pathValidator;
	/**
	 * With the String constructor, a map from subject principal to a list of TrustAnchor.
	 */
	public final Object trustAnchors;
	
	public CertValidator(App app)
	{
		// certFactory is assigned first because both view builders called next read it as the
		// Context to inflate with.
		certFactory = app;
		trustAnchors = createTitleView(null, 0, null);
		pathValidator = inflateIconItem(null, 0, null);
	}
	
	/**
	 * Looks up anchors filed under the certificate's issuer name and returns the first whose key
	 * verifies the certificate's signature; a failed verify moves on to the next, and null means
	 * none matched.
	 */
	public static TrustAnchor findTrustAnchor(Map trustedAnchors, X509Certificate cert)
	{
		List<TrustAnchor> list = (List)trustedAnchors.get(cert.getIssuerX500Principal());

		if (list != null)
		{
			for (TrustAnchor ca : list)
			{
				try
				{
					X509Certificate caCert = ca.getTrustedCert();
					// A key-only anchor has no certificate, so its CA public key is used.
					PublicKey caPublicKey = (caCert != null ? caCert.getPublicKey() : ca.getCAPublicKey());
					cert.verify(caPublicKey);
					return ca;
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return null;
	}
	
	public static void addTrustAnchor(Map trustedAnchors, TrustAnchor trustAnchor)
	{
		X509Certificate caCert = trustAnchor.getTrustedCert();
		
		// Filed under the CA certificate's subject, or under the anchor's CA name when it holds
		// only a key, matching the issuer lookup in findTrustAnchor.
		X500Principal key = (caCert != null ? caCert.getSubjectX500Principal() : trustAnchor.getCA());
		
		List list = (List)trustedAnchors.get(key);
		if (list == null)
		{
			list = new ArrayList(1);
			trustedAnchors.put(key, list);
		}
		
		list.add(trustAnchor);
	}
	
	/**
	 * Returns 0 when the chain passes or is wholly trusted, and 1 when the path cannot be built or
	 * requireRoot finds no root. It returns 2 when no anchor applies or PKIX rejects the path
	 * without revocation checks, and 3 when PKIX rejects it with them.
	 */
	public int validateChain(X509Certificate[] chain, boolean ignoreTime, boolean checkRevocation, boolean requireRoot)
	{
		HashSet<TrustAnchor> trustedAnchorSet = new HashSet<TrustAnchor>();
		X509Certificate[] certificates = chain;
		int i;
		
		boolean issuerFound = false;

		// validate order
		for(i = 0; i < certificates.length; i++)
		{
			issuerFound = false;
			
			// Searches later entries for the issuer of certificate i and swaps it into slot i+1.
			// The array is cloned before the first swap, so the caller's chain stays as given. i
			// stops at the first certificate with no issuer after it, and entries past that index
			// are dropped below.
			for(int j = i+1; j < certificates.length; j++)
			{
				if (!certificates[i].getIssuerDN().equals(certificates[j].getSubjectDN()))
					continue;

				if (j != i+1)
				{
					if (certificates == chain)
						certificates = chain.clone();
					
					X509Certificate t = certificates[j];
					certificates[j] = certificates[i+1];
					certificates[i+1] = t;
				}
				
				issuerFound = true;
				break;
			}

			if (!issuerFound)
				break;
		}

		HashMap trustedAnchors = (HashMap) this.trustAnchors;
		int count;
		
		// look for a certificate of the chain that is trusted itself
		for(count = 0; count <= i; count++)
		{	
			// A certificate counts as trusted itself when an anchor filed under its subject
			// carries the same public key; the first such certificate ends the scan with count at
			// its index.
			X509Certificate subjectCert = certificates[count];
			List list = (List)trustedAnchors.get(subjectCert.getSubjectX500Principal());
			TrustAnchor selfAnchor = null;
			
			if (list != null)
			{
				PublicKey subjectPk = subjectCert.getPublicKey();
				KEYS: for (Iterator iterator = list.iterator(); iterator.hasNext();)
				{
					TrustAnchor trustAnchor = (TrustAnchor)iterator.next();
					
					try
					{
						X509Certificate caCert = trustAnchor.getTrustedCert();
						PublicKey caPublicKey = (caCert != null ? caCert.getPublicKey() : trustAnchor.getCAPublicKey());
					
						if (caPublicKey.equals(subjectPk))
						{
							selfAnchor = trustAnchor;
							break KEYS;
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			
			if (selfAnchor != null)
			{
				trustedAnchorSet.add(selfAnchor);
				break;
			}
		}
		
		// cut chain in case of trusted by
		if (count != certificates.length)
			certificates = Arrays.copyOf(certificates, count);

		// Example: the ordered chain leaf, intermediate, root, with the root in the store, gives
		// count 2, so the chain becomes leaf, intermediate and the root acts as anchor. With no
		// self match count is i+1 and the last kept certificate is looked up by its issuer. A leaf
		// trusted itself gives count 0 and an empty chain; index -1 is never read, since the set
		// is then non-empty.
		if (trustedAnchorSet.isEmpty())
		{
			TrustAnchor trustedByIssuer = findTrustAnchor(trustedAnchors, certificates[count-1]);
			if (trustedByIssuer != null)
				trustedAnchorSet.add(trustedByIssuer);
		}
		
		ArrayList<X509Certificate> fullChain = new ArrayList<X509Certificate>(Arrays.asList(certificates));
		for (TrustAnchor trustAnchor : trustedAnchorSet)
			fullChain.add(trustAnchor.getTrustedCert());
		
		long timestamp = 0;
		
		// With ignoreTime, moves the check time into each certificate's validity window in turn:
		// windows 100 to 500 and then 200 to 400 move timestamp from 0 to 101, then to 201.
		if (ignoreTime)
		{
			for(X509Certificate cert : fullChain)
			{
				Date notBefore = cert.getNotBefore();
				Date notAfter = cert.getNotAfter();
				
				if (timestamp < notBefore.getTime())
					timestamp = notBefore.getTime() + 1;
				
				if (timestamp > notAfter.getTime())
					timestamp = notAfter.getTime() - 1;
			}
		}

		// follow the trust anchors up to the root
		X509Certificate cert = fullChain.get(fullChain.size() - 1);
		
		// Appends anchors up the issuer chain until a self-signed anchor, the root, ends it. When
		// requireRoot is set, a trusted chain whose anchors stop short of a root returns 1 at once;
		// a chain with no anchor at all gives 2 below.
		do
		{
			TrustAnchor trustAnchor = findTrustAnchor(trustedAnchors, cert);
			if (trustAnchor == null)
			{
				if (requireRoot && !trustedAnchorSet.isEmpty())
					return 1;
				break;
			}
			
			X509Certificate trustedCert = trustAnchor.getTrustedCert();
			// This is a reference comparison: a lookup that returns an anchor holding this same
			// certificate object, a self-issued root, ends the walk.
			if (trustedCert != cert)
			{
				fullChain.add(trustedCert);
				cert = trustedCert;
			}
			else
				break;
		}
		while (true);

		CertPath certPath;
		
		try
		{
			// The path holds only the chain certificates; the anchors go into PKIXParameters.
			certPath = ((CertificateFactory) certFactory).generateCertPath(Arrays.asList(certificates));
		}
		catch (CertificateException e)
		{
			return 1;
		}
		
		// An empty chain means the leaf itself was an anchor, so it passes without PKIX
		// validation.
		if (certificates.length != 0)
		{
			if (trustedAnchorSet.isEmpty())
				return 2;
			
			try
			{
				PKIXParameters parameters = new PKIXParameters(trustedAnchorSet);
				if (ignoreTime)
					parameters.setDate(new Date(timestamp));
				
				// Revocation checking follows checkRevocation, and any failure from validate is
				// turned into a code rather than thrown.
				parameters.setRevocationEnabled(checkRevocation);
				((CertPathValidator) pathValidator).validate(certPath, parameters);
			}
			catch (Exception ex)
			{
				return checkRevocation ? 3 : 2;
			}
		}
		
		return 0;
	}

	/**
	 * Returns reuse, or a new item row inflated with the stored context when reuse is null; given
	 * a MenuItem, it shows the item's icon and applies minWidth.
	 */
	public View inflateIconItem(MenuItem item, int minWidth, View reuse)
	{
		View view = reuse;

		if (view == null)
		{
			view = LayoutInflater.from((Context) certFactory).inflate(R.layout.simple_expand_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		
		if (item != null)
		{
			ImageView icon = view.findViewById(R.id.id);

			icon.setImageDrawable(item.getIcon());
			view.setMinimumWidth(minWidth);
		}
		
		return view;
	}

	/**
	 * Follows the same reuse rule as inflateIconItem, for a full-width title row; given a
	 * MenuItem, its title becomes both the text and the content description.
	 */
	public TextView createTitleView(MenuItem item, int minWidth, View reuse)
	{
		TextView textView;
		
		if (reuse != null)
			textView = (TextView) reuse;
		else
		{
			textView =  (TextView) LayoutInflater.from((Context) certFactory).inflate(R.layout.simple_expand_group, null);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
			
		if (item != null)
		{
			textView.setText(item.getTitle());
			textView.setContentDescription(item.getTitle());
			textView.setMinimumWidth(minWidth);
		}
		
		return textView;
	}
	
	/**
	 * Fields stay null when the X509 factory or PKIX validator is unavailable. Anchors from the
	 * default trust manager are added first, then each certificate entry of the stored key store.
	 */
	public CertValidator(String dataDirPath)
	{
		trustAnchors = new HashMap();
		
		CertificateFactory factory = null;
		CertPathValidator validator = null;
		
		try
		{
			factory = CertificateFactory.getInstance("X509");
			validator = CertPathValidator.getInstance("PKIX");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (java.security.cert.CertificateException e)
		{
			e.printStackTrace();
		}
		
		certFactory = factory;
		pathValidator = validator;
		
		try
		{
		    TrustManagerFactory tmf = TrustManagerFactory.getInstance(
		            TrustManagerFactory.getDefaultAlgorithm());
		    tmf.init((KeyStore) null);
		    // A TrustManagerFactory initialised with a null KeyStore uses the platform's default
		    // CAs as accepted issuers.
		    X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
		    for (X509Certificate cert : tm.getAcceptedIssuers())
		    {
		    	addTrustAnchor((Map) trustAnchors, new TrustAnchor(cert, null));
		    }
        }
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (java.security.KeyStoreException e)
		{
			e.printStackTrace();
		}

		KeyStore keyStore = CryptoStore.loadKeyStore(dataDirPath);
		try
		{
			for(Enumeration e = keyStore.aliases(); e.hasMoreElements();)
			{
				String alias = (String) e.nextElement();
				X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
				// Aliases without a certificate give null and are skipped; a KeyStoreException
				// ends the scan and keeps the anchors found so far.
				if (cert != null)
					addTrustAnchor((Map) trustAnchors, new TrustAnchor(cert, null));
			}
		}
		catch (KeyStoreException e) 
		{
		}
	}
}
