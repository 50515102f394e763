/*
 * Major version 1 entry format for the time series pool, where each entry yields one long value
 * addressed by a 1-based Integer offset. Minor version 0 files hold 28-byte records: the first
 * three fields are read and dropped, and only the trailing long is returned. Minor version 1
 * records are the bare 8-byte long. serialize writes the 8-byte form, and entrySize picks the
 * stride that the offset conversions use for the version being read.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * <p>
 * Pool file entry holding a time series offset as a single long.
 * Minor version 0 entries additionally carry buffer size, interval size and start time before it.
 * </p>
 */
public class MeasureOffsetPoolFileEntry1 extends PoolFileEntry<Long, Integer> {
	
	private static final Logger log = Logger.getLogger(MeasureOffsetPoolFileEntry1.class.getName());

	/**
	 * Returns false, so the info lines in deserialize are skipped.
	 */
	final boolean isTraceEnabled() {
		return false;
	}

	
	@Override
	public int getMajorVersion() {
		return 1;
	}


	@Override
	public int getMinorVersion() {
		return MeasureOffsetPoolFileEntry1.maxMinorVersion;
	}
	
	
	static final int minMinorVersion = 0;
	/**
	 * Minor versions 0 and 1 are accepted; getMinorVersion reports 1, the bare-long layout.
	 */
	static final int maxMinorVersion = 1;

	
	/**
	 * An int and three longs: 4 + 8 + 8 + 8 = 28 bytes.
	 */
	static final int minorVersion0EntrySize =  4 + 8 + 8 + 8;
	static final int defaultEntrySize =   8;
	
	static final byte BYTE_SIZE = 1;
	static final byte INT_SIZE = 4;
	static final byte LONG_SIZE = 8;
	
	public MeasureOffsetPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(minMinorVersion, maxMinorVersion), minorVersion);
	}

	@Override
	public int entrySize() {
		int ret = 0;
		
		// Version 0 gives 28 bytes; every other version falls to the default of 8.
		switch(getEffectiveMinorVersion()){
			case 0:
				ret = minorVersion0EntrySize;
				break;
			default:
				ret = defaultEntrySize;
		}
		
		return ret;
	}

	@Override
	public Long deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver, DeserializationOptions options) throws IOException {
		

		Long ret = null;
		
		int intBuffer = 0;
		long longBuffer = 0;
		switch(getEffectiveMinorVersion()){
			
			case 0:
			
				// The whole 28-byte record is taken at once, then its fields are read in order:
				// int, long, long, long.
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(minorVersion0EntrySize);
	
				intBuffer = buffer.getInt();
			
				if (isTraceEnabled()) {
					log.info("bufferSize: " + Integer.toHexString(intBuffer));
				}				
				
				// longBuffer is overwritten by each read, so after the last read it holds only the
				// fourth field, which becomes the result.
				longBuffer = buffer.getLong();
				
				if (isTraceEnabled()) {
					log.info("intervalSize: " + Long.toHexString(longBuffer));
				}
				
				longBuffer = buffer.getLong();
				
				if (isTraceEnabled()) {
					log.info("startTime: " + Long.toHexString(longBuffer));
				}
				
				longBuffer = buffer.getLong();
				
				if (isTraceEnabled()) {
					log.info("measureRef: " + Long.toHexString(longBuffer));
				}
				
				ret = longBuffer;
				break;
				
			default:
				// Version 1 record: one 8-byte long taken directly as the value.
				ret = bufferDispenser.nextBuffer(defaultEntrySize).getLong();
		}
		
		return ret;
	}

	@Override
	public void serialize(Long value, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface emitter) throws IOException {
		// Always the 8-byte layout, whatever minor version this entry was built for.
		bufferDispenser.nextBuffer(8).putLong(value);
	}

	@Override
	public Integer nullOffset() {
		// Offsets start at 1, so 0 is free to mean no entry.
		return 0;
	}

	@Override
	public long logicalToPhysicalOffset(Integer logicalOffset) {
		
		long ret = 0;
		switch(getEffectiveMinorVersion()){
		
			case 0:
			default:
				// The stride depends on the version: logical 3 gives (3 - 1) * 8 = 16 for version
				// 1, or (3 - 1) * 28 = 56 for version 0.
				ret = (long) (logicalOffset - 1) * entrySize();
		}

		return ret;
	}

	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		int ret = 0;
		assert (physicalOffset % entrySize() == 0);
		switch(getEffectiveMinorVersion()){
		
			case 0:
			default:
				// Reverse mapping: for version 0, byte 56 gives 56 / 28 + 1 = 3; the assertion
				// above requires an entry boundary.
				ret = (int)(physicalOffset / entrySize()) + 1;
		}
		return ret;
	}
	
	/**
	 * <p>
	 * Shortcut to create a {@link PoolFileEntryInterface} for a given minor version. This will create a corresponding {@link PoolFileEntryInterface}
	 * supporting <i>downward compatibility</i>.
	 * </p>
	 * 
	 * @param minorVersion The version of the file to read
	 * @return A corresponding {@link PoolFileEntryInterface}
	 * @throws UnsupportedVersionException If reading the specified minor version is not <i>directly</i> supported by this implementation
	 */
	public static PoolFileEntryInterface<Long, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException {

		return new MeasureOffsetPoolFileEntry1(minorVersion);
	}


	public String defaultFileName() {
		return MeasureOffsetPoolEntryFactory.getInstance().defaultFileName();
	}
	

}
