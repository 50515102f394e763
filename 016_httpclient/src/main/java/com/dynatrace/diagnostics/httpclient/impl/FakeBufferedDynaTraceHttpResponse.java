/*
 * Builds a test response through the parent's body-less constructor, with a chosen status code and
 * reason phrase and HTTP/1.1 as protocol. Unlike that parent, it reports an empty array rather
 * than null as its body.
 */
package com.dynatrace.diagnostics.httpclient.impl;

import com.dynatrace.diagnostics.httpclient.api.DynaTraceHttpClient;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.Asserts;

public class FakeBufferedDynaTraceHttpResponse extends BufferedDynaTraceHttpResponse {

	/**
	 * This constructor is just for testing purposes in the test suite.
	 */
	@VisibleForTesting
	public FakeBufferedDynaTraceHttpResponse(final int statusCode, final String reasonPhrase, final Header[] header, final DynaTraceHttpClient httpClient) {
		// A null reason phrase is only rejected when getReasonPhrase is called, where Asserts
		// throws IllegalStateException; a null header array is replaced by one header made of
		// empty strings.
		super(new StatusLine() {
			
			@Override
			public int getStatusCode() {
				return statusCode;
			}
			
			@Override
			public String getReasonPhrase() {
				Asserts.notNull(reasonPhrase, "reasonPhrase");
				return reasonPhrase;
			}
			
			@Override
			public ProtocolVersion getProtocolVersion() {
				return new ProtocolVersion("HTTP", 1, 1);
			}
		}, header != null ? header : new Header[]{new BasicHeader("", "")}, httpClient);
	}

	@Override
	public long getContentLength() {
		return 0;
	}

	@Override
	public byte[] getResponseBody() throws IOException {
		return new byte[0];
	}
}
