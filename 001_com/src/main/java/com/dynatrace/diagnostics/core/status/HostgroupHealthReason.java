/*
 * Records the available and unavailable host counts of a host group, along with its minimum and
 * maximum host count. The four values are saved as integer fields of a memento and read back under
 * the same keys. When a key is missing, restoring keeps the value the object already holds, which
 * is zero for an object made with the no-argument constructor. For example, a reason saved with 3
 * available, 1 unavailable, minimum 2 and maximum 5 restores to those same four numbers. The
 * no-argument constructor sets only the reason type and is meant for later restoring.
 */
package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class HostgroupHealthReason extends Reason {
	private final String HOSTS_AVAILABLE_KEY = "hostsavailable";
	private final String HOSTS_UNAVAILABLE_KEY = "hostsunavailable";
	private final String MIN_HOSTS_KEY = "minhosts";
	private final String MAX_HOSTS_KEY = "maxhosts";

	private int hostsAvailable;
	private int hostsUnavailable;
	private int minHostCount;
	private int maxHostCount;

	public HostgroupHealthReason() {
		super(ReasonType.HostGroupHealth);
	}

	/**
	 * The counts are stored as given and are not checked against each other or against the bounds.
	 */
	public HostgroupHealthReason(final int hostsAvailable, final int hostsUnavailable, final int minHostCount, final int maxHostCount) {
		super(ReasonType.HostGroupHealth);
		this.hostsAvailable = hostsAvailable;
		this.hostsUnavailable = hostsUnavailable;
		this.minHostCount = minHostCount;
		this.maxHostCount = maxHostCount;
	}

	public int getHostsAvailable() {
		return hostsAvailable;
	}

	public void setHostsAvailable(final int hostsAvailable) {
		this.hostsAvailable = hostsAvailable;
	}

	public int getHostsUnavailable() {
		return hostsUnavailable;
	}

	public void setHostsUnavailable(final int hostsUnavailable) {
		this.hostsUnavailable = hostsUnavailable;
	}

	public int getMinHostCount() {
		return minHostCount;
	}

	public void setMinHostCount(final int minHostCount) {
		this.minHostCount = minHostCount;
	}

	public int getMaxHostCount() {
		return maxHostCount;
	}

	public void setMaxHostCount(final int maxHostCount) {
		this.maxHostCount = maxHostCount;
	}

	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		// Each count goes under its own key, and restoreValidatedState reads the same keys back.
		memento.putInteger(HOSTS_AVAILABLE_KEY, hostsAvailable);
		memento.putInteger(HOSTS_UNAVAILABLE_KEY, hostsUnavailable);
		memento.putInteger(MIN_HOSTS_KEY, minHostCount);
		memento.putInteger(MAX_HOSTS_KEY, maxHostCount);
	}

	@Override
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface statefulCache) {
		// The current value serves as the default, so a memento missing some keys changes only the
		// fields it does hold.
		hostsAvailable = memento.getInteger(HOSTS_AVAILABLE_KEY, hostsAvailable);
		hostsUnavailable = memento.getInteger(HOSTS_UNAVAILABLE_KEY, hostsUnavailable);
		minHostCount = memento.getInteger(MIN_HOSTS_KEY, minHostCount);
		maxHostCount = memento.getInteger(MAX_HOSTS_KEY, maxHostCount);
	}
}
