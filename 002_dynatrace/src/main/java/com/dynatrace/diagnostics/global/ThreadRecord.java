package com.dynatrace.diagnostics.global;

import java.util.Objects;

/**
 * A thread a PurePath ran in: its id in the agent and its name. Records with equal id and name
 * are equal.
 */
public class ThreadRecord {

	private final int threadId;
	private final String threadName;

	public ThreadRecord(int threadId, String threadName) {
		this.threadId = threadId;
		this.threadName = threadName;
	}

	public int getThreadId() {
		return threadId;
	}

	public String getThreadName() {
		return threadName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ThreadRecord)) {
			return false;
		}
		ThreadRecord other = (ThreadRecord) obj;
		return threadId == other.threadId && Objects.equals(threadName, other.threadName);
	}

	@Override
	public int hashCode() {
		return 31 * threadId + (threadName == null ? 0 : threadName.hashCode());
	}

	@Override
	public String toString() {
		return threadName + " (" + threadId + ")";
	}
}
