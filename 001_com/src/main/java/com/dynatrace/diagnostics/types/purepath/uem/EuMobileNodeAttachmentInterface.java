package com.dynatrace.diagnostics.types.purepath.uem;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;

/**
 * What a web request sent by a mobile agent's app tells to correlate the server side path with
 * the user action: app, visitor, session, thread and request of the app.
 */
public interface EuMobileNodeAttachmentInterface extends NodeAttachment {

	String getTagString();

	String getAppId();

	int getThreadId();

	int getSessionId();

	int getTagId();

	long getVisitorId();

	int getRequestId();

	int getTagVersion();
}
