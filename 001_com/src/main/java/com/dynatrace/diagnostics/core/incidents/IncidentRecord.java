/*
 * Represents one incident occurrence: the descriptor data inherited from IncidentRecordDescriptor,
 * plus an IncidentKey that identifies it and start and end times in milliseconds. UNSET (-1) marks
 * a missing time. Any end time at or below it means the incident is still open, which drives the
 * duration, presence, activity and ordering methods. Equality and hash code rest on the key alone,
 * so records with the same key but different times or descriptor data are equal.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.PathIdStringParser;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentRecord extends IncidentRecordDescriptor implements Cloneable {
	public final static long UNSET = -1;
	private long startTime = UNSET;
	private long endTime = UNSET;
	private IncidentKey key;
	
	/**
	 * Excluded from serialization, so a deserialized record always reports false; copyTo does not
	 * copy it either.
	 */
	@ExcludeFromSerializer
	private boolean hostIncident = false;

	/** empty constructor for deserialization */
	public IncidentRecord() {
	}

	/**
	 * Fills a record made by the empty constructor. The key must be non-null, or requireNonNull
	 * throws NullPointerException.
	 */
	public void init(IncidentKey key, long startTime, long endTime) {
		this.key = Objects.requireNonNull(key);
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public IncidentRecord(IncidentKey key, IncidentRecordDescriptor incidentRecordDescriptor) {
		this(key, incidentRecordDescriptor, false);
	}
	
	public IncidentRecord(IncidentKey key, IncidentRecordDescriptor incidentRecordDescriptor, boolean hostIncident) {
		super(incidentRecordDescriptor);
		this.hostIncident = hostIncident;
		this.key = Objects.requireNonNull(key);
	}
	public IncidentRecord(
			/* IncidentRecordDescriptor attributes */
			final IncidentType incidentType,
			final ClientServerConstants.Severity severity,
			final String title,
			final String description,
			final RuleConfigReference ruleConfigReference,
			final MeasureReferenceInterface<?> measureReference,
			final double measureValue,
			/* while IncidentRecord attributes contain the date data */
			final IncidentKey key,
			final long startTime,
			long endTime,
			final SessionReference sessionReference){
		super(incidentType, severity, title, description, ruleConfigReference, measureReference, measureValue, sessionReference);
		this.key = Objects.requireNonNull(key);
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getSystemId() {
		return key.getSystemId();
	}

	/**
	 * The user who set the incident's state (confirmed it), as the incident center stores it in the assignee.
	 */
	public String getConfirmedBy() {
		return getAssignee();
	}

	/**
	 * The message given with the state change, as the incident center stores it in the status message.
	 */
	public String getConfirmMessage() {
		return getStatusMessage();
	}
	public UUID getUuid() {
		return key.getUuid();
	}
	
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public IncidentKey getKey() {
		return key;
	}

	/**
	 * Converts the millisecond difference to seconds, e.g. start 1000 and end 4500 give 3.5. An
	 * open record yields -1.
	 */
	public double getDurationSecs(){
		if (!this.isOpen()) {
			return (double)(this.endTime - this.startTime) / 1000;
		}
		return -1;
	}

	/**
	 * Any end time of -1 or below counts as open, not only the exact UNSET value.
	 */
	public boolean isOpen() {
		return endTime <= UNSET;
	}

	/**
	 * checks, whether this instance of IncidentRecord was open during some part of the timeframe.
	 * @param timeframeStartTime the start time of the timeframe
	 * @param timeframeEndTime the end time of the timeframe
	 * 
	 * @return whether this instance was (partially) open, in a given time frame.
	 */
	public boolean isPresent(long timeframeStartTime, long timeframeEndTime) {
		// Inclusive overlap test. A record from 100 to 200 is present in the timeframe 200 to 300,
		// because 100 <= 300 and 200 >= 200. An open record only needs to have started by the
		// timeframe's end.
		if (this.isOpen()) {
			return this.getStartTime() <= timeframeEndTime;
		}
		return this.getStartTime() <= timeframeEndTime && this.getEndTime() >= timeframeStartTime;
	}

	/** @return the duration of this IncidentRecord or UNSET if its not closed. */
	public long getDuration() {
		if (this.isOpen()) {
			return UNSET;
		}
		return this.endTime - this.startTime;
	}

	@Override
	public void copyTo(IncidentRecordDescriptor dest) {
		super.copyTo(dest);
		// Key and times are copied only when the destination is an IncidentRecord; hostIncident is
		// never copied.
		if (dest instanceof IncidentRecord) {
			((IncidentRecord)dest).key = key;
			((IncidentRecord)dest).startTime = startTime;
			((IncidentRecord)dest).endTime = endTime;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		IncidentRecord other = (IncidentRecord) obj;

		// Times and descriptor data play no part here, which keeps equals consistent with
		// hashCode.
		return this.key.equals(other.key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	public String stringify(){
		StringBuilder stringBuilder = new StringBuilder();
		if(getRuleConfigReference() != null) stringBuilder.append("rule: ").append(getRuleConfigReference().getKeyId());
		if(getStartTime() != UNSET) stringBuilder.append(" raised: ").append(new Date(getStartTime()));
		if(getEndTime() != UNSET) stringBuilder.append(" ended: ").append(new Date(getEndTime()));
		stringBuilder.append(" severity: ").append(getSeverity());
		return stringBuilder.toString();
	}
	
	/**
	 * Pending means still in the Created state with any severity other than informational.
	 */
	public boolean isPending(){
		return this.getIncidentState()== IncidentState.Created && this.getSeverity()!= ClientServerConstants.Severity.informational;
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.IncidentRecord;
	}
	
	/**
	 * Requires both times to be strictly positive. A record with start 0 and end 500 is therefore
	 * neither open, since its end is above -1, nor closed.
	 */
	public boolean isClosed() {
		return this.startTime > 0 && this.endTime > 0;
	}

	public String resolvePurePathString(final ExtendedPathIdentifier pathIdentifier) {
		// An agent or tag id of -1 means there is no path to resolve. Without a recorded session,
		// a null session id is passed on.
		if (pathIdentifier == null || pathIdentifier.getAgentId() == -1 || pathIdentifier.getTagId() == -1) {
			return null;
		}

		final SessionReference session = getRecordedSessionReference();
		return PathIdStringParser.buildPathIdString(session != null ? session.getUniqueSessionId() : null,
				pathIdentifier.getAgentId(), pathIdentifier.getTagId());
	}
	
	public boolean hasStartTime() {
		return this.startTime != UNSET;
	}

	public boolean hasEndTime() {
		return this.endTime != UNSET;
	}

	/**
	 * Unlike isPresent, a closed record counts only if it ends at or after the timeframe's end. A
	 * record from 100 to 250 is not active for a timeframe ending at 300.
	 */
	public boolean isActive(LocationIndependentTimeframe timeframe) {
		if (this.isOpen()) {
			return this.getStartTime() <= timeframe.getEndTime();
		}
		return this.getStartTime() <= timeframe.getEndTime() && this.getEndTime() >= timeframe.getEndTime();
	}

	public boolean isHostIncident() {
		return hostIncident;
	}

	public boolean isHostAvailabilityThresholdIncident() {
		return getRuleConfigReference() == null ? false : getRuleConfigReference().getKeyId().equals("Host Availability Threshold Violation");
	}
	public IncidentRecord copyWithReferences() throws CloneNotSupportedException {
		return (IncidentRecord) super.clone();
	}
	@Override
	public String toString() {
		return "IncidentRecord [startTime=" + startTime + ", endTime=" + endTime + ", key=" + key + ", hostIncident="
				+ hostIncident + "]";
	}
	
	/**
	 * Orders closed records before open ones. Open records are ordered by ascending start time.
	 * Closed records are ordered by ascending end time, then by start time. Remaining ties fall to
	 * the UUID. Equal keys give 0, matching equals. Example: closed records ending at 500 and 800
	 * come first, in that order, and any open record follows them. The checks for a negative end
	 * time agree with isOpen, because -1 or below is the same as below 0 for long values.
	 */
	@Override
	public int compareTo(Record record) {
		int EQUAL = 0;
		int LESS = -1;
		int MORE = 1;
		
		if( this == record ) return EQUAL;
		// Records of any other type fall back to the superclass ordering.
		if( !(record instanceof IncidentRecord) ) return super.compareTo(record);
		
		IncidentRecord other = (IncidentRecord) record;
		
		if( this.getKey().equals( other.getKey() ) ) return EQUAL;
		
		if( other.getEndTime() < 0 ) {// is open?
			if( this.getEndTime() < 0 ) {// is open?
				if( this.getStartTime() < other.getStartTime() ) return LESS;
				if( this.getStartTime() > other.getStartTime() ) return MORE;
				return this.getUuid().compareTo( other.getUuid() );// compare right sides of the keys
			}
			return LESS; // other(!) is open - so other comes first (higher)
		}
		
		if( this.getEndTime() < 0 ) return MORE; // other(!) is already closed - so other comes first (lower)
		
		// compare end / finish time
		if( this.getEndTime() < other.getEndTime() ) return LESS;
		if( this.getEndTime() > other.getEndTime() ) return MORE;
		
		// compare start time
		if( this.getStartTime() < other.getStartTime() ) return LESS;
		if( this.getStartTime() > other.getStartTime() ) return MORE;
		
		return this.getUuid().compareTo( other.getUuid() );// compare right sides of the keys
	}

	public boolean matchesRaisePoint( RuleActionConfig.RaisePoint raisePoint ) {
		// A zero duration occurs only for a closed record whose start equals its end, since open
		// records return UNSET. Such a record is switched to beginAndEnd and so matches every
		// raise point. Otherwise, begin matches only open records and end matches only records
		// with both times positive.
		if(this.getDuration() == 0) raisePoint = RuleActionConfig.RaisePoint.beginAndEnd;

		switch(raisePoint) {
			case begin:
				return this.isOpen();
			case end:
				return this.isClosed();
			default:
				return true;
		}
	}
	
}
