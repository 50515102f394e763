/*
 * One shared instance builds a DES key once, when the class loads, and uses it in both directions.
 * encrypt turns UTF-8 bytes into Base64 cipher text, and decrypt reverses it. Each call makes its
 * own Cipher, so calls share no cipher state. Failures are logged and give null instead of
 * throwing.
 */
package com.dynatrace.diagnostics.util.modern;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts the passwords and values that configurations store, as Base64 text of their DES cipher, and
 * decrypts them again. A value that cannot be decrypted gives null.
 */
public class DesEncrypter {

	private static final Logger logger = Logger.getLogger(DesEncrypter.class.getName());

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	/**
	 * DESKeySpec takes its key from the first eight of these bytes; changing them leaves every
	 * stored value undecryptable.
	 */
	private static final byte[] KEY = "cfgstore".getBytes(StandardCharsets.US_ASCII);

	private static final DesEncrypter instance = new DesEncrypter();

	private final SecretKey key;

	private DesEncrypter() {
		try {
			// If no DES provider is present, class initialisation fails through the
			// IllegalStateException below.
			key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(KEY));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static DesEncrypter getInstance() {
		return instance;
	}

	public String encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			// A Cipher holds state between init and doFinal, so one is created per call rather
			// than shared.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			logger.log(Level.WARNING, "Cannot encrypt value", e);
			return null;
		}
	}

	public String decrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Malformed Base64 throws IllegalArgumentException, and a wrong key or bad padding
			// throws a GeneralSecurityException; both end in null.
			return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logger.log(Level.FINE, "Cannot decrypt value", e);
			return null;
		}
	}
}
