/*
 * Wraps a generic entity together with the name of a JSONP callback function for a JSONP response.
 */
package com.dynatrace.diagnostics.server.shared.webservices;

import javax.ws.rs.core.GenericEntity;

/**
 * Helper class for JSONP generation.
 */
public class JSONWithPadding {
	public static final String DEFAULT_CALLBACK_NAME = "callback";

	private final GenericEntity<?> entity;
	private final String callback;
	
	public <T> JSONWithPadding(GenericEntity<T> entity, String callback) {
		this.entity = entity;
		// A null callback falls back to the default name, so getCallback never returns null.
		this.callback = callback == null ? DEFAULT_CALLBACK_NAME : callback;
	}
	
	public GenericEntity<?> getEntity() {
		return entity;
	}
	
	public String getCallback() {
		return callback;
	}
}
