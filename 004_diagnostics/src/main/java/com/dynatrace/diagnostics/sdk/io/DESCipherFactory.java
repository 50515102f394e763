/*
 * Builds DES ciphers from a fixed key held in a constant: each call derives a fresh SecretKey from
 * PASSPHRASE and returns a newly initialised Cipher, so encrypting and decrypting sides built
 * separately use the same key.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESCipherFactory implements CipherFactory {

	private static final byte[] PASSPHRASE = "<DES_PASSPHRASE>".getBytes();
	private static final String TRANSFORMATION = "DES";

	public Cipher createEncryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		return createCipher(Cipher.ENCRYPT_MODE);
	}

	public Cipher createDecryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		return createCipher(Cipher.DECRYPT_MODE);
	}

	/**
	 * DESKeySpec takes the first 8 bytes of the array and throws InvalidKeyException if fewer are
	 * present; Cipher.getInstance with the bare algorithm name uses the provider's default mode
	 * and padding, which both directions must share.
	 */
	private Cipher createCipher(int mode) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException{
		KeySpec keySpec = new DESKeySpec(PASSPHRASE);
		SecretKey key = SecretKeyFactory.getInstance(TRANSFORMATION).generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(mode, key);
		return cipher;
	}
}
