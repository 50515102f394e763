/*
 * Mutable holder of usable and used disk amounts as longs, both zero until set.
 */
package com.dynatrace.diagnostics.server.shared.availability;

public class DiskState {
	private long usable;
	private long used;

	public long getUsable() {
		return usable;
	}

	public long getUsed() {
		return used;
	}

	public void setUsable(long usable) {
		this.usable = usable;
	}

	public void setUsed(long used) {
		this.used = used;
	}
}
