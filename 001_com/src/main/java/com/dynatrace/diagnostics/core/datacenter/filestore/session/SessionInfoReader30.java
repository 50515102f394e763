/*
 * Reads session info from the 3.0 layout. A file header, checked against the meta-session
 * signature, is followed by the session header and then the serialized info. Both headers are read
 * from one buffer; the session version pair in the second header picks the deserializing entry.
 * The result also carries the file format version and whether a system profile backup exists.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverAdapter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.StreamFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputReadableBufferWrapper;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class SessionInfoReader30 implements PurePathSessionInfoReaderInterface, SessionMetaDataReaderInterface {

	private File baseFile;
	PurePathSessionInfo cachedInfo;

	public SessionInfoReader30(File baseFile) {
		this.baseFile = baseFile;
	}

	@Override
	public PurePathSessionInfo readMetaData() throws IOException {
		return readPurePathSessionInfo();
	}

	@Override
	public PurePathSessionInfo readPurePathSessionInfo() throws IOException {

		if (cachedInfo!=null) return cachedInfo;

		RandomAccessFile file = null;
		FileChannel channel = null;

		try {
			file = new RandomAccessFile(baseFile, "r");
			channel = file.getChannel();
			DirectBufferDispenser dispenser = new DirectBufferDispenser(channel);

			// read file header
			ReadableBufferInterface headerBuffer = dispenser.nextBuffer(FileHeader.getSize() + SessionHeader1.BYTE_SIZE);
			// Reading the file header consumes its bytes from headerBuffer, so the session header
			// is parsed from the remaining SessionHeader1.BYTE_SIZE bytes.
			FileHeader fileHeader = FileHeader.readHeader(new DataInputReadableBufferWrapper(headerBuffer), FileHeader.FileSignature.FileSesssion_MetaSession);

			// read session header
			SessionHeader1 sessionHeader = SessionHeaderEntry1.deserializeHeader(headerBuffer);

			// read session info
			channel.position(FileHeader.getSize() + SessionHeader1.BYTE_SIZE);
			try {
				SessionFileEntryFactory sessionFactory = SessionFileEntryFactory.getInstance();
				@SuppressWarnings("unchecked") StreamFileEntryInterface<PurePathSessionInfo> entry =
						(StreamFileEntryInterface<PurePathSessionInfo>) sessionFactory.getFileEntryFor(sessionHeader.sessionMajorVersion, sessionHeader.sessionMinorVersion);
				// The resolver exposes the session file's parent directory as base directory and
				// yields null for any application config request.
				PurePathSessionInfo sessionInfo = entry.deserialize(dispenser, new PrimitiveResolverAdapter() {
					@Override
					public File getBaseDirectory() {
						return SessionInfoReader30.this.baseFile.getParentFile();
					}

					@Override
					public <T> T resolveApplicationConfig(Class<T> type) throws IOException {
						// session profile id not yet available, just return null.
						return null;
					}
				}, null);
				// With a non-null file header, the file format version is taken from it.
				sessionHeader.updateSessionInfo(sessionInfo, fileHeader);

				// The backup check uses the deserialized system profile id and directory, so it
				// can only run after deserialization.
				boolean profileBackupExists = SessionFileUtil.systemProfileBackupExists(sessionInfo);
				sessionInfo.setSystemProfileBackupExists(profileBackupExists);
				return sessionInfo;
			} catch (UnsupportedVersionException e) {
				// Rewraps the error to include the version recorded in the file header.
				throw new UnsupportedVersionException("Session created by dynaTrace version " + fileHeader.getVersion() + " not supported", e);
			}
		}finally {
			if (channel!=null) {
				channel.close();
			}
			if (file!=null) {
				file.close();
			}
		}
	}
}
