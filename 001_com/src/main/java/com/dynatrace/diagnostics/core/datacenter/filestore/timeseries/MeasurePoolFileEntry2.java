/*
 * Reads and writes measure references as binary records, for stored layouts with minor versions 0
 * through 22. Strings, metrics and referenced measures are not stored inline: each is a reference
 * number that the PrimitiveResolverInterface turns back into a value on read and the
 * PrimitiveEmitterInterface produces on write. deserialize reads a fixed header, then the optional
 * measure through deserializeMeasure, which reads the settings shared by all measures and then
 * hands over to deserializeMeasureByType for the type-specific payload, and finally the tag
 * section. serialize writes the same sections in the same order through serializeMeasure and
 * serializeMeasureByClass, and includes version-dependent fields according to
 * getEffectiveMinorVersion. All sections are taken one after another from a single buffer
 * dispenser, so a reader must request the same sizes in the same order as its writer produced
 * them.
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
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.AppVersionDetailLevel;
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
import com.dynatrace.diagnostics.core.realtime.measures.BtValueMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.CicsTransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbMySQLPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbOraclePerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.DbSqlServerPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EjbMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserStreamingMediaMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EventStatisticsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.HadoopMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.HostPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ImsApplicationMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ImsTransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JvmStatMeasure;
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
import com.dynatrace.diagnostics.core.realtime.measures.MobileActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MobileErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MobileWebRequestResponseTimeMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PageMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PhpErrorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PhpMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiRateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ProcessPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.RateMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TierSubPathMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.VersionComparison;
import com.dynatrace.diagnostics.core.realtime.measures.VersionMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.ViolationMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebserverMeasure;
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
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.modern.MiniMap;
import com.dynatrace.diagnostics.util.modern.Version;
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
 * Pool file entry whose items are measure references and whose offsets are Long logical positions.
 * The layout of every field is decided by the effective minor version held by the PoolFileEntry
 * superclass, so nearly every method branches on getEffectiveMinorVersion() rather than on a value
 * stored in the record.
 */
public class MeasurePoolFileEntry2 extends PoolFileEntry<MeasureReferenceInterface<?>, Long> {

	/**
	 * Used for warnings while resolving rate measure operands and for the FINE-level note about an
	 * unknown event statistics value type.
	 */
	private static final Logger logger = Logger.getLogger(MeasurePoolFileEntry2.class.getName());

	/**
	 * Lowest and highest minor layout this class can read, passed together as a Range to the
	 * superclass. Adding a layout means raising MAX_MINOR_VERSION and adding the matching branch
	 * in both the reader and the writer of every affected section.
	 */
	static final int MIN_MINOR_VERSION = 0;
	static final int MAX_MINOR_VERSION = 22;

	/**
	 * The major version is the constant 2; layout differences within it are expressed only through
	 * the minor version.
	 */
	@Override
	public int getMajorVersion() {
		return 2;
	}

	/**
	 * Reports the newest layout, 22, while the actual reading and the version-dependent writing
	 * use getEffectiveMinorVersion() from the superclass.
	 */
	@Override
	public int getMinorVersion() {
		return MAX_MINOR_VERSION;
	}

