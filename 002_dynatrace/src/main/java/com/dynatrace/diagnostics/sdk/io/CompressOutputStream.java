/*
 * Buffers written bytes and sends them to the base stream as framed chunks: start marker,
 * compressed flag, size, payload, end marker. A chunk is emitted whenever the 16384-byte buffer
 * fills or flush is called; flush compresses it with Deflate or LZO when it holds at least
 * COMPRESS_MIN_SIZE bytes and the output is actually smaller, otherwise it sends the raw bytes. A
 * failed base-stream write is remembered and makes every later write throw. CompressInputStream
 * reads this format back.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;
import java.util.zip.Deflater;

/**
 * CompressOutputStream - allows for on-the-fly compression using Deflate and LZO encoding
 */
public class CompressOutputStream extends FilterOutputStream {

	private static final Logger logger = Logger.getLogger(CompressOutputStream.class.getName());
	
	private static final int BUFSIZE = CompressionStreamConstants.COMPRESS_BUF_SIZE;
	private static final int COMPRESS_MIN_SIZE = CompressionStreamConstants.COMPRESS_MIN_SIZE;
	
	private static final int COMPRESS_LEVEL = Deflater.BEST_SPEED;		// == 1!
	private static final int COMPRESS_STRATEGY = Deflater.DEFAULT_STRATEGY;	// == 0!
	
	/**
	 * Guards the deflate loop against never finishing.
	 */
	private static final int SANITY_CHECK_MAX_DEFLATE_CALLS = 1000;

	/**
	 * Set by doFlush when the base stream fails; write then throws with the original exception as
	 * cause.
	 */
	private boolean baseStreamHasException;
	private IOException baseStreamException;
	
	private final byte[] buffer;
	private final byte[] compressed;
	/**
	 * Number of pending bytes in buffer; write keeps it below BUFSIZE by flushing as soon as it
	 * reaches BUFSIZE.
	 */
	private int bufWritePos;
	
	private Deflater compressor;
	
	private final DataOutputStream dos;

	private int compressMethod = CompressionStreamConstants.COMPRESSION_LZO;

	private String additionalLogInfo;
	
	/**
	 * @param baseStream baseStream
	 */
	public CompressOutputStream(OutputStream baseStream)
	{
		this(baseStream, CompressionStreamConstants.COMPRESSION_LZO);
		
		
	}
	
	/**
	 * @param baseStream baseStream
	 * @param compressMethod 0 for no compression, 10 for Deflate and 20 for LZO
	 */
	public CompressOutputStream(OutputStream baseStream, int compressMethod) {
		super(baseStream);
		
		this.compressMethod = compressMethod;
		
		this.dos = new DataOutputStream(baseStream);
		
		// Allocate enough space for the compress header
		this.buffer = new byte[BUFSIZE];
		// Compressed output of incompressible data can exceed its input, so this buffer gets the
		// extra room given by getMaxHeaderSize for the mode.
		this.compressed = new byte[BUFSIZE + CompressionStreamConstants.getMaxHeaderSize(compressMethod)];
		
		// Deflate gets one reusable Deflater per stream at the fastest level; for COMPRESSION_OFF
		// nothing is set up and flush always sends raw chunks.
		if(compressMethod == CompressionStreamConstants.COMPRESSION_DEFLATE) {
			this.compressor = new Deflater();
			this.compressor.setLevel(COMPRESS_LEVEL);
			this.compressor.setStrategy(COMPRESS_STRATEGY);
		} else if(compressMethod == CompressionStreamConstants.COMPRESSION_LZO) {
			LZOCompression.lzoInit();
		}
	}
	
	public CompressOutputStream(OutputStream baseStream, int compressMethod, String additionalLogInfo) {
		this(baseStream,compressMethod);
		this.additionalLogInfo = additionalLogInfo;
	}

	@Override
	public synchronized void write(int value) throws IOException {
		
		if(baseStreamHasException) {
			String msg =  "Write error: write after exception";
			if(additionalLogInfo != null)
				msg += ", " + additionalLogInfo; 
			throw new IOException(msg,baseStreamException);
		}
		
		buffer[bufWritePos++] = (byte) value;
		
		// Reaching BUFSIZE sends the full buffer as one chunk and resets bufWritePos to 0.
		if(bufWritePos >= BUFSIZE) {
			flush();
		}
	}

