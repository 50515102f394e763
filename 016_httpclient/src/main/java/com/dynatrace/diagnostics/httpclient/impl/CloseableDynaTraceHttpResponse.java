/*
 * Wraps an Apache HttpClient response and keeps it open, handing the body out as live streams read
 * from the connection. The entity's stream and the response are registered with a Closer at
 * construction, and each stream from getResponseBodyAsStream is added later, so close() releases
 * all of them.
 */
package com.dynatrace.diagnostics.httpclient.impl;

import com.dynatrace.diagnostics.httpclient.api.DynaTraceHttpClient;
import com.dynatrace.diagnostics.httpclient.api.DynaTraceHttpResponse;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;

public class CloseableDynaTraceHttpResponse extends DynaTraceHttpResponse<InputStream> implements AutoCloseable {

	private final HttpEntity entity;
	
	private final InputStream stream;
	
	private final Closer closer = Closer.create();
	
	public CloseableDynaTraceHttpResponse(final DynaTraceHttpClient httpClient, final CloseableHttpResponse response) throws IllegalStateException, IOException {
		super(httpClient, response);
		
		this.entity = response.getEntity();
		if (this.entity != null) {
			this.stream = this.entity.getContent();
			this.closer.register(this.stream);
		} else {
			this.stream = null;
		}
		// Closer closes in reverse order of registration, so close() shuts later-requested streams
		// first, then the response, then the stream opened above.
		this.closer.register(response);
	}
	
	@Override
	public void close() throws IllegalStateException, IOException {
		this.closer.close();
	}

	@Override
	public InputStream getResponseBody() throws IOException {
		return this.stream;
	}

	@Override
	public long getContentLength() {
		if (this.entity != null) {
			return this.entity.getContentLength();
		}
		return 0;
	}

	@Override
	public InputStream getResponseBodyAsStream() throws IOException {
		if (this.entity != null) {
			final InputStream is = this.entity.getContent();
			this.closer.register(is);
			return is;
		} else {
			return null;
		}
	}
}
