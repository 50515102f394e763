/*
 * An activity of the MOZ_AFTER_PAINT kind that reports no API and whose details repeat the name
 * the superclass supplies.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

public class MozAfterPaintActivity extends Activity {

	protected MozAfterPaintActivity() {
		super(ActivityKind.MOZ_AFTER_PAINT);
	}

	@Override
	public Api getAPI() {
		return Api.NONE;
	}
	
	@Override
	public String getDetails() {
		return getName();
	}
	
}
