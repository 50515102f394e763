package com.dynatrace.diagnostics.keystore;

import com.dynatrace.diagnostics.keystore.security.SecurityProvider;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Holds a keystore protected by a password derived from the master password and a salt.
 * originalSalt is the salt present at load or creation and is never updated, even by store.
 * changeSalt is replaced by every key set or delete and is what store writes, except while an
 * entry is kept under a password of its own: that password was hashed with the current salt.
 */
public class KeystoreAccess {

	private static final int HASHING_ROUNDS = 500;
	private static final String HASH_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final int RESTRICTED_MASTER_KEY_LENGTH = 56;
	private static final int UNRESTRICTED_MASTER_KEY_LENGTH = 256;

	private final KeyStoreSalt originalSalt;
	private final KeyStore keyStore;
	private final String masterPw;

	/**
	 * volatile so every thread sees the latest replaced salt reference.
	 */
	private volatile KeyStoreSalt changeSalt;

	private static final DebugLogger debugLog = DebugLogger.useLoggerOfThisClass().
			addDebugPrefixToAllLogOutput().logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.debugKeyStore");

	private KeystoreAccess(KeyStore keyStore, KeyStoreSalt salt, String masterPw) {
		this.keyStore = keyStore;
		this.changeSalt = salt;
		this.originalSalt = salt;
		this.masterPw = masterPw;
	}
	
	/**
	 * Loads the keystore from the keystoreFile (if present), creates a new
	 * keyStore if the keyStoreFile does not exist.
	 *
	 * @param keystoreFile the keystore file
	 * @param saltFile the salt file
	 * @param masterPw the master password
	 * @return a keystore access
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws DynaTraceKeyStoreException
	 * @throws IOException
	 */
	static KeystoreAccess load(File keystoreFile, File saltFile, String masterPw) 
			throws NoSuchAlgorithmException, CertificateException, KeyStoreException, NoSuchProviderException, DynaTraceKeyStoreException, IOException {
		// If either file is missing, an empty keystore with a fresh salt is returned, and an
		// existing keystore file without its salt file is not read.
		if (!(keystoreFile.isFile() && saltFile.isFile())) {
			return newInstance(masterPw);
		}
		
		KeyStoreSalt salt = KeyStoreSalt.restoreSaltFromFile(saltFile);
		KeyStore keystore = readKeystore(keystoreFile, masterPw, salt);

		debugLog.debugLogFormat(Level.INFO, "Creating new keystore access using '%s' as keystore and '%s' as salt file", keystoreFile.getAbsolutePath(), saltFile.getAbsolutePath());
		return new KeystoreAccess(keystore, salt, masterPw);
	}

	/**
	 * Creates a newInstance.
	 * @throws IOException 
	 * @throws DynaTraceKeyStoreException 
	 * @throws CertificateException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchProviderException 
	 * @throws KeyStoreException 
	 */
	static KeystoreAccess newInstance(String masterPw) throws NoSuchAlgorithmException, CertificateException, DynaTraceKeyStoreException, IOException, KeyStoreException,
			NoSuchProviderException {
		debugLog.debugLogFormat(Level.INFO, "Getting new KeystoreAccess instance...");

		KeyStoreSalt createNewSalt = KeyStoreSalt.createRandomSalt();
		KeyStore keyStore = getKeyStoreInstance();
		keyStore.load(null, hashGivenKey(masterPw, createNewSalt));
		return new KeystoreAccess(keyStore, createNewSalt, masterPw);
	}

	boolean isKeySizeRestricted() {
		return this.changeSalt.isKeySizeRestricted();
	}

	/**
	 * Takes one string parameter and hashes it with the given salt.
	 * 
	 * @param key
	 *            the string to hash
	 * 
	 * @return char[] - the hashed pw represented as a char array
	 * 
	 * @throws DynaTraceKeyStoreException
	 */
	private static char[] hashGivenKey(String key, KeyStoreSalt salt)
			throws DynaTraceKeyStoreException {
		try {

			// PBKDF2 with 500 rounds. The output length is 56 or 256 bits (7 or 32 bytes)
			// depending on the salt's stored flag, not on the current policy.
			KeySpec ks = new PBEKeySpec(key.toCharArray(), salt.getSaltArray(),
					HASHING_ROUNDS, getMasterKeyLength(salt));
			SecretKey s = getSecretKeyFactory().generateSecret(ks);

			// the encoded key bytes are returned as a char array so they can
			// be used as a keystore password
			debugLog.debugLog(Level.INFO, "Got hash from given key and salt");
			// The derived bytes become password characters through KEYSTORE_ENCODING. Changing
			// that encoding changes the password, and existing keystore files would no longer
			// open.
			return new String(s.getEncoded(),
					DynatraceKeyStore.KEYSTORE_ENCODING).toCharArray();

		} catch (InvalidKeySpecException e) {
			throw new DynaTraceKeyStoreException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new DynaTraceKeyStoreException(e);
		}
	}

