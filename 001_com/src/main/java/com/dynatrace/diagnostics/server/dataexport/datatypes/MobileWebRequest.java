/*
 * Web request error record for a mobile client: keeps the URL without its query and either a
 * response code or a reason with code -1.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileWebRequest extends MobileClientError {
	private String url;
	private String reason;
	private int statusCode;

	/** Ctor. */
	public MobileWebRequest() {
		this.type = ERROR_TYPE.Mobile_Web_Request;
	}

	@Override
	public void fill(ExportUserAction action, EuActionNodeAttachment attachment) {
		super.fill(action, attachment);
		int sc = attachment.getResponseCode();
		// Only a positive response code is kept, leaving reason null; zero or negative, e.g. 0,
		// stores the reason and statusCode -1.
		if (sc > 0) {
			this.statusCode = sc;
		} else {
			this.reason = attachment.getReason();
			this.statusCode = -1;
		}
		this.url = attachment.getUrlWithoutQuery(false);
	}

	/** Return a URL. */
	public final String getUrl() {
		return url;
	}

	/** Return a error reason. */
	public final String getReason() {
		return reason;
	}

	/** Return a status code. */
	public final int getStatusCode() {
		return statusCode;
	}
}
