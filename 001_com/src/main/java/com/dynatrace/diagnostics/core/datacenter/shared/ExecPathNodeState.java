package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * Whether a PurePath node counts (active) or is greyed out (inactive); stored as the ordinal.
 */
public enum ExecPathNodeState {
	active,
	inactive
}
