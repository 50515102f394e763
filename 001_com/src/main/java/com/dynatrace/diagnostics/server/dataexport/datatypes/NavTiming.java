package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class NavTiming {
	/**
	 * Seven navigation timing phases, each an int that is 0 until set.
	 */
	private int urlRedirect;
	private int connect;
	private int documentRequest;
	private int processing;
	private int dns;
	private int ssl;
	private int documentResponse;

	/** Return a URL redirect time. */
	public final long getUrlRedirect() {
		// Only this getter widens to long. The field and setter stay int, so values remain within
		// int range.
		return urlRedirect;
	}

	/** Set a URL redirect time. */
	public final void setUrlRedirect(int urlRedirect) {
		this.urlRedirect = urlRedirect;
	}

	/** Return a connect time. */
	public final int getConnect() {
		return connect;
	}

	/** Set a connect time. */
	public final void setConnect(int connect) {
		this.connect = connect;
	}

	/** Return a document request time. */
	public final int getDocumentRequest() {
		return documentRequest;
	}

	/** Set a document request time. */
	public final void setDocumentRequest(int documentRequest) {
		this.documentRequest = documentRequest;
	}

	/** Return a processing time. */
	public final int getProcessing() {
		return processing;
	}

	/** Set a processing time. */
	public final void setProcessing(int processing) {
		this.processing = processing;
	}

	/** Return a dns time. */
	public final int getDns() {
		return dns;
	}

	/** Set a dns time. */
	public final void setDns(int dns) {
		this.dns = dns;
	}

	/** Return a SSL time. */
	public final int getSsl() {
		return ssl;
	}

	/** Set a SSL time. */
	public final void setSsl(int ssl) {
		this.ssl = ssl;
	}

	/** Return a document response time. */
	public final int getDocumentResponse() {
		return documentResponse;
	}

	/** Set a document response time. */
	public final void setDocumentResponse(int documentResponse) {
		this.documentResponse = documentResponse;
	}
}
