package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.sotw.Criteria;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

/**
 * The WebActionFilter is a custom matcher for web actions.
 * 
 * @see VisitInterface
 * @see EndUserPageAction
 * @see BrowserActionMatcher
 */
class WebActionFilter extends BrowserActionMatcher {

	/**
	 * Initializes a WebActionFilter.
	 * 
	 * @param customActionConfig
	 *            {@link ActionGroupConfig} holding the criteria to test
	 */
	WebActionFilter(final ActionGroupConfig customActionConfig) {
		super(customActionConfig);
	}

	/*
	 * The action or its attachment may be null; the custom criteria are then
	 * tested with empty values.
	 */
	@Override
	public boolean matches(final VisitInterface visit, EndUserPageAction action, final EndUserPageAction referer) {
		final String DEFAULT_VALUE = "";

		EuActionNodeAttachment euAttachment = null;
		// Without an action or attachment typeMatches stays false. The result is then false before
		// any custom criterion is tested.
		boolean typeMatches = false;
		if (action != null) {
			euAttachment = action.attachment;
		}
		if (euAttachment != null) {
			typeMatches = super.testActionType(euAttachment);
		}

		// The base match and the action type test must both pass before the custom criteria are
		// checked.
		boolean reqMatches = super.matches(visit, action, referer) && typeMatches;

		if (reqMatches && (agc.customCriteriaExists())) {
			String name = DEFAULT_VALUE;
			String type = DEFAULT_VALUE;
			String sourceTitle = DEFAULT_VALUE;
			String sourceUrl = DEFAULT_VALUE;
			String actionTitle = DEFAULT_VALUE;
			String actionUrl = DEFAULT_VALUE;

			if (euAttachment != null) {
				name = euAttachment.getName();
				type = euAttachment.getType();
				sourceTitle = euAttachment.getSourceTitle();
				sourceUrl = euAttachment.getSourceUrl();
				actionTitle = euAttachment.getTitle();
				actionUrl = euAttachment.getUrl();
			}

			// All six criteria must pass. Evaluation stops at the first one that fails.
			reqMatches = agc.testCriteria(Criteria.Type.WEB_ACTION_NAME, name)
					&& agc.testCriteria(Criteria.Type.WEB_JSADK_ACTION_TYPE, type)
					&& agc.testCriteria(Criteria.Type.WEB_SOURCE_TITLE, sourceTitle)
					&& agc.testCriteria(Criteria.Type.WEB_SOURCE_URL, sourceUrl)
					&& agc.testCriteria(Criteria.Type.WEB_TARGET_TITLE, actionTitle)
					&& agc.testCriteria(Criteria.Type.WEB_TARGET_URL, actionUrl);
		}
		return reqMatches;
	}
}
