package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps a cached copy of the config's source type in step with changes to its "source" property.
 */
public class SourceReferenceObserver implements PropertyChangeListener {

	/**
	 * the config whose source reference is observed
	 */
	private AbstractDashboardPartConfig	observedSourceRefProvider;

	/**
	 * cached data source type of the observed config
	 */
	private SourceType	sourceType	= SourceType.unknown;

	/**
	 * @param observedSourceRefProvider
	 */
	public SourceReferenceObserver(AbstractDashboardPartConfig observedSourceRefProvider) {
		super();
		this.observedSourceRefProvider = observedSourceRefProvider;

		// register for changes to configuration
		observedSourceRefProvider.addPropertyChangeListener("source", this);
		// initialize
		updateSourceType();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		updateSourceType();
	}

	private void updateSourceType() {
		if (observedSourceRefProvider == null)
			return;

		AbstractSourceReference sourceReference = observedSourceRefProvider.getSourceReference(); 
		// A missing source reference keeps the previous type, which is initially unknown. In that
		// case isServerSource is false.
		if(sourceReference == null)
			return;
		this.sourceType = sourceReference.getType();
	}

	/**
	 * @return data source type used by portlet observed by this check
	 */
	public SourceType getSourceType() {
		return sourceType;
	}
	
	boolean isServerSource() {
		return SourceType.server.equals(this.sourceType);
	}
}
