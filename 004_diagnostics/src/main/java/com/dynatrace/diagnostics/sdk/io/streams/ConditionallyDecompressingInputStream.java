package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.sdk.io.compressors.Compressor;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ChunkedInputStream implementation that may decompress the data chunk before reading depending
 * on a start flag from the underlying stream.
 *
 */
public class ConditionallyDecompressingInputStream extends CompressedInputStream {
	public ConditionallyDecompressingInputStream(Compressor compressor, InputStream baseIS, String logInfo) {
		super(compressor, baseIS, logInfo, LoggerFactory.make());
	}

	public ConditionallyDecompressingInputStream(Compressor compressor, InputStream bis) {
		this(compressor, bis, null);
	}

	/**
	 * The chunk is read using the following format:
	 * <ul>
	 *     <li>4 bytes chunk start pattern 0x404000</li>
	 *     <li>1 byte flag wether the data is compressed</li>
	 *     <li>4 bytes of the length of the data following the length information</li>
	 *     <li>x bytes of compressed/uncompressed data</li>
	 *     <li>4 bytes chunk end pattern 0x40000040</li>
	 * </ul>
	 */
	@Override
	protected void readCompressedChunk(DataInputStream dis, byte[] compressedBuffer, ReadBuffer readBuffer)
			throws IOException {
		// A wrong start pattern means the stream is out of step with chunk boundaries, so reading
		// stops.
		int magic = dis.readInt();
		if (magic != 4210688) {
			String msg = "didnt get CHUNK_START identifier while reading from inputstream";
			if (additionalLogInfo != null) {
				msg += ", " + additionalLogInfo;
			}
			logger.severe(msg);
			throw new IOException(msg);
		}

		boolean compressed = dis.readBoolean();
		int sizeCompressed = dis.readInt();

		// A zero size only logs a warning. A raw empty chunk leaves the read buffer empty, and the
		// read methods then throw "no more data available".
		if (sizeCompressed == 0) {
			logger.warning("receive chunk size is 0, compressed=" + compressed);
		}

		// The limit depends on the flag: compressed data goes into compressedBuffer and raw data
		// straight into the read buffer. Negative sizes are always rejected.
		if (compressed && sizeCompressed > compressedBuffer.length
				|| !compressed && sizeCompressed > readBuffer.getBuffer().length
				|| sizeCompressed < 0) {
			throw new IOException("invalid chunk-size:" + sizeCompressed);
		}

		if (!compressed) {
			// Raw chunks are read directly into the read buffer, which resets the read position.
			readBuffer.fill(dis, sizeCompressed);

			// The trailer must follow the data exactly, which catches a size field that does not
			// match the bytes sent.
			int endIdentifier = dis.readInt();
			if (endIdentifier != 1073741888) {
				String msg = "error reading trailer of received chunk (not compressed)";
				if (additionalLogInfo != null) {
					msg += ", " + additionalLogInfo;
				}
				throw new IOException(msg);
			}

			if (ChunkedOutputStream.DEBUG_CHUNKED_STREAM.getValue()) {
				logger.info("Read uncompressed chunk: size=" + sizeCompressed);
			}
		} else {
			dis.readFully(compressedBuffer, 0, sizeCompressed); //read the data

			// The trailer is checked before decompressing, so a misaligned chunk is never passed
			// to the compressor.
			int endIdentifier = dis.readInt();
			if (endIdentifier != 1073741888) {
				String msg = "error reading trailer of received chunk (not compressed)";
				if (additionalLogInfo != null) {
					msg += ", " + additionalLogInfo;
				}
				throw new IOException(msg);
			}

			// decompress the data
			int maxSize = -1;
			int len = compressor.decompress(compressedBuffer, sizeCompressed, maxSize, readBuffer.getBuffer());
			// A result of zero or less is treated as a decompression failure.
			if (len <= 0) {
				throw new IOException("CompressInputStream.getMoreData(): error while decompress, returned size="
						+ sizeCompressed);
			}

			if (ChunkedOutputStream.DEBUG_CHUNKED_STREAM.getValue()) {
				logger.info("Read compressed chunk: compressedSize=" + sizeCompressed
						+ ", uncompressedSize=" + len);
			}

			readBuffer.filled(len);
		}
	}
}
