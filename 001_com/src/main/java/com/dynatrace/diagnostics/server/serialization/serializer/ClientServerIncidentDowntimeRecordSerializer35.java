/*
 * Transfers an IncidentDowntimeRecord using a flags byte that marks which optional fields are
 * present. serialize sets one flag for each non-null value among next fire time, start time, end
 * time, creator and last modifier. It then writes the flags, the in-progress and global booleans,
 * the duration, only the present optional fields, then the key id, the schedule summary and the
 * per-session incident rule map. deserialize reads the flags first and uses them to decide which
 * optional fields to read; dates travel as millisecond longs.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.incidents.IncidentDowntimeRecord;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Serializer: IncidentDowntimeRecord 3.5 <--> 3.5
 * 
 */
public class ClientServerIncidentDowntimeRecordSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<IncidentDowntimeRecord, EmitterType, ResolverType> {

	//flags in order they occur in buffer
	private static final byte nextFireTimeFlag = 0;
	/**
	 * These values are the arguments given to setFlag and isFlagSet, so changing one changes the
	 * meaning of the flags byte for both reader and writer.
	 */
	private static final byte startTimeFlag = 1;
	private static final byte endTimeFlag = 2;
	private static final byte createdByFlag = 3;
	private static final byte lastModifiedByFlag = 4;

	@Override
	public AbstractSerializer<IncidentDowntimeRecord, IncidentDowntimeRecord, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version inPacketVersion) {
		return new ClientServerIncidentDowntimeRecordSerializer35<EmitterType, ResolverType>(
			inPacketVersion);
	}
	
	public ClientServerIncidentDowntimeRecordSerializer35(Version inVersion){
		super(inVersion);
	}
	

	@Override
	public IncidentDowntimeRecord deserialize(DataInputInterface inDataInput, ResolverType inResolver) throws IOException {
		IncidentDowntimeRecord record = new IncidentDowntimeRecord();

		// Flags are read before any field because they decide which optional reads below happen;
		// for fields whose flag is clear nothing is read and the setter is never called.
		byte flags = inDataInput.readByte();
		
		record.setInProgress(inDataInput.readBoolean());
		record.setGlobal(inDataInput.readBoolean());
		record.setDuration(inDataInput.readLong());
		

		if (isFlagSet(flags, nextFireTimeFlag)) {
			// The long is milliseconds since the epoch, as produced by Date.getTime in serialize.
			record.setNextFireTime(new Date(inDataInput.readLong()));
		}
		
		if (isFlagSet(flags, startTimeFlag)) {
			record.setStartTime(new Date(inDataInput.readLong()));
		}
		
		if (isFlagSet(flags, endTimeFlag)) {
			record.setEndTime(new Date(inDataInput.readLong()));
		}
		
		if (isFlagSet(flags, createdByFlag)) {
			record.setCreatedBy(inResolver.resolveString(inDataInput));
		}
		
		if (isFlagSet(flags, lastModifiedByFlag)) {
			record.setLastModifiedBy(inResolver.resolveString(inDataInput));
		}
		
		// Key id and schedule summary have no flag and are read unconditionally, because serialize
		// always writes them.
		record.setKeyId(inResolver.resolveString(inDataInput));
		record.setScheduleSummary(inResolver.resolveString(inDataInput));

		
		// Rule map: session count, then for each session its reference, its rule count and its
		// rule strings; addSession is called before any rule, so a session with a count of 0 is
		// still passed to the map.
		int sessionRulesNumber = inDataInput.readInt();

		for(int i = 0; i < sessionRulesNumber; i++){
			SessionReference ref = inResolver.resolveSessionReference(inDataInput);
			record.getIncidentRuleMap().addSession(ref);
			int incidentRulesNumber = inDataInput.readInt();
			for(int j = 0; j < incidentRulesNumber; j++){
				String incidentRule = inResolver.resolveString(inDataInput);
				record.getIncidentRuleMap().addRule(ref, incidentRule);
			}
		}

		return record;
	}

	@Override
	public void serialize(IncidentDowntimeRecord inData, DataOutputInterface inDataOutput, EmitterType inEmitter) throws IOException {
		
		// Example: with only the start time and creator set, just those two flags are raised, and
		// the stream is flags, in-progress, global, duration, start millis, creator string, key
		// id, summary, rule map.
		byte flags = 0;

		// check flags
		if (inData.getNextFireTime() != null) {
			flags = setFlag(flags, nextFireTimeFlag);
		}
		if (inData.getStartTime() != null) {
			flags = setFlag(flags, startTimeFlag);
		}
		if (inData.getEndTime() != null) {
			flags = setFlag(flags, endTimeFlag);
		}
		if (inData.getCreatedBy() != null) {
			flags = setFlag(flags, createdByFlag);
		}
		if (inData.getLastModifiedBy() != null) {
			flags = setFlag(flags, lastModifiedByFlag);
		}
		
		// write flags
		inDataOutput.writeByte(flags);

		// write fields
		inDataOutput.writeBoolean(inData.isInProgress());
		inDataOutput.writeBoolean(inData.isGlobal());
		inDataOutput.writeLong(inData.getDuration());
		
		// Each null check here must match the one used for the flags above; a field written
		// without its flag, or flagged but skipped, shifts every later read in deserialize.
		if (inData.getNextFireTime() != null) {
			inDataOutput.writeLong(inData.getNextFireTime().getTime());
		}
		
		if (inData.getStartTime() != null) {
			inDataOutput.writeLong(inData.getStartTime().getTime());
		}
		if (inData.getEndTime() != null) {
			inDataOutput.writeLong(inData.getEndTime().getTime());
		}
		
		if (inData.getCreatedBy() != null) {
			inEmitter.emitString(inDataOutput, inData.getCreatedBy());
		}
		
		if (inData.getLastModifiedBy() != null) {
			inEmitter.emitString(inDataOutput, inData.getLastModifiedBy());
		}
		
		inEmitter.emitString(inDataOutput, inData.getKeyId());
		inEmitter.emitString(inDataOutput, inData.getScheduleSummary());
		
		// Entry count and per-session rule lists are written in the layout the rule-map loop in
		// deserialize reads.
		Set<? extends Map.Entry<SessionReference, ? extends Collection<String>>> rules = inData.getIncidentRuleMap().getInternalRuleMap().entrySet();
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

	}
