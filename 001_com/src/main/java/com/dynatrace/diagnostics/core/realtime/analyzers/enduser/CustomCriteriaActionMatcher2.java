/*
 * Matches browser actions that are not unknown and have an XHR URL, then narrows the match with
 * the custom criteria configured on the action group. The base matcher, the URL check and the
 * unknown check must all pass first. Only then, and only if custom criteria exist, are six web
 * criteria tested, each against one attribute of the action, and every one of them must pass.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.sotw.Criteria;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.logging.Logger;

class CustomCriteriaActionMatcher2 extends BrowserActionMatcher {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(CustomCriteriaActionMatcher2.class.getName());
	
	CustomCriteriaActionMatcher2(ActionGroupConfig agc) {
		super(agc);
	}

	@Override
	public boolean matches(VisitInterface visit, EndUserPageAction pageAction, EndUserPageAction previousPageAction) {
		EuActionNodeAttachment action = null;
		
		// Non-null defaults that are passed to testCriteria whenever the action attributes are not
		// read.
		String actionName = ""; 
		String targetUrl = ""; 
		String targetTitle = "";
		String sourceUrl = ""; 
		String sourceTitle = ""; 
		String ajaxUrl = ""; 
		String ajaxName = "";
		
		boolean unknownAction = false;
		boolean ajaxActionWithUrl = false;
		
		// When pageAction is null, ajaxActionWithUrl stays false, so the result below is false
		// without any criteria being tested.
		if (pageAction != null) {
			action = pageAction.attachment;
			unknownAction = super.isUnknownAction(action);
			ajaxActionWithUrl = super.hasXhrUrl(action);
		}
		if (action != null) {
			ajaxName = action.getType();
		}
		
		// All three conditions must hold before custom criteria are considered. The base matcher
		// runs here, after the unknown and URL checks above.
		boolean result = super.matches(visit, pageAction, previousPageAction) && ajaxActionWithUrl && !unknownAction;
		
		if (result && agc.customCriteriaExists()) {
            if (action != null) {
            	actionName = action.getName();
            	targetTitle = action.getTitle();
            	targetUrl = action.getUrl();
    			sourceUrl = action.getSourceUrl();
    			sourceTitle = action.getSourceTitle();
    			ajaxUrl = action.getXhrUrl();
            }
            // The criteria are chained with &&, so the first failing one skips the rest. Each type
            // is paired with its own attribute, for example WEB_SOURCE_URL with getSourceUrl.
            result = agc.testCriteria(Criteria.Type.WEB_AJAX_URL, ajaxUrl) && 
            		 agc.testCriteria(Criteria.Type.WEB_ACTION_NAME, actionName) &&
            		 agc.testCriteria(Criteria.Type.WEB_SOURCE_URL, sourceUrl) && 
            		 agc.testCriteria(Criteria.Type.WEB_SOURCE_TITLE, sourceTitle) && 
            		 agc.testCriteria(Criteria.Type.WEB_TARGET_URL, targetUrl) && 
            		 agc.testCriteria(Criteria.Type.WEB_TARGET_TITLE, targetTitle);
        }

		return result;
	}

}
