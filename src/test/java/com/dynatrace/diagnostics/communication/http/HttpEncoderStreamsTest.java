/*
 * Tests the streams that carry tunnel bytes. The encoder writes each byte as two lowercase hex
 * digits. The decoder rebuilds the bytes even when the digits of one byte come in separate reads.
 * A timeout pipe read throws SocketTimeoutException while nothing has been written, and still
 * delivers buffered bytes and then end of stream after its writer closes.
 */
package com.dynatrace.diagnostics.communication.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dynatrace.diagnostics.util.streams.TimeoutPipedInputStream;
import com.dynatrace.diagnostics.util.streams.TimeoutPipedOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The streams a tunnel socket's data passes through.
 */
class HttpEncoderStreamsTest {

	@Test
	void bytesTravelAsHexDigitsAndSurviveSplitReads() throws IOException {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		HttpEncoderOutputStream encoder = new HttpEncoderOutputStream(wire);
		encoder.write(new byte[] { 0, (byte) 0xff, 'A', '\n' });
		// Each byte becomes two digits: 0 → "00", 0xff → "ff", 'A' (0x41) → "41", '\n' (0x0a) →
		// "0a", so 4 bytes give 8 characters.
		assertEquals("00ff410a", new String(wire.toByteArray(), StandardCharsets.US_ASCII));

		// the wire delivers one digit per read, so a byte's digits arrive apart
		FilterInputStream oneDigitAtATime = new FilterInputStream(new ByteArrayInputStream(wire.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Capping len at 1 makes every bulk read return a single hex digit.
				return super.read(b, off, Math.min(len, 1));
			}
		};
		byte[] decoded = new byte[4];
		// readFully keeps reading until 4 bytes arrive, so the decoder must hold a lone first
		// digit across reads.
		new DataInputStream(new HttpEncoderInputStream(oneDigitAtATime)).readFully(decoded);
		assertArrayEquals(new byte[] { 0, (byte) 0xff, 'A', '\n' }, decoded);
	}

	@Test
	void pipeReadTimesOutAndEndsWhenWriterCloses() throws IOException {
		TimeoutPipedInputStream pipe = new TimeoutPipedInputStream(4);
		TimeoutPipedOutputStream writer = new TimeoutPipedOutputStream(pipe);
		pipe.setReadTimeout(100);
		// Nothing has been written yet, so the read waits the 100 set above and then throws.
		assertThrows(SocketTimeoutException.class, pipe::read);

		writer.write(7);
		writer.close();
		// The byte written before close is still delivered; only the following read reports end of
		// stream.
		assertEquals(7, pipe.read());
		assertEquals(-1, pipe.read());
	}
}
