/*
 * Keeps a single password keystore per process, backed by three files in the keystore folder under
 * a root directory: the store, its salt and its master key, each with a backup copy.
 * createInstance builds the instance on its first call and returns that same instance afterwards;
 * getInstance works only after that, and destroyInstance clears it so the next createInstance
 * builds a new one. When the platform is not running, or either of two system properties is set,
 * the constructors first overwrite the three files with fixed built-in contents. The master key is
 * read from the key file, or generated and written there on first use.
 */
package com.dynatrace.diagnostics.keystore;

import com.dynatrace.diagnostics.sdk.osgi.Platform;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;

public class PasswordKeyStore extends DynatraceKeyStore {

	/**
	 * Backup names wrap the live name, so "dt_pwdstore.salt" becomes ".dt_pwdstore.salt.bkp".
	 */
	private static final String BKP_PREFIX = ".";
	private static final String BKP_POSTFIX = ".bkp";

	private static final String DT_PWDSTORE_BKS = "dt_pwdstore.bks";
	private static final String DT_PWDSTORE_SALT = "dt_pwdstore.salt";

	private static final String DT_PWDSTORE_KEY = "dt_pwdstore.key";
	/**
	 * Volatile so that getInstance, which is not synchronized, sees an instance published by the
	 * synchronized createInstance.
	 */
	private static volatile PasswordKeyStore selfReference = null;

	private PasswordKeyStore(final String rootPath) {
		super(new File(rootPath, DynatraceKeyStore.DEFAULT_KEYSTORE_PATH));

		// The files are overwritten when the platform is not running, when the integration-test
		// property parses as true, or when the instance property is set to any value.
		if( !Platform.isRunning() || Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.integrationtest.sud", "false"))  || System.getProperty("com.dynatrace.diagnostics.instance", null ) != null ) {
			copyPasswordKeyStore();
		}
	}

	private PasswordKeyStore() {
		super(new File(Platform.getRootPathWithTemporaryFallback(DEFAULT_KEYSTORE_PATH), DynatraceKeyStore.DEFAULT_KEYSTORE_PATH));
		if( !Platform.isRunning() || Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.integrationtest.sud", "false")) || System.getProperty("com.dynatrace.diagnostics.instance", null ) != null ) {
			copyPasswordKeyStore();
		}
	}

	/**
	 * rootPath only matters on the first call; later calls return the existing instance even if it
	 * was built for another root, and null selects the platform's root.
	 */
	public static synchronized PasswordKeyStore createInstance(final String rootPath) throws DynaTraceKeyStoreException {
		if(selfReference == null) {
			selfReference = rootPath == null ? new PasswordKeyStore() : new PasswordKeyStore(rootPath);
		}
		return selfReference;
	}

	/**
	 * @return the password keystore of this process: the one already open, else a new one under
	 *         the root path (the platform's root if null)
	 */
	public static PasswordKeyStore getCorrectPasswordKeyStore(final String rootPath) throws DynaTraceKeyStoreException {
		return createInstance(rootPath);
	}

	/**
	 * Throws until createInstance has run, and again after destroyInstance.
	 */
	public static PasswordKeyStore getInstance() throws DynaTraceKeyStoreException {
		if(selfReference == null) {
			throw new DynaTraceKeyStoreException("key store was not initialized.");
		}
		return selfReference;
	}
	
	/**
	 * Not synchronized; the next createInstance builds a new instance, whose constructor may
	 * rewrite the files again.
	 */
	public static void destroyInstance() {
		selfReference = null;
	}

