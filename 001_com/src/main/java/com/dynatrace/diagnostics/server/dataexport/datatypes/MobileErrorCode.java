/*
 * Error code record for a mobile client error: the attachment reason is parsed as the code and the
 * attachment name kept.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileErrorCode extends MobileClientError {
	private String errorName;
	private int errorCode;

	/** Ctor. */
	public MobileErrorCode() {
		this.type = ERROR_TYPE.Mobile_Error_Code;
	}

	@Override
	public void fill(ExportUserAction action, EuActionNodeAttachment attachment) {
		super.fill(action, attachment);
		// A reason that is not a whole number, e.g. "abc" or null, gives errorCode -1.
		try {
			this.errorCode = Integer.parseInt(attachment.getReason());
		} catch (NumberFormatException e) {
			this.errorCode = -1;
		}
		this.errorName = attachment.getName();
	}

	/** Return an error name. */
	public final String getErrorName() {
		return errorName;
	}

	/** Return an error code. */
	public final int getErrorCode() {
		return errorCode;
	}

}
