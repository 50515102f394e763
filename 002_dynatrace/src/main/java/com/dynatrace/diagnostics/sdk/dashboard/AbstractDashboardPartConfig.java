package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.Map;

/**
 * What the settings of a dashboard ({@link DashboardConfig}) and of a dashlet
 * ({@link PortletConfig}) have in common: a name, a description, a data source and the initial
 * parameters handed to them when they are opened (e.g. from a link).
 */
public abstract class AbstractDashboardPartConfig extends AbstractEditableConfig {

	/** Fired when the description changes; firing it also makes the part update itself. */
	public static final String PROPERTY_DESCRIPTION = "description"; //$NON-NLS-1$

	private String description;
	private Map<String, Object> initialParametersMap;

	public abstract String getName();

	public abstract void setName(String name);

	/** The name as it is stored, before any resolving of variables; the name by default. */
	public String getRawName() {
		return getName();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		firePropertyChange(PROPERTY_DESCRIPTION, old, description);
	}

	public abstract AbstractSourceReference getSourceReference();

	public abstract void setSourceReference(AbstractSourceReference sourceReference);

	/** The parameters the part was opened with, or null if none. */
	public Map<String, Object> getInitialParametersMap() {
		return initialParametersMap;
	}

	public void setInitialParametersMap(Map<String, Object> initialParametersMap) {
		this.initialParametersMap = initialParametersMap;
	}

	/** The registry of the dashlet types (see {@link PortletConfig#getPortletTypeRegistry()}). */
	public static PortletTypeRegistryInterface getPortletTypeRegistry() {
		return PortletConfig.getPortletTypeRegistry();
	}
}
