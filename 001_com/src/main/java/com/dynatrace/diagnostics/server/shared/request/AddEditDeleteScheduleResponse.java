/*
 * Schedule response that adds no state; it only passes its identifier on to ScheduledTaskResponse.
 */
package com.dynatrace.diagnostics.server.shared.request;

public class AddEditDeleteScheduleResponse extends ScheduledTaskResponse {


	
	public AddEditDeleteScheduleResponse(InternalRequestResponseIdentifier requestIdentifier) {
		super(requestIdentifier);

	}

}
