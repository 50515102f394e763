/*
 * Reads and writes fixed-size records, each describing one metric: key id, unit, flag bits,
 * description, metric group, four default thresholds, type, aggregation type, measure class name
 * and, in the newest layout, a baseline test method. When writing, strings and the metric group
 * are stored as long or int handles from the emitter. When reading, the resolver turns those
 * handles back into objects. The effective minor version selects one of four byte layouts, and
 * entrySize, deserialize and serialize must agree on it for a file to read back. Records are
 * addressed by 1-based logical offsets, converted to byte positions by multiplying by the entry
 * size.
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
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetricPoolFileEntry1 extends PoolFileEntry<MetricReferenceInterface, Integer> {

	/**
	 * Gets a warning when a stored measure class name cannot be loaded; the record is still read,
	 * with a null measure class.
	 */
	private static Logger LOGGER = Logger.getLogger(MetricPoolFileEntry1.class.getName());

	/**
	 * The lowest and highest minor versions this entry reads.
	 */
	static final int MIN_MINOR_VERSION = 0;
	/**
	 * Also returned by getMinorVersion. The default branches of entrySize, deserialize and
	 * serialize handle this highest layout.
	 */
	static final int MAX_MINOR_VERSION = 4;
	/**
	 * 77 bytes in total. The leading int is written as 0 and skipped on read, and the key id comes
	 * after unit and flags, unlike in the later layouts.
	 */
	static final int ENTRY_SIZE_V1 = 4 // unused int field
									+ 4 // measure.Unit
									+ 1 // Flags (sum / average all)
									+ 8 // MetricReference.getKeyId
									+ 8 // measure.description
									+ 4 // metricgroupreference
									+ 8*4 // measure.upperSevere, lowerSevere, upperWarning, lowerWarning
									+ 4 // measure.Type
									+ 4 // measure.AggrType
									+ 8 // measure.measureClass
									;
	/**
	 * 73 bytes: drops the leading unused int and moves the key id to the front. Flags are still
	 * one byte.
	 */
	static final int ENTRY_SIZE_V2 = 8 // MetricReference.getKeyId
	+ 4 // measure.Unit
	+ 1 // Flags (sum / average all)
	+ 8 // measure.description
	+ 4 // metricgroupreference
	+ 8*4 // measure.upperSevere, lowerSevere, upperWarning, lowerWarning
	+ 4 // measure.Type
	+ 4 // measure.AggrType
	+ 8 // measure.measureClass
	;
	/**
	 * 74 bytes: same order as V2, but flags widen to a two-byte short to carry the four split bits
	 * as well as sum and average-all.
	 */
	static final int ENTRY_SIZE_V3 = 8 // MetricReference.getKeyId
	+ 4 // measure.Unit
	+ 2 // Flags (sum / average all / agentSplit / allowAgentSplit)
	+ 8 // measure.description
	+ 4 // metricgroupreference
	+ 8*4 // measure.upperSevere, lowerSevere, upperWarning, lowerWarning
	+ 4 // measure.Type
	+ 4 // measure.AggrType
	+ 8 // measure.measureClass
	;

	/**
	 * 75 bytes: V3 plus one trailing byte holding the baseline test method ordinal, written after
	 * the measure class name handle.
	 */
	static final int ENTRY_SIZE_V4 = 8 // MetricReference.getKeyId
	+ 4 // measure.Unit
	+ 2 // Flags (sum / average all / agentSplit / allowAgentSplit)
	+ 8 // measure.description
	+ 4 // metricgroupreference
	+ 8*4 // measure.upperSevere, lowerSevere, upperWarning, lowerWarning
	+ 4 // measure.Type
	+ 4 // measure.AggrType
	+ 8 // measure.measureClass
	+ 1 // Baseline Test Method
	;

	/**
	 * Fixed at 1; minor versions 0 to 4 are all handled inside this class by switching on the
	 * effective minor version.
	 */
	@Override
	public int getMajorVersion() {
		return 1;
	}
	@Override
	public int getMinorVersion() {
		return MAX_MINOR_VERSION;
	}

	/**
	 * Bit values are 4, 8, 16, 32, 64 and 128; bits 0 and 1 are not used. Example: a summed metric
	 * that allows agent splitting is stored as 4 | 64 = 68. Layouts 0 to 2 store only FLAG_SUM and
	 * FLAG_ONLY_AVERAGE_ALL_AGENT, in a single byte.
	 */
	static final short FLAG_SUM = 1 << 2;
	static final short FLAG_ONLY_AVERAGE_ALL_AGENT = 1 << 3;
	static final short FLAG_AGENT_SPLIT_DEFAULT = 1 << 4;
	static final short FLAG_APPLICATION_SPLIT_DEFAULT = 1 << 5;
	static final short FLAG_ALLOW_AGENT_SPLIT = 1 << 6;
	static final short FLAG_ALLOW_APPLICATION_SPLIT = 1 << 7;


	/**
	 * Passes the supported range 0..4 and the requested minor version to the base class. The base
	 * class may reject the version with the declared UnsupportedVersionException.
	 */
	public MetricPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}

	/**
	 * Minor versions 0 and 1 share the 77-byte layout; any version above 3 uses the 75-byte V4
	 * layout. The offset conversions below multiply by this value, so a file must be opened with
	 * the minor version it was written with, or every entry after the first is misaligned.
	 */
	@Override
	public int entrySize() {
		switch (getEffectiveMinorVersion()) {
		//versions 0 and 1 have the same size
		case 0: //fall through
		case 1:
			return ENTRY_SIZE_V1;
		case 2:
			return ENTRY_SIZE_V2;
		case 3:
			return ENTRY_SIZE_V3;
		default:
			return ENTRY_SIZE_V4;
		}
	}

	/**
	 * Maps stored measure class names to loaded classes for layouts 2 and up. It is wrapped with
	 * Collections.synchronizedMap so concurrent deserialize calls on one instance can read and
	 * fill it.
	 */
	private Map<String, Class<?>> classCache = Collections.synchronizedMap(new HashMap<String, Class<?>>());

	/**
	 * Takes one entry-sized buffer from the dispenser and reads the fields in stored order for the
	 * effective minor version, resolving string and metric group handles through pri. Enum fields
	 * are stored as ordinals and read back with values()[i]. Reordering Unit, Type or AggrType
	 * constants therefore changes the meaning of existing files, and an ordinal past the end of
	 * the enum throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public MetricReference deserialize(
			final BufferDispenserInterface<ReadableBufferInterface> bdi,
			final PrimitiveResolverInterface pri,
			@SuppressWarnings("unused") final DeserializationOptions options) throws IOException {
		final Metric metric;
		String keyId = null;
		MetricGroupReference metricGroupReference = null;
		boolean sum;
		boolean onlyAverageAllAgent;
		boolean allowAgentSplit;
		boolean agentSplitDefault;
		boolean allowApplicationSplit;
		boolean applicationSplitDefault;
		switch (getEffectiveMinorVersion()) {
		case 0: {
			final ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE_V1);
			rbi.getInt(); // skipped, not used

			final Unit unit = Unit.values()[rbi.getInt()];
			final byte flags = rbi.get();
			// One flag byte in this layout; for example 12 sets both sum and
			// only-average-all-agent.
			sum = (flags & FLAG_SUM)>0;
			onlyAverageAllAgent  = (flags & FLAG_ONLY_AVERAGE_ALL_AGENT)>0;

			keyId = pri.resolveString(rbi.getLong());

			String description = pri.resolveString(rbi.getLong());
			metricGroupReference = pri.resolveMetricGroup(MetricGroupReference.class, rbi.getInt());
			double upperSevere = rbi.getDouble();
			double lowerSevere = rbi.getDouble();
			double upperWarning = rbi.getDouble();
			double lowerWarning = rbi.getDouble();
			MetricInterface.Type type = MetricInterface.Type.values()[rbi.getInt()];
			AggrType aggrType = AggrType.values()[rbi.getInt()];

			Class<?> measureClass = null;
			String measureClassName = pri.resolveString(rbi.getLong());
			// Minor version 0 only: these four key ids get a fixed measure class whatever name was
			// stored. The specific GC ids get GarbageCollectionMeasure and the total GC ids get
			// Measure.
			if (keyId.equals("Specific GC Activations") || keyId.equals("Specific GC Collection Time")) {
				measureClassName = GarbageCollectionMeasure.class.getName();
			}
			if (keyId.equals("Total GC Collection Time") || keyId.equals("Total GC Activations")) {
				measureClassName = Measure.class.getName();
			}

			// Names containing ServletMeasure are rewritten to WebrequestMeasure before loading. A
			// null name stays null and gives a null measure class.
			measureClassName = measureClassName == null ? null : measureClassName.replace("ServletMeasure", "WebrequestMeasure");

			// If loading fails, it retries once with every "timeseries" in the name replaced by
			// "measures". If that also fails, only a warning is logged and measureClass stays
			// null.
			try {
				measureClass = measureClassName == null ? null : Class.forName(measureClassName);
			} catch (ClassNotFoundException ex) {
				// just try the brute force method
				measureClassName = measureClassName.replace("timeseries", "measures");
				try {
					measureClass = Class.forName(measureClassName);
				} catch (ClassNotFoundException ex2) {
					LOGGER.log(Level.WARNING, "Did not find class name: " + measureClassName);
				}
			}

			// Thresholds are passed as upperSevere, upperWarning, lowerWarning, lowerSevere, which
			// differs from the order read from the buffer. This layout has no split bits, so all
			// four split arguments are true and the baseline test method is NONE.
			metric = new Metric(unit, type, aggrType, sum, description, upperSevere, upperWarning, lowerWarning, lowerSevere, measureClass, true, true, true, true, BaselineTestMethod.NONE);
			metric.setAgentIndependent(onlyAverageAllAgent);
			break; }
		// Same layout and class-name handling as minor version 0, but without the GC key id
		// remapping.
		case 1: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE_V1);
				rbi.getInt(); // skipped, not used

				final Unit unit = Unit.values()[rbi.getInt()];
				final byte flags = rbi.get();
				sum = (flags & FLAG_SUM)>0;
				onlyAverageAllAgent  = (flags & FLAG_ONLY_AVERAGE_ALL_AGENT)>0;

				keyId = pri.resolveString(rbi.getLong());

				String description = pri.resolveString(rbi.getLong());
				metricGroupReference = pri.resolveMetricGroup(MetricGroupReference.class, rbi.getInt());
				double upperSevere = rbi.getDouble();
				double lowerSevere = rbi.getDouble();
				double upperWarning = rbi.getDouble();
				double lowerWarning = rbi.getDouble();
				MetricInterface.Type type = MetricInterface.Type.values()[rbi.getInt()];
				AggrType aggrType = AggrType.values()[rbi.getInt()];

				Class<?> measureClass = null;
				String measureClassName = pri.resolveString(rbi.getLong());

				measureClassName = measureClassName == null ? null : measureClassName.replace("ServletMeasure", "WebrequestMeasure");

				try {
					measureClass = measureClassName == null ? null : Class.forName(measureClassName);
				} catch (ClassNotFoundException ex) {
					// just try the brute force method
					measureClassName = measureClassName.replace("timeseries", "measures");
					try {
						measureClass = Class.forName(measureClassName);
					} catch (ClassNotFoundException ex2) {
						LOGGER.log(Level.WARNING, "Did not find class name: " + measureClassName);
					}
				}

				metric = new Metric(unit, type, aggrType, sum, description, upperSevere, upperWarning, lowerWarning, lowerSevere, measureClass, true, true, true, true, BaselineTestMethod.NONE);
				metric.setAgentIndependent(onlyAverageAllAgent);
				break; }
		// The key id moves to the front. Class lookup goes through classCache, without the name
		// rewriting or retry used by versions 0 and 1.
		case 2: {
			final ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE_V2);
			keyId = pri.resolveString(rbi.getLong());

			final Unit unit = Unit.values()[rbi.getInt()];

			final byte flags = rbi.get();
			sum = (flags & FLAG_SUM)>0;
			onlyAverageAllAgent  = (flags & FLAG_ONLY_AVERAGE_ALL_AGENT)>0;

			String description = pri.resolveString(rbi.getLong());
			metricGroupReference = pri.resolveMetricGroup(MetricGroupReference.class, rbi.getInt());
			double upperSevere = rbi.getDouble();
			double lowerSevere = rbi.getDouble();
			double upperWarning = rbi.getDouble();
			double lowerWarning = rbi.getDouble();
			MetricInterface.Type type = MetricInterface.Type.values()[rbi.getInt()];
			AggrType aggrType = AggrType.values()[rbi.getInt()];


			Class<?> measureClass = null;
			String measureClassName = pri.resolveString(rbi.getLong());

			// A cache hit skips Class.forName. Only classes that loaded are stored, so a name that
			// fails is looked up and logged again for each record that carries it.
			measureClass = classCache.get(measureClassName);
			if (measureClass == null) {
				try {
					measureClass = measureClassName == null ? null : Class.forName(measureClassName);
				} catch (ClassNotFoundException ex) {
					LOGGER.log(Level.WARNING, "Did not find class name: " + measureClassName);
				}

				if (measureClass != null){
					classCache.put(measureClassName, measureClass);
				}
			}

			metric = new Metric(unit, type, aggrType, sum, description, upperSevere, upperWarning, lowerWarning, lowerSevere, measureClass, true, true, true, true, BaselineTestMethod.NONE);
			metric.setAgentIndependent(onlyAverageAllAgent);
			break; }
		// Flags are read as a short, so all six bits are present. The four split values now come
		// from the record instead of defaulting to true.
		case 3: {
			final ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE_V3);
			keyId = pri.resolveString(rbi.getLong());

			final Unit unit = Unit.values()[rbi.getInt()];

			final short flags = rbi.getShort();
			sum = (flags & FLAG_SUM)>0;
			onlyAverageAllAgent  = (flags & FLAG_ONLY_AVERAGE_ALL_AGENT)>0;
			agentSplitDefault = (flags & FLAG_AGENT_SPLIT_DEFAULT)>0;
			allowAgentSplit = (flags & FLAG_ALLOW_AGENT_SPLIT)>0;
			applicationSplitDefault = (flags & FLAG_APPLICATION_SPLIT_DEFAULT)>0;
			allowApplicationSplit = (flags & FLAG_ALLOW_APPLICATION_SPLIT)>0;

			String description = pri.resolveString(rbi.getLong());
			metricGroupReference = pri.resolveMetricGroup(MetricGroupReference.class, rbi.getInt());
			double upperSevere = rbi.getDouble();
			double lowerSevere = rbi.getDouble();
			double upperWarning = rbi.getDouble();
			double lowerWarning = rbi.getDouble();
			MetricInterface.Type type = MetricInterface.Type.values()[rbi.getInt()];
			AggrType aggrType = AggrType.values()[rbi.getInt()];


			Class<?> measureClass = null;
			String measureClassName = pri.resolveString(rbi.getLong());

			measureClass = classCache.get(measureClassName);
			if (measureClass == null) {
				try {
					measureClass = measureClassName == null ? null : Class.forName(measureClassName);
				} catch (ClassNotFoundException ex) {
					LOGGER.log(Level.WARNING, "Did not find class name: " + measureClassName);
				}

				if (measureClass != null){
					classCache.put(measureClassName, measureClass);
				}
			}

			// Split arguments are passed as agentSplitDefault, applicationSplitDefault,
			// allowAgentSplit, allowApplicationSplit, not in the order the bits were decoded.
			metric = new Metric(unit, type, aggrType, sum, description, upperSevere, upperWarning, lowerWarning, lowerSevere, measureClass, agentSplitDefault, applicationSplitDefault, allowAgentSplit, allowApplicationSplit, BaselineTestMethod.NONE);
			metric.setAgentIndependent(onlyAverageAllAgent);
			break; }
		// Layout 4 matches layout 3 up to the measure class name, then adds one byte for the
		// baseline test method.
		default:{
			final ReadableBufferInterface rbi = bdi.nextBuffer(ENTRY_SIZE_V4);
			keyId = pri.resolveString(rbi.getLong());

			final Unit unit = Unit.values()[rbi.getInt()];

			final short flags = rbi.getShort();
			sum = (flags & FLAG_SUM)>0;
			onlyAverageAllAgent  = (flags & FLAG_ONLY_AVERAGE_ALL_AGENT)>0;
			agentSplitDefault = (flags & FLAG_AGENT_SPLIT_DEFAULT)>0;
			allowAgentSplit = (flags & FLAG_ALLOW_AGENT_SPLIT)>0;
			applicationSplitDefault = (flags & FLAG_APPLICATION_SPLIT_DEFAULT)>0;
			allowApplicationSplit = (flags & FLAG_ALLOW_APPLICATION_SPLIT)>0;

			String description = pri.resolveString(rbi.getLong());
			metricGroupReference = pri.resolveMetricGroup(MetricGroupReference.class, rbi.getInt());
			double upperSevere = rbi.getDouble();
			double lowerSevere = rbi.getDouble();
			double upperWarning = rbi.getDouble();
			double lowerWarning = rbi.getDouble();
			MetricInterface.Type type = MetricInterface.Type.values()[rbi.getInt()];
			AggrType aggrType = AggrType.values()[rbi.getInt()];


			Class<?> measureClass = null;
			String measureClassName = pri.resolveString(rbi.getLong());

			measureClass = classCache.get(measureClassName);
			if (measureClass == null) {
				try {
					measureClass = measureClassName == null ? null : Class.forName(measureClassName);
				} catch (ClassNotFoundException ex) {
					LOGGER.log(Level.WARNING, "Did not find class name: " + measureClassName);
				}

				if (measureClass != null){
					classCache.put(measureClassName, measureClass);
				}
			}
			// Read last because the baseline byte is the final field of the record, after the
			// measure class handle.
			BaselineTestMethod method = BaselineTestMethod.fromOrd(rbi.get());
			metric = new Metric(unit, type, aggrType, sum, description, upperSevere, upperWarning, lowerWarning, lowerSevere, measureClass, agentSplitDefault, applicationSplitDefault, allowAgentSplit, allowApplicationSplit, method);
			metric.setAgentIndependent(onlyAverageAllAgent);
			break; }
		}
		return new MetricReference(keyId, metric, metricGroupReference);
	}


	/**
	 * Writes the record for the effective minor version, mirroring deserialize field for field.
	 * Minor versions 0 and 1 are written identically, so the GC key id remapping only affects
	 * reading. Layouts 0 to 2 do not store the four split flags or the baseline method. A metric
	 * written in those layouts reads back with all split flags true and NONE.
	 */
	@Override
	public void serialize(MetricReferenceInterface mri,
			BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0: //fall through
		case 1: {
			final WriteableBufferInterface wbi = bdi.nextBuffer(ENTRY_SIZE_V1);
			wbi.putInt(0); // unused

			final MetricInterface dataObjectReadOnly = mri.getDataObjectReadOnly();
			wbi.putInt(dataObjectReadOnly.getUnit().ordinal());
			// Only the sum and average-all bits are written here. A metric with isSum true and
			// isOnlyAverageAllAgent false gets flags 4.
			byte flags = 0;
			if (dataObjectReadOnly.isSum()){
				flags |= FLAG_SUM;
			}
			if (dataObjectReadOnly.isOnlyAverageAllAgent()){
				flags |= FLAG_ONLY_AVERAGE_ALL_AGENT;
			}
			wbi.put(flags);
			wbi.putLong(pei.emitString(mri.getKeyId()));
			wbi.putLong(pei.emitString(dataObjectReadOnly.getDescription()));
			wbi.putInt(pei.emitMetricGroup(mri.getMetricGroupReference()));
			wbi.putDouble(dataObjectReadOnly.getDefaultUpperSevere());
			wbi.putDouble(dataObjectReadOnly.getDefaultLowerSevere());
			wbi.putDouble(dataObjectReadOnly.getDefaultUpperWarning());
			wbi.putDouble(dataObjectReadOnly.getDefaultLowerWarning());
			wbi.putInt(dataObjectReadOnly.getType().ordinal());
			wbi.putInt(dataObjectReadOnly.getAggrType().ordinal());
			// The class is stored by its fully qualified name. Renaming or moving a measure class
			// makes it fail to load on read, unless one of the rewrites in deserialize matches.
			wbi.putLong(pei.emitString(dataObjectReadOnly.getMeasureClass() == null ? null : dataObjectReadOnly.getMeasureClass().getName()));
			break; }
		case 2: {
			final WriteableBufferInterface wbi = bdi.nextBuffer(ENTRY_SIZE_V2);
			wbi.putLong(pei.emitString(mri.getKeyId()));

			final MetricInterface dataObjectReadOnly = mri.getDataObjectReadOnly();
			wbi.putInt(dataObjectReadOnly.getUnit().ordinal());
			byte flags = 0;
			if (dataObjectReadOnly.isSum()){
				flags |= FLAG_SUM;
			}
			if (dataObjectReadOnly.isOnlyAverageAllAgent()){
				flags |= FLAG_ONLY_AVERAGE_ALL_AGENT;
			}
			wbi.put(flags);
			wbi.putLong(pei.emitString(dataObjectReadOnly.getDescription()));
			wbi.putInt(pei.emitMetricGroup(mri.getMetricGroupReference()));
			wbi.putDouble(dataObjectReadOnly.getDefaultUpperSevere());
			wbi.putDouble(dataObjectReadOnly.getDefaultLowerSevere());
			wbi.putDouble(dataObjectReadOnly.getDefaultUpperWarning());
			wbi.putDouble(dataObjectReadOnly.getDefaultLowerWarning());
			wbi.putInt(dataObjectReadOnly.getType().ordinal());
			wbi.putInt(dataObjectReadOnly.getAggrType().ordinal());
			wbi.putLong(pei.emitString(dataObjectReadOnly.getMeasureClass() == null ? null : dataObjectReadOnly.getMeasureClass().getName()));
			break; }
		case 3: {
			final WriteableBufferInterface wbi = bdi.nextBuffer(ENTRY_SIZE_V3);
			wbi.putLong(pei.emitString(mri.getKeyId()));

			final MetricInterface dataObjectReadOnly = mri.getDataObjectReadOnly();
			wbi.putInt(dataObjectReadOnly.getUnit().ordinal());
			// All six bits are packed into a short; for example, sum plus allowAgentSplit plus
			// allowApplicationSplit gives 4 | 64 | 128 = 196.
			short flags = 0;
			if (dataObjectReadOnly.isSum()){
				flags |= FLAG_SUM;
			}
			if (dataObjectReadOnly.isOnlyAverageAllAgent()){
				flags |= FLAG_ONLY_AVERAGE_ALL_AGENT;
			}
			if (dataObjectReadOnly.isAgentSplitDefault()){
				flags |= FLAG_AGENT_SPLIT_DEFAULT;
			}
			if (dataObjectReadOnly.isApplicationSplitDefault()){
				flags |= FLAG_APPLICATION_SPLIT_DEFAULT;
			}
			if (dataObjectReadOnly.isAllowAgentSplit()){
				flags |= FLAG_ALLOW_AGENT_SPLIT;
			}
			if (dataObjectReadOnly.isAllowApplicationSplit()){
				flags |= FLAG_ALLOW_APPLICATION_SPLIT;
			}

			wbi.putShort(flags);
			wbi.putLong(pei.emitString(dataObjectReadOnly.getDescription()));
			wbi.putInt(pei.emitMetricGroup(mri.getMetricGroupReference()));
			wbi.putDouble(dataObjectReadOnly.getDefaultUpperSevere());
			wbi.putDouble(dataObjectReadOnly.getDefaultLowerSevere());
			wbi.putDouble(dataObjectReadOnly.getDefaultUpperWarning());
			wbi.putDouble(dataObjectReadOnly.getDefaultLowerWarning());
			wbi.putInt(dataObjectReadOnly.getType().ordinal());
			wbi.putInt(dataObjectReadOnly.getAggrType().ordinal());
			wbi.putLong(pei.emitString(dataObjectReadOnly.getMeasureClass() == null ? null : dataObjectReadOnly.getMeasureClass().getName()));
			break; }
		// Layout 4: the layout 3 record followed by the baseline test method ordinal as one byte.
		default : {
			final WriteableBufferInterface wbi = bdi.nextBuffer(ENTRY_SIZE_V4);
			wbi.putLong(pei.emitString(mri.getKeyId()));

			final MetricInterface dataObjectReadOnly = mri.getDataObjectReadOnly();
			wbi.putInt(dataObjectReadOnly.getUnit().ordinal());
			short flags = 0;
			if (dataObjectReadOnly.isSum()){
				flags |= FLAG_SUM;
			}
			if (dataObjectReadOnly.isOnlyAverageAllAgent()){
				flags |= FLAG_ONLY_AVERAGE_ALL_AGENT;
			}
			if (dataObjectReadOnly.isAgentSplitDefault()){
				flags |= FLAG_AGENT_SPLIT_DEFAULT;
			}
			if (dataObjectReadOnly.isApplicationSplitDefault()){
				flags |= FLAG_APPLICATION_SPLIT_DEFAULT;
			}
			if (dataObjectReadOnly.isAllowAgentSplit()){
				flags |= FLAG_ALLOW_AGENT_SPLIT;
			}
			if (dataObjectReadOnly.isAllowApplicationSplit()){
				flags |= FLAG_ALLOW_APPLICATION_SPLIT;
			}

			wbi.putShort(flags);
			wbi.putLong(pei.emitString(dataObjectReadOnly.getDescription()));
			wbi.putInt(pei.emitMetricGroup(mri.getMetricGroupReference()));
			wbi.putDouble(dataObjectReadOnly.getDefaultUpperSevere());
			wbi.putDouble(dataObjectReadOnly.getDefaultLowerSevere());
			wbi.putDouble(dataObjectReadOnly.getDefaultUpperWarning());
			wbi.putDouble(dataObjectReadOnly.getDefaultLowerWarning());
			wbi.putInt(dataObjectReadOnly.getType().ordinal());
			wbi.putInt(dataObjectReadOnly.getAggrType().ordinal());
			wbi.putLong(pei.emitString(dataObjectReadOnly.getMeasureClass() == null ? null : dataObjectReadOnly.getMeasureClass().getName()));
			// The ordinal is narrowed to a byte; deserialize turns it back with
			// BaselineTestMethod.fromOrd.
			wbi.put((byte) dataObjectReadOnly.getBaselineTestMethod().ordinal());
		}
		}
	}

	/**
	 * Logical offsets start at 1, so entry 1 sits at byte 0. The subtraction is done in int and
	 * widened to long before multiplying. Entry 30,000,001 at 75 bytes gives 2,250,000,000, which
	 * is above Integer.MAX_VALUE.
	 */
	@Override
	public long logicalToPhysicalOffset(Integer offset) {
		return (long)(offset-1)*entrySize();
	}

	/**
	 * Inverse of logicalToPhysicalOffset: byte 150 with 75-byte entries gives 150 / 75 + 1 = 3.
	 * The assert runs only with assertions enabled and requires the position to fall on an entry
	 * boundary.
	 */
	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		assert (physicalOffset % entrySize()) == 0;
		return ((int)(physicalOffset/entrySize()))+1;
	}

	/**
	 * Static factory that calls the constructor, so it throws UnsupportedVersionException under
	 * the same condition.
	 */
	public static PoolFileEntryInterface<MetricReferenceInterface, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException{
		return new MetricPoolFileEntry1(minorVersion);
	}

	/**
	 * Delegates to MetricPoolEntryFactory, so the entry and its factory report the same file name.
	 */
	public String defaultFileName() {
		return MetricPoolEntryFactory.getInstance().defaultFileName();
	}

	/**
	 * Logical offset 0 is reserved as the null value; real entries start at 1.
	 */
	@Override
	public Integer nullOffset() {
		return 0;
	}

}
