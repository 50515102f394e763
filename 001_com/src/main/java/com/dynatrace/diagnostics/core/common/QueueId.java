package com.dynatrace.diagnostics.core.common;

/**
 * Names one reader queue of a {@link QueueProvider}; two ids are equal when their numbers are.
 */
public final class QueueId {

	private final int id;

	public QueueId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof QueueId && ((QueueId) obj).id == id;
	}

	@Override
	public String toString() {
		return "QueueId[" + id + "]";
	}
}
