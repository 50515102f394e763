package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

/**
 * Base of the attachments a browser or mobile agent sends for a page beside its actions: infos
 * (errors, warnings), and values and strings the page reported, each with the page and frame it
 * came from.
 */
public abstract class AbstractEuInfoNodeAttachment extends AbstractEuNodeAttachment {

	private static final long serialVersionUID = 1L;

	/** Info (10), value (47) and string (50) attachments. */
	public static final AttachmentType<AbstractEuInfoNodeAttachment> TYPE = AttachmentType.anyOf(10, 47, 50);

	protected String pageId;
	protected String frameId;

	protected AbstractEuInfoNodeAttachment(AttachmentType<?> type) {
		super(type);
	}

	protected AbstractEuInfoNodeAttachment(AttachmentType<?> type, String sessionId, String pageId, String frameId, String remoteIp,
			String url, String title, String userAgent) {
		super(type);
		this.sessionId = sessionId;
		this.pageId = pageId;
		this.frameId = frameId;
		this.remoteIp = remoteIp;
		this.url = url;
		this.title = title;
		this.userAgent = userAgent;
	}

	/**
	 * @return what the attachment tells, as the name of an action made from it
	 */
	public abstract String getInfoAsString();

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getFrameId() {
		return frameId;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	/**
	 * The path of the page URL, the URL itself if it does not parse, null without URL.
	 */
	public String getPathWithoutQuery() {
		if (url == null) {
			return null;
		}
		try {
			return new java.net.URL(url).getPath();
		} catch (java.net.MalformedURLException e) {
			return url;
		}
	}

	/**
	 * The part of the page URL after the first '?', null if there is none.
	 */
	public String getQuery() {
		int i = url == null ? -1 : url.indexOf('?');
		return i == -1 ? null : url.substring(i + 1);
	}

}
