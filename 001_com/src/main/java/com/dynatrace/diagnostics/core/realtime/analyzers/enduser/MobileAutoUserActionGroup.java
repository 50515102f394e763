/*
 * Decides whether a mobile user action belongs to the auto user action group, as the counterpart
 * of the manual ADK group. An explicit action type matches only when it is autoUserAction. An
 * undefined type falls back to the inherited matcher, requires the inherited auto-action test and
 * then applies any custom action-name criteria.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment.MobileActionType;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.sotw.Criteria;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

public class MobileAutoUserActionGroup extends AutoUserActionMatcher {

	MobileAutoUserActionGroup(ActionGroupConfig actionConfig) {
		super(actionConfig);
	}
	
	@Override
	public boolean matches(VisitInterface visit, EndUserPageAction node, EndUserPageAction parentNode) {
		EuActionNodeAttachment attachment = null;
		if (node!=null)
			attachment = node.attachment;
		// A null node, or an action without an attachment, never matches.
		if (attachment == null)
			return false;
		
		MobileActionType actionType = attachment.getMobileActionType();
		
		if (actionType==MobileActionType.undefined) {
			/* undefined type: handle autoUserActions based on the action name */
			return matchesAutoUserActionName(visit, node, parentNode);
		} else {
			return (actionType==MobileActionType.autoUserAction);
		}
		
	}
	
	/**
	 * Matches auto user actions, testing the action name against custom criteria
	 */
	private boolean matchesAutoUserActionName(VisitInterface visit, EndUserPageAction node, EndUserPageAction parentNode) {
		EuActionNodeAttachment attachment = null;
		if (node!=null)
			attachment = node.attachment;
		
		boolean matched = false;
		if (attachment != null) {
			// Unlike the manual ADK group, this requires the inherited auto-action test to be
			// true.
			matched = super.matches(visit, node, parentNode) && super.isAutoUserAction(node);
		}
		// With custom criteria present, a base match is confirmed only if the action name passes
		// them.
		if (matched && agc.customCriteriaExists()) {
			String actionName = "";
			if (attachment!=null)
				actionName = attachment.getName();
			return agc.testCriteria(Criteria.Type.MOBILE_AUTO_ACTION_NAME, actionName);			
		}
		return matched;
	}

}
