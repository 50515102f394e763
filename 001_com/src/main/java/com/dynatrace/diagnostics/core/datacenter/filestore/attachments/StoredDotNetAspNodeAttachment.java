/*
 * Servlet-style .NET attachment whose detail block and four strings stay in the file as references
 * until first read. Each overridden getter checks its reference, resolves it through the shared
 * helper, stores the result with the base setter and zeroes the reference, so every value is read
 * at most once. fetchAllOptionalData forces every load and then drops the resolver, detaching the
 * object from file access.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;

import java.util.Map;

/**
 * This is a attachment which can be serialized but has internal pointer to file for lazy loading on data. If detail of the
 * NodeAttachment are accessed, it resolves the reference and load another part of the attachment.
 */
class StoredDotNetAspNodeAttachment extends DotNetAspNodeAttachment implements StoredAttachmentInterface {
	private static final long serialVersionUID = 1L;
	private FileSessionPrimitiveResolverInterface resolver;
	/**
	 * A positive value means the detail block has not yet been loaded; 0 means loaded or absent.
	 */
	private long detailDataReference;
	private long requestMethodReference;
	private long hostnameReference;
	private long clientIpRef;
	private long httpTagRef;


	public StoredDotNetAspNodeAttachment(FileSessionPrimitiveResolverInterface resolver) {
		this.resolver = resolver;
	}

	@Override
	public void setDetailReference(long detailDataReference) {
		this.detailDataReference = detailDataReference;
	}

	@Override
	public String[] getParametersArray() {
		// Each detail getter loads the whole block once, so the first call pays for every detail
		// collection.
		loadDetailData();
		return super.getParametersArray();
	}

	@Override
	public String[] getRequestHeadersArray() {
		loadDetailData();
		return super.getRequestHeadersArray();
	}

	@Override
	public String[] getResponseHeadersArray() {
		loadDetailData();
		return super.getResponseHeadersArray();
	}

	@Override
	public Map<String, String> getCookies() {
		loadDetailData();
		return super.getCookies();
	}

	@Override
	public Map<String, String> getSessionAttributes() {
		loadDetailData();
		return super.getSessionAttributes();
	}

	@Override
	public Map<String, String> getServerVariables() {
		loadDetailData();
		return super.getServerVariables();
	}

	private void loadDetailData() {
		// The helper makes the same positive check, so this guard only skips the call.
		if (detailDataReference > 0) {
			StoredAttachmentHelper.fetchDetailData(detailDataReference, resolver, this);
		}
		// Cleared even when the read failed, so a failed load is not retried and later getters
		// return the base values.
		detailDataReference = 0;
	}

	/**
	 * Set detail string reference.
	 */
	public void setRequestMethodRef(long requestMethodReference) {
		this.requestMethodReference = requestMethodReference;
	}

	@Override
	public String getRequestMethod() {
		if (requestMethodReference > 0) {
			// A failed read stores null, and the zeroed reference means later calls return that
			// null.
			setRequestMethod(StoredAttachmentHelper.fetchStringData(requestMethodReference, resolver));
			requestMethodReference = 0;
		}
		return super.getRequestMethod();
	}

	/**
	 * Set detail string reference.
	 */
	public void setHostnameRef(long hostnameReference) {
		this.hostnameReference = hostnameReference;
	}

	@Override
	public String getHostname() {
		if (hostnameReference > 0) {
			setHostname(StoredAttachmentHelper.fetchStringData(hostnameReference, resolver));
			hostnameReference = 0;
		}
		return super.getHostname();
	}

	/**
	 * Set detail string reference.
	 */
	public void setClientIPRef(long clientIpRef) {
		this.clientIpRef = clientIpRef;
	}

	@Override
	public String getClientIP() {
		if (clientIpRef > 0) {
			setClientIP(StoredAttachmentHelper.fetchStringData(clientIpRef, resolver));
			clientIpRef = 0;
		}
		return super.getClientIP();
	}

	/**
	 * Set detail string reference.
	 */
	public void setHttpTagRef(long httpTagRef) {
		this.httpTagRef = httpTagRef;
	}

	@Override
	public String getHttpTag() {
		if (httpTagRef > 0) {
			setHttpTag(StoredAttachmentHelper.fetchStringData(httpTagRef, resolver));
			httpTagRef = 0;
		}
		return super.getHttpTag();
	}

	@Override
	public void fetchAllOptionalData() {
		// Every reference is zero after these calls, so later getters do not reach the null
		// resolver unless a reference is set again.
		getHttpTag();
		getClientIP();
		getHostname();
		getRequestMethod();
		loadDetailData();
		// Dropping the resolver lets the attachment outlive the file session it came from.
		resolver = null;
	}
}
