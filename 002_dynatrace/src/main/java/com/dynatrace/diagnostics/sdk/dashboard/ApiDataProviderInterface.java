package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.Set;

/**
 * A data provider that knows the APIs its data was split by, so that a filter can offer them
 * when the server cannot.
 */
public interface ApiDataProviderInterface {

	/** The names of the APIs in the dashlet's data. */
	Set<String> getAvailableApis();
}
