/*
 * Holds the global agent portlet's settings: a show-details flag announced through property-change
 * events, and a compound content configuration registered as a sub-configuration. Both are written
 * to a memento and read back from it. On restore, the flag defaults to false and the content
 * configuration keeps its constructor default when no stored child exists.
 */
package com.dynatrace.diagnostics.portlets.realtime.global;

import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.CompoundContentConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class GlobalAgentPortletConfig extends PortletConfig<GlobalAgentDataModelConfig> {

	/**
	 * Serves both as the property-change name and as the memento key for the flag, so changing it
	 * makes states saved earlier restore the flag as false.
	 */
	public String PROPERTY_SHOW_DETAILS = "showDetails";

	private boolean showDetails;
	private CompoundContentConfig contentConfig;

	public GlobalAgentPortletConfig(PortletTypeInterface portletType) {
		super(portletType);

		// Goes through setContentConfig so the default is registered as a sub-configuration from
		// the start.
		setContentConfig(new CompoundContentConfig(0.6f, CompoundContentConfig.EnabledContentMode.first));
	}

	public boolean showDetails() {
		return showDetails;
	}

	public void setShowDetails(boolean showDetails) {
		boolean oldValue = this.showDetails;
		this.showDetails = showDetails;
		// Restoring state assigns the field directly, so it fires no event of this kind.
		firePropertyChange(PROPERTY_SHOW_DETAILS, oldValue, showDetails);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);

		// save local properties
		memento.putBoolean(PROPERTY_SHOW_DETAILS, showDetails);

		// save content config
		mementoCache.addMementoChild(memento, contentConfig);
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);

		showDetails = memento.getBoolean(PROPERTY_SHOW_DETAILS, false);

		// If no "ccontent" child is stored, the default set in the constructor stays in place.
		MementoInterface contentConfigMemento = memento.getChild("ccontent");
		if (contentConfigMemento != null) {
			// The current config is passed to the restore call, and the result replaces it through
			// setContentConfig, which unregisters the old sub-configuration first.
			setContentConfig(statefulObjectCache.restoreObjectState(contentConfigMemento,
					contentConfig));
		}
	}



	@Override
	public ContentType getContentType() {
		return ContentType.Other;
	}

	@Override
	public String getSummary() {
		return getServerSummary(getSourceReference());
	}

	private void setContentConfig(CompoundContentConfig newContentConfig) {
		// Removing the old sub-configuration first keeps a single content config registered; the
		// null check covers the first call, made from the constructor.
		if (contentConfig != null) {
			removeSubConfig(contentConfig);
		}
		contentConfig = newContentConfig;
		addSubConfig(newContentConfig);
	}

	public CompoundContentConfig getContentConfig() {
		return contentConfig;
	}
	

	
}
