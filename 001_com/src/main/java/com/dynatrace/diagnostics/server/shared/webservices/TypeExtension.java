package com.dynatrace.diagnostics.server.shared.webservices;

import javax.ws.rs.core.MediaType;

/**
 * Used to handle extension names and media types in a compact and handy way.
 */
public enum TypeExtension {
	/**
	 * Declaration order decides ties in the lookups below: the first matching constant wins.
	 */
	XML(".xml", MediaType.APPLICATION_XML_TYPE),
	JSON(".json", MediaType.APPLICATION_JSON_TYPE),
	JSONP(".jsonp", ExtendedMediaType.APPLICATION_JAVASCRIPT_TYPE);
	
	/**
	 * Represents non-standard media types not defined by {@link MediaType}
	 */
	public static class ExtendedMediaType {
		/**
		 * No constant maps to text/json, so the fromMediaType methods return null for it.
		 */
		public static final String TEXT_JSON			= "text/json";
		/**
		 * Must stay in step with the string constant above; the same applies to the javascript
		 * pair.
		 */
		public static final MediaType TEXT_JSON_TYPE	= new MediaType("text", "json");
		
		public static final String APPLICATION_JAVASCRIPT		= "application/javascript";
		public static final MediaType APPLICATION_JAVASCRIPT_TYPE	= new MediaType("application", "javascript");

		/**
		 * Holds the defaults for query parameters for JSONP callback method names
		 */
		public static final class Defaults {
			// the default callback method name of the JSONP request. This query parameter named 'jsonp' is a client query parameter
			public static final String JSONP_QS_CALLBACK_ATTRIBUTE	= "jsonp";
			/**
			 * Same value as JSONWithPadding.DEFAULT_CALLBACK_NAME.
			 */
			public static final String JSONP_QS_CALLBACK_VALUE		= "callback";

			// the error callback is an *optional* query parameter of the request the client can specify to deal with errors
			public static final String JSONP_QS_ERROR_CALLBACK_ATTRIBUTE	= "jsonpError";
			public static final String JSONP_QS_ERROR_CALLBACK_VALUE		= "errorCallback";
		}
	}

	private final String extension;
	private final MediaType mediaType;
	
	private TypeExtension(String extension, MediaType mediaType) {
		// Guarantees that getExtension and getMediaType never return null and that the extension
		// is never empty.
		if (extension == null || extension.isEmpty() || mediaType == null) {
			throw new IllegalArgumentException("Illegal type extension arguments");
		}
		this.extension = extension;
		this.mediaType = mediaType;
	}

	public String getExtension() {
		return extension;
	}
	
	public static TypeExtension fromExtension(String extension) {
		for (TypeExtension e : TypeExtension.values()) {
			if (e.isExtensionEqual(extension)) {
				return e;
			}
		}
		return null;
	}

	public MediaType getMediaType() {
		return mediaType;
	}
	
	public static TypeExtension fromMediaType(String type) {
		for (TypeExtension e : TypeExtension.values()) {
			if (e.isMediaTypeEqual(type)) {
				return e;
			}
		}
		return null;
	}
	
	public static TypeExtension fromMediaType(String mediaType, String mediaSubType) {
		for (TypeExtension e : TypeExtension.values()) {
			String type = e.getMediaType().getType();
			String subtype = e.getMediaType().getSubtype();
			if (type.equals(mediaType) || mediaType.equals("*")) {
				if (subtype.equals(mediaSubType) || mediaSubType.equals("*")) {
					return e;
				}
			}
		}
		return null;
	}

	public static TypeExtension fromMediaType(MediaType mediaType) {
		return fromMediaType(mediaType.getType(), mediaType.getSubtype());
	}
	
	public boolean isExtensionEqual(String e) {
		
		// Ignores case. A null argument yields false.
		if (this.extension.equalsIgnoreCase(e)) {
			
			return true;
		}
		else {
			
			return false;
		}
	}
	
	public boolean isMediaTypeEqual(String mediaType) {
		
		// Compares against MediaType.toString(), e.g. "application/json", ignoring case. An input
		// carrying parameters such as "; charset=UTF-8" does not match.
		if (this.mediaType.toString().equalsIgnoreCase(mediaType)) {

			return true;
		}
		else {
			
			return false;
		}
	}
}
