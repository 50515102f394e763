package com.dynatrace.diagnostics.keystore.io;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Interface for classes that can create decryption and encryption ciphers.
 */
public interface CipherFactory {

	/**
	 * Creates a cipher that can encrypt.
	 * 
	 * @return the created cipher
	 * @throws InvalidKeyException if the key is not a valid key.
	 * @throws NoSuchAlgorithmException if the requested algorithm could not be found. 
	 * @throws InvalidKeySpecException if the key spec was invalid. 
	 * @throws NoSuchPaddingException if the padding scheme could not be found.
	 * @throws InvalidAlgorithmParameterException
	 */
	Cipher createEncryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException;

	/**
	 * Creates a cipher that can decrypt.
	 * 
	 * @return the created cipher
	 * @throws InvalidKeyException if the key is not a valid key.
	 * @throws NoSuchAlgorithmException if the requested algorithm could not be found. 
	 * @throws InvalidKeySpecException if the key spec was invalid. 
	 * @throws NoSuchPaddingException if the padding scheme could not be found. 
	 * @throws InvalidAlgorithmParameterException
	 */
	Cipher createDecryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException;
	
}
