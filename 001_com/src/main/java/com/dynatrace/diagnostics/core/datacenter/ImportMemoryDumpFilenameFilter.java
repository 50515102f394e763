package com.dynatrace.diagnostics.core.datacenter;

import java.io.File;

/**
 * Accepts memorydumpsfiles from the import zip archive.
 *
 */
public class ImportMemoryDumpFilenameFilter extends ImportFilenameFilter {

	/*
	 * 
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(final File dir, final String path) {

		// Index 1 is the second path segment, so "s/d.memdump/f" is accepted; dir is ignored.
		return pathHasDirectoryThatEndsWith(path, ".memdump", 1);
	}
	
}
