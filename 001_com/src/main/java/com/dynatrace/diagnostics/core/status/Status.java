package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.TimeframeAware;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.Map;

/**
 * An instance of this interface describes a status state within a system profile.
 */
public interface Status extends TimeframeAware, StatefulObjectInterface {
	/**
	 * Aging timeout in milliseconds; older status details are removed from
	 * the persistence file.
	 */
	static final int AGING_TIMEOUT = 262800000;

	/**
	 * @return the systemId
	 */
	String getSystemId();

	/**
	 * @return the id of the status (internal, e.g. 4050)
	 */
	int getStatusId();

	/**
	 * @return the class id of the status (internal, e.g. 4)
	 */
	int getStatusClass();

	/**
	 * @return the key
	 */
	String getKey();

	/**
	 * @return the reason
	 */
	String getReason();

	/**
	 * Returns a map containing the reason(s) for the status. For each
	 * responsible process a status is asosiated to its process name a
	 * ProcessHealthReason Object
	 * 
	 * @return the reason map
	 */
	Map<String, Reason> getReasonObjects();

	/**
	 * @return true if the discovery of this status is still pending
	 */
	boolean isPending();

	/**
	 * Marks this status as ended at the given timestamp.
	 */
	void setEndTime(long time);

	/**
	 * Refresh the time stamp of this status.
	 */
	void refresh();

	/**
	 * @return true if this status is expired
	 */
	public boolean isExpired();
}
