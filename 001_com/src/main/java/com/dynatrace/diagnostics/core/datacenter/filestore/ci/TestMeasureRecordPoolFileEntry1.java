/*
 * Writes a test measure record into pool-file buffers and reads it back, with a field layout that
 * depends on the effective minor version. Both directions take one fixed-size buffer from the
 * dispenser and move fields through it in the same order. Strings travel as long handles through
 * the emitter or resolver, and nested objects go through the inherited serialize and deserialize
 * helpers with the same dispenser. From minor version 2 on, a flag chooses between a UMI and an
 * external measure definition. Visit ids are added from version 2 on, and where they sit depends
 * on the version. forMinorVersion creates instances, and the pool entry factory supplies the file
 * name.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci;

import com.dynatrace.diagnostics.core.ci.common.TestMeasureTrend;
import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

public class TestMeasureRecordPoolFileEntry1 extends CIBasePoolFileEntry<TestMeasureRecord> {

	/**
	 * With a one-byte flag per boolean, the fixed fields through the four run counters add up to
	 * 128 bytes when every optional value is present. Minor version 2 and later add a
	 * regular-measure flag and an 8-byte visit id, giving 128 + 1 + 8 = 137.
	 */
	private static final int EXTENDED_RECORD_SIZE = 137;
	private static final int DEFAULT_RECORD_SIZE = 128;
	
	public TestMeasureRecordPoolFileEntry1(int majorVersion) throws UnsupportedVersionException {
		super(majorVersion);
	}

	@Override
	public void serialize(TestMeasureRecord object,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// The size is the worst case for this version, so a record whose optional values are
		// absent leaves unused bytes at the end of the buffer.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(bufferSizeForVersion());
		buffer.putInt(object.getTestExecutionId());
		buffer.putInt(object.getTestMeasureId());
		// Each string becomes a long handle from the emitter; deserialize reads it back with
		// resolveString, so the emitter and resolver must agree on handles.
		buffer.putLong(primitiveEmitter.emitString(object.getPackageName()));
		buffer.putLong(primitiveEmitter.emitString(object.getClassName()));
		buffer.putLong(primitiveEmitter.emitString(object.getTestName()));
		buffer.putLong(primitiveEmitter.emitString(object.getShortTestName()));
		buffer.putLong(primitiveEmitter.emitString(object.getAssignees()));
		buffer.putLong(primitiveEmitter.emitString(object.getPlatform()));
		buffer.putLong(object.getTimestamp());
		// Status and trend are stored as one byte each holding the enum ordinal. Reordering or
		// inserting constants would change how records already on disk are read back through
		// values()[byte].
		buffer.put((byte) object.getStatus().ordinal());
		buffer.put((byte) object.getTrend().ordinal());
		// Each optional value gets a presence flag, and its double is written only when the flag
		// is true. For example, a null minimum costs one byte instead of nine.
		if (object.getMinimum() == null) {
			buffer.putBoolean(false);
		} else {
			buffer.putBoolean(true);
			buffer.putDouble(object.getMinimum().doubleValue());
		}
		if (object.getValue() == null) {
			buffer.putBoolean(false);
		} else {
			buffer.putBoolean(true);
			buffer.putDouble(object.getValue().doubleValue());
		}
		if (object.getMaximum() == null) {
			buffer.putBoolean(false);
		} else {
			buffer.putBoolean(true);
			buffer.putDouble(object.getMaximum().doubleValue());
		}
		if (object.getPreviousStatus() == null) {
			buffer.putBoolean(false);
		} else {
			buffer.putBoolean(true);
			buffer.put((byte) object.getPreviousStatus().ordinal());
		}
		// Violation percent has no presence flag, so it must be non-null when a record is
		// serialized.
		buffer.putDouble(object.getViolationPercent().doubleValue());
		if (object.getVolatilityPercent() == null) {
			buffer.putBoolean(false);
		} else {
			buffer.putBoolean(true);
			buffer.putDouble(object.getVolatilityPercent().doubleValue());
		}
		buffer.putInt(object.getFailedRuns());
		buffer.putInt(object.getValidRuns());
		buffer.putInt(object.getDegradedRuns());
		buffer.putInt(object.getImprovedRuns());
		// Below minor version 2, the record always carries a UMI. From version 2 on, a
		// regular-measure flag comes first, and version 3 writes the visit id ahead of that flag.
		if (getEffectiveMinorVersion() < 2) {
			serialize(object.getUmi(), bufferDispenser, primitiveEmitter);
		} else {
			if (getEffectiveMinorVersion() >= 3) {
				// serialization of externalMeasureDefinition or UMI will follow
				buffer.putLong(object.getVisitId());
			}
			// flag will be interpreted when deserializing record
			buffer.putBoolean(object.isRegularMeasure());
			if (object.isRegularMeasure()) {
				serialize(object.getUmi(), bufferDispenser, primitiveEmitter);
			} else {
				serialize(object.getExternalMeasureDefinition(), bufferDispenser, primitiveEmitter);
			}
		}
		serialize(object.getTestDetailRecord(), bufferDispenser, primitiveEmitter);
		// In version 2, the visit id comes after the test detail record, at the end of the record.
		if (getEffectiveMinorVersion() == 2) {
			// the visit id is only written if the buffer still has room for it
			try {
				buffer.putLong(object.getVisitId());
			} catch(BufferOverflowException boe) {

			}
		}
	}

	/**
	 * Minor versions 0 and 1 use 128 bytes; any version of 2 or higher uses 137. deserialize must
	 * ask for the same size that serialize used.
	 */
	int bufferSizeForVersion() {
		int size;
		if (getEffectiveMinorVersion() >= 2) {
			size = EXTENDED_RECORD_SIZE;
		} else {
			size = DEFAULT_RECORD_SIZE;
		}
		return size;
	}

	@Override
	public TestMeasureRecord deserialize(
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		// Every read below must match serialize's writes in order and width, or all later fields
		// would shift.
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(bufferSizeForVersion());
		TestMeasureRecord result = new TestMeasureRecord();
		result.setTestExecutionId(buffer.getInt());
		result.setTestMeasureId(buffer.getInt());
		result.setPackageName(primitiveResolver.resolveString(buffer.getLong()));
		result.setClassName(primitiveResolver.resolveString(buffer.getLong()));
		result.setTestName(primitiveResolver.resolveString(buffer.getLong()));
		result.setShortTestName(primitiveResolver.resolveString(buffer.getLong()));
		result.setAssignees(primitiveResolver.resolveString(buffer.getLong()));
		result.setPlatform(primitiveResolver.resolveString(buffer.getLong()));
		result.setTimestamp(buffer.getLong());
		result.setStatus(TestMeasuresAggregatedStatus.values()[buffer.get()]);
		result.setTrend(TestMeasureTrend.values()[buffer.get()]);
		// Values come back through new BigDecimal(double), which carries the exact binary value of
		// the stored double rather than the original decimal scale.
		result.setMinimum(buffer.getBoolean() ? new BigDecimal(buffer.getDouble()) : null);
		result.setValue(buffer.getBoolean() ? new BigDecimal(buffer.getDouble()) : null);
		result.setMaximum(buffer.getBoolean() ? new BigDecimal(buffer.getDouble()) : null);
		result.setPreviousStatus(buffer.getBoolean() ? TestMeasuresAggregatedStatus.values()[buffer.get()] : null);
		result.setViolationPercent(new BigDecimal(buffer.getDouble()));
		result.setVolatilityPercent(buffer.getBoolean() ? new BigDecimal(buffer.getDouble()) : null);
		result.setFailedRuns(buffer.getInt());
		result.setValidRuns(buffer.getInt());
		result.setDegradedRuns(buffer.getInt());
		result.setImprovedRuns(buffer.getInt());
		if (getEffectiveMinorVersion() < 2) {
			result.assignUmiAndUpdateDerivedFields(deserializeUMI(bufferDispenser, primitiveResolver));
		} else {
			if (getEffectiveMinorVersion() >= 3) {
				// Version 3 always writes a visit id slot here, so the slot is read even when the
				// record has no visit id.
				long visitId = buffer.getLong();
				// -1 marks a record without visit id
				if (visitId != -1L)
					result.addVisitId(visitId);
			}
			if (buffer.getBoolean()) {
				result.assignUmiAndUpdateDerivedFields(deserializeUMI(bufferDispenser, primitiveResolver));
			} else {
				result.setExternalMeasureDefinition(deserializeExternalMeasureDef(bufferDispenser, primitiveResolver));
			}
		}
		result.setTestDetailRecord(deserializeTestDetailRecord(bufferDispenser, primitiveResolver));
		// In version 2, the visit id is optional. If reading it underflows, the record is returned
		// without one.
		if (getEffectiveMinorVersion() == 2) {
			// records of minor version 2 may lack the trailing visit id
			try {
				long visitId = buffer.getLong();
				if (visitId != -1L)
					result.addVisitId(visitId);
			} catch(BufferUnderflowException bue) {

			}
		}
		return result;
	}

	/**
	 * The argument is passed unchanged to the constructor, which hands it to the base class as the
	 * version used by getEffectiveMinorVersion.
	 */
	public static PoolFileEntryInterface<TestMeasureRecord, Long> forMinorVersion(
			int minorVersion) throws UnsupportedVersionException {
		return new TestMeasureRecordPoolFileEntry1(minorVersion);
	}
	
	/**
	 * Delegates to the factory singleton, so an entry and its factory always report the same file
	 * name.
	 */
	public String defaultFileName() {
		return TestMeasureRecordPoolEntryFactory.getInstance().defaultFileName();
	}

}
