package com.dynatrace.diagnostics.server.shared.request;

/**
 * Interface used to return basic data information to the client from
 * the server-side simple progress callback
 * 
 */

public interface SimpleProgressResponseInterface {
}
