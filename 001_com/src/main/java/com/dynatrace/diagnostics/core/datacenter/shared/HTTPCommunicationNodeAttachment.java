/*
 * Base class for HTTP-style communication attachments. It holds the request method, URI, query
 * string and response status, with helpers that mask session ids in the URI and join the URI with
 * the query.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.Confidential;

public abstract class HTTPCommunicationNodeAttachment extends AbstractCommunicationNodeAttachment {

	/** Servlet (16), ASP.NET (17) and client side web request (38). */
	public static final AttachmentType<HTTPCommunicationNodeAttachment> TYPE = AttachmentType.anyOf(16, 17, 38);

	private static final String jsessionIdSuffix = ";jsessionid=";
	private static final String sidSuffix = ";sid=";

	private String requestMethod;

	@Confidential(Confidential.Kind.String)
	private String uri;

	@Confidential(Confidential.Kind.String)
	private String queryString;

	/**
	 * -1 marks a status that was never set; the no-arg constructor keeps that value.
	 */
	private int responseStatus = -1;

	protected HTTPCommunicationNodeAttachment() {
	}

	protected HTTPCommunicationNodeAttachment(String uri, String queryString, String requestMethod, int responseStatus) {
		this.uri = uri;
		this.queryString = queryString;
		this.requestMethod = requestMethod;
		this.responseStatus = responseStatus;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setRequestMethod(String method) {
		this.requestMethod = method;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getUriWithoutSessionId() {
		String value = getUri();
		if (value == null)
			return null;
		return stripSessionId(value);
	}

	private static String stripSessionId(String value) {
		// The jsessionid marker is tried first, and the sid marker only if jsessionid is not found
		// past index 0; a marker at index 0 is left unmasked. Everything after the marker is
		// replaced, so "/shop;jsessionid=X1" becomes "/shop;jsessionid=***".
		int index = value.indexOf(jsessionIdSuffix);
		if (index > 0)
			return value.substring(0, index) + jsessionIdSuffix + "***";

		index = value.indexOf(sidSuffix);
		if (index > 0)
			return value.substring(0, index) + sidSuffix + "***";

		return value;
	}

	public String getUriWithQuery() {
		// A null query returns the bare URI. Otherwise the two are joined with "?", so "/a" and
		// "b=1" give "/a?b=1".
		if (getQueryString() == null) {
			return getUri();
		}

		return getUri() + "?" + getQueryString();
	}

}
