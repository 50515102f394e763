package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Provides the data a portlet shows, made by its type for a portlet configuration.
 */
public interface DataProviderInterface {
}
