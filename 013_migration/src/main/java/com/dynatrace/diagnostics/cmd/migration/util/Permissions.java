package com.dynatrace.diagnostics.cmd.migration.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class Permissions {
	private final static Logger log= Logger.getLogger(Permissions.class.getSimpleName());
	
	/**
	 * Fixed name. A file already there is not rejected: it is truncated, written and deleted.
	 */
	private static final String WRITE_TEST_FILENAME= "a2623100190011e6bdf40800200c9a66";
	private static final byte TEST_CONTENT= 0x7;
	
	/**
	 * Checks if files in given directory can be created and filled with data.
	 * If it returns false, this indicates that for (fairly) sure there aren't the required permissions.
	 * If it returns true, it indicates that invoking processes have sufficient permissions right now. But there is no guarantee that this stays valid after this method completes.
	 * 
	 * @param directory
	 * @return If the given directory is writable.
	 */
	public static boolean ensureWritable(File directory) throws IOException {
		if (directory==null)
			throw new IllegalArgumentException("directory must not be null!");
		
		File canonDir= directory.getAbsoluteFile().getCanonicalFile(); 
		
		if (!canonDir.exists())
			throw new IllegalArgumentException("Directory does not exist: "+canonDir);
		if (canonDir.isFile())
			throw new IllegalArgumentException("Expected a directory, but was a file: "+canonDir);
		
		// The permission flag alone can report true without real write access, so a true result
		// still needs the actual write test below.
		if (!canonDir.canWrite()) {
			return false;
		}
		
		File testFile= new File(canonDir, WRITE_TEST_FILENAME);
			
		// creating the file first will validate that we can write to the location
		try {
			// The return value is ignored, so an existing file with this name is reused.
			testFile.createNewFile();
		} catch (IOException e) {
			log.warning("No write access in: "+directory+" due to: "+e);
			return false;
		}
		
		if (!testFile.canWrite()) { // should never fail.. we just created the file here!
			log.warning("Cannot write to new file: "+testFile);
			return false;
		}
		
		// writing some content ensures, that not just the file, but also free inodes are available in the file system
		FileOutputStream fos= new FileOutputStream(testFile);
		try {
			fos.write(TEST_CONTENT);
		} catch (IOException e) {
			log.warning("Failed to write test content into file: "+testFile+" Cause: "+e);
			return false;
		} finally {
			fos.close();
		}
		
		
		// A failed delete counts as not writable and leaves the test file in place.
		if (!testFile.delete()) {
			log.warning("Failed to delete: "+testFile);
			return false;
		}
					
		return true;
	}
}
