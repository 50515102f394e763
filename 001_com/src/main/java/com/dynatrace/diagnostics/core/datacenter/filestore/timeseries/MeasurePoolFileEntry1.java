/*
 * Reads and writes measure references as binary pool-file entries of major version 1, whose layout
 * varies over minor versions 0 to 18. deserialize branches on getEffectiveMinorVersion and reads a
 * fixed block of common fields, where strings, metrics and other measures are numeric handles
 * resolved by the PrimitiveResolverInterface. It then reads counted lists, a type-specific block
 * from a read helper and, from version 14, a tag map. serialize writes the same sequence through
 * matching write helpers and a PrimitiveEmitterInterface, leaving out later fields for lower
 * versions. Blocks come from the buffer dispenser with explicit byte counts, so reader and writer
 * must request equal sizes in equal order.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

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
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.core.realtime.measures.AbstractRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ActionMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceJavaScriptMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceNetworkMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceRenderingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceServerMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EjbMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EventStatisticsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureEvaluation;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReferenceReferrer;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupUtils;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PageMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ProcessPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TierSubPathMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ViolationMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.JmxMeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.PerfMonMeasureConfig;
import com.dynatrace.diagnostics.global.PmiMeasureConfig;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.modern.MiniMap;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pool file entry of major version 1 that reads and writes measure references,
 * supporting minor versions 0 to 18.
 */
@Deprecated
public class MeasurePoolFileEntry1 extends PoolFileEntry<MeasureReferenceInterface<?>, Long> {

	/**
	 * Shared by every instance. It logs a WARNING when a rate measure's operand is unresolved or
	 * has the wrong configuration class, a WARNING when the rate type byte names no rate type, a
	 * WARNING for null rate operands while writing, and a FINE message when an event statistics
	 * value-type name cannot be parsed.
	 */
	private final static Logger logger = Logger.getLogger(MeasurePoolFileEntry1.class.getName());
			
	/**
	 * The minor version whose entries store the measure class as a string handle resolved by
	 * reflection instead of a MeasureType ordinal byte. deserialize compares
	 * getEffectiveMinorVersion against it to pick that branch, and the type-specific readers use
	 * their case 0 for it.
	 */
	final static int MINOR_VERSION_FIRST = 0;
	/**
	 * Bytes per tag entry: an 8-byte key handle, a 2-byte type code and an 8-byte value (string
	 * handle, double or long), so 8 + 2 + 8 = 18. The same constant is also the upper bound of the
	 * version range handed to the superclass and the value getMinorVersion reports.
	 */
	final static int TAG_ENTRY_SIZE = 18;
	/**
	 * Fixed block of a minor-version-0 entry: class-name handle 8, metric handle 4, agent name and
	 * host handles 8 + 8, chartable and userdefined flags 1 + 1, four thresholds 4 × 8 = 32, then
	 * color, unit and description handles 8 + 8 + 8, which gives 78 + 8 = 86 bytes.
	 */
	final static int BUFFER_SIZE_V0 = 78 + 8;
	/**
	 * Size requested for the fixed block of minor versions 1 and 2, which replace the class-name
	 * handle with a one-byte MeasureType ordinal and add key and parent-key handles, the color as
	 * three ints, unit and rate ordinals, display aggregations, the aggregated flag and the
	 * source-group count.
	 */
	final static int BUFFER_SIZE_V1 = 79 + 8 + 16;
	/**
	 * Size requested for the fixed block of minor versions 3 and 4; the 8 extra bytes over
	 * BUFFER_SIZE_V1 hold the custom group key handle that follows parentKeyId.
	 */
	final static int BUFFER_SIZE_V3 = 87 + 8 + 16;
	/**
	 * Size requested for the fixed block of minor versions 5 to 13, where the metric and
	 * metric-group key ids are stored as string handles and a hasRootParameters flag decides
	 * whether the measure fields follow at all.
	 */
	final static int BUFFER_SIZE_V5 = 104 + 16 + 8;
	/**
	 * Size requested for the fixed block of minor version 14 and later, 8 bytes more than
	 * BUFFER_SIZE_V5 for the application handle. serialize requests this size for every version it
	 * writes, whatever the effective minor version is.
	 */
	final static int BUFFER_SIZE_V14 = 104 + 16 + 8 + 8;
	
	/**
	 * Major version 1 of the measure pool-file format; all minor-version branches in deserialize
	 * and the version checks in serialize belong to it.
	 */
	@Override
	public int getMajorVersion() {
		return 1;
	}

	/**
	 * Reports 18 through the TAG_ENTRY_SIZE constant, the same number the constructor uses as the
	 * upper bound of the supported version range and the newest layout the readers below
	 * distinguish.
	 */
	@Override
	public int getMinorVersion() {
		return TAG_ENTRY_SIZE;
	}
	
