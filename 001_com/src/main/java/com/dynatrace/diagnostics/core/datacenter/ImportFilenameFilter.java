package com.dynatrace.diagnostics.core.datacenter;

import java.io.FilenameFilter;
import java.util.StringTokenizer;

public abstract class ImportFilenameFilter implements FilenameFilter {

	
	/**
	 * Determines the depth in a zip archive from a given file entry name.
	 * This is the path of the entry as a relative path 
	 * @param path the relative entry path
	 * @return the number of '/' separators found after the first character
	 */
	public int getDirectoryDepth(final String path) {
		// A '/' at index 0 ends the loop at once, so only separators after the first character are
		// counted.
		int fPos = -1;
		int fDepth = 0;
		// Example: "a/b/c" gives 2 and "a" gives 0.
		while ((fPos = path.indexOf('/',fPos + 1)) > 0)
			fDepth++;
		
		return fDepth;
	}
	
	/**
	 * Checks if the path token at index <code>fDepth</code> ends with <code>sDirectEndsWith</code>
	 * @param path
	 * @param sDirectEndsWith
	 * @param fDepth zero based index of the path token to check
	 * @return true if the token was found
	 */
	public boolean pathHasDirectoryThatEndsWith(final String path, final String sDirectEndsWith, final int fDepth) {
		
		// Empty tokens are skipped, so in "x//y.memdump/f" token 1 is still "y.memdump".
		final StringTokenizer cSt = new StringTokenizer(path,"/");
		int iCount = 0;
		// Stops once the token at fDepth has been checked; a shorter path gives false.
		while (cSt.hasMoreElements() && iCount <= fDepth) {
			final String s = cSt.nextToken();
			if (iCount == fDepth && s.endsWith(sDirectEndsWith))
				return true;
			iCount++;
		}
		return false;
	}
	
}
