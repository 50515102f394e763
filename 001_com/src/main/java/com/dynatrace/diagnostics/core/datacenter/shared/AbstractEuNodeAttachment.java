package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.Confidential;

/**
 * Base of the attachments a browser or mobile agent sends for what a user did or saw: actions,
 * infos, values, strings and streaming media. Each names the visit (session) and the client it
 * came from.
 */
public abstract class AbstractEuNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	/** Action (7), info (10), streaming media (44), value (47) and string (50) attachments. */
	public static final AttachmentType<AbstractEuNodeAttachment> TYPE = AttachmentType.anyOf(7, 10, 44, 47, 50);

	protected String sessionId;
	@Confidential
	protected String remoteIp;
	@Confidential
	protected String url;
	protected String title;
	protected String userAgent;

	protected AbstractEuNodeAttachment(AttachmentType<?> type) {
		super(type);
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
