/*
 * Contract for turning a host expression and a service id into a set of per-host service
 * configuration entries.
 */
package com.dynatrace.diagnostics.core.monitors;

import com.dynatrace.diagnostics.scheduling.api.config.HostServiceSpecificConfig;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig;

import java.util.Set;

public interface HostResolver {
   Set<HostServiceSpecificConfig> resolve(MasterMonitorConfig.HostExpression expr, String serviceId);
}
