package com.dynatrace.diagnostics.sdk.resources;

/**
 * A checker that checks nothing.
 */
public class IdleUiThreadChecker implements UiThreadChecker {

	@Override
	public void assertUiThread() {
	}
}
