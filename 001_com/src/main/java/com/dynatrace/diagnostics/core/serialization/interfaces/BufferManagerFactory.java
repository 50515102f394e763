package com.dynatrace.diagnostics.core.serialization.interfaces;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.MemoryMappedBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.read.RandomAccessReadFileBufferManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * Makes the buffer managers files are read through.
 */
public final class BufferManagerFactory {

	/** How a file is read, which decides the size and number of the buffers. */
	public enum AccessPattern {
		Sequential,
		RandomAccess
	}

	private BufferManagerFactory() {
	}

	/**
	 * A manager that reads the file through one window, or through that many mapped blocks for a
	 * bufferCount above 1; the window is placed for reading in the given direction.
	 */
	public static AbstractRandomAccessByteBufferManager createRandomAccessBufferManager(File file, int bufferSize, int bufferCount,
			MemoryMappedBufferManager.BufferMode mode, PoolFileReader.Direction direction, SessionReadingStats readingStats) throws IOException {
		FileChannel channel = new RandomAccessFile(file, mode == MemoryMappedBufferManager.BufferMode.read ? "r" : "rw").getChannel();
		if (bufferCount > 1) {
			return new MemoryMappedBufferManager(channel, bufferSize, mode, 1, bufferCount, false, readingStats);
		}
		return new RandomAccessReadFileBufferManager(channel, direction == PoolFileReader.Direction.BACKWARD
				? AbstractRandomAccessByteBufferManager.BufferCachingType.backward : AbstractRandomAccessByteBufferManager.BufferCachingType.forward,
				bufferSize, readingStats);
	}
}
