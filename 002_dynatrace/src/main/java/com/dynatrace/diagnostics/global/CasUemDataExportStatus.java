/*
 * Immutable record of when an export request was last seen and how long it stays active after
 * that. isActive compares the request time plus the timeout against the current clock on each
 * call, so the same instance turns inactive as time passes.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.time.Duration;

import org.apache.commons.lang3.Validate;

public final class CasUemDataExportStatus {

	public static final long NO_REQUEST_HAPPENED = -1l;

	private final long lastRequest;
	private final Duration timeout;

	public CasUemDataExportStatus(long lastRequestInMillis, Duration timeout) {
		this.lastRequest = lastRequestInMillis;
		// Validate.notNull throws NullPointerException for a null timeout, so the field is never
		// null.
		this.timeout = Validate.notNull(timeout);
	}

	public CasUemDataExportStatus(Duration timeout) {
		// Stamps the request time as now.
		this(System.currentTimeMillis(), timeout);
	}

	public long getLastRequest() {
		return lastRequest;
	}

	public boolean isActive() {
		// Example: a request at 1000 ms with a 500 ms timeout is active until the clock reaches
		// 1500, where the strict comparison makes it inactive.
		return (lastRequest + timeout.toMillis()) > System.currentTimeMillis();
	}

	public Duration getTimeout() {
		return timeout;
	}

	@Override
	public String toString() {
		return "CasUemDataExportStatus [lastRequestInMillis=" + lastRequest + ", timeout=" + timeout + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (lastRequest ^ (lastRequest >>> 32));
		result = prime * result + ((timeout == null) ? 0 : timeout.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		CasUemDataExportStatus other = (CasUemDataExportStatus) obj;
		if (lastRequest != other.lastRequest) return false;
		if (timeout == null) {
			if (other.timeout != null) return false;
		} else if (!timeout.equals(other.timeout)) return false;
		return true;
	}



}
