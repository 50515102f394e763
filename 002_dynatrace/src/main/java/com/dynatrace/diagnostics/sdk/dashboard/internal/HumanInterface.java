package com.dynatrace.diagnostics.sdk.dashboard.internal;

/**
 * The client's ways of telling the user something, as the dashboard's viewers see them.
 */
public interface HumanInterface extends com.dynatrace.diagnostics.sdk.dashboard.HumanInterface {
}
