/*
 * Holds the browser dashlet's configuration and reports its content type as Other. Saving and
 * restoring state pass straight to the base configuration, so the class adds no persisted fields
 * of its own.
 */
package com.dynatrace.diagnostics.browser.dashlet;

import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Configuration element for browser dashlet.
 * 
 */
public class BrowserDashletConfig extends PortletConfig<DataModelConfig> {
	/**
	 * Property to change the browser config
	 */
	public static final String PROPERTY_BROWSER_CONFIG = "browserConfig";

	public BrowserDashletConfig(PortletTypeInterface parent) {
		super(parent);
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		// Restores only base configuration state; the property-name constant above is not stored
		// here.
		super.restoreState(memento, statefulObjectCache);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
	}

	/**
	 * Fixed value, independent of any configuration state.
	 */
	public ContentType getContentType() {
		return ContentType.Other;
	}
}
