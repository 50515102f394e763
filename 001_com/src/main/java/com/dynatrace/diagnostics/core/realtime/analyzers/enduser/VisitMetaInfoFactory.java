/*
 * Picks the VisitMetaInfo implementation that matches the kind of an action.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;

public class VisitMetaInfoFactory {

	public static VisitMetaInfo createVisitMetaInfo(AbstractEuNodeAttachment action){
		if (action != null){
			if (action instanceof EuActionNodeAttachment){
				EuActionNodeAttachment mobileAction = (EuActionNodeAttachment)action;
				// hybrid or native?
				if (mobileAction.isMobileNative() || mobileAction.isMobileHybrid()) {
					// Only EuActionNodeAttachment actions flagged mobile native or hybrid get the
					// mobile variant; every other action, including a non-mobile
					// EuActionNodeAttachment, gets the browser variant.
					return new MobileVisitMetaInfo();
				}
			}

			// unknown or web page action
			return new BrowserVisitMetaInfo();
		}
		// A null action yields null rather than a default instance, so callers must check the
		// result.
		return null;
	}

}
