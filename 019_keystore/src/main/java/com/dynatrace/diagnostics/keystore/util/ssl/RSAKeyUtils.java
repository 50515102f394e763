package com.dynatrace.diagnostics.keystore.util.ssl;

import com.dynatrace.diagnostics.keystore.DynaTraceCryptoException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * Helpers for RSA keys.
 */
public final class RSAKeyUtils {

	private RSAKeyUtils() {
	}

	/**
	 * @return the public key that belongs to the private key
	 * @throws DynaTraceCryptoException if the key is no RSA key that holds its public exponent
	 */
	public static RSAPublicKey extractPublicKey(PrivateKey privateKey) throws DynaTraceCryptoException {
		if (!(privateKey instanceof RSAPrivateCrtKey)) {
			throw new DynaTraceCryptoException("the public key can be extracted from an RSA private key (CRT form) only");
		}
		RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
		try {
			return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(crtKey.getModulus(), crtKey.getPublicExponent()));
		} catch (GeneralSecurityException e) {
			throw new DynaTraceCryptoException("unable to extract the public key", e);
		}
	}
}
