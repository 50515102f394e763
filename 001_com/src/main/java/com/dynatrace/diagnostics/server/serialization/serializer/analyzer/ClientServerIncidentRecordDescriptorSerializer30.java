/*
 * Serializes an incident descriptor made up of base-record data, type, severity, texts, optional
 * rule and session references, measurements, state, assignee, agents and, from a given version on,
 * keyed properties. serialize writes a flag byte telling which optional parts follow, then each
 * part in a fixed order. The four-argument deserialize reads that order back, passes the core
 * values to init and then sets the remaining fields. The three-argument overload creates a new
 * descriptor and fills it the same way. The serializer's version decides whether the property
 * block is present, so both ends must use matching versions.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.incidents.IncidentPropertyKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.core.incidents.IncidentType;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * {@link ClientServerBaseRecordBasedSerializer} for the {@link IncidentRecordDescriptor} class.
 *
 * @param <RecordType> the type of the {@link IncidentRecordDescriptor incident} object to (de)serialize.
 * @param <EmitterType> the {@link ClientServerEmitterInterface} to use.
 * @param <ResolverType> the {@link ClientServerResolverInterface} to use.
 */
public class ClientServerIncidentRecordDescriptorSerializer30<RecordType extends IncidentRecordDescriptor, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {
	/**
	 * These three constants mark which optional values (description, rule config reference,
	 * session reference) are present. serialize sets them and deserialize tests them through the
	 * inherited setFlag and isFlagSet helpers, so their values must agree on both ends.
	 */
	private static final byte descriptionFlag = 0;
	private static final byte ruleConfigReferenceFlag = 2;
	private static final byte sessionReferenceFlag = 4;

