/*
 * Transfers an incident downtime configuration held behind a reference object. serialize first
 * emits the reference itself statically, then the configuration's cron expression, global flag,
 * duration, start and end times, creator and last modifier, and finally the per-session incident
 * rule map. deserialize resolves the reference statically, reads the same fields into a new
 * IncidentDowntimeConfig and commits it to the reference. The field order is the only contract
 * between the two methods.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultReferenceObjectSerializer30;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfig;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfigReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Serializer: IncidentDowntimeConfigReference 3.5 <--> 3.5
 * 
 */
public class ClientServerIncidentDowntimeConfigReferenceSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultReferenceObjectSerializer30<IncidentDowntimeConfigReference, EmitterType, ResolverType> {

	public ClientServerIncidentDowntimeConfigReferenceSerializer35(Version inPacketVersion) {
		super(inPacketVersion);
	}

	@Override
	protected IncidentDowntimeConfigReference createNewReference() {
		// Base-class factory override that yields a new, empty IncidentDowntimeConfigReference.
		return new IncidentDowntimeConfigReference();
	}

	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType inResolver) {
		// The reference manager comes from the resolver passed in, not from any state of this
		// serializer.
		return inResolver.getReferenceManager();
	}

	@Override
	public void serialize(IncidentDowntimeConfigReference inData, DataOutputInterface inDataOutput, EmitterType inEmitter) throws IOException {

		// get data
		IncidentDowntimeConfig config = inData.getDataObjectReadOnly();

		// first write this object statically
		inEmitter.emitReferenceObjectStatically(inDataOutput, inData);

		// Fields follow in the order deserialize reads them: cron string, global boolean,
		// duration, start time and end time as longs, then the two user strings.
		inEmitter.emitString(inDataOutput, config.getCronExpression());
		inDataOutput.writeBoolean(config.isGlobal());
		inDataOutput.writeLong(config.getDuration());
		inDataOutput.writeLong(config.getStartTime());
		inDataOutput.writeLong(config.getEndTime());
		
		inEmitter.emitString(inDataOutput, config.getCreatedBy());
		inEmitter.emitString(inDataOutput, config.getLastModifiedBy());
		
		// Rule map layout: entry count, then for each session its reference, its rule count and
		// each rule string. Example: {S1: [r1, r2], S2: []} is written as 2, S1, 2, r1, r2, S2, 0.
		Set<? extends Map.Entry<SessionReference, ? extends Collection<String>>> rules = config.getIncidentRuleMap().getInternalRuleMap().entrySet();
		inDataOutput.writeInt(rules.size());

		for(Map.Entry<SessionReference, ? extends Collection<String>> e : rules){
			inEmitter.emitSessionReference(inDataOutput, e.getKey());
			Collection<String> incidentRules = e.getValue();
			inDataOutput.writeInt(incidentRules.size());
			for(String incidentRule : incidentRules){
				inEmitter.emitString(inDataOutput, incidentRule);
			}
		}
	}

	@Override
	public void deserialize(IncidentDowntimeConfigReference inData, DataInputInterface inDataInput, ResolverType inResolver) throws IOException {

		// first read and resolve this object statically
		inResolver.resolveReferenceObjectStatically(inDataInput, inData, true);

		// Fields are read into a fresh config that reaches the reference only through
		// commitNewDataObject after the whole record is read, so an IOException part way through
		// leaves the reference without the new config.
		IncidentDowntimeConfig config = new IncidentDowntimeConfig();

		config.setCronExpression(inResolver.resolveString(inDataInput));
		config.setGlobal(inDataInput.readBoolean());
		config.setDuration(inDataInput.readLong());
		config.setStartTime(inDataInput.readLong());
		config.setEndTime(inDataInput.readLong());
		config.setCreatedBy(inResolver.resolveString(inDataInput));
		config.setLastModifiedBy(inResolver.resolveString(inDataInput));
		
		int sessionRulesNumber = inDataInput.readInt();

		for(int i = 0; i < sessionRulesNumber; i++){
			SessionReference ref = inResolver.resolveSessionReference(inDataInput);
			// The session is registered before its rules and even when its rule count is 0, so
			// sessions with no rules, like S2 in the example above, are passed to the map just as
			// serialize listed them.
			config.getIncidentRuleMap().addSession(ref);
			int incidentRulesNumber = inDataInput.readInt();
			for(int j = 0; j < incidentRulesNumber; j++){
				String incidentRule = inResolver.resolveString(inDataInput);
				config.getIncidentRuleMap().addRule(ref, incidentRule);
			}
		}

		// commit reference
		inData.commitNewDataObject(config);
	}

	@Override
	public AbstractSerializer<IncidentDowntimeConfigReference, IncidentDowntimeConfigReference, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version inPacketVersion) {
		return new ClientServerIncidentDowntimeConfigReferenceSerializer35<EmitterType, ResolverType>(
			inPacketVersion);
	}

}
