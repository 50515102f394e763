/*
 * Holds one captured network request: its URL, the timestamp at which each connection phase began,
 * raw request and response header text, headers of a cached copy and the response body bytes. The
 * nested enums map MIME type strings to content kinds and display groups. Phase timestamps come in
 * through the package-private setters and are turned into per-phase durations by
 * calculateDurations, which must run before the duration getters return anything but -1. Header
 * text is parsed into a map on each call. Content type, charset and content length are computed on
 * first use and then kept, so later header or content changes do not affect them.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.util.FileUtil;
import com.dynatrace.diagnostics.browser.util.Pair;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class NetworkRequest {

	/**
	 * Known content types.
	 */
	public enum ContentType {
		TEXT,
		HTML,
		CSS,
		XML,
		JAVASCRIPT,
		GIF,
		JPEG,
		PNG,
		SWF;

		/**
		 * Exact, case-sensitive MIME type keys; any other text/ type is handled by the prefix rule
		 * in forName.
		 */
		private static Map<String, ContentType> contentTypes = new HashMap<String, ContentType>();
		static {
			contentTypes.put("text/html", HTML);
			contentTypes.put("text/css", CSS);
			contentTypes.put("text/xml", XML);
			contentTypes.put("text/javascript", JAVASCRIPT);
			contentTypes.put("text/x-js", JAVASCRIPT);
			contentTypes.put("application/x-javascript", JAVASCRIPT);
			contentTypes.put("application/javascript", JAVASCRIPT);
			contentTypes.put("application/json", JAVASCRIPT);
			contentTypes.put("image/gif", GIF);
			contentTypes.put("image/jpeg", JPEG);
			contentTypes.put("image/png", PNG);
			contentTypes.put("application/x-shockwave-flash", SWF);
		}

		/**
		 * Converte a content type name to an instance of {@link ContentType}.
		 * Possible values are:
		 * <ul>
		 * <li>text/html</li>
		 * <li>text/css</li>
		 * <li>text/xml</li>
		 * <li>text/javascript</li>
		 * <li>text/x-js</li>
		 * <li>application/x-javascript</li>
		 * <li>application/javascript</li>
		 * <li>application/json</li>
		 * <li>image/gif</li>
		 * <li>image/jpeg</li>
		 * <li>image/png</li>
		 * <li>application/x-shockwave-flash</li>
		 * 
		 * @param name the content type name
		 * @return the ContentType representing this name or null if nothing
		 *         could be found.
		 */
		public static ContentType forName(String name) {
			// Names with parameters miss the map, so text/html; charset=utf-8 falls to the prefix
			// rule and yields TEXT, while an unlisted non-text type such as image/webp yields
			// null. The name must not be null, since startsWith is called on it when the lookup
			// fails.
			ContentType res = contentTypes.get(name);
			if (res == null && name.startsWith("text/")) {
				res = TEXT;
			}
			return res;
		}

		/**
		 * Converte a content type name to an instance of {@link ContentType}.
		 * Possible values are any value for {@link ContentType#forName(String)}
		 * method and names from the given set of mime types as {@link ContentType.TEXT}.
		 * 
		 * @param name the content type name
		 * @return the ContentType representing this name or null if nothing
		 *         could be found.
		 */
		public static ContentType forName(String name, Set<String> capturedMimeTypes) {
			// The captured set only upgrades names the first lookup left null, e.g.
			// application/octet-stream becomes TEXT when it is in the set; it never overrides a
			// mapped kind.
			ContentType res = forName(name);
			if (res == null && capturedMimeTypes.contains(name)) {
				res = TEXT;
			}
			return res;
		}
	}

	/**
	 * Network request content types groups.
	 */
	public enum ContentTypeGroup {
		TEXT("Text"),
		HTML("HTML"),
		CSS("CSS"),
		XML("XML"),
		JAVASCRIPT("JavaScript"),
		IMAGE("Image"),
		AUDIO("Audio"),
		FLASH("Flash"),
		VIDEO("Video"),
		APPLICATION("Application"),
		OTHER("Other");

		private String name;

		ContentTypeGroup(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}

		/**
		 * Exact types checked before the prefix fallbacks, so application/json maps to JAVASCRIPT
		 * rather than APPLICATION.
		 */
		private static Map<String, ContentTypeGroup> contentTypeGroupMap = new HashMap<String, ContentTypeGroup>();
		static {
			contentTypeGroupMap.put("text/html", HTML);
			contentTypeGroupMap.put("text/css", CSS);
			contentTypeGroupMap.put("text/xml", XML);
			contentTypeGroupMap.put("application/xml", XML);
			contentTypeGroupMap.put("text/plain", TEXT);
			contentTypeGroupMap.put("text/javascript", JAVASCRIPT);
			contentTypeGroupMap.put("text/x-js", JAVASCRIPT);
			contentTypeGroupMap.put("application/x-javascript", JAVASCRIPT);
			contentTypeGroupMap.put("application/javascript", JAVASCRIPT);
			contentTypeGroupMap.put("application/json", JAVASCRIPT);
			contentTypeGroupMap.put("text/x-js", JAVASCRIPT);
			contentTypeGroupMap.put("application/x-shockwave-flash", FLASH);
		}

		/**
		 * Converte a content type name to an instance of
		 * {@link ContentTypeGroup}. Based on content type it returns a group to
		 * which it belongs. Possible values are:
		 * <ul>
		 * <li>text/html</li>
		 * <li>text/css</li>
		 * <li>text/xml</li>
		 * <li>application/xml</li>
		 * <li>text/plain</li>
		 * <li>text/javascript</li>
		 * <li>text/x-js</li>
		 * <li>application/x-javascript</li>
		 * <li>application/javascript</li>
		 * <li>application/json</li>
		 * <li>application/x-shockwave-flash</li>
		 * <li>text/*</li>
		 * <li>application/*</li>
		 * <li>audio/*</li>
		 * <li>image/*</li>
		 * <li>video/*</li>
		 * 
		 * @param name the content type name
		 * @return the ContentTypeGroup representing this name or
		 *         ContentTypeGroup.OTHER if nothing could be found.
		 */
		public static ContentTypeGroup forName(String name) {
			ContentTypeGroup res = null;

			res = contentTypeGroupMap.get(name);
			if (res != null) {
				return res;
			}

			// Unlisted types fall back by major type, e.g. image/gif gives IMAGE and
			// application/pdf gives APPLICATION; a type with none of these prefixes, such as
			// font/woff, gives OTHER, so this method does not return null.
			if (name.startsWith("text/")) {
				return TEXT;
			} else if (name.startsWith("application/")) {
				return APPLICATION;
			} else if (name.startsWith("audio/")) {
				return AUDIO;
			} else if (name.startsWith("image/")) {
				return IMAGE;
			} else if (name.startsWith("video/")) {
				return VIDEO;
			}

			return OTHER;
		}
		
		/**
		 * Gets the human-readable name of the content type group.
		 * 
		 * @param contentType the content type
		 * @return the group name
		 */
		public static String getGroupName(String contentType) {
			// Yields the group's display name, e.g. text/plain gives Text and image/png gives
			// Image.
			ContentTypeGroup group = forName(contentType);
			if (group != null) {
				return group.toString();
			} else if ("-".equals(contentType)) {
				return null;
			} else {
				return contentType;
			}
		}
	}

	private static final Logger log = Logger.getLogger(NetworkRequest.class.getName());

	/**
	 * Marker for a length not yet computed, kept apart from -1, which calcContentLength returns
	 * when no length is known.
	 */
	private final int INITIAL_CONTENT_LENGTH = -2;
	private int contentLength = INITIAL_CONTENT_LENGTH;

	public final String url;
	private long start;
	/**
	 * Time before the first recorded phase; like the other phase durations below, it stays -1
	 * until calculateDurations succeeds or when the phase was not seen.
	 */
	private long waitDuration;

	/**
	 * Absolute timestamps at which each phase began, -1 until the matching setter is called; the
	 * has methods test for that marker.
	 */
	private long beforeDns;
	private long dnsDuration;
	private long beforeConnect;
	private long connectDuration;
	private long beforeRequest;
	private long responseDuration;
	private long beforeResponse;
	private long transferDuration;

	private long end;
	private String requestHeaders;
	private String responseHeaders;
	/**
	 * Raw body bytes, possibly gzip-compressed; getContent and calcContentLength decompress them
	 * when content-encoding is gzip.
	 */
	private byte[] content;
	private boolean isFromCache;
	/**
	 * Lazy caches for getContentType and getContentCharset; null means not yet computed.
	 */
	private String contentType;
	private String contentCharset;
	/**
	 * Response headers of a cached copy, used as a fallback when the live headers lack a value.
	 */
	private String cachedResponseHeaders;

	/**
	 * Set only after a successful calculation, which turns later calls into no-ops.
	 */
	private boolean durationsCalculated;

	/** xhr have an x-dtxhrtag header */
	private boolean isXHR = false;

	private PageInfo page = null;

	/**
	 * Every phase timestamp, every duration and the end start at -1, the marker for unknown.
	 */
	public NetworkRequest(long start, String url) {
		this.start = start;
		this.url = url;
		this.end = -1;
		beforeDns = -1;
		beforeConnect = -1;
		beforeRequest = -1;
		beforeResponse = -1;
		waitDuration = -1;
		dnsDuration = -1;
		connectDuration = -1;
		responseDuration = -1;
		transferDuration = -1;
		durationsCalculated = false;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	void setBeforeDns(long dns) {
		this.beforeDns = dns;
	}

	void setBeforeConnect(long connect) {
		this.beforeConnect = connect;
	}

	void setBeforeRequest(long request) {
		this.beforeRequest = request;
	}

	void setBeforeResponse(long response) {
		this.beforeResponse = response;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public boolean hasDns() {
		return beforeDns != -1;
	}

	public boolean hasConnect() {
		return beforeConnect != -1;
	}

	public boolean hasRequest() {
		return beforeRequest != -1;
	}

	public boolean hasResponse() {
		return beforeResponse != -1;
	}

	/**
	 * Offsets are relative to start, e.g. start 100 and DNS at 110 give 10; an absent phase gives
	 * -1.
	 */
	public long getDnsOffset() {
		return hasDns() ? beforeDns - getStart() : -1;
	}

	public long getConnectOffset() {
		return hasConnect() ? beforeConnect - getStart() : -1;
	}

	public long getRequestOffset() {
		return hasRequest() ? beforeRequest - getStart() : -1;
	}

	public long getResponseOffset() {
		return hasResponse() ? beforeResponse - getStart() : -1;
	}

	public long getTerminateOffset() {
		return getEnd() == -1 ? -1 : getEnd() - getStart();
	}

	/**
	 * Splits the time from start to end into consecutive phases, each ending where the next
	 * recorded phase begins. If end is unknown it returns without marking the work done, so a call
	 * after setEnd tries again.
	 */
	public void calculateDurations() {
		if (durationsCalculated) {
			return;
		}

		long[] times = new long[] { getDnsOffset(), getConnectOffset(), getRequestOffset(), getResponseOffset() };
		long total = getTerminateOffset();

		if (total == -1) {
			return;
		}

		// after[i] is the offset of the next known phase following phase i
		long[] after = new long[4];
		// Walking backwards leaves cur at the first known offset, which becomes the wait. Example:
		// start 100, DNS at 110, no connect, request at 130, response at 160 and end at 200 give
		// times {10,-1,30,60} and after {30,30,60,100}, so wait is 10, DNS 20, response 30 and
		// transfer 40, summing to 100.
		long cur = total;
		for (int i = times.length - 1; i >= 0; i--) {
			after[i] = cur;
			if (times[i] != -1) {
				cur = times[i];
			}
		}

		// With no phase recorded, cur is still the total, so the whole request counts as wait.
		waitDuration = cur;
		if (beforeDns != -1) {
			dnsDuration = after[0] - times[0];
		}
		if (beforeConnect != -1) {
			connectDuration = after[1] - times[1];
		}
		if (beforeRequest != -1) {
			responseDuration = after[2] - times[2];
		}
		if (beforeResponse != -1) {
			transferDuration = after[3] - times[3];
		}

		// Out-of-order timestamps can make a phase negative; such values are logged and reset to
		// -1, while -1 itself passes unchanged.
		if (waitDuration < -1) {
			log.warning("Negative waitDuration");
			waitDuration = -1;
		}
		if (dnsDuration < -1) {
			log.warning("Negative dnsDuration");
			dnsDuration = -1;
		}
		if (connectDuration < -1) {
			log.warning("Negative connectDuration");
			connectDuration = -1;
		}
		if (responseDuration < -1) {
			log.warning("Negative responseDuration");
			responseDuration = -1;
		}
		if (transferDuration < -1) {
			log.warning("Negative networkDuration");
			transferDuration = -1;
		}
		
		durationsCalculated = true;
	}

	public long getWaitDuration() {
		return waitDuration;
	}

	public long getDnsDuration() {
		return dnsDuration;
	}

	public long getConnectDuration() {
		return connectDuration;
	}

	public long getResponseDuration() {
		return responseDuration;
	}

	public long getTransferDuration() {
		return transferDuration;
	}

	/**
	 * Returns -1 when start or end is unknown, and also, with a warning, when end is earlier than
	 * start.
	 */
	public long getDuration() {
		if (getEnd() != -1 && getEnd() < getStart()) {
			log.warning("End of network request is before start");
			return -1;
		}
		return (getStart() == -1 || getEnd() == -1) ? -1 : getEnd() - getStart();
	}

	public void setRequestHeaders(String requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	public void setResponseHeaders(String responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * Decodes the body with getContentCharset, first decompressing it when content-encoding is
	 * gzip. Returns null for missing or empty content or when decoding fails, e.g. on a charset
	 * name the platform does not support, and the text Cannot unzip content when decompression
	 * fails.
	 */
	public String getContent() {
		try {
			if (content != null && content.length > 0) {
				// decompress gzip content
				if (!hasZippedContent()) {
					return new String(content, getContentCharset());
				} else {
					byte[] unzippedContent = null;
					try {
						unzippedContent = FileUtil.gzipBytes(content, true);
						return new String(unzippedContent, getContentCharset());
					} catch (Exception e) {
						log.log(Level.WARNING, "Cannot unzip content", e.getMessage());
						return new String ("Cannot unzip content");
					}
				}
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "An unhandled exception occured: " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * True only for a content-encoding of exactly gzip, compared case-sensitively, found in the
	 * live or cached response headers.
	 */
	public boolean hasZippedContent() {
		String res = getContentEncoding();
		if ((res != null) && (getContentEncoding().equals("gzip"))) {
			return true;
		} else {
			return false;
		}	
	}

	public Map<String, String> getRequestHeaders(boolean toLower) {
		return getHeaders(requestHeaders, toLower);
	}

	/**
	 * Takes the first header line, e.g. HTTP/1.1 200 OK. Cached headers are used only when the
	 * request is marked as from cache and no live headers exist; text with no CRLF gives null.
	 */
	public String getResponseStatus() {
		String headers = responseHeaders;
		if (headers == null || headers.isEmpty()) {
			if (isFromCache && cachedResponseHeaders != null && !cachedResponseHeaders.isEmpty()) {
				headers = cachedResponseHeaders;
			} else {
				return null;
			}
		}
		int end = headers.indexOf("\r\n");
		if (end != -1) {
			return headers.substring(0, end);
		}
		return null;
	}

	public Map<String,String> getResponseHeaders(boolean toLower) {
		if (responseHeaders != null && !responseHeaders.isEmpty()) {
			return getHeaders(responseHeaders, toLower);
		}
		return null;
	}

	public Map<String, String> getCachedResponseHeaders(boolean toLower) {
		if (cachedResponseHeaders != null && !cachedResponseHeaders.isEmpty()) {
			return getHeaders(cachedResponseHeaders, toLower);
		}
		return null;
	}

	/**
	 * Splits on CRLF, then splits each line at its first colon and trims only the value. Lines
	 * without a colon, such as the status line, become keys with an empty value. A repeated key
	 * keeps its first position but its last value, and with toLower keys differing only in case
	 * merge. Null or empty input gives null.
	 */
	private static Map<String, String> getHeaders(String headersString, boolean toLower) {
		if (headersString != null && !headersString.isEmpty()) {
			Map<String, String> res = new LinkedHashMap<String, String>();
			String[] headers = headersString.split("\r\n");
			for (String header : headers) {
				int sep = header.indexOf(':');
				String key, value;
				if (sep == -1) {
					key = header;
					value = "";
				} else {
					key = header.substring(0, sep);
					value = header.substring(sep + 1).trim();
				}

				if (toLower) {
					res.put(key.toLowerCase(), value);
				} else {
					res.put(key, value);
				}
			}
			return res;
		}
		return null;
	}

	/**
	 * Keys must be lower case, since lookup goes through lowercased maps. When the live headers
	 * lack the key, the cached headers are tried whether or not the request is marked as from
	 * cache.
	 */
	public String getResponseHeader(String key) {
		String responseHeader = null;
		Map<String, String> headers = getResponseHeaders(true);
		if (headers != null) {
			responseHeader = headers.get(key);
		}
		if (responseHeader == null) {
			headers = getCachedResponseHeaders(true);
			if (headers != null) {
				responseHeader = headers.get(key);
			}
		}
		return responseHeader;
	}

	/**
	 * Uses the live, then the cached content-type without parameters, or - when neither has one.
	 * The result is kept, so headers set after the first call are ignored.
	 */
	public String getContentType() {
		if (contentType == null) {
			contentType = readContentType(getResponseHeaders(true));
			if (contentType == null) {
				contentType = readContentType(getCachedResponseHeaders(true));
				if (contentType == null) {
					contentType = "-";
				}
			}
		}
		return contentType;
	}

	/**
	 * Drops parameters at the first semicolon, e.g. text/html; charset=utf-8 gives text/html.
	 */
	private String readContentType(Map<String, String> headers) {
		if (headers != null) {
			String content = headers.get("content-type");
			if (content != null) {
				int sep = content.indexOf(';');
				if (sep == -1) {
					return content;
				} else {
					return content.substring(0, sep);
				}
			}
		}
		return null;
	}

	/**
	 * Leading byte sequences paired with charset names for getContentCharset; the first entry that
	 * matches wins, so list order matters.
	 */
	private final static List<Pair<int[], String>> ENCODINGS;
	static {
		ENCODINGS = new ArrayList<Pair<int[], String>>();
		ENCODINGS.add(Pair.create(new int[] { 0, 0, 0xfe, 0xff }, "UTF-32BE"));
		ENCODINGS.add(Pair.create(new int[] { 0xff, 0xfe, 0, 0 }, "UTF-32LE"));
		ENCODINGS.add(Pair.create(new int[] { 0xfe, 0xff }, "UTF-16BE"));
		ENCODINGS.add(Pair.create(new int[] { 0xff, 0xfe }, "UTF-16LE"));
		ENCODINGS.add(Pair.create(new int[] { 0xef, 0xbb, 0xbf }, "UTF-8"));
	}

	public String getContentEncoding() {
		return getResponseHeader("content-encoding");
	}
	
	/**
	 * Resolution order: a charset parameter in the content-type header, then a leading byte
	 * sequence in the body, then UTF-8. The result is kept for later calls.
	 */
	public String getContentCharset() {
		if (contentCharset == null) {
			String contentType = getResponseHeader("content-type");
			if (contentType != null) {
				// The search is case-sensitive, so a header spelling Charset= is not found and
				// resolution falls through to the body check.
				int sep = contentType.indexOf("charset=");
				if (sep != -1) {
					// The value after "charset=" is taken up to the next parameter, without
					// quotes.
					String charset = contentType.substring(sep + "charset=".length());
					int end = charset.indexOf(';');
					if (end != -1) {
						charset = charset.substring(0, end);
					}
					// Example: text/html; charset="utf-8"; x=1 gives utf-8.
					contentCharset = charset.trim().replace("\"", "");
				}
			}
		}
		if (contentCharset == null) {
			nextEncoding: for (Pair<int[], String> encoding : ENCODINGS) {
				int[] bom = encoding.first;
				// A sequence is compared only when the body is longer than it. Body bytes are
				// masked to 0-255 to match the unsigned table values.
				if (bom.length < content.length) {
					for (int i = 0; i < bom.length; i++) {
						if (bom[i] != (content[i] & 0xff)) {
							continue nextEncoding;
						}
					}
					contentCharset = encoding.second;
					break nextEncoding;
				}
			}
		}
		if (contentCharset == null) {
			contentCharset = "UTF-8";
		}
		return contentCharset;
	}
	
	/**
	 * Computed on first call and cached; a result of -1 is cached too and is not retried.
	 */
	public int getContentLength() {
		if (contentLength == INITIAL_CONTENT_LENGTH) {
			contentLength = calcContentLength();
		}
		return contentLength;
	}

	/**
	 * Prefers the decompressed size for gzip bodies, then the content-length header, then the raw
	 * byte count, and finally -1. A failed decompression or a non-numeric header falls through to
	 * the next source.
	 */
	private int calcContentLength() {
		if (hasZippedContent()) {
			if (content != null && content.length > 0) {
				try {
					byte[] unzippedContent = FileUtil.gzipBytes(content, false);
					return unzippedContent.length;
				} catch (Exception e) {
					log.log(Level.WARNING, "Cannot unzip content. Content length from header is used");
				}
			} else {
				log.log(Level.WARNING, "No content found, using content-length from response header");
			}
		}
		
		String contentLength = getResponseHeader("content-length");
		if (contentLength != null) {
			try {
				return Integer.parseInt(contentLength);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (content != null) {
			return content.length;
		}
		return -1;
	}

	/**
	 * Duration minus wait, e.g. 100 and 10 give 90. Wait stays -1 until calculateDurations has
	 * run, and then the whole duration is returned; an unknown duration gives -1.
	 */
	public long getActiveDuration() {
		long waitDuration = getWaitDuration();
		long duration = getDuration();

		if (duration == -1) {
			return -1;
		} else if (waitDuration == -1) {
			return duration;
		}
		return (duration - waitDuration);
	}

	public void setFromCache(boolean isFromCache) {
		this.isFromCache = isFromCache;
	}

	/**
	 * The tag that the server side adds to its responses. Group 3 wraps the optional ";RS=..."
	 * part, so the session value is group 4 and the server is group 5.
	 */
	public static final String DYNATRACE_RESPONSE_PATTERN_STRING = "PT=(-?[0-9]+);PA=(-?[0-9]+)(;RS=(.*))?;PS=(-?[0-9]+)";
	private static final Pattern DYNATRACE_RESPONSE_PATTERN = Pattern.compile(DYNATRACE_RESPONSE_PATTERN_STRING);

	/**
	 * @return true when the request was not served from cache and its whole "dynatrace" response
	 *         header is such a tag
	 */
	public boolean hasDynatraceResponseHeader() {
		String tag = getResponseHeader("dynatrace");
		// Example: PT=12;PA=-3;PS=7 matches, as does PT=12;PA=-3;RS=x;PS=7; trailing text after
		// the PS value fails because matches needs the whole value.
		return !isFromCache() && tag != null && DYNATRACE_RESPONSE_PATTERN.matcher(tag).matches();
	}

	public boolean isFromCache() {
		return isFromCache;
	}

	/**
	 * Returns the status line after its first space, e.g. HTTP/1.1 404 Not Found gives 404 Not
	 * Found, or the whole line when it has no space.
	 */
	public String getResponseCode() {
		String status = getResponseStatus();
		if (status != null) {
			int sep = status.indexOf(' ');
			if (sep != -1) {
				return status.substring(sep + 1);
			} else {
				return status;
			}
		}
		return null;
	}

	public boolean isError() {
		String responseCode = getResponseCode();
		// A missing status counts as an error, as do codes starting with "4" or "5".
		return (responseCode == null) || responseCode.startsWith("4") || responseCode.startsWith("5");
	}

	public String getDomain() {
		return getDomain(url);
	}

	public static String getDomain(String url) {
		try {
			String host = new URL(url).getHost();
			boolean matched = false;
			for (int i = host.length() - 1; i >= 0; i--) {
				if (host.charAt(i) == '.') {
					if (matched) {
						return host.substring(i + 1, host.length());
					} else {
						matched = true;
					}
				}
			}
			return host;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getHost() {
		return getHost(url);
	}

	public static String getHost(String url) {
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * The referer request header up to any semicolon, or - when absent.
	 */
	public String getReferer() {
		Map<String, String> headers = getRequestHeaders(true);
		if (headers != null) {
			String content = headers.get("referer");
			if (content != null) {
				int sep = content.indexOf(';');
				if (sep == -1) {
					return content;
				} else {
					return content.substring(0, sep);
				}
			}
		}
		return "-";
	}

	/**
	 * True when flagged through setXHR or when the request headers carry x-dtxhrtag.
	 */
	public boolean isXHR() {
		return isXHR || containsXHRHeader();
	}

	public boolean containsXHRHeader() {
		Map<String, String> headers = getRequestHeaders(true);
		return headers != null && headers.containsKey("x-dtxhrtag");
	}

	public void setXHR(boolean isXHR) {
		this.isXHR = isXHR;
	}
	
	/**
	 * Failed covers any code starting with 4 or 5 and a missing status, following isError.
	 */
	public Api getApi() {
		return isError() ? Api.NETWORK_FAILED : Api.NETWORK; 
	}

	public void setCachedResponseHeaders(String cachedResponseHeaders) {
		this.cachedResponseHeaders = cachedResponseHeaders;
	}

	public String getCachedResponseHeaders() {
		return cachedResponseHeaders;
	}

	public PageInfo getPage() {
		return page;
	}

	public void setPage(PageInfo page) {
		this.page = page;
	}

	public String getUrl() {
		return url;
	}
}