	/**
	 * Writes the store, then the salt, then the key file, replacing any existing files; an
	 * IOException is only printed, so construction goes on with whatever was written before the
	 * failure.
	 */
	private void copyPasswordKeyStore() {
		if (DEBUG_KEYSTORE.getValue()) {
			log.log(Level.INFO, "Copying keystore from source to file. This may only happen in test cases!");
		}
		try {
			FileUtils.writeByteArrayToFile(getKeyStoreLocation(), Base64.decodeBase64("AAAAAQAAABQY5D7bnbIbkea3Ujiqfx6HYKaE/gAABoEAP6LvXUpm+GBprlbCamwo2DIROKVAe3Da9SASrLUR8reOAYV5UujQvHzkLrnDXWzXt4ETJSFpBKOGxczsXk4NjFZsGYPIn2zrSFGSvubES3eYaolUQvwymemhUZ+qHcNLFLeCR8ct1tJYEfHrZV3ynkTVe7x6GRMr3v1Zeja9RTdtDlN1a3Ap0u5fwlhRBYdZhtsi3MI1ZtvBYkmRkTOxfQNY3LoEnGzGfjuqWutKlcwA6J3nPpyqXeP+7IbR/uiOFXhcB9orHcmkd07mn3Syk5Vn5FXTXIRHY3TPpkIvylXxkMh6B2TP9s5TiYT/I1CdEBXPNuXR/KlWrZyIjML3hYtjZ/N4KDgIThBIA9Q4RTki8fefODNDUmpSI/KSpDC8ncB1G9rYPlqFn74+6BMnb/rle6S66Rz0BBzA5egZ/3vhbGXgNwivr4Wcm/QBXquRclTeYU8mI7Cx5u7t2w9sdVQ+X3qZVsrt6NfajfrRH+Hp4stRg98657Kzva6t+9PP1myu3USXgNX8/0gQcmhbJi2GhKIZA6Pm9eWA+YluakE3RKtKD9WfLPyppdNt62y2BjGwX5ZLCErTpAbHQ8FPc+qlxKlceTMmG2+RvQve7RWMD3hxJR4YDTP4s5TmhA6gzaaSZkAAfu6VrXF1eK0O4cuwt1ylZnwBYS5AOHFPViFkzrruSxmJ7sUSosSgGRKThdIJvkeSygmdQid/UsVZM9I5LtynfuQtC/CzQ4CoMHgawNowzNJEf9eaxD/3viyfqLJWyzPkxkRYhaDbqwoh0Nc9mlqKQNruPbglfD3yYx90CLp9E2PCDMbaRB3qNR8y6TrUKzWaXgGnptR2xCOoq1pZxBxaycJM7lYjdKezxg=="));
			FileUtils.writeByteArrayToFile(getSaltFileLocation(), Base64.decodeBase64("8s4ov+Gd2eahHwAAADg="));
			FileUtils.writeByteArrayToFile(getKeyFileLocation(), Base64.decodeBase64("fpP54ixHr512HlEY92yRAg=="));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getDynatraceSaltBackupFile() {
		return BKP_PREFIX + getDynatraceSaltFile() + BKP_POSTFIX;
	}

	@Override
	protected String getDynatraceSaltFile() {
		return DT_PWDSTORE_SALT;
	}

	@Override
	protected String getDynatraceBksBackupFile() {
		return BKP_PREFIX + getDynatraceBksFile() + BKP_POSTFIX;
	}

	@Override
	protected String getDynatraceBksFile() {
		return DT_PWDSTORE_BKS;
	}

	protected String getDynatraceKeyFile() {
		return DT_PWDSTORE_KEY;
	}


	protected String getDynatraceKeyBackupFile() {
		return BKP_PREFIX + getDynatraceKeyFile() + BKP_POSTFIX;
	}

	/**
	 * Built from getPath() and the key file name each time it is called; both
	 * getKeyStoreDefaultMasterKey and copyPasswordKeyStore rely on it.
	 */
	private File getKeyFileLocation() {
		return new File(getPath(), DT_PWDSTORE_KEY);
	}
	
	
	/**
	 * Returns null if no key could be generated or the encoding is unsupported; the file is read
	 * again on every call, with no caching.
	 */
	@Override
	protected String getKeyStoreDefaultMasterKey() {
	
		String key = null;
		try{
			// On first use, the key is written to its file and the master password is changed from
			// the empty string to the key's text before the key is returned.
			if (!getKeyFileLocation().exists()) {
				SecretKey secKey = generateSecretKey();
				if (null != secKey) {
					getFileManager().writeSecretKeyToFile(getKeyFileLocation(), secKey);
					changeMasterPassword("",new String(secKey.getEncoded(), "UTF-8"));
					key = new String(secKey.getEncoded(), "UTF-8");
				} else {
					log.log(Level.SEVERE,
							"Generated secret key is null! This may not happen...");
				}
			} else {
				key = new String (getFileManager().readSecretKeyFromFile(getKeyFileLocation()), "UTF-8");
			}
		}catch(UnsupportedEncodingException e){
			log.log(Level.WARNING, "Encoding not supprted", e);
		}
		
		return key;
	
	}

	/**
	 * Unlike the server store, the key file is listed too, so all three files get backups.
	 */
	@Override
	protected Map<File, File> getListOfFilesWithAccordingBackupFiles() {
		HashMap<File, File> files = new HashMap<File, File>();
		
		files.put(new File(keyStorePath, getDynatraceBksFile()),new File(keyStorePath, getDynatraceBksBackupFile()));
		files.put(new File(keyStorePath, getDynatraceSaltFile()),new File(keyStorePath, getDynatraceSaltBackupFile()));
		files.put(new File(keyStorePath, getDynatraceKeyFile()),new File(keyStorePath, getDynatraceKeyBackupFile()));
		
		return files;
	}

}