	@Override
	public synchronized void write(byte[] data, int off, int len) throws IOException {
	
		if(baseStreamHasException) {
			String msg = "Write error: write after exception";
			if(additionalLogInfo != null)
				msg += ", " + additionalLogInfo; 
			throw new IOException(msg,baseStreamException);
		}
		
		// Strict less-than means data that exactly fills the buffer takes the loop below and is
		// flushed at once.
		if(bufWritePos+len < BUFSIZE) {
			// copy in-memory
			System.arraycopy(data, off, buffer, bufWritePos, len);
			bufWritePos+=len;
			return;
		} else {
			int offsetNow = off;
			int lenNow = len;
			while( lenNow>0) {
				
				// Fills the remaining space each pass; example: bufWritePos 16000 and len 1000
				// copy 384, flush, then 616 stay buffered.
				int toWrite = BUFSIZE - bufWritePos;
				if(toWrite > lenNow) toWrite = lenNow;
				
				System.arraycopy(data, offsetNow, buffer, bufWritePos, toWrite);
				bufWritePos+=toWrite;
				
				if(bufWritePos>=BUFSIZE) {
					flush();
				}
				
				offsetNow +=toWrite;
				lenNow -=toWrite;
			}
		}
		
	}
	
	private int compress(byte[] rawData, int offset, int len, byte[] compressedData) throws UnsupportedOperationException {
		
		if(compressMethod == CompressionStreamConstants.COMPRESSION_DEFLATE) {
			// Reset and finish make every chunk a complete, independent Deflate stream, which the
			// reader inflates after its own reset.
			compressor.reset();
			compressor.setInput(rawData, offset, len);
			compressor.finish(); // compress at once!
			int numBytes = 0;
			int numCompressCalls = 0;
			while (!compressor.finished())
			{	
				numBytes = compressor.deflate(compressedData);
				numCompressCalls++;
				
				if(numCompressCalls > SANITY_CHECK_MAX_DEFLATE_CALLS) {
					logger.severe("Deflater didnt finish after " + numCompressCalls + " calls");
					throw new UnsupportedOperationException("Deflater didnt finish after " + numCompressCalls + " calls");
				}
			}
			return numBytes;
		} else if(compressMethod == CompressionStreamConstants.COMPRESSION_LZO) {
			
			return LZOCompression.lzoCompress(rawData, offset, len, compressedData);
		} else {
			logger.severe("unknown compression-method:" + compressMethod);
			throw new IllegalArgumentException("unknown compression-algorithm");
		}
	}
	
	@Override
	public synchronized void flush() throws IOException {

		// Nothing buffered means no chunk is written, so empty chunks are never produced here.
		if(bufWritePos <= 0) return;
		
		
		
		// Chunks under COMPRESS_MIN_SIZE, 128 bytes, are sent raw, as are all chunks when the mode
		// is neither Deflate nor LZO.
		if(bufWritePos >= CompressionStreamConstants.COMPRESS_MIN_SIZE
				&& (compressMethod == CompressionStreamConstants.COMPRESSION_DEFLATE
					|| compressMethod == CompressionStreamConstants.COMPRESSION_LZO)) {
			int numCompressedBytes = compress(buffer, 0, bufWritePos, compressed);
			// Compression is kept only when it shrinks the data; example: 16384 bytes packed into
			// 5000 send a 5000-byte compressed chunk, while 16400 would send the raw 16384.
			if(numCompressedBytes <= 0 || numCompressedBytes >= bufWritePos) {
				// just copy buffer
				doFlush(false, bufWritePos,buffer);
			} else {
				doFlush(true, numCompressedBytes,compressed);
			}
			bufWritePos = 0;
		} else {
			// just flush
			doFlush(false, bufWritePos, buffer);
			bufWritePos = 0;
		}
	}
		
	private void doFlush(boolean compressed, int size, byte[] buf) throws IOException {
		
		if(size == 0) {
			logger.warning("writing chunk with size 0, compressed=" + compressed + "bufWritePos=" + bufWritePos);
		}
		
		try
		{
			// Field order and big-endian ints must match what CompressInputStream.getMoreData
			// reads.
			dos.writeInt(CompressionStreamConstants.CHUNK_START_IDENTIFIER);
			dos.writeBoolean(compressed);
			dos.writeInt(size);
			dos.write(buf, 0, size);
			dos.writeInt(CompressionStreamConstants.CHUNK_END_IDENTIFIER);
			// Each chunk is pushed to the base stream right away instead of waiting in
			// DataOutputStream.
			dos.flush();
		}
		catch (IOException ex)
		{
			// The failure is recorded before rethrowing so later writes fail fast instead of
			// sending chunks after a partly written one.
			baseStreamException = ex;
			baseStreamHasException = true;
			throw ex;
		}
	}
	
	@Override
	public void close() throws IOException
	{
		try {
			// FilterOutputStream.close flushes first, so buffered bytes go out as a last chunk
			// before the base stream closes.
			super.close();
		} finally {
			// Synchronized so the Deflater is not ended while a synchronized write or flush is
			// using it.
			synchronized(this) {
				if(compressor != null) {
					compressor.end();
				}
			}
		}
	}
}
