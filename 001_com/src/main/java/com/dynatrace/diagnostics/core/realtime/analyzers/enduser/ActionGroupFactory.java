/*
 * Turns an action group config into the matcher class for its type, with one matcher per listed
 * type.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;

public final class ActionGroupFactory {

	public static ActionGroupMatcher createActionGroup(ActionGroupConfig config) {
		ActionGroupMatcher result = null;

		// A type with no case here leaves the result null, and a null config throws
		// NullPointerException.
		switch (config.getType()) {
		case PAGE_ACTIONS:
			result = new CustomCriteriaActionMatcher(config);
			break;
		case AJAX_ACTIONS:
			result = new CustomCriteriaActionMatcher2(config);
			break;
		case JAVASCRIPT_ADK_ACTIONS:
			result = new WebActionFilter(config);
			break;
		case MOBILE_APPSTART:
			result = new MobileAppStartActionGroup(config);
			break;
		case MOBILE_ACTIONS:
			result = new MobileAutoUserActionGroup(config);
			break;
		case MOBILE_ADK_ACTIONS:
			result = new MobileADKActionGroup(config);
			break;
		}

		return result;
	}
}
