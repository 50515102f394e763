package com.dynatrace.diagnostics.cmd.migration.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Reads a whole stream as UTF-8 text. The stream is not closed here.
 */
public class StreamStringReader {

	/**
	 * @param stream stream to read to its end
	 * @return the text of the stream
	 * @throws IOException on problems reading
	 * @throws IllegalArgumentException if stream is null
	 */
	public static String read(final InputStream stream) throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException("stream cannot be null!");
		}
		return IOUtils.toString(stream, StandardCharsets.UTF_8);
	}
}