	private static int getMasterKeyLength(KeyStoreSalt salt) {
		return salt.isKeySizeRestricted() ? RESTRICTED_MASTER_KEY_LENGTH : UNRESTRICTED_MASTER_KEY_LENGTH;
	}

	/**
	 * Returns an instance of a {@link KeyStore}.
	 * 
	 * @return the reference to the keyStore implementation
	 * 
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 */
	private static KeyStore getKeyStoreInstance() throws KeyStoreException,
			NoSuchProviderException {
		return SecurityProvider.getKeyStore("UBER");
	}

	/**
	 * Returns an instance of the {@link SecretKeyFactory} defined with
	 * {@code HASH_ALGORITHM}.
	 * 
	 * @return An instance of SecretKeyFactory with the HASH_ALGORITHM.
	 * @throws NoSuchAlgorithmException
	 */
	private static SecretKeyFactory getSecretKeyFactory()
			throws NoSuchAlgorithmException {
		return SecurityProvider.getSecretKeyFactory(HASH_ALGORITHM);
	}

	/**
	 * Reads a {@link KeyStore} from the given path.
	 * 
	 * @param aFile
	 *            the {@link File} representing the keyStore to load
	 * @return the {@link KeyStore}
	 * @throws BrokenKeystoreFileException
	 */
	private static KeyStore readKeystore(File aFile, String masterPw, KeyStoreSalt salt) throws BrokenKeystoreFileException {
		InputStream bis = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(aFile));
			KeyStore keyStore = getKeyStoreInstance();

