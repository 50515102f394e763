package com.dynatrace.diagnostics.core.datacenter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts all *.info files as well as session.dtsf and main.dtm.
 * 
 *
 */
public class InfoFilenameFilter implements FilenameFilter {

	/*
	 * 
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(final File dir, final String filename) {
		// Names must match exactly, so "x/session.dtsf" is rejected while "x/a.info" is accepted.
		return 
			filename.endsWith(".info") || 
			filename.equals("session.dtsf") || 
			filename.equals("main.dtm");
	}
}
