/*
 * Checks two things NetworkRequest derives from its response headers. The charset in a lower-case,
 * quoted content-type header decodes the content bytes, and a 503 status gives the request
 * Api.NETWORK_FAILED.
 */
package com.dynatrace.diagnostics.browser.server.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class NetworkRequestTest {

    @Test
    void quotedCharsetDecodesContent() {
        NetworkRequest request = new NetworkRequest(0, "http://localhost/shop/index.html");
        request.setResponseHeaders("HTTP/1.1 200 OK\r\ncontent-type: text/html; charset=\"ISO-8859-1\"\r\n");
        // é is the single byte 0xE9 in ISO-8859-1, so decoding it as UTF-8 would not give "café"
        // back.
        request.setContent("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));

        assertEquals("caf\u00e9", request.getContent());
    }

    @Test
    void serverErrorIsFailedRequest() {
        NetworkRequest request = new NetworkRequest(0, "http://localhost/shop/index.html");
        request.setResponseHeaders("HTTP/1.1 503 Service Unavailable\r\ncontent-type: text/html\r\n");

        assertEquals(Api.NETWORK_FAILED, request.getApi());
    }
}
