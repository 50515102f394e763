/*
 * DOM activity whose name and API are fixed at construction, while the kind, the this-value and
 * the arguments go to the base class and the start time is recorded.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

public class DomAccess extends ActivityWithArguments {
	
	private final String name;
	private final Api api;
	
	public DomAccess(ActivityKind kind, long start, String name, Api api, String _this, String[] args) {
		super(kind, _this, args);
		
		setStart(start);
		
		this.name = name;
		this.api = api;
	}

	@Override
	public Api getAPI() {
		return api;
	}
	
	@Override
	public String getActivityName() {
		return name;
	}
}
