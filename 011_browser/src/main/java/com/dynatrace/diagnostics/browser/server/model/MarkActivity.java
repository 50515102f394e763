/*
 * An activity of the mark kind that carries a caller-given name, used as both its name and its
 * details, and reports no API.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

public class MarkActivity extends Activity {
	
	private String name;
	
	protected MarkActivity(String name) {
		super(ActivityKind.MARK);
		this.name = name;
	}

	@Override
	public Api getAPI() {
		return Api.NONE;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getDetails() {
		return name;
	}

}
