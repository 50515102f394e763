package com.dynatrace.diagnostics.core.serialization.buffer.read;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a file through blocks of it mapped into memory: a read outside the window copies from the
 * mapped blocks it spans. At most maxBlocks blocks stay mapped, the least recently used is
 * dropped first.
 */
public class MemoryMappedBufferManager extends AbstractRandomAccessByteBufferManager {

	/** How the blocks are mapped. */
	public enum BufferMode {
		read,
		readWrite
	}

	private final FileChannel channel;

	private final int blockSize;

	private final BufferMode mode;

	private final boolean loadBlocks;

	private final Map<Long, MappedByteBuffer> blocks;

	/**
	 * @param blockSize the size of a mapped block and of the window
	 * @param windowBlocks the number of blocks the window spans
	 * @param maxBlocks the number of blocks kept mapped
	 * @param loadBlocks whether a block is loaded into memory as a whole when it is mapped
	 */
	public MemoryMappedBufferManager(FileChannel channel, int blockSize, BufferMode mode, int windowBlocks, final int maxBlocks, boolean loadBlocks,
			SessionReadingStats readingStats) {
		super(BufferCachingType.forward, blockSize * Math.max(windowBlocks, 1), readingStats);
		this.channel = channel;
		this.blockSize = blockSize;
		this.mode = mode;
		this.loadBlocks = loadBlocks;
		this.blocks = new LinkedHashMap<Long, MappedByteBuffer>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Long, MappedByteBuffer> eldest) {
				return size() > Math.max(maxBlocks, 1);
			}
		};
	}

	@Override
	protected int load(ByteBuffer target, long sourcePosition) throws IOException {
		long size = channel.size();
		if (sourcePosition >= size) {
			return -1;
		}
		int copied = 0;
		long position = sourcePosition;
		while (target.hasRemaining() && position < size) {
			long blockIndex = position / blockSize;
			MappedByteBuffer block = block(blockIndex, size);
			ByteBuffer part = block.duplicate();
			part.position((int) (position - blockIndex * blockSize));
			if (part.remaining() > target.remaining()) {
				part.limit(part.position() + target.remaining());
			}
			copied += part.remaining();
			position += part.remaining();
			target.put(part);
		}
		return copied;
	}

	private MappedByteBuffer block(long blockIndex, long fileSize) throws IOException {
		Long key = Long.valueOf(blockIndex);
		MappedByteBuffer block = blocks.get(key);
		long start = blockIndex * blockSize;
		if (block == null || block.capacity() < Math.min(blockSize, fileSize - start)) {
			block = channel.map(mode == BufferMode.read ? FileChannel.MapMode.READ_ONLY : FileChannel.MapMode.READ_WRITE, start,
					Math.min(blockSize, fileSize - start));
			if (loadBlocks) {
				block.load();
			}
			blocks.put(key, block);
		}
		return block;
	}

	@Override
	public void close() throws IOException {
		blocks.clear();
		channel.close();
	}
}
