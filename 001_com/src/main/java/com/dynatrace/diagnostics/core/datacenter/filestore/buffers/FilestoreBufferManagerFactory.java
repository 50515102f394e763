package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserManagementInterface;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Makes the buffer managers of the file store.
 */
public class FilestoreBufferManagerFactory {

	private static final FilestoreBufferManagerFactory INSTANCE = new FilestoreBufferManagerFactory();

	public static FilestoreBufferManagerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A manager that appends to the file: the buffer is written at the end of what the file held
	 * when the manager was made, and on, whenever the next part does not fit or on
	 * {@link BufferDispenserManagementInterface#writeBuffer()}. A part larger than the buffer gets
	 * a larger buffer.
	 */
	public BufferDispenserManagementInterface<ByteBuffer> createSessionFileWriterBufferManager(RandomAccessFile file, int bufferSize) throws IOException {
		return new AppendingBufferManager(file.getChannel(), bufferSize);
	}

	private static class AppendingBufferManager implements BufferDispenserManagementInterface<ByteBuffer> {

		private final FileChannel channel;

		private ByteBuffer buffer;

		/** position in the file of the buffer's first byte */
		private long filePosition;

		AppendingBufferManager(FileChannel channel, int bufferSize) throws IOException {
			this.channel = channel;
			this.buffer = ByteBuffer.allocate(Math.max(bufferSize, 1));
			this.filePosition = channel.size();
		}

		@Override
		public synchronized ByteBuffer getBuffer() {
			return buffer;
		}

		@Override
		public synchronized ByteBuffer nextBuffer(int atLeast) throws IOException {
			if (buffer.remaining() < atLeast) {
				writeBuffer();
				if (buffer.capacity() < atLeast) {
					buffer = ByteBuffer.allocate(atLeast);
				}
			}
			return buffer;
		}

		@Override
		public synchronized long getPosition() {
			return filePosition;
		}

		@Override
		public synchronized long getSoftPosition() {
			return filePosition + buffer.position();
		}

		@Override
		public synchronized void writeBuffer() throws IOException {
			buffer.flip();
			while (buffer.hasRemaining()) {
				filePosition += channel.write(buffer, filePosition);
			}
			buffer.clear();
		}

		@Override
		public synchronized void force() throws IOException {
			writeBuffer();
			channel.force(false);
		}

		/** Writes what is still buffered while the file is open, and lets the buffer go. */
		@Override
		public synchronized void dispose() throws IOException {
			if (channel.isOpen()) {
				writeBuffer();
			}
			buffer = ByteBuffer.allocate(0);
		}
	}
}
