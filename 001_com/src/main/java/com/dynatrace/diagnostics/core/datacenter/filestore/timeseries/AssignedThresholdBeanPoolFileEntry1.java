/*
 * Major version 1 entry format for the thresholds pool. Each AssignedThresholdBean is stored as
 * one fixed 44-byte record: an int measure offset, four threshold doubles and a timestamp long.
 * serialize and deserialize must keep the same field order, and entrySize gives the stride that
 * the two offset conversions use to map 1-based Integer offsets to byte positions, with 0 as the
 * null offset. Only minor version 0 exists.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.core.threshold.AssignedThresholdBean;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class AssignedThresholdBeanPoolFileEntry1 extends PoolFileEntry<AssignedThresholdBean, Integer> {

	
	@Override
	public int getMajorVersion() {
		return 1;
	}


	@Override
	public int getMinorVersion() {
		return AssignedThresholdBeanPoolFileEntry1.maxMinorVersion;
	}
	
	
	static final int minMinorVersion = 0;
	static final int maxMinorVersion = 0;
	

	public AssignedThresholdBeanPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(minMinorVersion, maxMinorVersion), minorVersion);
	}


	/**
	 * 4 bytes for the measure offset, four 8-byte thresholds and an 8-byte timestamp: 4 + 5 * 8 =
	 * 44 bytes.
	 */
	static final int ENTRY_BYTES = 4 + 8 + 8 + 8 + 8 + 8;
	
	@Override
	public int entrySize() {

		int ret = ENTRY_BYTES;
		
		// Every minor version, the default branch included, uses the same 44-byte size.
		switch(getEffectiveMinorVersion()){
			
		case 0:
		default:
			ret = ENTRY_BYTES;
		}
		
		
		return ret;
	}

	@Override
	public AssignedThresholdBean deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver, DeserializationOptions options) throws IOException {

		AssignedThresholdBean ret = null;
		ThresholdsTimeStampAware ta = new ThresholdsTimeStampAware();
		
		int len;
		ReadableBufferInterface buffer;
		MeasureReference mr;
		
		switch(getEffectiveMinorVersion()){
			
			case 0:
			default:
				len = ENTRY_BYTES;
				buffer = bufferDispenser.nextBuffer(len);
				// The stored int is first mapped by resolveMeasureOffset, and that result is then
				// resolved to a MeasureReference.
				mr = resolver.resolveMeasure(MeasureReference.class, resolver.resolveMeasureOffset(buffer.getInt()));
			
				// The read order is upper severe, upper warning, lower severe, lower warning, then
				// timestamp, and it must match the write order in serialize.
				ta.setUpperSevere(buffer.getDouble());
				ta.setUpperWarning(buffer.getDouble());
				ta.setLowerSevere(buffer.getDouble());
				ta.setLowerWarning(buffer.getDouble());
				
				ta.setTimeStamp(buffer.getLong());
				
				// Only the measure reference in the identifier comes from the file; the other
				// constructor argument is a fixed literal.
				ret = new AssignedThresholdBean(ta, new UniqueMeasureIdentifier("", mr));
				break;
		}
		
		return ret;
	}

	@Override
	public void serialize(AssignedThresholdBean value, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface emitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(ENTRY_BYTES);

		// The measure is emitted first and the result converted by emitMeasureOffset to the int
		// stored here, the reverse of the two resolver calls in deserialize.
		buffer.putInt(emitter.emitMeasureOffset(emitter.emitMeasure(value.getKey().getMeasureReference())));
		ThresholdsTimeStampAware vt = value.getValue();
		
		buffer.putDouble(vt.getUpperSevere());
		buffer.putDouble(vt.getUpperWarning());
		buffer.putDouble(vt.getLowerSevere());
		buffer.putDouble(vt.getLowerWarning());
		
		buffer.putLong(vt.getTimestamp());
		

	}

	@Override
	public Integer nullOffset() {
		// Logical offsets start at 1, which leaves 0 free to mean no entry.
		return 0;
	}

	@Override
	public long logicalToPhysicalOffset(Integer logicalOffset) {
		long ret = 0;
		switch(getEffectiveMinorVersion()){
		
			case 0:
			default:
				// Logical 1 maps to byte 0, so logical 3 gives (3 - 1) * 44 = 88. The cast to long
				// before the multiply keeps large offsets from overflowing int.
				ret = (long) (logicalOffset - 1) * entrySize();
		}

		return ret;
	}

	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		int ret = 0;
		// Positions must fall on an entry boundary; this check runs only with assertions enabled.
		assert (physicalOffset % entrySize() == 0);
		switch(getEffectiveMinorVersion()){
		
			case 0:
			default:
				// Reverse of logicalToPhysicalOffset: byte 88 gives 88 / 44 + 1 = 3.
				ret = (int)(physicalOffset / entrySize()) + 1;
		}
		return ret;
	}
	
	/**
	 * <p>
	 * Shortcut to create a {@link PoolFileEntryInterface} for a given minor version. This will create a corresponding {@link PoolFileEntryInterface}
	 * supporting <i>upward compatibility</i>.
	 * </p>
	 * 
	 * @param minorVersion The version of the file to read
	 * @return A corresponding {@link PoolFileEntryInterface}
	 * @throws UnsupportedVersionException If reading the specified minor version is not <i>directly</i> supported by this implementation
	 */
	public static PoolFileEntryInterface<AssignedThresholdBean, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new AssignedThresholdBeanPoolFileEntry1(minorVersion);
	}


	public String defaultFileName() {
		return AssignedThresholdBeanPoolEntryFactory.getInstance().defaultFileName();
	}
}
