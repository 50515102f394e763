package com.dynatrace.diagnostics.infrastructure;

/**
 * A group of hosts of the monitored infrastructure.
 */
public interface HostGroup extends InfrastructureComponent {

	/**
	 * @return the time after which a host of the group that sends no data counts as timed out
	 */
	long getTimeout();
}
