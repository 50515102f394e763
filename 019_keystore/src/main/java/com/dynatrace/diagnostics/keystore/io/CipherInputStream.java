package com.dynatrace.diagnostics.keystore.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

/**
 * An InputStream decorator that can decrypt chunks written by a {@link CipherOutputStream}.<br>
 * <b><em>Warning:</em></b> If we should need random access to the inputstream, we will have to add support
 * for mark() and reset()!
 */
public class CipherInputStream extends InputStream {
	
	/**
	 * Buffersize in byte. This is the maximum amount of bytes that will be encrypted or decrypted
	 * in one step. The default is 8 * 1024 bytes = 8 KByte.
	 */
	public static final int BUFFER_SIZE = 8 * 1024;
	
	/**
	 * Flag for disabling the cipher. It is not evaluated by this stream.
	 */
	public static final boolean DISABLE_CIPHER = false;
	
	private static final Logger logger = Logger.getLogger(CipherInputStream.class.getName());
	
	private final DataInputStream input;
	private final Cipher cipher;
	private final byte[] buffer = new byte[BUFFER_SIZE];
	private int bytesCurrentlyInBuffer;
	private int nextOffsetToRead;

	/**
	 * Creates a new CipherInputStream that decorates and decrypts the given inputStream.
	 * @param inputStream inputstream that contains the encrypted data, must not be null.
	 * @param cipherFactory factory to get the cipher from, must not be null.
	 * @throws IOException will occur when the cipher could not be obtained from the cipherFactory.
	 */
	public CipherInputStream(final InputStream inputStream, final CipherFactory cipherFactory) throws IOException {
		if (inputStream == null) {
			throw new IllegalArgumentException("inputStream must not be null");
		}
		input = new DataInputStream(inputStream);

		if(cipherFactory == null) {
			throw new IllegalArgumentException("cipherFactory must not be null");
		}
		try {
			cipher = cipherFactory.createDecryptCipher();
		} catch (Exception e) {
			throw new IOException("unable to create cipher for cipher inputstream: " + e.getMessage(), e);
		}
	}

	@Override
	public int read() throws IOException {
		readNextChunkIfNecessary();
		if (nextOffsetToRead >= bytesCurrentlyInBuffer) {
			return -1;
		}
		final int i = buffer[nextOffsetToRead];
		nextOffsetToRead++;
		
		return i & 0xFF;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}
		int c = read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte)c;
		
		int i = 1;
		try {
			// only read what is already decrypted in the buffer
			final int readable = Math.min(available() + 1, len);
			for (; i < readable ; i++) {
				c = read();
				if (c == -1) {
					break;
				}
				b[off + i] = (byte)c;
			}
		} catch (IOException ee) {
		}
		return i;
	}
	
	@Override
	public int available() throws IOException {
		int available = 0;
		if(bytesCurrentlyInBuffer > 0 && (bytesCurrentlyInBuffer - nextOffsetToRead) > 0) {
			available = bytesCurrentlyInBuffer - nextOffsetToRead;
		}
		return available;
	}

	@Override
	public long skip(final long n) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void mark(final int readlimit) {
		// this method explicitly throws an unsupportedoperationexception
		throw new UnsupportedOperationException();
	}

	@Override
	public void reset() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void close() throws IOException {
		this.input.close();
	}

	private void readNextChunkIfNecessary() throws IOException {
		if (bytesCurrentlyInBuffer <= 0 || (bytesCurrentlyInBuffer <= 0 || nextOffsetToRead >= buffer.length || nextOffsetToRead > (bytesCurrentlyInBuffer - 1))) {
			readNextChunk();
		}
	}
	
	private void readNextChunk() throws IOException {
		
		int chunkLength;
		try {
			chunkLength = input.readInt();
		} catch (EOFException e) {
			// end of stream reached - no more chunks
			bytesCurrentlyInBuffer = 0;
			nextOffsetToRead = 0;
			return;
		}
		if (chunkLength < 0) {
			throw new IOException("error while reading next chunk - negative chunk length");
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "reading " + chunkLength + "b");
		}
		byte[] encrypted = new byte[chunkLength];
		input.readFully(encrypted);
		int chunkLengthParity = input.readInt();
		if (chunkLength != chunkLengthParity) {
			throw new IOException("error while reading encrypted chunk - wrong parity length - should be '" + chunkLength + "' but was '" + chunkLengthParity + "'");
		}
		
		try {
			this.bytesCurrentlyInBuffer = cipher.doFinal(encrypted, 0, chunkLength, buffer, 0);
		}
		catch (Exception e) {
			throw new IOException("error while decrypting chunk: " + e.getMessage(), e);
		}
		
		if (this.bytesCurrentlyInBuffer < 0) {
			throw new IOException("illegal number of bytes decrypted");
		}
		
		this.nextOffsetToRead = 0;
	}
}
