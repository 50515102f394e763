/*
 * Writes a repetitive 59,480-byte payload through each pair of compressing or enciphering output
 * and input streams over an in-memory byte array, then checks that the same bytes come back. Reads
 * use the exact payload length. Two tests skip 20,000 decompressed bytes before reading the rest.
 * One reads a cipher stream to its end. One checks which compression modes report as working.
 */
package com.dynatrace.diagnostics.sdk.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.io.compressors.Compressor;
import com.dynatrace.diagnostics.sdk.io.compressors.CompressorFactory;
import com.dynatrace.diagnostics.sdk.io.streams.AlwaysCompressingOutputStream;
import com.dynatrace.diagnostics.sdk.io.streams.AlwaysDecompressingInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CompressionAndCipherStreamTest {

	/** compressible and longer than one chunk of the streams */
	private static byte[] payload() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5000; i++) {
			// 5000 entries, each "purepath-" plus i % 97 plus ';'. In each round of 97 entries, 10
			// have one digit (11 bytes) and 87 have two (12 bytes), 1154 bytes per round. 51 full
			// rounds plus 53 more entries give 58,854 + 626 = 59,480 bytes.
			sb.append("purepath-").append(i % 97).append(';');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** reads as the protocol readers do: the length is known, the stream has no end marker */
	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		// readFully blocks until length bytes arrive and throws EOFException if the stream ends
		// first. A short decompression therefore fails the test instead of returning partial data.
		new DataInputStream(in).readFully(data);
		return data;
	}

	private static void assertCompressionRoundTrip(CompressionMode mode) throws IOException {
		byte[] data = payload();
		Compressor compressor = CompressorFactory.getCompressor(mode);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		try (OutputStream out = new AlwaysCompressingOutputStream(compressor, wire, "test")) {
			// Two writes split at byte 1000 check offset and length handling across separate
			// calls.
			out.write(data, 0, 1000);
			out.write(data, 1000, data.length - 1000);
		}
		// The size check shows the bytes on the wire were actually compressed, not copied.
		assertTrue(wire.size() < data.length, "compressed " + wire.size() + " of " + data.length);

		try (InputStream in = new AlwaysDecompressingInputStream(CompressorFactory.getCompressor(mode), new ByteArrayInputStream(wire.toByteArray()), "test")) {
			assertArrayEquals(data, readFully(in, data.length));
		}
	}

	@Test
	void deflateStreamsRoundTrip() throws IOException {
		assertCompressionRoundTrip(CompressionMode.COMPRESSION_DEFLATE);
	}

	@Test
	void lz4StreamsRoundTrip() throws IOException {
		assertCompressionRoundTrip(CompressionMode.COMPRESSION_LZ4);
	}

	@Test
	void uncompressedChunkStreamsRoundTrip() throws IOException {
		byte[] data = payload();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// The mode is passed as its numeric id, the same form the deflate test passes as a
		// CompressionStreamConstants value.
		try (OutputStream out = new CompressOutputStream(wire, CompressionMode.COMPRESSION_OFF.getId())) {
			out.write(data);
		}
		try (InputStream in = new CompressInputStream(new ByteArrayInputStream(wire.toByteArray()), CompressionMode.COMPRESSION_OFF.getId())) {
			assertArrayEquals(data, readFully(in, data.length));
		}
	}

	@Test
	void deflateChunkStreamSkipsDecompressedBytes() throws IOException {
		byte[] data = payload();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		try (OutputStream out = new CompressOutputStream(wire, CompressionStreamConstants.COMPRESSION_DEFLATE)) {
			out.write(data);
		}
		try (InputStream in = new CompressInputStream(new ByteArrayInputStream(wire.toByteArray()), CompressionStreamConstants.COMPRESSION_DEFLATE)) {
			// skip is expected to return the full 20000 in one call. The following bytes must
			// match the payload from offset 20000 on, so skipping counts decompressed bytes, not
			// compressed ones.
			assertEquals(20000, in.skip(20000));
			assertArrayEquals(Arrays.copyOfRange(data, 20000, data.length), readFully(in, data.length - 20000));
		}
	}

	@Test
	void decompressingStreamSkipsDecompressedBytes() throws IOException {
		byte[] data = payload();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		try (OutputStream out = new AlwaysCompressingOutputStream(CompressorFactory.getCompressor(CompressionMode.COMPRESSION_DEFLATE), wire, "test")) {
			out.write(data);
		}
		try (InputStream in = new AlwaysDecompressingInputStream(CompressorFactory.getCompressor(CompressionMode.COMPRESSION_DEFLATE), new ByteArrayInputStream(wire.toByteArray()), "test")) {
			assertEquals(20000, in.skip(20000));
			assertArrayEquals(Arrays.copyOfRange(data, 20000, data.length), readFully(in, data.length - 20000));
		}
	}

	@Test
	void desCipherStreamsRoundTrip() throws IOException {
		byte[] data = payload();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		try (OutputStream out = new CipherOutputStream(wire, new DESCipherFactory())) {
			out.write(data);
		}
		byte[] encrypted = wire.toByteArray();
		// Only the first data.length bytes of the output are compared, and they must differ from
		// the plain payload.
		assertFalse(Arrays.equals(data, Arrays.copyOf(encrypted, data.length)));

		try (InputStream in = new CipherInputStream(new ByteArrayInputStream(encrypted), new DESCipherFactory())) {
			assertArrayEquals(data, readFully(in, data.length));
		}
	}

	@Test
	void cipherInputStreamEndsWithTheLastChunk() throws IOException {
		byte[] data = payload();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		try (OutputStream out = new CipherOutputStream(wire, new DESCipherFactory())) {
			out.write(data);
		}

		try (InputStream in = new CipherInputStream(new ByteArrayInputStream(wire.toByteArray()), new DESCipherFactory())) {
			// readAllBytes reads until end of stream, so the cipher input must report the end
			// after the last chunk, with no extra bytes.
			assertArrayEquals(data, in.readAllBytes());
		}
	}

	@Test
	void lzoIsNotWorkingWithoutNativeLibrary() {
		// no JavaMiniLZO below the platform root: the load fails and LZO is reported as not working
		assertFalse(CompressionStreamConstants.compressionModeWorking(CompressionMode.COMPRESSION_LZO));
		// Deflate is reported as working, so the check does not return false for every mode.
		assertTrue(CompressionStreamConstants.compressionModeWorking(CompressionMode.COMPRESSION_DEFLATE));
	}
}
