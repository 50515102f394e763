package com.dynatrace.diagnostics.core.datacenter;

/**
 * Enumeration that specifies an order in which readers read PurePaths.
 */
public enum SessionReadDirection {
	Forward, Backward;
	
	/**
	 * Cached once because values() returns a new array on every call. fromOrd throws for ordinals
	 * outside 0 to 1.
	 */
	private static final SessionReadDirection[] directions = values();
	public static SessionReadDirection fromOrd(int ord) {
		return directions[ord];
	}
	
}
