/*
 * Adapts a PurePathViewConfiguration to the dashboard's editable-config mechanism. It turns the
 * configuration's change callbacks into property-change events and does not persist anything
 * itself.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.PurePathViewConfigurationChangedListener;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

@SuppressWarnings("restriction")
public class PurePathViewConfigurationWrapper extends AbstractEditableConfig 
								implements PurePathViewConfigurationChangedListener {
	
	/**
	 * Property name fired for every configuration change that reports at least one changed field.
	 */
	public static final String PROPERTY = "purepathviewconfigurationchanged";

	/**
	 * The constructor only registers this wrapper as a listener. The config is not stored, and
	 * this class never removes the registration.
	 */
	public PurePathViewConfigurationWrapper(PurePathViewConfiguration config) {
		config.addChangeListener(this);
	}
	
	/**
	 * Both memento methods are empty, so no configuration state is saved or restored through this
	 * wrapper.
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface statefulObjectCache) {
		return;
	}

	@Override
	public void saveState(MementoInterface memento,
			MementoCacheInterface mementoCache) {
		return;
	}
	
	@Override
	public void configurationChanged(PurePathViewConfiguration config, int changedFieldsBitSet) {
		// A zero bit set means no field changed, so no event is fired; old and new values are
		// passed as null.
		if (changedFieldsBitSet != 0) {
			firePropertyChange(PROPERTY, null, null);
		}
	}
	
}
