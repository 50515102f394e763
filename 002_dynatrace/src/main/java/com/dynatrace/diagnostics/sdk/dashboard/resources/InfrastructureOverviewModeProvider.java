/*
 * Lets a holder read and change the current infrastructure overview mode; setMode reports its
 * outcome as a boolean.
 */
package com.dynatrace.diagnostics.sdk.dashboard.resources;

public interface InfrastructureOverviewModeProvider {

    public InfrastructureOverviewMode getMode();

    public boolean setMode(InfrastructureOverviewMode mode);

    public boolean isSessionBased();
}
