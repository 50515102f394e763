package com.dynatrace.diagnostics.keystore.util.ssl;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.List;

/**
 * A certificate chain, the end entity's certificate first.
 */
public class X509CertificateChain {

	private final List<X509Certificate> certificates;

	public X509CertificateChain(List<X509Certificate> certificates) {
		this.certificates = certificates;
	}

	public List<X509Certificate> getCertificates() {
		return certificates;
	}

	/**
	 * @return the smallest key size in bits of the chain's public keys (RSA modulus, DSA prime, EC
	 *         order), or Integer.MAX_VALUE if no key has a size of these kinds
	 */
	public int getLowestKeyStrength() {
		int lowest = Integer.MAX_VALUE;
		for (X509Certificate certificate : certificates) {
			PublicKey key = certificate.getPublicKey();
			int strength;
			if (key instanceof RSAPublicKey) {
				strength = ((RSAPublicKey) key).getModulus().bitLength();
			} else if (key instanceof DSAPublicKey) {
				strength = ((DSAPublicKey) key).getParams().getP().bitLength();
			} else if (key instanceof ECPublicKey) {
				strength = ((ECPublicKey) key).getParams().getOrder().bitLength();
			} else {
				continue;
			}
			lowest = Math.min(lowest, strength);
		}
		return lowest;
	}

	/**
	 * @return of the certificates that expire before the date, the one that expires first; null if
	 *         none does
	 */
	public X509Certificate getFirstExpireWithin(Date date) {
		X509Certificate first = null;
		for (X509Certificate certificate : certificates) {
			if (certificate.getNotAfter().before(date) && (first == null || certificate.getNotAfter().before(first.getNotAfter()))) {
				first = certificate;
			}
		}
		return first;
	}

	public int countCertificateExpired() {
		Date now = new Date();
		int count = 0;
		for (X509Certificate certificate : certificates) {
			if (certificate.getNotAfter().before(now)) {
				count++;
			}
		}
		return count;
	}

	public int countCertificateNotValidYet() {
		Date now = new Date();
		int count = 0;
		for (X509Certificate certificate : certificates) {
			if (certificate.getNotBefore().after(now)) {
				count++;
			}
		}
		return count;
	}
}
