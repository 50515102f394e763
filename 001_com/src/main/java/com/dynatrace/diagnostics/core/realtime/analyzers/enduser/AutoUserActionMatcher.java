/*
 * Classifies end-user page actions reported by native mobile agents. matches accepts a page action
 * only when its attachment exists and reports itself as mobile native. isAutoUserAction marks an
 * action as automatic when its name starts with one of a fixed list of prefixes that all instances
 * share.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.ArrayList;
import java.util.List;

abstract class AutoUserActionMatcher extends ActionGroupMatcher {

	/**
	 * Shared by every instance and filled once in the static block below. Order only decides which
	 * prefix is tried first, because the first hit ends the loop.
	 */
	private static List<String> autoActionPrefixes = new ArrayList<>();
	
	static {
		autoActionPrefixes.add("Loading");
		autoActionPrefixes.add("Touch on");
		autoActionPrefixes.add("Initiate");
	}
	
	AutoUserActionMatcher(ActionGroupConfig agc) {
		super(agc);
	}

	@Override
	public boolean matches(VisitInterface visit, EndUserPageAction pageAction, EndUserPageAction previousPageAction) {

		EuActionNodeAttachment action = pageAction.attachment;
		boolean result = false;
		if (action != null) { 
			result =  action.isMobileNative();
		}
		return result;
	}
	
	public boolean isAutoUserAction(EndUserPageAction action) {
		
		// The prefix test is case-sensitive, so "Touch on button" counts as automatic and "touch
		// on button" does not.
		String name = action.attachment.getName();
		
		boolean autoAction = false;
		for (String prefix : autoActionPrefixes) {
			if (name.startsWith(prefix)) {
				autoAction = true;
				break;
			}
		}
		return autoAction;
	}
	
	
}
