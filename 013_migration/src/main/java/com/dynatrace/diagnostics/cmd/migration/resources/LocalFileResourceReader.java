package com.dynatrace.diagnostics.cmd.migration.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LocalFileResourceReader {

	/**
	 * @param resourcePath filesystem location of resource
	 * @return plain text content of resource
	 * @throws IOException on problems reading
	 * @throws IllegalArgumentException if resourcePath is null or does not exist
	 */
	public static String getTextContent(final String resourcePath) throws IOException {
		if (resourcePath == null) {
			throw new IllegalArgumentException("resourcePath cannot be null!");
		}
		final File resourcePathFile = new File(resourcePath);
		// Checked up front so a missing file surfaces as IllegalArgumentException rather than
		// FileNotFoundException.
		if (!resourcePathFile.exists()) {
			throw new IllegalArgumentException("File does not exist: " + resourcePathFile);
		}
		FileInputStream stream = new FileInputStream(resourcePathFile.getAbsolutePath());
		try {
			return StreamStringReader.read(stream);
		} finally {
			// The stream is closed here even when reading fails.
			stream.close();
		}
	}
}
