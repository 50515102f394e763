package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

/**
 * A request of a dashlet on stored sessions (e.g. to send their changed meta data to the server).
 */
public class InteractiveStoredSessionsRequest extends InteractivePortletRequest {

	private static final long serialVersionUID = 1L;

	private Collection<StoredSessionMetaData> metaData = Collections.<StoredSessionMetaData> emptyList();

	public InteractiveStoredSessionsRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier);
	}

	public void setMetaData(Collection<StoredSessionMetaData> metaData) {
		this.metaData = metaData == null ? Collections.<StoredSessionMetaData> emptyList()
				: Collections.unmodifiableCollection(new ArrayList<StoredSessionMetaData>(metaData));
	}

	/** The meta data of the stored sessions. */
	public Collection<StoredSessionMetaData> getMetaData() {
		return metaData;
	}
}
