package com.dynatrace.diagnostics.types.purepath.uem;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;

/**
 * What a web request sent by a browser agent's page tells to correlate the server side path with
 * the user action: the session and page context cookies and the ids of request and response.
 */
public interface EuWebRequestNodeAttachmentInterface extends NodeAttachment {

	String getSessionCookie();

	String getPageContextCookie();

	String getReferrer();

	int getRequestID();

	int getResponseID();
}
