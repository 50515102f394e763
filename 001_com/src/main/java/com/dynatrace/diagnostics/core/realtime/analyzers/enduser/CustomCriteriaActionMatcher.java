/*
 * Decides whether an end-user page action belongs to an action group. The action must pass the
 * inherited browser check, which rejects mobile native actions. It must also have a known action
 * type and no usable XHR URL. When the group config defines custom criteria, the visit's channel
 * and the action's name, source URL and title, and target URL and title must all pass the config's
 * tests.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.sotw.Criteria;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

/**
 * <p>
 * matches actions against the criteria of an ActionGroup Config
 * incl. browser actions and custom criteria
 * </p>
 *
 */
class CustomCriteriaActionMatcher extends BrowserActionMatcher {

	CustomCriteriaActionMatcher( ActionGroupConfig config) {
		super(config);
	}

	@Override
	public boolean matches(VisitInterface vi, EndUserPageAction action, EndUserPageAction relatedAction) {

		EuActionNodeAttachment data = null;
		String name = "";
		String sourcePageTitle = "";
		String sourcePageUrl = "";
		String targetPageTitle = "";
		String targetPageUrl = "";

		boolean unknown = false;
		boolean hasXhrUrl = false;

		// With a null action or attachment, unknown and hasXhrUrl stay false and the inherited
		// check returns true. Such an action passes the browser context and, if custom criteria
		// exist, is tested with every criteria value empty.
		if (action != null) {
			data = action.attachment;
		}
		if (data != null) {
			unknown = super.isUnknownAction(data);
			hasXhrUrl = super.hasXhrUrl(data);
		}

		boolean b = super.matches(vi, action, relatedAction);
		boolean passesBrowserContext = b && !unknown && !hasXhrUrl;

		// if custom criteria are defined test against them
		if (passesBrowserContext  && agc.customCriteriaExists()) {
			if (data != null) {
				name = data.getName();
				// Page loads are tested with an empty source URL and title, as are actions without
				// an attachment.
				if (!data.isPageLoad()){ // source values only taken for actions that are not page loads
					sourcePageTitle = data.getSourceTitle();
					sourcePageUrl = data.getSourceUrl();
				}
				targetPageTitle = data.getTitle();
				targetPageUrl = data.getUrl();
			}

			boolean mobileVisit = false;
			// A visit without browser meta info is tested as a non-mobile channel.
			if (vi != null && vi.getBrowserVisitMetaInfo() != null){
				mobileVisit = vi.getBrowserVisitMetaInfo().isMobile();
			}


			return (agc.testChannel( mobileVisit ) &&
					agc.testCriteria( Criteria.Type.WEB_ACTION_NAME, name ) &&
					agc.testCriteria( Criteria.Type.WEB_SOURCE_URL, sourcePageUrl) &&
					agc.testCriteria( Criteria.Type.WEB_SOURCE_TITLE, sourcePageTitle ) &&
					agc.testCriteria( Criteria.Type.WEB_TARGET_URL, targetPageUrl) &&
					agc.testCriteria( Criteria.Type.WEB_TARGET_TITLE, targetPageTitle));
		} else {
			// no custom filter defined
			return passesBrowserContext;
		}

	}

}
