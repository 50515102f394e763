package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.AutoRefreshConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the settings of a dashboard ({@link DashboardConfig}) and of a dashlet
 * ({@link PortletConfig}) have in common: a name, a description, a data source and the initial
 * parameters handed to them when they are opened (e.g. from a link).
 */
public abstract class AbstractDashboardPartConfig extends AbstractEditableConfig {

	private AutoRefreshConfig autoRefreshConfig = new AutoRefreshConfig();

	/** Fired when the description changes; firing it also makes the part update itself. */
	public static final String PROPERTY_DESCRIPTION = "description"; //$NON-NLS-1$

	private String description = "";
	private Map<String, Object> initialParametersMap;
	private transient List<AutoTimeframeSummaryChangeListener> autoTimeframeSummaryChangeListeners;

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

	public abstract SessionReference getSessionReference();

	public abstract AbstractSourceReference getCompareSourceReference();

	public abstract SessionReference getCompareSessionReference();

	/** The session the data comes from, as an array; empty if the data comes from no session. */
	public SessionReference[] getSessionReferences() {
		SessionReference session = getSessionReference();
		return session == null ? new SessionReference[0] : new SessionReference[] { session };
	}

	/** The session the data is compared with, as an array; empty if there is none. */
	public SessionReference[] getCompareSessionReferences() {
		SessionReference session = getCompareSessionReference();
		return session == null ? new SessionReference[0] : new SessionReference[] { session };
	}

	/** Says in a line where the part's data comes from: the source; null if there is none. */
	public String getSummary() {
		return getServerSummary(getSourceReference());
	}

	/** The source as shown to the user; null for none. */
	protected String getServerSummary(AbstractSourceReference sourceReference) {
		return sourceReference == null ? null : sourceReference.getPresentableString();
	}

	/** The session as shown to the user (its alias); null for none. */
	protected String getSessionSummary(SessionReference sessionReference) {
		return sessionReference == null ? null : sessionReference.getAlias();
	}

	/** The parameters the part was opened with, or null if none. */
	public Map<String, Object> getInitialParametersMap() {
		return initialParametersMap;
	}

	public void setInitialParametersMap(Map<String, Object> initialParametersMap) {
		this.initialParametersMap = initialParametersMap;
	}

	/** Says which timeframe the part shows in automatic timeframe mode; null if it has no such mode. */
	public String getAutoTimeframeSummary() {
		return null;
	}

	public synchronized void addAutoTimeframeSummaryChangeListener(AutoTimeframeSummaryChangeListener listener) {
		if (autoTimeframeSummaryChangeListeners == null) {
			autoTimeframeSummaryChangeListeners = new CopyOnWriteArrayList<AutoTimeframeSummaryChangeListener>();
		}
		autoTimeframeSummaryChangeListeners.add(listener);
	}

	public synchronized void removeAutoTimeframeSummaryChangeListener(AutoTimeframeSummaryChangeListener listener) {
		if (autoTimeframeSummaryChangeListeners != null) {
			autoTimeframeSummaryChangeListeners.remove(listener);
		}
	}

	protected void fireAutoTimeframeSummaryChange(AutoTimeframeSummaryChangeEvent event) {
		List<AutoTimeframeSummaryChangeListener> listeners = autoTimeframeSummaryChangeListeners;
		if (listeners != null) {
			for (AutoTimeframeSummaryChangeListener listener : listeners) {
				listener.autoTimeframeSummaryChanged(event);
			}
		}
	}

	/** Whether and how often the dashboard or dashlet refreshes by itself. */
	public AutoRefreshConfig getAutoRefreshConfig() {
		return autoRefreshConfig;
	}

	/** The clone has no listeners of its own and its own refresh settings. */
	@Override
	public AbstractDashboardPartConfig clone() {
		AbstractDashboardPartConfig clone = (AbstractDashboardPartConfig) super.clone();
		clone.autoTimeframeSummaryChangeListeners = null;
		clone.autoRefreshConfig = new AutoRefreshConfig();
		clone.autoRefreshConfig.copyFrom(autoRefreshConfig);
		return clone;
	}

	/** The registry of the dashlet types (see {@link PortletConfig#getPortletTypeRegistry()}). */
	public static PortletTypeRegistryInterface getPortletTypeRegistry() {
		return PortletConfig.getPortletTypeRegistry();
	}
}
