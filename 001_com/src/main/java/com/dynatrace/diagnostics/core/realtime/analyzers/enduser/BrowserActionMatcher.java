package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

/**
 * <p>
 * Matches browser actions, i.e. actions that are not mobile native.
 * </p>
 */
abstract class BrowserActionMatcher extends ActionGroupMatcher {

	BrowserActionMatcher(ActionGroupConfig agc) {
		super(agc);
	}

	@Override
	public boolean matches(VisitInterface vi, EndUserPageAction action, EndUserPageAction relatedAction) {
		// A null action or attachment counts as non-native and therefore matches.
		boolean isMobileNative = false;
		if (action != null && action.attachment != null) {
			isMobileNative = action.attachment.isMobileNative();
		}
		return !isMobileNative;
	}

	/**
	 * Simplified check whether the current action has an xmlHttpRequest URL attached ("-" is also considered to be invalid).
	 * @param data
	 * @return true if attached URL looks valid, false otherwise
	 */
	/**
	 * Actions entered through the JavaScript agent API carry the custom category.
	 */
	protected boolean testActionType(EuActionNodeAttachment data) {
		return data != null && data.isCustomAction();
	}

	protected boolean hasXhrUrl(EuActionNodeAttachment data){
		String xhr = "";
		if (data != null){
			xhr = data.getXhrUrl();
			// Null, empty and "-" all count as having no XHR URL.
			return (!(xhr == null || xhr.isEmpty() || xhr.compareTo("-") == 0));
		}
		return false;
	}

	/**
	 * Test if action type equals a known action.
	 * @param data
	 * @return true if unknown action, false otherwise
	 */
	protected boolean isUnknownAction(EuActionNodeAttachment data){
		String name = "";
		if (data != null){
			name = data.getType();
			// Null data returns false, so it is treated as a known action.
			return !ActionDefinitions.isKnownAction(name);
		}
		return false;
	}
}
