/*
 * Reads and writes PathLinkInfo records, each pointing from a path to another linked path.
 * deserialize picks the record layout from the file's effective minor version. Versions 0 to 7
 * hold a file offset, 8 to 22 hold the identifier fields with a flag byte, and later versions hold
 * an int index into a path-identifier table followed by a flag byte. serialize writes only that
 * last, 5-byte layout. The offset conversions go through NullEntries for every version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * read/write path link entries to a path file<br/>
 * 
 */
public class RootPathLinkNodeFileEntry1 extends PoolFileEntry<PathLinkInfo, Long> {

	/**
	 * The highest minor version this entry reads; the range starts at 0. It is also reported as the
	 * minor version, so records are written in the format read by the default branch of
	 * deserialize. Cases 0 to 22 there cover older files.
	 */
	static final int MAX_MINOR_VERSION = 23;
	
	/**
	 * Empty flag byte that serialize starts from.
	 */
	static final int NONE = 0;

	/**
	 * Flag for stored sessions.
	 */
	private static byte FLAG_HAS_SESSION = 0;

	/**
	 * Flag for current sessions.
	 */
	private static byte FLAG_CURRENT_SESSION = 1;
	
	/**
	 * Accepts minor versions 0 to MAX_MINOR_VERSION; the given version is handed to the base
	 * class, whose constructor may throw UnsupportedVersionException.
	 */
	public RootPathLinkNodeFileEntry1(final int minVersion) throws UnsupportedVersionException {
		super(new Range(0, MAX_MINOR_VERSION), minVersion);
	}
	
	/**
	 * Returns null, so this entry names no file of its own.
	 */
	public String defaultFileName(){
		return null;
	}
	
	@Override
	public int getMajorVersion() {
		// Matches the factory, which serves this class for major versions 1 and 2.
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return MAX_MINOR_VERSION;
	}