	/**
	 * Hands the accepted range [0, 22] and the requested minor version to the superclass
	 * constructor, which is declared to throw UnsupportedVersionException.
	 */
	public MeasurePoolFileEntry2(int minorVersion) throws UnsupportedVersionException {
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION), minorVersion);
	}

	/**
	 * Returns the measure references that the item's measure points to, such as rate operands,
	 * when that measure implements MeasureReferenceReferrer. For any other measure, and the item
	 * itself is not part of the result, it returns null rather than an empty collection, so
	 * callers must check for null.
	 */
	public Collection<MeasureReferenceInterface<?>> getReferencedObjects(MeasureReferenceInterface<?> item) {
		if (item.getMeasure() instanceof MeasureReferenceReferrer) {
			return ((MeasureReferenceReferrer) item.getMeasure()).getReferredMeasureReferences();
		}
		return null;
	}

	/**
	 * Header sizes in bytes: 1 type byte, one 8-byte string reference per string field, and 1
	 * has-measure byte. V13 and the base layout both come to 1 + 64 + 1 = 66 bytes, while V10
	 * holds nine references and comes to 1 + 72 + 1 = 74 bytes.
	 */
	private static final int HEADER_SIZE_V13 = 1 + 8 + 8 + 8 + 8 + 8 + 8 + 8 + 8 + 1;
	private static final int HEADER_SIZE_V10 = 1 + 8 * 9 + 1;
	private static final int HEADER_SIZE = 1 + 8 * 8 + 1; // measure type, eight string references, has-measure flag

	/**
	 * Chooses the header layout by version band: 13 and later, 10 to 12, and below 10. In every
	 * band the header is read first, then the measure payload only when the flag byte says one
	 * follows, then the tags; this order is fixed because each step pulls the next bytes from the
	 * same dispenser.
	 */
	@Override
	public MeasureReference<?> deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser,
			PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
		MeasureReference<?> mr = null;
		MeasureType measureType;

		// Layouts from 13 on use the 66-byte header with eight string references.
		if (getEffectiveMinorVersion() >= 13) {
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(HEADER_SIZE_V13);

			Measure<?> m = null;
			// The first header byte is the MeasureType ordinal; it selects the type-specific
			// reader later in deserializeMeasureByType.
			measureType = MeasureType.fromOrdinal(buffer.get());
			String agentName = pri.resolveString(buffer.getLong());
			String agentHost = pri.resolveString(buffer.getLong());
			String keyId = pri.resolveString(buffer.getLong());
			String parentKeyId = pri.resolveString(buffer.getLong());
			String collectorId = pri.resolveString(buffer.getLong());
			String application = pri.resolveString(buffer.getLong());
			String metricKeyId = pri.resolveString(buffer.getLong());
			String metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(pri.resolveString(buffer.getLong()),
					metricKeyId);
			// When the flag is false no measure bytes follow, the reference is built with a null
			// measure, and the tag count comes next in the stream.
			boolean hasMeasure = buffer.getBoolean();
			if (hasMeasure) {
				m = deserializeMeasure(measureType, bufferDispenser, pri, options);
			}

			// Tags are stored after the measure payload, so they can only be read once the payload
			// has been fully consumed.
			Map<String, Object> tags = readTags(pri, bufferDispenser);

			mr = new MeasureReference(keyId, measureType, m, parentKeyId, agentName, agentHost, metricKeyId,
					metricGroupKeyId, collectorId, application, tags);
		} else if (getEffectiveMinorVersion() >= 10) {
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(HEADER_SIZE_V10);
			Measure<?> m = null;
			measureType = MeasureType.fromOrdinal(buffer.get());
			String agentName = pri.resolveString(buffer.getLong());
			String agentHost = pri.resolveString(buffer.getLong());
			String keyId = pri.resolveString(buffer.getLong());
			String parentKeyId = pri.resolveString(buffer.getLong());
			String collectorId = pri.resolveString(buffer.getLong());
			String application = pri.resolveString(buffer.getLong());
			String metricKeyId = pri.resolveString(buffer.getLong());
			// The extra reference sits between the metric key id and the metric group key id; it
			// is resolved and its value dropped, but its eight bytes must be consumed so that the
			// group key reference lines up.
			pri.resolveString(buffer.getLong());
			String metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(pri.resolveString(buffer.getLong()),
					metricKeyId);
			boolean hasMeasure = buffer.getBoolean();
			if (hasMeasure) {
				m = deserializeMeasure(measureType, bufferDispenser, pri, options);
			}

			Map<String, Object> tags = readTags(pri, bufferDispenser);

			mr = new MeasureReference(keyId, measureType, m, parentKeyId, agentName, agentHost, metricKeyId,
					metricGroupKeyId, collectorId, application, tags);
		} else {
			ReadableBufferInterface buffer = bufferDispenser.nextBuffer(HEADER_SIZE);
			Measure<?> m = null;
			measureType = MeasureType.fromOrdinal(buffer.get());
			String agentName = pri.resolveString(buffer.getLong());
			String agentHost = pri.resolveString(buffer.getLong());
			String keyId = pri.resolveString(buffer.getLong());
			String parentKeyId = pri.resolveString(buffer.getLong());
			String collectorId = pri.resolveString(buffer.getLong());
			String application = pri.resolveString(buffer.getLong());
			String metricKeyId = pri.resolveString(buffer.getLong());
			String metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(pri.resolveString(buffer.getLong()),
					metricKeyId);
			boolean hasMeasure = buffer.getBoolean();
			if (hasMeasure) {
				m = deserializeMeasure(measureType, bufferDispenser, pri, options);
			}

			Map<String, Object> tags = readTags(pri, bufferDispenser);

			mr = new MeasureReference(keyId, measureType, m, parentKeyId, agentName, agentHost, metricKeyId,
					metricGroupKeyId, collectorId, application, tags);
		}
		return mr;
	}

	/**
	 * Reads the tag section written by serialize. A count of 0 gives an empty MiniMap while -1
	 * gives null, so callers can tell a reference with no tag map from one with an empty map. For
	 * example, a count of 2 leads to two further 18-byte chunks.
	 */
	private Map<String, Object> readTags(PrimitiveResolverInterface pri,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser) throws IOException {
		// a count of -1 means there are no tags
		ReadableBufferInterface tagInfo = bufferDispenser.nextBuffer(4);
		int tagCount = tagInfo.getInt();
		Map<String, Object> tags = null;
		if (tagCount != -1) {
			tags = new MiniMap<String, Object>();

			for (int i = 0; i < tagCount; i++) {
				// Each tag occupies a fixed 18 bytes: an 8-byte key reference, a 2-byte type code
				// and an 8-byte value slot. The slot is 8 bytes for every type, so a double or a
				// long fills it the same way a string reference does.
				ReadableBufferInterface tag = bufferDispenser.nextBuffer(8 + 2 + 8); // key, value type, value
				String key = pri.resolveString(tag.getLong());
				short valueType = tag.getShort();
				Object value = null;
				// Type codes: 0 is a string reference, 1 a double, 2 a long, the same codes
				// serialize writes for String, Double and Long values.
				switch (valueType) {
				case 0:
					value = pri.resolveString(tag.getLong());
					break;
				case 1:
					value = tag.getDouble();
					break;
				case 2:
					value = tag.getLong();
					break;
				// An unknown code only fails when assertions are enabled; otherwise the value
				// stays null, the tag is dropped, and the next tag is still read from the right
				// place because the chunk size does not depend on the type.
				default:
					assert false;
				}

				if (value != null) {
					// null values are not put into the map
					tags.put(key, value);
				}
			}
		}
		return tags;
	}

	/**
	 * Reads the part of a measure that every measure type shares and then the type-specific
	 * payload. There are four version bands, 0 to 4, 5 to 10, 11 to 19, and 20 on, which differ
	 * only in which boolean flags follow the chart flags. Flags that a band does not store are
	 * filled with fixed defaults when setData is called.
	 */
	private Measure<?> deserializeMeasure(MeasureType measureType,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface pri,
			DeserializationOptions options) throws IOException {
		Measure<?> m;
		ReadableBufferInterface buffer;
		// Each case group below reads the same 68-byte leading block and the same list sections;
		// only the size and contents of the flags chunk change from band to band.
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			m = null;
			// 4 + 1 + 32 + 8 + 12 + 1 + 1 + 4 + 1 + 4 = 68 bytes, ending with the number of source
			// groups, which sizes the next chunk.
			buffer = bufferDispenser.nextBuffer(4 // metric id int
					+ 1 // userDefined boolean
					+ 8 * 4 // lowerWarning, lowerSevere, upperWarning, upperSevere
					+ 8 // description
					+ 4 * 3 // Red, Green, Blue
					+ 1 // DisplayUnit enum ordinal
					+ 1 // Rate enum ordinal
					+ 4 // displayAggregations int
					+ 1 // aggregated boolean
					+ 4 // number of source groups
			);

			// The metric is stored as a 4-byte id, resolved through resolveMetric rather than
			// through the 8-byte string references used for text fields.
			MetricReference metric = pri.resolveMetric(MetricReference.class, buffer.getInt());
			boolean userDefined = buffer.getBoolean();
			double lowerWarning = buffer.getDouble();
			double lowerSevere = buffer.getDouble();
			double upperWarning = buffer.getDouble();
			double upperSevere = buffer.getDouble();
			String description = pri.resolveString(buffer.getLong());
			// The colour is stored as three separate 4-byte ints, red, green and blue, in that
			// order, each read and passed to RgbColor.createInstance.
			RgbColor color = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
			// Unit and Rate are stored as ordinal bytes and mapped by indexing values(); a byte
			// outside the enum's range throws ArrayIndexOutOfBoundsException, which is not an
			// IOException and leaves the method directly.
			Unit displayUnit = Unit.values()[buffer.get()];
			Rate rate = Rate.values()[buffer.get()];
			int displayAggregations = buffer.getInt();
			boolean aggregated = buffer.getBoolean();

			// source agent groups
			int numberOfGroups = buffer.getInt();
			// The group list takes 8 bytes per group, so 3 groups need a 24-byte chunk; a count of
			// 0 requests an empty chunk and the loop does nothing.
			buffer = bufferDispenser.nextBuffer(Long.BYTES * numberOfGroups);
			// A HashSet keeps no order, and two entries resolving to equal references collapse
			// into one.
			Set<AgentGroupReference> sourceGroupIds = new HashSet<>(numberOfGroups);
			for (int i = 0; i < numberOfGroups; i++) {
				sourceGroupIds.add(new AgentGroupReference(pri.resolveString(buffer.getLong())));
			}

			// Bands 0 to 4 store only the two chart flags here: 1 + 1 + 1 + 1 + 1 + 4 = 9 bytes,
			// with no percentile, path aggregation or baseline flags.
			buffer = bufferDispenser.nextBuffer(1 + 1 // chartable, startChartOnZero
					+ 1 + 1 // error type, error severity
					+ 1 // application aggregated
					+ 4 // number of source applications
			);

			boolean chartable = buffer.getBoolean();
			boolean startChartOnZero = buffer.getBoolean();
			ErrorTransactionType errorType = ErrorTransactionType.fromOrd(buffer.get());
			ErrorEvaluationSeverity errorSeverity = ErrorEvaluationSeverity.fromOrd(buffer.get());
			boolean applicationAggregated = buffer.getBoolean();
			int numberOfApplications = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(8 * numberOfApplications);
			// A LinkedHashSet keeps source applications in the order they were stored.
			Set<String> sourceApplications = new LinkedHashSet<>(numberOfApplications);
			for (int i = 0; i < numberOfApplications; i++) {
				sourceApplications.add(pri.resolveString(buffer.getLong()));
			}

			// The type payload is read after all shared sections because serializeMeasure writes
			// it last. setData and the other setters are applied afterwards because the
			// type-specific reader constructs the instance itself.
			m = deserializeMeasureByType(measureType, bufferDispenser, pri, options);
			// Bands 0 to 4 have no stored values for calculatePercentiles,
			// pathAggregatePercentiles and calculateBaselines, so they are set to true, true and
			// false; every band passes null for the argument after aggregated.
			m.setData(metric, description, lowerWarning, lowerSevere, upperWarning, upperSevere, userDefined, color,
					displayUnit, rate, displayAggregations, aggregated, null, chartable, startChartOnZero, true, true,
					false);
			m.setSourceGroupIds(sourceGroupIds);
			m.setErrorDetectType(errorType);
			m.setErrorEvaluationSeverity(errorSeverity);
			m.setApplicationAggregated(applicationAggregated);
			m.setSourceApplications(sourceApplications);
			return m;
		// Bands 5 to 10 add the calculate-percentiles flag, making the flags chunk 10 bytes.
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			m = null;
			buffer = bufferDispenser.nextBuffer(4 // metric id int
					+ 1 // userDefined boolean
					+ 8 * 4 // lowerWarning, lowerSevere, upperWarning, upperSevere
					+ 8 // description
					+ 4 * 3 // Red, Green, Blue
					+ 1 // DisplayUnit enum ordinal
					+ 1 // Rate enum ordinal
					+ 4 // displayAggregations int
					+ 1 // aggregated boolean
					+ 4 // number of source groups
			);

			metric = pri.resolveMetric(MetricReference.class, buffer.getInt());
			userDefined = buffer.getBoolean();
			lowerWarning = buffer.getDouble();
			lowerSevere = buffer.getDouble();
			upperWarning = buffer.getDouble();
			upperSevere = buffer.getDouble();
			description = pri.resolveString(buffer.getLong());
			color = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
			displayUnit = Unit.values()[buffer.get()];
			rate = Rate.values()[buffer.get()];
			displayAggregations = buffer.getInt();
			aggregated = buffer.getBoolean();

			// source agent groups
			numberOfGroups = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(Long.BYTES * numberOfGroups);
			sourceGroupIds = new HashSet<>(numberOfGroups);
			for (int i = 0; i < numberOfGroups; i++) {
				sourceGroupIds.add(new AgentGroupReference(pri.resolveString(buffer.getLong())));
			}

			buffer = bufferDispenser.nextBuffer(1 + 1 // chartable, startChartOnZero
					+ 1 // calculate percentiles
					+ 1 + 1 // error type, error severity
					+ 1 // application aggregated
					+ 4 // number of source applications
			);

			chartable = buffer.getBoolean();
			startChartOnZero = buffer.getBoolean();
			boolean calculatePercentiles = buffer.getBoolean();
			errorType = ErrorTransactionType.fromOrd(buffer.get());
			errorSeverity = ErrorEvaluationSeverity.fromOrd(buffer.get());
			applicationAggregated = buffer.getBoolean();
			numberOfApplications = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(8 * numberOfApplications);
			sourceApplications = new LinkedHashSet<>(numberOfApplications);
			for (int i = 0; i < numberOfApplications; i++) {
				sourceApplications.add(pri.resolveString(buffer.getLong()));
			}

			m = deserializeMeasureByType(measureType, bufferDispenser, pri, options);
			// Percentiles now come from the stream; path aggregation still defaults to true and
			// baselines to false.
			m.setData(metric, description, lowerWarning, lowerSevere, upperWarning, upperSevere, userDefined, color,
					displayUnit, rate, displayAggregations, aggregated, null, chartable, startChartOnZero,
					calculatePercentiles, true, false);
			m.setSourceGroupIds(sourceGroupIds);
			m.setErrorDetectType(errorType);
			m.setErrorEvaluationSeverity(errorSeverity);
			m.setApplicationAggregated(applicationAggregated);
			m.setSourceApplications(sourceApplications);
			return m;
		// Bands 11 to 19 add the calculate-baselines flag, making the flags chunk 11 bytes.
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			m = null;
			buffer = bufferDispenser.nextBuffer(4 // metric id int
					+ 1 // userDefined boolean
					+ 8 * 4 // lowerWarning, lowerSevere, upperWarning, upperSevere
					+ 8 // description
					+ 4 * 3 // Red, Green, Blue
					+ 1 // DisplayUnit enum ordinal
					+ 1 // Rate enum ordinal
					+ 4 // displayAggregations int
					+ 1 // aggregated boolean
					+ 4 // number of source groups
			);

			metric = pri.resolveMetric(MetricReference.class, buffer.getInt());
			userDefined = buffer.getBoolean();
			lowerWarning = buffer.getDouble();
			lowerSevere = buffer.getDouble();
			upperWarning = buffer.getDouble();
			upperSevere = buffer.getDouble();
			description = pri.resolveString(buffer.getLong());
			color = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
			displayUnit = Unit.values()[buffer.get()];
			rate = Rate.values()[buffer.get()];
			displayAggregations = buffer.getInt();
			aggregated = buffer.getBoolean();

			// source agent groups
			numberOfGroups = buffer.getInt();

			buffer = bufferDispenser.nextBuffer(Long.BYTES * numberOfGroups);

			sourceGroupIds = new HashSet<>(numberOfGroups);
			for (int i = 0; i < numberOfGroups; i++) {
				sourceGroupIds.add(new AgentGroupReference(pri.resolveString(buffer.getLong())));
			}

			buffer = bufferDispenser.nextBuffer(1 + 1 // chartable, startChartOnZero
					+ 1 // calculate percentiles
					+ 1 // calculate baselines
					+ 1 + 1 // error type, error severity
					+ 1 // application aggregated
					+ 4 // number of source applications
			);

			chartable = buffer.getBoolean();
			startChartOnZero = buffer.getBoolean();
			calculatePercentiles = buffer.getBoolean();
			boolean calculateBaselines = buffer.getBoolean();
			errorType = ErrorTransactionType.fromOrd(buffer.get());
			errorSeverity = ErrorEvaluationSeverity.fromOrd(buffer.get());
			applicationAggregated = buffer.getBoolean();
			numberOfApplications = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(8 * numberOfApplications);
			sourceApplications = new LinkedHashSet<>(numberOfApplications);
			for (int i = 0; i < numberOfApplications; i++) {
				sourceApplications.add(pri.resolveString(buffer.getLong()));
			}

			m = deserializeMeasureByType(measureType, bufferDispenser, pri, options);
			// Only path aggregation of percentiles is still defaulted, to true.
			m.setData(metric, description, lowerWarning, lowerSevere, upperWarning, upperSevere, userDefined, color,
					displayUnit, rate, displayAggregations, aggregated, null, chartable, startChartOnZero,
					calculatePercentiles, true, calculateBaselines);
			m.setSourceGroupIds(sourceGroupIds);
			m.setErrorDetectType(errorType);
			m.setErrorEvaluationSeverity(errorSeverity);
			m.setApplicationAggregated(applicationAggregated);
			m.setSourceApplications(sourceApplications);
			return m;
		// Layouts 20 and later store all four flags, making the flags chunk 12 bytes.
		default:

			m = null;
			buffer = bufferDispenser.nextBuffer(4 // metric id int
					+ 1 // userDefined boolean
					+ 8 * 4 // lowerWarning, lowerSevere, upperWarning, upperSevere
					+ 8 // description
					+ 4 * 3 // Red, Green, Blue
					+ 1 // DisplayUnit enum ordinal
					+ 1 // Rate enum ordinal
					+ 4 // displayAggregations int
					+ 1 // aggregated boolean
					+ 4 // number of source groups
			);

			metric = pri.resolveMetric(MetricReference.class, buffer.getInt());
			userDefined = buffer.getBoolean();
			lowerWarning = buffer.getDouble();
			lowerSevere = buffer.getDouble();
			upperWarning = buffer.getDouble();
			upperSevere = buffer.getDouble();
			description = pri.resolveString(buffer.getLong());
			color = RgbColor.createInstance(buffer.getInt(), buffer.getInt(), buffer.getInt());
			displayUnit = Unit.values()[buffer.get()];
			rate = Rate.values()[buffer.get()];
			displayAggregations = buffer.getInt();
			aggregated = buffer.getBoolean();

			// source agent groups
			numberOfGroups = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(Long.BYTES * numberOfGroups);

			sourceGroupIds = new HashSet<>(numberOfGroups);
			for (int i = 0; i < numberOfGroups; i++) {
				sourceGroupIds.add(new AgentGroupReference(pri.resolveString(buffer.getLong())));
			}

			// The flags are read in the order chartable, startChartOnZero, percentiles, path
			// aggregation, baselines, the same order serializeMeasure writes them in.
			buffer = bufferDispenser.nextBuffer(1 + 1 // chartable, startChartOnZero
					+ 1 // calculate percentiles
					+ 1 // aggregate pathPercentiles
					+ 1 // calculate baselines
					+ 1 + 1 // error type, error severity
					+ 1 // application aggregated
					+ 4 // number of source applications
			);

			chartable = buffer.getBoolean();
			startChartOnZero = buffer.getBoolean();
			calculatePercentiles = buffer.getBoolean();
			boolean pathAggregatePercentiles = buffer.getBoolean();
			calculateBaselines = buffer.getBoolean();
			errorType = ErrorTransactionType.fromOrd(buffer.get());
			errorSeverity = ErrorEvaluationSeverity.fromOrd(buffer.get());
			applicationAggregated = buffer.getBoolean();
			numberOfApplications = buffer.getInt();
			buffer = bufferDispenser.nextBuffer(8 * numberOfApplications);
			sourceApplications = new LinkedHashSet<>(numberOfApplications);
			for (int i = 0; i < numberOfApplications; i++) {
				sourceApplications.add(pri.resolveString(buffer.getLong()));
			}

			m = deserializeMeasureByType(measureType, bufferDispenser, pri, options);

			m.setData(metric, description, lowerWarning, lowerSevere, upperWarning, upperSevere, userDefined, color,
					displayUnit, rate, displayAggregations, aggregated, null, chartable, startChartOnZero,
					calculatePercentiles, pathAggregatePercentiles, calculateBaselines);
			m.setSourceGroupIds(sourceGroupIds);
			m.setErrorDetectType(errorType);
			m.setErrorEvaluationSeverity(errorSeverity);
			m.setApplicationAggregated(applicationAggregated);
			m.setSourceApplications(sourceApplications);

			return m;

		}

	}

	/**
	 * Maps the header's MeasureType to the reader for that type's payload. Every reader receives a
	 * null measure, since m is still null at each call; casting null is legal, and each reader
	 * builds a fresh instance instead of filling the argument. The outer switch on the version has
	 * only a default branch, so every layout shares this mapping.
	 */
	@SuppressWarnings({"null", "unchecked", "rawtypes"})
	private Measure<?> deserializeMeasureByType(MeasureType measureType,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface pri,
			DeserializationOptions options) throws IOException {
		Measure<?> m = null;

		switch (getEffectiveMinorVersion()) {
		default:
			switch (measureType) {

			case ApiMeasure:
				m = deserializeApiMeasure((ApiMeasure) m, bufferDispenser, pri);
				break;
			case MemoryPoolMeasure:
				m = deserializeMemoryPoolMeasure((MemoryPoolMeasure) m, bufferDispenser, pri);
				break;
			// Types without a payload are constructed directly and read nothing, which matches
			// serializeMeasureByClass writing no bytes for them.
			case JvmStatMeasure:
				m = new JvmStatMeasure();
				break;
			case GarbageCollectionMeasure:
				m = deserializeGarbageCollectionMeasure((GarbageCollectionMeasure) m, bufferDispenser, pri);
				break;
			case EventStatisticsMeasure:
				m = deserializeEventStatisticsMeasure((EventStatisticsMeasure) m, bufferDispenser, pri);
				break;
			case EjbMeasure:
				m = deserializeEjbMeasure((EjbMeasure) m, bufferDispenser, pri);
				break;
			case JdbcMeasure:
				m = deserializeJdbcMeasure((JdbcMeasure) m, bufferDispenser, pri);
				break;
			case JmsMeasure:
				m = deserializeJmsMeasure((JmsMeasure) m, bufferDispenser, pri);
				break;
			case JndiMeasure:
				m = deserializeJndiMeasure((JndiMeasure) m, bufferDispenser, pri);
				break;
			case ViolationMeasure:
				m = deserializeViolationMeasure((ViolationMeasure) m, bufferDispenser, pri);
				break;
			case ErrorDetectionMeasure:
				m = deserializeErrorDetectionMeasure((ErrorDetectionMeasure) m, bufferDispenser, pri);
				break;
			// All four rate types go to one reader, which picks the concrete class from a type
			// byte stored inside the payload, not from the header's MeasureType.
			case JmxRateMeasure:
			case PmiRateMeasure:
			case PerfMonRateMeasure:
			case RateMeasure:
				m = deserializeRateMeasure((AbstractRateMeasure) m, bufferDispenser, pri);
				break;
			case ExceptionMeasure:
				m = deserializeExceptionMeasure((ExceptionMeasure) m, bufferDispenser, pri);
				break;
			case LoggingMeasure:
				m = deserializeLoggingMeasure((LoggingMeasure) m, bufferDispenser, pri);
				break;
			case TransactionMeasure:
				m = deserializeTransactionMeasure((TransactionMeasure) m, bufferDispenser, pri);
				break;
			case MethodMeasure:
				m = deserializeMethodMeasure((MethodMeasure) m, bufferDispenser, pri);
				break;
			// The ServletMeasure header type is read as a WebrequestMeasure, the class that
			// serializeMeasureByClass dispatches on when writing.
			case ServletMeasure:
				m = deserializeWebrequestMeasure((WebrequestMeasure) m, bufferDispenser, pri);
				break;
			case WebServiceMeasure:
				m = deserializeWebServiceMeasure((WebServiceMeasure) m, bufferDispenser, pri);
				break;
			case JmxMeasure:
				m = deserializeJmxMeasure((JmxMeasure) m, bufferDispenser, pri);
				break;
			case PmiMeasure:
				m = deserializePmiMeasure((PmiMeasure) m, bufferDispenser, pri);
				break;
			case PerfMonMeasure:
				m = deserializePerfMonMeasure((PerfMonMeasure) m, bufferDispenser, pri);
				break;
			case MonitorMeasure:
				m = deserializeMonitorMeasure((MonitorMeasure) m, bufferDispenser, pri);
				break;
			case ProcessPerformanceMeasure:
				m = deserializeProcessPerformanceMeasure((ProcessPerformanceMeasure) m, bufferDispenser, pri);
				break;
			case HostPerformanceMeasure:
				m = new HostPerformanceMeasure();
				break;
			case WebserverMeasure:
				m = new WebserverMeasure();
				break;
			case EndUserActionMeasure:
				m = deserializeEndUserActionMeasure((EndUserActionMeasure) m, bufferDispenser, pri);
				break;
			case EndUserPageMeasure:
				m = deserializeEndUserPageMeasure((EndUserPageMeasure) m, bufferDispenser, pri);
				break;
			case TierSubPathMeasure:
				m = deserializeTierSubPathMeasure((TierSubPathMeasure) m, bufferDispenser, pri);
				break;
			case EndUserVisitMeasure:
				m = deserializeEndUserVisitMeasure((EndUserVisitMeasure) m, bufferDispenser, pri);
				break;
			case EndUserErrorMeasure:
				m = deserializeEndUserErrorMeasure((EndUserErrorMeasure) m, bufferDispenser, pri);
				break;
			case BrowserPerformanceMeasure:
				m = deserializeBrowserPerformanceMeasure((BrowserPerformanceMeasure) m, bufferDispenser, pri);
				break;
			case BrowserPerformanceJavaScriptMeasure:
				m = deserializeBrowserPerformanceJavaScriptMeasure((BrowserPerformanceJavaScriptMeasure) m,
						bufferDispenser, pri);
				break;
			case BrowserPerformanceNetworkMeasure:
				m = deserializeBrowserPerformanceNetworkMeasure((BrowserPerformanceNetworkMeasure) m, bufferDispenser,
						pri);
				break;
			case BrowserPerformanceRenderingMeasure:
				m = deserializeBrowserPerformanceRenderingMeasure((BrowserPerformanceRenderingMeasure) m,
						bufferDispenser, pri);
				break;
			case BrowserPerformanceServerMeasure:
				m = deserializeBrowserPerformanceServerMeasure((BrowserPerformanceServerMeasure) m, bufferDispenser,
						pri);
				break;
			case EndUserPageActionMeasure:
				m = deserializeEndUserPageActionMeasure((EndUserPageActionMeasure) m, bufferDispenser, pri);
				break;
			case MobileActionMeasure:
				m = deserializeMobileActionMeasure((MobileActionMeasure) m, bufferDispenser, pri);
				break;
			case MobileWebRequestResponseTimeMeasure:
				m = deserializeMobileWebRequestResponseTimeMeasure((MobileWebRequestResponseTimeMeasure) m,
						bufferDispenser, pri);
				break;
			case CicsTransactionMeasure:
				m = deserializeCicsTransactionMeasure((CicsTransactionMeasure) m, bufferDispenser, pri);
				break;
			case BtValueMeasure:
				m = deserializeBtValueMeasure((BtValueMeasure) m, bufferDispenser, pri);
				break;
			case EndUserStreamingMediaMeasure:
				m = deserializeEndUserStreamingMediaMeasure((EndUserStreamingMediaMeasure) m, bufferDispenser, pri);
				break;
			case Measure:
				m = new Measure<>();
				break;
			case MobileErrorMeasure:
				m = deserializeMobileErrorMeasure((MobileErrorMeasure) m, bufferDispenser, pri);
				break;
			case PhpErrorMeasure:
				m = deserializePhpErrorMeasure((PhpErrorMeasure) m, bufferDispenser, pri);
				break;
			case PhpMeasure:
				m = deserializePhpMeasure((PhpMeasure) m, bufferDispenser, pri);
				break;
			case HadoopMeasure:
				m = deserializeHadoopMeasure((HadoopMeasure) m, bufferDispenser, pri);
				break;

			case ImsTransactionMeasure:
				m = deserializeImsTransactionMeasure((ImsTransactionMeasure) m, bufferDispenser, pri);
				break;
			case ImsApplicationMeasure:
				m = deserializeImsApplicationMeasure((ImsApplicationMeasure) m, bufferDispenser, pri);
				break;
			case DbOraclePerformanceMeasure:
				m = new DbOraclePerformanceMeasure();
				break;
			case DbSqlServerPerformanceMeasure:
				m = new DbSqlServerPerformanceMeasure();
				break;
			case DbMySQLPerformanceMeasure:
				m = new DbMySQLPerformanceMeasure();
				break;
			// An unknown type aborts the whole entry with an IOException, and the payload bytes of
			// that measure are left unread.
			default:
				throw new IOException("MeasureType " + measureType + " not supported!");
			}
		}
		return m;
	}

	/**
	 * Payload of 9 bytes: the API string reference, then the StringMatch ordinal.
	 */
	private Measure<?> deserializeApiMeasure(ApiMeasure m, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1);
			String apiCompatible = pri.resolveString(buffer.getLong());
			m = new ApiMeasure();
			m.setApi(apiCompatible);
			m.setApiMatchCompatible(StringMatch.values()[buffer.get()]);

		}
		return m;
	}

	/**
	 * Four raw bytes: JVM id, pool id, pool attribute id and the auto-subscribed flag, written in
	 * the same order by serializeMemoryPoolMeasure.
	 */
	private Measure<?> deserializeMemoryPoolMeasure(MemoryPoolMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = pis.nextBuffer(1 + 1 + 1 + 1);
		m = new MemoryPoolMeasure();
		m.setJvmId(buffer.get());
		m.setPoolId(buffer.get());
		m.setPoolAttributeId(buffer.get());
		m.setAutoSubscribed(buffer.getBoolean());

		return m;
	}

	/**
	 * Reads domain, attribute name, path expression and aggregation type as string references,
	 * then the key property count. The aggregation type is stored as text and mapped back with
	 * AggrType.valueOf, which throws IllegalArgumentException for a name that is not a constant.
	 */
	private Measure<?> deserializeJmxMeasure(JmxMeasure m, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		m = new JmxMeasure();
		int numberOfKeyProperties;
		ReadableBufferInterface buffer = pis.nextBuffer(60);
		m.getConfig().setDomain(pri.resolveString(buffer.getLong()));
		m.getConfig().setAttributeName(pri.resolveString(buffer.getLong()));
		m.getConfig().setPathExpression(pri.resolveString(buffer.getLong()));
		m.getConfig()
				.setAggregationType(AggrType.valueOf(pri.resolveString(buffer.getLong())));
		numberOfKeyProperties = buffer.getInt();

		// Each key property is a key reference, a value reference and an exclude flag, added to
		// the config's list in stored order.
		buffer = pis.nextBuffer(numberOfKeyProperties * 9 * 2);
		for (int i = 0; i < numberOfKeyProperties; i++) {
			String key = pri.resolveString(buffer.getLong());
			String value = pri.resolveString(buffer.getLong());
			boolean exclude = buffer.getBoolean();
			m.getConfig().getKeyProperties()
					.add(new JmxMeasureConfig.KeyValuePair(key, value, exclude));
		}

		return m;
	}

	/**
	 * Payload starts with 13 bytes: the schedule id reference, the subscribed flag and the item
	 * count. Each configuration item then takes 8 + 8 + 1 = 17 bytes, so 2 items need 34 bytes.
	 */
	private Measure<?> deserializeMonitorMeasure(MonitorMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:

			m = new MonitorMeasure();
			int itemsSize;
			ReadableBufferInterface buffer = pis.nextBuffer(1 + 8 + 4);
			String monitorScheduleId = pri.resolveString(buffer.getLong());
			boolean subscribed = buffer.getBoolean();
			m.getConfig().setMonitorScheduleId(monitorScheduleId);
			m.getConfig().setSubscribed(subscribed);
			itemsSize = buffer.getInt();

			buffer = pis.nextBuffer((8 + 8 + 1) * itemsSize);
			for (int i = 0; i < itemsSize; i++) {
				String key = pri.resolveString(buffer.getLong());
				String value = pri.resolveString(buffer.getLong());
				boolean optional = buffer.getBoolean();
				m.getConfig().getConfigurationItems()
						.add(new MonitorMeasureConfig.ConfigurationItem(key, value, optional));
			}
			return m;
		}
	}

	/**
	 * Three string references, 24 bytes: performance object, counter and instance. The measure
	 * argument is not used; a new instance is filled and returned.
	 */
	private Measure<?> deserializePerfMonMeasure(PerfMonMeasure measure,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver)
			throws IOException {
		PerfMonMeasure m = new PerfMonMeasure();
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(3 * 8);
		m.getConfig().setPerformanceObject(resolver.resolveString(buffer.getLong()));
		m.getConfig().setPerformanceCounter(resolver.resolveString(buffer.getLong()));
		m.getConfig().setInstance(resolver.resolveString(buffer.getLong()));
		return m;
	}

	/**
	 * The payload is a single 4-byte metric id stored in the config.
	 */
	private Measure<?> deserializeProcessPerformanceMeasure(ProcessPerformanceMeasure measure,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver)
			throws IOException {
		ProcessPerformanceMeasure m = new ProcessPerformanceMeasure();
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(4);
		m.getConfig().setMetricId(buffer.getInt());
		return m;
	}

	/**
	 * Reads the performance counter and statistic value references and the module path length,
	 * then one 8-byte name reference per module, appended to the module path in stored order.
	 */
	private Measure<?> deserializePmiMeasure(PmiMeasure measure,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver)
			throws IOException {
		PmiMeasure m = new PmiMeasure();
		int numElements;
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(61);
		m.getConfig().setPerformanceCounter(resolver.resolveString(buffer.getLong()));
		m.getConfig()
				.setStatisticValue(resolver.resolveString(buffer.getLong()));
		numElements = buffer.getInt();

		buffer = bufferDispenser.nextBuffer(numElements * 8);
		for (int i = 0; i < numElements; i++) {
			String name = resolver.resolveString(buffer.getLong());
			m.getConfig().getModulePath()
					.add(new PmiMeasureConfig.ModuleName(name));
		}
		return m;
	}

	/**
	 * Two raw bytes: JVM id, then garbage collector id.
	 */
	private Measure<?> deserializeGarbageCollectionMeasure(GarbageCollectionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = pis.nextBuffer(1 + 1);
		m = new GarbageCollectionMeasure();
		m.setJvmId(buffer.get());
		m.setGarbageCollectorId(buffer.get());
		return m;

	}

	/**
	 * A 4-byte event id followed by the value type stored as the enum constant's name, resolved
	 * from a string reference.
	 */
	private Measure<?> deserializeEventStatisticsMeasure(EventStatisticsMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = pis.nextBuffer(4 + 8);
		m = new EventStatisticsMeasure();

		m.setEventId(buffer.getInt());

		String valueTypeString = pri.resolveString(buffer.getLong());
		// An unknown name is caught so the record still loads, with the value type left as the new
		// instance has it; the message is logged only when this logger's own level is exactly
		// FINE, not when the level is inherited.
		try {
			m.setValueType(EventStatisticsMeasure.ValueType.valueOf(valueTypeString));
		} catch (IllegalArgumentException iae) {
			if (logger.getLevel() == Level.FINE) {
				logger.log(Level.FINE, "Converting valueType " + valueTypeString + "cause an excepton:" + iae);
			}

		}
		return m;
	}

	/**
	 * 28 bytes for class, method and EJB type references plus the argument count, then 8 bytes per
	 * argument type; 2 arguments give chunks of 28 and 16 bytes. The measure is built only after
	 * all arguments are read because the constructor takes the array.
	 */
	private Measure<?> deserializeEjbMeasure(EjbMeasure m, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		int argumentTypesSize;
		String[] argumentTypes;
		ReadableBufferInterface buffer = pis.nextBuffer(8 * 3 + 4);
		String className = pri.resolveString(buffer.getLong());
		String methodName = pri.resolveString(buffer.getLong());
		String ejbType = pri.resolveString(buffer.getLong());
		argumentTypesSize = buffer.getInt();

		buffer = pis.nextBuffer(8 * argumentTypesSize);
		argumentTypes = new String[argumentTypesSize];
		for (int i = 0; i < argumentTypesSize; i++) {
			argumentTypes[i] = pri.resolveString(buffer.getLong());
		}
		m = new EjbMeasure(className, methodName, argumentTypes, ejbType);
		return m;

	}

	/**
	 * Layouts up to 8 store only the SQL reference and its match mode; from 9 on two matching
	 * flags follow.
	 */
	private Measure<?> deserializeJdbcMeasure(JdbcMeasure m, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		String sql;

		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:

			// The 8-byte SQL reference comes first, then the StringMatch ordinal byte.
			ReadableBufferInterface buffer = pis.nextBuffer(1 + 8);
			sql = pri.resolveString(buffer.getLong());
			m = new JdbcMeasure(sql);
			m.setSqlMatch(StringMatch.values()[buffer.get()]);

			break;
		default:
			// 11 bytes: SQL reference, match ordinal, case-sensitive flag, ignore-whitespace flag,
			// the same two flags serializeJdbcMeasure adds from version 9.
			buffer = pis.nextBuffer(1 + 8 + 1 + 1);
			sql = pri.resolveString(buffer.getLong());
			m = new JdbcMeasure(sql);
			m.setSqlMatch(StringMatch.values()[buffer.get()]);
			m.setMatchCaseSensitive(buffer.getBoolean());
			m.setMatchIgnoreWhitespaces(buffer.getBoolean());

		}
		return m;

	}

	/**
	 * Layouts up to 5 store 8 + 1 + 1 + 1 + 1 + 8 + 1 + 8 = 29 bytes; from 6 on a UsedMethod
	 * ordinal byte follows, making 30 bytes.
	 */
	private Measure<?> deserializeJmsMeasure(JmsMeasure m, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		String destinationName;
		StringMatch destinationNameMatch;
		Measure.Match match;
		boolean matchCaseSensitive;
		boolean matchIgnoreWhiteSpaces;
		String valueToMatch;
		Measure.Evaluation evaluation;
		String taggedRegex;
		Measure.UsedMethod usedMethod;

		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1 + 1 + 1 + 1 + 8 + 1 + 8);
			destinationName = pri.resolveString(buffer.getLong());
			m = new JmsMeasure(destinationName);
			destinationNameMatch = StringMatch.values()[buffer.get()];
			match = Measure.Match.values()[buffer.get()];
			matchCaseSensitive = buffer.getBoolean();
			matchIgnoreWhiteSpaces = buffer.getBoolean();
			valueToMatch = pri.resolveString(buffer.getLong());
			evaluation = Measure.Evaluation.values()[buffer.get()];
			taggedRegex = pri.resolveString(buffer.getLong());
			m.setDestinationNameMatch(destinationNameMatch);
			m.setMatch(match);
			m.setMatchCaseSensitive(matchCaseSensitive);
			m.setMatchIgnoreWhitespaces(matchIgnoreWhiteSpaces);
			m.setValueToMatch(valueToMatch);
			m.setEvaluation(evaluation);
			m.setTaggedRegex(taggedRegex);

			break;
		default:
			buffer = pis.nextBuffer(8 + 1 + 1 + 1 + 1 + 8 + 1 + 8 + 1);
			destinationName = pri.resolveString(buffer.getLong());
			m = new JmsMeasure(destinationName);
			destinationNameMatch = StringMatch.values()[buffer.get()];
			match = Measure.Match.values()[buffer.get()];
			matchCaseSensitive = buffer.getBoolean();
			matchIgnoreWhiteSpaces = buffer.getBoolean();
			valueToMatch = pri.resolveString(buffer.getLong());
			evaluation = Measure.Evaluation.values()[buffer.get()];
			taggedRegex = pri.resolveString(buffer.getLong());
			usedMethod = Measure.UsedMethod.values()[buffer.get()];
			m.setDestinationNameMatch(destinationNameMatch);
			m.setMatch(match);
			m.setMatchCaseSensitive(matchCaseSensitive);
			m.setMatchIgnoreWhitespaces(matchIgnoreWhiteSpaces);
			m.setValueToMatch(valueToMatch);
			m.setEvaluation(evaluation);
			m.setTaggedRegex(taggedRegex);
			m.setUsedMethod(usedMethod);
		}
		return m;

	}

	/**
	 * 9 bytes: the lookup name reference, then its StringMatch ordinal; the name goes to the
	 * constructor, the match to a setter.
	 */
	private Measure<?> deserializeJndiMeasure(JndiMeasure m, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		String lookupName;
		StringMatch lookupNameMatch;
		switch (getEffectiveMinorVersion()) {
		default:

			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1);
			lookupName = pri.resolveString(buffer.getLong());
			lookupNameMatch = StringMatch.values()[buffer.get()];
			m = new JndiMeasure(lookupName);
			m.setLookupNameMatch(lookupNameMatch);
		}
		return m;

	}

	/**
	 * The source measure is not stored inline: an 8-byte logical position is resolved through
	 * resolveMeasure into a MeasureReference, and a 1-byte threshold severity ordinal follows.
	 */
	private Measure<?> deserializeViolationMeasure(ViolationMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		long sourceMeasureLogicalPosition;
		MeasureReference sourceMeasureReference;
		RuleConditionConfig.ThresholdSeverityType thresholdSeverity;

		ReadableBufferInterface buffer = pis.nextBuffer(8);
		sourceMeasureLogicalPosition = buffer.getLong();
		sourceMeasureReference = pri.resolveMeasure(MeasureReference.class, sourceMeasureLogicalPosition);
		m = new ViolationMeasure(sourceMeasureReference);
		buffer = pis.nextBuffer(1);
		thresholdSeverity = RuleConditionConfig.ThresholdSeverityType.fromOrd(buffer.get());
		m.setThresholdSeverity(thresholdSeverity);
		return m;

	}

	/**
	 * Same 9-byte layout as a violation measure: logical position of the source measure, then the
	 * severity ordinal.
	 */
	private Measure<?> deserializeErrorDetectionMeasure(ErrorDetectionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		long sourceMeasureLogicalPosition;
		MeasureReference sourceMeasureReference;
		RuleConditionConfig.ThresholdSeverityType thresholdSeverity;

		ReadableBufferInterface buffer = pis.nextBuffer(8);
		sourceMeasureLogicalPosition = buffer.getLong();
		sourceMeasureReference = pri.resolveMeasure(MeasureReference.class, sourceMeasureLogicalPosition);
		buffer = pis.nextBuffer(1);
		m = new ErrorDetectionMeasure(sourceMeasureReference);
		thresholdSeverity = RuleConditionConfig.ThresholdSeverityType.fromOrd(buffer.get());
		m.setThresholdSeverity(thresholdSeverity);
		return m;

	}

	/**
	 * Reads the dividend and divisor as logical positions resolved to measure references, then a
	 * MeasureType ordinal that selects the rate class. The typed variants keep an operand only
	 * when it resolved and its measure's config has the expected config class.
	 */
	private Measure<?> deserializeRateMeasure(AbstractRateMeasure<?> m,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface resolver)
			throws IOException {
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(8);
		MeasureReference dividend = resolver.resolveMeasure(MeasureReference.class, buffer.getLong());
		bufferDispenser.nextBuffer(8);
		MeasureReference divisor = resolver.resolveMeasure(MeasureReference.class, buffer.getLong());
		bufferDispenser.nextBuffer(1);
		// Unlike the header, this type byte is mapped through MeasureType.values(), so an
		// out-of-range byte throws ArrayIndexOutOfBoundsException.
		MeasureType rateMeasureType = MeasureType.values()[buffer.get()];

		// For a JMX rate, each operand must carry a JmxMeasureConfig; an unresolved or mismatched
		// operand is logged at WARNING and left unset, and the rate measure is returned either
		// way.
		if (MeasureType.JmxRateMeasure.equals(rateMeasureType)) {
			JmxRateMeasure rateMeasure = new JmxRateMeasure();
			if (dividend == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (((CoreMeasureInterface<?>) dividend.getDataObjectReadOnly())
					.getConfig() instanceof JmxMeasureConfig) {
				rateMeasure.setDividend(dividend);
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure has inconsitent type. Ignoring measure");
				}
			}

			if (divisor == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (((CoreMeasureInterface<?>) divisor.getDataObjectReadOnly())
					.getConfig() instanceof JmxMeasureConfig) {
				rateMeasure.setDivisor(divisor);
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Divisor measure of rate measure has inconsitent type. Ignoring measure");
				}
			}
			return rateMeasure;
		} else if (MeasureType.PmiRateMeasure.equals(rateMeasureType)) {

			PmiRateMeasure rateMeasure = new PmiRateMeasure();
			if (dividend == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (((CoreMeasureInterface<?>) dividend.getDataObjectReadOnly())
					.getConfig() instanceof PmiMeasureConfig) {
				rateMeasure.setDividend(dividend);
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure has inconsitent type. Ignoring measure");
				}
			}

			if (divisor == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (((CoreMeasureInterface<?>) divisor.getDataObjectReadOnly())
					.getConfig() instanceof PmiMeasureConfig) {
				rateMeasure.setDivisor(divisor);
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Divisor measure of rate measure has inconsitent type. Ignoring measure");
				}
			}
			return rateMeasure;
		} else if (MeasureType.PerfMonRateMeasure.equals(rateMeasureType)) {
			PerfMonRateMeasure rateMeasure = new PerfMonRateMeasure();
			if (dividend == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (((CoreMeasureInterface<?>) dividend.getDataObjectReadOnly())
					.getConfig() instanceof PerfMonMeasureConfig) {
				rateMeasure.setDividend(dividend);
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure has inconsitent type. Ignoring measure");
				}
			}

			if (divisor == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Dividend measure of rate measure was not resolved.");
				}
			} else if (((CoreMeasureInterface<?>) divisor.getDataObjectReadOnly())
					.getConfig() instanceof PerfMonMeasureConfig) {
				rateMeasure.setDivisor(divisor);
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Divisor measure of rate measure has inconsitent type. Ignoring measure");
				}
			}
			return rateMeasure;
		} else if (MeasureType.RateMeasure.equals(rateMeasureType)) {
			RateMeasure rateMeasure = new RateMeasure();
			rateMeasure.setDividend(dividend);
			rateMeasure.setDivisor(divisor);
			return rateMeasure;
		} else {
			// unknown type: fall back to a plain measure
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid type of rate measure resolved: " + rateMeasureType
						+ ". Falling back to default measure.");
			}
			return new Measure<>();
		}
	}

	/**
	 * 10 bytes: throwable class reference, its match ordinal and the exception type ordinal.
	 */
	private Measure<?> deserializeExceptionMeasure(ExceptionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		String throwableClass;
		StringMatch throwableClassMatch;
		ExceptionMeasure.ExceptionType exceptionType;

		switch (getEffectiveMinorVersion()) {
		default:

			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1 + 1);
			throwableClass = pri.resolveString(buffer.getLong());
			m = new ExceptionMeasure(throwableClass);
			throwableClassMatch = StringMatch.values()[buffer.get()];
			m.setThrowableClassMatch(throwableClassMatch);
			exceptionType = ExceptionMeasure.ExceptionType.fromOrd(buffer.get());
			m.setExceptionType(exceptionType);

			// From version 15 on, a message reference and its StringMatch ordinal follow, as
			// serializeExceptionMeasure writes them.
			if (getEffectiveMinorVersion() >= 15) {
				pis.nextBuffer(8 + 1);

				String message = pri.resolveString(buffer.getLong());
				m.setMessage(message);

				StringMatch messageMatch = StringMatch.values()[buffer.get()];
				m.setMessageMatch(messageMatch);
			}
		}
		return m;

	}

	/**
	 * Three pairs of string reference and StringMatch ordinal, for level, logger name and message:
	 * 3 × 9 = 27 bytes.
	 */
	private Measure<?> deserializeLoggingMeasure(LoggingMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		String loggingLevel;
		StringMatch loggingLevelMatch;
		String loggingName;
		StringMatch loggingNameMatch;
		String loggingMessage;
		StringMatch loggingMessageMatch;

		switch (getEffectiveMinorVersion()) {
		default:
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1 + 8 + 1 + 8 + 1);
			loggingLevel = pri.resolveString(buffer.getLong());
			m = new LoggingMeasure();
			m.setLoggingLevel(loggingLevel);
			loggingLevelMatch = StringMatch.values()[buffer.get()];
			m.setLoggingLevelMatch(loggingLevelMatch);
			loggingName = pri.resolveString(buffer.getLong());
			m.setLoggingName(loggingName);
			loggingNameMatch = StringMatch.values()[buffer.get()];
			m.setLoggingNameMatch(loggingNameMatch);
			loggingMessage = pri.resolveString(buffer.getLong());
			m.setLoggingMessage(loggingMessage);
			loggingMessageMatch = StringMatch.values()[buffer.get()];
			m.setLoggingMessageMatch(loggingMessageMatch);

			break;
		}
		return m;

	}

	/**
	 * 10 bytes: transaction name reference, then the numerical and aggregate-groups flags.
	 */
	private Measure<?> deserializeTransactionMeasure(TransactionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		String transactionName;
		boolean numerical;
		boolean aggregateGroups;

		switch (getEffectiveMinorVersion()) {
		default:

			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1 + 1);
			transactionName = pri.resolveString(buffer.getLong());
			numerical = buffer.getBoolean();
			aggregateGroups = buffer.getBoolean();
			m = new TransactionMeasure(transactionName);
			m.setNumerical(numerical);
			m.setAggregateGroups(aggregateGroups);
			return m;
		}
	}

	/**
	 * Read in three chunks that serializeMethodMeasure writes as one: 20 bytes for names and
	 * argument count, 8 per argument type, then a 28-byte tail. With 2 arguments that is 20 + 16 +
	 * 28 = 64 bytes.
	 */
	private Measure<?> deserializeMethodMeasure(MethodMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		String className;
		String methodName;
		int argumentTypesSize;
		List<String> argumentTypes;
		switch (getEffectiveMinorVersion()) {
		default:
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 8 + 4);
			className = pri.resolveString(buffer.getLong());
			methodName = pri.resolveString(buffer.getLong());
			argumentTypesSize = buffer.getInt();

			buffer = pis.nextBuffer(8 * argumentTypesSize);
			argumentTypes = new ArrayList<>(argumentTypesSize);
			for (int i = 0; i < argumentTypesSize; i++) {
				argumentTypes.add(pri.resolveString(buffer.getLong()));
			}

			// The tail: argument number, match, two matching flags, value reference, evaluation,
			// class and method name match modes, used method, tagged regex reference and the
			// match-any-argument flag.
			buffer = pis.nextBuffer(4 + 1 + 1 + 1 + 8 + 1 + 1 + 1 + 1 + 8 + 1);
			m = new MethodMeasure(className, methodName, argumentTypes);
			m.setArgumentNoToMatch(buffer.getInt());
			m.setMatch(Measure.Match.values()[buffer.get()]);
			m.setMatchCaseSensitive(buffer.getBoolean());
			m.setMatchIgnoreWhitespaces(buffer.getBoolean());
			m.setValueToMatch(pri.resolveString(buffer.getLong()));
			m.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			m.setClassNameMatch(StringMatch.values()[buffer.get()]);
			m.setMethodNameMatch(StringMatch.values()[buffer.get()]);
			m.setUsedMethod(Measure.UsedMethod.values()[buffer.get()]);
			m.setTaggedRegex(pri.resolveString(buffer.getLong()));
			m.setMatchAnyArgument(buffer.getBoolean());
			return m;
		}

	}

	/**
	 * Both version branches read the same 70-byte block; they differ only in the optional sections
	 * that follow it.
	 */
	private Measure<?> deserializeWebrequestMeasure(WebrequestMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		String uri;
		String query;
		StringMatch uriMatch;
		StringMatch queryMatch;
		String servletArgument;
		Measure.Match match;
		boolean matchCaseSensitive;
		boolean matchIgnoreWhiteSpaces;
		String valueToMatch;
		Measure.Evaluation evaluation;
		WebrequestMeasure.ServletGroupMeasurement servletGroupMeasurement;
		WebrequestMeasure.Tagging tagging;
		String taggedRegex;
		boolean includeQuery;
		String referrer;
		StringMatch referrerMatch;
		String errorPage;
		StringMatch errorPageMatch;
		WebrequestMeasure.WebrequestOccurrence occurrence;
		boolean webServer;
		GeoDetailLevel geoDetailLevel;
		Measure.UsedMethod usedMethod;

		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// Summing the parts gives 70 bytes, the same block serializeWebrequestMeasure writes.
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 8 + 1 + 1 + 8 + 1 + 1 + 1 + 8 + 1 + 1 + 1 + 1 + 8 + 1
					+ 8 + 1 + 8 + 1 + 1 + 1);
			uri = pri.resolveString(buffer.getLong());
			query = pri.resolveString(buffer.getLong());
			m = new WebrequestMeasure(uri, query);
			uriMatch = StringMatch.values()[buffer.get()];
			m.setUriMatch(uriMatch);
			queryMatch = StringMatch.values()[buffer.get()];
			m.setQueryMatch(queryMatch);
			servletArgument = pri.resolveString(buffer.getLong());
			m.setServletArgument(servletArgument);
			match = Measure.Match.values()[buffer.get()];
			m.setMatch(match);
			matchCaseSensitive = buffer.getBoolean();
			m.setMatchCaseSensitive(matchCaseSensitive);
			matchIgnoreWhiteSpaces = buffer.getBoolean();
			m.setMatchIgnoreWhitespaces(matchIgnoreWhiteSpaces);
			valueToMatch = pri.resolveString(buffer.getLong());
			m.setValueToMatch(valueToMatch);
			evaluation = Measure.Evaluation.values()[buffer.get()];
			m.setEvaluation(evaluation);
			buffer.get(); // unused byte
			servletGroupMeasurement = WebrequestMeasure.ServletGroupMeasurement.values()[buffer.get()];
			m.setServletGroupMeasurement(servletGroupMeasurement);
			tagging = WebrequestMeasure.Tagging.values()[buffer.get()];
			m.setTagging(tagging);
			taggedRegex = pri.resolveString(buffer.getLong());
			m.setTaggedRegex(taggedRegex);
			includeQuery = buffer.getBoolean();
			m.setIncludeQuery(includeQuery);
			referrer = pri.resolveString(buffer.getLong());
			m.setReferrer(referrer);
			referrerMatch = StringMatch.values()[buffer.get()];
			m.setReferrerMatch(referrerMatch);
			errorPage = pri.resolveString(buffer.getLong());
			m.setErrorPage(errorPage);
			errorPageMatch = StringMatch.values()[buffer.get()];
			m.setErrorPageMatch(errorPageMatch);
			// The occurrence is decoded with fromOrd, while most other enums here index values()
			// directly.
			occurrence = WebrequestMeasure.WebrequestOccurrence.fromOrd(buffer.get());
			m.setOccurrence(occurrence);
			webServer = buffer.getBoolean();
			m.setWebServer(webServer);

			// Layouts 3 to 5 in this branch append the geo detail level byte and its custom
			// tracking rules.
			if (getEffectiveMinorVersion() >= 3) {
				buffer = pis.nextBuffer(1);
				// The level byte builds a new GeoDetailLevel, which readGeoDetailTracking then
				// fills with its per-key rules.
				geoDetailLevel = new GeoDetailLevel(GeoDetailLevelEnum.values()[buffer.get()]);

				readGeoDetailTracking(pis, pri, geoDetailLevel);

				m.setGeoDetailLevel(geoDetailLevel);
			}

			break;
		// Layouts 6 and later.
		default:
			buffer = pis.nextBuffer(8 + 8 + 1 + 1 + 8 + 1 + 1 + 1 + 8 + 1 + 1 + 1 + 1 + 8 + 1 + 8 + 1 + 8 + 1 + 1
					+ 1);
			uri = pri.resolveString(buffer.getLong());
			query = pri.resolveString(buffer.getLong());
			m = new WebrequestMeasure(uri, query);
			uriMatch = StringMatch.values()[buffer.get()];
			m.setUriMatch(uriMatch);
			queryMatch = StringMatch.values()[buffer.get()];
			m.setQueryMatch(queryMatch);
			servletArgument = pri.resolveString(buffer.getLong());
			m.setServletArgument(servletArgument);
			match = Measure.Match.values()[buffer.get()];
			m.setMatch(match);
			matchCaseSensitive = buffer.getBoolean();
			m.setMatchCaseSensitive(matchCaseSensitive);
			matchIgnoreWhiteSpaces = buffer.getBoolean();
			m.setMatchIgnoreWhitespaces(matchIgnoreWhiteSpaces);
			valueToMatch = pri.resolveString(buffer.getLong());
			m.setValueToMatch(valueToMatch);
			evaluation = Measure.Evaluation.values()[buffer.get()];
			m.setEvaluation(evaluation);
			buffer.get(); // unused byte
			servletGroupMeasurement = WebrequestMeasure.ServletGroupMeasurement.values()[buffer.get()];
			m.setServletGroupMeasurement(servletGroupMeasurement);
			tagging = WebrequestMeasure.Tagging.values()[buffer.get()];
			m.setTagging(tagging);
			taggedRegex = pri.resolveString(buffer.getLong());
			m.setTaggedRegex(taggedRegex);
			includeQuery = buffer.getBoolean();
			m.setIncludeQuery(includeQuery);
			referrer = pri.resolveString(buffer.getLong());
			m.setReferrer(referrer);
			referrerMatch = StringMatch.values()[buffer.get()];
			m.setReferrerMatch(referrerMatch);
			errorPage = pri.resolveString(buffer.getLong());
			m.setErrorPage(errorPage);
			errorPageMatch = StringMatch.values()[buffer.get()];
			m.setErrorPageMatch(errorPageMatch);
			occurrence = WebrequestMeasure.WebrequestOccurrence.fromOrd(buffer.get());
			m.setOccurrence(occurrence);
			webServer = buffer.getBoolean();
			m.setWebServer(webServer);

			if (getEffectiveMinorVersion() >= 3) {
				buffer = pis.nextBuffer(1);
				geoDetailLevel = new GeoDetailLevel(GeoDetailLevelEnum.values()[buffer.get()]);

				readGeoDetailTracking(pis, pri, geoDetailLevel);

				m.setGeoDetailLevel(geoDetailLevel);
			}

			// The check holds for every version reaching this branch, so the UsedMethod byte is
			// read for all of them.
			if (getEffectiveMinorVersion() >= 6) {
				buffer = pis.nextBuffer(1);
				usedMethod = Measure.UsedMethod.values()[buffer.get()];
				m.setUsedMethod(usedMethod);
			}

			break;

		}
		return m;

	}

	/**
	 * Layouts up to 5 store 8 + 8 + 1 + 1 + 8 = 26 bytes; from 6 on a UsedMethod ordinal byte
	 * follows, making 27.
	 */
	private Measure<?> deserializeWebServiceMeasure(WebServiceMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		String endPoint;
		String operationName;
		StringMatch endPointMatch;
		StringMatch operationNameMatch;
		String taggedRegex;
		Measure.UsedMethod usedMethod;

		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 8 + 1 + 1 + 8);
			endPoint = pri.resolveString(buffer.getLong());
			operationName = pri.resolveString(buffer.getLong());
			m = new WebServiceMeasure(endPoint, operationName);
			endPointMatch = StringMatch.values()[buffer.get()];
			m.setEndPointMatch(endPointMatch);
			operationNameMatch = StringMatch.values()[buffer.get()];
			m.setOperationNameMatch(operationNameMatch);
			taggedRegex = pri.resolveString(buffer.getLong());
			m.setTaggedRegex(taggedRegex);
			break;
		default:
			buffer = pis.nextBuffer(8 + 8 + 1 + 1 + 8 + 1);
			endPoint = pri.resolveString(buffer.getLong());
			operationName = pri.resolveString(buffer.getLong());
			m = new WebServiceMeasure(endPoint, operationName);
			endPointMatch = StringMatch.values()[buffer.get()];
			m.setEndPointMatch(endPointMatch);
			operationNameMatch = StringMatch.values()[buffer.get()];
			m.setOperationNameMatch(operationNameMatch);
			taggedRegex = pri.resolveString(buffer.getLong());
			m.setTaggedRegex(taggedRegex);
			usedMethod = Measure.UsedMethod.values()[buffer.get()];
			m.setUsedMethod(usedMethod);

			break;
		}
		return m;

	}

	/**
	 * One 40-byte chunk. Matching and evaluation settings are written into the matcher and
	 * evaluation objects the new measure hands out, so they are fetched before reading.
	 */
	private Measure<?> deserializeEndUserActionMeasure(EndUserActionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new EndUserActionMeasure();
			MeasureMatcher matcher = m.getMatcher();
			MeasureEvaluation measureEvaluation = m.getEvaluation();
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1 + 8 + 1 + 1 + 1 + 1 + 8 + 1 + 1 + 1 + 8);
			m.setActionName(pri.resolveString(buffer.getLong()));
			m.setActionNameMatch(StringMatch.values()[buffer.get()]);
			m.setActionType(pri.resolveString(buffer.getLong()));
			m.setActionTypeMatch(StringMatch.values()[buffer.get()]);
			matcher.setMatch(Measure.Match.values()[buffer.get()]);
			matcher.setMatchCaseSensitive(buffer.getBoolean());
			matcher.setMatchIgnoreWhitespaces(buffer.getBoolean());
			matcher.setValueToMatch(pri.resolveString(buffer.getLong()));
			measureEvaluation.setEvaluation(Measure.Evaluation.values()[buffer.get()]);
			// The user agent level and geo level bytes are both ordinals; here the geo level is
			// stored as a bare enum with no custom tracking rules following.
			m.setUserAgentDetailLevel(toUserAgentDetailLevel(buffer.get()));
			m.setGeoDetailLevel(GeoDetailLevelEnum.values()[buffer.get()]);
			measureEvaluation.setTaggedRegex(pri.resolveString(buffer.getLong()));

		}
		return m;

	}

	/**
	 * Maps an ordinal byte to the user agent detail level; an out-of-range byte throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private WebrequestMeasure.UserAgentDetailLevel toUserAgentDetailLevel(byte b) {
		return WebrequestMeasure.UserAgentDetailLevel.values()[b];
	}

	/**
	 * 27 bytes: page title, URI and query, each a string reference followed by its StringMatch
	 * ordinal. Title and match go to the constructor, the rest to setters.
	 */
	private Measure<?> deserializeEndUserPageMeasure(EndUserPageMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1 + 8 + 1 + 8 + 1);
			String pageTitle = pri.resolveString(buffer.getLong());
			StringMatch pageTitleMatch = StringMatch.values()[buffer.get()];
			String uri = pri.resolveString(buffer.getLong());
			StringMatch uriMatch = StringMatch.values()[buffer.get()];
			String query = pri.resolveString(buffer.getLong());
			StringMatch queryMatch = StringMatch.values()[buffer.get()];

			m = new EndUserPageMeasure(pageTitle, pageTitleMatch);
			m.setUri(uri);
			m.setUriMatch(uriMatch);
			m.setQuery(query);
			m.setQueryMatch(queryMatch);
		}
		return m;

	}

	/**
	 * A single tech type byte passed to the constructor.
	 */
	private Measure<?> deserializeTierSubPathMeasure(TierSubPathMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			byte techType = pis.nextBuffer(1).get();
			m = new TierSubPathMeasure(techType);
		}
		return m;

	}

	/**
	 * Sections accumulate with the version: four level bytes and an 18-byte action matcher always,
	 * then an 11-byte measure matcher and 9-byte evaluation from 1, geo tracking rules from 2, and
	 * app version settings from 17.
	 */
	private Measure<?> deserializeEndUserVisitMeasure(EndUserVisitMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			ReadableBufferInterface buffer = pis.nextBuffer(4);

			m = new EndUserVisitMeasure();

			// Geo level, user agent level, operating system level and experience zone, one byte
			// each.
			m.setGeoDetailLevel(new GeoDetailLevel(GeoDetailLevelEnum.values()[buffer.get()]));
			m.setUserAgentDetailLevel(toUserAgentDetailLevel(buffer.get()));
			m.setOperatingSystemDetailLevel(WebrequestMeasure.OperatingSystemDetailLevel.fromOrd(buffer.get()));
			m.setExperienceZone(Zone.fromOrdinalSave(buffer.get()));

			readActionMatcher(m.getActionMatcher(), pis, pri);

			if (getEffectiveMinorVersion() >= 1) {
				readMeasureMatcher(m.getMeasureMatcher(), pis, pri);
				readMeasureEvaluation(m.getMeasureEvaluation(), pis, pri);
			}

			if (getEffectiveMinorVersion() >= 2) {
				readGeoDetailTracking(pis, pri, m.getGeoDetailLevel());
			}

			// From 17 on, one app type byte precedes two 9-byte version matchers, for app version
			// and build version.
			if (getEffectiveMinorVersion() >= 17) {
				buffer = pis.nextBuffer(1);
				m.getAppVersionLevel()
						.setSelectedAppType(AppVersionDetailLevel.AppVersionType.values()[buffer.get()]);
				readVersionMatcher(m.getAppVersionLevel().getAppVersionMatcher(), pis, pri);
				readVersionMatcher(m.getAppVersionLevel().getAppBuildVersionMatcher(), pis, pri);
			}

		}
		return m;

	}

	/**
	 * One error type byte, four 9-byte matchers, then 5 bytes for the error code and its
	 * comparison mode: 1 + 36 + 5 = 42 bytes.
	 */
	private Measure<?> deserializeMobileErrorMeasure(MobileErrorMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new MobileErrorMeasure();

			m.setMobileErrorType(MobileErrorMeasure.MobileErrorType.fromOrd(pis.nextBuffer(1).get()));

			readStringMatcher(m.getActionNameMatcher(), pis, pri);
			readVersionMatcher(m.getAppVersionMatcher(), pis, pri);
			readStringMatcher(m.getMessageMatcher(), pis, pri);
			readStringMatcher(m.getErrorNameMatcher(), pis, pri);

			ReadableBufferInterface buffer = pis.nextBuffer(4 + 1);
			m.setErrorCodeValue(buffer.getInt());
			m.setErrorCodeValueComparison(VersionComparison.fromOrd(buffer.get()));
		}
		return m;

	}

	/**
	 * 9 bytes: path reference, then the match mode decoded with StringMatch.fromOrd.
	 */
	private Measure<?> deserializePhpMeasure(PhpMeasure m, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		String path;
		StringMatch pathMatch;

		switch (getEffectiveMinorVersion()) {
		default:

			m = new PhpMeasure();
			ReadableBufferInterface buffer = pis.nextBuffer(8 + 1);
			path = pri.resolveString(buffer.getLong());
			m.setPath(path);
			pathMatch = StringMatch.fromOrd(buffer.get());
			m.setPathMatch(pathMatch);

			return m;
		}
	}

	/**
	 * A Hadoop measure has no payload, so nothing is read and a fresh instance is returned.
	 */
	private Measure<?> deserializeHadoopMeasure(HadoopMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> readableBufferDispenser, PrimitiveResolverInterface pri)
			throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			return new HadoopMeasure();
		}
	}

	/**
	 * Four 9-byte string matchers; from 16 on a fifth for the error type follows, taking the
	 * payload from 36 to 45 bytes.
	 */
	private Measure<?> deserializePhpErrorMeasure(PhpErrorMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new PhpErrorMeasure();

			readStringMatcher(m.getErrorMessageMatcher(), pis, pri);
			readStringMatcher(m.getExceptionClassMatcher(), pis, pri);
			readStringMatcher(m.getThrowingClassMatcher(), pis, pri);
			readStringMatcher(m.getThrowingMethodMatcher(), pis, pri);
			if (getEffectiveMinorVersion() >= 16) {
				readStringMatcher(m.getErrorTypeMatcher(), pis, pri);
			}
		}
		return m;

	}

	/**
	 * Info matcher, one severity byte, action name and type matchers: 28 bytes, plus a 27-byte
	 * page matcher from version 12.
	 */
	private Measure<?> deserializeEndUserErrorMeasure(EndUserErrorMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new EndUserErrorMeasure();

			readStringMatcher(m.getInfoMatcher(), pis, pri);
			m.setSeverity(ClientServerConstants.Severity.fromOrdinal(pis.nextBuffer(1).get()));
			readStringMatcher(m.getActionNameMatcher(), pis, pri);
			readStringMatcher(m.getActionTypeMatcher(), pis, pri);

			if (getEffectiveMinorVersion() >= 12) {
				readPageMatcher(m.getPageMatch(), pis, pri);
			}
		}
		return m;

	}

	/**
	 * Only the 14-byte browser performance section.
	 */
	private Measure<?> deserializeBrowserPerformanceMeasure(BrowserPerformanceMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:

			m = new BrowserPerformanceMeasure();

			readBrowserPerformanceSection(pri, pis, m);

			return m;
		}
	}

	/**
	 * The 14-byte section, then 18 bytes for trigger and function name, each match byte before its
	 * reference.
	 */
	private Measure<?> deserializeBrowserPerformanceJavaScriptMeasure(BrowserPerformanceJavaScriptMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new BrowserPerformanceJavaScriptMeasure();

			readBrowserPerformanceSection(pri, pis, m);

			ReadableBufferInterface buffer = pis.nextBuffer(1 + 8 + 1 + 8);
			m.setTriggerMatch(StringMatch.fromOrd(buffer.get()));
			m.setTrigger(pri.resolveString(buffer.getLong()));
			m.setFunctionNameMatch(StringMatch.fromOrd(buffer.get()));
			m.setFunctionName(pri.resolveString(buffer.getLong()));
		}
		return m;
	}

	/**
	 * The 14-byte section, then 20 bytes: response code and content type, each match byte before
	 * its reference, plus request and response source bytes.
	 */
	private Measure<?> deserializeBrowserPerformanceNetworkMeasure(BrowserPerformanceNetworkMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new BrowserPerformanceNetworkMeasure();

			readBrowserPerformanceSection(pri, pis, m);

			ReadableBufferInterface buffer = pis.nextBuffer(1 + 8 + 1 + 8 + 1 + 1);
			m.setResponseCodeMatch(StringMatch.fromOrd(buffer.get()));
			m.setResponseCode(pri.resolveString(buffer.getLong()));
			m.setContentTypeMatch(StringMatch.fromOrd(buffer.get()));
			m.setContentType(pri.resolveString(buffer.getLong()));
			m.setRequestSource(BrowserPerformanceNetworkMeasure.RequestSource.fromOrd(buffer.get()));
			m.setResponseSource(BrowserPerformanceNetworkMeasure.ResponseSource.fromOrd(buffer.get()));
		}
		return m;
	}

	/**
	 * Only the 14-byte browser performance section.
	 */
	private Measure<?> deserializeBrowserPerformanceRenderingMeasure(BrowserPerformanceRenderingMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new BrowserPerformanceRenderingMeasure();

			readBrowserPerformanceSection(pri, pis, m);
		}
		return m;
	}

	/**
	 * The 14-byte section, then 18 bytes for class and method name, each match byte before its
	 * reference.
	 */
	private Measure<?> deserializeBrowserPerformanceServerMeasure(BrowserPerformanceServerMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new BrowserPerformanceServerMeasure();

			readBrowserPerformanceSection(pri, pis, m);

			ReadableBufferInterface buffer = pis.nextBuffer(1 + 8 + 1 + 8);
			m.setClassNameMatch(StringMatch.fromOrd(buffer.get()));
			m.setClassName(pri.resolveString(buffer.getLong()));
			m.setMethodNameMatch(StringMatch.fromOrd(buffer.get()));
			m.setMethodName(pri.resolveString(buffer.getLong()));
		}
		return m;
	}

	/**
	 * Has the most version-dependent layout. After criterion and splitting bitset come two action
	 * matchers and two page matchers, the apdex zone and a list of transformation regexes; from 4
	 * on resource and duration settings; then fields added at 14, 18, 19, 21 and 22.
	 */
	private Measure<?> deserializeEndUserPageActionMeasure(EndUserPageActionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		m = new EndUserPageActionMeasure();

		// 5 bytes: evaluation criterion ordinal and a 4-byte splitting bitset.
		ReadableBufferInterface buffer = pis.nextBuffer(1 + 4);
		m.setEvaluationCriterion(EndUserPageActionMeasure.EvaluationCriterion.fromOrd(buffer.get()));
		m.setSplittingBitset(buffer.getInt());

		// 2 × 18 bytes of action matchers and 2 × 27 bytes of page matchers, in the order the
		// writer emits them.
		readActionMatcher(m.getActionMatch(), pis, pri);
		readActionMatcher(m.getCustomActionMatch(), pis, pri);
		readPageMatcher(m.getSourcePageMatch(), pis, pri);
		readPageMatcher(m.getTargetPageMatch(), pis, pri);

		buffer = pis.nextBuffer(1 + 4);
		m.setApdexZone(Zone.fromOrd(buffer.get()));

		// Each regex is a 4-byte key and an 8-byte string reference, so 2 regexes need 24 bytes; a
		// count of 0 or less requests no chunk.
		int transformationRegexesSize = buffer.getInt();
		if (transformationRegexesSize > 0) {
			buffer = pis.nextBuffer(transformationRegexesSize * (4 + 8));
			for (int i = 0; i < transformationRegexesSize; ++i) {
				m.setTransformationRegex(buffer.getInt(), pri.resolveString(buffer.getLong()));
			}
		}

		// Layouts below 4 have no resource or duration section at all.
		if (getEffectiveMinorVersion() >= 4) {
			// Layouts 4 to 7 request 25 bytes here: five leading booleans that are read and
			// dropped, three ints and an 8-byte URL slot.
			if (getEffectiveMinorVersion() < 8) {
				// five unused flags precede the resource settings
				buffer = pis.nextBuffer(5 * 1 + 4 * 3 + 8);
				buffer.getBoolean();
				buffer.getBoolean();
				buffer.getBoolean();
				buffer.getBoolean();
				buffer.getBoolean();
			} else {
				// From 8 on the chunk is 20 bytes, without the five booleans.
				buffer = pis.nextBuffer(4 * 3 + 8);
			}
			m.setResourceType(EndUserPageActionMeasure.ResourceType.fromOrdinal(buffer.getInt()));
			m.setDurationType(EndUserPageActionMeasure.DurationType.fromOrdinal(buffer.getInt()));
			m.setDurationThreshold(buffer.getInt());

			// From 7 on the URL is a separate 9-byte string matcher and the chunk's last 8 bytes
			// are not read; for 4 to 6 they hold the URL reference, matched with
			// StringMatch.equals.
			if (getEffectiveMinorVersion() >= 7) {
				readStringMatcher(m.getUrlMatcher(), pis, pri);
			} else {
				String url = pri.resolveString(buffer.getLong());
				m.getUrlMatcher().setPattern(url);
				m.getUrlMatcher().setMatch(StringMatch.equals);
			}
		}

		// From 14 on an 8-byte slot is requested and left unread, then the ADK value matcher
		// follows.
		if (getEffectiveMinorVersion() >= 14) {
			buffer = pis.nextBuffer(8);
			readStringMatcher(m.getAdkValueMatcher(), pis, pri);
		}

		// Layouts 18 to 21 carry one extra byte that is read and discarded;
		// serializeEndUserPageActionMeasure writes 0 there, and from 22 on the byte is gone.
		if (getEffectiveMinorVersion() >= 18) {
			if (getEffectiveMinorVersion() < 22) {
				buffer = pis.nextBuffer(1);
				buffer.get();
			}
		}

		// From 19 on, the metadata id as a string reference.
		if (getEffectiveMinorVersion() >= 19) {
			buffer = pis.nextBuffer(8);
			m.setMetaDataId(pri.resolveString(buffer.getLong()));
		}

		// From 21 on, the metadata evaluation ordinal.
		if (getEffectiveMinorVersion() >= 21) {
			buffer = pis.nextBuffer(1);
			m.setMetadataEvaluation(Measure.Evaluation.fromOrd(buffer.get()));
		}

		// From 22 on, the category ordinal closes the payload.
		if (getEffectiveMinorVersion() >= 22) {
			buffer = pis.nextBuffer(1);
			m.setCategory(EndUserPageActionMeasure.Category.fromOrdinal(buffer.get()));
		}

		return m;
	}

	/**
	 * A 9-byte media URL matcher, then 8 bytes for splitting bitset and media type ordinal, plus a
	 * transformation regex reference from version 14.
	 */
	private Measure<?> deserializeEndUserStreamingMediaMeasure(EndUserStreamingMediaMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		m = new EndUserStreamingMediaMeasure();

		readStringMatcher(m.getMediaUrlMatch(), pis, pri);

		ReadableBufferInterface buffer = pis.nextBuffer(2 * 4);
		m.setSplittingBitset(buffer.getInt());
		m.setMediaType(EndUserStreamingMediaMeasure.MediaType.fromOrdinal(buffer.getInt()));

		if (getEffectiveMinorVersion() >= 14) {
			buffer = pis.nextBuffer(8);
			m.setTransformationRegex(pri.resolveString(buffer.getLong()));
		}
		return m;
	}

	/**
	 * A 9-byte name matcher, then 9 bytes for the root-actions-only flag and the transformation
	 * regex reference.
	 */
	private Measure<?> deserializeMobileActionMeasure(MobileActionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new MobileActionMeasure();
			readStringMatcher(m.getNameMatcher(), pis, pri);
			ReadableBufferInterface buffer = pis.nextBuffer(1 + 8);
			m.setCountOnlyRootActions(buffer.getBoolean());
			m.setTransformationRegex(pri.resolveString(buffer.getLong()));

			return m;
		}
	}

	/**
	 * Two 9-byte string matchers, URI then response code.
	 */
	private Measure<?> deserializeMobileWebRequestResponseTimeMeasure(MobileWebRequestResponseTimeMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			m = new MobileWebRequestResponseTimeMeasure();
			readStringMatcher(m.getUriMatcher(), pis, pri);
			readStringMatcher(m.getResponseCodeMatcher(), pis, pri);

			return m;
		}
	}

	/**
	 * Reads the 9-byte string matcher layout used throughout: the 8-byte pattern reference first,
	 * then the match mode byte. It fills the matcher passed in rather than creating one.
	 */
	private void readStringMatcher(StringMatcher stringMatcher, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = pis.nextBuffer(8 + 1);
		stringMatcher.setPattern(pri.resolveString(buffer.getLong()));
		stringMatcher.setMatch(StringMatch.fromOrd(buffer.get()));
	}

	/**
	 * 18 bytes: name matcher, then type matcher.
	 */
	private void readActionMatcher(ActionMatcher actionMatcher,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		readStringMatcher(actionMatcher.getNameMatcher(), pis, pri);
		readStringMatcher(actionMatcher.getTypeMatcher(), pis, pri);
	}

	/**
	 * 27 bytes: title, URI and query matchers, in that order.
	 */
	private void readPageMatcher(PageMatcher pageMatcher, BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri) throws IOException {
		readStringMatcher(pageMatcher.getTitleMatcher(), pis, pri);
		readStringMatcher(pageMatcher.getUriMatcher(), pis, pri);
		readStringMatcher(pageMatcher.getQueryMatcher(), pis, pri);
	}

	/**
	 * 9 bytes, but in the opposite order to a string matcher: the compare mode byte comes first,
	 * then the version pattern reference.
	 */
	private void readVersionMatcher(VersionMatcher versionMatcher,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = pis.nextBuffer(1 + 8);
		versionMatcher.setCompareMode(VersionComparison.fromOrd(buffer.get()));
		versionMatcher.setVersionPattern(pri.resolveString(buffer.getLong()));
	}

	/**
	 * 14 bytes: match mode byte, section name reference, section type as a 4-byte int and the
	 * notify flag. It takes the base type, so every browser performance subclass shares it.
	 */
	private void readBrowserPerformanceSection(PrimitiveResolverInterface pri,
			BufferDispenserInterface<ReadableBufferInterface> pis, BrowserPerformanceMeasure measure)
			throws IOException {
		ReadableBufferInterface buffer = pis.nextBuffer(1 + 8 + 4 + 1);
		measure.setSectionNameMatch(StringMatch.fromOrd(buffer.get()));
		measure.setSectionName(pri.resolveString(buffer.getLong()));
		measure.setSectionType(buffer.getInt());
		measure.setNotifyTestDataCenter(buffer.getBoolean());
	}

	/**
	 * 11 bytes: match ordinal, case-sensitive flag, ignore-whitespace flag, value-to-match
	 * reference.
	 */
	private void readMeasureMatcher(MeasureMatcher measureMatcher,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = pis.nextBuffer(1 + 1 + 1 + 8);
		measureMatcher.setMatch(Measure.Match.fromOrd(buffer.get()));
		measureMatcher.setMatchCaseSensitive(buffer.getBoolean());
		measureMatcher.setMatchIgnoreWhitespaces(buffer.getBoolean());
		measureMatcher.setValueToMatch(pri.resolveString(buffer.getLong()));
	}

	/**
	 * 9 bytes: evaluation ordinal, then the tagged regex reference.
	 */
	private void readMeasureEvaluation(MeasureEvaluation measureEvaluation,
			BufferDispenserInterface<ReadableBufferInterface> pis, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = pis.nextBuffer(1 + 8);
		measureEvaluation.setEvaluation(Measure.Evaluation.fromOrd(buffer.get()));
		measureEvaluation.setTaggedRegex(pri.resolveString(buffer.getLong()));
	}

	/**
	 * Reads a 4-byte rule count, then 9 bytes per rule, a key reference and a level byte, each
	 * applied to the given GeoDetailLevel via updateTrackingDetail. Two rules take 4 + 18 = 22
	 * bytes.
	 */
	private void readGeoDetailTracking(BufferDispenserInterface<ReadableBufferInterface> pis,
			PrimitiveResolverInterface pri, GeoDetailLevel geoDetailLevel) throws IOException {
		ReadableBufferInterface buffer;
		int size;
		buffer = pis.nextBuffer(4);
		size = buffer.getInt();

		// A count of 0, which serializeGeoDetailTracking writes for missing or empty rules,
		// requests no further chunk.
		if (size > 0) {
			buffer = pis.nextBuffer(size * (8 + 1));
			for (int i = 0; i < size; i++) {
				geoDetailLevel.updateTrackingDetail(pri.resolveString(buffer.getLong()),
						GeoDetailLevelEnum.fromOrd(buffer.get()));
			}
		}
	}

	/**
	 * 37 bytes: transaction name reference and match, call type byte, then LPAR, job name and
	 * tagged regex references with LPAR and job match bytes, and the group measurement byte last:
	 * 8 + 1 + 1 + 8 + 1 + 8 + 1 + 8 + 1.
	 */
	private void serializeCicsTransactionMeasure(CicsTransactionMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(37);
		buffer.putLong(primitiveEmitter.emitString(measure.getTransactionName()));
		buffer.put((byte) measure.getTransactionNameMatch().ordinal());
		buffer.put((byte) measure.getTransactionCallType().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getLpar()));
		buffer.put((byte) measure.getLparMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getJobName()));
		buffer.put((byte) measure.getJobNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getTaggedRegex()));
		buffer.put((byte) measure.getGroupMeasurement().ordinal());
	}

	/**
	 * Reads the 37-byte CICS layout field by field in write order, then applies all values to a
	 * new instance.
	 */
	private Measure<?> deserializeCicsTransactionMeasure(CicsTransactionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface pri)
			throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			String transactionName;
			StringMatch transactionNameMatch;
			AbstractZosTransactionNodeAttachment.TransactionCallType transactionCallType;
			String lpar;
			StringMatch lparMatch;
			String jobName;
			StringMatch jobNameMatch;
			String taggedRegex;
			CicsTransactionMeasure.CicsGroupMeasurement groupMeasurement;
			ReadableBufferInterface buffer;
			buffer = bufferDispenser.nextBuffer(37);
			transactionName = pri.resolveString(buffer.getLong());
			transactionNameMatch = StringMatch.values()[buffer.get()];
			transactionCallType = AbstractZosTransactionNodeAttachment.TransactionCallType.fromOrd(buffer.get());
			lpar = pri.resolveString(buffer.getLong());
			lparMatch = StringMatch.values()[buffer.get()];
			jobName = pri.resolveString(buffer.getLong());
			jobNameMatch = StringMatch.values()[buffer.get()];
			taggedRegex = pri.resolveString(buffer.getLong());
			groupMeasurement = CicsTransactionMeasure.CicsGroupMeasurement.fromOrd(buffer.get());
			m = new CicsTransactionMeasure();
			m.setTransactionName(transactionName);
			m.setTransactionNameMatch(transactionNameMatch);
			m.setTransactionCallType(transactionCallType);
			m.setLpar(lpar);
			m.setLparMatch(lparMatch);
			m.setJobName(jobName);
			m.setJobNameMatch(jobNameMatch);
			m.setTaggedRegex(taggedRegex);
			m.setGroupMeasurement(groupMeasurement);
			return m;
		}
	}

	/**
	 * 46 bytes: transaction name and match, call type, then job name, IMS name and system id, each
	 * with its match byte, then the tagged regex and group measurement.
	 */
	private void serializeImsTransactionMeasure(ImsTransactionMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(46);
		buffer.putLong(primitiveEmitter.emitString(measure.getTransactionName()));
		buffer.put((byte) measure.getTransactionNameMatch().ordinal());
		buffer.put((byte) measure.getTransactionCallType().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getJobName()));
		buffer.put((byte) measure.getJobNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getImsName()));
		buffer.put((byte) measure.getImsNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getSysId()));
		buffer.put((byte) measure.getSysIdMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getTaggedRegex()));
		buffer.put((byte) measure.getGroupMeasurement().ordinal());
	}

	/**
	 * Reads the 46-byte IMS transaction layout in write order; the group measurement byte is
	 * decoded with the CICS group measurement enum.
	 */
	private Measure<?> deserializeImsTransactionMeasure(ImsTransactionMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface pri)
			throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			String transactionName;
			StringMatch transactionNameMatch;
			AbstractZosTransactionNodeAttachment.TransactionCallType transactionCallType;
			String jobName;
			StringMatch jobNameMatch;
			String imsName;
			StringMatch imsNameMatch;
			String sysId;
			StringMatch sysIdMatch;
			String taggedRegex;
			CicsTransactionMeasure.CicsGroupMeasurement groupMeasurement;
			ReadableBufferInterface buffer;

			buffer = bufferDispenser.nextBuffer(46);
			transactionName = pri.resolveString(buffer.getLong());
			transactionNameMatch = StringMatch.values()[buffer.get()];
			transactionCallType = AbstractZosTransactionNodeAttachment.TransactionCallType.fromOrd(buffer.get());
			jobName = pri.resolveString(buffer.getLong());
			jobNameMatch = StringMatch.values()[buffer.get()];
			imsName = pri.resolveString(buffer.getLong());
			imsNameMatch = StringMatch.values()[buffer.get()];
			sysId = pri.resolveString(buffer.getLong());
			sysIdMatch = StringMatch.values()[buffer.get()];
			taggedRegex = pri.resolveString(buffer.getLong());
			groupMeasurement = CicsTransactionMeasure.CicsGroupMeasurement.fromOrd(buffer.get());
			m = new ImsTransactionMeasure();
			m.setTransactionName(transactionName);
			m.setTransactionNameMatch(transactionNameMatch);
			m.setTransactionCallType(transactionCallType);
			m.setJobName(jobName);
			m.setJobNameMatch(jobNameMatch);
			m.setImsName(imsName);
			m.setImsNameMatch(imsNameMatch);
			m.setSysId(sysId);
			m.setSysIdMatch(sysIdMatch);
			m.setTaggedRegex(taggedRegex);
			m.setGroupMeasurement(groupMeasurement);
			return m;
		}
	}

	/**
	 * 45 bytes: PSB name, job name, IMS name and system id, each a reference followed by its match
	 * byte, then the tagged regex reference and the group measurement byte.
	 */
	private void serializeImsApplicationMeasure(ImsApplicationMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(45);
		buffer.putLong(primitiveEmitter.emitString(measure.getPsbName()));
		buffer.put((byte) measure.getPsbNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getJobName()));
		buffer.put((byte) measure.getJobNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getImsName()));
		buffer.put((byte) measure.getImsNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getSysId()));
		buffer.put((byte) measure.getSysIdMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measure.getTaggedRegex()));
		buffer.put((byte) measure.getGroupMeasurement().ordinal());
	}

	/**
	 * Reads the 45-byte IMS application layout in write order, again decoding the last byte with
	 * the CICS group measurement enum.
	 */
	private Measure<?> deserializeImsApplicationMeasure(ImsApplicationMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface pri)
			throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			String psbName;
			StringMatch psbNameMatch;
			String jobName;
			StringMatch jobNameMatch;
			String imsName;
			StringMatch imsNameMatch;
			String sysId;
			StringMatch sysIdMatch;
			String taggedRegex;
			CicsTransactionMeasure.CicsGroupMeasurement groupMeasurement;
			ReadableBufferInterface buffer;

			buffer = bufferDispenser.nextBuffer(45);
			psbName = pri.resolveString(buffer.getLong());
			psbNameMatch = StringMatch.values()[buffer.get()];
			jobName = pri.resolveString(buffer.getLong());
			jobNameMatch = StringMatch.values()[buffer.get()];
			imsName = pri.resolveString(buffer.getLong());
			imsNameMatch = StringMatch.values()[buffer.get()];
			sysId = pri.resolveString(buffer.getLong());
			sysIdMatch = StringMatch.values()[buffer.get()];
			taggedRegex = pri.resolveString(buffer.getLong());
			groupMeasurement = CicsTransactionMeasure.CicsGroupMeasurement.fromOrd(buffer.get());
			m = new ImsApplicationMeasure();
			m.setPsbName(psbName);
			m.setPsbNameMatch(psbNameMatch);
			m.setJobName(jobName);
			m.setJobNameMatch(jobNameMatch);
			m.setImsName(imsName);
			m.setImsNameMatch(imsNameMatch);
			m.setSysId(sysId);
			m.setSysIdMatch(sysIdMatch);
			m.setTaggedRegex(taggedRegex);
			m.setGroupMeasurement(groupMeasurement);
			return m;
		}
	}

	/**
	 * The BT key uses putFileReference rather than putLong, and the reader uses getFileReference
	 * to match. The 11-byte measure matcher and the 9-byte evaluation follow, 28 bytes in all.
	 */
	private void serializeBtValueMeasure(BtValueMeasure measure,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8);
		buffer.putFileReference(primitiveEmitter.emitString(measure.getBtKey()));
		serializeMeasureMatcher(measure.getMeasureMatcher(), bufferDispenser, primitiveEmitter);
		serializeMeasureEvaluation(measure.getMeasureEvaluation(), bufferDispenser, primitiveEmitter);
	}

	/**
	 * Reads the BT key through getFileReference, then the measure matcher and evaluation into the
	 * new measure's own objects.
	 */
	private Measure<?> deserializeBtValueMeasure(BtValueMeasure m,
			BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface pri)
			throws IOException {
		switch (getEffectiveMinorVersion()) {
		default:
			String btKey;
			ReadableBufferInterface buffer;

			buffer = bufferDispenser.nextBuffer(8);
			btKey = pri.resolveString(buffer.getFileReference());
			m = new BtValueMeasure();
			m.setBtKey(btKey);
			readMeasureMatcher(m.getMeasureMatcher(), bufferDispenser, pri);
			readMeasureEvaluation(m.getMeasureEvaluation(), bufferDispenser, pri);
			return m;
		}
	}

	/**
	 * Writes one record: header, optional measure payload, then tags. It always uses the 66-byte
	 * header, the layout the read side expects from 13 on and below 10; version-dependent fields
	 * inside the payload follow getEffectiveMinorVersion().
	 */
	@Override
	public void serialize(MeasureReferenceInterface<?> item,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {

		MeasureInterface<?> m = item.getMeasure();

		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(HEADER_SIZE_V13);

		// The measure type ordinal goes first because deserialize needs it to pick the payload
		// reader.
		buffer.put((byte) item.getMeasureType().ordinal());
		buffer.putLong(primitiveEmitter.emitString(item.getAgentName()));
		buffer.putLong(primitiveEmitter.emitString(item.getAgentHost()));
		buffer.putLong(primitiveEmitter.emitString(item.getKeyId()));
		buffer.putLong(primitiveEmitter.emitString(item.getParentKeyId()));
		buffer.putLong(primitiveEmitter.emitString(item.getCollectorId()));
		buffer.putLong(primitiveEmitter.emitString(item.getApplication()));
		buffer.putLong(primitiveEmitter.emitString(item.getMetricKeyId()));
		buffer.putLong(primitiveEmitter.emitString(item.getMetricGroupKeyId()));
		// The measure payload is written between the header's flag byte and the tag count, so its
		// bytes sit exactly where deserialize reads them.
		if (m != null) {
			buffer.putBoolean(true);
			serializeMeasure(m, bufferDispenser, primitiveEmitter);
		} else {
			buffer.putBoolean(false);
		}

		// tags; a count of -1 means there are no tags
		buffer = bufferDispenser.nextBuffer(4);
		// A null tag map is written as -1 and an empty one as 0, which readTags turns back into
		// null and an empty map.
		Map<String, Object> tags = item.getTags();
		if (tags != null) {
			int tagsSize = tags.size();
			buffer.putInt(tagsSize);

			bufferDispenser.nextBuffer(tagsSize * (8 + 2 + 8));
			for (Map.Entry<String, Object> e : tags.entrySet()) {
				// The counter starts at the announced size and drops once per visited entry; it
				// can only go below zero when more entries are iterated than were counted, and the
				// write then aborts with IllegalArgumentException.
				if (tagsSize-- < 0) {
					throw new IllegalArgumentException("no of tags increased during writing");
				}

				// entries with a null key or value are skipped
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}

				buffer.putLong(primitiveEmitter.emitString(e.getKey()));

				Object v = e.getValue();
				// Type codes 0 for String, 2 for Long and 1 for Double, each followed by an 8-byte
				// value or string reference, as readTags expects.
				if (v instanceof String) {
					buffer.putShort((short) 0);
					buffer.putLong(primitiveEmitter.emitString((String) v));
				} else if (v instanceof Long) {
					buffer.putShort((short) 2);
					buffer.putLong((Long) v);
				} else if (v instanceof Double) {
					buffer.putShort((short) 1);
					buffer.putDouble((Double) v);
				} else {
					// Any other value type aborts with IllegalArgumentException after earlier tags
					// have already been written.
					throw new IllegalArgumentException("unsupported measure value type: " + v.getClass().getName());
				}
			}
			// After all entries the counter is 0 when the map held the announced number; a
			// positive rest means fewer entries were visited, and the write aborts.
			if (tagsSize > 0) {
				throw new IllegalArgumentException("wrote less tags than originally announced");
			}
		} else {
			buffer.putInt(-1);
		}
	}

	/**
	 * Writes the shared part of a measure in the order deserializeMeasure reads it: the 68-byte
	 * leading block, source groups, the flags chunk, source applications, and finally the
	 * type-specific payload.
	 */
	private void serializeMeasure(MeasureInterface<?> m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// 68 bytes, the same leading block every read band requests.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(
				4 // metrics id
						+ 1 // userDefined
						+ 8 * 4 // lowerWarning, lowerSevere, upperWarning, upperSevere
						+ 8 // description
						+ 4 * 3 // Red, Green, Blue
						+ 1 // DisplayUnit enum ordinal
						+ 1 // Rate enum ordinal
						+ 4 // displayAggregations int
						+ 1 // aggregated boolean
						+ 4 // number of source groups
		);

		// The metric is written as the 4-byte id returned by emitMetric, which resolveMetric maps
		// back on read.
		buffer.putInt(primitiveEmitter.emitMetric(m.getMetricReference()));
		buffer.putBoolean(m.isUserdefined());
		buffer.putDouble(m.getThresholdLowerWarning());
		buffer.putDouble(m.getThresholdLowerSevere());
		buffer.putDouble(m.getThresholdUpperWarning());
		buffer.putDouble(m.getThresholdUpperSevere());
		buffer.putLong(primitiveEmitter.emitString(m.getDescription()));
		RgbColor color = m.getRgbColor();
		// A missing colour is replaced by new RgbColor(0), so three ints are written in every
		// case.
		if (color == null) {
			color = new RgbColor(0);
		}
		buffer.putInt(color.getRed());
		buffer.putInt(color.getGreen());
		buffer.putInt(color.getBlue());
		buffer.put((byte) m.getDisplayUnit().ordinal());
		buffer.put((byte) m.getRate().ordinal());
		buffer.putInt(m.getDisplayAggregations());
		buffer.putBoolean(m.isAggregated());

		// The group count is written into the leading block, then one 8-byte key reference per
		// group in the set's iteration order; 3 groups take 24 bytes.
		Set<AgentGroupReference> sourceGroupIds = m.getSourceGroupReferences();
		buffer.putInt(sourceGroupIds.size());
		buffer = bufferDispenser.nextBuffer(8 * sourceGroupIds.size());
		for (AgentGroupReference id : sourceGroupIds) {
			buffer.putLong(primitiveEmitter.emitString(id.getKeyId()));
		}

		// The chunk is sized for five flag bytes plus error type, severity, app aggregation and
		// the application count; how many flags are actually written depends on the version checks
		// below.
		buffer = bufferDispenser.nextBuffer(1 + 1 + 1 + 1 + 1 // flags
				+ 1 + 1 // error type, error severity
				+ 1 // application aggregated
				+ 4 // number of source applications
		);

		buffer.putBoolean(m.isChartable());
		// The stored value is true whatever the measure's own setting is.
		buffer.putBoolean(true); // startChartOnZero
		buffer.putBoolean(m.isCalculatePercentiles());
		// Path aggregation from 20 on and baselines from 11 on, written after percentiles in the
		// order the 20+ read band expects.
		if (getEffectiveMinorVersion() >= 20) {
			buffer.putBoolean(m.isPathAggregatePercentiles());
		}
		if (getEffectiveMinorVersion() >= 11) {
			buffer.putBoolean(m.isCalculateBaselines());
		}
		// The error type byte is the ordinal for the serialization version, which
		// getSerializationVersion derives from the minor version, rather than the plain enum
		// ordinal.
		buffer.put((byte) m.getErrorType().ordinalVersionSecure(getSerializationVersion()));
		buffer.put((byte) m.getErrorEvaluationSeverity().ordinal()); // error severity
		buffer.putBoolean(m.isApplicationAggregated()); // app aggregated
		// Source applications are written in set iteration order, count first, then one 8-byte
		// reference each.
		Set<String> sourceApplications = m.getSourceApplications();
		buffer.putInt(sourceApplications.size());
		buffer = bufferDispenser.nextBuffer(8 * sourceApplications.size());
		for (String app : sourceApplications) {
			buffer.putLong(primitiveEmitter.emitString(app));
		}
		// The type-specific payload is written last, where deserializeMeasure calls
		// deserializeMeasureByType.
		serializeMeasureByClass(m, bufferDispenser, primitiveEmitter);
	}

	/**
	 * Dispatches on the exact runtime class, so a subclass of a listed measure class is not
	 * matched and ends in the IOException below. Classes with an empty branch write no payload,
	 * matching readers that construct those types without reading.
	 */
	private void serializeMeasureByClass(MeasureInterface<?> m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		Class<?> clazz = m.getClass();

		if (clazz.equals(ApiMeasure.class)) {
			serializeApiMeasure((ApiMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(MemoryPoolMeasure.class)) {
			serializeMemoryPoolMeasure((MemoryPoolMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(JvmStatMeasure.class)) {
			// nop
		} else if (clazz.equals(EventStatisticsMeasure.class)) {
			serializeEventStatisticsMeasure((EventStatisticsMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(GarbageCollectionMeasure.class)) {
			serializeGarbageCollectionMeasure((GarbageCollectionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(EjbMeasure.class)) {
			serializeEjbMeasure((EjbMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(JdbcMeasure.class)) {
			serializeJdbcMeasure((JdbcMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(JmsMeasure.class)) {
			serializeJmsMeasure((JmsMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(JndiMeasure.class)) {
			serializeJndiMeasure((JndiMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(ViolationMeasure.class)) {
			serializeViolationMeasure((ViolationMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(ErrorDetectionMeasure.class)) {
			serializeErrorDetectionMeasure((ErrorDetectionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(JmxRateMeasure.class) || clazz.equals(PmiRateMeasure.class)
				|| clazz.equals(PerfMonRateMeasure.class) || clazz.equals(RateMeasure.class)) {
			serializeRateMeasure((AbstractRateMeasure<?>) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(ExceptionMeasure.class)) {
			serializeExceptionMeasure((ExceptionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(LoggingMeasure.class)) {
			serializeLoggingMeasure((LoggingMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(TransactionMeasure.class)) {
			serializeTransactionMeasure((TransactionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(JmxMeasure.class)) {
			serializeJmxMeasure((JmxMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(PmiMeasure.class)) {
			serializePmiMeasure((PmiMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(PerfMonMeasure.class)) {
			serializePerfMonMeasure((PerfMonMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(MonitorMeasure.class)) {
			serializeMonitorMeasure((MonitorMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(MethodMeasure.class)) {
			serializeMethodMeasure((MethodMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(WebrequestMeasure.class)) {
			serializeWebrequestMeasure((WebrequestMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(WebServiceMeasure.class)) {
			serializeWebServiceMeasure((WebServiceMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(EndUserActionMeasure.class)) {
			serializeEndUserActionMeasure((EndUserActionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(EndUserPageMeasure.class)) {
			serializeEndUserPageMeasure((EndUserPageMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(TierSubPathMeasure.class)) {
			serializeTierSubPathMeasure((TierSubPathMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(EndUserVisitMeasure.class)) {
			serializeEndUserVisitMeasure((EndUserVisitMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(EndUserErrorMeasure.class)) {
			serializeEndUserErrorMeasure((EndUserErrorMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(ProcessPerformanceMeasure.class)) {
			serializeProcessPerformanceMeasure((ProcessPerformanceMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(HostPerformanceMeasure.class)) {
			// size = 0

		} else if (clazz.equals(WebserverMeasure.class)) {
			// size = 0

		} else if (clazz.equals(BrowserPerformanceMeasure.class)) {
			serializeBrowserPerformanceMeasure((BrowserPerformanceMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(BrowserPerformanceJavaScriptMeasure.class)) {
			serializeBrowserPerformanceJavaScriptMeasure((BrowserPerformanceJavaScriptMeasure) m, bufferDispenser,
					primitiveEmitter);
		} else if (clazz.equals(BrowserPerformanceNetworkMeasure.class)) {
			serializeBrowserPerformanceNetworkMeasure((BrowserPerformanceNetworkMeasure) m, bufferDispenser,
					primitiveEmitter);
		} else if (clazz.equals(BrowserPerformanceRenderingMeasure.class)) {
			serializeBrowserPerformanceRenderingMeasure((BrowserPerformanceRenderingMeasure) m, bufferDispenser,
					primitiveEmitter);
		} else if (clazz.equals(BrowserPerformanceServerMeasure.class)) {
			serializeBrowserPerformanceServerMeasure((BrowserPerformanceServerMeasure) m, bufferDispenser,
					primitiveEmitter);
		} else if (clazz.equals(EndUserPageActionMeasure.class)) {
			serializeEndUserPageActionMeasure((EndUserPageActionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(MobileActionMeasure.class)) {
			serializeMobileActionMeasure((MobileActionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(MobileWebRequestResponseTimeMeasure.class)) {
			serializeMobileWebRequestResponseTimeMeasure((MobileWebRequestResponseTimeMeasure) m, bufferDispenser,
					primitiveEmitter);
		} else if (clazz.equals(CicsTransactionMeasure.class)) {
			serializeCicsTransactionMeasure((CicsTransactionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(BtValueMeasure.class)) {
			serializeBtValueMeasure((BtValueMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(EndUserStreamingMediaMeasure.class)) {
			serializeEndUserStreamingMediaMeasure((EndUserStreamingMediaMeasure) m, bufferDispenser,
					primitiveEmitter);
		} else if (clazz.equals(Measure.class)) {
			// size = 0, empty.

		} else if (clazz.equals(MobileErrorMeasure.class)) {
			serializeMobileErrorMeasure((MobileErrorMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(PhpErrorMeasure.class)) {
			serializePhpErrorMeasure((PhpErrorMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(PhpMeasure.class)) {
			serializePhpMeasure((PhpMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(HadoopMeasure.class)) {
			serializeHadoopMeasure((HadoopMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(ImsTransactionMeasure.class)) {
			serializeImsTransactionMeasure((ImsTransactionMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(ImsApplicationMeasure.class)) {
			serializeImsApplicationMeasure((ImsApplicationMeasure) m, bufferDispenser, primitiveEmitter);
		} else if (clazz.equals(DbOraclePerformanceMeasure.class)) {
			// size = 0

		} else if (clazz.equals(DbSqlServerPerformanceMeasure.class)) {
			// size = 0

		} else if (clazz.equals(DbMySQLPerformanceMeasure.class)) {
			// size = 0

		} else {
			// Unknown classes abort the record with an IOException after the header and shared
			// measure fields have been written.
			throw new IOException("Measure class " + clazz.getName() + " not supported!");
		}
	}

	/**
	 * 9 bytes: the API string reference, then its StringMatch ordinal.
	 */
	private void serializeApiMeasure(ApiMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getApi()));
		buffer.put((byte) m.getApiMatchCompatible().ordinal());
	}

	/**
	 * Four raw bytes, JVM id, pool id, attribute id and auto-subscribed flag, in the order
	 * deserializeMemoryPoolMeasure reads them.
	 */
	private void serializeMemoryPoolMeasure(MemoryPoolMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1 + 1 + 1);
		buffer.put(m.getJvmId());
		buffer.put(m.getPoolId());
		buffer.put(m.getPoolAttributeId());
		buffer.putBoolean(m.isAutoSubscribed());
	}

	/**
	 * A missing key property list is written as a count of 0. The aggregation type is stored as
	 * its toString() text, which the reader passes to AggrType.valueOf.
	 */
	private void serializeJmxMeasure(JmxMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		int keyPropertiesSize = m.getConfig().getKeyProperties() == null ? 0
				: m.getConfig().getKeyProperties().size();
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(61 + keyPropertiesSize * 9 * 2);
		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getDomain()));
		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getAttributeName()));
		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getPathExpression()));
		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getAggregationType().toString()));
		buffer.putInt(keyPropertiesSize);
		if (keyPropertiesSize > 0) {
			// Each key property is written as key reference, value reference and exclude flag.
			for (JmxMeasureConfig.KeyValuePair keyValuePair : m.getConfig().getKeyProperties()) {
				buffer.putLong(primitiveEmitter.emitString(keyValuePair.getKey()));
				buffer.putLong(primitiveEmitter.emitString(keyValuePair.getValue()));
				buffer.putBoolean(keyValuePair.isExclude());
			}
		}
	}

	/**
	 * A missing item list is written as a count of 0. The chunk holds the 13-byte head plus 17
	 * bytes per item, so 2 items take 47 bytes in one chunk, which the reader takes as 13 and then
	 * 34.
	 */
	private void serializeMonitorMeasure(MonitorMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		int configurationItemsSize = m.getConfig().getConfigurationItems() == null ? 0
				: m.getConfig().getConfigurationItems().size();
		WriteableBufferInterface buffer = bufferDispenser
				.nextBuffer(1 + 8 + 4 + configurationItemsSize * (8 + 8 + 1));

		buffer.putLong(
				primitiveEmitter.emitString(m.getConfig().getMonitorScheduleId()));
		buffer.putBoolean(m.getConfig().isSubscribed());
		buffer.putInt(configurationItemsSize);

		if (configurationItemsSize > 0) {
			for (MonitorMeasureConfig.ConfigurationItem configurationItem : m.getConfig()
					.getConfigurationItems()) {
				buffer.putLong(primitiveEmitter.emitString(configurationItem.getKey()));
				buffer.putLong(primitiveEmitter.emitString(configurationItem.getValue()));
				buffer.putBoolean(configurationItem.isOptional());
			}
		}
	}

	/**
	 * Three string references, 24 bytes: performance object, counter and instance.
	 */
	private void serializePerfMonMeasure(PerfMonMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 * 3);
		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getPerformanceObject()));
		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getPerformanceCounter()));
		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getInstance()));
	}

	/**
	 * The single 4-byte metric id from the config.
	 */
	private void serializeProcessPerformanceMeasure(ProcessPerformanceMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(4);
		buffer.putInt(m.getConfig().getMetricId());
	}

	/**
	 * A missing module path is written as a count of 0; otherwise each module name follows as an
	 * 8-byte reference.
	 */
	private void serializePmiMeasure(PmiMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		int modulePathSize = m.getConfig().getModulePath() == null ? 0
				: m.getConfig().getModulePath().size();
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(44 + modulePathSize * 8);

		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getPerformanceCounter()));
		buffer.putLong(primitiveEmitter.emitString(m.getConfig().getStatisticValue()));
		buffer.putInt(modulePathSize);
		if (modulePathSize > 0) {
			for (PmiMeasureConfig.ModuleName moduleName : m.getConfig().getModulePath()) {
				buffer.putLong(primitiveEmitter.emitString(moduleName.getName()));
			}
		}
	}

	/**
	 * The value type is written as its enum name() through a string reference, which the reader
	 * passes to ValueType.valueOf.
	 */
	private void serializeEventStatisticsMeasure(EventStatisticsMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(4 + 8);
		buffer.putInt(m.getEventId());
		buffer.putLong(primitiveEmitter.emitString(m.getValueType().name()));
	}

	/**
	 * Two raw bytes: JVM id, then garbage collector id.
	 */
	private void serializeGarbageCollectionMeasure(GarbageCollectionMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1);
		buffer.put(m.getJvmId());
		buffer.put(m.getGarbageCollectorId());
	}

	/**
	 * A null argument array is written as a count of 0. Everything goes into one chunk of 28 + 8n
	 * bytes, so 2 arguments take 44 bytes, which the reader takes as 28 and then 16.
	 */
	private void serializeEjbMeasure(EjbMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		int argumentTypesSize = m.getArgumentTypes() == null ? 0 : m.getArgumentTypes().length;
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 * 3 + 4 + argumentTypesSize * 8);
		buffer.putLong(primitiveEmitter.emitString(m.getClassName()));
		buffer.putLong(primitiveEmitter.emitString(m.getMethodName()));
		buffer.putLong(primitiveEmitter.emitString(m.getEjbType()));
		buffer.putInt(argumentTypesSize);
		if (argumentTypesSize > 0) {
			for (String s : m.getArgumentTypes()) {
				buffer.putLong(primitiveEmitter.emitString(s));
			}
		}
	}

	/**
	 * The SQL reference and match byte are always written; from version 9 the two matching flags
	 * follow in their own 2-byte chunk.
	 */
	private void serializeJdbcMeasure(JdbcMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {

		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getSql()));
		buffer.put((byte) m.getSqlMatch().ordinal());

		if (getEffectiveMinorVersion() >= 9) {
			buffer = bufferDispenser.nextBuffer(1 + 1);
			buffer.putBoolean(m.isMatchCaseSensitive());
			buffer.putBoolean(m.isMatchIgnoreWhitespaces());
		}
	}

	/**
	 * Writes the 30-byte layout, UsedMethod ordinal included, the same one the 6+ read branch
	 * expects.
	 */
	private void serializeJmsMeasure(JmsMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1 + 1 + 1 + 1 + 8 + 1 + 8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getDestinationName()));
		buffer.put((byte) m.getDestinationNameMatch().ordinal());
		buffer.put((byte) m.getMatch().ordinal());
		buffer.putBoolean(m.isMatchCaseSensitive());
		buffer.putBoolean(m.isMatchIgnoreWhitespaces());
		buffer.putLong(primitiveEmitter.emitString(m.getValueToMatch()));
		buffer.put((byte) m.getEvaluation().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getTaggedRegex()));
		buffer.put((byte) m.getUsedMethod().ordinal());
	}

	/**
	 * 9 bytes: lookup name reference, then its StringMatch ordinal.
	 */
	private void serializeJndiMeasure(JndiMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getLookupName()));
		buffer.put((byte) m.getLookupNameMatch().ordinal());
	}

	/**
	 * emitMeasure turns the source measure reference into the logical position that resolveMeasure
	 * maps back on read; it is called before the 9-byte chunk is requested.
	 */
	private void serializeViolationMeasure(ViolationMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		long sourceMeasureLogicalPosition = primitiveEmitter.emitMeasure(m.getSourceMeasureReference());

		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1);
		buffer.putLong(sourceMeasureLogicalPosition);
		buffer.put((byte) m.getThresholdSeverity().ordinal());
	}

	/**
	 * Same 9-byte layout as a violation measure: emitted source position, then severity ordinal.
	 */
	private void serializeErrorDetectionMeasure(ErrorDetectionMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1);
		buffer.putLong(primitiveEmitter.emitMeasure(m.getSourceMeasureReference()));
		buffer.put((byte) m.getThresholdSeverity().ordinal());
	}

	/**
	 * Missing operands are only logged at WARNING and are still passed to emitMeasure. The rate's
	 * own MeasureType ordinal is written last, the byte deserializeRateMeasure uses to pick the
	 * concrete class.
	 */
	private void serializeRateMeasure(AbstractRateMeasure<?> m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 8 + 1);

		if (m.getDividend() == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Dividend of rate measure is null");
			}
		}

		if (m.getDivisor() == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Divisor of rate measure is null");
			}
		}

		buffer.putLong(primitiveEmitter.emitMeasure(m.getDividend()));
		buffer.putLong(primitiveEmitter.emitMeasure(m.getDivisor()));
		buffer.put((byte) m.getMeasureType().ordinal());
	}

	/**
	 * 10 bytes for class reference, class match and exception type; from version 15 the message
	 * reference and its match ordinal follow.
	 */
	private void serializeExceptionMeasure(ExceptionMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getThrowableClass()));
		buffer.put((byte) m.getThrowableClassMatch().ordinal());
		buffer.put((byte) m.getExceptionType().ordinal());

		if (getEffectiveMinorVersion() >= 15) {
			bufferDispenser.nextBuffer(8 + 1);
			buffer.putLong(primitiveEmitter.emitString(m.getMessage()));
			buffer.put((byte) m.getMessageMatch().ordinal());
		}
	}

	/**
	 * Three pairs of string reference and match ordinal: level, logger name, message.
	 */
	private void serializeLoggingMeasure(LoggingMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1 + 8 + 1 + 8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getLoggingLevel()));
		buffer.put((byte) m.getLoggingLevelMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getLoggingName()));
		buffer.put((byte) m.getLoggingNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getLoggingMessage()));
		buffer.put((byte) m.getLoggingMessageMatch().ordinal());
	}

	/**
	 * 10 bytes: transaction name reference, numerical flag and aggregate-groups flag.
	 */
	private void serializeTransactionMeasure(TransactionMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getTransactionName()));
		buffer.putBoolean(m.isNumerical());
		buffer.putBoolean(m.isAggregateGroups());
	}

	/**
	 * A null argument list is written as a count of 0. Everything goes into one chunk of 20 + 8n +
	 * 28 bytes, so 2 arguments take 64 bytes, the same total the reader requests in three parts.
	 */
	private void serializeMethodMeasure(MethodMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		int argumentTypesSize = m.getArgumentTypes() == null ? 0 : m.getArgumentTypes().size();
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 8 + 4 + argumentTypesSize * 8
				+ 4 + 1 + 1 + 1 + 8 + 1 + 1 + 1 + 1 + 8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getClassName()));
		buffer.putLong(primitiveEmitter.emitString(m.getMethodName()));
		buffer.putInt(argumentTypesSize);
		if (argumentTypesSize > 0) {
			for (String s : m.getArgumentTypes()) {
				buffer.putLong(primitiveEmitter.emitString(s));
			}
		}

		buffer.putInt(m.getArgumentNoToMatch());
		buffer.put((byte) m.getMatch().ordinal());
		buffer.putBoolean(m.isMatchCaseSensitive());
		buffer.putBoolean(m.isMatchIgnoreWhitespaces());
		buffer.putLong(primitiveEmitter.emitString(m.getValueToMatch()));
		buffer.put((byte) m.getEvaluation().ordinal());
		buffer.put((byte) m.getClassNameMatch().ordinal());
		buffer.put((byte) m.getMethodNameMatch().ordinal());
		buffer.put((byte) m.getUsedMethod().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getTaggedRegex()));
		buffer.putBoolean(m.matchAnyArgument());
	}

	/**
	 * Writes the 70-byte block that both read branches of deserializeWebrequestMeasure expect.
	 */
	private void serializeWebrequestMeasure(WebrequestMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 8 + 1 + 1 + 8 + 1 + 1 + 1 + 8 + 1 + 1 + 1
				+ 1 + 8 + 1 + 8 + 1 + 8 + 1 + 1 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getUri()));
		buffer.putLong(primitiveEmitter.emitString(m.getQuery()));
		buffer.put((byte) m.getUriMatch().ordinal());
		buffer.put((byte) m.getQueryMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getServletArgument()));
		buffer.put((byte) m.getMatch().ordinal());
		buffer.putBoolean(m.isMatchCaseSensitive());
		buffer.putBoolean(m.isMatchIgnoreWhitespaces());
		buffer.putLong(primitiveEmitter.emitString(m.getValueToMatch()));
		buffer.put((byte) m.getEvaluation().ordinal());
		// A zero byte fills the position the reader skips between evaluation and servlet group
		// measurement.
		buffer.put((byte) 0);
		buffer.put((byte) m.getServletGroupMeasurement().ordinal());
		buffer.put((byte) m.getTagging().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getTaggedRegex()));
		buffer.putBoolean(m.isIncludeQuery());
		buffer.putLong(primitiveEmitter.emitString(m.getReferrer()));
		buffer.put((byte) m.getReferrerMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getErrorPage()));
		buffer.put((byte) m.getErrorPageMatch().ordinal());
		buffer.put((byte) m.getOccurrence().ordinal());
		buffer.putBoolean(m.isWebServer());

		// From version 3, the geo detail level byte and its custom tracking rules follow the fixed
		// block.
		if (getEffectiveMinorVersion() >= 3) {
			GeoDetailLevel geoDetailLevel = m.getGeoDetailLevel();

			buffer = bufferDispenser.nextBuffer(1);
			buffer.put((byte) geoDetailLevel.getDetailLevel().ordinal());

			serializeGeoDetailTracking(bufferDispenser, primitiveEmitter, geoDetailLevel);

		}

		// From version 6, the UsedMethod ordinal ends the payload.
		if (getEffectiveMinorVersion() >= 6) {
			buffer = bufferDispenser.nextBuffer(1);
			buffer.put((byte) m.getUsedMethod().ordinal());
		}
	}

	/**
	 * 27 bytes, UsedMethod byte included, the layout the 6+ read branch expects.
	 */
	private void serializeWebServiceMeasure(WebServiceMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 8 + 1 + 1 + 8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getEndPoint()));
		buffer.putLong(primitiveEmitter.emitString(m.getOperationName()));
		buffer.put((byte) m.getEndPointMatch().ordinal());
		buffer.put((byte) m.getOperationNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getTaggedRegex()));
		buffer.put((byte) m.getUsedMethod().ordinal());
	}

	/**
	 * Writes the 40-byte layout, taking matching and evaluation values from the measure's matcher
	 * and evaluation objects.
	 */
	private void serializeEndUserActionMeasure(EndUserActionMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		MeasureMatcher matcher = m.getMatcher();
		MeasureEvaluation measureEvaluation = m.getEvaluation();
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1 + 8 + 1 + 1 + 1 + 1 + 8 + 1 + 1 + 1 + 8);
		buffer.putLong(primitiveEmitter.emitString(m.getActionName()));
		buffer.put((byte) m.getActionNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getActionType()));
		buffer.put((byte) m.getActionTypeMatch().ordinal());
		buffer.put((byte) matcher.getMatch().ordinal());
		buffer.putBoolean(matcher.isMatchCaseSensitive());
		buffer.putBoolean(matcher.isMatchIgnoreWhitespaces());
		buffer.putLong(primitiveEmitter.emitString(matcher.getValueToMatch()));
		buffer.put((byte) measureEvaluation.getEvaluation().ordinal());
		buffer.put((byte) m.getUserAgentDetailLevel().ordinal());
		buffer.put((byte) m.getGeoDetailLevel().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measureEvaluation.getTaggedRegex()));
	}

	/**
	 * 27 bytes: page title, URI and query, each reference followed by its match ordinal.
	 */
	private void serializeEndUserPageMeasure(EndUserPageMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1 + 8 + 1 + 8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getPageTitle()));
		buffer.put((byte) m.getPageTitleMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getUri()));
		buffer.put((byte) m.getUriMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getQuery()));
		buffer.put((byte) m.getQueryMatch().ordinal());
	}

	/**
	 * The single tech type byte.
	 */
	private void serializeTierSubPathMeasure(TierSubPathMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1);
		buffer.put(m.getTechType());
	}

	/**
	 * Four level bytes and the action matcher are written in every case; the measure matcher and
	 * evaluation from 1, geo tracking rules from 2, and app version settings from 17, as
	 * deserializeEndUserVisitMeasure reads them.
	 */
	private void serializeEndUserVisitMeasure(EndUserVisitMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1 + 1 + 1);
		buffer.put((byte) m.getGeoDetailLevel().getDetailLevel().ordinal());
		buffer.put((byte) m.getUserAgentDetailLevel().ordinal());
		buffer.put((byte) m.getOperatingSystemDetailLevel().ordinal());
		buffer.put((byte) m.getExperienceZone().ordinal());

		// serialize matches
		serializeActionMatcher(m.getActionMatcher(), bufferDispenser, primitiveEmitter);

		if (getEffectiveMinorVersion() >= 1) {
			serializeMeasureMatcher(m.getMeasureMatcher(), bufferDispenser, primitiveEmitter);
			serializeMeasureEvaluation(m.getMeasureEvaluation(), bufferDispenser, primitiveEmitter);
		}

		if (getEffectiveMinorVersion() >= 2) {
			serializeGeoDetailTracking(bufferDispenser, primitiveEmitter, m.getGeoDetailLevel());
		}

		if (getEffectiveMinorVersion() >= 17) {
			buffer = bufferDispenser.nextBuffer(1);
			buffer.put((byte) m.getAppVersionLevel().getSelectedAppType().ordinal());
			serializeVersionMatcher(m.getAppVersionLevel().getAppVersionMatcher(), bufferDispenser,
					primitiveEmitter);
			serializeVersionMatcher(m.getAppVersionLevel().getAppBuildVersionMatcher(), bufferDispenser,
					primitiveEmitter);
		}
	}

	/**
	 * Error type byte, four 9-byte matchers, then error code and comparison mode: 42 bytes in six
	 * chunks.
	 */
	private void serializeMobileErrorMeasure(MobileErrorMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		bufferDispenser.nextBuffer(1).put((byte) m.getMobileErrorType().ordinal());
		serializeStringMatcher(m.getActionNameMatcher(), bufferDispenser, primitiveEmitter);
		serializeVersionMatcher(m.getAppVersionMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(m.getMessageMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(m.getErrorNameMatcher(), bufferDispenser, primitiveEmitter);

		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(4 + 1);
		buffer.putInt(m.getErrorCodeValue());
		buffer.put((byte) m.getErrorCodeValueComparison().ordinal());
	}

	/**
	 * 9 bytes: path reference, then path match ordinal.
	 */
	private void serializePhpMeasure(PhpMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1);
		buffer.putLong(primitiveEmitter.emitString(m.getPath()));
		buffer.put((byte) m.getPathMatch().ordinal());
	}

	/**
	 * Hadoop measures have no payload, matching deserializeHadoopMeasure reading nothing.
	 */
	private void serializeHadoopMeasure(HadoopMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> writeableBufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		// size = 0
	}

	/**
	 * Four string matchers, plus the error type matcher from version 16.
	 */
	private void serializePhpErrorMeasure(PhpErrorMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeStringMatcher(m.getErrorMessageMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(m.getExceptionClassMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(m.getThrowingClassMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(m.getThrowingMethodMatcher(), bufferDispenser, primitiveEmitter);
		if (getEffectiveMinorVersion() >= 16) {
			serializeStringMatcher(m.getErrorTypeMatcher(), bufferDispenser, primitiveEmitter);
		}
	}

	/**
	 * Info matcher, severity byte, action name and type matchers, plus the page matcher from
	 * version 12.
	 */
	private void serializeEndUserErrorMeasure(EndUserErrorMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeStringMatcher(m.getInfoMatcher(), bufferDispenser, primitiveEmitter);
		bufferDispenser.nextBuffer(1).put((byte) m.getSeverity().ordinal());
		serializeStringMatcher(m.getActionNameMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(m.getActionTypeMatcher(), bufferDispenser, primitiveEmitter);

		if (getEffectiveMinorVersion() >= 12) {
			serializePageMatcher(m.getPageMatch(), bufferDispenser, primitiveEmitter);
		}
	}

	/**
	 * Only the 14-byte browser performance section.
	 */
	private void serializeBrowserPerformanceMeasure(BrowserPerformanceMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeBrowserPerformanceSection(m, bufferDispenser, primitiveEmitter);
	}

	/**
	 * The 14-byte section, then trigger and function name, each match byte before its reference.
	 */
	private void serializeBrowserPerformanceJavaScriptMeasure(BrowserPerformanceJavaScriptMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeBrowserPerformanceSection(m, bufferDispenser, primitiveEmitter);

		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 1 + 8);
		buffer.put((byte) m.getTriggerMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getTrigger()));
		buffer.put((byte) m.getFunctionNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getFunctionName()));
	}

	/**
	 * The 14-byte section, then response code and content type with their match bytes, then
	 * request and response source bytes.
	 */
	private void serializeBrowserPerformanceNetworkMeasure(BrowserPerformanceNetworkMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeBrowserPerformanceSection(m, bufferDispenser, primitiveEmitter);

		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 1 + 8 + 1 + 1);
		buffer.put((byte) m.getResponseCodeMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getResponseCode()));
		buffer.put((byte) m.getContentTypeMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getContentType()));
		buffer.put((byte) m.getRequestSource().ordinal());
		buffer.put((byte) m.getResponseSource().ordinal());
	}

	/**
	 * Only the 14-byte browser performance section.
	 */
	private void serializeBrowserPerformanceRenderingMeasure(BrowserPerformanceRenderingMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeBrowserPerformanceSection(m, bufferDispenser, primitiveEmitter);
	}

	/**
	 * The 14-byte section, then class and method name with their match bytes.
	 */
	private void serializeBrowserPerformanceServerMeasure(BrowserPerformanceServerMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeBrowserPerformanceSection(m, bufferDispenser, primitiveEmitter);

		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 1 + 8);
		buffer.put((byte) m.getClassNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getClassName()));
		buffer.put((byte) m.getMethodNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getMethodName()));
	}

	/**
	 * The section type is written as its ordinal in a 4-byte int, and the reader passes that int
	 * to setSectionType.
	 */
	private void serializeBrowserPerformanceSection(BrowserPerformanceMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8 + 4 + 1);
		buffer.put((byte) m.getSectionNameMatch().ordinal());
		buffer.putLong(primitiveEmitter.emitString(m.getSectionName()));
		buffer.putInt(m.getSectionType().ordinal());
		buffer.putBoolean(m.isNotifyTestDataCenter());
	}

	/**
	 * Writes the fields deserializeEndUserPageActionMeasure reads for layouts from 8 on:
	 * criterion, bitset, four matchers, apdex zone, regexes, resource settings, URL matcher, then
	 * the fields added at 14, 18, 19, 21 and 22.
	 */
	private void serializeEndUserPageActionMeasure(EndUserPageActionMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 4);
		buffer.put((byte) m.getEvaluationCriterion().ordinal());
		buffer.putInt(m.getSplittingBitset());

		serializeActionMatcher(m.getActionMatch(), bufferDispenser, primitiveEmitter);
		serializeActionMatcher(m.getCustomActionMatch(), bufferDispenser, primitiveEmitter);
		serializePageMatcher(m.getSourcePageMatch(), bufferDispenser, primitiveEmitter);
		serializePageMatcher(m.getTargetPageMatch(), bufferDispenser, primitiveEmitter);

		List<KeyValuePair<Integer, String>> transformationRegexes = m.getTransformationRegexes();
		// Apdex zone, count and regexes share one chunk of 5 + 12n bytes; 2 regexes take 29 bytes,
		// which the reader takes as 5 and then 24.
		buffer = bufferDispenser.nextBuffer(1 + 4 + transformationRegexes.size() * (4 + 8));
		buffer.put((byte) m.getApdexZone().ordinal());
		buffer.putInt(transformationRegexes.size());
		for (KeyValuePair<Integer, String> kvp : transformationRegexes) {
			buffer.putInt(kvp.getKey());
			buffer.putLong(primitiveEmitter.emitString(kvp.getValue()));
		}

		// A 20-byte chunk of which the three ints fill 12; the URL then follows as its own 9-byte
		// string matcher.
		buffer = bufferDispenser.nextBuffer(4 * 3 + 8);
		buffer.putInt(m.getResourceType().ordinal());
		buffer.putInt(m.getDurationType().ordinal());
		buffer.putInt(m.getDurationThreshold());
		serializeStringMatcher(m.getUrlMatcher(), bufferDispenser, primitiveEmitter);

		// From version 14 an 8-byte slot is requested before the ADK value matcher; the reader
		// requests it too and reads nothing from it.
		if (getEffectiveMinorVersion() >= 14) {
			buffer = bufferDispenser.nextBuffer(8);
			serializeStringMatcher(m.getAdkValueMatcher(), bufferDispenser, primitiveEmitter);
		}

		if (getEffectiveMinorVersion() >= 18) {
			// Layouts 18 to 21 carry one placeholder byte, written as 0 and discarded on read.
			if (getEffectiveMinorVersion() < 22) {
				buffer = bufferDispenser.nextBuffer(1);
				buffer.put((byte) 0);
			}
		}

		// From 19, the metadata id reference.
		if (getEffectiveMinorVersion() >= 19) {
			buffer = bufferDispenser.nextBuffer(8);
			buffer.putLong(primitiveEmitter.emitString(m.getMetaDataId()));
		}

		// From 21, the metadata evaluation ordinal.
		if (getEffectiveMinorVersion() >= 21) {
			buffer = bufferDispenser.nextBuffer(1);
			buffer.put((byte) m.getMetadataEvaluation().ordinal());
		}

		// From 22, the category ordinal, the last field of this payload.
		if (getEffectiveMinorVersion() >= 22) {
			buffer = bufferDispenser.nextBuffer(1);
			buffer.put((byte) m.getCategory().ordinal());
		}
	}

	/**
	 * Media URL matcher, then bitset and media type ordinal as two ints, plus the transformation
	 * regex reference from version 14.
	 */
	private void serializeEndUserStreamingMediaMeasure(EndUserStreamingMediaMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeStringMatcher(m.getMediaUrlMatch(), bufferDispenser, primitiveEmitter);
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(2 * 4);
		buffer.putInt(m.getSplittingBitset());
		buffer.putInt(m.getMediaType().ordinal());
		if (getEffectiveMinorVersion() >= 14) {
			bufferDispenser.nextBuffer(8).putLong(primitiveEmitter.emitString(m.getTransformationRegex()));
		}
	}

	/**
	 * Name matcher, then the root-actions-only flag and the transformation regex reference.
	 */
	private void serializeMobileActionMeasure(MobileActionMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeStringMatcher(m.getNameMatcher(), bufferDispenser, primitiveEmitter);
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8);
		buffer.putBoolean(m.isCountOnlyRootActions());
		buffer.putLong(primitiveEmitter.emitString(m.getTransformationRegex()));
	}

	/**
	 * Two string matchers, URI then response code.
	 */
	private void serializeMobileWebRequestResponseTimeMeasure(MobileWebRequestResponseTimeMeasure m,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeStringMatcher(m.getUriMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(m.getResponseCodeMatcher(), bufferDispenser, primitiveEmitter);
	}

	/**
	 * The shared 9-byte layout: pattern reference first, then match ordinal, as readStringMatcher
	 * expects.
	 */
	private void serializeStringMatcher(StringMatcher stringMatcher,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(8 + 1);
		buffer.putLong(primitiveEmitter.emitString(stringMatcher.getPattern()));
		buffer.put((byte) stringMatcher.getMatch().ordinal());
	}

	/**
	 * Name matcher then type matcher, 18 bytes.
	 */
	private void serializeActionMatcher(ActionMatcher actionMatcher,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeStringMatcher(actionMatcher.getNameMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(actionMatcher.getTypeMatcher(), bufferDispenser, primitiveEmitter);
	}

	/**
	 * Title, URI and query matchers, 27 bytes.
	 */
	private void serializePageMatcher(PageMatcher pageMatcher,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		serializeStringMatcher(pageMatcher.getTitleMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(pageMatcher.getUriMatcher(), bufferDispenser, primitiveEmitter);
		serializeStringMatcher(pageMatcher.getQueryMatcher(), bufferDispenser, primitiveEmitter);
	}

	/**
	 * Compare mode byte first, then the version pattern reference, the reverse of a string
	 * matcher's order.
	 */
	private void serializeVersionMatcher(VersionMatcher versionMatcher,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8);
		buffer.put((byte) versionMatcher.getCompareMode().ordinal());
		buffer.putLong(primitiveEmitter.emitString(versionMatcher.getVersionPattern()));
	}

	/**
	 * 11 bytes: match ordinal, two matching flags, value-to-match reference.
	 */
	private void serializeMeasureMatcher(MeasureMatcher measureMatcher,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 1 + 1 + 8);
		buffer.put((byte) measureMatcher.getMatch().ordinal());
		buffer.putBoolean(measureMatcher.isMatchCaseSensitive());
		buffer.putBoolean(measureMatcher.isMatchIgnoreWhitespaces());
		buffer.putLong(primitiveEmitter.emitString(measureMatcher.getValueToMatch()));
	}

	/**
	 * 9 bytes: evaluation ordinal, then the tagged regex reference.
	 */
	private void serializeMeasureEvaluation(MeasureEvaluation measureEvaluation,
			BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter) throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(1 + 8);
		buffer.put((byte) measureEvaluation.getEvaluation().ordinal());
		buffer.putLong(primitiveEmitter.emitString(measureEvaluation.getTaggedRegex()));
	}

	/**
	 * Writes the rule count and 9 bytes per rule in one chunk; 2 rules take 22 bytes, which
	 * readGeoDetailTracking reads as 4 and then 18.
	 */
	private void serializeGeoDetailTracking(BufferDispenserInterface<WriteableBufferInterface> bufferDispenser,
			PrimitiveEmitterInterface primitiveEmitter, GeoDetailLevel geoDetailLevel) throws IOException {
		WriteableBufferInterface buffer;
		Map<String, GeoDetailLevelEnum> customRules = geoDetailLevel.getCustomRules();
		// Missing or empty rules are written as a bare count of 0, which the reader treats as no
		// rules.
		if (customRules != null && !customRules.isEmpty()) {
			int size = customRules.size();
			buffer = bufferDispenser.nextBuffer(4 + 9 * size);
			buffer.putInt(size);
			for (Map.Entry<String, GeoDetailLevelEnum> entry : customRules.entrySet()) {
				buffer.putLong(primitiveEmitter.emitString(entry.getKey()));
				buffer.put((byte) entry.getValue().ordinal());
			}
		} else {
			buffer = bufferDispenser.nextBuffer(4);
			buffer.putInt(0);
		}
	}

	/**
	 * Converts offsets through NullEntries; the switch has only a default branch, so every layout
	 * uses the same mapping.
	 */
	@Override
	public Long physicalToLogicalOffset(long physical) {
		switch (getEffectiveMinorVersion()) {
		default:
			return NullEntries.correctPhysicalToLogical(physical);
		}
	}

	/**
	 * Creates an entry for the given minor version.
	 */
	public static PoolFileEntryInterface<MeasureReferenceInterface<?>, Long> forMinorVersion(int version)
			throws UnsupportedVersionException {
		return new MeasurePoolFileEntry2(version);
	}

	/**
	 * Takes the file name from the MeasurePoolEntryFactory singleton instead of defining it here.
	 */
	public String defaultFileName() {
		return MeasurePoolEntryFactory.getInstance().defaultFileName();
	}

	/**
	 * Logical offset 0 stands for "no entry".
	 */
	@Override
	public Long nullOffset() {
		return 0L;
	}

	/**
	 * A null logical offset is rejected with IllegalArgumentException before conversion; other
	 * values are converted through NullEntries.
	 */
	@Override
	public long logicalToPhysicalOffset(Long logical) {
		if (logical == null) {
			throw new IllegalArgumentException("Offset must not be null!");
		}
		return NullEntries.correctLogicalToPhysical(logical);
	}

	/**
	 * Selects the Version used to encode the error type ordinal in serializeMeasure: the 5.6.0
	 * release constant from minor version 16 on, the 5.5.0 release constant below it.
	 */
	private Version getSerializationVersion() {
		Version serializationVersion;
		if (getEffectiveMinorVersion() >= 16) {
			serializationVersion = Version.version_5_6_0_release;
		} else {
			serializationVersion = Version.version_5_5_0_release;
		}
		return serializationVersion;
	}
}
