package com.dynatrace.diagnostics.httpclient.api.enums;

import org.apache.http.entity.ContentType;

/**
 * 
 * This enum can be used to define the content type of the {@link HttpEntity} of the send request.<br>
 *
 */
public enum ContentTypeAndEncoding {
	TEXT_PLAIN_UTF8 {
		@Override
		public ContentType getContentType() {
			return ContentType.create("text/plain", ContentEncoding.UTF_8.getContentEncoding()); //$NON-NLS-1$
		}
	};

	/**
	 * 
	 * @return the used content type.
	 */
	public abstract ContentType getContentType();
}
