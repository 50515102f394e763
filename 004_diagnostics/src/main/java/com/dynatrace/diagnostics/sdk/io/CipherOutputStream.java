/*
 * Encrypts written bytes in batches of up to 8192: bytes collect in a buffer, and when it fills,
 * or on flush or close, the batch is encrypted with one doFinal and written as an int length, the
 * ciphertext and the length again, the framing CipherInputStream reads.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

public class CipherOutputStream extends OutputStream {

	private static final Logger logger = Logger.getLogger(CipherOutputStream.class.getName());

	private final DataOutputStream output;
	private final Cipher cipher;

	/**
	 * Same size as CipherInputStream.BUFFER_SIZE, so a full batch, once decrypted, fits the
	 * reader's buffer.
	 */
	private final byte[] buffer = new byte[8192];
	private int nextUnusedOffset;
	
	public CipherOutputStream(OutputStream outputStream, CipherFactory cipherFactory) throws IOException {
		if (outputStream == null) {
			throw new IllegalArgumentException("outputStream must not be null");
		}
		output = new DataOutputStream(outputStream);

		if (cipherFactory == null) {
			throw new IllegalArgumentException("cipherFactory must not be null");
		}
		try {
			cipher = cipherFactory.createEncryptCipher();
		} catch (Exception e) {
			throw new IOException("unable to create cipher for cipher outputstream: " + e.getMessage(), e);
		}
	}

	@Override
	public void write(int b) throws IOException {
		if (addByteToBuffer((byte)b)) {
			sendBuffer();
		}
	}

	@Override
	public void flush() throws IOException {
		sendBuffer();
	}

	@Override
	public void close() throws IOException {
		sendBuffer();
		output.close();
	}

	private boolean addByteToBuffer(byte value) {
		buffer[nextUnusedOffset] = value;
		nextUnusedOffset++;
		
		// return true if buffer is full
		return (nextUnusedOffset >= buffer.length);
	}

	private void sendBuffer() throws IOException {
		// With nothing pending no frame is written and the underlying stream is not flushed.
		if (nextUnusedOffset < 1) {
			return;
		}
		
		byte[] bytesToSend;
		
		try {
			// doFinal resets the cipher, so every frame can be decrypted independently.
			bytesToSend = cipher.doFinal(buffer, 0, nextUnusedOffset);
		} catch (Exception e) {
			throw new IOException("error while encrypting buffer: " + e.getMessage(), e);
		}

		if (bytesToSend.length < 0) {
			throw new IOException("unable to send negative size chunk");
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "writing " + bytesToSend.length + "b");
		}

		output.writeInt(bytesToSend.length);
		output.write(bytesToSend);
		output.writeInt(bytesToSend.length); // parity check / consistency check
		output.flush();
		// Reset only after the frame is written; if encrypting or writing throws, the pending
		// bytes stay in the buffer.
		nextUnusedOffset = 0;
	}
}
