/*
 * Eclipse NLS message holder. The static block loads the messages bundle and assigns each public
 * static String field from the bundle entry whose key matches the field name.
 */
package com.dynatrace.diagnostics.core.datacenter;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.datacenter.messages"; //$NON-NLS-1$
	public static String ExecPathNode_ENDUSER_DESCRIPTION_AUDIO_STREAM;
	public static String ExecPathNode_ENDUSER_DESCRIPTION_VIDEO_STREAM;
	public static String ExecPathNode_DB_AGGREGATION_THRESHOLDED;
	public static String ExecPathNode_DB_AGGREGATION_POOL_THRESHOLDED;
	public static String PurePathFileSession_ANALYZING_PUREPATHS_PROGRESS_INFO;
	public static String PurePathFileSession_PROCESSING_MEASUREMENTS_PROGRESS_INFO;
	public static String SESSION_WRITING_NOT_ALLOWED;
	static {
		// initialize with messages
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
		// do not instantiate
	}
}
