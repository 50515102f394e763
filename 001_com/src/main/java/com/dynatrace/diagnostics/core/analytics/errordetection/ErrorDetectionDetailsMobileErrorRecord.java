/*
 * Holds the message, app short and build versions and OS version of a mobile app error, typed as
 * mobile error when built. The base class compares and hashes records by the four values
 * getDetails returns, in this order.
 */
package com.dynatrace.diagnostics.core.analytics.errordetection;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * A mobile app error: message, app version and build, and OS version.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionDetailsMobileErrorRecord extends ErrorDetectionDetailsRecord {

	private String errorMessage;
	private String appShortVersion;
	private String appBuildVersion;
	private String osVersion;

	public ErrorDetectionDetailsMobileErrorRecord(String errorMessage, String appShortVersion, String appBuildVersion, String osVersion) {
		super(ErrorTransactionType.mobile_error);
		this.errorMessage = errorMessage;
		this.appShortVersion = appShortVersion;
		this.appBuildVersion = appBuildVersion;
		this.osVersion = osVersion;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getAppShortVersion() {
		return appShortVersion;
	}

	public String getAppBuildVersion() {
		return appBuildVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	@Override
	protected Object[] getDetails() {
		// All four values take part in equality: the same message from one app build on two OS
		// versions gives two records, not one.
		return new Object[] { errorMessage, appShortVersion, appBuildVersion, osVersion };
	}
}
