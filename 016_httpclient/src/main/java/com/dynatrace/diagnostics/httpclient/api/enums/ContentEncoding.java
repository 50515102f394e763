package com.dynatrace.diagnostics.httpclient.api.enums;

/**
 * <p>
 * This enum can be used to define the ContentEncoding for the {@link HttpEntity} of the requests.<br>
 * While {@link ContentTypeAndEncoding} <i>can</i> be used to create an instance of {@link ContentType}.
 * </p>
 *
 */
public enum ContentEncoding {
	UTF_8 {
		@Override
		public String getContentEncoding() {
			return "UTF-8"; //$NON-NLS-1$
		}
	};

	/**
	 * @return the used encoding.
	 */
	public abstract String getContentEncoding();
}
