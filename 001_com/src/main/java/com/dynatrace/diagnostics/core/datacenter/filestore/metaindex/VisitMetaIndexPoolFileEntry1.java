/*
 * Reads and writes VisitMetaIndex records in a major-version-1 pool file, where each minor version
 * from 0 to 5 appends fields to a fixed-size entry. Reading dispatches on the effective minor
 * version and builds newer layouts by chaining deserializeV2 through deserializeV5, each reading
 * its own extra chunk. Writing always emits the minor-version-5 field order. performFixup rewrites
 * the tail of an entry that was already written and returns the byte offset inside the entry where
 * the new bytes begin.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class VisitMetaIndexPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitMetaIndex>{
	static final int MIN_MINOR_VERSION = 0;
	/**
	 * Upper end of the accepted minor versions and the value getMinorVersion reports.
	 */
	static final int MAX_MINOR_VERSION = 5;

	@Override
	public int getMajorVersion(){
		return 1;
	}
	
	@Override
	public int getMinorVersion(){
		// Reports 5 whatever minor version was requested, while reading follows
		// getEffectiveMinorVersion.
		return MAX_MINOR_VERSION;
	}

	public VisitMetaIndexPoolFileEntry1(int minorVersion) throws UnsupportedVersionException{
		// The accepted 0 to 5 range and the requested minor version go to the base class, which
		// supplies the getEffectiveMinorVersion used by every switch below.
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}
	
	// minor versions 0 and 1
	private static final int ENTRY_SIZE_V1 =
		4 +					// visitFileOffset
		// visitID
		8 +						// visitID
		// 2 strings
		8 +						// usernameRef
		8 +						// applicationNameRef
		// client location
		8 +						// clientIPRef
		4 +						// clientLocationRef
		// visit state
		1 +						// flags
		// meta information
		8 +						// start
		4;						// duration
		// string refs point to either general strings or visit strings depending on the version
		
	// minor version 2
	private static final int ENTRY_SIZE_V2 =
		ENTRY_SIZE_V1		+
		8 +						// visitBtWritePos
		8;						// visitPathBtWritePos
	
	// minor version 3
	private static final int ENTRY_SIZE_V3 =
		ENTRY_SIZE_V2		+
		1 +						// channel
		1 +						// expZone
		8 +						// connection type ref
		8 + 					// application-version ref
		8 + 					// client-family ref
		8 + 					// client-version ref
		8 +						// os-family ref
		8;						// os-version ref
		
	// minor version 4
	private static final int ENTRY_SIZE_V4 = 
		ENTRY_SIZE_V3		+
		1;						// expZoneReason
		
	// minor version 5
	private static final int ENTRY_SIZE_V5 =	
		ENTRY_SIZE_V4		+
		8;						// end
	
	@Override
	public VisitMetaIndex deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri,
			DeserializationOptions options) throws IOException {
		// Minor versions 0 and 1 share one 53-byte layout; they differ only in where strings are
		// resolved from.
		int minorVersion = getEffectiveMinorVersion();
		switch(minorVersion) {
		case 0:
		case 1:
			ReadableBufferInterface rbi = bdi.nextBuffer(entrySize());
			VisitMetaIndex visitIndex = new VisitMetaIndex();
			visitIndex.visitFileOffset = rbi.getInt();
			visitIndex.visitID = rbi.getLong();
			visitIndex.applicationNameRef = rbi.getLong();
			visitIndex.clientIPRef = rbi.getLong();
			// After these five fields 32 bytes are consumed; fixupVisitIndex leaves exactly this
			// prefix untouched.
			visitIndex.clientLocationRef = rbi.getInt();
			visitIndex.flags = rbi.get();
			visitIndex.start = rbi.getLong();
			visitIndex.duration = rbi.getInt();
			// On disk usernameRef comes after duration, not in the order listed in the size
			// constant; only the summed size matters there.
			visitIndex.usernameRef = rbi.getLong();

			// Without the resolver none of the lazy lookups in VisitMetaIndex can run.
			visitIndex.resolver = (FileSessionPrimitiveResolverInterface) pri;
			visitIndex.resolveStringsFromGeneralStringFile = minorVersion == 0; 
		    return visitIndex;
		case 2:
			return deserializeV2(bdi, pri);
		case 3:
			return deserializeV3(bdi, pri);
		case 4:
			return deserializeV4(bdi, pri);
		case 5:
			return deserializeV5(bdi, pri);
		default:
			throw new UnsupportedVersionException("unknown VisitsIndex file version: " + getEffectiveMinorVersion());
		}
	}
	
	private VisitMetaIndex deserializeV2(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// Reads the same first 53 bytes as minor version 1, then the two BT positions at bytes 53
		// and 61, for 69 bytes in all; resolveStringsFromGeneralStringFile stays false.
		ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE_V2);
		VisitMetaIndex visitIndex = new VisitMetaIndex();
		visitIndex.visitFileOffset = rbi.getInt();
		visitIndex.visitID = rbi.getLong();
		visitIndex.applicationNameRef = rbi.getLong();
		visitIndex.clientIPRef = rbi.getLong();
		visitIndex.clientLocationRef = rbi.getInt();
		visitIndex.flags = rbi.get();
		visitIndex.start = rbi.getLong();
		visitIndex.duration = rbi.getInt();
		visitIndex.usernameRef = rbi.getLong();

	    visitIndex.visitBtWritePos = rbi.getLong();
        visitIndex.visitPathBtWritePos = rbi.getLong();
        visitIndex.resolver = (FileSessionPrimitiveResolverInterface) pri;
	    return visitIndex;
	}
	
	private VisitMetaIndex deserializeV3(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		VisitMetaIndex visitIndex = deserializeV2(bdi, pri);
		// 50 bytes are two single-byte ordinals plus six 8-byte references, which is 119 minus 69.
		ReadableBufferInterface rbi = bdi.nextBuffer(50);
		visitIndex.channel = rbi.get();
		visitIndex.expZone = rbi.get();
		visitIndex.connectionTypeRef = rbi.getLong();
		visitIndex.applicationVersionRef = rbi.getLong();
		visitIndex.clientFamilyRef = rbi.getLong();
		visitIndex.clientVersionRef = rbi.getLong();
		visitIndex.osFamilyRef = rbi.getLong();
		visitIndex.osVersionRef = rbi.getLong();
		return visitIndex;
	}

	
	private VisitMetaIndex deserializeV4(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		VisitMetaIndex visitIndex = deserializeV3(bdi, pri);
		// One more byte for the zone reason brings the entry to 120 bytes.
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		
		visitIndex.expZoneReason = rbi.get();
		
		return visitIndex;
	}

	private VisitMetaIndex deserializeV5(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		VisitMetaIndex visitIndex = deserializeV4(bdi, pri);
		// The 8-byte end time brings the entry to 128 bytes.
		ReadableBufferInterface rbi = bdi.nextBuffer(8);
		
		visitIndex.end = rbi.getLong();
		
		return visitIndex;
	}

	@Override
	public void serialize(VisitMetaIndex data, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		// Writes the 32-byte prefix here, and serializeV5 adds the remaining 96 bytes, so a full
		// minor-version-5 record is produced.
		WriteableBufferInterface wbi = bdi.nextBuffer(entrySize());
		wbi.putInt(data.visitFileOffset);
		wbi.putLong(data.visitID);
		wbi.putLong(data.applicationNameRef);
		wbi.putLong(data.clientIPRef);
		wbi.putInt(data.clientLocationRef);
		
		// The chain base, V3, V4, V5 reproduces the exact byte order that the deserialize chain
		// reads back.
		serializeV5(data, wbi);
	}

	/**
	 * Writes 37 bytes: flags 1, start 8, duration 4, usernameRef 8 and two BT positions of 8 each.
	 */
	private void serializeBase(VisitMetaIndex data, WriteableBufferInterface wbi) throws IOException {
		wbi.put(data.flags);
		wbi.putLong(data.start);
		wbi.putInt(data.duration);
		wbi.putLong(data.usernameRef);

		wbi.putLong(data.visitBtWritePos);
	    wbi.putLong(data.visitPathBtWritePos);
	}
	
	private void serializeV3(VisitMetaIndex data, WriteableBufferInterface wbi) throws IOException {
		serializeBase(data, wbi);

		wbi.put(data.channel);
		wbi.put(data.expZone);
		wbi.putLong(data.connectionTypeRef);
		wbi.putLong(data.applicationVersionRef);
		wbi.putLong(data.clientFamilyRef);
		wbi.putLong(data.clientVersionRef);
		wbi.putLong(data.osFamilyRef);
		wbi.putLong(data.osVersionRef);
	}

	private void serializeV4(VisitMetaIndex data, WriteableBufferInterface wbi) throws IOException {
		serializeV3(data, wbi);
		wbi.put(data.expZoneReason);
	}

	private void serializeV5(VisitMetaIndex data, WriteableBufferInterface wbi) throws IOException {
		serializeV4(data, wbi);
		wbi.putLong(data.end);
	}


	@Override
	public int performFixup(VisitMetaIndex data, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei, PoolFileEntryInterface.PoolFileEntryFixupType type) throws IOException {
		// The fixup type chooses whether the whole tail after the prefix or only the two BT
		// positions is rewritten.
		switch(type){
		case VisitIndex:
			return fixupVisitIndex(data, bdi, pei);
		case VisitIndexBts:
			return fixupVisitIndexBts(data, bdi, pei);
		default:
			throw new UnsupportedOperationException("invalid fixup-type: "+ type);
		}
	}
	
	private int fixupVisitIndex(VisitMetaIndex data, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		
		// the leading fields up to clientLocationRef stay untouched; rewriting starts at the flags
		final int offsetPos   = 32;
		
		// constants for each version
		final int entrySizeV2 = ENTRY_SIZE_V2 - offsetPos;
		// Tail sizes after the 32-byte prefix: 69 - 32 = 37 for minor version 2, 87 for 3, 88 for
		// 4 and 96 for 5.
		final int entrySizeV3 = ENTRY_SIZE_V3 - offsetPos;
		final int entrySizeV4 = ENTRY_SIZE_V4 - offsetPos;
		final int entrySizeV5 = ENTRY_SIZE_V5 - offsetPos;
		
		WriteableBufferInterface wbi;
		switch(getEffectiveMinorVersion()) {
		// Minor versions 0 to 2 all get the same 37-byte base tail.
		case 0:
		case 1:
		case 2:
			wbi = bdi.nextBuffer(entrySizeV2);
			serializeBase(data, wbi);
			break;
		case 3:
			wbi = bdi.nextBuffer(entrySizeV3);
			serializeV3(data, wbi);
			break;
		case 4:
			wbi = bdi.nextBuffer(entrySizeV4);
			serializeV4(data, wbi);
			break;
		case 5:
			wbi = bdi.nextBuffer(entrySizeV5);
			serializeV5(data, wbi);
			break;
		default:
			throw new UnsupportedOperationException("version not supported in fixup: " + this.getEffectiveMinorVersion());
		}
		// 32 is the position of flags within the entry, where the bytes written above begin.
		return offsetPos;
	}

	private int fixupVisitIndexBts(VisitMetaIndex data, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		switch(getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// Sixteen bytes: the two 8-byte BT write positions.
			WriteableBufferInterface wbi = bdi.nextBuffer(2*8);
			wbi.putLong(data.visitBtWritePos);
		    wbi.putLong(data.visitPathBtWritePos);
			break;
		default:
			throw new UnsupportedOperationException("version not supported in fixup: " + this.getEffectiveMinorVersion());
		}
		// 53 is the offset of visitBtWritePos: the 32-byte prefix plus flags 1, start 8, duration
		// 4 and usernameRef 8.
		return 37+16;
	}
	
	public static PoolFileEntryInterface<VisitMetaIndex, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		// Builds a new codec on each call; an out-of-range minor version fails in the constructor.
		return new VisitMetaIndexPoolFileEntry1(minorVersion);
	}

	public String defaultFileName() {
		return VisitMetaIndexPoolEntryFactory.getInstance().defaultFileName();
	}

	public int entrySize() {
		// Sizes by minor version: 53 for 0 and 1, 69 for 2, 119 for 3, 120 for 4, 128 for 5.
		switch(getEffectiveMinorVersion()) {
		case 0:
		case 1:
			return ENTRY_SIZE_V1;
		case 2:
			return ENTRY_SIZE_V2;
		case 3:
			return ENTRY_SIZE_V3;
		case 4:
			return ENTRY_SIZE_V4;
		case 5:
			return ENTRY_SIZE_V5;
		default:
			throw new IllegalStateException("No entry size found for minor version " + getEffectiveMinorVersion());
		}
	}
	
	@Override
	public int offsetToPosition(Integer offset) {
		// Entry offsets start at 1, so offset 1 maps to position 0 and offset 5 to position 4.
		return offset - 1;
	}
	
}
