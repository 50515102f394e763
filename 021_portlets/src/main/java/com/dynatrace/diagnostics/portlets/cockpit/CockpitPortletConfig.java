/*
 * Portlet configuration for the cockpit that adds a CockpitFilterConfig to the base settings. The
 * filter is saved as a memento child and read back on restore. Listeners get a PROPERTY_FILTER
 * event only when the restored filter differs from the previous one.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class CockpitPortletConfig extends PortletConfig<CockpitNewDataModelConfig> {

	public static final String PROPERTY_FILTER = "sessionfilter";
	private CockpitFilterConfig cockpitFilterConfig = new CockpitFilterConfig();

	public CockpitPortletConfig(PortletTypeInterface type) {
		super(type);
		setName("{server}", false);
	}
	
	public CockpitFilterConfig getCockpitFilterConfig() {
		return cockpitFilterConfig;
	}
	
	@Override
	public String getMementoTypeId() {
		return "portletconfig";
	}
	
	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);
		
		// Without this child the current filter is kept unchanged.
		MementoInterface cockpitFilterMemento = memento.getChild(CockpitFilterConfig.MEMENTO_TYPE_ID);
		if (cockpitFilterMemento != null) {
			CockpitFilterConfig oldCockpitFilterConfig = cockpitFilterConfig;
			CockpitFilterConfig newCockpitFilterConfig = new CockpitFilterConfig();
			// Restored into a fresh object and then swapped in, so the old filter stays intact for
			// the comparison below.
			statefulObjectCache.restoreObjectState(cockpitFilterMemento, newCockpitFilterConfig);
			this.cockpitFilterConfig = newCockpitFilterConfig;
			if (!oldCockpitFilterConfig.equals(newCockpitFilterConfig)) {
				// The event carries null old and new values; listeners must read the filter again
				// through getCockpitFilterConfig.
				firePropertyChange(CockpitPortletConfig.PROPERTY_FILTER, null, null);
			}
		}
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		// Restore looks this child up under CockpitFilterConfig.MEMENTO_TYPE_ID.
		mementoCache.addMementoChild(memento, cockpitFilterConfig);
	}

	@Override
	public ContentType getContentType() {
		return ContentType.Other;
	}

	@Override
	public String getSummary() {
		return getServerSummary(getSourceReference());
	}
	
}
