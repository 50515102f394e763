package com.dynatrace.diagnostics.sdk.security;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES key that encrypts stored passwords, derived from a secret and a salt.
 */
public final class MasterKey {

	private static final int ITERATIONS = 10000;
	private static final int KEY_BITS = 128;

	private final SecretKey key;

	private MasterKey(SecretKey key) {
		this.key = key;
	}

	/**
	 * @throws IllegalStateException if the platform lacks the key derivation
	 */
	public static MasterKey createMasterKey(String secret, byte[] salt) {
		try {
			KeySpec spec = new PBEKeySpec(secret.toCharArray(), salt, ITERATIONS, KEY_BITS);
			byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return new MasterKey(new SecretKeySpec(encoded, "AES"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("cannot derive master key", e);
		}
	}

	SecretKey getKey() {
		return key;
	}
}
