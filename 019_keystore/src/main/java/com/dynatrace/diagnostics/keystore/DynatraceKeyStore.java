package com.dynatrace.diagnostics.keystore;

import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.security.SecurityProvider;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Super class of client and collector keystore. It provides the basic keystore
 * operations.
 */
public abstract class DynatraceKeyStore {

	/**
	 * Passwords are written and read back with this charset. Changing it would decode existing
	 * non-ASCII passwords differently.
	 */
	static final Charset KEYSTORE_ENCODING = StandardCharsets.UTF_8;
	static final int FLAG_LENGTH = 4;

	static final String CIPHER_ALGORITHM_AES = "AES";
	/**
	 * This is only an algorithm label on the SecretKeySpec. The key bytes are the raw encoded
	 * password.
	 */
	static final String CIPHER_ALGORITHM_PLAIN = "PLAIN";


	public static final String DEFAULT_KEYSTORE_PATH = File.separator + "conf";
	
    /** Holds the value of the debug flag */
    protected static final DebugFlagUtils.DebugFlag DEBUG_KEYSTORE = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugKeyStore", false);
	/** The standard java logger */
	protected static Logger log = Logger.getLogger(DynatraceKeyStore.class.getName());
	private final File keyStoreLocation;
	private final File keyStoreBackupLocation;
	private final File saltFileLocation;
	private final File saltFileBackupLocation;
	private KeyStoreFileManager fileManager;
	protected File keyStorePath;
	/**
	 * A null value means closed. Every write stores and resets it, so the next operation loads the
	 * files again. Reads leave it open.
	 */
	private final AtomicReference<KeystoreAccess> keystoreAccess = new AtomicReference<KeystoreAccess>(null);


	protected DynatraceKeyStore(File keyStorePath) {
		// This throws IllegalArgumentException if the directory does not exist. Subclass getters
		// run here before subclass fields are set, so they must not rely on instance state.
		Validate.isTrue(keyStorePath.isDirectory(), "The given keystore path is not a directory: %s", keyStorePath.getAbsolutePath());
		// This must be set before the file manager line below, because
		// getListOfFilesWithAccordingBackupFiles reads keyStorePath.
		this.keyStorePath = keyStorePath;
		this.keyStoreLocation = new File(keyStorePath, getDynatraceBksFile());
		this.keyStoreBackupLocation = new File(keyStorePath, getDynatraceBksBackupFile());
		this.saltFileLocation = new File(keyStorePath, getDynatraceSaltFile());
		this.saltFileBackupLocation = new File(keyStorePath, getDynatraceSaltBackupFile());
		this.fileManager = new KeyStoreFileManager(getListOfFilesWithAccordingBackupFiles(), keyStorePath);

		// If either file is missing, backups are tried first, then a store is opened and written.
		// initKeyStore only logs failures, so the constructor still completes.
		if (!keyStoreLocation.exists() || !saltFileLocation.exists()) {
			tryToRestoreBackupFiles();
			initKeyStore();
		}
	}

	/**
	 * Returns if the key length is restricted due to limitations of the JVM
	 *
	 * @return true if key length is restricted, false otherwise
	 */
	public synchronized boolean isKeySizeRestricted() {
		ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
		return this.keystoreAccess.get().isKeySizeRestricted();
	}

	/**
	 * @return the key store file manager
	 */
	public KeyStoreFileManager getFileManager() {
		return fileManager;
	}

	/**
	 * @return the key store path
	 */
	protected File getPath() {
		return keyStorePath;
	}

