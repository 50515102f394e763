package com.dynatrace.diagnostics.keystore.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

/**
 * OutputStream decorator that collects the written bytes in chunks and then encrypts them.
 * <br><br>In order to create a chained OutputStream stream you can compile it like this for src: <br>
 * <code>inputStream = new GZIPInputStream(new CipherInputStream(inputStream, cipherFactory));</code> where 
 * <ol>
 * <li>inputStream is the the inputstream to be unzipped and decrypted</li>
 * <li>cipherFactory an implementation of the interface {@link CipherFactory}.</li> 
 * </ol>
 * and for destination:<br>
 * <code>destOutputStream = new GZIPOutputStream(new CipherOutputStream(destOutputStream, cipherFactory));</code> where
 * <ol> 
 * <li>outputStream is not yet zipped or encrypted</li> 
 * <li>cipherFactory is an implementation of the interface {@link CipherFactory}.</li> 
 * </ol>
 */
public class CipherOutputStream extends OutputStream {
	
	private static final Logger logger = Logger.getLogger(CipherOutputStream.class.getName());
	
	/**
	 * The stream to which encrypted bytes should be written. Will not be null.
	 */
	private final DataOutputStream output;
	private final Cipher cipher;
	private final byte[] buffer = new byte[CipherInputStream.BUFFER_SIZE];
	private int nextUnusedOffset;

	/**
	 * Creates a new <code>CipherOutputStream</code>.
	 * @param outputStream the stream to write the encrypted data to, must not be null
	 * @param cipherFactory factory for creating the cipher used to encrypt the data, must not be null
	 * @throws IOException if the cipher could not be obtained from the cipherFactory
	 */
	public CipherOutputStream(final OutputStream outputStream, final CipherFactory cipherFactory) throws IOException {
		
		if (outputStream == null) {
			throw new IllegalArgumentException("outputStream must not be null");
		}
		output = new DataOutputStream(outputStream);
		
		if(cipherFactory == null) {
			throw new IllegalArgumentException("cipherFactory must not be null");
		}
		try {
			cipher = cipherFactory.createEncryptCipher();
		} catch (Exception e) {
			throw new IOException("unable to create cipher for cipher outputstream: " + e.getMessage(), e);
		}
	}

	@Override
	public void write(final int b) throws IOException {
		boolean bufferFull = addByteToBuffer((byte)b);
		if (bufferFull) {
			sendBuffer();
		}
	}
	
	/**
	 * Forces any buffered output bytes to be written out through the associated
	 * stream.  In this case to {@link #output}.
	 * @throws IOException if an I/O error occurs
	 */
	@Override
	public void flush() throws IOException {
		sendBuffer();
	}
	
	/**
	 * Immediately closes the output stream. First sends buffered, not yet
	 * encrypted bytes (if any) and then closes the
	 * underlying {@link #output}.
	 * 
	 * @throws IOException if encryption fails or if an I/O error occurs
	 */
	@Override
	public void close() throws IOException {
		
		try {
			sendBuffer();
		} finally {
			this.output.close();
		}
	}
	
	/**
	 * Adds the given byte to the {@link #buffer}.
	 * 
	 * @param b
	 * @return whether the buffer is full
	 */
	private boolean addByteToBuffer(final byte b) {
		buffer[nextUnusedOffset] = b;
		nextUnusedOffset++;
		return (nextUnusedOffset >= buffer.length);
	}

	/**
	 * Encrypts and sends the complete byte [] from the {@link #buffer}.
	 * 
	 * @throws IOException
	 */
	private void sendBuffer() throws IOException {
		
		if (nextUnusedOffset < 1) {
			return;
		}
		
		byte [] bytesToSend;
		try {
			bytesToSend = cipher.doFinal(buffer, 0, nextUnusedOffset);
		}
		catch (Exception e) {
			throw new IOException("error while encrypting buffer: " + e.getMessage(), e);
		}
		
		if (bytesToSend.length < 0) {
			throw new IOException("unable to send negative size chunk");
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "writing " + bytesToSend.length + "b");
		}
		
		// write the encrypted chunk that has the following format:
		// #bytes / bytes / #bytes (again)
		output.writeInt(bytesToSend.length);
		output.write(bytesToSend);
		output.writeInt(bytesToSend.length);
		output.flush();
		
		nextUnusedOffset = 0;
	}

}
