package com.dynatrace.diagnostics.cmd.migration.util;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.FileSystemChangeException;

import java.io.File;
import java.io.IOException;

public class FileHelper {
	/**
	 * Makes some basic sanity checks on given path, throwing helpful exceptions on violations.
	 * The write permission check of a directory temporarily creates and deletes a test file in it.
	 * @param path The path that is validated.
	 * @param description A description what the path is supposed to be. For example "Dynatrace Server Home"
	 * @param fileExpected If expected pathtype is a file. False for a directory
	 * @param checkWritePermissionOfDir If an existing directory has to be writable, otherwise throw.
	 * @param mustExist The path has to already exist, otherwise throw.
	 * @return File behind <code>path</code>, canonicalized if it is an existing file
	 */
	public static File validateAndGetFile(String path, String description, boolean fileExpected, boolean checkWritePermissionOfDir, boolean mustExist) throws Exception {
		if (path == null)
			throw new CommandExecutionException(description+" is not defined.");
		
		File dirOrFile = new File(path);
		
		// A missing path is returned unchecked unless mustExist is set, so the result may point to
		// nothing.
		if (dirOrFile.exists()) {
			if (fileExpected) {
				try {
					// Only existing files are canonicalized, which resolves ".." and symlinks
					// before the isFile check. Directories and missing paths keep the path as
					// given.
					dirOrFile = dirOrFile.getAbsoluteFile().getCanonicalFile();
				} catch (IOException e) {
					throw new CommandExecutionException("Cannot read "+description+": "+dirOrFile.toString(), e);
				}
				
				if (!dirOrFile.isFile())
					throw new CommandExecutionException("Given "+description+" isn't a file: "+dirOrFile.toString());
			} else { // folder
				if (!dirOrFile.isDirectory())
					throw new CommandExecutionException("Given "+description+" isn't a directory: "+dirOrFile.toString());
				// The write test runs only for directories that already exist. A missing directory
				// passes even when checkWritePermissionOfDir is true.
				if (checkWritePermissionOfDir && !Permissions.ensureWritable(dirOrFile))
					throw new FileSystemChangeException("Cannot write to "+description+" "+dirOrFile);
			}
		} else if (mustExist){
			throw new CommandExecutionException(description+" "+dirOrFile+" does not exist.");
		}
		
		return dirOrFile;
	}
}
