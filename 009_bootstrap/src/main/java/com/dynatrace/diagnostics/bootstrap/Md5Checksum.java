package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The MD5 checksum of a file, as 32 lower case hex digits.
 */
final class Md5Checksum {

	private Md5Checksum() {
	}

	/**
	 * @throws UncheckedIOException if the file cannot be read
	 */
	static String computeMd5Hex(File file) {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			return DigestUtils.md5Hex(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
