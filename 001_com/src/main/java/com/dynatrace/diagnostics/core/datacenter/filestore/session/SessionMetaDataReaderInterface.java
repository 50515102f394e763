/*
 * Declares how session metadata is read and supplies a nested dispenser that reads buffers
 * straight from a FileChannel on demand.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.BufferDispenserAdapter;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public interface SessionMetaDataReaderInterface {

	/**
	 * Reads meta data from a session file
	 * 
	 * @return the stored session meta data
	 * @throws IOException
	 */
	public StoredSessionMetaData readMetaData() throws IOException;


	/**
	 * Each nextBuffer call reads from the channel's current position into a new buffer, so
	 * successive calls walk the file in sequence.
	 */
	public class DirectBufferDispenser extends BufferDispenserAdapter<ReadableBufferInterface> {

		ByteBuffer buffer;
		FileChannel channel = null;

		public DirectBufferDispenser(FileChannel channel) {
			this.channel = channel;
		}

		/**
		 * Wraps the buffer from the most recent nextBuffer call again; the field is null until
		 * nextBuffer has run once.
		 */
		@Override
		public ReadableBufferInterface getBuffer() throws IOException {
			return new ReadableBuffer(buffer);
		}

		@Override
		public ReadableBufferInterface nextBuffer(int atLeastSize) throws IOException {
			// The buffer is allocated with exactly the requested size, and flip then limits it to
			// the bytes read, so reading starts at position zero.
			buffer = ByteBuffer.allocate(atLeastSize);
			ChannelUtils.readFully(channel, buffer);
			buffer.flip();
			return new ReadableBuffer(buffer);
		}

	}
}
