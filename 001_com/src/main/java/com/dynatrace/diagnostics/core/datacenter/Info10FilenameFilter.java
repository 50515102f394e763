package com.dynatrace.diagnostics.core.datacenter;

import java.io.File;

/**
 * The filter accepts every file that ends with ".info"
 * 
 */
public class Info10FilenameFilter extends ImportFilenameFilter {

	/**
	 * 
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(final File dir, final String filename) {
		// Only the case-sensitive suffix is checked, at any depth; dir is ignored.
		return filename.endsWith(".info");
	}
	
}
