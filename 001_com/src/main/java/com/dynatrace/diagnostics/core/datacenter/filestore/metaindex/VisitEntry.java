/*
 * Wraps an already loaded VisitInterface with its VisitMetaIndex and answers every
 * VisitMetadataProvider query by delegating to the visit, except the visit-related BT storage
 * positions, which come from the meta index. It also carries an application system sequence number
 * and a flag that callers can set and read back. The no-argument constructor followed by
 * initialize lets one instance be filled later. Until visit is set, the delegating getters throw
 * NullPointerException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.List;
import java.util.Map;

public class VisitEntry implements VisitMetadataProvider {
	VisitInterface visit;
	VisitMetaIndex visitMetaIndex;
	/**
	 * -1 means no sequence number was supplied; only the three-argument constructor sets another
	 * value.
	 */
	int applicationSystemSequenceNumber = -1;
	/**
	 * Only stored and returned; nothing in this class reads it itself.
	 */
	private boolean handleVisitRelatedBts = true;

	
	/**
	 * Leaves visit and visitMetaIndex null, so initialize must run before any getter that
	 * delegates.
	 */
	public VisitEntry() {}

	/**
	 * Sets only the visit and the index, so a refilled instance keeps its earlier
	 * applicationSystemSequenceNumber and handleVisitRelatedBts values.
	 */
	public final void initialize(VisitInterface vi, VisitMetaIndex visitMetaIndex){
		this.visit = vi;
		this.visitMetaIndex = visitMetaIndex;
	}
	
	public VisitEntry(VisitInterface vi, VisitMetaIndex visitMetaIndex){
		this.visit = vi;
		this.visitMetaIndex = visitMetaIndex;
	}
	
	public VisitEntry(VisitInterface vi, VisitMetaIndex visitMetaIndex, int appSystemSequenceNumber){
		this.visit = vi;
		this.visitMetaIndex = visitMetaIndex;
		this.applicationSystemSequenceNumber = appSystemSequenceNumber;
	}
	
	public void setHandleVisitRelatedBts(boolean handleVisitBtData) {
		this.handleVisitRelatedBts = handleVisitBtData;
	}
	
	public boolean shouldHandleVisitRelatedBts() {
		return handleVisitRelatedBts;
	}
	
	public void setVisit(VisitInterface visit) {
		this.visit = visit;
	}
	
	public VisitInterface getVisit() {
		return visit;
	}
	
	public VisitMetaIndex getVisitMetaIndex() {
		return visitMetaIndex;
	}

	@Override
	public Zone getExperienceZone() {return visit.getExperienceZone(); }

	@Override
	public ClientLocationInterface.Channel getChannel() throws SerializationException { return visit.getChannel(); }

	@Override
	public long getVisitID() {
		// we don't cache that
		return visit.getVisitID();
	}

	@Override
	public long getStart() {
		// we don't cache that
		return visit.getStart();
	}

	@Override
	public long getEnd() {
		// we don't cache that
		return visit.getEnd();
	}

	@Override
	public int getDuration() {
		// we don't cache that
		return visit.getDuration();
	}

	@Override
	public String getUsername() {
		// we don't cache that
		return visit.getUsername();
	}

	@Override
	public String getApplicationName() {
		// we don't cache that
		return visit.getApplicationName();
	}

	@Override
	public String getClientIP() {
		// we don't cache that
		return visit.getClientIP();
	}

	@Override
	public ClientLocationInterface getLocation() {
		// we don't cache that
		return visit.getLocation();
	}

	@Override
	public String getApplicationVersion() throws SerializationException {
		return visit.getApplicationVersion();
	}

	@Override
	public String getConnectionType() throws SerializationException {
		return visit.getConnectionType();
	}

	@Override
	public String getClientFamily() throws SerializationException {
		return visit.getClientFamily();
	}

	@Override
	public String getClientVersion() throws SerializationException {
		return visit.getClientVersion();
	}

	@Override
	public String getOsFamily() throws SerializationException {
		return visit.getOsFamily();
	}

	@Override
	public String getOsVersion() throws SerializationException {
		return visit.getOsVersion();
	}

	@Override
	public List<BusinessTransactionData> getVisitBusinessTransactionData()
			throws SerializationException {
		return visit.getBusinessTransactionData();
	}

	@Override
	public boolean isFinished() {
		return visit.isFinished();
	}

	@Override
	public VisitInterface resolveVisit() throws SerializationException {
		// Returns the held visit directly with no I/O, unlike VisitMetaIndex, which loads the
		// visit from file on first request.
		return visit;
	}

	@Override
	public Map<StoredSessionReference, SingleSessionVisitStorageLocations> getVisitRelatedBtDataStoragePosition() {
		// Served by the meta index, so the first call can trigger its lazy file lookup, and an
		// IOException there surfaces as an unchecked exception.
		return visitMetaIndex.getVisitRelatedBtDataStoragePosition();
	}

	@Override
	public VisitZoneReason getExperienceZoneReason() {
		return visit.getExperienceZoneReason();
	}

	public int getApplicationSystemSequenceNumber() {
		return applicationSystemSequenceNumber;
	}

}
