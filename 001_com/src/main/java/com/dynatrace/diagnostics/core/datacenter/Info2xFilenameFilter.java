package com.dynatrace.diagnostics.core.datacenter;

import java.io.File;

/**
 * Accepts session info files for import.  
 *
 */
public class Info2xFilenameFilter extends ImportFilenameFilter {

	/*
	 * 
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(final File dir, final String path) {
		// Depth 1 means exactly one '/': "abc/session.dtsf" is accepted, "session.dtsf" is not.
		return path.endsWith("session.dtsf") && getDirectoryDepth(path) == 1;
	}
}
