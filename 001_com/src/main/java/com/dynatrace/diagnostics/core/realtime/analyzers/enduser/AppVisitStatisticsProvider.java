package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.global.Application;

import java.util.Map;

public interface AppVisitStatisticsProvider {
	
	/**
	 * Return a map of numbers by key for the given application (key type is impl specific)
	 */
	public Map<Object, ? extends Number> getMapByApp(Application app);
	
}
