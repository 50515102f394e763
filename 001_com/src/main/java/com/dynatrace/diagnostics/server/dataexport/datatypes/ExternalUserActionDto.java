/*
 * Mutable holder for one user action: name, start and end time, type and application, all null
 * until set.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class ExternalUserActionDto {
	
	private String name;
	
	/**
	 * Boxed Long, so an unset start or end time reads as null rather than zero.
	 */
	private Long startTime;
	
	private Long endTime;
	
	private ExternalUserActionType type;
	
	private String application;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public ExternalUserActionType getType() {
		return type;
	}

	public void setType(ExternalUserActionType type) {
		this.type = type;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}
	
	

}
