package com.dynatrace.diagnostics.cmd.migration.ds;

import java.io.InputStream;

/**
 * A single file to migrate. Implementations check the path rules in their constructors.
 */
public interface MigrationEntry {
	
	/**
	 * Returns the relative path of this entry, relative to the dt home directory.
	 * The path separator must be a slash. Must not contain any backward
	 * slashes. Cannot be null or empty.
	 */
	String getRelativePath();
	
	/**
	 * Returns a new input stream for this entry. Each call results in a completely
	 * new stream that starts reading at the beginning. Furthermore, each java.io.Closeable
	 * stream must be closed properly by the caller. 
	 */
	InputStream getInputStream() throws Exception;	

	/**
	 * Returns the length of this entry.
	 */
	long getLength();

}
