package com.dynatrace.diagnostics.keystore;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;

/**
 * This class represents a salt and handles storing it to and restoring it
 * from a file.
 *
 */
class KeyStoreSalt {
	
	/**
	 * This is the length of the key if for the JCE policies there are
	 * restrictions active.<br>
	 * In general the key length can vary from {@link #RESTRICTED_MASTER_KEY_LENGTH}
	 * to {@link #UNRESTRICTED_MASTER_KEY_LENGTH}.
	 */
    private static final int RESTRICTED_MASTER_KEY_LENGTH = 56;

    /**
     * This is the length of the key if there are no restrictions from the JCE
     * policies active.<br>
     * In general the key length can vary from
     * {@link #RESTRICTED_MASTER_KEY_LENGTH} to
     * {@link #UNRESTRICTED_MASTER_KEY_LENGTH}.
     */
    private static final int UNRESTRICTED_MASTER_KEY_LENGTH = 256;
 
    /**
     * This is the allowed AES key length if the JCE policies are restricted.
     */
    private static final int RESTRICTED_AES_KEY_LENGTH = 128;

    /**
     * This is the allowed AES key length if the JCE policies are not
     * restricted.
     */
    private static final int UNRESTRICTED_AES_KEY_LENGTH = 256;

    /**
     * Salt sizes in bytes. With the 4-byte flag appended, a current file is 14 or 24 bytes long.
     * The legacy format holds the salt alone (10 or 20 bytes), so the file length alone tells the
     * two formats apart.
     */
    private static final int RESTRICTED_SALT_LENGTH = 10;
    private static final int UNRESTRICTED_SALT_LENGTH = 20;
    private static final int FLAG_LENGTH = 4;

    private static final Logger log = Logger.getLogger(KeyStoreSalt.class.getName());
	protected static final DebugFlagUtils.DebugFlag DEBUG_KEYSTORE = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugKeyStore", false);

	private final byte[] salt;
	private final boolean restrictedSize;

	private KeyStoreSalt(byte[] salt, boolean keySizeRestricted) {

		this.salt = salt;
		this.restrictedSize = keySizeRestricted;
	}

	static KeyStoreSalt createRandomSalt() throws DynaTraceKeyStoreException {
		boolean limitedKey = isJCELimited();
		return new KeyStoreSalt(generateSalt(limitedKey), limitedKey);
	}

	/**
	 * Get the salt as byte[].
	 * 
	 * @return byte[]: the salt as array
	 */
	byte[] getSaltArray() {
		// Returns a copy, so callers cannot alter the salt that equals and hashCode depend on.
		return Arrays.copyOf(salt, salt.length);
	}

	boolean isKeySizeRestricted() {
		return restrictedSize;
	}