	/**
	 * Deserializes path link information from appropriate a path file. 
	 */
	@Override
	public PathLinkInfo deserialize(final BufferDispenserInterface<ReadableBufferInterface> bdi, final PrimitiveResolverInterface pri, final DeserializationOptions options) throws IOException {
		// The layout read depends on the minor version of the file, not on MAX_MINOR_VERSION.
		final int mv = getEffectiveMinorVersion();
		// Every branch of the switch assigns this before it is stored in the result.
		PathIdentifier toSet;
		final PathLinkInfo pathLink = new PathLinkInfo();
		ReadableBufferInterface buffer;

		switch (mv) {
		case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
		{
			long storedOffset;
			PathIdentifier tmpId;

			// Versions 0 to 7 store only an 8-byte offset of the linked path. The resolver maps
			// that offset to a path id, the link is taken to be in the current session, and node
			// and client ids become -1. This needs pri to be a
			// FileSessionPrimitiveResolverInterface.
			storedOffset = bdi.nextBuffer(Long.SIZE / Byte.SIZE).getLong();
			final FileSessionPrimitiveResolverInterface fileSessionPri = (FileSessionPrimitiveResolverInterface) pri;
			final StoredSessionReference curSession = fileSessionPri.getSessionReference();
			final int id = fileSessionPri.searchFilePathId(storedOffset);

			pathLink.linkedPathInCurrentSession = true;
			tmpId = new PathIdentifier(-1, -1, curSession.getUniqueSessionId(), id);
			toSet = tmpId;
			break;
		}
		case 8: case 9: case 10: case 11:
		{
			final FileSessionPrimitiveResolverInterface fileSessionPri = (FileSessionPrimitiveResolverInterface) pri;

			// 1 + 3 * 4 + 8 = 21 bytes: flags, node id, client id, path id and a long session key.
			// All 21 are requested even when the key is not read.
			final int size = Byte.SIZE / Byte.SIZE + 3 * (Integer.SIZE / Byte.SIZE) + (Long.SIZE / Byte.SIZE);
			buffer = bdi.nextBuffer(size);
			final byte flags = buffer.get();
			final int nodeId = buffer.getInt();
			final int clientId = buffer.getInt();
			final int pathId = buffer.getInt();
			String sessionId = null;
			// With no session flag, sessionId stays null. With the current-session flag, the
			// reader's own session id is used. Otherwise the long is resolved as a string.
			if (FlagUtils.isFlagSet(flags, FLAG_HAS_SESSION)) {
				if (FlagUtils.isFlagSet(flags, FLAG_CURRENT_SESSION)) {
					final StoredSessionReference currentSession = fileSessionPri.getSessionReference();
					pathLink.linkedPathInCurrentSession = true;
					sessionId = currentSession.getUniqueSessionId();
				} else {
					sessionId = pri.resolveString(buffer.getLong());
				}
			}
			toSet = new PathIdentifier(nodeId, clientId, sessionId, pathId);
			break;
		}
		case 12: case 13 : case 14 : case 15 : case 16: case 17: case 18 : case 19: case 20 : case 21 : case 22:
		{
			final FileSessionPrimitiveResolverInterface fileSessionPri = (FileSessionPrimitiveResolverInterface) pri;
			// 1 + 3 * 4 + 2 = 15 bytes. This has the same fields as versions 8 to 11, but the
			// session is a short reference resolved through resolveSessionReference.
			final int size = Byte.SIZE / Byte.SIZE + 3 * (Integer.SIZE / Byte.SIZE) + (Short.SIZE / Byte.SIZE);
			buffer = bdi.nextBuffer(size);
			final byte flags = buffer.get();
			final int nodeId = buffer.getInt();
			final int clientId = buffer.getInt();
			final int pathId = buffer.getInt();
			String sessionId = null;
			if (FlagUtils.isFlagSet(flags, FLAG_HAS_SESSION)) {
				if (FlagUtils.isFlagSet(flags, FLAG_CURRENT_SESSION)) {
					final StoredSessionReference currentSession = fileSessionPri.getSessionReference();
					pathLink.linkedPathInCurrentSession = true;
					sessionId = currentSession.getUniqueSessionId();
				} else {
					sessionId = pri.resolveSessionReference(buffer.getShort());
				}
			}
			toSet = new PathIdentifier(nodeId, clientId, sessionId, pathId);
			break;
		}
		default:
			// Version 23 and any other value not listed: a 4-byte table index and then the flag
			// byte, read in the order serialize writes them.
			buffer = bdi.nextBuffer(Integer.SIZE / Byte.SIZE + 1);
			toSet = pri.resolvePathIdentifier(buffer.getInt());	
			pathLink.linkedPathInCurrentSession = FlagUtils.isFlagSet(buffer.get(), FLAG_CURRENT_SESSION);
			break;
		}
		pathLink.linkedPathIdentifier = toSet;
		return pathLink;
	}

	@Override
	public void serialize(final PathLinkInfo pathLink, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei)
			throws IOException {
		// The identifier is emitted first so that its table index is known; the index is also kept
		// in the PathLinkInfo.
		pathLink.linkedPathIdentifierLocation = pei.emitPathIdentifier(pathLink.linkedPathIdentifier);
		// 1 + 4 = 5 bytes, matching the default branch of deserialize.
		final WriteableBufferInterface buffer = bdi.nextBuffer(Byte.SIZE / Byte.SIZE + Integer.SIZE / Byte.SIZE);
		buffer.putInt(pathLink.linkedPathIdentifierLocation);
		// Only the current-session flag is ever set here.
		byte flags = NONE;
		if (pathLink.linkedPathInCurrentSession) {
			flags = FlagUtils.setFlag(flags, FLAG_CURRENT_SESSION);
		}
		buffer.put(flags);
	}

	@Override
	public long logicalToPhysicalOffset(final Long in) {
		final int mv = getEffectiveMinorVersion();
		// Only a default case exists, so every minor version uses the same NullEntries correction.
		switch (mv) {
		default:
			return (NullEntries.correctLogicalToPhysical(in.longValue()));
		}
	}

	@Override
	public Long physicalToLogicalOffset(final long in) {
		final int mv = getEffectiveMinorVersion();
		switch (mv) {
		default:
			return NullEntries.correctPhysicalToLogical(in);
		}
	}

	@Override
	public Long nullOffset() {
		// Offset 0 stands for a null entry.
		return 0L;
	}
	
	
	
	public static PoolFileEntryInterface<PathLinkInfo, Long> forMinorVersion(final int minVersion) throws UnsupportedVersionException {
		// Builds a new entry for each call.
		return new RootPathLinkNodeFileEntry1(minVersion);
	}
	

}
