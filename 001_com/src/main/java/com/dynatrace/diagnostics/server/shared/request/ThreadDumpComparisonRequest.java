package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/**
 * Request for comparing two thread dumps
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThreadDumpComparisonRequest extends ThreadDumpContentRequest {
	/**
	 * comparedId defaults to -1 and threadIds to null until their setters run.
	 */
	private int comparedId = -1;
	private int[] threadIds = null;
	
	/**
	 * Class constructor
	 * 
	 * @param sessionId
	 *            session ID
	 * @param resourceId
	 *            resource ID
	 */
	public ThreadDumpComparisonRequest(UUID sessionId, int resourceId) {
		super(sessionId, resourceId);
	}

	/**
	 * @return the threadIds
	 */
	public int[] getThreadIds() {
		return threadIds;
	}

	/**
	 * @param threadIds the threadIds to set
	 */
	public void setThreadIds(int[] threadIds) {
		// The array is stored by reference, so the caller's later changes to it are visible here.
		this.threadIds = threadIds;
	}

	/**
	 * @return the comparedId
	 */
	public int getComparedId() {
		return comparedId;
	}

	/**
	 * @param comparedId the comparedId to set
	 */
	public void setComparedId(int comparedId) {
		this.comparedId = comparedId;
	}
}
