/*
 * Sends a byte array as the body of one HTTP POST to the configured URL. A new client is built for
 * each export and closed afterwards. Each export stores its outcome as a ConnectionStatusResponse:
 * 2xx codes are ok, other codes keep the code and reason phrase, and exceptions keep their
 * message. The status is volatile so other threads read the latest outcome; it is UNKNOWN until
 * the first export.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.httpclient.ssl.TrustAllStrategy;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * Posts exported business transactions (the bytes of a BtExport message) to the configured URL
 * and keeps the status of the last post.
 */
final class HttpExporter {

	private static final Logger logger = Logger.getLogger(HttpExporter.class.getName());

	private final HttpExportConfig config;

	private volatile ConnectionStatusResponse lastExportStatus = new ConnectionStatusResponse(ConnectionStatusResponse.ConnectionState.UNKNOWN, null,
			ConnectionStatusResponse.RESPONSE_CODE_NOT_SET);

	HttpExporter(final HttpExportConfig config) {
		this.config = config;
	}

	void doExport(final byte[] data) {
		ConnectionStatusResponse status;
		// Try-with-resources closes the client after each post, whether the post succeeds or
		// throws.
		try (CloseableHttpClient client = createClient()) {
			final HttpPost post = new HttpPost(config.getUrl());
			post.setEntity(new ByteArrayEntity(data, ContentType.APPLICATION_OCTET_STREAM));
			final HttpResponse response = client.execute(post);
			final int code = response.getStatusLine().getStatusCode();
			// Consuming the entity frees the connection before the client closes; the response
			// body itself is never read.
			EntityUtils.consumeQuietly(response.getEntity());
			// Only codes 200 to 299 count as success: 204 is ok, while 302 or 500 are stored as
			// connectionFailed with that code.
			if (code >= 200 && code < 300) {
				status = ConnectionStatusResponse.ok().responseCode(code).build();
			} else {
				status = ConnectionStatusResponse.connectionFailed().responseCode(code).msg(response.getStatusLine().getReasonPhrase()).build();
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exporting business transactions to " + config.getUrl() + " failed: " + ex.getMessage());
			status = ConnectionStatusResponse.connectionFailed().msg(ex.getMessage()).build();
		}
		lastExportStatus = status;
	}

	ConnectionStatusResponse getLastExportStatus() {
		return lastExportStatus;
	}

	private CloseableHttpClient createClient() throws Exception {
		final HttpClientBuilder builder = HttpClients.custom();
		// With untrusted SSL allowed, every server certificate is accepted and host names are not
		// checked.
		if (config.isAllowUntrustedSSL()) {
			builder.setSSLSocketFactory(new SSLConnectionSocketFactory(SSLContexts.custom().loadTrustMaterial(new TrustAllStrategy()).build(),
					NoopHostnameVerifier.INSTANCE));
		}
		if (config.isUseAuthentication()) {
			final BasicCredentialsProvider credentials = new BasicCredentialsProvider();
			// AuthScope.ANY offers these credentials to any host, port and realm that challenges
			// the client.
			credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(config.getAuthenticationUser(), config.getAuthenticationPassword()));
			builder.setDefaultCredentialsProvider(credentials);
		}
		return builder.build();
	}
}
