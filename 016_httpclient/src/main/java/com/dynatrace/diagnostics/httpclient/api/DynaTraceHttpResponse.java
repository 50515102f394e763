package com.dynatrace.diagnostics.httpclient.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.Asserts;

/**
 * <p>
 * This class provides a full and consistent Response objects from the Server.
 * </p>
 * <p>
 * <strong>Who closes the connection ?</strong><br>
 * This class implements {@link AutoCloseable} -> close() will be called automatically at the end of a <i>try-with-resources</i> statement.<br>
 * Alternative there is the {@link #close()} method which can be called directly.
 * </p>
 * <p>
 * <strong>How to use this class</strong><br>
 * Due to {@link AutoCloseable} this class supports via Java7 the <i>try-with-resources</i> statement.<br>
 * Here is an example how can this be used with the {@link DynaTraceHttpClient} and the generic Response objects. <br>
 * 
 * <pre>
 * <code>
 * public Response send(Request paramRequest, PluginEnvironment paramPluginEnvironment ) throws Exception 
 * {
 *     //This instance may open connections -> set timeout 3500ms
 *     DynaTraceHttpClient client = DynaTraceHttpClient.builder().socketTimeout(3500).build();
 *    
 *     String url = paramRequest.getUrl();
 *     
 *     RequestBuilder builder = RequestBuilder.post(url).addHeader("Content-Type", "text/plain; charset=UTF-8");
 *     
 *     builder.setEntity(
 *              new StringEntity(format((String)paramRequest.getProperties().get("body")), 
 *              ContentTypeAndEncoding.TEXT_PLAIN_UTF8.getContentType())
 *              );
 *     
 *     try (DynaTraceHttpResponse<String> response = client.executeBasicRequest(builder.build())) //Response is closed automatically at the end of the try block
 *     {
 *         String resp = response.getResponseBody(); //Server answer via HTTP
 *         
 *         //consuming data or logic with Response
 *     }
 *     catch(Exception e)
 *     {
 *         throw new Exception("ERROR sending data. "+e.getMessage()); //$NON-NLS-1$
 *     }
 *     
 *     return new SimpleResponse(paramPluginEnvironment.getCurrentTimeframe(), true, new ResultResponse("Fine"), "Success");
 * }
 * 
 * //Format body element
 * private static String format(String string)
 * {
 *     if(string == null) return null;
 *     
 *     string = string.replace("\\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
 *     return string.replace("\\t", " ");   //$NON-NLS-1$//$NON-NLS-2$
 * }
 * </code>
 * </pre>
 * 
 * </p>
 * @param <T>
 *            the type of the response body
 * 
 * @see DynaTraceHttpClient
 */
public abstract class DynaTraceHttpResponse<T> implements AutoCloseable {
	/**
	 * The http headers.
	 */
	private final Header[] headers;

	/**
	 * The HTTP status line ("HTTP/1.1 200 OK")
	 */
	private final StatusLine statusLine;

	/**
	 * The client which created this response
	 */
	private final DynaTraceHttpClient client;

	protected DynaTraceHttpResponse(StatusLine statusLine, Header[] headers, DynaTraceHttpClient client) {
		this.statusLine = statusLine;
		this.headers = ArrayUtils.clone(headers);
		this.client = client;
	}

	/**
	 * Creates an instance from the status line and all headers of the given response.<br>
	 * An example would be the wrong password used to access the server.<br>
	 * The server would send the 401 - Unauthorized status code and the headers with the 'WWW-Authenticate' key.
	 * 
	 * @param client
	 *            The client instance which executed the request.
	 * @param response
	 * 			 The response object retrieved from the server.
	 */
	public DynaTraceHttpResponse(DynaTraceHttpClient client, CloseableHttpResponse response) {
		Asserts.notNull(client, "Client"); //$NON-NLS-1$
		Asserts.notNull(response, "CloseableHttpResponse"); //$NON-NLS-1$

		this.headers = response.getAllHeaders();
		this.statusLine = response.getStatusLine();

		this.client = client;
	}

	/**
	 * Returns all Headers for identifier the specified {@code name}
	 * 
	 * @param name
	 *            the name of the Header to search
	 * @return all Headers which matches {@code name}
	 */
	public Header[] getResponseHeaders(String name) {
		ArrayList<Header> matches = new ArrayList<Header>();
		for (Header head : headers) {
			if (head.getName().equalsIgnoreCase(name)) {
				matches.add(head);
			}
		}

		return matches.toArray(new Header[matches.size()]);
	}

	/**
	 * Get the first header which matches <code>name</code>.
	 * 
	 * @param name
	 *            the name of the Header to search
	 * @return the Header object has the name <code>name</code> or <code>null</code>
	 */
	public Header getResponseHeader(String name) {
		for (Header head : headers) {
			if (head.getName().equalsIgnoreCase(name)) {
				return head;
			}
		}

		return null;
	}

	/**
	 * 
	 * @return all Headers of the response
	 */
	public Header[] getResponseHeaders() {
		return ArrayUtils.clone(headers);
	}

	/**
	 * 
	 * @return the status line of the response
	 */
	public StatusLine getStatusLine() {
		return statusLine;
	}

	/**
	 * @return the HTTP statuscode.
	 */
	public int getStatusCode() {
		return statusLine.getStatusCode();
	}

	/**
	 * Can be used to close the owning client.
	 */
	public void closeClient() {
		client.close();
	}

	/**
	 * 
	 * @return returns the content length of the response body.
	 */
	public abstract long getContentLength();

	/**
	 * 
	 * @return the charset of the response body.
	 */
	public String getCharset() {
		final Header contentType = getResponseHeader(HttpHeaders.CONTENT_TYPE);
		if (contentType == null) {
			return StandardCharsets.ISO_8859_1.name();
		}
		String strVal = contentType.getValue();
		// the 'Content-Type' header exists: strVal holds its value
		if (strVal == null) {
			return StandardCharsets.ISO_8859_1.name();
		}

		int i = strVal.indexOf(';');
		if (i != -1 && strVal.length() > i) {
			for (String param : strVal.substring(i + 1).split(";")) { //$NON-NLS-1$
				strVal = param.trim();
			
				if (!strVal.regionMatches(true, 0, "charset", 0, "charset".length())) { //$NON-NLS-1$
					continue;
				}
				// extract the value
				// we expect "charset= value"
				strVal = strVal.substring("charset".length()).trim(); //$NON-NLS-1$
				if (!strVal.startsWith("=")) { //$NON-NLS-1$
					continue;
				}
				strVal = strVal.substring(1).trim();

				return strVal;
			}
		}
		// no charset defined
		return StandardCharsets.ISO_8859_1.name();

	}

	
	public abstract T getResponseBody() throws IOException;

	/**
	 * Returns the response body as InputStream.
	 *
	 * @return the body of the response as InputStream
	 * @throws IOException
	 */
	public abstract InputStream getResponseBodyAsStream() throws IOException;

	/**
	 * Closes the connection
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	@Override
	public abstract void close() throws IllegalStateException, IOException;

	
}
