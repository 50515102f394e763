/*
 * Calls the servlet's request handler with proxy request and response objects and collects what it
 * writes in memory. The request proxy answers only getRequestURL, with a crossdomain.xml URL on
 * the loopback address, so the URL is the only request data the handler gets. The response proxy
 * hands out a ServletOutputStream that appends each byte to a buffer, which is then read back as
 * UTF-8.
 */
package com.dynatrace.diagnostics.client.webservices;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class ClientManagementServletTest {

	/** The cross-domain policy lets in pages of the local machine only, which is where the client's callers are. */
	@Test
	void crossDomainPolicyAllowsLocalhostOnly() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// isReady always returns true and the write listener is ignored, so only blocking writes
		// are supported.
		ServletOutputStream out = new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}
			@Override
			public boolean isReady() {
				return true;
			}
			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getRequestURL") ? new StringBuffer("http://127.0.0.1:8030/crossdomain.xml") : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);

		new ClientManagementServlet().handleRequest(request, response);

		String policy = body.toString(StandardCharsets.UTF_8);
		// The whole body is the failure message, so a failing run shows the policy that was
		// written.
		assertTrue(policy.contains("<allow-access-from domain=\"localhost\" />"), policy);
	}
}
