/*
 * Root node of an activity tree, of kind ROOT, reporting -1 for both durations and no API.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

public class RootActivity extends Activity {
	
	public RootActivity() {
		super(ActivityKind.ROOT);
	}

	@Override
	public long getDuration() {
		return -1;
	}
	
	@Override
	public long getInternalDuration() {
		return -1;
	}
	
	@Override
	public Api getAPI() {
		return Api.NONE;
	}

}
