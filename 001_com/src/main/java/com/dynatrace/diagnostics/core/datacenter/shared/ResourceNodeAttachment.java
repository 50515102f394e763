/*
 * Holds the timing, headers, body and cache flag recorded for one loaded resource, and parses the
 * raw CRLF-separated header text into maps, a status line, a response code, a content type and a
 * content length. The instance methods pass the stored header strings to static helpers that work
 * on any header string. getResponseHeaders and getRequestHeaders both go through parseHeaderMap.
 * getContentType and getContentLength read lower-cased keys from the parsed response headers.
 * equals and hashCode compare only the four timestamps.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class ResourceNodeAttachment extends AbstractNodeAttachment {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared type token that the constructor hands to the base class, so every instance carries
	 * it.
	 */
	public static final AttachmentType<ResourceNodeAttachment> TYPE = AttachmentType.create((byte)4);
	
	/**
	 * Each timestamp stays at -1 until its setter runs; these four doubles are the only state used
	 * by equals and hashCode.
	 */
	private double timestampDns = -1;
	private double timestampConnecting = -1;
	private double timestampRequest = -1;
	private double timestampResponse = -1;
	private String requestMethod;
	/**
	 * Raw request header block, with lines separated by CRLF; parseHeaderMap skips a leading GET,
	 * POST or PUT request line.
	 */
	private String requestHeaders;
	/**
	 * Raw response header block whose first CRLF-terminated line is the status line; the
	 * header-map, status and code methods all parse it on each call.
	 */
	private String responseHeaders;
	private String cachedResponseHeaders;
	/**
	 * The setter and getter store and return this array reference as it is, so changes made by a
	 * caller are visible here.
	 */
	private byte[] content;
	private boolean isFromCache;
	
	/**
	 * Lazy cache filled by getContentType(); because the serializer skips it, a received copy
	 * recomputes it from responseHeaders.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String contentType;
	
	
	public ResourceNodeAttachment() {
		super(TYPE);
	}

	public void setTimestampDns(double timestampDns) {
		this.timestampDns = timestampDns;
	}

	public double getTimestampDns() {
		return timestampDns;
	}

	public void setTimestampConnecting(double timestampConnecting) {
		this.timestampConnecting = timestampConnecting;
	}

	public double getTimestampConnecting() {
		return timestampConnecting;
	}

	public void setTimestampRequest(double timestampRequest) {
		this.timestampRequest = timestampRequest;
	}

	public double getTimestampRequest() {
		return timestampRequest;
	}

	public void setTimestampResponse(double timestampResponse) {
		this.timestampResponse = timestampResponse;
	}

	public double getTimestampResponse() {
		return timestampResponse;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestHeaders(String requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	public String getRequestHeaders() {
		return requestHeaders;
	}

	public void setResponseHeaders(String responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public String getResponseHeaders() {
		return responseHeaders;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public void setFromCache(boolean isFromCache) {
		this.isFromCache = isFromCache;
	}

	public boolean isFromCache() {
		return isFromCache;
	}
	
	public void setCachedResponseHeaders(String headers) {
		this.cachedResponseHeaders = headers;
	}
	
	public String getCachedResponseHeaders() {
		return this.cachedResponseHeaders;
	}
	
	/**
	 * Splits on CRLF, drops request lines and maps each remaining line's text before the first
	 * colon to the trimmed text after it. For example, "Host: a\r\nX-A:  1" gives {Host=a, X-A=1}.
	 * A null or empty string gives null rather than an empty map.
	 */
	private static Map<String, String> parseHeaderMap(String headers, boolean isHashMapKeyLowerCase) {
		Map<String, String> headerMap;
		int separatorIndex, headersLength;
		headersLength = headers == null ? 0 : headers.length();
		if (headersLength > 0) {
			// Only CRLF separates lines, so text joined by a bare LF stays inside one entry.
			String [] headersData = headers.split("\r\n");
			headerMap = new LinkedHashMap<String, String>();
			String key, value;
			for (String line : headersData) {
				// request lines are not headers
				if (!line.startsWith("GET ") && !line.startsWith("POST ") && !line.startsWith("PUT ")) {
					// Only the first colon splits a line, so "Host: h:8080" yields key "Host" and
					// value "h:8080"; a line without a colon becomes a key with an empty value.
					separatorIndex = line.indexOf(':');
					if (separatorIndex == -1) {
						key = line;
						value = "";
					} else {
						// Keys are not trimmed, so " Host" and "Host" are kept as distinct
						// entries.
						key = line.substring(0, separatorIndex);
						value = line.substring(separatorIndex + 1).trim();
					}
					// With a repeated header the later value replaces the earlier one, while the
					// LinkedHashMap keeps the position of the first. Lower-casing lets callers
					// such as getContentType look keys up by a fixed lower-case name.
					if (isHashMapKeyLowerCase) {
						headerMap.put(key.toLowerCase(), value);
					} else {
						headerMap.put(key, value);
					}
				}				
			}
		} else {
			headerMap = null;
		}
		return headerMap;
	}
	
	public Map<String, String> getResponseHeaders(boolean isHashMapKeyLowerCase) {
		return getResponseHeaders(this.responseHeaders, isHashMapKeyLowerCase);
	}
	
	/**
	 * Drops the status line and parses the rest. For example, "HTTP/1.1 200 OK\r\nContent-Type:
	 * text/html" with lower-casing gives {content-type=text/html}. Returns null for null or empty
	 * input.
	 */
	public static Map<String, String> getResponseHeaders(String headers, boolean isHashMapKeyLowerCase) {
		Map<String, String> responseHeaders;
		int	startIndex;
		int headersLength;
		headersLength = headers == null ? 0 : headers.length();
		if (headersLength > 0) {
			// skip first line (response status)
			startIndex = headers.indexOf("\r\n");
			// Without any CRLF the whole string counts as the status line, the remainder is empty
			// and parseHeaderMap returns null.
			startIndex = startIndex == -1 ? headersLength : startIndex + 2;
			headers = headers.substring(startIndex);
			responseHeaders = parseHeaderMap(headers, isHashMapKeyLowerCase);
		} else {
			responseHeaders = null;
		}
		return responseHeaders;
	}
	
	public Map<String, String> getRequestHeaders(boolean isHashMapKeyLowerCase) {
		return getRequestHeaders(this.requestHeaders, isHashMapKeyLowerCase);
	}
	
	public static Map<String, String> getRequestHeaders(String headers, boolean isHashMapKeyLowerCase) {
		return parseHeaderMap(headers, isHashMapKeyLowerCase);
	}

	/**
	 * The first result is kept, including the "-" fallback, so a later setResponseHeaders call
	 * does not change what this returns.
	 */
	public String getContentType() {
		if (contentType == null) {
			contentType = getContentType(getResponseHeaders(true));
		}
		return contentType;
	}

	/**
	 * Expects a map with lower-cased keys, since it looks up "content-type". It keeps the text
	 * before the first ';', so "text/html; charset=utf-8" gives "text/html". It returns "-" when
	 * the map or the header is missing.
	 */
	public static String getContentType(Map<String, String> responseHeaders) {
		String contentType = null;
		if (responseHeaders != null) {
			String contentTypeValue = responseHeaders.get("content-type");
			if (contentTypeValue != null) {
				int separatorIndex = contentTypeValue.indexOf(';');
				if (separatorIndex == -1) {
					contentType = contentTypeValue;
				} else {
					contentType = contentTypeValue.substring(0, separatorIndex);
				}
			}
		}
		if (contentType == null) {
			contentType = "-";
		}
		return contentType;
	}
	
	public String getResponseStatus() {
		return getResponseStatus(this.responseHeaders);
	}
	
	/**
	 * Returns the text before the first CRLF. A non-empty string with no CRLF still yields null,
	 * as does null or empty input.
	 */
	public static String getResponseStatus(String headers) {
		String responseStatus;
		int headersLength, firstRowLength;
		headersLength = headers == null ? 0 : headers.length();
		if (headersLength > 0) {
			firstRowLength = headers.indexOf("\r\n");
			if (firstRowLength != -1) {
				responseStatus = headers.substring(0, firstRowLength);
			} else {
				responseStatus = null;
			}
		} else {
			responseStatus = null;
		}
		return responseStatus;
	}
	
	public String getResponseCode() {
		return getResponseCode(true);
	}
	
	public String getResponseCode(boolean includeReason) {
		return getResponseCode(getResponseStatus(), includeReason);
	}
	
	/**
	 * Takes everything after the first space: "HTTP/1.1 200 OK" gives "200 OK", or "200" when
	 * includeReason is false. A status with no space is returned whole, and a null status gives
	 * null.
	 */
	public static String getResponseCode(String status, boolean includeReason) {
		String responseCode;
		int codeStartIndex, codeEndIndex;
		if (status != null) {
			codeStartIndex = status.indexOf(' ');
			if (codeStartIndex != -1) {
				responseCode = status.substring(codeStartIndex + 1);
				if (!includeReason) {
					codeEndIndex = responseCode.indexOf(' ');
					if (codeEndIndex != -1) {
						responseCode = responseCode.substring(0, codeEndIndex);
					}
				}
			} else {
				responseCode = status;
			}
		} else {
			responseCode = null;
		}
		return responseCode;
	}
	
	/**
	 * Prefers the content-length header. If that is missing or fails to parse, it falls back to
	 * the stored body length, and returns -1 when both are absent.
	 */
	public int getContentLength() {
		Map<String, String> headers = getResponseHeaders(true);
		if (headers != null) {
			String contentLengthString = headers.get("content-length");
			if (contentLengthString != null) {
				try {
					return Integer.parseInt(contentLengthString);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
		if (content != null) {
			return content.length;
		}
		return -1;
	}
	
	
	
	/**
	 * Keeps the host's last two dot-separated labels: scanning from the end, the first dot is
	 * noted and the second cuts the string, so host "a.b.c" gives "b.c". A host with fewer than
	 * two dots is returned unchanged, and a malformed URL gives null.
	 */
	public static String getDomain(String url) {
		String domain;
		try {
			domain = new URL(url).getHost();
			int dotCount = 0;
			for (int i = domain.length() - 1; i >= 0; i--) {
				if (domain.charAt(i) == '.') {
					if (dotCount != 0) {
						domain = domain.substring(i + 1, domain.length());
						break;
					} else {
						dotCount = 1;
					}
				}
			}
		} catch (MalformedURLException exc) {
			domain = null;
		}
		return domain;
	}

	/**
	 * Mixes the bit patterns of the same four timestamps that equals compares, so equal objects
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(timestampConnecting);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(timestampDns);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(timestampRequest);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(timestampResponse);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResourceNodeAttachment other = (ResourceNodeAttachment) obj;
		// Comparing doubleToLongBits makes two NaN values equal and treats 0.0 and -0.0 as
		// different, in line with hashCode.
		if (Double.doubleToLongBits(timestampConnecting) != Double
				.doubleToLongBits(other.timestampConnecting))
			return false;
		if (Double.doubleToLongBits(timestampDns) != Double
				.doubleToLongBits(other.timestampDns))
			return false;
		if (Double.doubleToLongBits(timestampRequest) != Double
				.doubleToLongBits(other.timestampRequest))
			return false;
		if (Double.doubleToLongBits(timestampResponse) != Double
				.doubleToLongBits(other.timestampResponse))
			return false;
		return true;
	}
	
	
}
