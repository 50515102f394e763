package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;

import java.util.List;
import java.util.Map;
import java.util.Set;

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
	public ClientLocation getLocation() throws SerializationException;

	/**
	 * Returns the storage positions of the data related to this visit
	 * 
	 * @throws SerializationException
	 *             if properties could not be deserialized
	 */
	public Map<String, Set<Long>> getVisitRelatedBtDataStoragePosition() throws SerializationException;
	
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
	public Visit resolveVisit() throws SerializationException;

}
