package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/**
 * Request for the threads that are contained in a dump
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThreadDumpContentRequest extends ResourceDumpContentRequest {

	/**
	 * Starts with a new default filter, so a request built without the setter still carries one.
	 * The setter stores null as given, after which the getter returns null.
	 */
	private ThreadDumpContentFilter threadDumpContentFilter = new ThreadDumpContentFilter();

	/**
	 * Class constructor
	 * 
	 * @param sessionId
	 *            a unique identifier for this session
	 * @param resourceId
	 *            a unique identifier for the source dump
	 */
	public ThreadDumpContentRequest(UUID sessionId, int resourceId) {
		super(sessionId, resourceId);
	}

	/**
	 * Returns the filter definition for the thread dump content
	 * 
	 * @return the filter definition for the thread dump content
	 */
	public ThreadDumpContentFilter getThreadDumpContentFilter() {
		return this.threadDumpContentFilter;
	}

	/**
	 * Sets the filter definition for the thread dump content
	 * 
	 * @param threadDumpContentFilter
	 *            the filter for the content of the threads dump
	 */
	public void setThreadDumpContentFilter(ThreadDumpContentFilter threadDumpContentFilter) {
		this.threadDumpContentFilter = threadDumpContentFilter;
	}

}