			debugLog.debugLogFormat(Level.INFO, "Loading keystore from file " + aFile.getAbsolutePath());
			keyStore.load(bis, hashGivenKey(masterPw, salt));
			return keyStore;
		} catch (Exception e) {
			// Every failure, including a wrong master password or salt, is reported as a broken
			// keystore file.
			throw new BrokenKeystoreFileException(String.format("The keystore file '%s' is invalid", aFile.getAbsolutePath()), e);
		} finally {
			IOUtils.closeQuietly(bis);
		}
	}

	/**
	 * Set the secretKey to the keyStore
	 * 
	 * @param entryIdentifier
	 *            The name which should be used to store the entry
	 * @param secretKeySpec
	 *            the secretKey to put to the keyStore
	 * @param individualKey
	 *            the dedicated key for this secret key
	 * @throws KeyStoreException
	 */
	void setKeyEntry(String entryIdentifier, SecretKeySpec secretKeySpec, String individualKey) throws KeyStoreException {
		// Entry passwords are hashed with changeSalt, which is replaced just below unless an entry
		// already has a password of its own. Because originalSalt never changes, after a key set or
		// delete that replaced it on this instance a further entry with its own password is refused.
		if (individualKey != null && !this.changeSalt.equals(this.originalSalt)) {
			throw new DynaTraceKeyStoreException("It is not allowed to add multiple passwords with different salts, you need to store the keystore before");
		}
		if (!holdsIndividuallyProtectedEntry()) {
			this.changeSalt = KeyStoreSalt.createRandomSalt();
		}

		char[] entryPassword = getEntryPassword(individualKey);
		this.keyStore.setKeyEntry(entryIdentifier, secretKeySpec, entryPassword, null);
	}

	void setCertEntry(String entryIdentifier, Certificate cert) throws KeyStoreException {
		// The same rule applies here: once a key set or delete replaced the salt, this instance
		// refuses further certificates.
		if (!this.changeSalt.equals(this.originalSalt)) {
			throw new DynaTraceKeyStoreException("It is not allowed to add multiple passwords with different salts, you need to store the keystore before");
		}
		this.keyStore.setCertificateEntry(entryIdentifier, cert);
	}

	/**
	 * @param individualKey dedicated key.
	 * @return the dedicated hashed password for the secret key.
	 */
	private char[] getEntryPassword(String individualKey) {
		// A null individual key passes a null entry password to the keystore.
		return individualKey == null ? null : hashGivenKey(individualKey, this.changeSalt);
	}

	/**
	 * @return true if an entry is kept under a password of its own, which only the current salt
	 *         hashes to, so the salt must not be replaced
	 */
	private boolean holdsIndividuallyProtectedEntry() throws KeyStoreException {
		for (String alias : Collections.list(this.keyStore.aliases())) {
			try {
				if (this.keyStore.isKeyEntry(alias)) {
					this.keyStore.getKey(alias, null);
				}
			} catch (UnrecoverableKeyException e) {
				return true;
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException(e);
			}
		}
		return false;
	}

	/**
	 * Writes the keyStore {@link KeyStore} instance to the given files with
	 * the current master password.
	 */
	void store(File keystoreFile, File saltFile) throws Exception {
		store(keystoreFile, saltFile, this.masterPw);
	}
	
	/**
	 * Writes the keyStore {@link KeyStore} instance to the given keystore file
	 * with the given master password, and the current salt to the salt file.
	 * 
	 * 
	 * @param keystoreFile is the file to store the keystore to.
	 * @param saltFile is the file to store the salt to.
	 * @param newMasterPw the new master password, or the same.
	 * @throws Exception 
	 */
	void store(File keystoreFile, File saltFile, String newMasterPw) throws Exception {

		debugLog.debugLogFormat(Level.INFO, "Storing keystore using '%s' as keystore and '%s' as salt file", keystoreFile.getAbsolutePath(), saltFile.getAbsolutePath());

		OutputStream keyOut = null;
		try {
			keyOut = new BufferedOutputStream(
					new FileOutputStream(keystoreFile));
			// The keystore password is derived from changeSalt. The salt file is written only
			// after the keystore store call succeeded, and load needs the two to match.
			this.keyStore.store(keyOut, hashGivenKey(newMasterPw, this.changeSalt));

			this.changeSalt.storeSaltToFile(saltFile);
		} finally {
			IOUtils.closeQuietly(keyOut);
		}
	}

	/**
	 * Get the secretKey from this keyStore.
	 * 
	 * @param entryIdentifier
	 *            The identifier to select the right entry
	 * @param individualKey
	 *            the dedicated key for this secret key
	 * @return the secret key from the keyStore
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws UnrecoverableKeyException
	 */
	SecretKey getKey(String entryIdentifier, String individualKey) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
		
		char[] entryPassword = getEntryPassword(individualKey);

		// Returns null when no entry exists under this identifier.
		return (SecretKey) this.keyStore.getKey(entryIdentifier, entryPassword);
	}
	
	/**
	 * Get the Certificate from the KeyStore.
	 * @param entryIdentifier the identifier to select the right certificate.
	 * @return the Certificate in the KeyStore.
	 * @throws KeyStoreException
	 */
	X509Certificate getCert(String entryIdentifier) throws KeyStoreException {
		this.keyStore.getCertificate(entryIdentifier);
		return (X509Certificate) this.keyStore.getCertificate(entryIdentifier);
	}
	
	/**
	 * Get the complete Certificate chain to an entry from the KeyStore.
	 * @param entryIdentifier the identifier to select the right certificate.
	 * @return the Certificate chain in the KeyStore to an entry.
	 * @throws KeyStoreException
	 */
	X509Certificate[] getCertChain(String entryIdentifier) throws KeyStoreException {
		Certificate[] chain = this.keyStore.getCertificateChain(entryIdentifier);
		return chain == null ? null : Arrays.copyOf(chain, chain.length, X509Certificate[].class);
	}
	
	/**
	 * Sets a private key with its certificate chain. Like a secret key without an individual key,
	 * it is kept under a null entry password and replaces the salt unless an entry has a password
	 * of its own.
	 */
	void setPrivateKeyEntry(String entryIdentifier, PrivateKey key, X509Certificate[] chain) throws KeyStoreException {
		if (!holdsIndividuallyProtectedEntry()) {
			this.changeSalt = KeyStoreSalt.createRandomSalt();
		}
		this.keyStore.setKeyEntry(entryIdentifier, key, null, chain);
	}

	/**
	 * @return the private key stored under the identifier, or null if the entry holds none
	 */
	PrivateKey getPrivateKey(String entryIdentifier) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
		Key key = this.keyStore.getKey(entryIdentifier, null);
		return key instanceof PrivateKey ? (PrivateKey) key : null;
	}

	void deleteEntry(String entryIdentifier) throws KeyStoreException {
		// Deleting also replaces the salt, so the next store protects the keystore with a fresh
		// one, unless an entry has a password of its own.
		if (!holdsIndividuallyProtectedEntry()) {
			this.changeSalt = KeyStoreSalt.createRandomSalt();
		}
		this.keyStore.deleteEntry(entryIdentifier);
	}
	
	/**
	 * Return the keystore.
	 * 
	 * @return KeyStore
	 */
	public KeyStore getKeyStore() {
		return this.keyStore;
	}
}
