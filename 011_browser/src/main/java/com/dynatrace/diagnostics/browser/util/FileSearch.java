/*
 * Recursively collects, depth-first, every regular file under a root whose whole name matches a
 * regular expression.
 */
package com.dynatrace.diagnostics.browser.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSearch {
	private static void searchFileRec(File dir, String pattern, List<File> files) {
		assert dir.isDirectory();

		File[] children = dir.listFiles();
		// listFiles returns null for an unreadable folder or a root that is not a directory, which
		// ends that branch with no matches.
		if (children == null)
			return;

		for (File f : children) {
			if (f.isFile() && f.getName().matches(pattern))
				files.add(f);

			if (f.isDirectory())
				searchFileRec(f, pattern, files);
		}
	}

	public static List<File> searchFile(String root, String pattern) {
		List<File> files = new ArrayList<File>();
		searchFileRec(new File(root), pattern, files);
		return files;
	}
}
