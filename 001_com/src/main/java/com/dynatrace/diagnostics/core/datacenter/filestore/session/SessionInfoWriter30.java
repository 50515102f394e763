/*
 * Writes a session metadata file in one pass. It opens the file as a channel and builds a session
 * header from the version numbers in the PurePathSessionInfo. It writes the generic file header
 * and that session header from a growable in-memory buffer. It then looks up the entry serializer
 * for the session's major and minor version and streams the session info through the same buffer
 * dispenser. The channel and file are closed in a finally block, whether or not a write fails.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StreamFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.GrowableBufferManager;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.BufferDispenserManagerWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputWriteableBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.util.modern.ChannelUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class SessionInfoWriter30 implements SessionInfoWriterInterface {

	/**
	 * The file is opened afresh on every writeSessionInfo call, so one instance can write it more
	 * than once.
	 */
	private File sessionFile;

	public SessionInfoWriter30(File sessionFile) {
		this.sessionFile = sessionFile;
	}

	@Override
	public void writeSessionInfo(PurePathSessionInfo sessionInfo) throws IOException {
		RandomAccessFile raFile = null;
		FileChannel sessionFileChannel = null;
		try {
			// Mode "rwd" makes each update to the file content be written synchronously to the
			// storage device.
			raFile = new RandomAccessFile(sessionFile, "rwd");
			sessionFileChannel = raFile.getChannel();

			// write header
			SessionHeader1 sessionHeader = new SessionHeader1();
			sessionHeader.magic = SessionConstants.MAGIC_BYTES;
			sessionHeader.sessionMajorVersion = sessionInfo.getSessionMajorVersion();
			sessionHeader.sessionMinorVersion = sessionInfo.getSessionMinorVersion();
			sessionHeader.pathMajorVersion = sessionInfo.getPathMajorVersion();
			sessionHeader.pathMinorVersion = sessionInfo.getPathMinorVersion();
			sessionHeader.nodeMajorVersion = sessionInfo.getNodeMajorVersion();
			sessionHeader.nodeMinorVersion = sessionInfo.getNodeMinorVersion();

			GrowableBufferManager bufferManager = new GrowableBufferManager();
			// Writes made through this dispenser land in bufferManager's buffer, which is why the
			// following steps flip and drain bufferManager directly.
			final WriteableBufferManager bufferDispenser = new WriteableBufferManager((BufferDispenserInterface) new BufferDispenserManagerWrapper((BufferManagerInterface) bufferManager), sessionInfo.getFileReferenceCompression());

			// This 40-byte session header is requested on top of the generic file header size, so
			// both headers fit in one buffer.
			final int headerSize = 8 + 32;
			bufferDispenser.nextBuffer(FileHeader.getSize() + headerSize);
			FileHeader.writeHeader(new DataOutputWriteableBufferWrapper(bufferDispenser.getBuffer()), FileHeader.FileSignature.FileSesssion_MetaSession, sessionInfo.getFileFormatVersion());
			SessionHeaderEntry1.serializeHeader(sessionHeader, bufferDispenser.getBuffer());
			// Flipping makes the written bytes the readable range before they are copied to the
			// channel, and clear then resets the buffer for the metadata entry.
			bufferManager.flip();
			ChannelUtils.writeFully(sessionFileChannel, bufferManager.getBuffer());
			bufferManager.clear();

			// now write the purepath metadata
			StreamFileEntryInterface<PurePathSessionInfo> pathMetaDataEntry = (StreamFileEntryInterface<PurePathSessionInfo>) SessionFileEntryFactory.getInstance().getFileEntryFor(sessionHeader.sessionMajorVersion, sessionHeader.sessionMinorVersion);

			// The metadata is serialized only after the headers have been written, so it follows
			// them in the file.
			pathMetaDataEntry.serialize(sessionInfo, (BufferDispenserInterface) bufferDispenser, null);
			bufferManager.flip();
			ChannelUtils.writeFully(sessionFileChannel, bufferDispenser.getBuffer().getBuffer());
		}
		finally {
			if (sessionFileChannel != null) {
				sessionFileChannel.close();
			}
			if (raFile != null) {
				raFile.close();
			}
		}
	}

}
