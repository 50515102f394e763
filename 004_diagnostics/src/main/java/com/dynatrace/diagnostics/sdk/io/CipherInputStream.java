/*
 * Decrypts a stream of frames written by CipherOutputStream, where a frame is a 4-byte length,
 * that many encrypted bytes, and the same length again. One frame is decrypted whole into an
 * 8192-byte buffer, and read, bulk read and available serve bytes from it, loading the next frame
 * only once it is used up. A clean end of the underlying stream where a length is expected ends
 * the data; skip, mark and reset throw UnsupportedOperationException.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

public class CipherInputStream extends InputStream {

	private static final Logger logger = Logger.getLogger(CipherInputStream.class.getName());

	public static final boolean DISABLE_CIPHER = false;

	private final DataInputStream input;
	private final Cipher cipher;

	/**
	 * A decrypted chunk must fit in this buffer; larger output makes doFinal fail, and that
	 * failure is reported as an IOException.
	 */
	public static final int BUFFER_SIZE = 8192;
	private final byte[] buffer = new byte[BUFFER_SIZE];

	/**
	 * Number of decrypted bytes held in buffer; zero means no chunk is loaded or the data has
	 * ended, and nextOffsetToRead moves up to this count.
	 */
	private int bytesCurrentlyInBuffer;
	private int nextOffsetToRead;

	public CipherInputStream(InputStream inputStream, CipherFactory cipherFactory) throws IOException {
		if (inputStream == null) {
			throw new IllegalArgumentException("inputStream must not be null");
		}
		input = new DataInputStream(inputStream);
		
		if (cipherFactory == null) {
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
		int i = buffer[nextOffsetToRead];
		nextOffsetToRead++;
		// Masking turns the signed byte into 0..255 so -1 stays free to mean end of data; byte
		// 0xF0 is -16 and is returned as 240.
		return i & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
	    if (b == null) {
	        throw new NullPointerException();
	    } else if (off < 0 || len < 0 || len > b.length - off) {
	        throw new IndexOutOfBoundsException();
	    } else if (len == 0) {
	        return 0;
	    }

	    // Only this first read may load a new chunk; the loop stops at the end of the current
	    // buffer. Example: with 100 bytes left and len 500, available() is then 99, readable =
	    // min(100, 500) = 100, and 100 is returned.
	    int c = read();
	    if (c == -1) {
	        return -1;
	    }
	    b[off] = (byte)c;

	    int i = 1;
	    // An IOException after the first byte is swallowed so the count of bytes already copied is
	    // still returned.
	    try {
	        for (final int readable = Math.min(available() + 1, len); i < readable; i++) {
	            c = read();
	            if (c == -1) {
	                break;
	            }
	            b[off + i] = (byte)c;
	        }
	    } catch (IOException ee) {
	        // return the number of bytes read before the exception
	    }
	    return i;
	}


	@Override
	public int available() throws IOException {
		// Counts only what is left in the current decrypted chunk and never asks the underlying
		// stream, so 0 can mean a frame boundary rather than the end.
		int available = 0;
		if (bytesCurrentlyInBuffer > 0) {
			if (bytesCurrentlyInBuffer - nextOffsetToRead > 0) {
				available = bytesCurrentlyInBuffer - nextOffsetToRead;
			}
		}
		return available;
	}

	@Override
	public long skip(long n) throws IOException {
		// CipherInputStream does not support skipping
		throw new UnsupportedOperationException();
	}

	@Override
	public void mark(int readlimit) {
		// CipherInputStream does not support marking
		throw new UnsupportedOperationException();
	}

	@Override
	public void reset() throws IOException {
		// CipherInputStream does not support marking
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void close() throws IOException {
		// delegate close call to the underlying datainputstream
		input.close();
	}

	private void readNextChunkIfNecessary() throws IOException {
		// read more bytes ONLY if
		// - buffer byte count is zero or negative OR
		// - currently read offset has reached buffer limit OR
		// - currently read offset has reached bytes in buffer limit
		if (bytesCurrentlyInBuffer <= 0 
				|| nextOffsetToRead >= buffer.length // should not happen
				|| nextOffsetToRead > bytesCurrentlyInBuffer - 1 ) { // should not happen
			readNextChunk();
		}
	}

	private void readNextChunk() throws IOException {

		int chunkLength;
		try {
			// readInt throws EOFException when fewer than 4 bytes remain, so a truncated length is
			// also taken as end of data and read then returns -1.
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
			// doFinal completes and resets the cipher, so each chunk decrypts on its own, matching
			// the one doFinal per frame on the writing side.
			bytesCurrentlyInBuffer = cipher.doFinal(encrypted, 0, encrypted.length, buffer, 0);
		} catch (Exception e) {
			throw new IOException("error while decrypting chunk: " + e.getMessage(), e);
		}

		if (bytesCurrentlyInBuffer < 0) {
			throw new IOException("illegal number of bytes decrypted");
		}

		nextOffsetToRead = 0; // reset read position;
	}

}