	/**
	 * Initializes the key-store.
	 */
	private synchronized void initKeyStore() {
		try {
			Stopwatch stopwatch = Stopwatch.createStarted();
			// Opening and then writing persists a store and closes access, so later calls load
			// from disk.
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			writeAndCloseKeyStore();
			log.log(Level.INFO, String.format("Keystore has been created in path '%s' within %s ms.", getKeyStoreLocation(), Long.valueOf(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))));
		} catch (DynaTraceKeyStoreException e) {
			log.log(Level.SEVERE, "Error initializing key-store.", e);
		}
	}

	/**
	 * Returns the name of the .bks key-store file.
	 *
	 * @return
	 */
	protected abstract String getDynatraceBksFile();

	/**
	 * Returns the name of the backed up .bks key-store file.
	 *
	 * @return
	 */
	protected abstract String getDynatraceBksBackupFile();

	/**
	 * Returns the name of the salt key-store file.
	 *
	 * @return
	 */
	protected abstract String getDynatraceSaltFile();

	/**
	 * Returns the name of the backed up salt key-store file.
	 *
	 * @return
	 */
	protected abstract String getDynatraceSaltBackupFile();

	/**
	 * Returns the map of active key-store files to their backed up files.
	 *
	 * @return
	 */
	protected abstract Map<File, File> getListOfFilesWithAccordingBackupFiles();

	/**
	 * This method creates a secret key that is used to symmetrically encrypt
	 * the keystore data.
	 *
	 * @return
	 */
	protected SecretKey generateSecretKey() {
		KeyGenerator keyGen;
		try {
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Generating secret key...");
			}
			keyGen = SecurityProvider.getKeyGenerator(CIPHER_ALGORITHM_AES);
			// The key length comes from KeyStoreSalt, so it follows the JVM's allowed key size.
			keyGen.init(KeyStoreSalt.getAllowedKeyLength(), new SecureRandom());
			return keyGen.generateKey();
		} catch (NoSuchAlgorithmException e) {
			log.log(Level.SEVERE, "Error generating secret key.", e);
		}
		// This is reached only when the algorithm is unavailable; callers get null.
		return null;
	}

	/**
	 * Return the constant password which was used to encrypt the keystore. It
	 * is only used to avoid the keystore being encrypted by plain text. Note:
	 * after the first run of your application do NOT change this password!
	 * This might cause losing all encrypted keystore content!!!
	 *
	 * @return
	 */
	protected abstract String getKeyStoreDefaultMasterKey();

	/**
	 * Load the keystore if not currently loaded
	 *
	 * @param password
	 *                   the password to open the keystore
	 */
	private synchronized void ensureKeystoreIsOpen(String password) throws DynaTraceKeyStoreException {
		// When access is already cached, the given password is not used at all.
		if (keystoreAccess.get() != null) {
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Keystore is already open...");
			}
			return;
		}

		try {
			KeystoreAccess keystore = KeystoreAccess.load(keyStoreLocation, saltFileLocation, password);
			// Backups are refreshed only after a successful load, so they are never copied from
			// files that failed to load.
			fileManager.backupKeystoreFiles();
			keystoreAccess.set(keystore);
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.WARNING, "Successfully opened keystore...");
			}
		} catch (IOException e) {
			Exception exceptionToLog = null;
			if(DEBUG_KEYSTORE.getValue()) {
				// The stack trace is logged only with the debug flag; otherwise a null throwable
				// is passed.
				exceptionToLog = e;
			}
			log.log(Level.WARNING, "The keystore files are corrupted, trying to restore using backup files", exceptionToLog);
			restoreKeyStore();
		} catch (Exception e) {
			throw new DynaTraceKeyStoreException(e);
		}
	}

	/**
	 * Restores the keystore if it is corrupted
	 */
	private synchronized void restoreKeyStore() {
		try {
			// If no backup is usable, backupAndCleanCorruptFiles has already run before the load
			// below.
			if (!tryToRestoreBackupFiles()) {
				log.log(Level.WARNING, "Keystore is corrupt! Creating new one");
			}
			// The store is reopened with the default master key, regardless of the password passed
			// to ensureKeystoreIsOpen.
			keystoreAccess.set(KeystoreAccess.load(keyStoreLocation, saltFileLocation, getKeyStoreDefaultMasterKey()));
		} catch (Exception e) {
			throw new DynaTraceKeyStoreException("Error initializing keystore", e);
		}
	}

	/**
	 * Checks if backup files exist and if they can be opened using the default
	 * password
	 *
	 * @return
	 */
	private boolean areBackupFilesValid() {
		// Backups count as valid only if they open with the default master key.
		if (!fileManager.allFilesExist()) {
			return false;
		}

		try {
			KeystoreAccess.load(keyStoreBackupLocation, saltFileBackupLocation, getKeyStoreDefaultMasterKey());
			return true;
		} catch (Exception e) {
			log.log(Level.WARNING, "The backup keystore files cannot be used", e);
		}

		return false;
	}

	/**
	 * Restores the corrupted keystore by the backup files
	 */
	private synchronized boolean restoreBackupedKeystoreFiles() {
		try {
			if (areBackupFilesValid()) {
				log.log(Level.WARNING, "Automatically restoring keystore files");
				// Files are copied only after the backups were proven to load.
				fileManager.copyAllBackupFiles();
				return true;
			}
			if(DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Backup files are not valid or don't exist yet, can't restore...");
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "Failed to restore backup files", e);
		}
		return false;
	}

	/**
	 * Try to restore backups and if it fails then backup and clean the corrupt
	 * files.
	 *
	 * @return if the  keystore files were restored
	 */
	private boolean tryToRestoreBackupFiles() {
		if(restoreBackupedKeystoreFiles()) {
			return true;
		}
		// This is reached only when restoring failed, so the current files are handled as corrupt.
		fileManager.backupAndCleanCorruptFiles();
		return false;
	}

	/**
	 * Writes the content of the key-store into the key-store file.
	 *
	 * @throws DynaTraceKeyStoreException
	 */
	private synchronized void writeAndCloseKeyStore() throws DynaTraceKeyStoreException {
		try {
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Writing and closing keystore...");
			}
			this.keystoreAccess.get().store(this.keyStoreLocation, saltFileLocation);
			// Access is closed after every store, so the cache never holds state newer than the
			// files.
			closeKeystoreAccess();
		} catch (Exception e) {
			throw new DynaTraceKeyStoreException("Failed to store keystore files", e);
		}
	}

	private synchronized void writeAndCloseKeyStore(String newMasterPw) throws DynaTraceKeyStoreException {
		try {
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Writing and closing keystore with new password...");
			}
			// Only this path writes with a password other than the default master key.
			this.keystoreAccess.get().store(this.keyStoreLocation, saltFileLocation, newMasterPw);
			closeKeystoreAccess();
		} catch (Exception e) {
			throw new DynaTraceKeyStoreException("Failed to store keystore files", e);
		}
	}

	private void closeKeystoreAccess() {
		this.keystoreAccess.set(null);
	}

	/**
	 * Changes the master password with which the Keystore is encrypted
	 *
	 * @param oldPassword
	 *                      the old password needed
	 * @param newPassword
	 *                      the new password
	 */
	protected synchronized void changeMasterPassword(String oldPassword, String newPassword) {
		if (DEBUG_KEYSTORE.getValue()) {
			log.log(Level.INFO, "Trying to change master password...");
		}
		// If access is already open, oldPassword is not checked; see ensureKeystoreIsOpen.
		ensureKeystoreIsOpen(oldPassword);
		writeAndCloseKeyStore(newPassword);
		if (DEBUG_KEYSTORE.getValue()) {
			log.log(Level.INFO, "Successfully changed master password...");
		}
	}

	/**
	 * Adds a password to the keystore. If <code>password</code> is empty, null
	 * or "", a potential existing entry will be removed. If no existing entry
	 * is found, nothing will happen. The parameter <code>identifier</code> is
	 * used to receive the passwort from the keystore <code>-> getPassword</code>.
	 *
	 * @param identifier
	 *                     identifying this entry in the keystore
	 * @param password
	 *                     password
	 * @throws DynaTraceKeyStoreException
	 */
	public final synchronized void addPassword(String identifier, String password) throws DynaTraceKeyStoreException {
		// An empty value cannot be stored. getPassword returns "" for a missing entry, so both
		// read back the same.
		if (password == null || password.isEmpty()) {
			deleteEntry(identifier);
		} else {
			addEntry(getSecretKey(password), identifier);
		}
	}

	/**
	 * Simple helper method that removes an entry from the keystore.
	 * 
	 * @param identifier
	 *                     identifying this entry in the keystore
	 * @throws DynaTraceKeyStoreException
	 */
	public final synchronized void removePassword(String identifier) throws DynaTraceKeyStoreException {
		deleteEntry(identifier);
	}

	/**
	 * Gets a password from the keystore. The parameter <code>identifier</code>
	 * is used to receive the password from the keystore.
	 *
	 * @param identifier
	 *                     identifying this entry in the keystore
	 * @return The password as a String
	 * @throws DynaTraceKeyStoreException
	 */
	public final synchronized String getPassword(String identifier) throws DynaTraceKeyStoreException {
		SecretKey sk = getEntry(identifier);
		if (sk == null) {
			// A missing entry yields "" rather than null, so callers cannot tell missing from
			// empty.
			return "";
		}
		// Decoding uses the same charset as getSecretKey; e.g. "é" is stored as 2 bytes and read
		// back as 1 character.
		return new String(sk.getEncoded(), KEYSTORE_ENCODING);
	}

	/**
	 * Adds an X509 certificate to the keystore. If the certificate is null, a
	 * potential existing entry will be removed. The parameter
	 * <code>identifier</code> is used to receive the certificate from the
	 * keystore <code>-> getCertificate</code>.
	 *
	 * @param identifier
	 *                     identifying this entry in the keystore
	 * @param cert
	 *                     certificate
	 * @throws DynaTraceKeyStoreException
	 */
	public final synchronized void addCertificate(String identifier, X509Certificate cert) throws DynaTraceKeyStoreException {
		// A null certificate deletes the entry.
		if (cert == null) {
			deleteEntry(identifier);
		} else {
			addCertEntry(identifier, cert);
		}
	}

	/**
	 * Gets a certificate from the keystore. The parameter
	 * <code>identifier</code> is used to receive the certificate from the
	 * keystore.
	 *
	 * @param identifier
	 *                     identifying this entry in the keystore
	 * @return The X509Certificate object representing the certificate
	 * @throws DynaTraceKeyStoreException
	 */
	public final synchronized X509Certificate getCertificate(String identifier) throws DynaTraceKeyStoreException {
		return getCertEntry(identifier);
	}

	/**
	 * Simple helper method that removes an entry from the keystore.
	 * 
	 * @param identifier
	 *                     identifying this entry in the keystore
	 * @throws DynaTraceKeyStoreException
	 */
	public final synchronized void removeCertificate(String identifier) throws DynaTraceKeyStoreException {
		deleteEntry(identifier);
	}

	/**
	 * Creates a SecretKeySpec from a plain text string. This is an easy way to
	 * create symmetric keys from console input alike.
	 *
	 * @param password
	 * @return
	 */
	private SecretKeySpec getSecretKey(String password) {
		// The password bytes are the key material itself. For example, "abc" becomes a 3-byte key
		// labeled PLAIN.
		return new SecretKeySpec(password.getBytes(KEYSTORE_ENCODING), CIPHER_ALGORITHM_PLAIN);
	}

	/**
	 * Adds an entry to the Dynatrace provided key-store without an individual
	 * key.
	 *
	 * @param secretKeySpec
	 *                        will be used by a cryptographic cipher to encrypt the data
	 * @param entryIdentifier
	 * @throws DynaTraceKeyStoreException
	 */
	final synchronized void addEntry(SecretKeySpec secretKeySpec, String entryIdentifier) throws DynaTraceKeyStoreException {
		addEntry(entryIdentifier, null, secretKeySpec);
	}

	/**
	 * Adds an entry to the Dynatrace provided key-store, protected with the
	 * given individual key, which may be null.
	 *
	 * @param individualKey
	 *                        Key that will be used to encrypt the entry. Can be null.
	 * @param secretKeySpec
	 *                        will be used by a cryptographic cipher to encrypt the data
	 * @param entryIdentifier
	 * @throws DynaTraceKeyStoreException
	 */
	final synchronized void addEntry(String entryIdentifier, String individualKey, SecretKeySpec secretKeySpec) throws DynaTraceKeyStoreException {
		// A null key is rejected here rather than stored as an empty entry.
		if (secretKeySpec == null) {
			throw new DynaTraceKeyStoreException("secret key spec is null. can't add to store.");
		}
		try {

			// Open, set, then write and close, so every add is persisted immediately.
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			this.keystoreAccess.get().setKeyEntry(entryIdentifier, secretKeySpec, individualKey);
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Added " + entryIdentifier + " to key-store.");
			}
			writeAndCloseKeyStore();
		} catch (KeyStoreException e) {
			throw new DynaTraceKeyStoreException(e);
		}
	}

	synchronized SecretKey getEntry(String entryIdentifier, String individualKey) throws DynaTraceKeyStoreException {
		// Null and empty identifiers are rejected before the store is opened.
		if (entryIdentifier == null || entryIdentifier.isEmpty()) {
			throw new DynaTraceKeyStoreException("identifier may not be null or empty.");
		}
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			// use java.security.Key.getFormat() to know how the Key is
			// encoded.
			SecretKey key = this.keystoreAccess.get().getKey(entryIdentifier, individualKey);
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Got " + entryIdentifier + " from key-store.");
			}
			return key;
		} catch (UnrecoverableKeyException e) {
			throw new DynaTraceKeyStoreException(e);
		} catch (KeyStoreException e) {
			throw new DynaTraceKeyStoreException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new DynaTraceKeyStoreException(e);
		}
	}

	synchronized SecretKey getEntry(String entryIdentifier) throws DynaTraceKeyStoreException {
		return getEntry(entryIdentifier, null);
	}

	/**
	 * Removes an entry from the keystore.
	 * @param identifier
	 * @throws DynaTraceKeyStoreException
	 */
	private synchronized void deleteEntry(String identifier) throws DynaTraceKeyStoreException {
		// StringUtils.isEmpty covers both null and "".
		if (StringUtils.isEmpty(identifier)) {
			throw new DynaTraceKeyStoreException("identifier may not be null or empty.");
		}
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			// If deleting fails, the write below is skipped and the failure is only logged.
			// Callers see no error.
			this.keystoreAccess.get().deleteEntry(identifier);
			writeAndCloseKeyStore();
		} catch (KeyStoreException e) {
			log.log(Level.INFO, "Password entry with " + identifier + " as identifier couldn't be deleted.");
		}
	}

	/**
	 * Returns the loaded keystore. For basic usage use getEntry instead.
	 *
	 * @return the loaded keystore.
	 */
	public synchronized KeyStore getLoadedKeyStore() {
		ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
		// The returned object belongs to the cached access. The next write drops that access, and
		// later calls load a new KeyStore.
		return keystoreAccess.get().getKeyStore();
	}

	/**
	 * Adds a certificate to the keystore.
	 * 
	 * @param entryIdentifier
	 *                          identifying this entry in the keystore
	 * @param cert
	 *                          certificate
	 * @throws DynaTraceKeyStoreException
	 */
	final synchronized void addCertEntry(String entryIdentifier, Certificate cert) throws DynaTraceKeyStoreException {
		// A null certificate is rejected here; addCertificate turns null into a delete before
		// reaching this.
		if (cert == null) {
			throw new DynaTraceKeyStoreException("Certificate is null. can't add to store.");
		}
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			this.keystoreAccess.get().setCertEntry(entryIdentifier, cert);
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Added " + entryIdentifier + " to key-store.");
			}
			writeAndCloseKeyStore();
		} catch (KeyStoreException e) {
			throw new DynaTraceKeyStoreException(e);
		}
	}

	/**
	 * Return a {@link X509Certificate certificate} object for the associated
	 * entry
	 * 
	 * @param entryIdentifier
	 *                          identifying this entry in the keystore
	 * @return the certificate for the associated entry
	 * @throws DynaTraceKeyStoreException
	 */
	synchronized X509Certificate getCertEntry(String entryIdentifier) throws DynaTraceKeyStoreException {
		// Null and empty identifiers are rejected before the store is opened.
		if (entryIdentifier == null || entryIdentifier.isEmpty()) {
			throw new DynaTraceKeyStoreException("Unable to get certificate. Identifier may not be null or empty.");
		}
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			X509Certificate cert = this.keystoreAccess.get().getCert(entryIdentifier);

			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Got " + entryIdentifier + " from key-store.");
			}
			return cert;
		} catch (KeyStoreException e) {
			throw new DynaTraceKeyStoreException(e);
		}
	}

	/**
	 * Certificates of a chain stored with {@link #addCertificateChain(X509Certificate[], String)}
	 * are entries named alias#0 (the peer's own certificate), alias#1, ...
	 */
	private static final String CHAIN_ENTRY_SEPARATOR = "#";

	/**
	 * Stores the chain under the alias, one certificate entry per certificate.
	 */
	public final synchronized void addCertificateChain(X509Certificate[] chain, String alias) throws DynaTraceCryptoException {
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			List<String> oldEntries = getChainEntryNames(this.keystoreAccess.get().getKeyStore(), alias);
			for (int i = 0; i < chain.length; i++) {
				this.keystoreAccess.get().setCertEntry(alias + CHAIN_ENTRY_SEPARATOR + i, chain[i]);
			}
			// Entries of a longer old chain are deleted after the new ones are set, since a delete
			// makes the access refuse further certificates until the store is written.
			for (int i = chain.length; i < oldEntries.size(); i++) {
				this.keystoreAccess.get().deleteEntry(oldEntries.get(i));
			}
			writeAndCloseKeyStore();
		} catch (KeyStoreException e) {
			throw new DynaTraceCryptoException("unable to store certificate chain for [" + alias + "]", e);
		}
	}

	/**
	 * Removes the chain stored under the alias and a single certificate stored under the alias
	 * itself. A private key entry of that name stays.
	 */
	public final synchronized void removeCertificateChain(String alias) throws DynaTraceCryptoException {
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			KeyStore keyStore = this.keystoreAccess.get().getKeyStore();
			boolean removed = false;
			for (String entry : getChainEntryNames(keyStore, alias)) {
				this.keystoreAccess.get().deleteEntry(entry);
				removed = true;
			}
			if (keyStore.isCertificateEntry(alias)) {
				this.keystoreAccess.get().deleteEntry(alias);
				removed = true;
			}
			if (removed) {
				writeAndCloseKeyStore();
			}
		} catch (KeyStoreException e) {
			throw new DynaTraceCryptoException("unable to remove certificate chain of [" + alias + "]", e);
		}
	}

	/**
	 * @return true if exactly this chain is stored under the alias
	 */
	public final synchronized boolean certificateChainIsAlreadyImported(X509Certificate[] chain, String alias) throws DynaTraceCryptoException {
		return Arrays.equals(chain, getCertificateChain(alias));
	}

	/**
	 * @return true if neither a chain nor a single certificate is stored under the alias
	 */
	public final synchronized boolean containsNoClientCertificate(String alias) throws DynaTraceCryptoException {
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			KeyStore keyStore = this.keystoreAccess.get().getKeyStore();
			return getChainEntryNames(keyStore, alias).isEmpty() && !keyStore.isCertificateEntry(alias);
		} catch (KeyStoreException e) {
			throw new DynaTraceCryptoException("unable to read certificates of [" + alias + "]", e);
		}
	}

	/**
	 * A legacy certificate is a single certificate stored under the alias itself (see
	 * {@link #addCertificate(String, X509Certificate)}).
	 * 
	 * @return true if the alias holds a legacy certificate and the supplied chain contains it
	 */
	public final synchronized boolean checkForLegacyCertificatesOfThisAliasAndReplacedBySuppliedChain(X509Certificate[] chain, String alias)
			throws DynaTraceCryptoException {
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			KeyStore keyStore = this.keystoreAccess.get().getKeyStore();
			if (!keyStore.isCertificateEntry(alias)) {
				return false;
			}
			return Arrays.asList(chain).contains(keyStore.getCertificate(alias));
		} catch (KeyStoreException e) {
			throw new DynaTraceCryptoException("unable to read certificates of [" + alias + "]", e);
		}
	}

	/**
	 * @return true if a private key is stored under the alias whose certificate chain is the
	 *         supplied one
	 */
	public final synchronized boolean alreadyContainsPrivateKeyWithAccordingChainAndShouldBeImported(X509Certificate[] chain, String alias)
			throws DynaTraceCryptoException {
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			KeyStore keyStore = this.keystoreAccess.get().getKeyStore();
			return keyStore.isKeyEntry(alias) && Arrays.equals(chain, keyStore.getCertificateChain(alias));
		} catch (KeyStoreException e) {
			throw new DynaTraceCryptoException("unable to read private key of [" + alias + "]", e);
		}
	}

	/**
	 * Asks the user whether the chain that the host presented may be stored under the alias. A
	 * keystore with nobody to ask declines; a keystore of an interactive program overrides this.
	 * 
	 * @return true if the user accepted the chain
	 */
	public boolean askClientForCertificateChainConfirmation(X509Certificate[] chain, String alias, String hostname) throws DynaTraceCryptoException {
		log.log(Level.INFO, "nobody to confirm the certificate chain of host [" + hostname + "] for [" + alias + "], declining");
		return false;
	}

	private X509Certificate[] getCertificateChain(String alias) throws DynaTraceCryptoException {
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			KeyStore keyStore = this.keystoreAccess.get().getKeyStore();
			List<String> names = getChainEntryNames(keyStore, alias);
			X509Certificate[] chain = new X509Certificate[names.size()];
			for (int i = 0; i < chain.length; i++) {
				chain[i] = (X509Certificate) keyStore.getCertificate(names.get(i));
			}
			return chain;
		} catch (KeyStoreException e) {
			throw new DynaTraceCryptoException("unable to read certificate chain of [" + alias + "]", e);
		}
	}

	private static List<String> getChainEntryNames(KeyStore keyStore, String alias) throws KeyStoreException {
		List<String> names = new ArrayList<String>();
		while (keyStore.isCertificateEntry(alias + CHAIN_ENTRY_SEPARATOR + names.size())) {
			names.add(alias + CHAIN_ENTRY_SEPARATOR + names.size());
		}
		return names;
	}

	/**
	 * Stores the private key and its certificate chain under the entry's alias.
	 */
	final synchronized void addPrivateKeyEntry(DynaTracePrivateKeyEntry entry) throws DynaTraceKeyStoreException {
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			this.keystoreAccess.get().setPrivateKeyEntry(entry.getAlias(), entry.getKey(), entry.getCertChain());
			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Added private key " + entry.getAlias() + " to key-store.");
			}
			writeAndCloseKeyStore();
		} catch (KeyStoreException e) {
			throw new DynaTraceKeyStoreException(e);
		}
	}

	/**
	 * @return the private key stored under the alias with its certificate chain, or null if there
	 *         is none
	 */
	final synchronized DynaTracePrivateKeyEntry getPrivateKeyEntry(String alias) throws DynaTraceKeyStoreException {
		try {
			ensureKeystoreIsOpen(getKeyStoreDefaultMasterKey());
			KeyStore keyStore = this.keystoreAccess.get().getKeyStore();
			if (!keyStore.isKeyEntry(alias)) {
				return null;
			}
			PrivateKey key = this.keystoreAccess.get().getPrivateKey(alias);
			if (key == null) {
				return null;
			}
			Certificate[] chain = keyStore.getCertificateChain(alias);
			return new DynaTracePrivateKeyEntry(alias, key, Arrays.copyOf(chain, chain.length, X509Certificate[].class));
		} catch (GeneralSecurityException e) {
			throw new DynaTraceKeyStoreException(e);
		}
	}

	File getKeyStoreLocation() {
		return keyStoreLocation;
	}

	File getSaltFileLocation() {
		return saltFileLocation;
	}

	File getKeyStoreBackupLocation() {
		return keyStoreBackupLocation;
	}

	File getSaltFileBackupLocation() {
		return saltFileBackupLocation;
	}
}
