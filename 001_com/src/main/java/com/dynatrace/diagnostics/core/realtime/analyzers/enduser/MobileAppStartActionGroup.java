/*
 * Matches mobile actions that pass the inherited matcher and whose event type is the lifecycle app
 * start. A null node or an action without an attachment never matches.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment.MobileEventType;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

public class MobileAppStartActionGroup extends AutoUserActionMatcher {

	MobileAppStartActionGroup(ActionGroupConfig actionConfig) {
		super(actionConfig);
	}
	
	@Override
	public boolean matches(VisitInterface visit, EndUserPageAction node, EndUserPageAction parentNode) {
		EuActionNodeAttachment attachment = null;
		if (node!=null)
			attachment = node.attachment;
		
		boolean matched = false;
		if (attachment != null) {
			// The base match is evaluated first, so the event type is only checked for actions the
			// inherited matcher accepts.
			matched = super.matches(visit, node, parentNode) &&  (attachment.getMobileEventType() == MobileEventType.lifecycleAppStart);
		}
		return matched;
	}

}
