package com.dynatrace.diagnostics.types.purepath.uem;

/**
 * A node of a server side path that a user action (of a browser or mobile agent) may be linked
 * to: it hands out the correlation state of its root path and the attachments that tell which
 * user action sent the request.
 */
public interface TransactionInfoForUemCorrelationFactory {

	/**
	 * @return the correlation state of the node's root path, created on the first call
	 */
	RootExecPathInfoForUemCorrelationInterface getOrCreateInfoForUemCorrelation();

	/**
	 * @return the node's web request attachment of a browser agent's page, null if none
	 */
	EuWebRequestNodeAttachmentInterface getEuWebRequestNodeAttachment();

	/**
	 * @return the node's web request attachment of a mobile agent's app, null if none
	 */
	EuMobileNodeAttachmentInterface getEuMobileAttachment();
}
