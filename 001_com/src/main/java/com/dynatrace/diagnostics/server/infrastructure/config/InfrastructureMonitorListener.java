/*
 * Callback contract for configuration changes: one method reports a single component change of a
 * given type, where either side may be null; the other reports a general config change.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;

import javax.annotation.Nullable;

public interface InfrastructureMonitorListener {

    void notifiyInfrastructureComponentChanged(@Nullable InfrastructureComponent aOldComponent, @Nullable InfrastructureComponent aNewComponent, InfrastructureType aType);
    void notifyConfigChanged();

}
