package com.dynatrace.diagnostics.util.modern;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Hands out files and directories directly under tmpPath and counts the ones in use in usageCount.
 * When the count drops back to zero, tmpPath and everything below it is deleted.
 */
public class TemporaryFileManager {

    private static Logger log = Logger.getLogger(TemporaryFileManager.class.getName());
    /**
     * Static, so every instance shares this lock, while usageCount is per instance.
     */
    private static final Object mutex = new Object();
    
	public static final String TEMP_FILE_EXTENSION = ".tmp"; //$NON-NLS-1$
	
	/**
	 * Clears tempPath, recreates it, checks that files can be written, and then works in its
	 * "managed" subdirectory. That subdirectory is not created here; it is created by the first
	 * startUsing call.
	 */
	public static TemporaryFileManager createAndInit(File tempPath) {
		if(tempPath.exists()) {
			if(!FileTools.deleteDirectory(tempPath)) {
				log.warning("Unable to clear temporary directory: "+tempPath.getAbsolutePath()); //$NON-NLS-1$
			}
		}
		
		// Asserts run only with -ea. If clearing failed, mkdirs() returns false for the still
		// existing directory, so the exception below is thrown instead.
		assert(!tempPath.exists()) : "Path " + tempPath + " should not exist after deleting!"; //$NON-NLS-1$ //$NON-NLS-2$
		if(!tempPath.mkdirs()) {
			throw new IllegalArgumentException("Unable to create temporary directory at location "+tempPath.getAbsolutePath()+"!"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(!FileTools.canCreateFileInDirectory(tempPath)) {
			throw new IllegalArgumentException("Can not create files in directory: "+tempPath.getAbsolutePath()); //$NON-NLS-1$
		}
		return new TemporaryFileManager(new File(tempPath, "managed")); //$NON-NLS-1$
	}

    /**
     * Changed only while holding mutex. It rises on each successful start call and falls on each
     * end call that passes its checks.
     */
    private int usageCount = 0;

    private final File tmpPath;

    public TemporaryFileManager(File tmpPath) {
        this.tmpPath = tmpPath;
    }

    /**
     * Creates a directory inside the temporary directory
     *
     * @param directoryName name of the desired directory
     *
     * @return a {@link File} pointing to the newly created directory
     *
     * @throws IOException
     */
    public File startUsingTmpDirectory(String directoryName) throws IOException {
        File tempFolder = null;

        synchronized (mutex) {
            int counter = 0;

            // The counter goes straight after the name, so the default name yields "tmpdir0", then
            // "tmpdir1". The lock keeps two callers in this JVM from picking the same free name.
            do {
                tempFolder = new File(tmpPath, directoryName + counter);
                counter++;
            } while (tempFolder.exists());

            // mkdirs() also recreates tmpPath if the last end call deleted it.
            if (!tempFolder.mkdirs()) {
                throw new IOException("Unable to create directory '" + tempFolder.getAbsolutePath() + "'. Probably there is either a permission problem or there is not enough free diskspace.");
            }

            // Counted only after creation succeeded, so a failed start leaves the count unchanged.
            usageCount++;
        }

        return tempFolder;
    }

    /**
     * Same as {@link #startUsingTmpDirectory(String)} but with the default directory name "tmpdir"
     *
     * @return a {@link File} pointing at the newly created directory
     *
     * @see #startUsingTmpDirectory(String)
     */

    public File startUsingTmpDirectory() throws IOException {
        return startUsingTmpDirectory("tmpdir"); //$NON-NLS-1$
    }

    /**
     * Null is rejected without touching the count. A path that does not exist fails
     * ownsTempDirectory(), because it is not a directory.
     */
    public boolean endUsingTmpDirectory(File tmpFolder) {
    	if (tmpFolder == null) {
    		return false;
    	}
    	
        if (tmpFolder.exists() && !tmpFolder.isDirectory()) {
        	log.warning("Unable to delete temporary directory "+tmpFolder.getAbsolutePath()+" as it is not a directory"); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        
        if (!ownsTempDirectory(tmpFolder)) {
        	log.warning("Unable to delete temporary directory "+tmpFolder.getAbsolutePath()+" as it has not been created by the temporary file manager"); //$NON-NLS-1$ //$NON-NLS-2$
        	return false;
        }

        boolean result = false;

        synchronized (mutex) {
            // Decremented before deleting, whatever the delete returns.
            usageCount--;

            result = FileTools.deleteDirectory(tmpFolder);

            // clean up if this was the last tmpdir folder
            if (usageCount == 0) {
                // Removes the whole managed directory; the next start call creates it again.
                FileTools.deleteDirectory(tmpPath);
            }
        }

        return result;
    }

    /**
     * Checks if the given directory is a sub-directory from this temporary file manager.
     * 
     * @param tmpDirectory The directory to verify.
     * @return <b>true</b>, if the provided directory was created by the temporary file manager, <b>false</b> otherwise
     */
    public boolean ownsTempDirectory(File tmpDirectory) {
        // Any existing directory whose parent is tmpPath passes this check.
        if (!tmpDirectory.isDirectory()) {
            return false;
        }
        
        // File.equals compares pathnames, not resolved locations. A relative path and an absolute
        // path to the same place do not match, so pass the File returned by the start call.
        return tmpDirectory.getParentFile().equals(tmpPath);
    }

    /**
     * Replaced by "_" in file names, so "a/b:c" becomes "a_b_c". Separators cannot then place the
     * file outside tmpPath.
     */
    private static final String[] DISALLOWED = {"[", "\\", "/", ":", "\"", "*", "?", "<", ">", "|", "]", "+", "\t"};

    /**
     * Creates a temporary file with the specified name and extension. The method searches for a free name based on the
     * given name, i.e. if there already is a file with the given name, the filename will be appended with a counter until
     * the filename is unique.
     *
     * @param fileName Name of the file.
     * @param fileExtension Extension of the file.
     *
     * @return a {@link File} pointing to the created temporary file
     *
     * @throws IOException
     */
    public File startUsingTmpFile(String fileName, String fileExtension) throws IOException {
        for (String disallowed : DISALLOWED) {
            // String.replace treats its argument literally, so "[", "\\", "*" and "?" need no
            // regex escaping.
            fileName = fileName.replace(disallowed, "_");
        }

        File tempImportFile = null;

        synchronized (mutex) {
            int counter = 0;

            do {
                // The counter sits between name and extension: "report" and ".csv" give
                // "report0.csv", then "report1.csv".
                tempImportFile = new File(tmpPath, fileName + counter + fileExtension);
                counter++;
            } while (tempImportFile.exists());

            // tmpPath may not exist yet: createAndInit does not create it, and the last end call
            // deletes it.
            if (!tmpPath.exists() && !tmpPath.mkdirs()) {
                throw new IOException("Unable to create directory '" + tmpPath.getAbsolutePath() + "'. Probably there is either a permission problem or there is not enough free diskspace.");
            }

            // createNewFile() returns false if the file appeared after the exists() check, for
            // example when another process created it.
            if (!tempImportFile.createNewFile()) {
                throw new IOException("Unable to create file '" + tempImportFile.getAbsolutePath() + "'. Probably there is either a permission problem or there is not enough free diskspace.");
            }

            usageCount++;
        }
        return tempImportFile;
    }

    /**
     * Same as {@link #startUsingTmpFile(String, String)} but with the default name "tmpfile" and extension ".tmp"
     *
     * @return a {@link File} pointing to the created temporary file
     *
     * @see #startUsingTmpFile(java.lang.String, java.lang.String)
     */
    public File startUsingTmpFile() throws IOException {
        return startUsingTmpFile("tmpfile", TEMP_FILE_EXTENSION);
    }

    /**
     * Deletes the temporary file at the given location managed by this TemporaryFileManager.<br>
     * If this was the last temporary file, this method also deletes the temporary file directory and everything below it.
     * <br><br>
     * This does not work for directories or files that are not created and managed by the temporary file manager itself!<br>
     * Use {@link #startUsingTmpFile(String, String)} or {@link #startUsingTmpDirectory(String)} to
     * create temporary files or directories that can be deleted this way.
     *
     * @param tmpFile
     * @return true if file has been deleted, false otherwise
     */
    public boolean endUsingTmpFile(File tmpFile) {
        // A path that no longer exists passes both checks. It still decrements usageCount, while
        // delete() returns false. The asserts fire only with -ea; otherwise the warning is logged
        // and false returned.
        if (tmpFile.exists() && !tmpFile.isFile()) {
            assert (false) : "The specified argument has to be a file, not a directory. Passed directory: " + tmpFile.getAbsolutePath();
            log.warning("Unable to delete temporary file "+tmpFile.getAbsolutePath()+" as it is not a file");
            return false;
        }
        
        if (! tmpFile.getParentFile().equals(tmpPath)) {
            assert (false) : "The specified file '" + tmpFile.getAbsolutePath() + "' is not a file created by the temporary file manager!";
            log.warning("Unable to delete temporary file "+tmpFile.getAbsolutePath()+" as it has not been created by the temporary file manager");
            return false;
        }

        boolean result = false;

        synchronized (mutex) {
            // Decremented before deleting, whatever delete() returns.
            usageCount--;

            result = tmpFile.delete();

            // clean up if this was the last tmpdir folder
            if (usageCount == 0) {
                FileTools.deleteDirectory(tmpPath);
            }
        }

        return result;
    }
}
