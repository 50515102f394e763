/*
 * Creates DES ciphers keyed from the password stored in the password keystore under this class's
 * simple name. Encrypt and decrypt go through the same key derivation, so either can read the
 * other's output, and the key is built again on every call.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESCipherFactory implements CipherFactory {

	private static final String TRANSFORMATION = "DES";
	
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

	private Cipher createCipher(final int mode) throws InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		// DESKeySpec takes the first 8 bytes of the password in the default charset and throws
		// InvalidKeyException if there are fewer than 8.
		KeySpec keySpec = new DESKeySpec(PasswordKeyStore.createInstance(null).getPassword(DESCipherFactory.class.getSimpleName())
				.getBytes());
		SecretKey key = SecretKeyFactory.getInstance(TRANSFORMATION)
				.generateSecret(keySpec);
		// Asks for the key's plain algorithm name, so the provider's default mode and padding
		// apply; init gets no IV.
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(mode, key);
		return cipher;
	}
}
