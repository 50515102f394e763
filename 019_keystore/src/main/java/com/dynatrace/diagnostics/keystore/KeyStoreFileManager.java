package com.dynatrace.diagnostics.keystore;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

import org.apache.commons.io.IOUtils;

/**
 * 
 * This class provides functions to handle the files which comprise a the
 * {@link DynatraceKeyStore}.
 * 
 * 
 */
public class KeyStoreFileManager {

	/**
	 * Name of the directory created below keyStorePath that receives the moved keystore files.
	 */
	private static final String REINIT_DIR = "keystore_reinit";
	private static final String REINIT = ".reinit";
	protected static final DebugFlagUtils.DebugFlag DEBUG_KEYSTORE = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugKeyStore", false);
    protected static Logger log = Logger.getLogger(KeyStoreFileManager.class.getName());
    
	private File keyStorePath;
	private Map<File, File> keyStoreFiles;

	/**
	 * Creates an instance of {@code KeyStoreFileManager}
	 * 
	 * @param keyStoreFilesAndAccordingBackups
	 *            A {@link Map}, representing the files which make up the
	 *            keyStore, and an according back according structure.
	 *            <p>
	 *            The <b>keys</b> have to represent the real keyStore files (like
	 *            {@literal KS_ENC.keystore}) and the <b>values</b> the
	 *            according backup structure (like {@literal KS_ENC.keystore.bak}
	 *            )
	 * 
	 * @param keyStorePath
	 *            A {@link File} pointing to the directory in which the reinit
	 *            directory is created.
	 */
    public KeyStoreFileManager(Map<File, File> keyStoreFilesAndAccordingBackups, File keyStorePath) {

		this.keyStoreFiles = keyStoreFilesAndAccordingBackups;
		this.keyStorePath = keyStorePath;

	}

	/**
	 * Checks whether all of the backup files referenced in the keyStoreFiles
	 * {@link Map} exist in the filesystem.
	 * 
	 * @return true if all files exist, false if at least one file is missing.
	 */
	public boolean allFilesExist() {

		// Only the backup side (the map values) is checked, while the logged path is the matching
		// keystore file. An empty map returns true.
		Set<File> keySet = keyStoreFiles.keySet();
		for (File f : keySet) {

			File backupFile = keyStoreFiles.get(f);
			if (!backupFile.exists()) {

				if (DEBUG_KEYSTORE.getValue()) {
					log.log(Level.INFO,
							"Missing file " + f.getAbsolutePath());
				}

				return false;
			}
		}

		return true;
	}

