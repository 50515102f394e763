package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.util.Map;

/**
 * record for license-relevant data
 * <ul>
 * <li>the system profile this record was generated for</li>
 * <li>agent hours, split by agent type</li>
 * <li>visit count</li>
 * </ul>
 */
public class LicenseEventRecord extends EventRecord {

	//System profile the data relates to
	private final String systemProfileId;
	
	/**
	 * Stored as given without copying. getAgentHours returns this same map.
	 */
	private final Map<LicenseReservationTechnology, IntegerWrapper> agentHours;
	/**
	 * Has no setter, so it keeps the value passed at construction.
	 */
	private long visitCount;

	public LicenseEventRecord(String systemProfileId, Map<LicenseReservationTechnology, IntegerWrapper> agentHours, long visitCount) {
		super();
		this.systemProfileId = systemProfileId;
		this.agentHours = agentHours;
		this.visitCount = visitCount;

		// Set after super() so this type is the one the record keeps.
		this.eventType = 89;
	}

	public String getSystemProfileId() {
		return systemProfileId;
	}

	public Map<LicenseReservationTechnology, IntegerWrapper> getAgentHours() {
		return agentHours;
	}

	public long getVisitCount() {
		return visitCount;
	}
}
