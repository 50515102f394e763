package com.dynatrace.diagnostics.keystore.util.ssl;

import com.dynatrace.diagnostics.keystore.DynaTraceCryptoException;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the chains that lead from a key's certificates through the given certificates to their
 * issuers, and picks the most trusted one.
 */
public class X509CertificateChecker {

	private final RSAPublicKey publicKey;
	private final List<X509Certificate> certificates;

	public X509CertificateChecker(RSAPublicKey publicKey, X509Certificate[] certificates) {
		this.publicKey = publicKey;
		this.certificates = certificates == null ? new ArrayList<X509Certificate>() : Arrays.asList(certificates);
	}

	/**
	 * A chain that the JVM's default trust store trusts wins; among equals the longer chain wins.
	 * 
	 * @return the most trusted chain that starts with a certificate of the key
	 * @throws DynaTraceCryptoException if no certificate holds the key
	 */
	public X509CertificateChain getMostTrustedChain() throws DynaTraceCryptoException {
		X509TrustManager trustManager = getDefaultTrustManager();
		List<X509Certificate> best = null;
		boolean bestTrusted = false;
		for (X509Certificate certificate : certificates) {
			if (!publicKey.equals(certificate.getPublicKey())) {
				continue;
			}
			List<X509Certificate> chain = buildChain(certificate);
			boolean trusted = isTrusted(trustManager, chain);
			if (best == null || (trusted && !bestTrusted) || (trusted == bestTrusted && chain.size() > best.size())) {
				best = chain;
				bestTrusted = trusted;
			}
		}
		if (best == null) {
			throw new DynaTraceCryptoException("no certificate of the chain holds the key");
		}
		return new X509CertificateChain(best);
	}

	/**
	 * Follows the issuers among the given certificates until a self-signed certificate or one
	 * whose issuer is not among them.
	 */
	private List<X509Certificate> buildChain(X509Certificate endEntity) {
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		chain.add(endEntity);
		X509Certificate current = endEntity;
		while (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal())) {
			X509Certificate issuer = findIssuer(current, chain);
			if (issuer == null) {
				break;
			}
			chain.add(issuer);
			current = issuer;
		}
		return chain;
	}

	private X509Certificate findIssuer(X509Certificate certificate, List<X509Certificate> chain) {
		for (X509Certificate candidate : certificates) {
			if (chain.contains(candidate) || !candidate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
				continue;
			}
			try {
				certificate.verify(candidate.getPublicKey());
				return candidate;
			} catch (GeneralSecurityException e) {
				// signed by another key of the same name
			}
		}
		return null;
	}

	private static boolean isTrusted(X509TrustManager trustManager, List<X509Certificate> chain) {
		if (trustManager == null) {
			return false;
		}
		try {
			trustManager.checkServerTrusted(chain.toArray(new X509Certificate[chain.size()]), "RSA");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static X509TrustManager getDefaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			// no default trust store: no chain counts as trusted
		}
		return null;
	}
}
