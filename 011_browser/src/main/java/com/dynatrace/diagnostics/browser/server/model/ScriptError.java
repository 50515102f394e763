/*
 * Represents a JavaScript error as an instant activity whose start and end are the same time, with
 * no API and a name that includes the description when one is given.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

public class ScriptError extends Activity {

	private final String description;

	protected ScriptError(long time, String description) {
		super(ActivityKind.JAVASCRIPT_ERROR);
		this.setStart(time);
		this.setEnd(time);
		this.description = description;
	}

	@Override
	public Api getAPI() {
		return Api.NONE;
	}

	@Override
	public String getName() {
		if (description == null) {
			return "JavaScript Error";
		}
		return "JavaScript Error (" + description + ")";
	}
}
