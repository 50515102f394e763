/*
 * Transfers an IncidentManagementRecord whose session reference, rule configuration reference and
 * incident record are each optional. serialize sets a flag for each non-null one and writes the
 * flags byte. It then writes the present values in the order session, rule configuration, incident
 * record, followed by the in-downtime and rule-deleted booleans. deserialize reads the flags,
 * resolves only the flagged values in that same order and stores null for the rest.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.core.NiceMemoryManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer: IncidentManagementRecord 3.1 <--> 3.1
 * 
 */
public class ClientServerIncidentManagementRecordSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<IncidentManagementRecord, EmitterType, ResolverType> {

	/**
	 * One NiceMemoryManager shared by every instance of this serializer, handed to the resolver
	 * whenever an incident record is read.
	 */
	public static final MemoryManagerInterface MEMORY_MANAGER = new NiceMemoryManager();

	/**
	 * Flag numbers do not follow stream order: the rule configuration has 0 and the session 1, yet
	 * the session is written and read first; only the order of the if blocks sets the stream
	 * layout.
	 */
	private static final byte ruleConfigReferenceFlag = 0;
	private static final byte sessionReferenceFlag = 1;
	private static final byte incidentRecordFlag = 2;

	public ClientServerIncidentManagementRecordSerializer31(Version inPacketVersion) {
		super(inPacketVersion);
	}

	@Override
	public IncidentManagementRecord deserialize(DataInputInterface inDataInput, ResolverType inResolver)
			throws IOException {
		byte flags = inDataInput.readByte();

		IncidentManagementRecord data = new IncidentManagementRecord();
		SessionReference sessionRef = null;
		RuleConfigReference ruleRef = null;
		IncidentRecord incRec = null;

		if (isFlagSet(flags, sessionReferenceFlag)) {
			sessionRef = inResolver.resolveSessionReference(inDataInput);
		}
		if (isFlagSet(flags, ruleConfigReferenceFlag)) {
			// Resolved with a null configuration timestamp; serialize emits this reference with
			// inSendData false.
			ruleRef = inResolver.resolveRuleConfigReference(inDataInput,
					null /* inConfigurationTimestamp */);
		}
		if (isFlagSet(flags, incidentRecordFlag)) {
			incRec = inResolver.resolveIncidentRecord(inDataInput, MEMORY_MANAGER);
		}

		// Absent values are set to null explicitly, so the record holds no value for any field
		// whose flag was clear.
		data.setSessionReference(sessionRef);
		data.setRuleConfigReference(ruleRef);
		data.setIncidentRecord(incRec);
		// The two booleans always follow the optional values, whatever the flags hold.
		data.setInDowntime(inDataInput.readBoolean());
		data.setRuleDeleted(inDataInput.readBoolean());

		return data;
	}

	@Override
	public void serialize(IncidentManagementRecord inData, DataOutputInterface inDataOutput,
			EmitterType inEmitter) throws IOException {

		byte flags = 0;

		if (inData.getSessionReference() != null) {
			flags = setFlag(flags, sessionReferenceFlag);
		}
		if (inData.getRuleConfigReference() != null) {
			flags = setFlag(flags, ruleConfigReferenceFlag);
		}
		if (inData.getIncidentRecord() != null) {
			flags = setFlag(flags, incidentRecordFlag);
		}

		inDataOutput.writeByte(flags);

		if (inData.getSessionReference() != null) {
			inEmitter.emitSessionReference(inDataOutput, inData.getSessionReference());
		}
		if (inData.getRuleConfigReference() != null) {
			inEmitter.emitRuleConfigReference(inDataOutput, inData.getRuleConfigReference(),
				false /* inSendData */);
		}
		if (inData.getIncidentRecord() != null) {
			inEmitter.emitIncidentRecord(inDataOutput, inData.getIncidentRecord());
		}

		inDataOutput.writeBoolean(inData.isInDowntime());
		inDataOutput.writeBoolean(inData.isRuleDeleted());
	}

	@Override
	public DefaultSerializer<IncidentManagementRecord, EmitterType, ResolverType> newInstance(
			Version inPacketVersion) {

		return new ClientServerIncidentManagementRecordSerializer31<EmitterType, ResolverType>(
			inPacketVersion);
	}
}
