/*
 * Converts a MetricReference and its optional Metric to and from a binary stream, using an emitter
 * on the way out and a matching resolver on the way in. serialize packs every boolean setting and
 * every presence marker into one short flags word and writes it first. It then writes the
 * reference fields, an optional metric group reference and an optional metric body. deserialize
 * reads the same word and uses it both to decide which optional parts follow and to restore the
 * booleans. Reader and writer must keep the exact field order, and the include-first-delta flag is
 * handled only when currentVersion is at least 6.2.0 release.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * The client server metric serializer.
 */
public class ClientServerMetricReferenceSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<MetricReference, EmitterType, ResolverType> {

	/** The logger. */
	private final static Logger LOGGER = Logger.getLogger(ClientServerMetricReferenceSerializer30.class.getName());

	/**
	 * Each FLAG_ constant names one flag in the short flags word, and setFlag and isFlagSet take
	 * it as the flag's index, so the values 0 to 12 must stay distinct and must match on both ends
	 * of the stream.
	 */
	private static final byte FLAG_CALCULATE_DELTA = 0;

	private static final byte FLAG_AGENT_INDEPENDENT = 1;

	private static final byte FLAG_ENABLED = 2;

	private static final byte FLAG_SUM = 3;

	private static final byte FLAG_THRESHOLDS = 4;

	private static final byte FLAG_MEASURE_CLASS = 5;

	private static final byte FLAG_METRIC_GROUP_REFERENCE = 6;

	/**
	 * Set when the reference has no data object; in that case no metric body follows in the
	 * stream.
	 */
	private static final byte FLAG_NO_DATA_OBJECT = 7;

	private static final byte FLAG_AGENT_SPLIT_DEFAULT = 8;

	private static final byte FLAG_APPLICATION_SPLIT_DEFAULT = 9;

	private static final byte FLAG_ALLOW_AGENT_SPLIT = 10;

	private static final byte FLAG_ALLOW_APPLICATION_SPLIT = 11;

	/**
	 * Written and read only when currentVersion is 6.2.0 release or later, so peers on older
	 * versions never see it.
	 */
	private static final byte FLAG_INCLUDE_FIRST_DELTA = 12;

	/**
	 * Instantiates a new client server metric serializer.
	 * @param version
	 *            version
	 */
	public ClientServerMetricReferenceSerializer30(Version version) {
		super(version);
	}

