package com.dynatrace.diagnostics.scheduling.api.config;

import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

/**
 * A reference to the configuration of a master monitor.
 *
 * @param <T> the type of the configuration
 */
public interface MasterMonitorConfigurableReference<T extends MasterMonitorConfigurable> extends ReferenceObjectInterface<T> {
}
