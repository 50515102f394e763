package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileClientError extends ClientError {
	private String applicationBuildVersion;
	private String mobileAdkVersion;
	private String connectionType;

	/** Fill fields from the user action and the attachment. */
	public void fill(ExportUserAction action, EuActionNodeAttachment attachment) {
		// Nullable.
		if (action != null) {
			this.fillWithUserAction(action);
		}
		// The attachment is required. It is read whether or not an action was given, so a null
		// attachment throws here. Without an action, only these three fields are filled.
		this.applicationBuildVersion = attachment.getApplicationBuildVersion();
		this.mobileAdkVersion = attachment.getMobileAdkVersion();
		this.connectionType = attachment.getConnectionType();
	}

	/** Return application build version. */
	public final String getApplicationBuildVersion() {
		return applicationBuildVersion;
	}

	/** Return a mobile ADK version. */
	public final String getMobileAdkVersion() {
		return mobileAdkVersion;
	}

	/** Return a connection type. */
	public final String getConnectionType() {
		return connectionType;
	}
}
