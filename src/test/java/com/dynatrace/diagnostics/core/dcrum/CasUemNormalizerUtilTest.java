/*
 * Gzips "page=home" and carries the bytes in a String through ISO-8859-1, which maps each byte to
 * one char and back. It checks that decompress with type "gzip" restores the text.
 */
package com.dynatrace.diagnostics.core.dcrum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class CasUemNormalizerUtilTest {

	@Test
	void gzipValueIsDecompressed() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write("page=home".getBytes(StandardCharsets.UTF_8));
		gzip.close();
		String compressed = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);

		assertEquals("page=home", CasUemNormalizerUtil.decompress(compressed, "gzip"));
	}
}
