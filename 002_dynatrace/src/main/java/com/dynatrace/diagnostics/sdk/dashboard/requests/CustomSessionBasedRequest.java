package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A request of a dashlet type's own that reads from sessions, with the filter to apply. The first
 * session is the one the request's header names.
 */
public class CustomSessionBasedRequest extends CustomPortletRequest {

	private final List<SessionReference> sessionReferences = new ArrayList<SessionReference>();
	private FilterConfigInterface filterConfig;

	public CustomSessionBasedRequest(UUID portletId, int customRequestId) {
		super(portletId, customRequestId);
	}

	/** Drops the sessions and the filter. */
	public void clear() {
		sessionReferences.clear();
		filterConfig = null;
	}

	/** Makes the session the only one of the request. */
	@Override
	public void setSessionReference(SessionReference sessionReference) {
		sessionReferences.clear();
		if (sessionReference != null) {
			sessionReferences.add(sessionReference);
		}
	}

	/** The first session; null if there is none. */
	public SessionReference getSessionReference() {
		return sessionReferences.isEmpty() ? null : sessionReferences.get(0);
	}

	public void addSessionReference(SessionReference sessionReference) {
		sessionReferences.add(sessionReference);
	}

	public void setSessionReferences(Collection<? extends SessionReference> references) {
		sessionReferences.clear();
		if (references != null) {
			sessionReferences.addAll(references);
		}
	}

	public List<SessionReference> getSessionReferences() {
		return sessionReferences;
	}

	public void setFilter(FilterConfigInterface filterConfig) {
		this.filterConfig = filterConfig;
	}

	public FilterConfigInterface getFilterConfig() {
		return filterConfig;
	}

	@Override
	public boolean isEqualRequest(PortletRequestInterface other) {
		if (!super.isEqualRequest(other)) {
			return false;
		}
		CustomSessionBasedRequest request = (CustomSessionBasedRequest) other;
		if (!sessionReferences.equals(request.sessionReferences)) {
			return false;
		}
		return filterConfig == null ? request.filterConfig == null : filterConfig.equals(request.filterConfig);
	}
}
