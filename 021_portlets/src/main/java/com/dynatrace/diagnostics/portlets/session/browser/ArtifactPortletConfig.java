/*
 * Holds the artifact browser portlet's settings, including the label of the chosen grouping. The
 * label is saved to and restored from the memento under the groupBy key after the base state, and
 * each change is announced as a property change under that same key.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

/**
 * Configuration for the Artifact Browser specific analytics portlet
 */
public class ArtifactPortletConfig
		extends AnalyticsPortletConfig<ArtifactDataModel, AnalyticsDataModelConfig<ArtifactDataModel>> {

	/**
	 * Serves both as the memento key and as the property-change name for the grouping label.
	 */
	public static final String PROPERTY_GROUPING = "groupBy";

	/**
	 * Null means no grouping has been chosen; see isStructureBuilderLabelSet.
	 */
	private String structureBuilderLabel = null;

	public ArtifactPortletConfig(PortletTypeInterface type) {
		super(type);
	}

	public String getSummary() {
		// Built from the server summary of the current source reference.
		return getServerSummary(getSourceReference());
	}

	public ContentType getContentType() {
		return ContentType.Other;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);

		memento.putString(ArtifactPortletConfig.PROPERTY_GROUPING, getStructureBuilderLabel());
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);

		// A memento without the key restores null, which clears the grouping and still fires a
		// property change.
		setStructureBuilderLabel(memento.getString(ArtifactPortletConfig.PROPERTY_GROUPING, null));
	}

	public void setStructureBuilderLabel(String structureBuilderLabel) {
		String oldStructureBuilderLabel = this.structureBuilderLabel;
		this.structureBuilderLabel = structureBuilderLabel;
		// Listeners receive the old and new labels under the groupBy property name.
		firePropertyChange(ArtifactPortletConfig.PROPERTY_GROUPING, oldStructureBuilderLabel, structureBuilderLabel);
	}

	public String getStructureBuilderLabel() {
		return structureBuilderLabel;
	}

	public boolean isStructureBuilderLabelSet() {
		return structureBuilderLabel != null;
	}
}
