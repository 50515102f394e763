package com.dynatrace.diagnostics.core.datacenter;

import java.io.File;

/**
 * Accepts sampling dump files from the import zip archive.
 * 
 *
 */
public class ImportSamplingDumpFilenameFilter extends ImportFilenameFilter {

	/**
	 * 
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(final File dir, final String path) {
		
		// Index 1 is the second path segment, so "s/d.sampling/f" is accepted; dir is ignored.
		return pathHasDirectoryThatEndsWith(path, ".sampling", 1);
	}
	
}