	/**
	 * Passes the version range 0 to TAG_ENTRY_SIZE and the requested minor version to
	 * PoolFileEntry. This superclass call is the only statement here, so it is the only source of
	 * the declared UnsupportedVersionException; the rest of the class consults
	 * getEffectiveMinorVersion rather than keeping the argument.
	 */
	public MeasurePoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(0, TAG_ENTRY_SIZE), minorVersion);
	}

	/**
	 * Returns the references the stored measure reports when it implements
	 * MeasureReferenceReferrer, for example the operands of a rate measure. In every other case,
	 * including a reference that holds no measure (null fails instanceof), it returns null rather
	 * than an empty collection, so callers must check for null.
	 */
	public Collection<MeasureReferenceInterface<?>> getReferencedObjects(MeasureReferenceInterface<?> ref) {
		final MeasureInterface measure = ref.getMeasure();
		if (measure instanceof MeasureReferenceReferrer) {
			return ((MeasureReferenceReferrer) measure).getReferredMeasureReferences();
		} else {
			return null;
		}
	}

	/**
	 * Reads one entry. The branch follows getEffectiveMinorVersion: 0, 1–2, 3–4, 5–6, 7–13, 14,
	 * and everything else, which covers versions above 14. Inside a branch the fixed block comes
	 * first, then source-group handles, a short trailer of flags, the type-specific block and,
	 * from 14 on, the tag map. The local measure starts as null and is passed to the helpers only
	 * for its static type; each helper either throws or builds its own new instance.
	 */
	@Override
	public MeasureReference<?> deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver, DeserializationOptions tempOptions) throws IOException {
		// Version 0 stores the measure class as a string, so the type is found by reflection and
		// compared by exact Class equality; the type-specific readers then run in their version-0
		// cases, which read the shortest layouts.
		if (getEffectiveMinorVersion() == MINOR_VERSION_FIRST) {
			// fall back to old system
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(BUFFER_SIZE_V0);
			Measure<?> measure = null;
			// the measure's class in the class hierarchy
			String measureClassName = primitiveResolver.resolveString(buffer.getLong()).replace("ServletMeasure", "WebrequestMeasure");
			// The stored name first has ServletMeasure replaced with WebrequestMeasure. If
			// Class.forName fails, timeseries in the name is replaced with measures and the lookup
			// is retried, and a second failure is wrapped in SerializationException. For example a
			// name ending in timeseries.JdbcMeasure is retried as the same name ending in
			// measures.JdbcMeasure.
			Class<?> measureClass = null;
			try {
				measureClass = Class.forName(measureClassName);
			} catch (ClassNotFoundException e) {
				measureClassName = measureClassName.replace("timeseries", "measures");
				try {
					measureClass = Class.forName(measureClassName);
				} catch (final ClassNotFoundException ex) {
					throw new SerializationException(ex);
				}
			}
			// Fields are read in stored order from the 86-byte block: metric handle (int), agent
			// name and host handles, two flags, four threshold doubles, then three string handles.
			// Reordering these reads would shift every later field.
			MetricReference metricReference = primitiveResolver.resolveMetric(MetricReference.class, buffer.getInt()); //metricReference
			String agentName = primitiveResolver.resolveString(buffer.getLong()); //agentName
			String agentHost = primitiveResolver.resolveString(buffer.getLong()); //agentHost
			// The chartable flag, and below it the color and display-unit handles, are consumed
			// only to move past their bytes. The two strings are still resolved, but their values
			// are dropped, and this branch passes no color or unit to setData.
			buffer.getBoolean(); //chartable
			boolean userdefined = buffer.getBoolean();
			double thresholdLowerWarning = buffer.getDouble();
			double thresholdLowerSevere = buffer.getDouble();
			double thresholdUpperWarning = buffer.getDouble();
			double thresholdUpperSevere = buffer.getDouble();
			primitiveResolver.resolveString(buffer.getLong()); //rgbColor
			primitiveResolver.resolveString(buffer.getLong()); //displayUnit
			String description = primitiveResolver.resolveString(buffer.getLong()); //description
			// Exact class comparison means a subclass of a listed measure type is not matched and
			// ends in the IOException below. The last listed case, plain Measure, reads no
			// type-specific bytes at all.
			if (measureClass.equals(ApiMeasure.class)) {
				measure = readApiMeasure((ApiMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(MemoryPoolMeasure.class)) {
				measure = readMemoryPoolMeasure((MemoryPoolMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(GarbageCollectionMeasure.class)) {
				measure = readGarbageCollectionMeasure((GarbageCollectionMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(EventStatisticsMeasure.class)) {
				measure = readEventStatisticsMeasure((EventStatisticsMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(EjbMeasure.class)) {
				measure = readEjbMeasure((EjbMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(JdbcMeasure.class)) {
				measure = readJdbcMeasure((JdbcMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(JmsMeasure.class)) {
				measure = readJmsMeasure((JmsMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(JndiMeasure.class)) {
				measure = readJndiMeasure((JndiMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(ExceptionMeasure.class)) {
				measure = readExceptionMeasure((ExceptionMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(LoggingMeasure.class)) {
				measure = readLoggingMeasure((LoggingMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(TransactionMeasure.class)) {
				measure = readTransactionMeasure((TransactionMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(MethodMeasure.class)) {
				measure = readMethodMeasure((MethodMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(WebrequestMeasure.class)) {
				measure = readWebrequestMeasure((WebrequestMeasure) measure, bufferDispenser, primitiveResolver);
			} else if (measureClass.equals(WebServiceMeasure.class)) {
				measure = readWebServiceMeasure((WebServiceMeasure) measure, bufferDispenser, primitiveResolver);
			}  else if (measureClass.equals(Measure.class)) {
				measure = new Measure<>();
			} else {
				throw new IOException("Measure class " + measureClass.getName() + " not supported!");
			}

			// Uses the short setData overload, so color, unit, rate and the alerting flags keep
			// whatever values the freshly built measure instance starts with.
			measure.setData(metricReference, description, thresholdLowerWarning, thresholdLowerSevere, 
					thresholdUpperWarning, thresholdUpperSevere, userdefined);
			// Version-0 entries carry no key, parent key, custom group or application, so those
			// arguments are null or empty strings; the metric and metric-group key ids are taken
			// from the resolved MetricReference and its group reference.
			return new MeasureReference<>(null, measure, null, agentName, agentHost, metricReference.getKeyId(), metricReference.getMetricGroupReference().getKeyId(), "", "", null);


		} else if (getEffectiveMinorVersion() == 1 || getEffectiveMinorVersion() == 2) {
			// read in the buffer
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(BUFFER_SIZE_V1);
			// Minor versions 1 and 2 read a BUFFER_SIZE_V1 block whose first byte is the
			// MeasureType ordinal, followed by the metric handle, agent, key and parent-key
			// handles, the root fields, the color as three ints, unit and rate ordinals, display
			// aggregations, the aggregated flag and the source-group count.
			Measure<?> measure = null;
			// the measure's class in the class hierarchy
			byte ordinal = buffer.get(); //measureClass
			// The byte is mapped back through MeasureType.fromOrdinal, so the declaration order of
			// MeasureType is part of the stored format; types not listed in the switch below end
			// in an IOException that names the raw ordinal.
			MeasureType measureType = MeasureType.fromOrdinal(ordinal);
			MetricReference metricReference = primitiveResolver.resolveMetric(MetricReference.class, buffer.getInt()); //metricReference
			String agentName = primitiveResolver.resolveString(buffer.getLong()); //agentName
			String agentHost = primitiveResolver.resolveString(buffer.getLong()); //agentHost
			String keyId = primitiveResolver.resolveString(buffer.getLong()); //keyId
			String parentKeyId = primitiveResolver.resolveString(buffer.getLong()); //parentKeyId
			boolean userdefined = buffer.getBoolean();
			double thresholdLowerWarning = buffer.getDouble();
			double thresholdLowerSevere = buffer.getDouble();
			double thresholdUpperWarning = buffer.getDouble();
			double thresholdUpperSevere = buffer.getDouble();
			String description = primitiveResolver.resolveString(buffer.getLong()); //description
			// The color is stored as three separate ints in red, green, blue order, matching the
			// three putInt calls in serialize.
			RgbColor rgb = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
			// Unit and Rate are found by indexing values() with the stored byte, so a byte outside
			// the enum's range throws ArrayIndexOutOfBoundsException, and reordering either enum
			// changes what stored entries mean.
			Unit displayUnit = Unit.values()[buffer.get()]; //displayUnit
			Rate rate = Rate.values()[buffer.get()]; //noRate, rate per second, rate per minute, etc.
			int displayAggregations = buffer.getInt(); //displayAggregations
			boolean aggregated = buffer.getBoolean();
			// Source groups follow the fixed block as their own block of 8 bytes per group key
			// handle. A count of 3 requests 24 bytes; a count of 0 requests an empty block and
			// yields an empty set.
			int sourceGroupCount = buffer.getInt();
			ReadableBufferInterface sgBuffer = bufferDispenser.nextBuffer(8 * sourceGroupCount);
			Set<AgentGroupReference> sourceGroups = new HashSet<>(sourceGroupCount);
			for (int sgc=0; sgc<sourceGroupCount; sgc++) {
				String sgId = primitiveResolver.resolveString(sgBuffer.getLong());
				sourceGroups.add(new AgentGroupReference(sgId));
			}
			// The two alerting flags live in their own 2-byte block after the source-group
			// handles, so they must be read after that block and before the type-specific data.
			buffer = bufferDispenser.nextBuffer(2);
			boolean outlierAlertingEnabled = buffer.getBoolean();
			boolean predictedAlertingEnabled = buffer.getBoolean();
			// The type-specific block follows directly. The ServletMeasure type is read by the web
			// request reader, and each case replaces the null measure with the helper's new
			// instance.
			switch (measureType) {
			case ApiMeasure :
				measure = readApiMeasure((ApiMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case MemoryPoolMeasure :
				measure = readMemoryPoolMeasure((MemoryPoolMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case GarbageCollectionMeasure :
				measure = readGarbageCollectionMeasure((GarbageCollectionMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case EventStatisticsMeasure :
				measure = readEventStatisticsMeasure((EventStatisticsMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case EjbMeasure :
				measure = readEjbMeasure((EjbMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case JdbcMeasure :
				measure = readJdbcMeasure((JdbcMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case JmsMeasure :
				measure = readJmsMeasure((JmsMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case JndiMeasure :
				measure = readJndiMeasure((JndiMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case ExceptionMeasure :
				measure = readExceptionMeasure((ExceptionMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case LoggingMeasure :
				measure = readLoggingMeasure((LoggingMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case TransactionMeasure :
				measure = readTransactionMeasure((TransactionMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case MethodMeasure :
				measure = readMethodMeasure((MethodMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case ServletMeasure :
				measure = readWebrequestMeasure((WebrequestMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case WebServiceMeasure :
				measure = readWebServiceMeasure((WebServiceMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case JmxMeasure :
				measure = readJmxMeasure((JmxMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case PmiMeasure :
				measure = readPmiMeasure((PmiMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case PerfMonMeasure :
				measure = readPerfMonMeasure((PerfMonMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case MonitorMeasure :
				measure = readMonitorMeasure((MonitorMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case ProcessPerformanceMeasure :
				measure = readProcessPerformanceMeasure((ProcessPerformanceMeasure) measure, bufferDispenser, primitiveResolver);					
				break;
			case Measure :
				measure = new Measure<>();
				break;
			default :
				throw new IOException("MeasureType with ordinal " + ordinal + " not supported!");
			} //end switch
			// Applies the common fields read above to the type-specific instance. The null and the
			// trailing true, true, false are fixed arguments for every entry of this layout and
			// are not read from the file.
			measure.setData(metricReference, description, thresholdLowerWarning, thresholdLowerSevere, thresholdUpperWarning, thresholdUpperSevere, userdefined, rgb, displayUnit, rate, 
					displayAggregations, aggregated, null, outlierAlertingEnabled, predictedAlertingEnabled, true, true, false);
			// Metric key ids stay empty strings when no metric reference was resolved or it has no
			// group; the group key id is passed through MetricGroupUtils.checkMetricGroupKeyId
			// together with the metric key id.
			String metricKeyId = "";
			String metricGroupKeyId = "";
			if (metricReference != null) {
				metricKeyId = metricReference.getKeyId();
				if (metricReference.getMetricGroupReference() != null) {
					metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(metricReference.getMetricGroupReference().getKeyId(), metricKeyId);
				}
			}
			MeasureReference<?> measureRef = new MeasureReference<>(keyId, measure, parentKeyId, agentName, agentHost, metricKeyId, metricGroupKeyId, "", "", null);
			measure.setSourceGroupIds(sourceGroups);
			return measureRef;
		} else if (getEffectiveMinorVersion() == 3 || getEffectiveMinorVersion() ==  4) {
			// read in the buffer
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(BUFFER_SIZE_V3);
			// Minor versions 3 and 4 repeat the 1–2 layout in a BUFFER_SIZE_V3 block with one
			// extra string handle, customGroupKeyRef, after parentKeyId; it becomes the custom
			// group argument of the reference built at the end.
			Measure<?> measure = null;
			// the measure's class in the class hierarchy
			byte ordinal = buffer.get(); //measureClass
			MeasureType measureType = MeasureType.fromOrdinal(ordinal);
			MetricReference metricReference = primitiveResolver.resolveMetric(MetricReference.class, buffer.getInt()); //metricReference
			String agentName = primitiveResolver.resolveString(buffer.getLong()); //agentName
			String agentHost = primitiveResolver.resolveString(buffer.getLong()); //agentHost
			String keyId = primitiveResolver.resolveString(buffer.getLong()); //keyId
			String parentKeyId = primitiveResolver.resolveString(buffer.getLong()); //parentKeyId
			String customGroupKeyRef = primitiveResolver.resolveString(buffer.getLong()); //customGroupKeyRef
			boolean userdefined = buffer.getBoolean();
			double thresholdLowerWarning = buffer.getDouble();
			double thresholdLowerSevere = buffer.getDouble();
			double thresholdUpperWarning = buffer.getDouble();
			double thresholdUpperSevere = buffer.getDouble();
			String description = primitiveResolver.resolveString(buffer.getLong()); //description
			RgbColor rgb = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
			Unit displayUnit = Unit.values()[buffer.get()]; //displayUnit
			Rate rate = Rate.values()[buffer.get()]; //noRate, rate per second, rate per minute, etc.
			int displayAggregations = buffer.getInt(); //displayAggregations
			boolean aggregated = buffer.getBoolean();
			int sourceGroupCount = buffer.getInt();
			ReadableBufferInterface sgBuffer = bufferDispenser.nextBuffer(8 * sourceGroupCount);
			Set<AgentGroupReference> sourceGroups = new HashSet<>(sourceGroupCount);
			for (int sgc=0; sgc<sourceGroupCount; sgc++) {
				String sgId = primitiveResolver.resolveString(sgBuffer.getLong());
				sourceGroups.add(new AgentGroupReference(sgId));
			}
			buffer = bufferDispenser.nextBuffer(2);
			boolean outlierAlertingEnabled = buffer.getBoolean();
			boolean predictedAlertingEnabled = buffer.getBoolean();
			
			// ROOT MEASURE
			switch (measureType) {
			// Compared with versions 1 and 2 this switch also reads violation, rate, end-user
			// action, page, visit and error, tier sub-path and browser performance measures.
			case ApiMeasure :
				measure = readApiMeasure((ApiMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case MemoryPoolMeasure :
				measure = readMemoryPoolMeasure((MemoryPoolMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case GarbageCollectionMeasure :
				measure = readGarbageCollectionMeasure((GarbageCollectionMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case EventStatisticsMeasure :
				measure = readEventStatisticsMeasure((EventStatisticsMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case EjbMeasure :
				measure = readEjbMeasure((EjbMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case JdbcMeasure :
				measure = readJdbcMeasure((JdbcMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case JmsMeasure :
				measure = readJmsMeasure((JmsMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case JndiMeasure :
				measure = readJndiMeasure((JndiMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case ExceptionMeasure :
				measure = readExceptionMeasure((ExceptionMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case LoggingMeasure :
				measure = readLoggingMeasure((LoggingMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case TransactionMeasure :
				measure = readTransactionMeasure((TransactionMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case MethodMeasure :
				measure = readMethodMeasure((MethodMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case ServletMeasure :
				measure = readWebrequestMeasure((WebrequestMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case WebServiceMeasure :
				measure = readWebServiceMeasure((WebServiceMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case JmxMeasure :
				measure = readJmxMeasure((JmxMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case PmiMeasure :
				measure = readPmiMeasure((PmiMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case PerfMonMeasure :
				measure = readPerfMonMeasure((PerfMonMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case MonitorMeasure :
				measure = readMonitorMeasure((MonitorMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case ProcessPerformanceMeasure :
				measure = readProcessPerformanceMeasure((ProcessPerformanceMeasure) measure, bufferDispenser, primitiveResolver);					
				break;
			case Measure :
				measure = new Measure<>();
				break;
			case ViolationMeasure :
				measure = readViolationMeasure((ViolationMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			// The three rate types share one reader. The concrete class it returns is decided by a
			// second MeasureType byte inside the rate block, not by the ordinal read at the start
			// of the entry.
			case JmxRateMeasure :
			case PmiRateMeasure :
			case PerfMonRateMeasure :
				measure = readRateMeasure((AbstractRateMeasure<?>) measure, bufferDispenser, primitiveResolver);
				break;
			case EndUserActionMeasure:
				measure = readEndUserActionMeasure((EndUserActionMeasure)measure, bufferDispenser, primitiveResolver);
				break;
			case EndUserPageMeasure:
				measure = readEndUserPageMeasure((EndUserPageMeasure) measure, bufferDispenser, primitiveResolver);
				break;
			case TierSubPathMeasure:
				measure = readTierSubPathMeasure((TierSubPathMeasure)measure, bufferDispenser, primitiveResolver);
				break;
			case EndUserVisitMeasure:
				measure = readEndUserVisitMeasure((EndUserVisitMeasure)measure, bufferDispenser, primitiveResolver);
				break;
			case EndUserErrorMeasure:
				measure = readEndUserErrorMeasure((EndUserErrorMeasure)measure, bufferDispenser, primitiveResolver);
				break;
			case BrowserPerformanceMeasure:
				measure = readBrowserPerformanceMeasure((BrowserPerformanceMeasure)measure, bufferDispenser, primitiveResolver);
				break;
			default :
				throw new IOException("MeasureType with ordinal " + ordinal + " not supported!");
			} //end switch
			
			measure.setData(metricReference, description, thresholdLowerWarning, thresholdLowerSevere, thresholdUpperWarning, thresholdUpperSevere, userdefined, rgb, 
					displayUnit, rate, displayAggregations, aggregated, null, outlierAlertingEnabled, predictedAlertingEnabled, true, true, false);
			String metricKeyId = "";
			String metricGroupKeyId = "";
			if (metricReference != null) {
				metricKeyId = metricReference.getKeyId();
				if (metricReference.getMetricGroupReference() != null) {
					metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(metricReference.getMetricGroupReference().getKeyId(), metricKeyId);
				}
			}
			MeasureReference<?> measureRef = new MeasureReference<>(keyId, measure, parentKeyId, agentName, agentHost, metricKeyId, metricGroupKeyId, customGroupKeyRef, "", null);
			measure.setSourceGroupIds(sourceGroups);
			return measureRef;
		} else if (getEffectiveMinorVersion() == 5 || getEffectiveMinorVersion() ==  6) {
			// read in the buffer
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(BUFFER_SIZE_V5);
			// From minor version 5 the metric and metric-group key ids are stored directly as
			// string handles, read before the root fields, and a hasRootParameters flag says
			// whether the measure fields and the type-specific block follow.
			Measure<?> measure = null;
			// the measure's class in the class hierarchy
			byte ordinal = buffer.get(); //measureClass
			MeasureType measureType = MeasureType.fromOrdinal(ordinal);
			String agentName = primitiveResolver.resolveString(buffer.getLong()); //agentName
			String agentHost = primitiveResolver.resolveString(buffer.getLong()); //agentHost
			String keyId = primitiveResolver.resolveString(buffer.getLong()); //keyId
			String parentKeyId = primitiveResolver.resolveString(buffer.getLong()); //parentKeyId
			String customGroupKeyRef = primitiveResolver.resolveString(buffer.getLong()); //customGroupKeyRef
			String metricKeyId = primitiveResolver.resolveString(buffer.getLong()); //metricKeyId
			String metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(primitiveResolver.resolveString(buffer.getLong()), metricKeyId);
			// When the flag is false nothing more of the root part is read, measure stays null and
			// the reference is built from the key fields and the MeasureType alone. serialize
			// writes false exactly when the reference holds no measure.
			if (buffer.getBoolean()) { // hasRootParameters
				MetricReference metricReference = primitiveResolver.resolveMetric(MetricReference.class, buffer.getInt()); //metricReference
				boolean userdefined = buffer.getBoolean();
				double thresholdLowerWarning = buffer.getDouble();
				double thresholdLowerSevere = buffer.getDouble();
				double thresholdUpperWarning = buffer.getDouble();
				double thresholdUpperSevere = buffer.getDouble();
				String description = primitiveResolver.resolveString(buffer.getLong()); //description
				RgbColor rgb = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
				Unit displayUnit = Unit.values()[buffer.get()]; //displayUnit
				Rate rate = Rate.values()[buffer.get()]; //noRate, rate per second, rate per minute, etc.
				int displayAggregations = buffer.getInt(); //displayAggregations
				boolean aggregated = buffer.getBoolean();
				int sourceGroupCount = buffer.getInt();
				ReadableBufferInterface sgBuffer = bufferDispenser.nextBuffer(8 * sourceGroupCount);
				Set<AgentGroupReference> sourceGroups = new HashSet<>(sourceGroupCount);
				for (int sgc=0; sgc<sourceGroupCount; sgc++) {
					String sgId = primitiveResolver.resolveString(sgBuffer.getLong());
					sourceGroups.add(new AgentGroupReference(sgId));
				}
				buffer = bufferDispenser.nextBuffer(2);
				boolean outlierAlertingEnabled = buffer.getBoolean();
				boolean predictedAlertingEnabled = buffer.getBoolean();
				// ROOT MEASURE
				switch (measureType) {
				case ApiMeasure :
					measure = readApiMeasure((ApiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MemoryPoolMeasure :
					measure = readMemoryPoolMeasure((MemoryPoolMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case GarbageCollectionMeasure :
					measure = readGarbageCollectionMeasure((GarbageCollectionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case EventStatisticsMeasure :
					measure = readEventStatisticsMeasure((EventStatisticsMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case EjbMeasure :
					measure = readEjbMeasure((EjbMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JdbcMeasure :
					measure = readJdbcMeasure((JdbcMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmsMeasure :
					measure = readJmsMeasure((JmsMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JndiMeasure :
					measure = readJndiMeasure((JndiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ExceptionMeasure :
					measure = readExceptionMeasure((ExceptionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case LoggingMeasure :
					measure = readLoggingMeasure((LoggingMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case TransactionMeasure :
					measure = readTransactionMeasure((TransactionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MethodMeasure :
					measure = readMethodMeasure((MethodMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ServletMeasure :
					measure = readWebrequestMeasure((WebrequestMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case WebServiceMeasure :
					measure = readWebServiceMeasure((WebServiceMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmxMeasure :
					measure = readJmxMeasure((JmxMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case PmiMeasure :
					measure = readPmiMeasure((PmiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case PerfMonMeasure :
					measure = readPerfMonMeasure((PerfMonMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MonitorMeasure :
					measure = readMonitorMeasure((MonitorMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ProcessPerformanceMeasure :
					measure = readProcessPerformanceMeasure((ProcessPerformanceMeasure) measure, bufferDispenser, primitiveResolver);					
					break;
				case Measure :
					measure = new Measure<>();
					break;
				case ViolationMeasure :
					measure = readViolationMeasure((ViolationMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmxRateMeasure :
				case PmiRateMeasure :
				case PerfMonRateMeasure :
					measure = readRateMeasure((AbstractRateMeasure<?>) measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserActionMeasure:
					measure = readEndUserActionMeasure((EndUserActionMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserPageMeasure:
					measure = readEndUserPageMeasure((EndUserPageMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case TierSubPathMeasure:
					measure = readTierSubPathMeasure((TierSubPathMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserVisitMeasure:
					measure = readEndUserVisitMeasure((EndUserVisitMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserErrorMeasure:
					measure = readEndUserErrorMeasure((EndUserErrorMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceMeasure:
					measure = readBrowserPerformanceMeasure((BrowserPerformanceMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				// The four browser performance subtypes read from here on throw
				// UnsupportedVersionException below minor version 6, so in this branch they
				// succeed only for version 6.
				case BrowserPerformanceJavaScriptMeasure:
					measure = readBrowserPerformanceJavaScriptMeasure((BrowserPerformanceJavaScriptMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceNetworkMeasure:
					measure = readBrowserPerformanceNetworkMeasure((BrowserPerformanceNetworkMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceRenderingMeasure:
					measure = readBrowserPerformanceRenderingMeasure((BrowserPerformanceRenderingMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceServerMeasure:
					measure = readBrowserPerformanceServerMeasure((BrowserPerformanceServerMeasure)measure, bufferDispenser, primitiveResolver);
					break;

				default :
					throw new IOException("MeasureType with ordinal " + ordinal + " not supported!");
				} //end switch
				
				measure.setData(metricReference, description, thresholdLowerWarning, thresholdLowerSevere, thresholdUpperWarning, thresholdUpperSevere, userdefined, rgb, 
						displayUnit, rate, displayAggregations, aggregated, null, outlierAlertingEnabled, predictedAlertingEnabled, true, true, false);
				measure.setSourceGroupIds(sourceGroups);
			}
			// This constructor overload receives the MeasureType explicitly, so the reference gets
			// a type even when measure is null.
			return new MeasureReference<>(keyId, measureType, measure, parentKeyId, agentName, agentHost, metricKeyId, metricGroupKeyId, customGroupKeyRef, "", null);
		} 
		else if (getEffectiveMinorVersion() == 7 || getEffectiveMinorVersion() == 8 || getEffectiveMinorVersion() == 9 ||
				 getEffectiveMinorVersion() == 10|| getEffectiveMinorVersion() == 11 || getEffectiveMinorVersion() == 12
				 || getEffectiveMinorVersion() == 13) {
			// read in the buffer
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(BUFFER_SIZE_V5);
			// Minor versions 7 to 13 keep the BUFFER_SIZE_V5 fixed block. They differ from 5 and 6
			// in a 3-byte trailer that, from version 9, carries an error-detection type byte, and
			// in also accepting RateMeasure and ErrorDetectionMeasure.
			Measure<?> measure = null;
			// the measure's class in the class hierarchy
			byte ordinal = buffer.get(); //measureClass
			MeasureType measureType = MeasureType.fromOrdinal(ordinal);

			String agentName = primitiveResolver.resolveString(buffer.getLong()); //agentName
			String agentHost = primitiveResolver.resolveString(buffer.getLong()); //agentHost
			String keyId = primitiveResolver.resolveString(buffer.getLong()); //keyId
			String parentKeyId = primitiveResolver.resolveString(buffer.getLong()); //parentKeyId
			String customGroupKeyRef = primitiveResolver.resolveString(buffer.getLong()); //customGroupKeyRef
			String metricKeyId = primitiveResolver.resolveString(buffer.getLong()); //metricKeyId
			String metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(primitiveResolver.resolveString(buffer.getLong()), metricKeyId);
			if (buffer.getBoolean()) { // hasRootParameters
				MetricReference metricReference = primitiveResolver.resolveMetric(MetricReference.class, buffer.getInt()); //metricReference
				boolean userdefined = buffer.getBoolean();
				double thresholdLowerWarning = buffer.getDouble();
				double thresholdLowerSevere = buffer.getDouble();
				double thresholdUpperWarning = buffer.getDouble();
				double thresholdUpperSevere = buffer.getDouble();
				String description = primitiveResolver.resolveString(buffer.getLong()); //description
				RgbColor rgb = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
				Unit displayUnit = Unit.values()[buffer.get()]; //displayUnit
				Rate rate = Rate.values()[buffer.get()]; //noRate, rate per second, rate per minute, etc.
				int displayAggregations = buffer.getInt(); //displayAggregations
				boolean aggregated = buffer.getBoolean();
				int sourceGroupCount = buffer.getInt();
				ReadableBufferInterface sgBuffer = bufferDispenser.nextBuffer(8 * sourceGroupCount);
				Set<AgentGroupReference> sourceGroups = new HashSet<>(sourceGroupCount);
				for (int sgc=0; sgc<sourceGroupCount; sgc++) {
					String sgId = primitiveResolver.resolveString(sgBuffer.getLong());
					sourceGroups.add(new AgentGroupReference(sgId));
				}
				// The trailer block is requested at 3 bytes for all of 7 to 13; for versions 7 and
				// 8 the third byte is not read and errorType stays ErrorTransactionType.none.
				buffer = bufferDispenser.nextBuffer(3);
				boolean outlierAlertingEnabled = buffer.getBoolean();
				boolean predictedAlertingEnabled = buffer.getBoolean();
				ErrorTransactionType errorType = ErrorTransactionType.none;
				if (getEffectiveMinorVersion() >= 9) {
					errorType = ErrorTransactionType.fromOrd(buffer.get());
				}
				// ROOT MEASURE
				switch (measureType) {
				case ApiMeasure :
					measure = readApiMeasure((ApiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MemoryPoolMeasure :
					measure = readMemoryPoolMeasure((MemoryPoolMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case GarbageCollectionMeasure :
					measure = readGarbageCollectionMeasure((GarbageCollectionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case EventStatisticsMeasure :
					measure = readEventStatisticsMeasure((EventStatisticsMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case EjbMeasure :
					measure = readEjbMeasure((EjbMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JdbcMeasure :
					measure = readJdbcMeasure((JdbcMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmsMeasure :
					measure = readJmsMeasure((JmsMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JndiMeasure :
					measure = readJndiMeasure((JndiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ExceptionMeasure :
					measure = readExceptionMeasure((ExceptionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case LoggingMeasure :
					measure = readLoggingMeasure((LoggingMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case TransactionMeasure :
					measure = readTransactionMeasure((TransactionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MethodMeasure :
					measure = readMethodMeasure((MethodMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ServletMeasure :
					measure = readWebrequestMeasure((WebrequestMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case WebServiceMeasure :
					measure = readWebServiceMeasure((WebServiceMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmxMeasure :
					measure = readJmxMeasure((JmxMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case PmiMeasure :
					measure = readPmiMeasure((PmiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case PerfMonMeasure :
					measure = readPerfMonMeasure((PerfMonMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MonitorMeasure :
					measure = readMonitorMeasure((MonitorMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ProcessPerformanceMeasure :
					measure = readProcessPerformanceMeasure((ProcessPerformanceMeasure) measure, bufferDispenser, primitiveResolver);					
					break;
				case Measure :
					measure = new Measure<>();
					break;
				case ViolationMeasure :
					measure = readViolationMeasure((ViolationMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmxRateMeasure :
				case PmiRateMeasure :
				case PerfMonRateMeasure :
				// The generic RateMeasure joins the shared rate reader from minor version 7 on.
				case RateMeasure:
					measure = readRateMeasure((AbstractRateMeasure<?>) measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserActionMeasure:
					measure = readEndUserActionMeasure((EndUserActionMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserPageMeasure:
					measure = readEndUserPageMeasure((EndUserPageMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case TierSubPathMeasure:
					measure = readTierSubPathMeasure((TierSubPathMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserVisitMeasure:
					measure = readEndUserVisitMeasure((EndUserVisitMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserErrorMeasure:
					measure = readEndUserErrorMeasure((EndUserErrorMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceMeasure:
					measure = readBrowserPerformanceMeasure((BrowserPerformanceMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceJavaScriptMeasure:
					measure = readBrowserPerformanceJavaScriptMeasure((BrowserPerformanceJavaScriptMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceNetworkMeasure:
					measure = readBrowserPerformanceNetworkMeasure((BrowserPerformanceNetworkMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceRenderingMeasure:
					measure = readBrowserPerformanceRenderingMeasure((BrowserPerformanceRenderingMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceServerMeasure:
					measure = readBrowserPerformanceServerMeasure((BrowserPerformanceServerMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				// Error detection measures are accepted from minor version 7; like violation
				// measures they hold a source measure handle and a threshold severity.
				case ErrorDetectionMeasure:
					measure = readErrorDetectionMeasure((ErrorDetectionMeasure)measure, bufferDispenser, primitiveResolver);
					break;	
				default :
					throw new IOException("MeasureType with ordinal " + ordinal + " not supported!");
				} //end switch

				measure.setData(metricReference, description, thresholdLowerWarning, thresholdLowerSevere, thresholdUpperWarning, thresholdUpperSevere, userdefined, rgb, 
						displayUnit, rate, displayAggregations, aggregated, null, outlierAlertingEnabled, predictedAlertingEnabled, true, true, false);
				measure.setSourceGroupIds(sourceGroups);
				// Set after setData and the source groups; entries of versions 7 and 8 get
				// ErrorTransactionType.none.
				measure.setErrorDetectType(errorType);
			}
			return new MeasureReference<>(keyId, measureType, measure, parentKeyId, agentName, agentHost, metricKeyId, metricGroupKeyId, customGroupKeyRef, "", null);
		} else if (getEffectiveMinorVersion() == 14) {
			// read in the buffer
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(BUFFER_SIZE_V14);
			// Minor version 14 uses BUFFER_SIZE_V14 and inserts an application string handle after
			// customGroupKeyRef; otherwise the root layout matches versions 9 to 13, and a tag map
			// follows the measure data.
			Measure<?> measure = null;
			// the measure's class in the class hierarchy
			byte ordinal = buffer.get(); //measureClass
			MeasureType measureType = MeasureType.fromOrdinal(ordinal);

			String agentName = primitiveResolver.resolveString(buffer.getLong()); //agentName
			String agentHost = primitiveResolver.resolveString(buffer.getLong()); //agentHost
			String keyId = primitiveResolver.resolveString(buffer.getLong()); //keyId
			String parentKeyId = primitiveResolver.resolveString(buffer.getLong()); //parentKeyId
			String customGroupKeyRef = primitiveResolver.resolveString(buffer.getLong()); //customGroupKeyRef
			String application = primitiveResolver.resolveString(buffer.getLong());
			String metricKeyId = primitiveResolver.resolveString(buffer.getLong()); //metricKeyId
			String metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(primitiveResolver.resolveString(buffer.getLong()), metricKeyId);
			if (buffer.getBoolean()) { // hasRootParameters
				MetricReference metricReference = primitiveResolver.resolveMetric(MetricReference.class, buffer.getInt()); //metricReference
				boolean userdefined = buffer.getBoolean();
				double thresholdLowerWarning = buffer.getDouble();
				double thresholdLowerSevere = buffer.getDouble();
				double thresholdUpperWarning = buffer.getDouble();
				double thresholdUpperSevere = buffer.getDouble();
				String description = primitiveResolver.resolveString(buffer.getLong()); //description
				RgbColor rgb = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
				Unit displayUnit = Unit.values()[buffer.get()]; //displayUnit
				Rate rate = Rate.values()[buffer.get()]; //noRate, rate per second, rate per minute, etc.
				int displayAggregations = buffer.getInt(); //displayAggregations
				boolean aggregated = buffer.getBoolean();
				int sourceGroupCount = buffer.getInt();
				ReadableBufferInterface sgBuffer = bufferDispenser.nextBuffer(8 * sourceGroupCount);
				Set<AgentGroupReference> sourceGroups = new HashSet<>(sourceGroupCount);
				for (int sgc=0; sgc<sourceGroupCount; sgc++) {
					String sgId = primitiveResolver.resolveString(sgBuffer.getLong());
					sourceGroups.add(new AgentGroupReference(sgId));
				}
				// The 3-byte trailer of versions 7 to 13 is kept for version 14, including the
				// error-type byte.
				buffer = bufferDispenser.nextBuffer(3);
				boolean outlierAlertingEnabled = buffer.getBoolean();
				boolean predictedAlertingEnabled = buffer.getBoolean();
				ErrorTransactionType errorType = ErrorTransactionType.none;
				if (getEffectiveMinorVersion() >= 9) {
					errorType = ErrorTransactionType.fromOrd(buffer.get());
				}
				// ROOT MEASURE
				switch (measureType) {
				case ApiMeasure :
					measure = readApiMeasure((ApiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MemoryPoolMeasure :
					measure = readMemoryPoolMeasure((MemoryPoolMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case GarbageCollectionMeasure :
					measure = readGarbageCollectionMeasure((GarbageCollectionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case EventStatisticsMeasure :
					measure = readEventStatisticsMeasure((EventStatisticsMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case EjbMeasure :
					measure = readEjbMeasure((EjbMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JdbcMeasure :
					measure = readJdbcMeasure((JdbcMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmsMeasure :
					measure = readJmsMeasure((JmsMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JndiMeasure :
					measure = readJndiMeasure((JndiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ExceptionMeasure :
					measure = readExceptionMeasure((ExceptionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case LoggingMeasure :
					measure = readLoggingMeasure((LoggingMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case TransactionMeasure :
					measure = readTransactionMeasure((TransactionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MethodMeasure :
					measure = readMethodMeasure((MethodMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ServletMeasure :
					measure = readWebrequestMeasure((WebrequestMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case WebServiceMeasure :
					measure = readWebServiceMeasure((WebServiceMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmxMeasure :
					measure = readJmxMeasure((JmxMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case PmiMeasure :
					measure = readPmiMeasure((PmiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case PerfMonMeasure :
					measure = readPerfMonMeasure((PerfMonMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MonitorMeasure :
					measure = readMonitorMeasure((MonitorMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ProcessPerformanceMeasure :
					measure = readProcessPerformanceMeasure((ProcessPerformanceMeasure) measure, bufferDispenser, primitiveResolver);					
					break;
				case Measure :
					measure = new Measure<>();
					break;
				case ViolationMeasure :
					measure = readViolationMeasure((ViolationMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmxRateMeasure :
				case PmiRateMeasure :
				case PerfMonRateMeasure :
				case RateMeasure:
					measure = readRateMeasure((AbstractRateMeasure<?>) measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserActionMeasure:
					measure = readEndUserActionMeasure((EndUserActionMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserPageMeasure:
					measure = readEndUserPageMeasure((EndUserPageMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case TierSubPathMeasure:
					measure = readTierSubPathMeasure((TierSubPathMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserVisitMeasure:
					measure = readEndUserVisitMeasure((EndUserVisitMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserErrorMeasure:
					measure = readEndUserErrorMeasure((EndUserErrorMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceMeasure:
					measure = readBrowserPerformanceMeasure((BrowserPerformanceMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceJavaScriptMeasure:
					measure = readBrowserPerformanceJavaScriptMeasure((BrowserPerformanceJavaScriptMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceNetworkMeasure:
					measure = readBrowserPerformanceNetworkMeasure((BrowserPerformanceNetworkMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceRenderingMeasure:
					measure = readBrowserPerformanceRenderingMeasure((BrowserPerformanceRenderingMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceServerMeasure:
					measure = readBrowserPerformanceServerMeasure((BrowserPerformanceServerMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case ErrorDetectionMeasure:
					measure = readErrorDetectionMeasure((ErrorDetectionMeasure)measure, bufferDispenser, primitiveResolver);
					break;	
				default :
					throw new IOException("MeasureType with ordinal " + ordinal + " not supported!");
				} //end switch

				measure.setData(metricReference, description, thresholdLowerWarning, thresholdLowerSevere, thresholdUpperWarning, thresholdUpperSevere, userdefined, rgb, 
						displayUnit, rate, displayAggregations, aggregated, null, outlierAlertingEnabled, predictedAlertingEnabled, true, true, false);
				measure.setSourceGroupIds(sourceGroups);
				measure.setErrorDetectType(errorType);
			}
			
			// Tags are read whether or not root parameters were present, after any type-specific
			// block. readTags requests its own blocks, so the buffer passed in is never read
			// there.
			Map<String, Object> tags = readTags(primitiveResolver, buffer, bufferDispenser);
			
			// Unlike the earlier branches, the reference receives the application alias and the
			// tag map, which is null when the stored count was -1.
			return new MeasureReference<>(keyId, measureType, measure, parentKeyId, agentName, agentHost, metricKeyId, metricGroupKeyId, customGroupKeyRef, application, tags);
		} else {
			// Minor versions above 14 use the V14 fixed block and an 8-byte trailer extended with
			// application-alias fields, and accept EndUserPageActionMeasure.
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(BUFFER_SIZE_V14);
			Measure<?> measure = null;
			byte ordinal = buffer.get(); //measureClass
			MeasureType measureType = MeasureType.fromOrdinal(ordinal);
			
			String agentName = primitiveResolver.resolveString(buffer.getLong()); //agentName
			String agentHost = primitiveResolver.resolveString(buffer.getLong()); //agentHost
			String keyId = primitiveResolver.resolveString(buffer.getLong()); //keyId
			String parentKeyId = primitiveResolver.resolveString(buffer.getLong()); //parentKeyId
			String customGroupKeyRef = primitiveResolver.resolveString(buffer.getLong()); //customGroupKeyRef
			String application = primitiveResolver.resolveString(buffer.getLong());
			String metricKeyId = primitiveResolver.resolveString(buffer.getLong()); //metricKeyId
			String metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(primitiveResolver.resolveString(buffer.getLong()), metricKeyId);
			if (buffer.getBoolean()) { // hasRootParameters
				MetricReference metricReference = primitiveResolver.resolveMetric(MetricReference.class, buffer.getInt()); //metricReference
				boolean userdefined = buffer.getBoolean();
				double thresholdLowerWarning = buffer.getDouble();
				double thresholdLowerSevere = buffer.getDouble();
				double thresholdUpperWarning = buffer.getDouble();
				double thresholdUpperSevere = buffer.getDouble();
				String description = primitiveResolver.resolveString(buffer.getLong()); //description
				RgbColor rgb = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
				Unit displayUnit = Unit.values()[buffer.get()]; //displayUnit
				Rate rate = Rate.values()[buffer.get()]; //noRate, rate per second, rate per minute, etc.
				int displayAggregations = buffer.getInt(); //displayAggregations
				boolean aggregated = buffer.getBoolean();
				int sourceGroupCount = buffer.getInt();
				ReadableBufferInterface sgBuffer = bufferDispenser.nextBuffer(8 * sourceGroupCount);
				Set<AgentGroupReference> sourceGroups = new HashSet<>(sourceGroupCount);
				for (int sgc=0; sgc<sourceGroupCount; sgc++) {
					String sgId = primitiveResolver.resolveString(sgBuffer.getLong());
					sourceGroups.add(new AgentGroupReference(sgId));
				}
				// Trailer layout: outlier flag 1, predicted flag 1, error type 1,
				// application-aggregated flag 1, source-application count 4, so 8 bytes, the same
				// size serialize writes for versions 15 and above.
				buffer = bufferDispenser.nextBuffer(8);
				boolean outlierAlertingEnabled = buffer.getBoolean();
				boolean predictedAlertingEnabled = buffer.getBoolean();
				ErrorTransactionType errorType = ErrorTransactionType.none;
				errorType = ErrorTransactionType.fromOrd(buffer.get());
				
				// application alias support
				boolean applicationAggregated = buffer.getBoolean();
				// Source applications follow as a block of 8 bytes per string handle. The
				// LinkedHashSet keeps them in stored order, and a count of 0 requests an empty
				// block and yields an empty set.
				int sourceApplicationCount = buffer.getInt();
				buffer = bufferDispenser.nextBuffer(sourceApplicationCount * 8);
				Set<String> sourceApplications = new LinkedHashSet<String>(sourceApplicationCount);
				for (int sgc = 0; sgc < sourceApplicationCount; sgc++) {
					String sgId = primitiveResolver.resolveString(buffer.getLong());
					sourceApplications.add(sgId);
				}
				// ROOT MEASURE
				switch (measureType) {
				case ApiMeasure :
					measure = readApiMeasure((ApiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MemoryPoolMeasure :
					measure = readMemoryPoolMeasure((MemoryPoolMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case GarbageCollectionMeasure :
					measure = readGarbageCollectionMeasure((GarbageCollectionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case EventStatisticsMeasure :
					measure = readEventStatisticsMeasure((EventStatisticsMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case EjbMeasure :
					measure = readEjbMeasure((EjbMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JdbcMeasure :
					measure = readJdbcMeasure((JdbcMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmsMeasure :
					measure = readJmsMeasure((JmsMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JndiMeasure :
					measure = readJndiMeasure((JndiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ExceptionMeasure :
					measure = readExceptionMeasure((ExceptionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case LoggingMeasure :
					measure = readLoggingMeasure((LoggingMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case TransactionMeasure :
					measure = readTransactionMeasure((TransactionMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MethodMeasure :
					measure = readMethodMeasure((MethodMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ServletMeasure :
					measure = readWebrequestMeasure((WebrequestMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case WebServiceMeasure :
					measure = readWebServiceMeasure((WebServiceMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmxMeasure :
					measure = readJmxMeasure((JmxMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case PmiMeasure :
					measure = readPmiMeasure((PmiMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case PerfMonMeasure :
					measure = readPerfMonMeasure((PerfMonMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case MonitorMeasure :
					measure = readMonitorMeasure((MonitorMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case ProcessPerformanceMeasure :
					measure = readProcessPerformanceMeasure((ProcessPerformanceMeasure) measure, bufferDispenser, primitiveResolver);					
					break;
				case Measure :
					measure = new Measure<>();
					break;
				case ViolationMeasure :
					measure = readViolationMeasure((ViolationMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case JmxRateMeasure :
				case PmiRateMeasure :
				case PerfMonRateMeasure :
				case RateMeasure:
					measure = readRateMeasure((AbstractRateMeasure<?>) measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserActionMeasure:
					measure = readEndUserActionMeasure((EndUserActionMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserPageMeasure:
					measure = readEndUserPageMeasure((EndUserPageMeasure) measure, bufferDispenser, primitiveResolver);
					break;
				case TierSubPathMeasure:
					measure = readTierSubPathMeasure((TierSubPathMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserVisitMeasure:
					measure = readEndUserVisitMeasure((EndUserVisitMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case EndUserErrorMeasure:
					measure = readEndUserErrorMeasure((EndUserErrorMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceMeasure:
					measure = readBrowserPerformanceMeasure((BrowserPerformanceMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceJavaScriptMeasure:
					measure = readBrowserPerformanceJavaScriptMeasure((BrowserPerformanceJavaScriptMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceNetworkMeasure:
					measure = readBrowserPerformanceNetworkMeasure((BrowserPerformanceNetworkMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceRenderingMeasure:
					measure = readBrowserPerformanceRenderingMeasure((BrowserPerformanceRenderingMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case BrowserPerformanceServerMeasure:
					measure = readBrowserPerformanceServerMeasure((BrowserPerformanceServerMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				case ErrorDetectionMeasure:
					measure = readErrorDetectionMeasure((ErrorDetectionMeasure)measure, bufferDispenser, primitiveResolver);
					break;	
				// EndUserPageActionMeasure appears only in this branch; its reader also rejects
				// minor versions below 15.
				case EndUserPageActionMeasure:
					measure = readEndUserPageActionMeasure((EndUserPageActionMeasure)measure, bufferDispenser, primitiveResolver);
					break;
				default :
					throw new IOException("MeasureType with ordinal " + ordinal + " not supported!");
				} //end switch

				measure.setData(metricReference, description, thresholdLowerWarning, thresholdLowerSevere, thresholdUpperWarning, thresholdUpperSevere, userdefined, rgb, 
						displayUnit, rate, displayAggregations, aggregated, null, outlierAlertingEnabled, predictedAlertingEnabled, true, true, false);
				measure.setSourceGroupIds(sourceGroups);
				measure.setErrorDetectType(errorType);
				// Application aggregation and source applications are applied only in this branch;
				// older layouts leave the measure with its initial values for them.
				measure.setApplicationAggregated(applicationAggregated);
				measure.setSourceApplications(sourceApplications);
			}
			
			Map<String, Object> tags = readTags(primitiveResolver, buffer, bufferDispenser);
			
			// The reference carries the application alias and the tags read after the measure
			// data.
			return new MeasureReference<>(keyId, measureType, measure, parentKeyId, agentName, agentHost, 
					metricKeyId, metricGroupKeyId, customGroupKeyRef, application, tags);
		}
	}
	
	/**
	 * Reads a 4-byte tag count, then one TAG_ENTRY_SIZE block per tag. A count of -1, which
	 * serialize writes for a null map, returns null instead of an empty map; a count of 0 returns
	 * an empty MiniMap. The buffer parameter is overwritten before it is read.
	 */
	private Map<String, Object> readTags(PrimitiveResolverInterface primitiveResolver, ReadableBufferInterface buffer, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException {
		buffer = bufferDispenser.nextBuffer(4);
		Map<String, Object> tags = null;
		int tagCount = buffer.getInt(); 
		if (tagCount != -1) {
			tags = new MiniMap();
			for (int i = 0; i < tagCount; i++) {
				// Each tag gets its own 18-byte block: key handle, 2-byte type code, then 8 bytes
				// whose meaning depends on the type code.
				buffer = bufferDispenser.nextBuffer(TAG_ENTRY_SIZE);
				String key = primitiveResolver.resolveString(buffer.getLong());
				short type = buffer.getShort();
				Object entryValue = null;
				// Type codes match serialize: 0 is a string handle, 1 a double, 2 a long. For
				// example a tag written from Long 42 is stored with code 2 and read back as Long
				// 42; a Double 1.5 is stored with code 1.
				switch (type) {
				case 0: // string
					entryValue = primitiveResolver.resolveString(buffer.getLong());
					break;
				case 1: // double
					entryValue = buffer.getDouble();
					break;
				case 2: // long
					entryValue = buffer.getLong();
					break;
				// An unknown type code trips the assertion only when assertions are enabled;
				// otherwise the value stays null and the tag is left out.
				default:
					assert false;
				}
				// A null value, from an unknown type code or from a string handle the resolver
				// turns into null, is not stored, so the map can hold fewer entries than the
				// count.
				if (entryValue != null) {
					tags.put(key, entryValue);
				}
			}
		}
		return tags;
	}

	/**
	 * Version 0 stores only the API name handle (8 bytes); later versions add a StringMatch
	 * ordinal, 9 bytes in total, which is what writeApiMeasure writes. The ordinal indexes
	 * StringMatch.values(), so the enum's order is part of the format.
	 */
	private Measure<?> readApiMeasure(ApiMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
			String apiName = primitiveResolver.resolveString(buffer.getLong());
			measure = new ApiMeasure();
			measure.setApi(apiName);
			break;
		default:
			buffer = bufferDispenser.nextBuffer(9);
			apiName = primitiveResolver.resolveString(buffer.getLong());
			measure = new ApiMeasure();
			measure.setApi(apiName);
			measure.setApiMatchCompatible(StringMatch.values()[buffer.get()]);
		}
		return measure;
	}

	/**
	 * The 4-byte block holds three id bytes and the auto-subscribed flag. Versions below 8 read
	 * only the three ids and leave autoSubscribed at its initial value, while
	 * writeMemoryPoolMeasure writes all four bytes.
	 */
	private Measure<?> readMemoryPoolMeasure(MemoryPoolMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(4);
		measure = new MemoryPoolMeasure();
		measure.setJvmId(buffer.get());
		measure.setPoolId(buffer.get());
		measure.setPoolAttributeId(buffer.get());
		if (getEffectiveMinorVersion() >= 8) {
			final boolean autoSubscribed = buffer.getBoolean();
			measure.setAutoSubscribed(autoSubscribed);
		}
		return measure;
	}

	/**
	 * Reads the domain, attribute name, path expression and aggregation type name handles and the
	 * number of key properties, then a separate block with key handle, value handle and, from
	 * version 2, an exclude flag per property.
	 */
	private Measure<?> readJmxMeasure(JmxMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		measure = new JmxMeasure();

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(60);
		// read other parameter of measureDescription
		String domain = primitiveResolver.resolveString(buffer.getLong()); //domain
		measure.getConfig().setDomain(domain);
		String attributeName = primitiveResolver.resolveString(buffer.getLong()); //attributeName
		measure.getConfig().setAttributeName(attributeName);
		String pathExpression = primitiveResolver.resolveString(buffer.getLong()); //pathExpression
		measure.getConfig().setPathExpression(pathExpression);
		// AggrType.valueOf requires the stored name to equal an AggrType constant name; any other
		// string throws IllegalArgumentException and aborts the read. writeJmxMeasure stores
		// getAggregationType().toString() in this slot.
		measure.getConfig().setAggregationType(AggrType.valueOf(primitiveResolver.resolveString(buffer.getLong()))); //aggregationType
		int numKeyProperties = buffer.getInt();
		
		ReadableBufferInterface keyPropertyBuffer;
		// The key-property block size depends on the version: 9 * 2 bytes per property from
		// version 2 on and 8 * 2 before. The exclude flag is read only from version 2; older
		// properties get exclude false.
		if (this.getEffectiveMinorVersion() > 1) {
			keyPropertyBuffer = bufferDispenser.nextBuffer(numKeyProperties * 9 * 2);
		} else {
			keyPropertyBuffer = bufferDispenser.nextBuffer(numKeyProperties * 8 * 2);
		}
		for (int batch = 0; batch < numKeyProperties; ++batch) {
			String key = primitiveResolver.resolveString(keyPropertyBuffer.getLong()); //keyProperty
			String value = primitiveResolver.resolveString(keyPropertyBuffer.getLong()); //valueProperty
			boolean exclude = false;
			if (this.getEffectiveMinorVersion() > 1) {
				exclude = keyPropertyBuffer.getBoolean();
			}
			// Properties are appended in stored order to the key-property list of the freshly
			// built measure's config.
			measure.getConfig().getKeyProperties().add(new JmxMeasureConfig.KeyValuePair(key, value, exclude));
		}
		return measure;
	}

	/**
	 * Both cases read the schedule id handle, the subscribed flag and the item count (13 bytes).
	 * Version 0 items are two handles, 16 bytes each, with optional false; later items add an
	 * optional flag for 17 bytes each, as writeMonitorMeasure writes them. For example 2 items
	 * request 32 bytes at version 0 and 34 later.
	 */
	private Measure<?> readMonitorMeasure(MonitorMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
			measure = new MonitorMeasure();
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(13);
			// read other parameter of measureDescription
			String monitorScheduleId = primitiveResolver.resolveString(buffer.getLong()); //monitorScheduleId
			boolean subscribed = buffer.getBoolean();
			measure.getConfig().setMonitorScheduleId(monitorScheduleId);
			measure.getConfig().setSubscribed(subscribed);
			int numConfigItems = buffer.getInt();
			ReadableBufferInterface configItemsBuffer = bufferDispenser.nextBuffer(8 * 2 * numConfigItems );
			for (int batch = 0; batch < numConfigItems; ++batch) {
				String key = primitiveResolver.resolveString(configItemsBuffer.getLong()); //keyProperty
				String value = primitiveResolver.resolveString(configItemsBuffer.getLong()); //valueProperty
	
				measure.getConfig().getConfigurationItems().add(
						new MonitorMeasureConfig.ConfigurationItem(key, value, false));
			}
			break;
		default:
			measure = new MonitorMeasure();
			buffer = bufferDispenser.nextBuffer(13);
			// read other parameter of measureDescription
			monitorScheduleId = primitiveResolver.resolveString(buffer.getLong()); //monitorScheduleId
			subscribed = buffer.getBoolean();
			measure.getConfig().setMonitorScheduleId(monitorScheduleId);
			measure.getConfig().setSubscribed(subscribed);
			numConfigItems = buffer.getInt();
			configItemsBuffer = bufferDispenser.nextBuffer(17 * numConfigItems);
			for (int batch = 0; batch < numConfigItems; ++batch) {
				String key = primitiveResolver.resolveString(configItemsBuffer.getLong()); //keyProperty
				String value = primitiveResolver.resolveString(configItemsBuffer.getLong()); //valueProperty
				boolean optional = configItemsBuffer.getBoolean();
				measure.getConfig().getConfigurationItems().add(
						new MonitorMeasureConfig.ConfigurationItem(key, value, optional));
			}
			break;
		}
		return measure;
	}

	/**
	 * Three string handles of 8 bytes each, 24 in total, read in the order writePerfMonMeasure
	 * writes them: performance object, counter, instance.
	 */
	private Measure<?> readPerfMonMeasure(PerfMonMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		measure = new PerfMonMeasure();

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(24);
		// read other parameter of measureDescription
		String performanceObject = primitiveResolver.resolveString(buffer.getLong()); //performanceObject
		measure.getConfig().setPerformanceObject(performanceObject);
		String performanceCounter = primitiveResolver.resolveString(buffer.getLong()); //performanceCounter
		measure.getConfig().setPerformanceCounter(performanceCounter);
		String instance = primitiveResolver.resolveString(buffer.getLong()); //instance
		measure.getConfig().setInstance(instance);
		return measure;
	}

	/**
	 * A single int metric id, 4 bytes, stored on the new measure's config.
	 */
	private Measure<?> readProcessPerformanceMeasure(ProcessPerformanceMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		measure = new ProcessPerformanceMeasure();

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(4);
		// read other parameter of measureDescription
		measure.getConfig().setMetricId(buffer.getInt());
		
		return measure;
	}

	/**
	 * Reads the counter name and statistic value handles and the module-path count from the first
	 * block, then one 8-byte name handle per module from a second block, appended in stored order
	 * to the config's module path.
	 */
	private Measure<?> readPmiMeasure(PmiMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		measure = new PmiMeasure();

		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(61);
		// read other parameter of measureDescription
		String counterName = primitiveResolver.resolveString(buffer.getLong()); //counterName
		measure.getConfig().setPerformanceCounter(counterName);
		String statisticValue = primitiveResolver.resolveString(buffer.getLong()); //statisticValue
		measure.getConfig().setStatisticValue(statisticValue);
		int numModulePaths = buffer.getInt();
		ReadableBufferInterface modulePathsBuffer = bufferDispenser.nextBuffer(8 * numModulePaths);
		for (int batch = 0; batch < numModulePaths; ++batch) {
			String name = primitiveResolver.resolveString(modulePathsBuffer.getLong()); //name
			measure.getConfig().getModulePath().add(new PmiMeasureConfig.ModuleName(name));
		}
		return measure;
	}

	/**
	 * Two bytes, JVM id then garbage collector id, in the order writeGarbageCollectionMeasure
	 * writes them.
	 */
	private Measure<?> readGarbageCollectionMeasure(GarbageCollectionMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(2);
		measure = new GarbageCollectionMeasure();
		measure.setJvmId(buffer.get());
		measure.setGarbageCollectorId(buffer.get());
		return measure;
	}

	/**
	 * Reads the int event id and the value-type name handle, 4 + 8 = 12 bytes. The name is mapped
	 * with ValueType.valueOf; a name that matches no constant is caught, and the measure keeps the
	 * value type its constructor gave it instead of failing the entry.
	 */
	private Measure<?> readEventStatisticsMeasure(EventStatisticsMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(12);
		measure = new EventStatisticsMeasure();
		measure.setEventId(buffer.getInt());
		final String valueType = primitiveResolver.resolveString(buffer.getLong());
		try {
			measure.setValueType(EventStatisticsMeasure.ValueType.valueOf(valueType));
		} catch (final IllegalArgumentException e) {
			// Logger.getLevel returns only a level set directly on this logger and null when it is
			// inherited, so the message is logged only when this logger was explicitly set to
			// FINE.
			if (logger.getLevel() == Level.FINE) {
				logger.log(Level.FINE, "Converting valueType " + valueType + "cause an excepton:" + e);
			}
		}
		return measure;
	}

	/**
	 * Reads class, method and EJB type handles plus a parameter count (28 bytes), then one 8-byte
	 * handle per argument type. A count of 0 yields an empty array; writeEjbMeasure writes a null
	 * argument array as count 0, so it reads back as empty.
	 */
	private Measure<?> readEjbMeasure(EjbMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(28);
		String className = primitiveResolver.resolveString(buffer.getLong());
		String methodName = primitiveResolver.resolveString(buffer.getLong());
		String ejbType = primitiveResolver.resolveString(buffer.getLong());
		int numParms = buffer.getInt();
		buffer = bufferDispenser.nextBuffer(numParms*8);
		String [] argumentTypes = new String [numParms];
		for (int i=0; i<numParms; i++) {
			argumentTypes[i] = primitiveResolver.resolveString(buffer.getLong());
		}
		// The EJB measure is built in one constructor call with the argument types as an array,
		// whereas the method measure reader passes a list.
		return new EjbMeasure(className, methodName, argumentTypes, ejbType);
	}

	/**
	 * Version 0 stores only the SQL handle; later versions add a StringMatch ordinal for 8 + 1 = 9
	 * bytes, the layout writeJdbcMeasure writes.
	 */
	private Measure<?> readJdbcMeasure(JdbcMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
			String sql = primitiveResolver.resolveString(buffer.getLong());
			measure = new JdbcMeasure(sql);
			break;
		default:
			buffer = bufferDispenser.nextBuffer(9);
			sql = primitiveResolver.resolveString(buffer.getLong());
			measure = new JdbcMeasure(sql);
			measure.setSqlMatch(StringMatch.values()[buffer.get()]);
		}
		return measure;
	}

	/**
	 * Four layouts: version 0 holds the destination name (8 bytes); 1–2 add its match ordinal (9);
	 * 3 adds the match ordinal, case and whitespace flags, value handle and evaluation ordinal
	 * (21); 4 and later add a tagged-regex handle (29), the layout writeJmsMeasure writes.
	 */
	private Measure<?> readJmsMeasure(JmsMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0: 
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
			String destName = primitiveResolver.resolveString(buffer.getLong());
			measure = new JmsMeasure(destName);
			break;
		case 1:
		case 2: 
			buffer = bufferDispenser.nextBuffer(9);
			destName = primitiveResolver.resolveString(buffer.getLong());
			measure = new JmsMeasure(destName);
			measure.setDestinationNameMatch(StringMatch.values()[buffer.get()]);
			break;
		case 3:
			buffer = bufferDispenser.nextBuffer(21);
			destName = primitiveResolver.resolveString(buffer.getLong());
			measure = new JmsMeasure(destName);
			measure.setDestinationNameMatch(StringMatch.values()[buffer.get()]);
			measure.setMatch(Measure.Match.values()[buffer.get()]);
			measure.setMatchCaseSensitive(buffer.getBoolean());
			measure.setMatchIgnoreWhitespaces(buffer.getBoolean());
			measure.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			measure.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			break;
		default:
			buffer = bufferDispenser.nextBuffer(29);
			destName = primitiveResolver.resolveString(buffer.getLong());
			measure = new JmsMeasure(destName);
			measure.setDestinationNameMatch(StringMatch.values()[buffer.get()]);
			measure.setMatch(Measure.Match.values()[buffer.get()]);
			measure.setMatchCaseSensitive(buffer.getBoolean());
			measure.setMatchIgnoreWhitespaces(buffer.getBoolean());
			measure.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			measure.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			measure.setTaggedRegex(primitiveResolver.resolveString(buffer.getLong()));
			break;
		}
		return measure;
	}


	/**
	 * Version 0 stores the lookup-name handle only; later versions add its StringMatch ordinal for
	 * 9 bytes, as writeJndiMeasure writes.
	 */
	private Measure<?> readJndiMeasure(JndiMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
			String name = primitiveResolver.resolveString(buffer.getLong());
			measure = new JndiMeasure(name);
			break;
		default:
			buffer = bufferDispenser.nextBuffer(9);
			name = primitiveResolver.resolveString(buffer.getLong());
			measure = new JndiMeasure(name);
			measure.setLookupNameMatch(StringMatch.values()[buffer.get()]);
		}
		return measure;
	}

	/**
	 * Reads the source measure's 8-byte handle and resolves it with resolveMeasure, then the
	 * severity ordinal from a 1-byte block; the 8 + 1 bytes mirror the single 9-byte block of
	 * writeViolationMeasure.
	 */
	private Measure<?> readViolationMeasure(ViolationMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		MeasureReference<?> sourceMeasureReference;
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
		long key = buffer.getLong();
		sourceMeasureReference = primitiveResolver.resolveMeasure(MeasureReference.class, key);
		measure = new ViolationMeasure(sourceMeasureReference);
		buffer = bufferDispenser.nextBuffer(1);
		measure.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.fromOrd(buffer.get()));
		return measure;
	}
	
	/**
	 * Same 8 + 1 byte layout as the violation reader: the source measure handle resolved through
	 * resolveMeasure, then the ThresholdSeverityType ordinal mapped by fromOrd.
	 */
	private Measure<?> readErrorDetectionMeasure(ErrorDetectionMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		MeasureReference<?> sourceMeasureReference;
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
		long key = buffer.getLong();
		sourceMeasureReference = primitiveResolver.resolveMeasure(MeasureReference.class, key);
		buffer = bufferDispenser.nextBuffer(1);
		measure = new ErrorDetectionMeasure(sourceMeasureReference);
		measure.setThresholdSeverity(RuleConditionConfig.ThresholdSeverityType.fromOrd(buffer.get()));
		return measure;
	}

	/**
	 * Reads dividend and divisor handles in two 8-byte blocks, then one byte naming the concrete
	 * rate type, 17 bytes like writeRateMeasure. For JMX, PMI and PerfMon rates an operand is
	 * attached only if it resolved and its measure's config has the matching config class;
	 * otherwise a warning is logged, that operand stays unset and the rate measure is still
	 * returned.
	 */
	private Measure<?> readRateMeasure(AbstractRateMeasure<?> measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		MeasureReference<?> dividendReference;
		
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
		dividendReference = primitiveResolver.resolveMeasure(MeasureReference.class, buffer.getLong());
		buffer = bufferDispenser.nextBuffer(8);
		MeasureReference<?> divisorReference = primitiveResolver.resolveMeasure(MeasureReference.class, buffer.getLong());
		
		buffer = bufferDispenser.nextBuffer(1);
		//global aggregation measure
		MeasureType measureType = MeasureType.values()[buffer.get()];
		
		// The type byte is mapped with MeasureType.values() directly, so an out-of-range byte
		// throws ArrayIndexOutOfBoundsException before reaching the fallback at the end; the
		// fallback covers in-range types that are not rate types.
		if (MeasureType.JmxRateMeasure.equals(measureType)) {
			AbstractRateMeasure<JmxMeasureConfig> jmxRateMeasure = new JmxRateMeasure();
			if (dividendReference == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (!(((CoreMeasureInterface) dividendReference.getDataObjectReadOnly()).getConfig() instanceof JmxMeasureConfig)) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure has inconsitent type. Ignoring measure");
				}
			} else {
				// The unchecked cast rests on the instanceof check of the operand's config just
				// above.
				@SuppressWarnings("unchecked")
				final MeasureReference<JmxMeasureConfig> divReference = (MeasureReference<JmxMeasureConfig>) dividendReference;
				jmxRateMeasure.setDividend(divReference);
			}
			if (divisorReference == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (!(((CoreMeasureInterface) divisorReference.getDataObjectReadOnly()).getConfig() instanceof JmxMeasureConfig)) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Divisor measure of rate measure has inconsitent type. Ignoring measure");
				}
			} else {
				@SuppressWarnings("unchecked")
				final MeasureReference<JmxMeasureConfig> divisRef = (MeasureReference<JmxMeasureConfig>) divisorReference;
				jmxRateMeasure.setDivisor(divisRef);
			}
			return jmxRateMeasure;
		} else if (MeasureType.PmiRateMeasure.equals(measureType)) {
			// Same checks as the JMX branch, with PmiMeasureConfig as the required config class
			// for both operands.
			AbstractRateMeasure<PmiMeasureConfig> pmiRateMeasure = new PmiRateMeasure();
			if (dividendReference == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (!(((CoreMeasureInterface) dividendReference.getDataObjectReadOnly()).getConfig() instanceof PmiMeasureConfig)) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure has inconsitent type. Ignoring measure");
				}
			} else {
				@SuppressWarnings("unchecked")
				final MeasureReference<PmiMeasureConfig> divReference = (MeasureReference<PmiMeasureConfig>) dividendReference;
				pmiRateMeasure.setDividend(divReference);
			}
			if (divisorReference == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (!(((CoreMeasureInterface) divisorReference.getDataObjectReadOnly()).getConfig() instanceof PmiMeasureConfig)) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Divisor measure of rate measure has inconsitent type. Ignoring measure");
				}
			} else {
				@SuppressWarnings("unchecked")
				final MeasureReference<PmiMeasureConfig> divisRef = (MeasureReference<PmiMeasureConfig>) divisorReference;
				pmiRateMeasure.setDivisor(divisRef);
			}
			return pmiRateMeasure;
		} else if (MeasureType.PerfMonRateMeasure.equals(measureType)) {
			// Same checks again, with PerfMonMeasureConfig as the required config class.
			AbstractRateMeasure<PerfMonMeasureConfig> perfMonRateMeasure = new PerfMonRateMeasure();
			if (dividendReference == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (!(((CoreMeasureInterface) dividendReference.getDataObjectReadOnly()).getConfig() instanceof PerfMonMeasureConfig)) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure has inconsitent type. Ignoring measure");
				}
			} else {
				@SuppressWarnings("unchecked")
				final MeasureReference<PerfMonMeasureConfig> divReference = (MeasureReference<PerfMonMeasureConfig>) dividendReference;
				perfMonRateMeasure.setDividend(divReference);
			}
			if (divisorReference == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (!(((CoreMeasureInterface) divisorReference.getDataObjectReadOnly()).getConfig() instanceof PerfMonMeasureConfig)) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Divisor measure of rate measure has inconsitent type. Ignoring measure");
				}
			} else {
				@SuppressWarnings("unchecked")
				final MeasureReference<PerfMonMeasureConfig> divisRef = (MeasureReference<PerfMonMeasureConfig>) divisorReference;
				perfMonRateMeasure.setDivisor(divisRef);
			}
			return perfMonRateMeasure;
		} else if (MeasureType.RateMeasure.equals(measureType)) {
			// The generic rate measure takes both resolved references as they are, including null,
			// with no config checks.
			RateMeasure rateMeasure = new RateMeasure();
			rateMeasure.setDividend(dividendReference);
			rateMeasure.setDivisor(divisorReference);
			return rateMeasure;
		} else {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid type of rate measure resolved: " + measureType + ". Falling back to default measure.");
			}
			// Falls back to a plain Measure so the entry still loads; deserialize then applies the
			// common fields to it through setData like any other type.
			return new Measure<>();
		}
	}

	/**
	 * Version 0 stores the throwable class handle only; 1 to 16 add its StringMatch ordinal (9
	 * bytes); 17 and later add an ExceptionType ordinal (10 bytes), which writeExceptionMeasure
	 * writes as a separate 1-byte block right after the first nine.
	 */
	private Measure<?> readExceptionMeasure(ExceptionMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
			String throwClass = primitiveResolver.resolveString(buffer.getLong());
			measure = new ExceptionMeasure(throwClass);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			buffer = bufferDispenser.nextBuffer(9);
			throwClass = primitiveResolver.resolveString(buffer.getLong());
			measure = new ExceptionMeasure(throwClass);
			measure.setThrowableClassMatch(StringMatch.values()[buffer.get()]);
			break;
		default:
			buffer = bufferDispenser.nextBuffer(10);
			throwClass = primitiveResolver.resolveString(buffer.getLong());
			measure = new ExceptionMeasure(throwClass);
			measure.setThrowableClassMatch(StringMatch.values()[buffer.get()]);
			measure.setExceptionType(ExceptionMeasure.ExceptionType.fromOrd(buffer.get()));
		}
		return measure;
	}

	/**
	 * Version 0 holds the level handle (8 bytes); 1 to 6 add the level's match ordinal (9); 7 and
	 * later store level, logger name and message, each a handle followed by a match ordinal, 3 × 9
	 * = 27 bytes, the layout of writeLoggingMeasure.
	 */
	private Measure<?> readLoggingMeasure(LoggingMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
			String loggingLevel = primitiveResolver.resolveString(buffer.getLong());
			measure = new LoggingMeasure();
			measure.setLoggingLevel(loggingLevel);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			buffer = bufferDispenser.nextBuffer(9);
			loggingLevel = primitiveResolver.resolveString(buffer.getLong());
			measure = new LoggingMeasure();
			measure.setLoggingLevel(loggingLevel);
			measure.setLoggingLevelMatch(StringMatch.values()[buffer.get()]);
			break;
		default:
			buffer = bufferDispenser.nextBuffer(27);
			loggingLevel = primitiveResolver.resolveString(buffer.getLong());
			measure = new LoggingMeasure();
			measure.setLoggingLevel(loggingLevel);
			measure.setLoggingLevelMatch(StringMatch.values()[buffer.get()]);
			measure.setLoggingName(primitiveResolver.resolveString(buffer.getLong()));
			measure.setLoggingNameMatch(StringMatch.values()[buffer.get()]);
			measure.setLoggingMessage(primitiveResolver.resolveString(buffer.getLong()));
			measure.setLoggingMessageMatch(StringMatch.values()[buffer.get()]);
		}
		return measure;
	}

	/**
	 * Version 0 holds the transaction type handle only; 1 to 3 add the numerical flag (9 bytes); 4
	 * and later add the aggregate-groups flag (10 bytes), as writeTransactionMeasure writes.
	 */
	private Measure<?> readTransactionMeasure(TransactionMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
			String type = primitiveResolver.resolveString(buffer.getLong());
			measure = new TransactionMeasure(type);
			break;
		case 1:
		case 2:
		case 3:
			buffer = bufferDispenser.nextBuffer(9);
			type = primitiveResolver.resolveString(buffer.getLong());
			measure = new TransactionMeasure(type);
			measure.setNumerical(buffer.getBoolean());
			break;
		default:
			buffer = bufferDispenser.nextBuffer(10);
			type = primitiveResolver.resolveString(buffer.getLong());
			measure = new TransactionMeasure(type);
			measure.setNumerical(buffer.getBoolean());
			measure.setAggregateGroups(buffer.getBoolean());
		}
		return measure;
	}

	/**
	 * Every version starts with a 20-byte block of class handle, method handle and argument count,
	 * then 8 bytes per argument type. The matching block after it is absent at version 0, 19 bytes
	 * in 1–3, 27 in 4–5 with a tagged-regex handle, and 28 from 6 with the match-any-argument
	 * flag. A method with 2 arguments at version 6 reads 20 + 16 + 28 = 64 bytes, the size
	 * writeMethodMeasure requests.
	 */
	private Measure<?> readMethodMeasure(MethodMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0: {
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(20);
			String classname = primitiveResolver.resolveString(buffer.getLong());
			String methodname = primitiveResolver.resolveString(buffer.getLong());
			int numParms = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(numParms*8); //need buffer for all following args
			ArrayList<String> argumentTypes = new ArrayList<>(numParms);
			for (int i=0; i<numParms; i++) {
				argumentTypes.add(primitiveResolver.resolveString(buffer.getLong()));
			}
			measure = new MethodMeasure(classname, methodname, argumentTypes);
			break;
		}
		case 1:
		case 2:
		case 3: {
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(20);
			String classname = primitiveResolver.resolveString(buffer.getLong());
			String methodname = primitiveResolver.resolveString(buffer.getLong());
			int numParms = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(numParms * 8); // need buffer for all following args
			ArrayList<String> argumentTypes = new ArrayList<>(numParms);
			for (int i=0; i<numParms; i++) {
				argumentTypes.add(primitiveResolver.resolveString(buffer.getLong()));
			}
			// 19 bytes: argument number int 4, match ordinal 1, two flags 2, value handle 8, then
			// evaluation, class-match, method-match and used-method ordinals 4.
			buffer = bufferDispenser.nextBuffer(19);
			measure = new MethodMeasure(classname, methodname, argumentTypes);
			measure.setArgumentNoToMatch(buffer.getInt());
			// Match, evaluation and used-method bytes index the values() arrays of Measure.Match,
			// Measure.Evaluation and Measure.UsedMethod, so their declaration order is part of the
			// stored format.
			measure.setMatch(Measure.Match.values()[buffer.get()]);
			measure.setMatchCaseSensitive(buffer.getBoolean());
			measure.setMatchIgnoreWhitespaces(buffer.getBoolean());
			measure.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			measure.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			measure.setClassNameMatch(StringMatch.values()[buffer.get()]);
			measure.setMethodNameMatch(StringMatch.values()[buffer.get()]);
			measure.setUsedMethod(Measure.UsedMethod.values()[buffer.get()]);
			break;
		}
		case 4:
		case 5: {
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(20);
			String classname = primitiveResolver.resolveString(buffer.getLong());
			String methodname = primitiveResolver.resolveString(buffer.getLong());
			int numParms = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(numParms * 8);
			ArrayList<String> argumentTypes = new ArrayList<>(numParms);
			for (int i=0; i<numParms; i++) {
				argumentTypes.add(primitiveResolver.resolveString(buffer.getLong()));
			}
			buffer = bufferDispenser.nextBuffer(27);
			measure = new MethodMeasure(classname, methodname, argumentTypes);
			measure.setArgumentNoToMatch(buffer.getInt());
			measure.setMatch(Measure.Match.values()[buffer.get()]);
			measure.setMatchCaseSensitive(buffer.getBoolean());
			measure.setMatchIgnoreWhitespaces(buffer.getBoolean());
			measure.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			measure.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			measure.setClassNameMatch(StringMatch.values()[buffer.get()]);
			measure.setMethodNameMatch(StringMatch.values()[buffer.get()]);
			measure.setUsedMethod(Measure.UsedMethod.values()[buffer.get()]);
			measure.setTaggedRegex(primitiveResolver.resolveString(buffer.getLong()));
			break;
		}
		default: {
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(20);
			String classname = primitiveResolver.resolveString(buffer.getLong());
			String methodname = primitiveResolver.resolveString(buffer.getLong());
			int numParms = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(numParms * 8);
			ArrayList<String> argumentTypes = new ArrayList<>(numParms);
			for (int i=0; i<numParms; i++) {
				argumentTypes.add(primitiveResolver.resolveString(buffer.getLong()));
			}
			buffer = bufferDispenser.nextBuffer(28);
			measure = new MethodMeasure(classname, methodname, argumentTypes);
			measure.setArgumentNoToMatch(buffer.getInt());
			measure.setMatch(Measure.Match.values()[buffer.get()]);
			measure.setMatchCaseSensitive(buffer.getBoolean());
			measure.setMatchIgnoreWhitespaces(buffer.getBoolean());
			measure.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			measure.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			measure.setClassNameMatch(StringMatch.values()[buffer.get()]);
			measure.setMethodNameMatch(StringMatch.values()[buffer.get()]);
			measure.setUsedMethod(Measure.UsedMethod.values()[buffer.get()]);
			measure.setTaggedRegex(primitiveResolver.resolveString(buffer.getLong()));
			measure.setMatchAnyArgument(buffer.getBoolean());
		}
		}
		return measure;
	}

	/**
	 * Version 0 holds URI and query handles (16 bytes). 1–3 use 39 bytes, adding match ordinals,
	 * servlet argument, value-matching fields and a padding byte. 4–6 use 50, adding group
	 * measurement, tagging, tagged regex and the include-query flag. 7 and later use 70, adding
	 * referrer and error-page handles with match ordinals, the occurrence byte from 10 and the
	 * web-server flag from 11, as writeWebrequestMeasure writes them.
	 */
	private Measure<?> readWebrequestMeasure(WebrequestMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(16);
			String uri = primitiveResolver.resolveString(buffer.getLong());
			String query = primitiveResolver.resolveString(buffer.getLong());
			measure = new WebrequestMeasure(uri, query);
			break;
		case 1:
		case 2:
		case 3:
			buffer = bufferDispenser.nextBuffer(39);
			uri = primitiveResolver.resolveString(buffer.getLong());
			query = primitiveResolver.resolveString(buffer.getLong());
			measure = new WebrequestMeasure(uri, query);
			// StringMatch bytes here index StringMatch.values(), while the matcher and browser
			// performance readers decode the same kind of byte with StringMatch.fromOrd.
			measure.setUriMatch(StringMatch.values()[buffer.get()]);
			measure.setQueryMatch(StringMatch.values()[buffer.get()]);
			measure.setServletArgument(primitiveResolver.resolveString(buffer.getLong()));
			measure.setMatch(Measure.Match.values()[buffer.get()]);
			measure.setMatchCaseSensitive(buffer.getBoolean());
			measure.setMatchIgnoreWhitespaces(buffer.getBoolean());
			measure.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			measure.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			buffer.get(); // unused byte
			break;
		case 4:
		case 5:
		case 6:
			buffer = bufferDispenser.nextBuffer(50);
			uri = primitiveResolver.resolveString(buffer.getLong());
			query = primitiveResolver.resolveString(buffer.getLong());
			measure = new WebrequestMeasure(uri, query);
			measure.setUriMatch(StringMatch.values()[buffer.get()]);
			measure.setQueryMatch(StringMatch.values()[buffer.get()]);
			measure.setServletArgument(primitiveResolver.resolveString(buffer.getLong()));
			measure.setMatch(Measure.Match.values()[buffer.get()]);
			measure.setMatchCaseSensitive(buffer.getBoolean());
			measure.setMatchIgnoreWhitespaces(buffer.getBoolean());
			measure.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			measure.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			buffer.get(); // unused byte
			measure.setServletGroupMeasurement(WebrequestMeasure.ServletGroupMeasurement.values()[buffer.get()]);
			measure.setTagging(WebrequestMeasure.Tagging.values()[buffer.get()]);
			measure.setTaggedRegex(primitiveResolver.resolveString(buffer.getLong()));
			measure.setIncludeQuery(buffer.getBoolean());
			break;					
		default:
			buffer = bufferDispenser.nextBuffer(70);
			uri = primitiveResolver.resolveString(buffer.getLong());
			query = primitiveResolver.resolveString(buffer.getLong());
			measure = new WebrequestMeasure(uri, query);
			measure.setUriMatch(StringMatch.values()[buffer.get()]);
			measure.setQueryMatch(StringMatch.values()[buffer.get()]);
			measure.setServletArgument(primitiveResolver.resolveString(buffer.getLong()));
			measure.setMatch(Measure.Match.values()[buffer.get()]);
			measure.setMatchCaseSensitive(buffer.getBoolean());
			measure.setMatchIgnoreWhitespaces(buffer.getBoolean());
			measure.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			measure.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			buffer.get(); // unused byte
			measure.setServletGroupMeasurement(WebrequestMeasure.ServletGroupMeasurement.values()[buffer.get()]);
			measure.setTagging(WebrequestMeasure.Tagging.values()[buffer.get()]);
			measure.setTaggedRegex(primitiveResolver.resolveString(buffer.getLong()));
			measure.setIncludeQuery(buffer.getBoolean());
			measure.setReferrer(primitiveResolver.resolveString(buffer.getLong()));
			measure.setReferrerMatch(StringMatch.values()[buffer.get()]);
			measure.setErrorPage(primitiveResolver.resolveString(buffer.getLong()));
			measure.setErrorPageMatch(StringMatch.values()[buffer.get()]);
			// Both trailing values sit inside the 70-byte block; versions 7 to 9 read neither,
			// version 10 reads only the occurrence byte.
			if (getEffectiveMinorVersion() >= 10) {
				final byte ord = buffer.get();
				measure.setOccurrence(WebrequestMeasure.WebrequestOccurrence.fromOrd(ord));
			}
			if (this.getEffectiveMinorVersion() >= 11) {
				boolean value = buffer.getBoolean();
				measure.setWebServer(value);
			}
		}
		return measure;
	}

	/**
	 * Read data for the WebService measure.
	 * @param measure the measure to initialize
	 * @param bufferDispenser the buffer used to get buffered data
	 * @param primitiveResolver the resolver of measures
	 * @return the initialized measure
	 * @throws IOException on read/write errors
	 */
	private Measure<?> readWebServiceMeasure(WebServiceMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver) throws IOException {
		// Version 0 holds endpoint and operation handles (16 bytes); 1–3 add both match ordinals
		// (18); 4 and later add a tagged-regex handle (26), matching writeWebServiceMeasure.
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(16);
			String endPoint = primitiveResolver.resolveString(buffer.getLong());
			String operationName = primitiveResolver.resolveString(buffer.getLong());
			measure = new WebServiceMeasure(endPoint, operationName);
			break;
		case 1:
		case 2:
		case 3:
			buffer = bufferDispenser.nextBuffer(18);
			endPoint = primitiveResolver.resolveString(buffer.getLong());
			operationName = primitiveResolver.resolveString(buffer.getLong());
			measure = new WebServiceMeasure(endPoint, operationName);
			measure.setEndPointMatch(StringMatch.values()[buffer.get()]);
			measure.setOperationNameMatch(StringMatch.values()[buffer.get()]);
			break;
		default:
			buffer = bufferDispenser.nextBuffer(26);
			endPoint = primitiveResolver.resolveString(buffer.getLong());
			operationName = primitiveResolver.resolveString(buffer.getLong());
			measure = new WebServiceMeasure(endPoint, operationName);
			measure.setEndPointMatch(StringMatch.values()[buffer.get()]);				
			measure.setOperationNameMatch(StringMatch.values()[buffer.get()]);
			measure.setTaggedRegex(primitiveResolver.resolveString(buffer.getLong()));
		}
		return measure;
	}


	/**
	 * Read data for the EndUserAction measure.
	 * @param measure the measure to initialize
	 * @param bufferDispenser the buffer used to get buffered data
	 * @param primitiveResolver the resolver of measures
	 * @return the initialized measure
	 * @throws IOException on read/write errors
	 */
	private Measure<?> readEndUserActionMeasure(EndUserActionMeasure measure, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, 
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		// Version 0 has no layout for this type and throws. Every other version reads one 40-byte
		// block: action name and type handles each with a match ordinal, the matcher's match
		// ordinal, case and whitespace flags and value handle, the evaluation ordinal, user-agent
		// and geo detail bytes, and the tagged-regex handle.
		switch (getEffectiveMinorVersion()) {
		case 0:
			throw new UnsupportedVersionException("Cannot deserialize EndUserActionMeasure");
		case 1:
		default:
			measure = new EndUserActionMeasure();
			MeasureMatcher matcher = measure.getMatcher();
			MeasureEvaluation evaluation = measure.getEvaluation();
			ReadableBufferInterface buffer;
			buffer = bufferDispenser.nextBuffer(40);
			measure.setActionName(primitiveResolver.resolveString(buffer.getLong()));
			measure.setActionNameMatch(StringMatch.values()[buffer.get()]);
			measure.setActionType(primitiveResolver.resolveString(buffer.getLong()));
			measure.setActionTypeMatch(StringMatch.values()[buffer.get()]);
			matcher.setMatch(Measure.Match.values()[buffer.get()]);
			matcher.setMatchCaseSensitive(buffer.getBoolean());
			matcher.setMatchIgnoreWhitespaces(buffer.getBoolean());
			matcher.setValueToMatch(primitiveResolver.resolveString(buffer.getLong()));
			evaluation.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			// The user-agent byte goes through readUserAgentDetailLevel, which remaps it below
			// version 13; the geo byte indexes GeoDetailLevelEnum.values() directly.
			measure.setUserAgentDetailLevel(readUserAgentDetailLevel(buffer.get()));
			measure.setGeoDetailLevel(GeoDetailLevelEnum.values()[buffer.get()]);
			evaluation.setTaggedRegex(primitiveResolver.resolveString(buffer.getLong()));
		}
		return measure;
	}

	/**
	 * From minor version 13 the byte is the UserAgentDetailLevel ordinal. Below that, 0 maps to
	 * Family, 1 and 2 to Version, 3 to UserAgent and any other value to Family. For example byte 2
	 * read at version 12 becomes Version, while at version 13 it becomes values()[2].
	 */
	private WebrequestMeasure.UserAgentDetailLevel readUserAgentDetailLevel(final byte value) {
		if (getEffectiveMinorVersion() >= 13) {
			return WebrequestMeasure.UserAgentDetailLevel.values()[value];
		}
		// older versions stored a different level numbering
		switch (value) {
		case 0:
			return WebrequestMeasure.UserAgentDetailLevel.Family;
		case 1:
		case 2:
			return WebrequestMeasure.UserAgentDetailLevel.Version;
		case 3:
			return WebrequestMeasure.UserAgentDetailLevel.UserAgent;
		default:
			return WebrequestMeasure.UserAgentDetailLevel.Family;
		}
	}
	
	/**
	 * Versions 0 to 2 throw. From 3 on one 27-byte block holds title, URI and query, each an
	 * 8-byte handle followed by a StringMatch ordinal, in the order writeEndUserPageMeasure writes
	 * them.
	 */
	private Measure<?> readEndUserPageMeasure(EndUserPageMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
			throw new UnsupportedVersionException("Cannot deserialize EndUserPagesMeasure");
		case 3:
		default:
			final ReadableBufferInterface buffer = bufferDispenser.nextBuffer(27);
			final String title = primitiveResolver.resolveString(buffer.getLong());
			final StringMatch titleMatch = StringMatch.values()[buffer.get()];
			final String uri = primitiveResolver.resolveString(buffer.getLong());
			final StringMatch uriMatch = StringMatch.values()[buffer.get()];
			final String query = primitiveResolver.resolveString(buffer.getLong());
			final StringMatch queryMatch = StringMatch.values()[buffer.get()];
			measure = new EndUserPageMeasure(title, titleMatch);
			measure.setUri(uri);
			measure.setUriMatch(uriMatch);
			measure.setQuery(query);
			measure.setQueryMatch(queryMatch);
		}
		return measure;
	}
	
	/**
	 * Versions 0 to 2 throw; later versions read one byte, the tech type passed to the
	 * constructor, as writeTierSubPathMeasure writes it.
	 */
	private Measure<?> readTierSubPathMeasure(TierSubPathMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
			throw new UnsupportedVersionException("Cannot deserialize TierSubPathMeasure");
		case 3:
		default:
			final ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1);
			final byte techType = buffer.get();
			measure = new TierSubPathMeasure(techType);
		}
		return measure;
	}


	/**
	 * Read data for the EndUserSessions measure.
	 * @param measure the measure to initialize
	 * @param bufferDispenser the buffer used to get buffered data
	 * @param primitiveResolver the resolver of measures
	 * @return the initialized measure
	 * @throws IOException on read/write errors
	 */
	private Measure<?> readEndUserVisitMeasure(EndUserVisitMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {

		// Versions 0–2 throw. 3–11 read a 12-byte block and resolve and discard one string handle.
		// 12–13 do the same, then read 3 detail bytes. 14–15 read only the 3 detail bytes. 16 and
		// later read 4 bytes with an experience-zone byte, and from 18 an action matcher of two
		// 9-byte string matchers. Below 12 writeEndUserVisitMeasure writes an 8-byte zero value.
		switch (getEffectiveMinorVersion()) {
			case 0:
			case 1:
			case 2: {
				throw new UnsupportedVersionException("Cannot deserialize EndUserSessionsMeasure");
			}
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11: {
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(12);
				// The string from the first 8 bytes is resolved but not used, and the last 4 bytes
				// of the 12-byte block are not read.
				primitiveResolver.resolveString(buffer.getLong());
				measure = new EndUserVisitMeasure();
				break;
			}

			case 12:case 13: {
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(12);
				primitiveResolver.resolveString(buffer.getLong());
				measure = new EndUserVisitMeasure();
				
				buffer = bufferDispenser.nextBuffer(3);
				// Geo detail is an index into GeoDetailLevelEnum.values() wrapped in a
				// GeoDetailLevel; the user-agent byte is remapped at 12 and taken as an ordinal
				// from 13; the operating-system byte goes through fromOrd.
				measure.setGeoDetailLevel(new GeoDetailLevel(GeoDetailLevelEnum.values()[buffer.get()]));
				measure.setUserAgentDetailLevel(readUserAgentDetailLevel(buffer.get()));
				measure.setOperatingSystemDetailLevel(WebrequestMeasure.OperatingSystemDetailLevel.fromOrd(buffer.get()));
				break;
			}
			case 14:case 15: {
				ReadableBufferInterface buffer = bufferDispenser.nextBuffer(3);
				
				measure = new EndUserVisitMeasure();
				measure.setGeoDetailLevel(new GeoDetailLevel(GeoDetailLevelEnum.values()[buffer.get()]));
				measure.setUserAgentDetailLevel(readUserAgentDetailLevel(buffer.get()));
				measure.setOperatingSystemDetailLevel(WebrequestMeasure.OperatingSystemDetailLevel.fromOrd(buffer.get()));
				break;
			}
			
			default: {
				final ReadableBufferInterface buffer = bufferDispenser.nextBuffer(4);
				
				measure = new EndUserVisitMeasure();
				measure.setGeoDetailLevel(new GeoDetailLevel(GeoDetailLevelEnum.values()[buffer.get()]));
				measure.setUserAgentDetailLevel(readUserAgentDetailLevel(buffer.get()));
				measure.setOperatingSystemDetailLevel(WebrequestMeasure.OperatingSystemDetailLevel.fromOrd(buffer.get()));
				measure.setExperienceZone(Zone.fromOrdinalSave(buffer.get()));

				if (getEffectiveMinorVersion() >= 18) {
					readActionMatcher(measure.getActionMatcher(), bufferDispenser, primitiveResolver);
				}
				
				break;
			}
		}
		
		return measure;
	}
	
	/**
	 * Versions 0–2 throw. Later versions read the info matcher (9 bytes), a 1-byte severity
	 * ordinal, then the action-name and action-type matchers, the exact order of
	 * writeEndUserErrorMeasure.
	 */
	private Measure<?> readEndUserErrorMeasure(EndUserErrorMeasure measure, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
			throw new UnsupportedVersionException("Cannot deserialize EndUserErrorMeasure");
		case 3:
		default:
			measure = new EndUserErrorMeasure();
			readStringMatcher(measure.getInfoMatcher(), bufferDispenser, primitiveResolver);
			
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(1);
			// The severity byte is decoded by ClientServerConstants.Severity.fromOrdinal, matching
			// the ordinal writeEndUserErrorMeasure stores.
			measure.setSeverity(ClientServerConstants.Severity.fromOrdinal(buffer.get()));

			readStringMatcher(measure.getActionNameMatcher(), bufferDispenser, primitiveResolver);
			readStringMatcher(measure.getActionTypeMatcher(), bufferDispenser, primitiveResolver);
		}
		
		return measure;
	}

	/**
	 * Versions 0–2 throw. 3–5 read section name handle, section type int and notify flag (13
	 * bytes) without a section-name match byte; 6 and later read the 14-byte base block through
	 * readBrowserPerformanceBase, which is what writeBrowserPerformanceMeasure writes.
	 */
	private Measure<?> readBrowserPerformanceMeasure(BrowserPerformanceMeasure measure, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
			throw new UnsupportedVersionException("Cannot deserialize BrowserPerformanceMeasure");
		case 3:
		case 4:
		case 5:
			measure = new BrowserPerformanceMeasure();
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(13);
			measure.setSectionName(primitiveResolver.resolveString(buffer.getLong()));
			measure.setSectionType(buffer.getInt());
			measure.setNotifyTestDataCenter(buffer.getBoolean());
			break;
		default:
			measure = new BrowserPerformanceMeasure();
			readBrowserPerformanceBase(primitiveResolver, bufferDispenser, measure);
		}
		
		return measure;
	}

	/**
	 * Versions below 6 throw. Later versions read the 14-byte base block, then 18 bytes: trigger
	 * match ordinal, trigger handle, function-name match ordinal and function-name handle, the
	 * order writeBrowserPerformanceJavaScriptMeasure uses.
	 */
	private Measure<?> readBrowserPerformanceJavaScriptMeasure(BrowserPerformanceJavaScriptMeasure measure,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, 
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			throw new UnsupportedVersionException("Cannot deserialize BrowserPerformanceJavaScriptMeasure");
		default:
			measure = new BrowserPerformanceJavaScriptMeasure();
			readBrowserPerformanceBase(primitiveResolver, bufferDispenser, measure);
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(18);
			measure.setTriggerMatch(StringMatch.fromOrd(buffer.get()));
			measure.setTrigger(primitiveResolver.resolveString(buffer.getLong()));
			measure.setFunctionNameMatch(StringMatch.fromOrd(buffer.get()));
			measure.setFunctionName(primitiveResolver.resolveString(buffer.getLong()));
		}
		
		return measure;
	}

	/**
	 * Versions below 6 throw. After the base block, 20 bytes hold response-code and content-type
	 * match ordinals, each followed by its handle, then the request-source and response-source
	 * ordinals.
	 */
	private Measure<?> readBrowserPerformanceNetworkMeasure(BrowserPerformanceNetworkMeasure measure, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
            PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			throw new UnsupportedVersionException("Cannot deserialize BrowserPerformanceNetworkMeasure");
		default:
			measure = new BrowserPerformanceNetworkMeasure();
			readBrowserPerformanceBase(primitiveResolver, bufferDispenser, measure);
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(20);
			measure.setResponseCodeMatch(StringMatch.fromOrd(buffer.get()));
			measure.setResponseCode(primitiveResolver.resolveString(buffer.getLong()));
			measure.setContentTypeMatch(StringMatch.fromOrd(buffer.get()));
			measure.setContentType(primitiveResolver.resolveString(buffer.getLong()));
			measure.setRequestSource(BrowserPerformanceNetworkMeasure.RequestSource.fromOrd(buffer.get()));
			measure.setResponseSource(BrowserPerformanceNetworkMeasure.ResponseSource.fromOrd(buffer.get()));
		}
        
        return measure;
    }

	/**
	 * Versions below 6 throw; a rendering measure stores nothing beyond the 14-byte base block.
	 */
	private Measure<?> readBrowserPerformanceRenderingMeasure(BrowserPerformanceRenderingMeasure measure, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			throw new UnsupportedVersionException("Cannot deserialize BrowserPerformanceRenderingMeasure");
		default:
			measure = new BrowserPerformanceRenderingMeasure();
			readBrowserPerformanceBase(primitiveResolver, bufferDispenser, measure);
		}
		
		return measure;
	}

	/**
	 * Versions below 6 throw. After the base block, 18 bytes hold class-name match, class-name
	 * handle, method-name match and method-name handle.
	 */
	private Measure<?> readBrowserPerformanceServerMeasure(BrowserPerformanceServerMeasure measure, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			throw new UnsupportedVersionException("Cannot deserialize BrowserPerformanceServerMeasure");
		default:
			measure = new BrowserPerformanceServerMeasure();
			readBrowserPerformanceBase(primitiveResolver, bufferDispenser, measure);
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(18);
			measure.setClassNameMatch(StringMatch.fromOrd(buffer.get()));
			measure.setClassName(primitiveResolver.resolveString(buffer.getLong()));
			measure.setMethodNameMatch(StringMatch.fromOrd(buffer.get()));
			measure.setMethodName(primitiveResolver.resolveString(buffer.getLong()));
		}
		
		return measure;
	}

	/**
	 * Versions below 15 throw. Reads the evaluation criterion byte and splitting bitset int (5
	 * bytes), then two action matchers and two page matchers, 2 × 18 + 2 × 27 = 90 bytes of string
	 * matchers, and from 18 the apdex zone byte, a regex count and 12 bytes per transformation
	 * regex.
	 */
	private Measure<?> readEndUserPageActionMeasure(EndUserPageActionMeasure measure, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, 
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		if (getEffectiveMinorVersion() < 15) {
			throw new UnsupportedVersionException("Cannot deserialize EndUserPageActionMeasure of version " + getEffectiveMinorVersion());
		}
		
		measure = new EndUserPageActionMeasure();
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(5);
		measure.setEvaluationCriterion(EndUserPageActionMeasure.EvaluationCriterion.fromOrd(buffer.get()));
		measure.setSplittingBitset(buffer.getInt());
		readActionMatcher(measure.getActionMatch(), bufferDispenser, primitiveResolver);
		readActionMatcher(measure.getCustomActionMatch(), bufferDispenser, primitiveResolver);
		readPageMatcher(measure.getSourcePageMatch(), bufferDispenser, primitiveResolver);
		readPageMatcher(measure.getTargetPageMatch(), bufferDispenser, primitiveResolver);
		
		if (getEffectiveMinorVersion() >= 18) {
			buffer = bufferDispenser.nextBuffer(5);
			measure.setApdexZone(Zone.fromOrd(buffer.get()));
			
			int numRegexes = buffer.getInt();
			// A count of 0 or less requests no further block; each regex entry is an int key and
			// an 8-byte string handle, so 3 regexes take 36 bytes.
			if (numRegexes > 0) {
				buffer = bufferDispenser.nextBuffer(numRegexes * 12);
				for (int i = 0; i < numRegexes; i++) {
					measure.setTransformationRegex(buffer.getInt(), primitiveResolver.resolveString(buffer.getLong()));
				}
			}
		}
		
		return measure;
	}

	/**
	 * Shared 9-byte layout of every string matcher: pattern handle, then a StringMatch ordinal
	 * decoded with StringMatch.fromOrd rather than by indexing values().
	 */
	private void readStringMatcher(StringMatcher matcher, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(9);
		matcher.setPattern(primitiveResolver.resolveString(buffer.getLong()));
		matcher.setMatch(StringMatch.fromOrd(buffer.get()));
	}

	/**
	 * An action matcher is the name matcher followed by the type matcher, 18 bytes;
	 * writeActionMatcher writes them in the same order.
	 */
	private void readActionMatcher(ActionMatcher matcher, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		readStringMatcher(matcher.getNameMatcher(), bufferDispenser, primitiveResolver);
		readStringMatcher(matcher.getTypeMatcher(), bufferDispenser, primitiveResolver);
	}

	/**
	 * A page matcher is the title, URI and query matchers in that order, 27 bytes, mirroring
	 * writePageMatcher.
	 */
	private void readPageMatcher(PageMatcher matcher, 
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface primitiveResolver) throws IOException {
		
		readStringMatcher(matcher.getTitleMatcher(), bufferDispenser, primitiveResolver);
		readStringMatcher(matcher.getUriMatcher(), bufferDispenser, primitiveResolver);
		readStringMatcher(matcher.getQueryMatcher(), bufferDispenser, primitiveResolver);
	}

	/**
	 * Base block of the browser performance readers from version 6: section-name match ordinal 1,
	 * section-name handle 8, section type int 4 and notify flag 1, 14 bytes. The int is passed to
	 * setSectionType as read, and writeBrowserPerformanceBase stores the section type's ordinal in
	 * that slot.
	 */
	private void readBrowserPerformanceBase(PrimitiveResolverInterface primitiveResolver,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			BrowserPerformanceMeasure measure) throws IOException {
		
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(14);
		measure.setSectionNameMatch(StringMatch.fromOrd(buffer.get()));
		measure.setSectionName(primitiveResolver.resolveString(buffer.getLong()));
		measure.setSectionType(buffer.getInt());
		measure.setNotifyTestDataCenter(buffer.getBoolean());
	}

	/**
	 * Writes one entry: the MeasureType ordinal and key handles from the reference, then, when the
	 * reference holds a measure, its common fields, source groups, trailer and type-specific
	 * block, and from minor version 14 the tag map. Fields that the readers accept only from a
	 * later minor version are written only when getEffectiveMinorVersion reaches it.
	 */
	@Override
	public void serialize(MeasureReferenceInterface<?> ref, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, 
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		final MeasureInterface measure = ref.getMeasure();
		
		
		// The fixed block is requested at BUFFER_SIZE_V14 whatever the version, and before any
		// list is walked, so the counts of source groups can be written into it.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(BUFFER_SIZE_V14);
		
		// The first byte is the MeasureType ordinal that deserialize maps back with
		// MeasureType.fromOrdinal and uses to choose the type-specific reader for the block
		// written below.
		buffer.put((byte)ref.getMeasureType().ordinal()); //measureClass
		buffer.putLong(primitiveEmitter.emitString(ref.getAgentName())); //agentName
		buffer.putLong(primitiveEmitter.emitString(ref.getAgentHost())); //agentHost
		buffer.putLong(primitiveEmitter.emitString(ref.getKeyId())); //keyId
		buffer.putLong(primitiveEmitter.emitString(ref.getParentKeyId())); //parentKeyId
		// The reference's collector id fills the slot that deserialize reads as customGroupKeyRef.
		buffer.putLong(primitiveEmitter.emitString(ref.getCollectorId())); //customGroupKeyRef
		// The application handle sits between the custom group and metric key handles only from
		// version 14, where the version-14 and later readers expect it.
		if (getEffectiveMinorVersion() >= 14) {
			buffer.putLong(primitiveEmitter.emitString(ref.getApplication())); // custom application alias key
		}
		buffer.putLong(primitiveEmitter.emitString(ref.getMetricKeyId())); // metric reference key id
		buffer.putLong(primitiveEmitter.emitString(ref.getMetricGroupKeyId())); // metricgroup reference key id
		
		// This boolean is the hasRootParameters flag: true means the metric handle and all measure
		// fields follow, false ends the root part at once.
		if (measure != null) {
			buffer.putBoolean(true);
			// The metric reference is emitted as an int handle, the width resolveMetric reads on
			// the other side.
			buffer.putInt(primitiveEmitter.emitMetric(measure.getMetricReference()));
			buffer.putBoolean(measure.isUserdefined());
			buffer.putDouble(measure.getThresholdLowerWarning());
			buffer.putDouble(measure.getThresholdLowerSevere());
			buffer.putDouble(measure.getThresholdUpperWarning());
			buffer.putDouble(measure.getThresholdUpperSevere());
			buffer.putLong(primitiveEmitter.emitString(measure.getDescription()));
			buffer.putInt(measure.getRgbColor().getRed());
			buffer.putInt(measure.getRgbColor().getGreen());
			buffer.putInt(measure.getRgbColor().getBlue());
			// Unit and rate are single-byte ordinals; deserialize indexes Unit.values() and
			// Rate.values() with them.
			buffer.put((byte)measure.getDisplayUnit().ordinal());
			buffer.put((byte)measure.getRate().ordinal());
			buffer.putInt(measure.getDisplayAggregations());
			buffer.putBoolean(measure.isAggregated());
			// Source groups are stored as a count in the fixed block and a separate block of 8
			// bytes per group key handle; the set's iteration order decides the stored order.
			Set<AgentGroupReference> sourceGroups = measure.getSourceGroupReferences();
			int sourceGroupSize = sourceGroups.size();
			buffer.putInt(sourceGroupSize);
			buffer = bufferDispenser.nextBuffer(8 * sourceGroupSize);
			for (AgentGroupReference agRef : sourceGroups) {
				buffer.putLong(primitiveEmitter.emitString(agRef.getKeyId()));
			}
			// The trailer is requested at 8 bytes, the size of the version 15 layout; lower
			// versions write fewer fields into it.
			buffer = bufferDispenser.nextBuffer(8);
			// The first trailer flag is taken from isChartable() and the second is the constant
			// true; deserialize reads these two bytes into outlierAlertingEnabled and
			// predictedAlertingEnabled.
			buffer.putBoolean(measure.isChartable());
			buffer.putBoolean(true);
			// The error type ordinal is written from version 9, where the readers take a third
			// trailer byte.
			if (getEffectiveMinorVersion() >= 9) {
				buffer.put((byte) measure.getErrorType().ordinal());
			}
			// From version 15 the trailer also carries the application-aggregated flag and the
			// source-application count, followed by a block of 8 bytes per application handle; a
			// count of 0 requests an empty block.
			if (this.getEffectiveMinorVersion() >= 15) {
				// additional application properties
				buffer.putBoolean(measure.isApplicationAggregated());
				int applicationSize = measure.getSourceApplications().size();
				buffer.putInt(applicationSize);
				buffer = bufferDispenser.nextBuffer(applicationSize * 8);
				// The unchecked cast of the raw set assumes every element is a String; any other
				// element fails with ClassCastException inside this loop.
				for (String application : (Set<String>) measure.getSourceApplications()) {
					buffer.putLong(primitiveEmitter.emitString(application));
				}
			}
			// measure specific parameters and measurement
			final Class<?> measureClass = measure.getClass();
			// Dispatch uses exact class equality, so a subclass of a listed type falls through to
			// the IOException below; only one class can match, so the order of checks does not
			// change the result.
			if (measureClass.equals(ApiMeasure.class)) {
				writeApiMeasure((ApiMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(MemoryPoolMeasure.class)) {
				writeMemoryPoolMeasure((MemoryPoolMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(EventStatisticsMeasure.class)) {
				writeEventStatisticsMeasure((EventStatisticsMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(GarbageCollectionMeasure.class)) {
				writeGarbageCollectionMeasure((GarbageCollectionMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(EjbMeasure.class)) {
				writeEjbMeasure((EjbMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(JdbcMeasure.class)) {
				writeJdbcMeasure((JdbcMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(JmsMeasure.class)) {
				writeJmsMeasure((JmsMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(JndiMeasure.class)) {
				writeJndiMeasure((JndiMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(ViolationMeasure.class)) {
				writeViolationMeasure((ViolationMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(ErrorDetectionMeasure.class)) {
				writeErrorDetectionMeasure((ErrorDetectionMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(JmxRateMeasure.class) ||
					measureClass.equals(PmiRateMeasure.class) ||
					measureClass.equals(PerfMonRateMeasure.class) ||
					measureClass.equals(RateMeasure.class)) {
				// All four rate classes share writeRateMeasure, which stores the concrete type as
				// an extra ordinal byte that readRateMeasure uses to rebuild the right class.
				writeRateMeasure((AbstractRateMeasure<?>) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(ExceptionMeasure.class)) {
				writeExceptionMeasure((ExceptionMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(LoggingMeasure.class)) {
				writeLoggingMeasure((LoggingMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(TransactionMeasure.class)) {
				writeTransactionMeasure((TransactionMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(JmxMeasure.class)) {
				writeJmxMeasure((JmxMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(PmiMeasure.class)) {
				writePmiMeasure((PmiMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(PerfMonMeasure.class)) {
				writePerfMonMeasure((PerfMonMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(MonitorMeasure.class)) {
				writeMonitorMeasure((MonitorMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(MethodMeasure.class)) {
				writeMethodMeasure((MethodMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(WebrequestMeasure.class)) {
				writeWebrequestMeasure((WebrequestMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(WebServiceMeasure.class)) {
				writeWebServiceMeasure((WebServiceMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(EndUserActionMeasure.class)) {
				writeEndUserActionMeasure((EndUserActionMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(EndUserPageMeasure.class)) {
				writeEndUserPageMeasure((EndUserPageMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(TierSubPathMeasure.class)) {
				writeTierSubPathMeasure((TierSubPathMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(EndUserVisitMeasure.class)) {
				writeEndUserVisitMeasure((EndUserVisitMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(EndUserErrorMeasure.class)) {
				writeEndUserErrorMeasure((EndUserErrorMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(ProcessPerformanceMeasure.class)) {
				writeProcessPerformanceMeasure((ProcessPerformanceMeasure) measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(BrowserPerformanceMeasure.class)) {
				writeBrowserPerformanceMeasure((BrowserPerformanceMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(BrowserPerformanceJavaScriptMeasure.class)) {
				writeBrowserPerformanceJavaScriptMeasure((BrowserPerformanceJavaScriptMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(BrowserPerformanceNetworkMeasure.class)) {
				writeBrowserPerformanceNetworkMeasure((BrowserPerformanceNetworkMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(BrowserPerformanceRenderingMeasure.class)) {
				writeBrowserPerformanceRenderingMeasure((BrowserPerformanceRenderingMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(BrowserPerformanceServerMeasure.class)) {
				writeBrowserPerformanceServerMeasure((BrowserPerformanceServerMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(EndUserPageActionMeasure.class)) {
				writeEndUserPageActionMeasure((EndUserPageActionMeasure)measure, bufferDispenser, primitiveEmitter);
			} else if (measureClass.equals(Measure.class)) {
				// a plain measure has no specific data
			} else {
				// An unlisted class aborts serialization after the common fields have already been
				// written into their blocks.
				throw new IOException("Measure class " + measureClass.getName() + " not supported!");
			}
		} else {
			// Without a measure only the false flag is written, and the readers from version 5
			// return a reference whose measure is null.
			buffer.putBoolean(false);
		}
		
		// Tags are written from version 14 for references with or without a measure, after all
		// measure data, matching where readTags is called.
		if (getEffectiveMinorVersion() >= 14) {
			final Map<String, Object> tags = ref.getTags();
			if (tags != null) {
				// One block holds the count and all entries, 4 + n × 18 bytes; for 2 tags that is
				// 40.
				buffer = bufferDispenser.nextBuffer(4 + tags.size() * TAG_ENTRY_SIZE);
				buffer.putInt(tags.size());
				for (Map.Entry<String, Object> tagEntry : tags.entrySet()) {
					
					if (tagEntry.getKey() != null && tagEntry.getValue() != null) {
						buffer.putLong(primitiveEmitter.emitString(tagEntry.getKey()));
						final Object value = tagEntry.getValue();

						// Type codes 0, 2 and 1 for String, Long and Double are the codes readTags
						// switches on.
						if (value instanceof String) {
							buffer.putShort((short) 0);
							buffer.putLong(primitiveEmitter.emitString((String) value));
						} else if (value instanceof Long) {
							buffer.putShort((short) 2);
							buffer.putLong((Long) value);
						} else if (value instanceof Double) {
							buffer.putShort((short) 1);
							buffer.putDouble((Double) value);
						}
					}
				}
			} else {
				buffer = bufferDispenser.nextBuffer(4);
				// -1 marks a null map, and readTags returns null for it, keeping a null map
				// distinct from an empty one, which is written with count 0.
				buffer.putInt(-1);
			}
		}		
	}

	/**
	 * 9 bytes: API name handle and StringMatch ordinal, read back by the default case of
	 * readApiMeasure.
	 */
	private void writeApiMeasure(ApiMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(9);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getApi()));
		fBuffer.put((byte) (measure.getApiMatchCompatible().ordinal()));
	}

	private void writeMemoryPoolMeasure(MemoryPoolMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// Three id bytes and the auto-subscribed flag in 4 bytes; readMemoryPoolMeasure reads the
		// flag only from version 8.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(4);
		fBuffer.put(measure.getJvmId());
		fBuffer.put(measure.getPoolId());
		fBuffer.put(measure.getPoolAttributeId());
		fBuffer.putBoolean(measure.isAutoSubscribed());
	}

	private void writeJmxMeasure(JmxMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// A null key-property list is written as count 0. Each property is written as key handle,
		// value handle and exclude flag, the per-property layout readJmxMeasure reads from version
		// 2.
		int numKeyValues = (measure.getConfig().getKeyProperties() == null) ? 0 :measure.getConfig().getKeyProperties().size();
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(61 + numKeyValues * 9 * 2);

		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getDomain())); //domain
		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getAttributeName())); //attributeName
		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getPathExpression())); //pathExpression
		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getAggregationType().toString())); //aggregationType
		fBuffer.putInt(numKeyValues);
		if (numKeyValues > 0) {
			for (JmxMeasureConfig.KeyValuePair keyValue : measure.getConfig().getKeyProperties()) {
				fBuffer.putLong(primitiveEmitter.emitString(keyValue.getKey())); //keyProperty
				fBuffer.putLong(primitiveEmitter.emitString(keyValue.getValue())); //valueProperty
				fBuffer.putBoolean(keyValue.isExclude());
			}
		}
	}
	

	private void writeMonitorMeasure(MonitorMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// A null configuration-item list is written as count 0; the 13-byte head (schedule handle,
		// subscribed flag, count) is followed by 17 bytes per item, so 3 items need 13 + 51 = 64
		// bytes.
		int configItemsLength = (measure.getConfig().getConfigurationItems() == null) ? 0 : measure.getConfig().getConfigurationItems().size();
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(13 + configItemsLength * 17);

		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getMonitorScheduleId())); //monitorScheduleId
		fBuffer.putBoolean(measure.getConfig().isSubscribed());
		fBuffer.putInt(configItemsLength);
		if (configItemsLength > 0) {
			for (MonitorMeasureConfig.ConfigurationItem configItem : measure.getConfig().getConfigurationItems()) {
				fBuffer.putLong(primitiveEmitter.emitString(configItem.getKey())); //key
				fBuffer.putLong(primitiveEmitter.emitString(configItem.getValue())); //value
				fBuffer.putBoolean(configItem.isOptional()); //optional
			}
		}
	}

	private void writePerfMonMeasure(PerfMonMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// Three 8-byte handles, 24 bytes, in the order readPerfMonMeasure reads them.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(24);

		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getPerformanceObject())); //performanceObject
		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getPerformanceCounter())); //performanceCounter
		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getInstance())); //instance
	}

	private void writeProcessPerformanceMeasure(ProcessPerformanceMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// The metric id int, 4 bytes, as readProcessPerformanceMeasure reads it.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(4);
		fBuffer.putInt(measure.getConfig().getMetricId()); //metricId
	}

	private void writePmiMeasure(PmiMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// A null module path is written as count 0; the counter and statistic handles and the
		// count come first, then one 8-byte handle per module name in list order.
		int numModulePath = (measure.getConfig().getModulePath() == null) ? 0 : measure.getConfig().getModulePath().size();
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(44 + numModulePath * 8);

		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getPerformanceCounter())); //counterName
		fBuffer.putLong(primitiveEmitter.emitString(measure.getConfig().getStatisticValue())); //statisticValue
		fBuffer.putInt(numModulePath);
		if (numModulePath > 0) {
			for (PmiMeasureConfig.ModuleName moduleName : measure.getConfig().getModulePath()) {
				fBuffer.putLong(primitiveEmitter.emitString(moduleName.getName())); //name
			}
		}
	}

	private void writeGarbageCollectionMeasure(final GarbageCollectionMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// JVM id and collector id bytes, 2 bytes, read back by readGarbageCollectionMeasure in the
		// same order.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(2);
		fBuffer.put(measure.getJvmId());
		fBuffer.put(measure.getGarbageCollectorId());
	}

	/**
	 * 12 bytes, the event id and the value type name that readEventStatisticsMeasure reads.
	 */
	private void writeEventStatisticsMeasure(EventStatisticsMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// The value type is stored by its enum name, which readEventStatisticsMeasure turns back
		// with valueOf; a stored name that no longer matches a constant leaves the read measure
		// with its constructor's value type.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(12);
		fBuffer.putInt(measure.getEventId());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getValueType().name()));
	}

	private void writeEjbMeasure(final EjbMeasure measure, final BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, final PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// A null argument-type array is written as count 0; 28 bytes of head (three handles and
		// the count) plus 8 per argument, so 3 arguments need 52 bytes.
		int numTypes = measure.getArgumentTypes() == null ? 0 : measure.getArgumentTypes().length;
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(28 + numTypes*8);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getClassName()));
		fBuffer.putLong(primitiveEmitter.emitString(measure.getMethodName()));
		fBuffer.putLong(primitiveEmitter.emitString(measure.getEjbType()));
		fBuffer.putInt(numTypes);
		if (numTypes>0) {
			for (String param: measure.getArgumentTypes()) {
				fBuffer.putLong(primitiveEmitter.emitString(param));
			}
		}
	}
	
	
	private void writeJdbcMeasure(JdbcMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// SQL handle and match ordinal, 9 bytes, the layout readJdbcMeasure reads for every
		// version above 0.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(9);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getSql()));
		fBuffer.put((byte) measure.getSqlMatch().ordinal());
	}

	private void writeJmsMeasure(JmsMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// 29 bytes in the order of readJmsMeasure's newest case: destination handle, destination
		// match, match ordinal, case and whitespace flags, value handle, evaluation ordinal,
		// tagged-regex handle.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(29);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getDestinationName()));
		fBuffer.put((byte) measure.getDestinationNameMatch().ordinal());
		fBuffer.put((byte) measure.getMatch().ordinal());
		fBuffer.putBoolean(measure.isMatchCaseSensitive());
		fBuffer.putBoolean(measure.isMatchIgnoreWhitespaces());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getValueToMatch()));
		fBuffer.put((byte) measure.getEvaluation().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getTaggedRegex()));
	}

	private void writeJndiMeasure(JndiMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// Lookup-name handle and match ordinal, 9 bytes, the layout readJndiMeasure reads above
		// version 0.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(9);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getLookupName()));
		fBuffer.put((byte) measure.getLookupNameMatch().ordinal());
	}

	private void writeViolationMeasure(ViolationMeasure measure, 
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// The source measure is emitted as an 8-byte handle before the block is requested, then
		// written with the ThresholdSeverityType ordinal; readViolationMeasure resolves the handle
		// with resolveMeasure.
		final long sourceReference = primitiveEmitter.emitMeasure(measure.getSourceMeasureReference());
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(9);
		fBuffer.putLong(sourceReference);
		fBuffer.put((byte) measure.getThresholdSeverity().ordinal());
	}

	private void writeErrorDetectionMeasure(ErrorDetectionMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, 
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// Same 9-byte layout as the violation writer: source measure handle, then severity
		// ordinal.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(9);
		buffer.putLong(primitiveEmitter.emitMeasure(measure.getSourceMeasureReference()));
		buffer.put((byte)(measure.getThresholdSeverity().ordinal()));
	}

	private void writeRateMeasure(final AbstractRateMeasure<?> rateMeasure, 
			final BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, 
			final PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		WriteableBufferInterface fBuffer;
		// 17 bytes: dividend handle, divisor handle, then the rate measure's MeasureType ordinal
		// that readRateMeasure uses to choose the concrete class. A missing operand is only
		// logged; emitMeasure is still called with the null value.
		fBuffer = bufferDispenser.nextBuffer(17);
		if (rateMeasure.getDividend() == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Dividend of rate measure is null");
			}
		}
		if (rateMeasure.getDivisor() == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Divisor of rate measure is null");
			}
		}
		fBuffer.putLong(primitiveEmitter.emitMeasure(rateMeasure.getDividend()));
		fBuffer.putLong(primitiveEmitter.emitMeasure(rateMeasure.getDivisor()));
		//global aggregation measure
		fBuffer.put((byte)rateMeasure.getMeasureType().ordinal());
	}

	private void writeExceptionMeasure(final ExceptionMeasure measure, 
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// Class handle and match ordinal fill 9 bytes; from version 17 the ExceptionType ordinal
		// follows in its own 1-byte block, read back as the tenth byte of readExceptionMeasure's
		// newest case.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(9);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getThrowableClass()));
		fBuffer.put((byte) measure.getThrowableClassMatch().ordinal());
		if (getEffectiveMinorVersion() >= 17) {
			fBuffer = bufferDispenser.nextBuffer(1);
			fBuffer.put((byte) measure.getExceptionType().ordinal());
		}
	}

	private void writeLoggingMeasure(final LoggingMeasure measure, 
			final BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, final PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// 27 bytes: level, logger name and message, each handle followed by its StringMatch
		// ordinal.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(27);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getLoggingLevel()));
		fBuffer.put((byte) measure.getLoggingLevelMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getLoggingName()));
		fBuffer.put((byte) measure.getLoggingNameMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getLoggingMessage()));
		fBuffer.put((byte) measure.getLoggingMessageMatch().ordinal());
	}

	private void writeTransactionMeasure(TransactionMeasure measure, 
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// Transaction name handle plus numerical and aggregate-groups flags, 10 bytes;
		// readTransactionMeasure passes the stored name to the TransactionMeasure constructor.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(10);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getTransactionName()));
		fBuffer.putBoolean(measure.isNumerical());
		fBuffer.putBoolean(measure.isAggregateGroups());
	}
	
	private void writeMethodMeasure(MethodMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// A null argument list is written as count 0. Head, argument handles and the 28-byte
		// matching tail share one block of 20 + 8n + 28 bytes, which readMethodMeasure reads as
		// three blocks of the same total.
		int numTypes =measure.getArgumentTypes() == null ? 0 : measure.getArgumentTypes().size();
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(20 + numTypes*8 + 28);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getClassName()));
		fBuffer.putLong(primitiveEmitter.emitString(measure.getMethodName()));
		fBuffer.putInt(numTypes);
		if (numTypes > 0) {
			for (String argType: measure.getArgumentTypes()) {
				fBuffer.putLong(primitiveEmitter.emitString(argType));
			}
		}
		fBuffer.putInt(measure.getArgumentNoToMatch());
		fBuffer.put((byte) measure.getMatch().ordinal());
		fBuffer.putBoolean(measure.isMatchCaseSensitive());
		fBuffer.putBoolean(measure.isMatchIgnoreWhitespaces());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getValueToMatch()));
		fBuffer.put((byte) measure.getEvaluation().ordinal());
		fBuffer.put((byte) measure.getClassNameMatch().ordinal());
		fBuffer.put((byte) measure.getMethodNameMatch().ordinal());
		fBuffer.put((byte) measure.getUsedMethod().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getTaggedRegex()));
		fBuffer.putBoolean(measure.matchAnyArgument());
	}

	private void writeWebrequestMeasure(WebrequestMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// 70 bytes: the fields of readWebrequestMeasure's newest case in the same order, including
		// a zero padding byte after the evaluation ordinal, then the occurrence ordinal from
		// version 10 and the web-server flag from 11.
		final WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(70);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getUri()));
		fBuffer.putLong(primitiveEmitter.emitString(measure.getQuery()));
		fBuffer.put((byte) measure.getUriMatch().ordinal());
		fBuffer.put((byte) measure.getQueryMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getServletArgument()));
		fBuffer.put((byte) measure.getMatch().ordinal());
		fBuffer.putBoolean(measure.isMatchCaseSensitive());
		fBuffer.putBoolean(measure.isMatchIgnoreWhitespaces());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getValueToMatch()));
		fBuffer.put((byte) measure.getEvaluation().ordinal());
		fBuffer.put((byte) 0); // unused byte
		fBuffer.put((byte) measure.getServletGroupMeasurement().ordinal());
		fBuffer.put((byte) measure.getTagging().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getTaggedRegex()));
		fBuffer.putBoolean(measure.isIncludeQuery());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getReferrer())); //referrer
		fBuffer.put((byte) measure.getReferrerMatch().ordinal()); //referrerMatch
		fBuffer.putLong(primitiveEmitter.emitString(measure.getErrorPage())); //error page
		fBuffer.put((byte) measure.getErrorPageMatch().ordinal()); //error page match
		// add additional information from version 10
		if (getEffectiveMinorVersion() >= 10) {
			fBuffer.put((byte) measure.getOccurrence().ordinal());
		}
		if (this.getEffectiveMinorVersion() >= 11) {
			fBuffer.putBoolean(measure.isWebServer());
		}
	}
	
	private void writeWebServiceMeasure(WebServiceMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// 26 bytes: endpoint and operation handles, their two match ordinals, then the
		// tagged-regex handle.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(26);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getEndPoint()));
		fBuffer.putLong(primitiveEmitter.emitString(measure.getOperationName()));
		fBuffer.put((byte) measure.getEndPointMatch().ordinal());
		fBuffer.put((byte) measure.getOperationNameMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getTaggedRegex()));
	}
	
	private void writeEndUserActionMeasure(EndUserActionMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// Matching and evaluation settings come from the measure's matcher and evaluation objects,
		// the same objects readEndUserActionMeasure fills when reading.
		MeasureMatcher matcher = measure.getMatcher();
		MeasureEvaluation evaluation = measure.getEvaluation();
		
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(40);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getActionName()));
		fBuffer.put((byte) measure.getActionNameMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getActionType()));
		fBuffer.put((byte) measure.getActionTypeMatch().ordinal());
		fBuffer.put((byte) matcher.getMatch().ordinal());
		fBuffer.putBoolean(matcher.isMatchCaseSensitive());
		fBuffer.putBoolean(matcher.isMatchIgnoreWhitespaces());
		fBuffer.putLong(primitiveEmitter.emitString(matcher.getValueToMatch()));
		fBuffer.put((byte) evaluation.getEvaluation().ordinal());
		// The user-agent level is written as its current ordinal; readers below version 13 instead
		// remap the byte through the numbering in readUserAgentDetailLevel.
		fBuffer.put((byte) measure.getUserAgentDetailLevel().ordinal());
		fBuffer.put((byte) measure.getGeoDetailLevel().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(evaluation.getTaggedRegex()));
	}
	
	private void writeEndUserPageMeasure(EndUserPageMeasure measure, 
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// 27 bytes: page title, URI and query, each handle followed by its match ordinal.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(27);
		fBuffer.putLong(primitiveEmitter.emitString(measure.getPageTitle()));
		fBuffer.put((byte) measure.getPageTitleMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getUri()));
		fBuffer.put((byte) measure.getUriMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getQuery()));
		fBuffer.put((byte) measure.getQueryMatch().ordinal());
	}
	
	private void writeTierSubPathMeasure(TierSubPathMeasure measure, 
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// The tech type byte alone, read back by readTierSubPathMeasure.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(1);
		fBuffer.put(measure.getTechType());
	}
	
	private void writeEndUserVisitMeasure(EndUserVisitMeasure measure, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, 
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {

		// Below version 12 the visit measure is written as a single 8-byte zero value in the slot
		// the 3–11 reader resolves as a string handle and discards.
		if (getEffectiveMinorVersion() < 12) {
			WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(8);
			fBuffer.putLong(0L);
			return;
		} 
		
		// From version 12 a 4-byte block holds the geo, user-agent and operating-system detail
		// ordinals; from 16 the experience-zone ordinal fills the fourth byte, and from 18 an
		// action matcher follows in its own blocks.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(4);
		fBuffer.put((byte) measure.getGeoDetailLevel().getDetailLevel().ordinal());
		fBuffer.put((byte) measure.getUserAgentDetailLevel().ordinal());
		fBuffer.put((byte) measure.getOperatingSystemDetailLevel().ordinal());
		
		if (getEffectiveMinorVersion() >= 16) {
			fBuffer.put((byte) measure.getExperienceZone().ordinal());
			if (getEffectiveMinorVersion() >= 18) {
				writeActionMatcher(measure.getActionMatcher(), bufferDispenser, primitiveEmitter);
			}
		}
	}
	
	private void writeEndUserErrorMeasure(EndUserErrorMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// Info matcher, 1-byte severity ordinal, action-name matcher, action-type matcher: the
		// order readEndUserErrorMeasure expects.
		writeStringMatcher(measure.getInfoMatcher(), bufferDispenser, primitiveEmitter);
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(1);
		fBuffer.put((byte) measure.getSeverity().ordinal());
		writeStringMatcher(measure.getActionNameMatcher(), bufferDispenser, primitiveEmitter);
		writeStringMatcher(measure.getActionTypeMatcher(), bufferDispenser, primitiveEmitter);
	}

	private void writeBrowserPerformanceMeasure(BrowserPerformanceMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// The 14-byte base block is the whole payload of a plain browser performance measure.
		writeBrowserPerformanceBase(measure, bufferDispenser, primitiveEmitter);
	}

	private void writeBrowserPerformanceJavaScriptMeasure(BrowserPerformanceJavaScriptMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// Base block, then 18 bytes: trigger match, trigger handle, function-name match,
		// function-name handle.
		writeBrowserPerformanceBase(measure, bufferDispenser, primitiveEmitter);
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(18);
		fBuffer.put((byte)measure.getTriggerMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getTrigger()));
		fBuffer.put((byte)measure.getFunctionNameMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getFunctionName()));
	}

	private void writeBrowserPerformanceNetworkMeasure(BrowserPerformanceNetworkMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// Base block, then 20 bytes: response-code match and handle, content-type match and
		// handle, request-source and response-source ordinals.
		writeBrowserPerformanceBase(measure, bufferDispenser, primitiveEmitter);
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(20);
		fBuffer.put((byte)measure.getResponseCodeMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getResponseCode()));
		fBuffer.put((byte)measure.getContentTypeMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getContentType()));
		fBuffer.put((byte)measure.getRequestSource().ordinal());
		fBuffer.put((byte)measure.getResponseSource().ordinal());
	}

	private void writeBrowserPerformanceRenderingMeasure(BrowserPerformanceRenderingMeasure measure, 
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// A rendering measure writes only the base block, and its reader reads nothing more.
		writeBrowserPerformanceBase(measure, bufferDispenser, primitiveEmitter);
	}

	private void writeBrowserPerformanceServerMeasure(BrowserPerformanceServerMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// Base block, then 18 bytes: class-name match and handle, method-name match and handle.
		writeBrowserPerformanceBase(measure, bufferDispenser, primitiveEmitter);
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(18);
		fBuffer.put((byte)measure.getClassNameMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getClassName()));
		fBuffer.put((byte)measure.getMethodNameMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getMethodName()));
	}

	private void writeBrowserPerformanceBase(BrowserPerformanceMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// 14 bytes: section-name match ordinal, section-name handle, the section type's ordinal as
		// an int, and the notify flag.
		WriteableBufferInterface fBuffer = bufferDispenser.nextBuffer(14);
		fBuffer.put((byte)measure.getSectionNameMatch().ordinal());
		fBuffer.putLong(primitiveEmitter.emitString(measure.getSectionName()));
		fBuffer.putInt(measure.getSectionType().ordinal());
		fBuffer.putBoolean(measure.isNotifyTestDataCenter());
	}

	private void writeEndUserPageActionMeasure(EndUserPageActionMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {

		// The evaluation criterion ordinal and splitting bitset take 5 bytes, then four matchers
		// follow in the order readEndUserPageActionMeasure reads them.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(5);
		buffer.put((byte) measure.getEvaluationCriterion().ordinal());
		buffer.putInt(measure.getSplittingBitset());
		writeActionMatcher(measure.getActionMatch(), bufferDispenser, primitiveEmitter);
		writeActionMatcher(measure.getCustomActionMatch(), bufferDispenser, primitiveEmitter);
		writePageMatcher(measure.getSourcePageMatch(), bufferDispenser, primitiveEmitter);
		writePageMatcher(measure.getTargetPageMatch(), bufferDispenser, primitiveEmitter);
		
		// The apdex zone ordinal, the regex count and 12 bytes per regex (int key, string handle)
		// are written for every version; readEndUserPageActionMeasure reads this part only from
		// version 18.
		final List<KeyValuePair<Integer, String>> regexes = measure.getTransformationRegexes();
		buffer = bufferDispenser.nextBuffer(5 + regexes.size() * 12);
		buffer.put((byte) measure.getApdexZone().ordinal());
		buffer.putInt(regexes.size());
		for (KeyValuePair<Integer, String> pair : regexes) {
			buffer.putInt(pair.getKey());
			buffer.putLong(primitiveEmitter.emitString(pair.getValue()));
		}
	}

	private void writeStringMatcher(StringMatcher matcher, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// 9 bytes: pattern handle and StringMatch ordinal, the layout readStringMatcher decodes.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(9);
		buffer.putLong(primitiveEmitter.emitString(matcher.getPattern()));
		buffer.put((byte)matcher.getMatch().ordinal());
	}

	private void writeActionMatcher(ActionMatcher matcher, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// Name matcher, then type matcher, the order readActionMatcher reads.
		writeStringMatcher(matcher.getNameMatcher(), bufferDispenser, primitiveEmitter);
		writeStringMatcher(matcher.getTypeMatcher(), bufferDispenser, primitiveEmitter);
	}

	private void writePageMatcher(PageMatcher matcher, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		
		// Title, URI and query matchers, the order readPageMatcher reads.
		writeStringMatcher(matcher.getTitleMatcher(), bufferDispenser, primitiveEmitter);
		writeStringMatcher(matcher.getUriMatcher(), bufferDispenser, primitiveEmitter);
		writeStringMatcher(matcher.getQueryMatcher(), bufferDispenser, primitiveEmitter);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Long physicalToLogicalOffset(final long physicalOffset) {
		// Every minor version uses the same correction, delegated to
		// NullEntries.correctPhysicalToLogical.
		switch (getEffectiveMinorVersion()) {
			default:
				return NullEntries.correctPhysicalToLogical(physicalOffset);
		}
	}

	/**
	 * Creates an entry for the given minor version; the superclass constructor decides whether
	 * that version is accepted.
	 */
	public static PoolFileEntryInterface<MeasureReferenceInterface<?>, Long> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new MeasurePoolFileEntry1(minorVersion);
	}

	public String defaultFileName() {
		// The name comes from the MeasurePoolEntryFactory instance rather than from this class.
		return MeasurePoolEntryFactory.getInstance().defaultFileName();
	}

	@Override
	public Long nullOffset() {
		// Returns 0L as the null offset; conversions between logical and physical offsets go
		// through NullEntries.
		return 0L;
	}

	@Override
	public long logicalToPhysicalOffset(final Long logicalOffset) {
		// A null logical offset is rejected with IllegalArgumentException before conversion,
		// whereas the 0 from nullOffset is converted like any other value.
		if (logicalOffset == null) {
			throw new IllegalArgumentException("Offset must not be null!");
		}
		return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
	}
}
