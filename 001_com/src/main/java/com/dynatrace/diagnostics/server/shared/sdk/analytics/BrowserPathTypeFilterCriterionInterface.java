/*
 * Read-only view of the four switches that the static node-kind match consults, implemented by
 * both browser path criteria.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

public interface BrowserPathTypeFilterCriterionInterface {

	public boolean isShowJavaScript();

	public boolean isShowNetwork();

	public boolean isShowRendering();
	
	public boolean isBrowserPathOnly();

}
