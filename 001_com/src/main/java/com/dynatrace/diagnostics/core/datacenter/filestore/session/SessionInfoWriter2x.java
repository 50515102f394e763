/*
 * Writes session info in the 2.x layout read by SessionInfoReader2x. The SessionHeader1 carries
 * the magic bytes and the info's version numbers at offset 0 with no file header. It is followed
 * by the info serialized with the entry for that session version pair. Mode "rwd" makes each write
 * to the file's content reach storage synchronously.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StreamFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.DirectBufferDispenser;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferManager;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class SessionInfoWriter2x implements SessionInfoWriterInterface {

	private File targetFile;

	public SessionInfoWriter2x(File targetFile) {
		this.targetFile = targetFile;
	}

	@Override
	public void writeSessionInfo(PurePathSessionInfo sessionInfo) throws IOException {
		RandomAccessFile file = null;
		FileChannel channel = null;
		try {
			file = new RandomAccessFile(targetFile, "rwd");
			channel = file.getChannel();

			// write session header
			SessionHeader1 sessionHeader = new SessionHeader1();
			sessionHeader.magic = SessionConstants.MAGIC_BYTES;
			sessionHeader.sessionMajorVersion = sessionInfo.getSessionMajorVersion();
			sessionHeader.sessionMinorVersion = sessionInfo.getSessionMinorVersion();
			sessionHeader.pathMajorVersion = sessionInfo.getPathMajorVersion();
			sessionHeader.pathMinorVersion = sessionInfo.getPathMinorVersion();
			sessionHeader.nodeMajorVersion = sessionInfo.getNodeMajorVersion();
			sessionHeader.nodeMinorVersion = sessionInfo.getNodeMinorVersion();

			// One buffer manager is used for both the header and the serialized info.
			WriteableBufferManager buffer = new WriteableBufferManager((BufferDispenserInterface) new DirectBufferDispenser(), false);

			buffer.nextBuffer(SessionHeader1.BYTE_SIZE);
			SessionHeaderEntry1.serializeHeader(sessionHeader, buffer.getBuffer());
			// Flip switches the buffer from filling to draining, so writeFully sends exactly the
			// bytes written by the header serialization.
			buffer.getBuffer().getBuffer().flip();
			ChannelUtils.writeFully(channel, buffer.getBuffer().getBuffer());

			// The entry is chosen by the same version pair just stored in the header, so the
			// reader later picks the same entry.
			@SuppressWarnings("unchecked") StreamFileEntryInterface<PurePathSessionInfo> entry =
					(StreamFileEntryInterface<PurePathSessionInfo>) SessionFileEntryFactory.getInstance().getFileEntryFor(
							sessionHeader.sessionMajorVersion, sessionHeader.sessionMinorVersion);
			entry.serialize(sessionInfo, (BufferDispenserInterface) buffer, null);
			// Flipped again so the serialized info, not unwritten capacity, is what goes to the
			// channel after the header.
			buffer.getBuffer().getBuffer().flip();
			ChannelUtils.writeFully(channel, buffer.getBuffer().getBuffer());
		} finally {
			if (channel != null) {
				channel.close();
			}
			if (file != null) {
				file.close();
			}
		}
	}
}
