/*
 * Converts one database connection pool description to and from a fixed-size binary entry of seven
 * long string handles followed by int fields. Minor version 0 holds the handles and a type int.
 * Minor versions 1 and 2 add a pool size int before the type, and minor 2 changes how handles are
 * resolved. The effective minor version set at construction picks the read layout and entrySize,
 * while serialize always writes the newest layout. Most strings are emitted as confidential
 * attachment strings of the SQL connection properties kind.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.db;

import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.AttachmentPoolFileEntry3;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.ConnectionPoolData;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class ConnectionPoolDataConfigFileEntry1 extends FixedIntOffsetPoolFileEntry<ConnectionPoolData> {
	/**
	 * Seven 8-byte handles plus the pool size and type ints: 56 + 8 = 64 bytes.
	 */
	private static final int ENTRY_SIZE = 8 * 7 + 4 * 2;
	/**
	 * Seven handles plus only the type int: 56 + 4 = 60 bytes, the minor 0 layout.
	 */
	private static final int LEGACY_ENTRY_SIZE = 8 * 7 + 4;

	static final int MIN_MINOR_VERSION = 0;
	static final int MAX_MINOR_VERSION = 2;

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return MAX_MINOR_VERSION;
	}

	public ConnectionPoolDataConfigFileEntry1(int minorVersion) throws UnsupportedVersionException {
		// Accepted minor versions are 0 through 2.
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}

	@Override
	public ConnectionPoolData deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions effectiveOptions)
			throws IOException {
		int effectiveMinorVersion = getEffectiveMinorVersion();

		// Case 0 reads the 60-byte layout with plain resolveString calls; cases 1 and 2 read 64
		// bytes.
		switch (effectiveMinorVersion) {
		case 0: {
			final ReadableBufferInterface rbi = bdi.nextBuffer(LEGACY_ENTRY_SIZE);
			final ConnectionPoolData data = new ConnectionPoolData();
			data.setPoolName(pri.resolveString(rbi.getLong()));
			data.setDbName(pri.resolveString(rbi.getLong()));
			data.setUrl(pri.resolveString(rbi.getLong()));
			data.setDbHost(pri.resolveString(rbi.getLong()));
			data.setDbType(pri.resolveString(rbi.getLong()));
			data.setUsername(pri.resolveString(rbi.getLong()));
			data.setPath(pri.resolveString(rbi.getLong()));
			data.setType(rbi.getInt());
			return data;
		}
		case 1:
		case 2: {
			final ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE);
			final ConnectionPoolData data = new ConnectionPoolData();
			// The boolean flag is true only for minor 2, so the shared helper in
			// AttachmentPoolFileEntry3 can resolve the handle differently for that version than
			// for minor 1.
			data.setPoolName(AttachmentPoolFileEntry3.resolveString(effectiveMinorVersion >= 2, pri, rbi.getLong()));
			data.setDbName(AttachmentPoolFileEntry3.resolveString(effectiveMinorVersion >= 2, pri, rbi.getLong()));
			data.setUrl(AttachmentPoolFileEntry3.resolveString(effectiveMinorVersion >= 2, pri, rbi.getLong()));
			data.setDbHost(AttachmentPoolFileEntry3.resolveString(effectiveMinorVersion >= 2, pri, rbi.getLong()));
			data.setDbType(AttachmentPoolFileEntry3.resolveString(effectiveMinorVersion >= 2, pri, rbi.getLong()));
			data.setUsername(AttachmentPoolFileEntry3.resolveString(effectiveMinorVersion >= 2, pri, rbi.getLong()));
			data.setPath(AttachmentPoolFileEntry3.resolveString(effectiveMinorVersion >= 2, pri, rbi.getLong()));
			// Pool size sits before the type here, so the type int is the last four bytes of the
			// entry.
			data.setPoolSize(rbi.getInt());
			data.setType(rbi.getInt());
			return data;
		}
		default:
			// Any effective minor outside 0 to 2 ends here instead of reading a buffer.
			throw new UnsupportedVersionException("Minor version " + effectiveMinorVersion + " not supported");
		}
	}

	@Override
	public void serialize(ConnectionPoolData cpd, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// Writes the 64-byte layout; the field order must stay identical to the case 1 and 2
		// branch of deserialize, since the reader finds each field only by its position.
		final WriteableBufferInterface wbi = bdi.nextBuffer(ENTRY_SIZE);

		wbi.putLong(pei.emitConfidentialAttachmentString(cpd.getPoolName(), ConfidentialStringType.SQLConnectionProperties));
		wbi.putLong(pei.emitConfidentialAttachmentString(cpd.getDbName(), ConfidentialStringType.SQLConnectionProperties));
		wbi.putLong(pei.emitConfidentialAttachmentString(cpd.getUrl(), ConfidentialStringType.SQLConnectionProperties));
		wbi.putLong(pei.emitConfidentialAttachmentString(cpd.getDbHost(), ConfidentialStringType.SQLConnectionProperties));
		// The database type is the only string emitted as a plain attachment string rather than a
		// confidential one.
		wbi.putLong(pei.emitAttachmentString(cpd.getDbType()));
		wbi.putLong(pei.emitConfidentialAttachmentString(cpd.getUsername(), ConfidentialStringType.SQLConnectionProperties));
		wbi.putLong(pei.emitConfidentialAttachmentString(cpd.getPath(), ConfidentialStringType.SQLConnectionProperties));
		wbi.putInt(cpd.getPoolSize());
		wbi.putInt(cpd.getType());
	}

	public int entrySize() {
		// Only minor 0 yields 60 bytes; every other effective minor yields 64, the size
		// deserialize requests for minors 1 and 2.
		switch (getEffectiveMinorVersion()) {
		case 0:
			return LEGACY_ENTRY_SIZE;
		default:
			return ENTRY_SIZE;
		}
	}

	public static PoolFileEntryInterface<ConnectionPoolData, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new ConnectionPoolDataConfigFileEntry1(minorVersion);
	}

	public String defaultFileName() {
		return ConnectionPoolDataPoolEntryFactory.getInstance().defaultFileName();
	}
}
