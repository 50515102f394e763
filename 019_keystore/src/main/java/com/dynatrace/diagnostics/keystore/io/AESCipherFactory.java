/*
 * Creates AES/CBC ciphers whose key is derived with PBKDF2 from the password stored in the
 * password keystore under this class's simple name. Encrypt and decrypt ciphers use the same salt,
 * IV and derivation, so data written with one can be read with the other. The key is derived again
 * on every call.
 */
package com.dynatrace.diagnostics.keystore.io;

import com.dynatrace.diagnostics.keystore.PasswordKeyStore;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipherFactory implements CipherFactory {

	private static final String SALT = "SALT_PLACEHOLDER";
	private static final String IV = "myDynaTraceAesIv";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String HASH_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String KEYSPEC = "AES";
	private static final int ITERATIONS = 1000;
	private static final int KEY_LENGTH = 128;

	@Override
	public Cipher createEncryptCipher() throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		return createCipher(Cipher.ENCRYPT_MODE);
	}

	@Override
	public Cipher createDecryptCipher() throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		return createCipher(Cipher.DECRYPT_MODE);
	}

	private Cipher createCipher(final int mode) throws NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		// createInstance(null) opens the password store under the platform root if none exists
		// yet; 1000 iterations give a 128-bit key, and the salt bytes use the platform's default
		// charset.
		KeySpec ks = new PBEKeySpec(PasswordKeyStore.createInstance(null).getPassword(AESCipherFactory.class.getSimpleName())
				.toCharArray(), SALT.getBytes(), ITERATIONS, KEY_LENGTH);
		SecretKeyFactory skf = SecretKeyFactory.getInstance(HASH_ALGORITHM);
		SecretKeySpec sks = new SecretKeySpec(
				skf.generateSecret(ks).getEncoded(), KEYSPEC);
		// The 16 ASCII characters give 16 bytes, the AES block size that CBC mode requires for the
		// IV.
		IvParameterSpec ips = new IvParameterSpec(IV.getBytes());
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(mode, sks, ips);
		return c;
	}
}
