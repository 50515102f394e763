package com.dynatrace.diagnostics.sdk;

/**
 * An upper limit of a count (agents, clients, transactions) that a setup supports.
 */
public final class Limit {

	private final int end;

	private Limit(int end) {
		this.end = end;
	}

	/**
	 * A limit that ends at the given count.
	 */
	public static Limit end(int end) {
		return new Limit(end);
	}

	public int getEnd() {
		return end;
	}

	/**
	 * Whether the count stays within this limit.
	 */
	public boolean isWithin(int count) {
		return count <= end;
	}

	@Override
	public String toString() {
		return String.valueOf(end);
	}
}
