/*
 * Creates, checks and deletes files whose names are resolved against one base directory.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

class FileAccess {

	private final File baseDir;

	FileAccess(File baseDir) {
		this.baseDir = baseDir;
	}

	boolean fileExists(String fileName) {
		return resolve(fileName).exists();
	}

	/**
	 * Returns whether the file exists afterwards, so this is also true when it already existed. An
	 * IOException is only logged.
	 */
	boolean createFile(String fileName) {
		File file = resolve(fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			BootstrapLogger.getLogger().log(Level.WARNING,
					String.format("Could not create file '%s'", file.getAbsolutePath()), e);
		}
		return file.exists();
	}

	private File resolve(String fileName) {
		return new File(baseDir, fileName);
	}

	/**
	 * Returns false when nothing was deleted, including when the file did not exist.
	 */
	boolean deleteFile(String fileName) {
		return resolve(fileName).delete();
	}

}