	/**
	 * Creates a {@link ClientServerIncidentRecordDescriptorSerializer30} object instance using the given version.
	 * 
	 * @param version the version to use.
	 */
	public ClientServerIncidentRecordDescriptorSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerIncidentRecordDescriptorSerializer30<RecordType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerIncidentRecordDescriptorSerializer30<RecordType, EmitterType, ResolverType>(version);
	}

	@Override
	public RecordType deserialize(DataInputInterface dii, ResolverType csri, MemoryManagerInterface mmi) throws IOException {
		IncidentRecordDescriptor dsx = new IncidentRecordDescriptor();
		@SuppressWarnings("unchecked")
		RecordType rec = (RecordType) dsx;
		deserialize(rec, dii, csri, mmi);
		return rec;
	}

	@Override
	public void deserialize(RecordType rec, DataInputInterface dii, ResolverType csri, MemoryManagerInterface mmi) throws IOException {
		csri.resolveBaseRecordStatically(dii, rec, mmi);
		byte flags = dii.readByte(); // read description, rule config reference and session reference flags
		// Type and severity travel as single ordinal bytes, so the order of the enum constants
		// must be the same on writer and reader for the lookups to map back to the same constant.
		IncidentType incidentType = IncidentType.fromOrd(dii.readByte());
		ClientServerConstants.Severity severity = ClientServerConstants.Severity.fromOrdinal(dii.readByte());
		String message = csri.resolveString(dii);
		// Each optional value is read only when its flag is set, matching serialize, which writes
		// it only when it is non-null; an absent value becomes null here.
		String description = isFlagSet(flags, descriptionFlag) ? csri.resolveString(dii) : null;
		RuleConfigReference rcr = isFlagSet(flags, ruleConfigReferenceFlag) ? csri.resolveRuleConfigReference(dii, null) : null;
		SessionReference sr = isFlagSet(flags, sessionReferenceFlag) ? csri.resolveSessionReference(dii) : null;
		short measurementsSize = dii.readShort();
		Map<MeasureReferenceInterface<?>, Double> measurements = new HashMap<MeasureReferenceInterface<?>, Double>(0);
		for (int i = 0; i < measurementsSize; i++) {
			MeasureReferenceInterface measureReference = null;
			try {
				measureReference = csri.resolveMeasureReference(dii, null);
			} catch (IllegalStateException e) {
				// unresolvable measure reference: its value is read and dropped
			}
			// The value is read whether or not the reference resolved, which keeps the stream
			// aligned for the next measurement.
			Double value = dii.readDouble();
			if (measureReference != null) {
				measurements.put(measureReference, value);
			}
		}
		// The core fields go to init in one call once all of them are read; state, assignee,
		// status message and agents follow in the stream and are set separately.
		rec.init(incidentType, severity, message, description, measurements, rcr, sr);
		IncidentState state = IncidentState.fromOrdinal(dii.readByte());
		rec.setIncidentState(state);
		rec.setAssignee(csri.resolveString(dii));
		rec.setStatusMessage(csri.resolveString(dii));
		// Agents arrive as an int count followed by a name string and a host string for each
		// agent, and are rebuilt here into AgentReference objects collected in a set.
		final int size = dii.readInt();
		Set<AgentReference> agentReferences = new HashSet<AgentReference>();
		for (int i = 0; i < size; i++) {
			String name = csri.resolveString(dii);
			String host = csri.resolveString(dii);
			agentReferences.add(new AgentReference(name, host));
		}
		rec.setAgents(agentReferences);
		
		// The property block exists only when the serializer's version is at least the 6.3.0
		// release. serialize checks the same condition, so an older peer neither sends nor expects
		// it.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			 // read incident properties
			int incidentPropertiesSize = dii.readInt();
			for(int i = 0; i < incidentPropertiesSize; i++) {
				String key = csri.resolveString(dii);
				int valuesSize = dii.readInt();
				for(int j = 0; j < valuesSize; j++) {
					String value = csri.resolveString(dii);
					// Each key string is turned back into an IncidentPropertyKey with valueOf, and
					// the values under it are added one at a time, so a key with three values
					// leads to three putIncidentProperty calls.
					rec.putIncidentProperty(IncidentPropertyKey.valueOf(key), value);
				}
			}
		}
	}

	@Override
	public void serialize(RecordType rec, DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitBaseRecordStatically(doi, rec);
		// The flag byte starts empty and gains one flag for each non-null optional field. For a
		// record with a description but no rule or session reference, only descriptionFlag is set,
		// and only the description is written after the message.
		byte flags = 0;
		if (rec.getDescription() != null) {
			flags = setFlag(flags, descriptionFlag);
		}
		if (rec.getRuleConfigReference() != null) {
			flags = setFlag(flags, ruleConfigReferenceFlag);
		}
		if (rec.getRecordedSessionReference() != null) {
			flags = setFlag(flags, sessionReferenceFlag);
		}
		doi.writeByte(flags);
		doi.writeByte((byte) rec.getIncidentType().ordinal());
		doi.writeByte((byte) rec.getSeverity().ordinal());
		csei.emitConfidentialString(doi, rec.getMessage(), ConfidentialStringType.dynaTraceIncidents);
		if (rec.getDescription() != null) csei.emitConfidentialString(doi, rec.getDescription(), ConfidentialStringType.dynaTraceIncidents);
		if (rec.getRuleConfigReference() != null) csei.emitRuleConfigReference(doi, rec.getRuleConfigReference(), false);
		if (rec.getRecordedSessionReference() != null) csei.emitSessionReference(doi, rec.getRecordedSessionReference());
		doi.writeShort((short) rec.getMeasurements().entrySet().size());
		boolean constantReferenceForResolver = false;
		for (Map.Entry<MeasureReferenceInterface<?>, Double> entry : rec.getMeasurements().entrySet()) {
			csei.emitMeasureReference(doi, entry.getKey(), constantReferenceForResolver);
			doi.writeDouble(entry.getValue());
		}
		doi.writeByte((byte) rec.getIncidentState().ordinal());
		csei.emitString(doi, rec.getAssignee());
		csei.emitString(doi, rec.getStatusMessage());
		doi.writeInt(rec.getAgents().size());
		for (AgentReference agentReference : rec.getAgents()) {
			csei.emitString(doi, agentReference.getName());
			csei.emitString(doi, agentReference.getHost());
		}
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			
			Multimap<IncidentPropertyKey, String> multi = rec.getIncidentProperties();
			// Only distinct keys are counted here; each key is followed by its own value count and
			// values, so the reader can rebuild the multimap key by key.
			doi.writeInt(multi.keySet().size());
			for (IncidentPropertyKey key : multi.keySet()) {
				csei.emitString(doi, key.name());
				Collection<String> values = multi.get(key);
				doi.writeInt(values.size());
				for (String value : values) {
					csei.emitString(doi, value);
				}
			}
		}
	}
}