	/** Creates a backup of all files listed in the keyStoreFiles {@link Map} */
	public void backupKeystoreFiles() {

		// check if all Files exist
		Set<File> keySet = keyStoreFiles.keySet();
		// All originals must exist before anything is copied, so the backups are only refreshed
		// from a full set of keystore files.
		for (File f : keySet) {

			// if the key file does not exist, don't do any backup, because only
			// a full set of keyfiles should be backed up
			if (!f.exists()) {

				if (DEBUG_KEYSTORE.getValue()) {
					log.log(Level.INFO,
							"Could not successfully backup file "
									+ f.getAbsolutePath());
				}
				return;
			}
		}
		// copy all files
		try {

			keySet = keyStoreFiles.keySet();
			for (File f : keySet) {
				// Guava's Files.copy overwrites the backup. An IOException ends the loop at that
				// file, so backups copied before it are already replaced. The error is logged, not
				// thrown.
				Files.copy(f, keyStoreFiles.get(f));
			}

			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO, "Successfully backuped keystore files...");
			}
		} catch (IOException e) {
			log.log(Level.WARNING, "Failed to backup keystore files", e);
		}

	}

	/**
	 * Moves the corrupt keystore files into the reinit directory and deletes
	 * the remaining keystore and backup files, so that the keyStore can be
	 * recreated.
	 */
	 public void backupAndCleanCorruptFiles() {

		if (DEBUG_KEYSTORE.getValue()) {
			log.log(Level.INFO, "Renaming and deleting all corrupt files...");
		}
		// The move comes first so the corrupt originals survive in the reinit directory. The
		// delete step then removes whatever the move left at the old paths, together with every
		// backup.
		renameAllFiles();
		deleteAllFiles();
	}

	/** Moves all keystore files into the reinit directory below #keyStorePath */
	private void renameAllFiles() {
		File reinitDir = new File(keyStorePath, REINIT_DIR);
		// The result is ignored; a directory that already exists is fine.
		reinitDir.mkdirs();

		// move the original files to the reinit dir
		Set<File> keySet = keyStoreFiles.keySet();

		for (File f : keySet) {
			// The result of renameTo is not checked; a file that was not moved is still deleted by
			// deleteAllFiles.
			f.renameTo(new File(reinitDir, f.getName() + REINIT));
		}
	}

	/** Deletes all keystore files and their backups */
	private void deleteAllFiles() {

		Set<File> keySet = keyStoreFiles.keySet();
		for (File f : keySet) {

			// delete the original files
			f.delete();

			// delete the backup files
			File backup = keyStoreFiles.get(f);
			// Backups are removed as well, so the next start cannot restore the corrupt state from
			// them.
			backup.delete();
		}
	}

	/**
	 * Copies all backup files listed in the keyStoreFiles {@link Map} to the
	 * original keystore files.
	 * 
	 * @throws IOException
	 */
	public void copyAllBackupFiles() throws IOException {

		Set<File> keySet = keyStoreFiles.keySet();
		for (File f : keySet) {

			// copy the backup file to the original file
			Files.copy(keyStoreFiles.get(f), f);
		}
	}

    /**
     * Read from file
     * 
     * @param keyFile
     *            the file to read from
     * @return the bytes read from the file
     * @throws DynaTraceKeyStoreException
     */
    public byte[] readSecretKeyFromFile(File keyFile)
			throws DynaTraceKeyStoreException {
		InputStream is = null;
		byte[] result = null;
		try {
			is = new BufferedInputStream(new FileInputStream(keyFile));
			// The whole file is read into memory. The stream is closed in the finally block on
			// every path.
			result = IOUtils.toByteArray(is);

		} catch (FileNotFoundException e) {
			throw new DynaTraceKeyStoreException(e);

		} catch (IOException e) {
			throw new DynaTraceKeyStoreException(e);

		} finally {

			IOUtils.closeQuietly(is);
		}

		if (DEBUG_KEYSTORE.getValue()) {
			log.log(Level.INFO,
					"Successfully read secret key from file " + keyFile.getAbsolutePath());
		}

		return result;
	}

	/**
     * Write secretKey to a file.
     * 
     * @param keyFile
     *            the file to write the secretKey to
     * @param secKey
     *            the secretKey do write to a file
     * @throws DynaTraceKeyStoreException
     */
    public void writeSecretKeyToFile(File keyFile, SecretKey secKey)
			throws DynaTraceKeyStoreException {
		OutputStream os = null;

		try {
			os = new BufferedOutputStream(new FileOutputStream(keyFile));
			// Only the raw encoded key bytes are written, with no length or algorithm header.
			// FileOutputStream truncates an existing file, and the buffered bytes are flushed by
			// the close right after the write, so a flush error is reported.
			IOUtils.write(secKey.getEncoded(), os);
			os.close();

			if (DEBUG_KEYSTORE.getValue()) {
				log.log(Level.INFO,
						"Successfully wrote secret key to file " + keyFile.getAbsolutePath());
			}

		} catch (FileNotFoundException e) {
			throw new DynaTraceKeyStoreException(e);

		} catch (IOException e) {
			throw new DynaTraceKeyStoreException(e);

		} finally {

			IOUtils.closeQuietly(os);
		}
	}

}