	/**
	 * Stores the salt to a file.
	 * @param saltFile the salt file.
	 */
	void storeSaltToFile(File saltFile) {
		
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(saltFile));
			IOUtils.write(salt, bos);
			IOUtils.write(getKeySizeRestrictionFlag(), bos);
			bos.close();

			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO,
						"Wrote salt to file " + saltFile.getAbsolutePath()
								+ " with size is restricted = "
								+ isKeySizeRestricted());
			}

		} catch (FileNotFoundException e) {
			throw new DynaTraceKeyStoreException(e);
		} catch (IOException e) {
			throw new DynaTraceKeyStoreException(e);
		} finally {
			IOUtils.closeQuietly(bos);
		}
	}

    private byte[] getKeySizeRestrictionFlag() {
        // ByteBuffer writes big-endian, so 56 is stored as 00 00 00 38 and 256 as 00 00 01 00.
        return ByteBuffer.allocate(FLAG_LENGTH).putInt(restrictedSize?RESTRICTED_MASTER_KEY_LENGTH:UNRESTRICTED_MASTER_KEY_LENGTH).array();
    }

	/**
	 * Generates a random sequence of bytes for use as a salt.
	 * 
	 * @param limitedKey
	 *            is the key length limited (based on the current JCE policy)
	 *            or not?
	 * @return byte[] - this is the salt
	 * @throws DynaTraceKeyStoreException
	 */
	private static byte[] generateSalt(boolean limitedKey) throws DynaTraceKeyStoreException {
		// The salt length follows the JCE policy at creation time and stays fixed for this salt.
		byte[] saltArray = new byte[limitedKey ? RESTRICTED_SALT_LENGTH
				: UNRESTRICTED_SALT_LENGTH];
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(saltArray);

		if (DEBUG_KEYSTORE.getValue()) {
			log.log(Level.INFO,
					"Creating random salt of "
							+ (limitedKey ? "limited" : "unlimited")
							+ " length and the actual size of "
							+ saltArray.length);
		}

		return saltArray;
	}

	/**
	 * Creates a {@link KeyStoreSalt} from the salt file and checks its
	 * consistency.
	 * 
	 * @param saltFile
	 *            a {@link File} to read the salt from.
	 * @return the {@link KeyStoreSalt} read from the file.
	 * @throws DynaTraceKeyStoreException
	 * @throws BrokenKeystoreFileException
	 */
	static KeyStoreSalt restoreSaltFromFile(File saltFile) throws DynaTraceKeyStoreException, BrokenKeystoreFileException {
		KeyStoreSalt restoredSalt = restoreFromDisk(saltFile);
		sanityCheckKeySize(restoredSalt);
		return restoredSalt;
	}

	private static KeyStoreSalt restoreFromDisk(File saltFile) throws BrokenKeystoreFileException {
		byte[] content = null;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(saltFile));
			content = IOUtils.toByteArray(bis);
			// A 10- or 20-byte file is read as the legacy format; any other length goes to
			// restoreInternal, which rejects it unless it is 14 or 24 bytes. An empty file ends up
			// there with size -4.
			return content.length != RESTRICTED_SALT_LENGTH && content.length != UNRESTRICTED_SALT_LENGTH ? restoreInternal(content)
					: migrateFrom60(content);
		} catch (IOException e1) {
			throw new BrokenKeystoreFileException(e1);
		} finally {
			IOUtils.closeQuietly(bis);
		}
	}
	
	private static KeyStoreSalt restoreInternal(byte[] content) throws BrokenKeystoreFileException {
		int size = content.length - FLAG_LENGTH;
		if (size <= 0 || size != UNRESTRICTED_SALT_LENGTH && size != RESTRICTED_SALT_LENGTH) {
			throw new BrokenKeystoreFileException("The salt file is corrupted, the salt length is " + size);
		}

		byte[] salt = Arrays.copyOf(content, size);
		// Any flag value other than 56 counts as unrestricted.
		boolean keySizeRestricted = isKeySizeRestricted(Arrays.copyOfRange(content, size, content.length));

		if (DEBUG_KEYSTORE.getValue()) {
			log.log(Level.INFO, "Internally restored salt of size = " + size + " and with keySizeRestricted = " + keySizeRestricted);
		}

		return new KeyStoreSalt(salt, keySizeRestricted);
	}
	
	private static KeyStoreSalt migrateFrom60(byte[] salt) {
		log.log(Level.INFO, "Old salt format present, trying to migrate to new format...");
		Charset enc = Charset.defaultCharset();
		// The legacy salt is decoded with the platform default charset and re-encoded with
		// KEYSTORE_ENCODING. When the two charsets differ, the resulting bytes and their length
		// can differ from the file content.
		byte[] legacySalt = new String(salt, enc).getBytes(DynatraceKeyStore.KEYSTORE_ENCODING);
		// The restriction is taken from the legacy file length, not from the current JCE policy.
		boolean keySizeRestricted = salt.length == RESTRICTED_SALT_LENGTH;
		return new KeyStoreSalt(legacySalt, keySizeRestricted);
	}
	
	private static void sanityCheckKeySize(KeyStoreSalt restoredSalt) throws BrokenKeystoreFileException {
		// Only one direction is rejected: an unrestricted salt under a limited policy. A
		// restricted salt remains usable after the policy becomes unlimited.
		if (isJCELimited() && !restoredSalt.isKeySizeRestricted()) {
			throw new BrokenKeystoreFileException("The unlimited JCE policy has been removed, can't create keys with the former key-length.");
		}
	}

	private static boolean isKeySizeRestricted(byte[] flag) {
		return  ByteBuffer.wrap(flag).getInt() == RESTRICTED_MASTER_KEY_LENGTH;
	}

	/**
	 * Returns true of if the current JCE policy only allows AES keys of size
	 * {@link #RESTRICTED_AES_KEY_LENGTH}.
	 * 
	 * @return whether restrictions exist or not
	 */
	public static boolean isJCELimited() {
		try {
			// Any maximum other than 128 is treated as unlimited.
			return (Cipher.getMaxAllowedKeyLength("AES") == RESTRICTED_AES_KEY_LENGTH);
		} catch (NoSuchAlgorithmException e) {
			// log and return the safe value
			log.log(Level.WARNING, "aes cipher could not be instantiated", e);
			// A missing AES cipher counts as limited, which selects the smaller lengths.
			return true;
		}
	}

	/**
	 * @return the allowed key length, depending on the allowance of the JCE
	 *         policies.
	 */
	public static int getAllowedKeyLength() {
		return isJCELimited() ? RESTRICTED_AES_KEY_LENGTH : UNRESTRICTED_AES_KEY_LENGTH;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses. Both equals and hashCode compare the
		// salt by content, which KeystoreAccess relies on to detect a replaced salt.
		result = prime * result + (restrictedSize ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(salt);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KeyStoreSalt other = (KeyStoreSalt) obj;
		if (restrictedSize != other.restrictedSize)
			return false;
		if (!Arrays.equals(salt, other.salt))
			return false;
		return true;
	}
}
