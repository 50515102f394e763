package com.dynatrace.diagnostics.cmd.migration.resources;

import com.dynatrace.diagnostics.cmd.migration.config.MigrationConfigSerializer;

import java.io.IOException;
import java.io.InputStream;

public class ClassLoadResourceReader {

	/**
	 * @param resourcePath Resource path
	 * @return plain text content of resource
	 * @throws IOException on problems reading
	 * @throws IllegalArgumentException if resourcePath is null
	 */
	public static String getTextContent(final String resourcePath) throws IOException {
		if (resourcePath == null) {
			throw new IllegalArgumentException("resourcePath cannot be null!");
		}
		// Looked up through the class loader, so the path is relative to the class-path root and
		// has no leading slash.
		InputStream stream = MigrationConfigSerializer.class.getClassLoader().getResourceAsStream(resourcePath);
		if (stream == null) {
			throw new IOException("Resource not found: " + resourcePath);
		}
		try {
			return StreamStringReader.read(stream);
		} finally {
			stream.close();
		}
	}
}
