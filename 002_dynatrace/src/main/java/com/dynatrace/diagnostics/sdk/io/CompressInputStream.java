/*
 * Reads the chunked framing written by CompressOutputStream and hands out the restored bytes. Each
 * chunk is an int start marker, a boolean compressed flag, an int payload size, the payload and an
 * int end marker. getMoreData reads one chunk into readBuffer, inflating it with Deflate or LZO
 * when the flag is set, and the read and skip methods consume readBuffer between readBufferPos and
 * readBufferEnd, refilling only after it is used up. The end of the base stream surfaces as an
 * EOFException from the header readInt, never as -1.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompressInputStream extends FilterInputStream {

	private static final Logger logger = Logger.getLogger(CompressInputStream.class.getName());
	
	
	/**
	 * Must match the writer's buffer size, because a chunk longer than this is rejected and a
	 * decoded chunk has to fit in readBuffer.
	 */
	private static final int BUFSIZE = CompressionStreamConstants.COMPRESS_BUF_SIZE;
	
	/**
	 * readBuffer holds decoded bytes; compressedBuffer holds the raw payload of a compressed chunk
	 * until it is inflated into readBuffer.
	 */
	private final byte[] readBuffer;
	private final byte[] compressedBuffer;
	
	/**
	 * Unconsumed bytes are readBuffer[readBufferPos, readBufferEnd); both start at 0, so the first
	 * read pulls a chunk.
	 */
	private int readBufferEnd = 0;
	private int readBufferPos = 0;
	
	private final DataInputStream dis;
	private Inflater decompressor;
	private int compressMethod = CompressionStreamConstants.COMPRESSION_DEFLATE;
	
	/**
	 * Appended to error messages to identify which stream failed.
	 */
	String additionalLogInfo = null;
	
	
	public CompressInputStream(InputStream baseIS) {
		this(baseIS, CompressionStreamConstants.COMPRESSION_DEFLATE);
	}
	
	/**
	 * @param baseIS baseIS
	 * @param compressMethod compressMethod, use 0 for no compression, 10 for Deflate or 20 for LZO
	 */
	public CompressInputStream(InputStream baseIS, int compressMethod) {
		super(baseIS);
		this.compressMethod = compressMethod;
		// Chunk headers are read through this wrapper so that readInt, readBoolean and readFully
		// use the big-endian format DataOutputStream writes.
		this.dis = new DataInputStream(baseIS);
		readBuffer = new byte[BUFSIZE];
		compressedBuffer = new byte[BUFSIZE];
		// Only Deflate needs a per-stream Inflater; with COMPRESSION_OFF none is made, and a chunk
		// flagged compressed then fails in decompress.
		if(this.compressMethod == CompressionStreamConstants.COMPRESSION_DEFLATE) {
			this.decompressor = new Inflater();
		} else if(this.compressMethod == CompressionStreamConstants.COMPRESSION_LZO) {
			LZOCompression.lzoInit();
		}
	}
	
	public CompressInputStream(InputStream baseIS, int compressMethod, String logInfo) {
		this(baseIS,compressMethod);
		this.additionalLogInfo = logInfo; 
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		if(readBufferPos >= readBufferEnd) {
			getMoreData();
		}
		
		// A chunk with payload size 0 leaves readBufferEnd at 0, which is reported as an error
		// instead of returning -1.
		if(readBufferEnd <= 0) {
			String msg = "no more data available: readBufferEnd=" + readBufferEnd;
			if(additionalLogInfo != null)
				msg += ", " + additionalLogInfo;
			throw new IOException(msg);
		}
		// Masking returns the byte as 0 to 255, as InputStream.read requires.
		return readBuffer[readBufferPos++] & 0xFF;
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] target, int off, int len) throws IOException {
		// Fast path when the request fits in the buffered bytes, for example pos 100, end 16384,
		// len 50 copies 50 without touching the base stream.
		if(readBufferPos + len <= readBufferEnd) {
			System.arraycopy(readBuffer, readBufferPos, target, off, len);
			readBufferPos +=len;
			return len;
		} else {
			// take the rest of the current buffer, then read further chunks
			System.arraycopy(readBuffer, readBufferPos, target, off, readBufferEnd - readBufferPos);
			// The copy above drained the buffer, so readBufferPos now equals readBufferEnd, the
			// precondition getMoreData checks.
			int copied = readBufferEnd - readBufferPos;
			readBufferPos += copied;
			
			while(copied<len) {
				getMoreData();

				if(readBufferEnd <= 0) {
					String msg = "no more data available: readBufferEnd=" + readBufferEnd;
					if(additionalLogInfo != null)
						msg += ", " + additionalLogInfo;
					throw new IOException(msg);
				}
				int nowHaving = readBufferEnd;
				int toCopy = readBufferEnd;
				// After a refill readBufferPos is 0, so at most a whole chunk is copied; example:
				// pos 16380, end 16384, len 10 copies 4 first, then after a refill of 16384 bytes
				// copies only 10 - 4 = 6.
				if(copied + nowHaving >= len) {
					toCopy = len - copied;
				}
				System.arraycopy(readBuffer, readBufferPos, target, off + copied, toCopy);
				readBufferPos += toCopy;
				copied+=toCopy;
			}
			return copied;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while(skipped < n) {
			if(readBufferPos >= readBufferEnd) {
				getMoreData();
			}
			// Skips within the current chunk, refilling when it is empty; example: n 100 with 30
			// buffered skips 30, refills, then skips 70.
			int step = (int) Math.min(n - skipped, readBufferEnd - readBufferPos);
			readBufferPos += step;
			skipped += step;
		}
		return skipped;
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// The Inflater is ended in finally so its native memory is released even when closing the
		// base stream throws.
		try {
			super.close();
		} finally {
			if(decompressor != null) {
				decompressor.end();
			}
		}
	}
	
	private int decompress(byte[] compressed, byte[] uncompressed, int sizeCompressed) throws IOException {
		
		if(compressMethod == CompressionStreamConstants.COMPRESSION_DEFLATE) {
			// Reset is needed because every chunk is a separate Deflate stream that the writer
			// finished on its own.
			decompressor.reset();
			decompressor.setInput(compressed, 0, sizeCompressed);
			try
			{
				// One inflate call suffices since the writer compresses at most COMPRESS_BUF_SIZE
				// raw bytes per chunk and readBuffer has that size.
				int numbytes = decompressor.inflate(uncompressed);
				return numbytes;
			}
			catch (DataFormatException ex)
			{
				throw new IOException("error while decompressing buffer",ex);
			}
		} else if(compressMethod == CompressionStreamConstants.COMPRESSION_LZO) {
			
			return LZOCompression.lzoDecompress(compressed,0,sizeCompressed,uncompressed);
			
		} else {
			logger.severe("unknown compress-method:" + compressMethod);
			throw new IllegalArgumentException("unknown compression-algorithm");
		}
	}
	
	private void getMoreData() throws IOException {
		
		// A refill would overwrite readBuffer, so calling it with unread bytes left is treated as
		// a bug.
		if(readBufferPos != readBufferEnd) {
			logger.severe("internal error:getMoreData() called without end-of readbuffer: " + readBufferPos + "!=" + readBufferEnd);
			throw new IllegalStateException("internal error: readPos != bufferEnd:" + readBufferPos + "!=" + readBufferEnd);
		}
		
			int magic = dis.readInt();
			if(magic != CompressionStreamConstants.CHUNK_START_IDENTIFIER) {
				String msg = "didnt get CHUNK_START identifier while reading from inputstream";
				if(additionalLogInfo != null)
					msg += ", " + additionalLogInfo;
				logger.severe(msg);
				throw new IOException(msg);
			}

			// The flag is chosen per chunk by the writer, so compressed and raw chunks can
			// alternate in one stream.
			boolean compressed = dis.readBoolean();
			int sizeCompressed = dis.readInt();
			if(sizeCompressed ==0) {
				logger.warning("receive chunk size is 0, compressed=" + compressed);
			}

			// Checked before readFully so that a corrupt size cannot overrun the fixed buffers or
			// be negative.
			if( sizeCompressed > BUFSIZE || sizeCompressed <0) {
				logger.severe("invalid chunk-size of CompressStream: " + sizeCompressed);
				throw new IOException("invalid chunk-size:" + sizeCompressed);
			}

			if(!compressed) {
				// simple copy
				dis.readFully(readBuffer, 0, sizeCompressed);

				// The end marker confirms the payload size matched what was written; a mismatch
				// means the stream is out of sync.
				int endIdentifier = dis.readInt();
				if( endIdentifier != CompressionStreamConstants.CHUNK_END_IDENTIFIER) {
					String msg = "error reading trailer of received chunk (not compressed)";
					if(additionalLogInfo != null)
						msg += ", " + additionalLogInfo;
					logger.severe(msg);
					throw new IOException(msg);
				}


				// For a raw chunk the decoded length is the payload size itself.
				this.readBufferPos = 0;
				this.readBufferEnd = sizeCompressed;
			} else {
				dis.readFully(compressedBuffer,0,sizeCompressed);
				int endIdentifier = dis.readInt();
				if( endIdentifier != CompressionStreamConstants.CHUNK_END_IDENTIFIER) {
					String msg = "error reading trailer of received chunk (not compressed)";
					if(additionalLogInfo != null)
						msg += ", " + additionalLogInfo;
					logger.severe(msg);
					throw new IOException(msg);
				}
				// do decompression
				readBufferEnd = decompress(compressedBuffer,readBuffer, sizeCompressed);

				// A compressed chunk must inflate to at least one byte; zero or less is treated as
				// corrupt data.
				if(readBufferEnd <=0) {
					logger.severe(" ################################### ");
					logger.severe(" decompress returned <=0 !! ");
					logger.severe(" size of read compressed data=" + sizeCompressed);
					logger.severe(" ################################### ");

					throw new IOException("CompressInputStream.getMoreData(): error while decompress, returned size=" + sizeCompressed);
				}
				readBufferPos =0;
			}
	}
}
