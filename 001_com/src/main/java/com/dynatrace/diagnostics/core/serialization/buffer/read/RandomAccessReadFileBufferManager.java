package com.dynatrace.diagnostics.core.serialization.buffer.read;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads a file through a {@link FileChannel}, without moving the channel's own position.
 * Closing the manager closes the channel.
 */
public class RandomAccessReadFileBufferManager extends AbstractRandomAccessByteBufferManager {

	/** Size of the window when none is given. */
	public static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

	private final FileChannel channel;

	public RandomAccessReadFileBufferManager(FileChannel channel, BufferCachingType cachingType, SessionReadingStats readingStats) {
		this(channel, cachingType, DEFAULT_BUFFER_SIZE, readingStats);
	}

	public RandomAccessReadFileBufferManager(FileChannel channel, BufferCachingType cachingType, int bufferSize, SessionReadingStats readingStats) {
		super(cachingType, bufferSize, readingStats);
		this.channel = channel;
	}

	@Override
	protected int load(ByteBuffer target, long sourcePosition) throws IOException {
		return channel.read(target, sourcePosition);
	}

	@Override
	public void close() throws IOException {
		channel.close();
	}
}
