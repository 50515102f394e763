package com.dynatrace.diagnostics.scheduling.api.config;

/**
 * The configuration of a master monitor: a plug-in monitor run by the job center.
 */
public interface MasterMonitorConfigurable {
}
