package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import gnu.trove.set.hash.TLongHashSet;

import java.util.List;
import java.util.Map;

/**
 * This interface is used to provide a minimum set of metadata and application data from an end-user visit.
 */
public interface VisitMetadataProvider {

	/**
	 * Returns the visits ID.
	 */
	public long getVisitID();

	/**
	 * Returns the visit start time.
	 */
	public long getStart();

	/**
	 * Returns the visit duration.
	 */
	public int getDuration();

	public long getEnd();

	/**
	 * Returns the visit's username
	 * 
	 * @throws SerializationException
	 *             if properties could not be deserialized
	 */
	public String getUsername() throws SerializationException;

	/**
	 * Returns the visit's application.
	 * 
	 * @throws SerializationException
	 *             if properties could not be deserialized
	 */
	public String getApplicationName() throws SerializationException;

	/**
	 * Returns the visit's client IP as string.
	 * 
	 * @throws SerializationException
	 *             if properties could not be deserialized
	 */
	public String getClientIP() throws SerializationException;

	/**
	 * Returns the {@link ClientLocation} of the visit
	 * 
	 * @throws SerializationException
	 */
	public ClientLocationInterface getLocation() throws SerializationException;

	/**
	 * Returns the storage positions of the data related to this visit, per stored session
	 * 
	 * @throws SerializationException
	 *             if properties could not be deserialized
	 */
	public Map<StoredSessionReference, SingleSessionVisitStorageLocations> getVisitRelatedBtDataStoragePosition() throws SerializationException;
	
	/**
	 * Returns List of BusinessTransactionData related to this visit
	 * 
	 * @throws SerializationException
	 *             if properties could not be deserialized
	 */
	public List<BusinessTransactionData> getVisitBusinessTransactionData() throws SerializationException;
	
	/**
	 * Returns whether this visit is finished or not
	 */
	public boolean isFinished();
	
	/**
	 * Triggers resolving a {@link Visit} object.
	 * 
	 * @return resolved {@link Visit}
	 * @throws SerializationException
	 */
	public VisitInterface resolveVisit() throws SerializationException;

	public Zone getExperienceZone();

	public VisitZoneReason getExperienceZoneReason();

	/**
	 * Returns the channel (browser, mobile app, ...) the visit came through.
	 */
	public ClientLocationInterface.Channel getChannel() throws SerializationException;

	public String getApplicationVersion() throws SerializationException;

	public String getConnectionType() throws SerializationException;

	public String getClientFamily() throws SerializationException;

	public String getClientVersion() throws SerializationException;

	public String getOsFamily() throws SerializationException;

	public String getOsVersion() throws SerializationException;


	/**
	 * Where a visit is stored in one session: the position of the visit itself and the positions of
	 * the business transaction data of its server side paths.
	 */
	public static class SingleSessionVisitStorageLocations {

		int visitPositionInSession;
		private TLongHashSet serverSidePathBtPositions;

		public int getVisitStorageLocation() {
			return visitPositionInSession;
		}

		public void setVisitStorageLocation(int visitPositionInSession) {
			this.visitPositionInSession = visitPositionInSession;
		}

		public void addServerSidePathBtPosition(long position) {
			if (serverSidePathBtPositions == null) {
				serverSidePathBtPositions = new TLongHashSet();
			}
			serverSidePathBtPositions.add(position);
		}

		public void addServerSidePathBtPositions(long[] positions) {
			for (long position : positions) {
				addServerSidePathBtPosition(position);
			}
		}

		/**
		 * @return the positions, or null while none was added
		 */
		public TLongHashSet getServerSidePathBtPositions() {
			return serverSidePathBtPositions;
		}

		public long[] getServerSidePathBtPositionsArray() {
			return serverSidePathBtPositions == null ? new long[0] : serverSidePathBtPositions.toArray();
		}
	}
}
