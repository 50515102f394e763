package com.dynatrace.diagnostics.infrastructure;

/**
 * The rules by which the processes of an agent on a host are monitored. The code holds no members
 * of it yet: its only caller does not return any.
 */
public interface MonitoredProcessRules {
}
