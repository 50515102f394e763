/*
 * Records a browser error whose type is fixed to browser_error by the super call; the three texts
 * are set only in the constructor and have no setters.
 */
package com.dynatrace.diagnostics.core.analytics.errordetection;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * A browser error: message, page URL and page title.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionDetailsBrowserErrorRecord extends ErrorDetectionDetailsRecord {

	private String message;
	private String url;
	private String title;

	public ErrorDetectionDetailsBrowserErrorRecord(String message, String url, String title) {
		super(ErrorTransactionType.browser_error);
		this.message = message;
		this.url = url;
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	@Override
	protected Object[] getDetails() {
		// Builds a new array on each call, always in the order message, url, title; null values
		// are kept as they are.
		return new Object[] { message, url, title };
	}
}