	@Override
	public MetricReference deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		// Builds a fresh MetricReference and fills it through the in-place overload.
		final MetricReference result = new MetricReference();
		deserialize(result, dii, csri);
		return result;
	}

	/**
	 * Reads the metric body in the order serializeMetric writes it. The flags word, already read
	 * by the caller, tells which optional parts are present and supplies every boolean setting,
	 * since the booleans are not in the body.
	 */
	private void deserializeMetric(Metric metric, DataInputInterface dii, ResolverType csri, short flags) throws IOException {

		debug(dii, Metric.class);

		metric.setDescription(csri.resolveString(dii));
		metric.setIconName(csri.resolveString(dii));
		metric.setRgbColor(csri.resolveRGBColor(dii));
		metric.setDisplayAggregations(dii.readInt());

		Thresholds thresholds = null;
		Class measureClass = null;

		// Thresholds are in the stream only when the writer found them non-null. When the flag is
		// clear, the metric's thresholds are set to null below, so a reused Metric does not keep
		// old values.
		if (isFlagSet(flags, FLAG_THRESHOLDS)) {
			thresholds = csri.resolveThresholds(dii);
		}

		if (isFlagSet(flags, FLAG_MEASURE_CLASS)) {
			// The class name is read before the lookup so the stream stays aligned even if the
			// class is missing. On ClassNotFoundException only a warning is logged and the measure
			// class stays null.
			String className = csri.resolveString(dii);
			try {
				measureClass = Class.forName(className);
			} catch (ClassNotFoundException ex) {
				LOGGER.warning("Unable to resolve class for name " + className);
			}
		}

		metric.setThresholds(thresholds);
		metric.setMeasureClass(measureClass);

		// Four single-byte enum ordinals follow, in the writer's order; for example, a Unit with
		// ordinal 3 is written as byte 3 and mapped back by Unit.fromOrd(3).
		metric.setUnit(Unit.fromOrd(dii.readByte()));
		metric.setType(MetricInterface.Type.fromOrd(dii.readByte()));
		metric.setAggrType(AggrType.fromOrdinal(dii.readByte()));
		metric.setRateSupport(RateSupport.fromOrd(dii.readByte()));

		// The writer sets the agent-independent flag from isOnlyAverageAllAgent, so that value
		// comes back here through setAgentIndependent.
		metric.setCalculateDelta(isFlagSet(flags, FLAG_CALCULATE_DELTA));
		metric.setAgentIndependent(isFlagSet(flags, FLAG_AGENT_INDEPENDENT));
		metric.setEnabled(isFlagSet(flags, FLAG_ENABLED));
		metric.setAgentSplitDefault(isFlagSet(flags, FLAG_AGENT_SPLIT_DEFAULT));
		metric.setApplicationSplitDefault(isFlagSet(flags, FLAG_APPLICATION_SPLIT_DEFAULT));
		metric.setAllowAgentSplit(isFlagSet(flags, FLAG_ALLOW_AGENT_SPLIT));
		metric.setAllowApplicationSplit(isFlagSet(flags, FLAG_ALLOW_APPLICATION_SPLIT));
		metric.setSum(isFlagSet(flags, FLAG_SUM));
		
		// Must use the same version check as serialize. For older versions the flag is never set,
		// and setIncludeFirstDelta is not called, so the metric keeps its own value.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_2_0_release)) {
			metric.setIncludeFirstDelta(isFlagSet(flags, FLAG_INCLUDE_FIRST_DELTA));
		}


		debug(dii, Metric.class);
	}

	@Override
	public void deserialize(MetricReference ref, DataInputInterface dii, ResolverType csri) throws IOException {

		debug(dii, MetricReference.class);

		// The flags word comes first because it decides which optional sections follow.
		final short flags = dii.readShort();

		final String keyId = csri.resolveString(dii);
		final String simpleDisplayName = csri.resolveString(dii);
		final UUID revision = csri.resolveUUID(dii);
		final int runtimeId = dii.readInt();

		// When the flag is clear, the reference's existing metric group reference is left
		// unchanged.
		if (isFlagSet(flags, FLAG_METRIC_GROUP_REFERENCE)) {
			ref.setMetricGroupReference(csri.resolveMetricGroupReference(dii));
		}

		// commitNewDataObject receives null when FLAG_NO_DATA_OBJECT is set.
		Metric dataObject = null;
		if (!isFlagSet(flags, FLAG_NO_DATA_OBJECT)) {
			dataObject = new Metric();
			deserializeMetric(dataObject, dii, csri, flags);
		}

		ref.setKeyId(keyId);
		ref.setSimpleDisplayName(simpleDisplayName);
		ref.setRuntimeId(runtimeId);
		ref.commitNewDataObject(dataObject);
		ref.setRevision(revision);
		// The reference is marked not dirty because its state now matches what was received.
		ref.setDirty(false);

		debug(dii, MetricReference.class);
	}

	@Override
	public void serialize(MetricReference ref, DataOutputInterface doi, EmitterType csei) throws IOException {

		debug(doi, MetricReference.class);

		// All flags are gathered before anything is written, because the flags word must precede
		// every other field.
		final Metric metric = ref.getDataObjectReadOnly();
		MetricGroupReferenceInterface metricGroupRef = null;
		short flags = 0;

		// A reference without a data object writes no metric body. No metric flags are set for
		// it.
		if (metric == null) {
			flags = setFlag(flags, FLAG_NO_DATA_OBJECT);
		} else {
			if (metric.isCalculateDelta()) {
				flags = setFlag(flags, FLAG_CALCULATE_DELTA);
			}
			if (metric.isEnabled()) {
				flags = setFlag(flags, FLAG_ENABLED);
			}
			if (metric.isOnlyAverageAllAgent()) {
				flags = setFlag(flags, FLAG_AGENT_INDEPENDENT);
			}
			if (metric.isSum()) {
				flags = setFlag(flags, FLAG_SUM);
			}
			if (metric.getThresholds() != null) {
				flags = setFlag(flags, FLAG_THRESHOLDS);
			}
			if (metric.getMeasureClass() != null) {
				flags = setFlag(flags, FLAG_MEASURE_CLASS);
			}

			// When a metric is present, any metric group reference is sent, whether or not it has
			// a data object.
			metricGroupRef = ref.getMetricGroupReference();

			if (metricGroupRef != null) {
				flags = setFlag(flags, FLAG_METRIC_GROUP_REFERENCE);
			}
			if (metric.isAgentSplitDefault()) {
				flags = setFlag(flags, FLAG_AGENT_SPLIT_DEFAULT);
			}
			if (metric.isApplicationSplitDefault()) {
				flags = setFlag(flags, FLAG_APPLICATION_SPLIT_DEFAULT);
			}
			if (metric.isAllowAgentSplit()) {
				flags = setFlag(flags, FLAG_ALLOW_AGENT_SPLIT);
			}
			if (metric.isAllowApplicationSplit()) {
				flags = setFlag(flags, FLAG_ALLOW_APPLICATION_SPLIT);
			}
			if (currentVersion.isVersionGreaterOrEqual(Version.version_6_2_0_release)) {
				if (metric.isIncludeFirstDelta()) {
					flags = setFlag(flags, FLAG_INCLUDE_FIRST_DELTA);
				}
			}
		}
		// This second check also covers references without a metric, whose group reference is sent
		// only when it has a data object. For example, a null metric with a group reference that
		// has a data object sets both NO_DATA_OBJECT and METRIC_GROUP_REFERENCE, so the reader
		// resolves the group reference and then skips the metric body.
		if (ref.getMetricGroupReference() != null && ref.getMetricGroupReference().getDataObjectReadOnly() != null) {
			flags = setFlag(flags, FLAG_METRIC_GROUP_REFERENCE);
			metricGroupRef = ref.getMetricGroupReference();
		}

		doi.writeShort(flags);

		csei.emitString(doi, ref.getKeyId());
		csei.emitString(doi, ref.getSimpleDisplayName());
		csei.emitUUID(doi, ref.getRevision());
		doi.writeInt(ref.getRuntimeId());

		// The group reference goes before the metric body, matching the read order in deserialize.
		if (metricGroupRef != null) {
			csei.emitMetricGroupReference(doi, metricGroupRef);
		}

		if (metric != null) {
			serializeMetric(metric, doi, csei);
		}

		debug(doi, MetricReference.class);
	}

	/**
	 * Writes only the non-boolean metric fields. Thresholds and the measure class name are emitted
	 * only when non-null, matching the FLAG_THRESHOLDS and FLAG_MEASURE_CLASS flags that serialize
	 * sets.
	 */
	private void serializeMetric(MetricInterface metric, DataOutputInterface doi, EmitterType csei) throws IOException {

		debug(doi, Metric.class);

		csei.emitString(doi, metric.getDescription());
		csei.emitString(doi, metric.getIconName());
		csei.emitRGBColor(doi, metric.getRgbColor());
		doi.writeInt(metric.getDisplayAggregations());

		if (metric.getThresholds() != null) {
			csei.emitThresholds(doi, metric.getThresholds());
		}

		if (metric.getMeasureClass() != null) {
			// Only the class name is sent, and the reader loads the class again with
			// Class.forName.
			csei.emitString(doi, metric.getMeasureClass().getName());
		}

		// Each enum is sent as its ordinal cast to a byte and read back with the matching fromOrd
		// or fromOrdinal method.
		doi.writeByte((byte) metric.getUnit().ordinal());
		doi.writeByte((byte) metric.getType().ordinal());
		doi.writeByte((byte) metric.getAggrType().ordinal());
		doi.writeByte((byte) metric.getRateSupport().ordinal());

		debug(doi, Metric.class);

	}

	@Override
	public Serializer<MetricReference, MetricReference, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerMetricReferenceSerializer30<>(version);
	}
}
