package com.dynatrace.diagnostics.server.shared.request;

import java.util.HashMap;
import java.util.UUID;

/**
 * In contrast to ScheduledSystemProfilesRequest this class uses a Collection to tranfer a
 * selection of Schedules for execution
 * 
 *
 */
public class RunSchedulesRequest extends ScheduledTaskRequest {
	/**
	 * The getter returns this live map, so callers may fill it directly. The setter replaces the
	 * map itself.
	 */
	private HashMap<String, String> scheduleAndSystemprofileIds = new HashMap<String, String>();
	private HashMap<String, String> masterMonitorAndSystemprofileIds = new HashMap<String, String>();

	/**
	 * Constructor
	 * 
	 * @param uid
	 *            the unique {@link UUID} uniquely identifying that request
	 * @param requestType
	 *            one of {@link InternalRequestResponseIdentifier}
	 */
	public RunSchedulesRequest(UUID uid, InternalRequestResponseIdentifier requestType) {
		super(uid, requestType);
	}
	
	public HashMap<String, String> getScheduleAndSystemprofileIds() {
		return scheduleAndSystemprofileIds;
	}
	
	/**
	 * Stores the given map without copying and accepts null, which the getter then returns.
	 */
	public void setScheduleAndSystemprofileIds(HashMap<String, String> ids) {
		scheduleAndSystemprofileIds = ids;
	}

	public void setMasterMonitorAndSystemprofileIds(HashMap<String, String> ids) {
		this.masterMonitorAndSystemprofileIds = ids;
	}

	public HashMap<String, String> getMasterMonitorAndSystemprofileIds() {
		return masterMonitorAndSystemprofileIds;
	}

}
