package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the result of the {@link ThreadDumpContentRequest}
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ThreadDumpContentResponse extends ResourceDumpResponse {

	/**
	 * Never null: it starts empty and the setter skips null. A list passed to setThreadInfos is
	 * kept by reference, not copied, and the getter returns that same list.
	 */
	private List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>(0);

	/**
	 * Class constructor
	 * @param resourceId the ID of the dumpable object
	 */
	public ThreadDumpContentResponse(int resourceId) {
		super(resourceId);
	}
	
	/**
	 * Sets the internal list of threads with the one given as argument.
	 * A null argument is ignored.
	 * 
	 * @param threadInfos
	 *            the list of dump threads to set
	 */
	public void setThreadInfos(List<ThreadInfo> threadInfos) {
		if (threadInfos == null) {
			return;
		}
		this.threadInfos = threadInfos;
	}

	/**
	 * Returns the given threads representation
	 * 
	 * @return the given threads representation
	 */
	public List<ThreadInfo> getThreadInfos() {
		return this.threadInfos;
	}

}
