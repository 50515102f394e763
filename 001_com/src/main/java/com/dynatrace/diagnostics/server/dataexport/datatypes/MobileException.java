/*
 * Exception record for a mobile client error, built from the attachment: stack trace from the
 * basic crash info, error name from the name, exception name from the reason.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileException extends MobileClientError {
	private String errorName;
	private String exceptionName;
	private String stackTrace;

	/** Ctor. */
	public MobileException() {
		this.type = ERROR_TYPE.Mobile_Exception;
	}

	@Override
	public void fill(ExportUserAction action, EuActionNodeAttachment attachment) {
		super.fill(action, attachment);
		this.stackTrace = attachment.getBasicMobileCrashInfo();
		this.errorName = attachment.getName();
		String en = attachment.getReason();
		// A null or empty reason falls back to the name, so exceptionName then equals errorName.
		if (en == null || en.isEmpty()) {
			en = attachment.getName();
		}
		this.exceptionName = en;
	}

	/** Return an error name. */
	public final String getErrorName() {
		return errorName;
	}

	/** Return an exception name. */
	public final String getExceptionName() {
		return exceptionName;
	}

	/** Return a stack trace. */
	public final String getStackTrace() {
		return stackTrace;
	}
}
