/*
 * Supplies javax.crypto Cipher instances in encrypt or decrypt mode; CipherOutputStream takes the
 * encrypt one and CipherInputStream the decrypt one in their constructors, each wrapping any of
 * these checked exceptions as an IOException.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public interface CipherFactory {
	
	Cipher createEncryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException;

	Cipher createDecryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException;
	
}
