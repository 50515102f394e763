/*
 * Reads and writes TierKey records as fixed-size entries in a pool file, with each string field
 * stored as a long reference that the resolver turns back into text or the emitter produces. The
 * effective minor version, fixed at construction, picks both the entry size and the layout
 * deserialize uses. Minor versions 1, 2 and 3 each have their own layout, and any other accepted
 * version uses the default. serialize always writes the default layout, which matches
 * getMinorVersion reporting the highest version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class TierKeyPoolFileEntry extends FixedIntOffsetPoolFileEntry<TierKey> {

	/**
	 * The highest minor version this entry reads; the range starts at 0.
	 */
	private static final int MAX_MINOR_VERSION = 4;
	/**
	 * Sizes in bytes: V1 holds two longs and two shorts, 20; V2 three longs and two shorts, 28; V3
	 * and the default three longs and one short, 26.
	 */
	private static final int ENTRY_SIZE_V1 = Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE;
	private static final int ENTRY_SIZE_V2 = Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE;
	private static final int ENTRY_SIZE_V3 = Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE;
	private static final int ENTRY_SIZE_DEFAULT = ENTRY_SIZE_V3;

	/**
	 * Passes the accepted minor range 0 to 4 and the file's minor version to the base class, whose
	 * getEffectiveMinorVersion drives the switches below.
	 */
	public TierKeyPoolFileEntry(int minorVersion) throws UnsupportedVersionException {
		super(new Range(0, MAX_MINOR_VERSION), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return MAX_MINOR_VERSION;
	}

	@Override
	public TierKey deserialize(BufferDispenserInterface<ReadableBufferInterface> buffers, PrimitiveResolverInterface resolver, DeserializationOptions dopts) throws IOException {
		// Example: effective minor version 2 reads a 28-byte entry through deserializeV2, while
		// versions 0 and 4 both fall to the default case.
		switch (getEffectiveMinorVersion()) {
			case 1:
				return deserializeV1(buffers, resolver);
			case 2:
				return deserializeV2(buffers, resolver);
			case 3:
				return deserializeV3(buffers, resolver);
			default:
				return deserializeDefault(buffers, resolver);
		}
	}

	/**
	 * Both shorts are still read so the 20-byte entry is consumed in order, but neither feeds the
	 * result, which always gets a null third argument and TierType.UNKNOWN.
	 */
	private TierKey deserializeV1(BufferDispenserInterface<ReadableBufferInterface> buffers, PrimitiveResolverInterface resolver) throws IOException {
		ReadableBufferInterface buffer = buffers.nextBuffer(ENTRY_SIZE_V1);
		String name = resolver.resolveString(buffer.getLong());
		String groupName = resolver.resolveString(buffer.getLong());
		@SuppressWarnings("unused")
		short unusedTierType = buffer.getShort();
		// replacement class without tier type
		@SuppressWarnings("unused")
		TierType unused = TierType.fromId(buffer.getShort());
		return new TierKey(name, groupName, null, TierType.UNKNOWN);
	}

	/**
	 * The first string reference is resolved and discarded; the other two strings become the first
	 * two TierKey arguments, with TierType.UNKNOWN.
	 */
	private TierKey deserializeV2(BufferDispenserInterface<ReadableBufferInterface> buffers, PrimitiveResolverInterface resolver) throws IOException {
		ReadableBufferInterface buffer = buffers.nextBuffer(ENTRY_SIZE_V2);
		// ignored, consume
		@SuppressWarnings("unused")
		String agentId = resolver.resolveString(buffer.getLong());
		String groupName = resolver.resolveString(buffer.getLong());
		String hostName = resolver.resolveString(buffer.getLong());
		@SuppressWarnings("unused")
		short unusedTierType = buffer.getShort();
		// replacement class without tier type
		@SuppressWarnings("unused")
		TierType unused = TierType.fromId(buffer.getShort());
		return new TierKey(groupName, hostName, null, TierType.UNKNOWN);
	}

	private TierKey deserializeV3(BufferDispenserInterface<ReadableBufferInterface> buffers, PrimitiveResolverInterface resolver) throws IOException {
		ReadableBufferInterface buffer = buffers.nextBuffer(ENTRY_SIZE_V3);
		String name = resolver.resolveString(buffer.getLong());
		String groupName = resolver.resolveString(buffer.getLong());
		String hostName = resolver.resolveString(buffer.getLong());
		TierType tierType = TierType.fromId(buffer.getShort());
		String aggregatedHostName = null;

		// Example: an AGENT tier named "app@hostA" splits into two parts, giving the aggregated
		// host "hostA". "app" or "a@b@c" leaves it null, as does any category not listed here.
		switch (tierType.getTierCategory()) {
			case AGENT:
			case BROWSER:
			case WEBSERVER:
			case DATABASE:
				String nameParts[] = name.split("@");
				if (nameParts.length == 2) {
					aggregatedHostName = nameParts[1];
				}
				break;
			case W3CRESOURCE:
			case EXTERNALCALL:
			case CUSTOM:
				aggregatedHostName = name;
				break;
		}
		return new TierKey(groupName, hostName, aggregatedHostName, tierType);
	}

	/**
	 * Reads the same 26 bytes as V3 but passes name, group name, host name and tier type straight
	 * to TierKey, without deriving an aggregated host.
	 */
	private TierKey deserializeDefault(BufferDispenserInterface<ReadableBufferInterface> buffers, PrimitiveResolverInterface resolver) throws IOException {
		ReadableBufferInterface buffer = buffers.nextBuffer(ENTRY_SIZE_DEFAULT);
		String name = resolver.resolveString(buffer.getLong());
		String groupName = resolver.resolveString(buffer.getLong());
		String hostName = resolver.resolveString(buffer.getLong());
		TierType tierType = TierType.fromId(buffer.getShort());

		return new TierKey(name, groupName, hostName, tierType);
	}

	@Override
	public void serialize(TierKey tierKey, BufferDispenserInterface<WriteableBufferInterface> buffers, PrimitiveEmitterInterface emitter) throws IOException {
		WriteableBufferInterface buffer = buffers.nextBuffer(ENTRY_SIZE_DEFAULT);
		buffer.putLong(emitter.emitString(tierKey.getName()));
		buffer.putLong(emitter.emitString(tierKey.getGroupName()));
		buffer.putLong(emitter.emitString(tierKey.getHostName()));
		buffer.putShort(tierKey.getTierType().getId());
	}

	/**
	 * Returns the byte size of the layout that deserialize picks for the same effective minor
	 * version.
	 */
	public int entrySize() {
		switch (getEffectiveMinorVersion()) {
			case 1:
				return ENTRY_SIZE_V1;
			case 2:
				return ENTRY_SIZE_V2;
			case 3:
				return ENTRY_SIZE_V3;
			default:
				return ENTRY_SIZE_DEFAULT;
		}
	}

	public String defaultFileName() {
		return TierKeyPoolEntryFactory.instance().defaultFileName();
	}
}
