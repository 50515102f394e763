/*
 * Decides whether a mobile user action belongs to the manual ADK action group. An explicit action
 * type decides directly and matches only manual. An undefined type falls back to the inherited
 * matcher, rejects auto user actions and then applies any custom action-name criteria.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment.MobileActionType;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.sotw.Criteria;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

public class MobileADKActionGroup extends AutoUserActionMatcher {

	MobileADKActionGroup(ActionGroupConfig actionConfig) {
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
			/* undefined type: suppress autoUserActions based on the action name */
			return matchesAdkActionName(visit, node, parentNode);
		} else {
			return (actionType==MobileActionType.manual);
		}
		
	}
	
	/**
	 * Matches non-auto user actions, testing the action name against custom criteria
	 */
	private boolean matchesAdkActionName(VisitInterface visit, EndUserPageAction node, EndUserPageAction parentNode) {
		EuActionNodeAttachment attachment = null;
		if (node!=null)
			attachment = node.attachment;
		
		boolean matched = false;
		if (attachment != null) {
			// The base match and the not-auto test must both hold before custom criteria are
			// consulted.
			matched = super.matches(visit, node, parentNode) && (!super.isAutoUserAction(node));
		}
		// When custom criteria exist, they alone decide the outcome of a base match, tested
		// against the action name; without them the base match stands.
		if (matched && agc.customCriteriaExists()) {
			String actionName = "";
			if (attachment!=null)
				actionName = attachment.getName();
			return agc.testCriteria(Criteria.Type.MOBILE_ADK_ACTION_NAME, actionName);			
		}
		return matched;
	}

}
