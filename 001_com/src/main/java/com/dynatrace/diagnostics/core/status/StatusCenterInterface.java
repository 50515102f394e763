package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.server.shared.availability.Host;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Statuses here are looked up by status name together with a system profile and a host id. As a
 * SystemProfileChangeListener it also receives system profile change notifications.
 */
public interface StatusCenterInterface extends SystemProfileChangeListener {

	/**
	 * Takes the same kind of system profile directory that saveState and restoreState receive.
	 */
	public File getPersistenceFile(File systemProfileDirectory);

	/**
	 * Adds a new status to the statuscenter with the current timestamp stamp.
	 * 
	 * @param statusClassId
	 *            the statuses id must be a constant of {@link StatusIdentifiers}
	 * @param systemprofile
	 *            to which the status should be added
	 * @param text
	 *            of the status - can carry additional information
	 */
	public void addStatus(int statusClassId, String systemprofile, String text);
	
	/**
	 * Adds a new status to the statuscenter.
	 * 
	 * @param statusClassId
	 *            the statuses id must be a constant of {@link StatusIdentifiers}
	 * @param systemprofile
	 *            to which the status should be added
	 * @param text
	 *            of the status - can carry additional information
	 * @param timeStamp
	 *            the timestamp the status should be associated with
	 */
	public void addStatus(int statusClassId, String systemprofile, String text, long timeStamp);
	
	/**
	 * Adds a new status to the statuscenter.
	 * 
	 * @param statusClassId
	 *            the statuses id must be a constant of {@link StatusIdentifiers}
	 * @param systemprofile
	 *            to which the status should be added
	 * @param text
	 *            of the status - can carry additional information
	 * @param timeStamp
	 *            the timestamp the status should be associated with
	 * @param details
	 *            the details of the status, such as the reason why this status happened,
	 *            or the reason, a status check failed to retrieve a new status.
	 */
	public void addStatus(int statusClassId, String systemprofile, String text, long timeStamp, String details);
	
	/**
	 * Adds a new status to the statuscenter with the current timestamp stamp.
	 * 
	 * @param statusClassId
	 *            the statuses id must be a constant of {@link StatusIdentifiers}
	 * @param host
	 *            The host the status is about.
	 */
	public void addHostStatus(int statusClassId, Host host);
	
	/**
	 * Adds a new status to the statuscenter.
	 * 
	 * @param statusClassId
	 *            the statuses id must be a constant of {@link StatusIdentifiers}
	 * @param host
	 *            The host the status is about.
	 * @param timeStamp
	 *            the timestamp the status should be associated with
	 */
	public void addHostStatus(int statusClassId, Host host, long timeStamp);
	
	/**
	 * Adds a new status to the statuscenter.
	 * 
	 * @param statusClassId
	 *            the statuses id must be a constant of {@link StatusIdentifiers}
	 * @param host
	 *            The host the status is about.
	 * @param timeStamp
	 *            the timestamp the status should be associated with
	 * @param details
	 *            Additional details about the status, e.g. collectors that
	 *            are not available
	 * @param processToIsProvidingStatus
	 *            the processes which contributed to the status and
	 *            their availability reason.
	 */
	public void addHostStatus(int statusClassId, Host host, long timeStamp, String details, Map<String, Reason> processToIsProvidingStatus);

	/**
	 * A single int stands for either a host id or a system profile group id. Several statuses can
	 * come back for one name.
	 */
	public Collection<Status> getLatestStatuses(String name, int hostIdOrSystemProfileGroupId);

	/**
	 * The status is addressed by its name, its system profile and its host id together.
	 */
	public Status getLatestStatus(String name, String systemProfile, int hostId);

	public boolean removeStatus(String name, String systemProfile, int hostId);

	/**
	 * Unlike removeStatus, no status name is given, so this covers every status of that profile
	 * and host.
	 */
	public boolean removeStatuses(String systemProfile, int hostId);

	public boolean removeExpiredHost(String name);

	/**
	 * Pairs with restoreState, which is given the same system profile directory.
	 */
	public void saveState(File systemProfileDirectory);
	
	public void restoreState(File systemProfileDirectory);
	
	/**
	 * Unlike the remove methods, this is not limited to one profile, host or name.
	 */
	public void clear();
	
	/**
	 * @param identifier a local V2 identifier
	 * @return the status for process if present, else null.
	 */
	public Status getLatestProcessThresholdStatus(String identifier);
	
	/**
	 * Update the stored threshold statuses. Note that existing statuses might be removed!
	 * 
	 * @param processToStatusKeyMap Map from a local v2 process identifier to the status string
	 */
	public void changeProcessThresholdStatus(Map<String, String> processToStatusKeyMap);
	
	/**
	 * @return Returns a map of all hostgroup statuses with the group name as key and the latest status as value.
	 */
	public Map<String, Status> getAllHostgroupStatuses();
	
	/**
	 * Returns the latest overall status for the specified host group or null if no status is available.
	 * 
	 * @param hostgroupId the name/ID of the host group
	 * @return the hostgroup status or null
	 */
	@Nullable
	public Status getHostgroupStatus(String hostgroupId);
	
	/**
	 * Adds a host group status to the status center.
	 */
	public void addHostgroupStatus(Status status);
	
	/**
	 * Removes a host group status from the status centre.
	 * 
	 * @return null or status if a status has been removed.
	 */
	@Nullable
	public Status removeHostgroupStatus(String hostgroupId);
}
