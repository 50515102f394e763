package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application;

/**
 * Tells whether an application, given by its name, passes a filter.
 */
public interface ApplicationMatcherInterface {

	boolean matches(String applicationName);
}
