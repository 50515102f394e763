package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRule;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRuleMatcher;

/**
 * An attachment of a node where a call crosses to another process: a web request, web service,
 * messaging, database driver or custom external call, on the calling or the called side.
 */
public interface CommunicationSideAttachment extends NodeAttachment, CustomTierRuleMatcher {

	/**
	 * The attachments that are communication sides: servlet (16), ASP.NET (17), web service call
	 * (19), messaging (23), client side web request (38), Cassandra (39), custom external call (63).
	 */
	AttachmentType<CommunicationSideAttachment> TYPE = AttachmentType.anyOf(16, 17, 19, 23, 38, 39, 63);

	/**
	 * The kind of communication; a node with several sides is judged by the one of lowest
	 * priority value.
	 */
	enum CommunicationTechnology {
		Generic(0), Webservice(1), Messaging(2), Datastax(3), Thrift(4), Webrequest(5);

		public final int priority;

		private CommunicationTechnology(int priority) {
			this.priority = priority;
		}
	}

	/**
	 * @return 0 for the side that receives the call (server side), 1 for the side that makes it
	 *         (client side), -1 if unknown
	 */
	byte getCommunicationSide();

	CommunicationTechnology getCommunicationTechnology();

	/**
	 * @return true if this side is attached to the communication element of an external request or
	 *         response, false if to a server side element
	 */
	boolean isExternalCommunicationRequest();

	void setIsExternalCommunicationRequest(boolean condition);

	/**
	 * @return the value this side offers for the given custom tier criterion, null if it has none
	 */
	default String getCriterion(CustomTierRule.CriterionType criterion) {
		return null;
	}
}
