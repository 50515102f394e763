package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

/**
 * Asks the client to open stored sessions in new dashboards (one per kind of session); the name
 * provider names the dashboard from the sessions it shows.
 */
public class OpenSessionInDashboardRequest extends InteractivePortletRequest {

	private static final long serialVersionUID = 1L;

	/** Names a new dashboard after the stored sessions it opens. */
	public interface DashboardNameProvider {

		/** @return the name, or null for the default name */
		String getDashboardName(Collection<StoredSessionMetaData> metaData);
	}

	private final Collection<StoredSessionMetaData> metaData;
	private final transient DashboardNameProvider nameProvider;
	private final transient AbstractSourceReference sourceReference;

	public OpenSessionInDashboardRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier,
			Collection<StoredSessionMetaData> metaData, DashboardNameProvider nameProvider, AbstractSourceReference sourceReference) {
		super(portletId, identifier);
		this.metaData = metaData == null ? Collections.<StoredSessionMetaData> emptyList()
				: Collections.unmodifiableCollection(new ArrayList<StoredSessionMetaData>(metaData));
		this.nameProvider = nameProvider;
		this.sourceReference = sourceReference;
	}

	/** The stored sessions to open. */
	public Collection<StoredSessionMetaData> getMetaData() {
		return metaData;
	}

	public DashboardNameProvider getNameProvider() {
		return nameProvider;
	}

	/** Where the sessions are stored. */
	public AbstractSourceReference getSourceReference() {
		return sourceReference;
	}
}
