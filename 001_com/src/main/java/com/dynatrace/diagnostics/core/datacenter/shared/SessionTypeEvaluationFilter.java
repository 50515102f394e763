package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.util.modern.Predicate;

/**
 * Selects the stored sessions that belong to a session reference, by the reference's type: a live
 * session takes the sessions recorded for its system profile, a stored session only itself, the
 * server session and an untyped or missing reference take all.
 */
public class SessionTypeEvaluationFilter implements Predicate<StoredSessionMetaData> {

	private final SessionReference sessionReference;

	public SessionTypeEvaluationFilter(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	@Override
	public boolean eval(StoredSessionMetaData sessionMeta) {
		if (sessionReference == null) {
			return true;
		}
		switch (sessionReference.getType()) {
		case live:
			String systemId = sessionReference.getUniqueSessionId();
			return systemId != null && systemId.equalsIgnoreCase(sessionMeta.getSystemProfileId());
		case stored:
			return sessionReference.matchSessionReference(sessionMeta.getSessionReference());
		default:
			return true;
		}
	}
}
