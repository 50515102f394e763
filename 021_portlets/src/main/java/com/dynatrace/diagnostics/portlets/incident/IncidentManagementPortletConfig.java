/*
 * Holds the settings of an incident overview portlet: whether it needs a session reference, and
 * three visibility flags for the Created, Confirmed and In Progress incident states. These
 * settings are saved to and restored from a memento together with the inherited analytics
 * settings. It also builds the portlet's summary text and its automatic timeframe caption from the
 * session or source reference and the diagnose timeframe.
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

public  class IncidentManagementPortletConfig  extends AnalyticsPortletConfig<IncidentManagementRecord, IncidentManagementDataModelConfig> {

	/**
	 * Memento keys shared by saveState and restoreValidatedState; renaming one means a saved value
	 * under the old key is no longer read and its default applies.
	 */
	private static final String PROPERTY_REQUIRES_SESSION = "requiressession";
	private static final String PROPERTY_SHOW_CREATED = "showcreated";
	private static final String PROPERTY_SHOW_CONFIRMED = "showconfirmed";
	private static final String PROPERTY_SHOW_INPROGRESS = "showinprogress";

	/**
	 * Starts from the portlet type's answer in the constructor; restoreValidatedState overwrites
	 * it with the saved value.
	 */
	private boolean requiresSessionReference;
	/**
	 * These defaults (true, false, false) match the defaults used by restoreValidatedState, so a
	 * fresh config and one restored from a memento without these keys behave the same.
	 */
	private boolean showCreated = true;
	private boolean showConfirmed = false;
	private boolean showInProgress = false;

	public IncidentManagementPortletConfig(PortletTypeInterface type) {
		super(type);
		this.requiresSessionReference = type.requiresSessionReference();
	}

	public boolean requiresSessionReference() {
		return requiresSessionReference;
	}

	public void setRequiresSessionReference(boolean requiresSessionReference) {
		this.requiresSessionReference = requiresSessionReference;
	}

	public boolean isShowCreated() {
		return showCreated;
	}

	public void setShowCreated(boolean showCreated) {
		this.showCreated = showCreated;
	}

	public boolean isShowConfirmed() {
		return showConfirmed;
	}

	public void setShowConfirmed(boolean showConfirmed) {
		this.showConfirmed = showConfirmed;
	}

	public boolean isShowInProgress() {
		return showInProgress;
	}

	public void setShowInProgress(boolean showInProgress) {
		this.showInProgress = showInProgress;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);

		// The flag is written only when true; restore reads it with default false, so a missing
		// key means false.
		if (requiresSessionReference())
			memento.putBoolean(PROPERTY_REQUIRES_SESSION, true);
		memento.putBoolean(PROPERTY_SHOW_CREATED, showCreated);
		memento.putBoolean(PROPERTY_SHOW_CONFIRMED, showConfirmed);
		memento.putBoolean(PROPERTY_SHOW_INPROGRESS, showInProgress);
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Own fields are set from the memento before the superclass restores its part; each
		// missing key falls back to the same default as the field initializers.
		setRequiresSessionReference(memento.getBoolean(PROPERTY_REQUIRES_SESSION, false));
		setShowCreated(memento.getBoolean(PROPERTY_SHOW_CREATED, true));
		setShowConfirmed(memento.getBoolean(PROPERTY_SHOW_CONFIRMED, false));
		setShowInProgress(memento.getBoolean(PROPERTY_SHOW_INPROGRESS, false));
		super.restoreValidatedState(memento, statefulObjectCache);
	}

	/**
	 * Uses the session summary when a session reference is set, otherwise the server summary of
	 * the source reference.
	 */
	public String getSummary() {
		SessionReference sessionReference = getSessionReference();
		if (sessionReference != null) {
			return getSessionSummary(sessionReference);
		} else {
			return getServerSummary(getSourceReference());
		}
	}

	@Override
	protected void diagnoseTimeframeUpdated() {
		String newValue = null;
		SessionReference sessionReference = getSessionReference();

		long diagnoseTimeframeStart = getDiagnoseTimeframeStart();
		long diagnoseTimeframeEnd = getDiagnoseTimeframeEnd();

		// Picks the caption in order: a live session always gets the fixed seven-day text;
		// otherwise both bounds must be non-negative to describe the range, so start 1000 and end
		// 5000 yields "Incidents " plus the criterion's text, while start -1 yields "All
		// Incidents".
		if (sessionReference != null && sessionReference.getType() == SessionType.live) {
			newValue = "Incidents of last 7 Days";
		} else if (diagnoseTimeframeStart >= 0 && diagnoseTimeframeEnd >= 0) {
			newValue = "Incidents " + getTimeframeFilterCriterion().createTimeDescriptionText(diagnoseTimeframeStart,
					diagnoseTimeframeEnd);
		} else {
			newValue = "All Incidents";
		}
		setAutoTimeframeSummary(newValue);
	}

	@Override
	public ContentType getContentType() {
		return ContentType.IncidentBased;
	}

}
