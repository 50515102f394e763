/*
 * Reads and writes one transaction configuration record in a pool file for major format 1, minor
 * versions 0 to 3. Both directions walk the same sequence of buffers in the same order, so a
 * change to one side must be matched on the other. There is a fixed head, one buffer per measure
 * reference, a count, then one buffer per data config, a mode block from minor 1 on, and an export
 * flag from minor 2 on. Strings and measures are stored as Long ids handed out by the emitter and
 * turned back into values by the resolver. Offsets go through the null-entry correction in both
 * directions.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.businesstransactions;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.types.purepath.SubscriptionType;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TransactionConfigFileEntry1 extends PoolFileEntry<TransactionConfigInstance, Long> {

	
	/**
	 * Bounds of the minor versions this class can read or write; the constructor passes them to
	 * the base class as a Range.
	 */
	final static int MIN_SUPPORTED_MINOR = 0; 
	final static int MAX_SUPPORTED_MINOR = 3;
	
	public final static int DATA_BYTES_0 = 0;
	
	@Override
	public int getMajorVersion() {
		return 1;
	}

	/**
	 * Reports the newest layout this class knows. The layout actually read or written follows
	 * getEffectiveMinorVersion, which comes from the minor version given to the constructor.
	 */
	@Override
	public int getMinorVersion() {
		return MAX_SUPPORTED_MINOR;
	}

	/**
	 * The minor version is checked against the range 0 to 3 by the base class; construction can
	 * fail with UnsupportedVersionException.
	 */
	public TransactionConfigFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(MIN_SUPPORTED_MINOR, MAX_SUPPORTED_MINOR), minorVersion);
	}

	/**
	 * Rebuilds the TransactionConfig field by field in the exact order serialize wrote it. The
	 * returned instance pairs the resolved key id with the config and is created before the config
	 * is filled, so every later setter still reaches the returned object.
	 */
	@Override
	public TransactionConfigInstance deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface reader, DeserializationOptions options) throws IOException {

		// Each case repeats the earlier layout and then reads the extra blocks that its minor
		// version added.
		switch (getEffectiveMinorVersion()) {
		case 0:
			
			// HEAD
			{
				// The 30 bytes are two 8-byte string ids, the 4-byte service context, the 4-byte
				// measure count, three single-byte enum ordinals and three flags.
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(30);

				TransactionConfig transactionConfig = new TransactionConfig();

				// The key id is stored as a string id, not as text, and the resolver maps it back.
				String keyId = reader.resolveString(buffer.getLong());
				TransactionConfigInstance transactionConfigInstance = new TransactionConfigInstance(keyId,
						transactionConfig);

				transactionConfig.setEnabled(buffer.getBoolean());
				transactionConfig.setErrorDetectionSupport(buffer.getBoolean());
				// Enum values are stored as one-byte ordinals and turned back with fromOrd.
				transactionConfig.setTransactionTypeSerializer(TransactionType.fromOrd(buffer.get()));
				transactionConfig.setErrorTransactionTypeSerializer(ErrorTransactionType.fromOrd(buffer.get()));
				transactionConfig.setSubscriptionType(SubscriptionType.fromOrd(buffer.get()));
				transactionConfig.setDescription(reader.resolveString(buffer.getLong()));
				transactionConfig.setAggregateGroups(buffer.getBoolean());

				transactionConfig.setServiceContext(ServiceContext.fromOrd(buffer.getInt()));

				// measures
				{
					// The measure count comes from the head buffer, but each measure id then sits
					// in its own 8-byte buffer; a count of zero yields an empty list.
					int nrOfMeasures = buffer.getInt();
					List<MeasureReferenceInterface<?>> measureRefs = new ArrayList<MeasureReferenceInterface<?>>(
							nrOfMeasures);
					for (int i = 0; i < nrOfMeasures; i++) {
						ReadableBufferInterface innerBuffer = bufferDispenser.nextBuffer(8);
						long measureId = innerBuffer.getLong();
						measureRefs.add(reader.resolveMeasure(MeasureReferenceInterface.class, measureId));
					}
					transactionConfig.setMeasureReferences(measureRefs);
				}

				// data
				{
					// Unlike the measure count, the data config count has its own 4-byte buffer.
					int nrOfTransactionDataConfigs = bufferDispenser.nextBuffer(4).getInt();
					List<TransactionDataConfigInterface> transactionDataConfigs = new ArrayList<TransactionDataConfigInterface>(
							nrOfTransactionDataConfigs);

					int nrOfEvals = 0;
					int nrOfGroups = 0;
					int nrOfFilters = 0;

					for (int i = 0; i < nrOfTransactionDataConfigs; i++) {
						// Each data config takes 11 bytes: an 8-byte measure id followed by the
						// function, aggregation and concatenator ordinals.
						ReadableBufferInterface innerBuffer = bufferDispenser
								.nextBuffer(11);
						TransactionDataConfig transactionDataConfig = new TransactionDataConfig();
						transactionDataConfig.setMeasureReference(reader.resolveMeasure(
								MeasureReferenceInterface.class, innerBuffer.getLong()));
						transactionDataConfig.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(innerBuffer.get()));
						transactionDataConfig.setAggregation(AggregatorType.fromOrd(innerBuffer.get()));
						transactionDataConfig.setConcatenator(ConcatenatorType.fromOrd(innerBuffer.get()));
                        transactionDataConfigs.add(transactionDataConfig);

                        // Tallies the configs by function so the config carries the counts. For
                        // example, functions evaluate, group, evaluate give evals 2, groups 1,
                        // filters 0. A function outside these three cases is kept in the list but
                        // not counted.
                        switch(transactionDataConfig.getFunction()) {
                            case evaluate: ++nrOfEvals; break;
                            case filter: ++nrOfFilters; break;
                            case group: ++nrOfGroups; break;
						}
					}

					transactionConfig.setNrOfEvals(nrOfEvals);
					transactionConfig.setNrOfGroups(nrOfGroups);
					transactionConfig.setNrOfFilters(nrOfFilters);
					transactionConfig.setTransactionDataConfigs(transactionDataConfigs);
				}

				return transactionConfigInstance;
			}
		case 1:
			// HEAD + mode + maxSplittings + minPercentage
			{
				// The head, measures and data blocks are read exactly as in minor 0.
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(30);

				TransactionConfig transactionConfig = new TransactionConfig();

				String keyId = reader.resolveString(buffer.getLong());
				TransactionConfigInstance transactionConfigInstance = new TransactionConfigInstance(keyId,
						transactionConfig);

				transactionConfig.setEnabled(buffer.getBoolean());
				transactionConfig.setErrorDetectionSupport(buffer.getBoolean());
				transactionConfig.setTransactionTypeSerializer(TransactionType.fromOrd(buffer.get()));
				transactionConfig.setErrorTransactionTypeSerializer(ErrorTransactionType.fromOrd(buffer.get()));
				transactionConfig.setSubscriptionType(SubscriptionType.fromOrd(buffer.get()));
				transactionConfig.setDescription(reader.resolveString(buffer.getLong()));
				transactionConfig.setAggregateGroups(buffer.getBoolean());

				transactionConfig.setServiceContext(ServiceContext.fromOrd(buffer.getInt()));

				// measures
				{
					int nrOfMeasures = buffer.getInt();
					List<MeasureReferenceInterface<?>> measureRefs = new ArrayList<MeasureReferenceInterface<?>>(
							nrOfMeasures);
					for (int i = 0; i < nrOfMeasures; i++) {
						ReadableBufferInterface innerBuffer = bufferDispenser.nextBuffer(8);
						long measureId = innerBuffer.getLong();
						measureRefs.add(reader.resolveMeasure(MeasureReferenceInterface.class, measureId));
					}
					transactionConfig.setMeasureReferences(measureRefs);
				}

				// data
				{
					int nrOfTransactionDataConfigs = bufferDispenser.nextBuffer(4).getInt();
					List<TransactionDataConfigInterface> transactionDataConfigs = new ArrayList<TransactionDataConfigInterface>(
							nrOfTransactionDataConfigs);

					int nrOfEvals = 0;
					int nrOfGroups = 0;
					int nrOfFilters = 0;

					for (int i = 0; i < nrOfTransactionDataConfigs; i++) {
						ReadableBufferInterface innerBuffer = bufferDispenser
								.nextBuffer(11);
						TransactionDataConfig transactionDataConfig = new TransactionDataConfig();
						transactionDataConfig.setMeasureReference(reader.resolveMeasure(
								MeasureReferenceInterface.class, innerBuffer.getLong()));
						transactionDataConfig.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(innerBuffer.get()));
						transactionDataConfig.setAggregation(AggregatorType.fromOrd(innerBuffer.get()));
						transactionDataConfig.setConcatenator(ConcatenatorType.fromOrd(innerBuffer.get()));
						transactionDataConfigs.add(transactionDataConfig);

						switch(transactionDataConfig.getFunction()) {
						case evaluate: ++nrOfEvals; break;
						case filter: ++nrOfFilters; break;
						case group: ++nrOfGroups; break;
						}
					}

					transactionConfig.setNrOfEvals(nrOfEvals);
					transactionConfig.setNrOfGroups(nrOfGroups);
					transactionConfig.setNrOfFilters(nrOfFilters);
					transactionConfig.setTransactionDataConfigs(transactionDataConfigs);
				}
				
				// mode + maxSplittings + minPercentage
				{
					// Minor 1 added a 12-byte block: mode ordinal as an int, maxSplittings as an
					// int, and minPercentage as a float.
					ReadableBufferInterface innerBuffer = bufferDispenser
							.nextBuffer(12);
					TransactionConfigInterface.Mode mode = TransactionConfigInterface.Mode.fromOrdinal(innerBuffer.getInt());
					int maxSplittings = innerBuffer.getInt();
					float minPercentage = innerBuffer.getFloat();
					transactionConfig.setMode(mode);
					transactionConfig.setMaxSplittings(maxSplittings);
					transactionConfig.setMinPercentage(minPercentage);
				}

				return transactionConfigInstance;
			}
		// Minors 2 and 3 share this read layout. They differ only in the ordinal table serialize
		// uses for the error transaction type.
		case 2:
		case 3:
			// HEAD + mode + maxSplittings + minPercentage + export
			{
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(30);
				
				TransactionConfig transactionConfig = new TransactionConfig();
				
				String keyId = reader.resolveString(buffer.getLong());
				TransactionConfigInstance transactionConfigInstance = new TransactionConfigInstance(keyId,
						transactionConfig);
				
				transactionConfig.setEnabled(buffer.getBoolean());
				transactionConfig.setErrorDetectionSupport(buffer.getBoolean());
				transactionConfig.setTransactionTypeSerializer(TransactionType.fromOrd(buffer.get()));
				transactionConfig.setErrorTransactionTypeSerializer(ErrorTransactionType.fromOrd(buffer.get()));
				transactionConfig.setSubscriptionType(SubscriptionType.fromOrd(buffer.get()));
				transactionConfig.setDescription(reader.resolveString(buffer.getLong()));
				transactionConfig.setAggregateGroups(buffer.getBoolean());
				
				transactionConfig.setServiceContext(ServiceContext.fromOrd(buffer.getInt()));
				
				// measures
				{
					int nrOfMeasures = buffer.getInt();
					List<MeasureReferenceInterface<?>> measureRefs = new ArrayList<MeasureReferenceInterface<?>>(
							nrOfMeasures);
					for (int i = 0; i < nrOfMeasures; i++) {
						ReadableBufferInterface innerBuffer = bufferDispenser.nextBuffer(8);
						long measureId = innerBuffer.getLong();
						measureRefs.add(reader.resolveMeasure(MeasureReferenceInterface.class, measureId));
					}
					transactionConfig.setMeasureReferences(measureRefs);
				}
				
				// data
				{
					int nrOfTransactionDataConfigs = bufferDispenser.nextBuffer(4).getInt();
					List<TransactionDataConfigInterface> transactionDataConfigs = new ArrayList<TransactionDataConfigInterface>(
							nrOfTransactionDataConfigs);
					
					int nrOfEvals = 0;
					int nrOfGroups = 0;
					int nrOfFilters = 0;
					
					for (int i = 0; i < nrOfTransactionDataConfigs; i++) {
						ReadableBufferInterface innerBuffer = bufferDispenser
								.nextBuffer(11);
						TransactionDataConfig transactionDataConfig = new TransactionDataConfig();
						transactionDataConfig.setMeasureReference(reader.resolveMeasure(
								MeasureReferenceInterface.class, innerBuffer.getLong()));
						transactionDataConfig.setFunction(TransactionDataConfigInterface.FunctionType.fromOrd(innerBuffer.get()));
						transactionDataConfig.setAggregation(AggregatorType.fromOrd(innerBuffer.get()));
						transactionDataConfig.setConcatenator(ConcatenatorType.fromOrd(innerBuffer.get()));
						transactionDataConfigs.add(transactionDataConfig);
						
						switch(transactionDataConfig.getFunction()) {
						case evaluate: ++nrOfEvals; break;
						case filter: ++nrOfFilters; break;
						case group: ++nrOfGroups; break;
						}
					}
					
					transactionConfig.setNrOfEvals(nrOfEvals);
					transactionConfig.setNrOfGroups(nrOfGroups);
					transactionConfig.setNrOfFilters(nrOfFilters);
					transactionConfig.setTransactionDataConfigs(transactionDataConfigs);
				}
				
				// mode + maxSplittings + minPercentage
				{
					// The mode block is read after the data configs, matching where serialize
					// writes it.
					ReadableBufferInterface buffer2 = bufferDispenser.nextBuffer(12);
					TransactionConfigInterface.Mode mode = TransactionConfigInterface.Mode.fromOrdinal(buffer2.getInt());
					int maxSplittings = buffer2.getInt();
					float minPercentage = buffer2.getFloat();
					transactionConfig.setMode(mode);
					transactionConfig.setMaxSplittings(maxSplittings);
					transactionConfig.setMinPercentage(minPercentage);
				}
				
				// export
				{
					// Minor 2 added a single boolean for the export setting, in its own 1-byte
					// buffer.
					ReadableBufferInterface innerBuffer = bufferDispenser.nextBuffer(1);
					boolean b = innerBuffer.getBoolean();
					transactionConfig.setExport(b);
				}
				
				return transactionConfigInstance;
			}
		default:
			throw new UnsupportedVersionException("Minor version " + getEffectiveMinorVersion() + " not supported");
		}
	}

	/**
	 * Writes the record at the layout of the effective minor version. For example, at minor 2, a
	 * config with 2 measures and 3 data configs takes buffers of 30, 8, 8, 4, 11, 11, 11, 12 and 1
	 * bytes, in that order.
	 */
	@Override
	public void serialize(TransactionConfigInstance object,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface emitter)
			throws IOException {

		// The head buffer also receives the measure count, which is why its 30 bytes include that
		// int.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(30);

		buffer.putLong(emitter.emitString(object.getKeyId()));
		TransactionConfigInterface transactionConfig = object.getTransactionConfig();
		buffer.putBoolean(transactionConfig.isEnabled());
		buffer.putBoolean(transactionConfig.isErrorDetectionSupport());
		buffer.put((byte)transactionConfig.getTransactionType().ordinal());
		// This one ordinal goes through a version-specific mapping so that it matches the table
		// the chosen minor version expects.
		buffer.put((byte)transactionConfig.getErrorTransactionType().ordinalVersionSecure(secureOrdinalVersion()));
		buffer.put((byte)transactionConfig.getSubscriptionType().ordinal());
		buffer.putLong(emitter.emitString(transactionConfig.getDescription()));
		buffer.putBoolean(transactionConfig.isAggregateGroups());
		buffer.putInt(transactionConfig.getServiceContext().ordinal());
		// The size written and the elements then emitted both come from this one list, so the
		// count stored always matches the number of 8-byte buffers that follow.
		List<MeasureReferenceInterface<?>> measureRefs = new ArrayList<MeasureReferenceInterface<?>>(transactionConfig.getMeasureReferences());
		buffer.putInt(measureRefs.size());
		for (MeasureReferenceInterface transactionDataConfig : measureRefs) {
			buffer = bufferDispenser.nextBuffer(8);
			buffer.putLong(emitter.emitMeasure(transactionDataConfig));
		}
		List<TransactionDataConfigInterface> transactionDataConfigs = transactionConfig.getTransactionDataConfigs();
		// Reassigning buffer for each block means later puts go to the newly dispensed buffer, not
		// to the head buffer.
		buffer = bufferDispenser.nextBuffer(4);
		buffer.putInt(transactionDataConfigs.size());
		for (TransactionDataConfigInterface transactionDataConfig : transactionDataConfigs) {
			buffer = bufferDispenser.nextBuffer(11);
			buffer.putLong(emitter.emitMeasure(transactionDataConfig.getMeasureReference()));
			buffer.put((byte)transactionDataConfig.getFunction().ordinal());
			buffer.put((byte)transactionDataConfig.getAggregation().ordinal());
			buffer.put((byte)transactionDataConfig.getConcatenator().ordinal());
		}
		// The mode block is only written from minor 1 on, and deserialize only reads it from minor
		// 1 on.
		if (getEffectiveMinorVersion() >= 1) {
			buffer = bufferDispenser.nextBuffer(12);
			buffer.putInt(transactionConfig.getMode().ordinal());
			buffer.putInt(transactionConfig.getMaxSplittings());
			buffer.putFloat(transactionConfig.getMinPercentage());
		}
		// The export flag is only written from minor 2 on, in step with the read side.
		if (getEffectiveMinorVersion() >= 2) {
			buffer = bufferDispenser.nextBuffer(1);
			buffer.putBoolean(transactionConfig.isExport());
		}
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		// Case 0 falls through to default, so every minor version uses the same null-entry
		// correction.
		switch (getEffectiveMinorVersion()) {
		case 0:
		default:
			return NullEntries.correctLogicalToPhysical(logicalOffset);
		}
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		switch (getEffectiveMinorVersion()) {
		case 0:
		default:
			return NullEntries.correctPhysicalToLogical(physicalOffset);
		}
	}

	/**
	 * Static entry point used by the factory for major version 1; it passes its argument straight
	 * to the checking constructor.
	 */
	public static PoolFileEntryInterface<TransactionConfigInstance, Long> forMinorVersion(int minorVersion)
			throws UnsupportedVersionException {
		return new TransactionConfigFileEntry1(minorVersion);
	}

	/**
	 * Logical offset 0 stands for the null entry in this pool.
	 */
	@Override
	public Long nullOffset() {
		return 0L;
	}

	/**
	 * The name comes from the factory, so the factory and the entry class always use the same
	 * name.
	 */
	public String defaultFileName() {
		return TransactionConfigPoolEntryFactory.getInstance().defaultFileName();
	}


	/**
	 * Only serialize calls this. Because it depends on the effective minor version, an entry
	 * created for minor 2 still writes with the older table.
	 */
	private Version secureOrdinalVersion() {
		if(getEffectiveMinorVersion() >= 3) {
			// minor version 3 and later store the 5.6 ordinals
			return Version.version_5_6_0_release;
		} else {
			// older minor versions store the 4.2 ordinals
			return Version.version_4_2_0_release;
		}
	}
}
