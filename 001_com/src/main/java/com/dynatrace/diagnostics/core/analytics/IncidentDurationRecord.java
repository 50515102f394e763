/*
 * Holds a threshold incident together with its duration and the raise and end records it was
 * paired from, and converts itself into the incidents-package IncidentRecord. A duration of -1
 * means no end was matched or no duration was set.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentType;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

@IgnoredBySerializers("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentDurationRecord extends ThresholdIncidentRecord {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the pairing code to the end timestamp minus the start timestamp, in the same unit as
	 * getTimestamp.
	 */
	private long duration = -1;
	private IncidentRecord raiseIncidentRecord = null;
	private IncidentRecord endIncidentRecord = null;

	public IncidentDurationRecord(String shortMessage, String description, IncidentRecord.MessageSource messageSource, ClientServerConstants.Severity severity, long timestamp) {
		super(shortMessage, description, messageSource, severity, timestamp);
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public IncidentRecord getEndIncidentRecord() {
		return endIncidentRecord;
	}

	public void setEndIncidentRecord(IncidentRecord endIncidentRecord) {
		this.endIncidentRecord = endIncidentRecord;
	}

	public IncidentRecord getRaiseIncidentRecord() {
		return raiseIncidentRecord;
	}

	public void setRaiseIncidentRecord(IncidentRecord raiseIncidentRecord) {
		this.raiseIncidentRecord = raiseIncidentRecord;
	}

	public com.dynatrace.diagnostics.core.incidents.IncidentRecord toIncidentRecord(String systemId) {
		// transform from ThresholdIncidentRecord /IncidentDurationRecord to IncidentRecord
		com.dynatrace.diagnostics.core.incidents.IncidentRecord incidentRecord = new com.dynatrace.diagnostics.core.incidents.IncidentRecord();
		// The incident key combines the system id, wrapped as a live session reference, with this
		// record's uuid; the start and end timestamps are carried over as they are.
		incidentRecord.init(new IncidentKey(new LiveSessionReference(systemId), getUuid()), getTimestamp(), getEndTimestamp());
		incidentRecord.setTechType(getTechType());
		incidentRecord.setDescription(getDescription());
		incidentRecord.setSeverity(getSeverity());
		IncidentRecord.MessageSource ms = getMessageSource();
		IncidentType is = null;
		// A null message source makes this switch throw a NullPointerException. A source outside
		// these cases leaves the incident type null, and AgentVersion is mapped to Protocol.
		switch (ms) {
		case AgentsAvailable:
			is = IncidentType.AgentsAvailable;
			break;
		case AgentShutdown:
			is = IncidentType.AgentShutdown;
			break;
		case Protocol:
			is = IncidentType.Protocol;
			break;
		case License:
			is = IncidentType.License;
			break;
		case Server:
			is = IncidentType.Server;
			break;
		case Threshold:
			is = IncidentType.Threshold;
			break;
		case AgentVersion:
			is = IncidentType.Protocol;
			break;
		}
		incidentRecord.setIncidentType(is);
		incidentRecord.setMessage(getMessage());
		// The measurement is stored under a null key.
		incidentRecord.putMeasurement(null, getMeasurement());
		// The rule config reference is built from the id alone, with null as its second argument.
		incidentRecord.setRuleConfigReference(new RuleConfigReference(getRuleConfigId(), null));

		return incidentRecord;
	}
}
