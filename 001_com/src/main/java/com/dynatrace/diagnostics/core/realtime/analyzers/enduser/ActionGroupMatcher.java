package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

/**
 * <p>
 * Matcher for actions to be matched against an {@link ActionGroupConfig}.
 * </p>
 */
abstract class ActionGroupMatcher {

	protected final ActionGroupConfig agc;

	ActionGroupMatcher(ActionGroupConfig agc) {
		this.agc = agc;
	}

	public final ActionGroupConfig getConfig() {
		return agc;
	}

	/**
	 * Subclasses decide the match. Action and relatedAction may be null.
	 */
	abstract boolean matches(VisitInterface vi, EndUserPageAction action, EndUserPageAction relatedAction);

}
