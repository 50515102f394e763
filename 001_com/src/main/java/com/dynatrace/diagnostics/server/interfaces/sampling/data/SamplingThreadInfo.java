/*
 * Identifies a sampled thread by its numeric id and carries its name and group name for display.
 * Equality and hashing use only the id. Two instances with the same id but different names are
 * therefore equal, and a set keeps just one of them.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.core.datacenter.events.ThreadInfoEventRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory"})
public class SamplingThreadInfo {
	
	private final int    threadId;

	private final String threadName; 
	
	private final String threadGroupName; 
	
	public SamplingThreadInfo(String threadName, 
			String threadGroupName, 
			int threadId) {
		this.threadId = threadId;
		this.threadName = threadName;
		this.threadGroupName = threadGroupName;
	}
	
	// Copies the name, group name and id out of a thread info event record.
	public static SamplingThreadInfo createInstance(
			ThreadInfoEventRecord threadInfoRecord) {
		return new SamplingThreadInfo(
				threadInfoRecord.getThreadName(), 
				threadInfoRecord.getGroupName(),
				threadInfoRecord.getThreadId());
	}
	
	// Returns the same value as hashCode, which is the thread id.
	public int getHashCode() { return this.threadId; }

	public String getThreadName() { return this.threadName; }

	public String getThreadGroupName() { return this.threadGroupName; }
	
	@Override
	public int hashCode() { return this.threadId; }

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof SamplingThreadInfo)) {
			return false;
		}
		return this.threadId == ((SamplingThreadInfo)obj).threadId;
	}

	// Returns the thread name alone, so threads that share a name print the same.
	@Override
	public String toString() {
		return this.threadName;
	}
	
}
