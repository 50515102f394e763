package com.dynatrace.diagnostics.global.apimapping;

import java.util.HashMap;
import java.util.Map;

/**
 * The priorities of APIs by name; an API without a priority of its own has the default priority.
 */
public class ApiPriorityMap {

	private final Map<String, Integer> priorities = new HashMap<String, Integer>();
	private int defaultPriority;

	public synchronized int getPriority(String api) {
		Integer priority = priorities.get(api);
		return priority != null ? priority : defaultPriority;
	}

	public synchronized void setPriority(String api, int priority) {
		priorities.put(api, priority);
	}

	public synchronized int getDefaultPriority() {
		return defaultPriority;
	}

	public synchronized void setDefaultPriority(int defaultPriority) {
		this.defaultPriority = defaultPriority;
	}
}
