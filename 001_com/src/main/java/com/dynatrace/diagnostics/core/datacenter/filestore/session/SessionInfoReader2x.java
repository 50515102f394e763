/*
 * Reads session info from the 2.x file layout, where the session header sits at offset 0 with no
 * leading file header. The header's session major and minor versions select the entry that
 * deserializes the info after it. The header's versions are then copied into the result.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverAdapter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StreamFileEntryInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class SessionInfoReader2x implements PurePathSessionInfoReaderInterface, SessionMetaDataReaderInterface {

	private File baseFile;
	PurePathSessionInfo cachedInfo;

	public SessionInfoReader2x(File baseFile) {
		this.baseFile = baseFile;
	}

	@Override
	public PurePathSessionInfo readMetaData() throws IOException {
		return readPurePathSessionInfo();
	}

	@Override
	public PurePathSessionInfo readPurePathSessionInfo() throws IOException {

		// Returns cachedInfo when it is set, without opening the file.
		if (cachedInfo!=null) return cachedInfo;


		RandomAccessFile file = null;
		FileChannel channel = null;

		try {
			file = new RandomAccessFile(baseFile, "r");
			channel = file.getChannel();
			DirectBufferDispenser dispenser = new DirectBufferDispenser(channel);

			// read session header
			SessionHeader1 sessionHeader = SessionHeaderEntry1.deserializeHeader(dispenser.nextBuffer(SessionHeader1.BYTE_SIZE));

			// read session info
			channel.position(SessionHeader1.BYTE_SIZE);
			// The entry is looked up by the header's session version pair, so it must match the
			// version that wrote the info.
			SessionFileEntryFactory sessionFactory = SessionFileEntryFactory.getInstance();
			@SuppressWarnings("unchecked") StreamFileEntryInterface<PurePathSessionInfo> entry =
					(StreamFileEntryInterface<PurePathSessionInfo>) sessionFactory.getFileEntryFor(sessionHeader.sessionMajorVersion, sessionHeader.sessionMinorVersion);
			// The resolver exposes the session file's parent directory as base directory and
			// yields null for any application config request.
			PurePathSessionInfo sessionInfo = entry.deserialize(dispenser, new PrimitiveResolverAdapter() {
				@Override
				public File getBaseDirectory() {
					return SessionInfoReader2x.this.baseFile.getParentFile();
				}

				@Override
				public <T> T resolveApplicationConfig(Class<T> type) throws IOException {
					// session profile id not yet available, just return null.
					return null;
				}
			}, null);

			// Passing null skips the file format version, and the next line clears it explicitly,
			// as 2.x files carry no file header.
			sessionHeader.updateSessionInfo(sessionInfo, null);
			sessionInfo.setFileFormatVersion(null);
			// Closing here and again in finally is harmless, since closing an already closed
			// channel or RandomAccessFile has no effect.
			channel.close();
			file.close();
			return sessionInfo;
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
