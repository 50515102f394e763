/*
 * Holds the code, referrer and URI of an HTTP error response and sets its type to HTTP response
 * code when built. The base class compares and hashes records by the getDetails array.
 */
package com.dynatrace.diagnostics.core.analytics.errordetection;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * An HTTP error response: response code, referrer and URI.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionDetailsHttpRecord extends ErrorDetectionDetailsRecord {

	private int responseCode;
	private String referrer;
	private String uri;

	public ErrorDetectionDetailsHttpRecord(int responseCode, String referrer, String uri) {
		super(ErrorTransactionType.http_response_code);
		this.responseCode = responseCode;
		this.referrer = referrer;
		this.uri = uri;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getReferrer() {
		return referrer;
	}

	public String getUri() {
		return uri;
	}

	@Override
	protected Object[] getDetails() {
		// The code is boxed so Arrays.equals compares it by value: two records with code 500 and
		// the same referrer and URI are equal.
		return new Object[] { Integer.valueOf(responseCode), referrer, uri };
	}
}
