/*
 * Reads a thread's id, name and group name from a stream and exposes them read-only.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.serialization.interfaces.StringResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

public class ThreadInfoEventRecord extends EventRecord {

	private int threadId;
	private String threadName;
	private String groupName;

	public void init(DataInputInterface in,
			StringResolverInterface stringResolver) throws IOException {
		// The id is read with readInt rather than a varint, and then the two names are resolved in
		// order: name before group.
		this.threadId = in.readInt();
		this.threadName = stringResolver.resolveString(in);
		this.groupName = stringResolver.resolveString(in);
	}

	public int getThreadId() {
		return threadId;
	}
	
	public String getThreadName() {
		return threadName;
	}
	
	public String getGroupName() {
		return groupName;
	}

}
