package com.dynatrace.diagnostics.cmd.migration.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Manages configuration resources available inside jar's CLASSPATH or outside
 * as file.
 * 
 */
public class ResourceManager {

	/**
	 * Tries to lookup the resourcePath if it is contained in CLASSPATH. If not
	 * then tries to load a file from given resourcePath.
	 * 
	 * @param resourcePath
	 *            property file, path to a jar/war/zip/text file
	 * @return InputStream of the resource
	 * @throws IllegalArgumentException
	 *             if {@code resourcePath} is null or empty, or cannot be found
	 * @throws Exception
	 *             on problems reading from file
	 */
	public static InputStream get(final String resourcePath) throws Exception {

		if (resourcePath == null || resourcePath.isEmpty()) {
			throw new IllegalArgumentException(
					"resourcePath cannot be null or empty, but was: "
							+ resourcePath);
		}

		// The class path wins: a file with the same relative name is used only when no class-path
		// resource matches.
		InputStream is = ResourceManager.class.getClassLoader()
				.getResourceAsStream(resourcePath);
		if (is != null) {
			return is;
		} else {
			final File resourcePathFile = new File(resourcePath);
			if (!resourcePathFile.exists()) {
				throw new IllegalArgumentException("Failed to load resource: "
						+ resourcePath);
			}
			// The caller owns the returned stream and must close it, as LogCentral.config does in
			// its finally block.
			return new FileInputStream(resourcePathFile);
		}
	}
}
