/*
 * Converts chart sources to and from a binary stream. serialize writes the source type's ordinal
 * as one byte, then a layout specific to that type. deserialize reads the ordinal back and walks
 * the matching layout in the same order. Nested values such as UUIDs, session references, strings
 * and rule references go through the emitter and resolver passed in, and two types are written and
 * read entirely by them. The cases of the two switches must stay in step field for field, because
 * nothing in the stream marks where a field starts.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllApiMeasuresChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllIncidentsChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource.ChartSourceState;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.SmartIncidentChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClientServerChartSourceSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<ChartSource, EmitterType, ResolverType> {

	/**
	 * Flag identifier passed to setFlag and isFlagSet to record whether a parent configuration
	 * UUID follows in the two incident layouts.
	 */
	private static final byte	PARENT_FLAG	= 0;

	/**
	 * Starting value of the flag byte before any flag is set.
	 */
	private static final byte	DEFAULT_FLAG		= 0;

	/**
	 * Creates a new serializer for the given version.
	 */
	public ClientServerChartSourceSerializer30(final Version version) {
		super(version);
	}

	@Override
	public ChartSource deserialize(final DataInputInterface dii, final ResolverType csri) throws IOException {
		// The first byte is the type ordinal written by serialize. An out-of-range value returns
		// null rather than throwing, so callers must handle a null source.
		final byte ordinal = dii.readByte();
		if (ordinal < 0 || ordinal >= ChartSourceType.values().length) {
			return null;
		}
		final ChartSourceType sourceType = ChartSourceType.fromOrd(ordinal);
		switch (sourceType) {
		// Layout: flag byte, then the parent UUID only when the parent flag is set, then the
		// session reference, then the state as a one-byte ordinal.
		case ALL_INCIDENTS: {
			final byte flag = dii.readByte();
			UUID parent = null;
			if (isFlagSet(flag, PARENT_FLAG)) {
				parent = csri.resolveUUID(dii);
			}
			final SessionReference sr = csri.resolveSessionReference(dii);
			final AllIncidentsChartSource source = new AllIncidentsChartSource(parent, sr);
			source.setState(ChartSourceState.fromOrd(dii.readByte()));
			return source;
		}
		case INCIDENT_RULE: {
			final byte flag = dii.readByte();
			// The rule reference is resolved against a measure context built on the shared
			// MetricGroupFactory instance. The parent UUID is read before the rule reference
			// because serialize emits it first.
			final MetricGroupFactory mgf = MetricGroupFactory.instance();
			final MeasureContext measureContext = new MeasureContext(mgf);
			UUID parent = null;
			if (isFlagSet(flag, PARENT_FLAG)) {
				parent = csri.resolveUUID(dii);
			}
			final RuleConfigReference ref = csri.resolveRuleConfigReference(dii, measureContext);
			final SessionReference sr = csri.resolveSessionReference(dii);
			final DefaultIncidentRuleChartSource source = new DefaultIncidentRuleChartSource(ref, sr, parent);
			source.setState(ChartSourceState.fromOrd(dii.readByte()));
			return source;
		}
		// These two types have their whole layout read by the resolver, matching the single
		// emitter calls in serialize.
		case ALL_API_MEASURES: {
			return csri.resolveAllApiChartSource(dii);
		}
		case MEASURE: {
			return csri.resolveUmiChartSource(dii);
		}
		// The four booleans must be read in the order serialize writes them: server, custom,
		// measures, deployment.
		case SMART_INCIDENTS: {
			final SmartIncidentChartSource ch = new SmartIncidentChartSource(csri.resolveSessionReference(dii));
			ch.setServerIncidents(dii.readBoolean());
			ch.setCustomIncidents(dii.readBoolean());
			ch.setMeasuresIncidents(dii.readBoolean());
			ch.setDeploymentIncidents(dii.readBoolean());
			return ch;
		}
		case BUSINESS_TRANSACTION: {
			final String transactionConfigKeyId = csri.resolveString(dii);
			// Unlike the incident cases, this state is stored as an int and indexed straight into
			// values(). An out-of-range value therefore throws ArrayIndexOutOfBoundsException
			// instead of going through fromOrd.
			final ChartSourceState state = ChartSourceState.values()[dii.readInt()];
			final boolean addViolations = dii.readBoolean();
			final boolean addIncidents = dii.readBoolean();
			final boolean addErrorDetection = dii.readBoolean();
			final int size = dii.readInt();
			final List<String> splittings;
			// A count of -1 marks a null splitting list as written by serialize. Any other
			// negative count is rejected, and 0 gives an empty, non-null list.
			if (size == -1) {
				splittings = null;
			} else {
				if (size < 0) {
					throw new IOException("Invalid number of splittings: " + size);
				}
				splittings = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					splittings.add(csri.resolveString(dii));
				}
			}

			final SessionReference sr = csri.resolveSessionReference(dii);
			// The parent UUID is always present in this layout, unlike the flag-guarded incident
			// layouts.
			final UUID parent = csri.resolveUUID(dii);

			final BusinessTransactionChartSource ch = new BusinessTransactionChartSource(transactionConfigKeyId, splittings, sr, parent);
			ch.setState(state);
			ch.setAddViolations(addViolations);
			ch.setAddIncidents(addIncidents);
			ch.setAddErrorDetection(addErrorDetection);
			ch.setSplittingCriterion1(csri.resolveString(dii));

			// A null map is written with count 0, so it comes back as an empty map. Pairs whose
			// tag or label resolves to null are dropped, and a negative count reads no pairs.
			final int numberOfTransactionLabels = dii.readInt();
			final Map<String, String> tagToLabelTranslationMap = new HashMap<String, String>();
			String tag;
			String label;
			for (int j = 0; j < numberOfTransactionLabels; j++) {
				tag = csri.resolveString(dii);
				label = csri.resolveString(dii);
				if (tag != null && label != null) {
					tagToLabelTranslationMap.put(tag, label);
				}
			}
			ch.setTagToLabelTranslationMap(tagToLabelTranslationMap);

			// read the child source configurations
			final int sourceCount = dii.readInt();
			// A count of zero or less adds no child configurations.
			for (int j = 0; j < sourceCount; j++) {
				final ChartSourceConfiguration sourceConfig = csri.resolveChartSourceConfiguration(dii);
				ch.addChildSourceConfig(sourceConfig);

			}
			return ch;
		}
		}
		// Reached when the ordinal is in range but names a type that has no case above.
		throw new IllegalArgumentException("Unable to deserialize ChartSource of type " + sourceType);
	}

	@Override
	public void serialize(final ChartSource source, final DataOutputInterface doi, final EmitterType csei) throws IOException {
		// The ordinal byte written here is what deserialize checks first, so reordering the
		// ChartSourceType constants changes the meaning of stored data.
		final ChartSourceType type = source.getChartSourceType();
		doi.writeByte((byte) type.ordinal());
		switch (type) {
		case ALL_INCIDENTS: {
			final AllIncidentsChartSource ch = (AllIncidentsChartSource) source;
			// The parent check is made twice, once to build the flag and once to decide whether to
			// emit the UUID, so the flag matches what follows it.
			byte flag = DEFAULT_FLAG;
			if (ch.getParentConfigurationId() != null) {
				flag = setFlag(flag, PARENT_FLAG);
			}
			doi.writeByte(flag);
			if (ch.getParentConfigurationId() != null) {
				csei.emitUUID(doi, ch.getParentConfigurationId());
			}
			csei.emitSessionReference(doi, ch.getSessionReference());
			doi.writeByte((byte) ch.getState().ordinal());
			return;
		}
		case INCIDENT_RULE: {
			final DefaultIncidentRuleChartSource ch = (DefaultIncidentRuleChartSource) source;
			byte flag = DEFAULT_FLAG;
			if (ch.getParentConfigurationId() != null) {
				flag = setFlag(flag, PARENT_FLAG);
			}
			doi.writeByte(flag);
			if (ch.getParentConfigurationId() != null) {
				csei.emitUUID(doi, ch.getParentConfigurationId());
			}
			// Written after the optional parent UUID and before the session reference, which is
			// the order deserialize reads them in.
			csei.emitRuleConfigReference(doi, ch.getRuleConfigReference(), true);
			csei.emitSessionReference(doi, ch.getSessionReference());
			doi.writeByte((byte) ch.getState().ordinal());
			return;
		}
		case ALL_API_MEASURES: {
			csei.emitAllApiChartSource(doi, (AllApiMeasuresChartSource) source);
			return;
		}
		case MEASURE: {
			csei.emitUmiChartSource(doi, (UmiChartSource) source);
			return;
		}
		case SMART_INCIDENTS: {
			final SmartIncidentChartSource ch = (SmartIncidentChartSource) source;
			csei.emitSessionReference(doi, ch.getSessionReference());
			doi.writeBoolean(ch.isServerIncidents());
			doi.writeBoolean(ch.isCustomIncidents());
			doi.writeBoolean(ch.isMeasuresIncidents());
			doi.writeBoolean(ch.isDeploymentIncidents());
			return;
		}
		case BUSINESS_TRANSACTION: {
			final BusinessTransactionChartSource ch = (BusinessTransactionChartSource) source;
			csei.emitString(doi, ch.getTransactionConfigKeyId());
			// State is written as a full int here, not as a byte as in the incident cases, to
			// match readInt in deserialize.
			doi.writeInt(ch.getState().ordinal());
			doi.writeBoolean(ch.isAddViolations());
			doi.writeBoolean(ch.isAddIncidents());
			doi.writeBoolean(ch.isAddErrorDetection());

			// null is encoded as count -1 so that deserialize can restore null rather than an
			// empty list.
			if (ch.getSplittings() == null) {
				doi.writeInt(-1);
			} else {
				doi.writeInt(ch.getSplittings().size());
				for (final String splitting : ch.getSplittings()) {
					csei.emitString(doi, splitting);
				}
			}
			csei.emitSessionReference(doi, ch.getSessionReference());
			// Emitted unconditionally, even when the parent id is null; the emitter decides how a
			// null UUID is encoded.
			csei.emitUUID(doi, ch.getParentConfigurationId());
			csei.emitString(doi, ch.getSplittingCriterion1());

			// A null map is written as count 0, followed by each key and value as string pairs.
			if (ch.getTagToLabelTranslationMap() != null) {
				doi.writeInt(ch.getTagToLabelTranslationMap().size());
				for (final Map.Entry<String, String> entry : ch.getTagToLabelTranslationMap().entrySet()) {
					csei.emitString(doi, entry.getKey());
					csei.emitString(doi, entry.getValue());
				}
			} else {
				doi.writeInt(0);
			}
			// add the child source configurations
			doi.writeInt(ch.getChildSourceConfigs().size());
			for (final ChartSourceConfiguration channel : ch.getChildSourceConfigs()) {
				csei.emitChartSourceConfiguration(doi, channel);
			}
			return;
		}
		}
		// Any type without a case here ends in this exception after its ordinal byte has already
		// been written to the stream.
		throw new IllegalArgumentException("Unable to serialize ChartSource of type " + type);
	}

	@Override
	public DefaultSerializer<ChartSource, EmitterType, ResolverType> newInstance(final Version version) {
		// Returns a fresh serializer with the same generic types, bound to the requested version.
		return new ClientServerChartSourceSerializer30<EmitterType, ResolverType>(version);
	}

}
