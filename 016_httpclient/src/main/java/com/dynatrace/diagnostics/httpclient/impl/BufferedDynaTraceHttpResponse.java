/*
 * Reads an Apache HttpClient response body fully into memory at construction and then closes the
 * response, so the body stays readable afterwards as an array copy, an in-memory stream or a UTF-8
 * string. A second constructor builds a response with no body, for which the body getters return
 * null and the length is 0. Streams handed out are registered with one Closer that close()
 * releases.
 */
package com.dynatrace.diagnostics.httpclient.impl;

import com.dynatrace.diagnostics.httpclient.api.DynaTraceHttpClient;
import com.dynatrace.diagnostics.httpclient.api.DynaTraceHttpResponse;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.BufferedHttpEntity;

public class BufferedDynaTraceHttpResponse extends DynaTraceHttpResponse<byte[]> {

	private final BufferedHttpEntity entity;
	
	/**
	 * Holds the bytes read from the buffered entity; it is an empty array when there is no entity,
	 * and in that case the getters return null instead of it.
	 */
	private final byte[] responseBody;
	
	private final Closer closer = Closer.create();
	
	public BufferedDynaTraceHttpResponse(final DynaTraceHttpClient httpClient, final CloseableHttpResponse response) throws IOException {
		super(httpClient, response);
		
		try {
			// If buffering throws, the response is closed before the exception is passed on,
			// because a failed constructor leaves the caller no object to close it through.
			this.entity = response.getEntity() != null ? new BufferedHttpEntity(response.getEntity()) : null;
		} catch (IOException ioe) {
			HttpClientUtils.closeQuietly(response);
			throw ioe;
		}
		
		if (this.entity != null) {
			final InputStream content = this.entity.getContent();
			this.responseBody = ByteStreams.toByteArray(content);
			IOUtils.closeQuietly(content);
		} else {
			this.responseBody = new byte[0];
		}
		HttpClientUtils.closeQuietly(response); // consume entity and close response
	}
	
	protected BufferedDynaTraceHttpResponse(final StatusLine statusLine, final Header[] headers, final DynaTraceHttpClient httpClient) {
		super(statusLine, headers, httpClient);
		this.entity = null;
		this.responseBody = new byte[0];
	}
	
	@Override
	public long getContentLength() {
		if (this.entity != null) {
			return this.entity.getContentLength();
		} else {
			return 0;
		}
	}

	@Override
	public byte[] getResponseBody() throws IOException  {
		if (this.entity != null) {
			// Returns a copy, so a caller writing into the array cannot change what later calls
			// return; a 3-byte body yields a new 3-byte array on every call.
			byte[] arr = new byte[responseBody.length];
			System.arraycopy(responseBody, 0, arr, 0, responseBody.length);
			return arr;
		} else {
			return null;
		}
	}
	
	@Override
	public InputStream getResponseBodyAsStream() throws IOException {
		if (this.entity != null) {
			final InputStream is = new ByteArrayInputStream(this.responseBody);
			this.closer.register(is);
			return is;
		} else {
			return null;
		}
	}
	
	@Override
	public void close() throws IllegalStateException, IOException {
		this.closer.close();
	}

	public String getResponseBodyAsString() throws IOException {
		if (this.entity != null) {
			return new String(this.responseBody, "UTF-8");
		} else {
			return null;
		}
	}
}
