/*
 * Records a detected application server platform as an integer id and a name, held in private
 * fields behind plain getters and setters.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class JmxAppServerDetectedEventRecord extends EventRecord {
	
	
	private int plattformId = 0;
	private String platformName = "";
	
	public void setPlattformId(int plattformId) {
		this.plattformId = plattformId;
	}

	public int getPlattformId() {
		return plattformId;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformName() {
		return platformName;
	}
	
}
