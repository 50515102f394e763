package com.dynatrace.diagnostics.keystore.security;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hands out the keystore's cryptographic services. The "UBER" keystore type comes from the
 * BouncyCastle provider, which is used directly and not registered with the JVM; key generators
 * and key factories come from the JVM's providers.
 */
public final class SecurityProvider {

	private static final Provider KEYSTORE_PROVIDER = new BouncyCastleProvider();

	private SecurityProvider() {
	}

	public static KeyStore getKeyStore(String type) throws KeyStoreException, NoSuchProviderException {
		return KeyStore.getInstance(type, KEYSTORE_PROVIDER);
	}

	public static KeyGenerator getKeyGenerator(String algorithm) throws NoSuchAlgorithmException {
		return KeyGenerator.getInstance(algorithm);
	}

	/**
	 * The JVM's key derivation also takes the empty password that a new password keystore is
	 * first opened with.
	 */
	public static SecretKeyFactory getSecretKeyFactory(String algorithm) throws NoSuchAlgorithmException {
		return SecretKeyFactory.getInstance(algorithm);
	}
}
