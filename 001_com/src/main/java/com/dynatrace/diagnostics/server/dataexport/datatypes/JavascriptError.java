package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class JavascriptError extends BrowserClientError {
	private String file;
	private int line;
	private int column;
	private String stackTrace;
	private int errorCode;

	/** Ctor. */
	public JavascriptError() {
		// Every instance carries the Javascript_Error type from construction.
		this.type = ERROR_TYPE.Javascript_Error;
	}

	@Override
	public void fill(ExportUserAction action, EuInfoNodeAttachment attachment) {
		// The base fields go in first, then the JavaScript-specific ones. The attachment must not
		// be null, since its getters are called directly.
		super.fill(action, attachment);
		this.file = attachment.getFile();
		this.line = attachment.getLine();
		this.column = attachment.getColumn();
		this.stackTrace = attachment.getStack();
		this.errorCode = attachment.getErrorCode();
	}

	/** Return file name. */
	public final String getFile() {
		return file;
	}

	/** Set new file name. */
	public final void setFile(String file) {
		this.file = file;
	}

	/** Return line number. */
	public final int getLine() {
		return line;
	}

	/** Set new line number. */
	public final void setLine(int line) {
		this.line = line;
	}

	/** Return an error column. */
	public final int getColumn() {
		return column;
	}

	/** Set an error column. */
	public final void setColumn(int column) {
		this.column = column;
	}

	/** Return a stack trace. */
	public final String getStackTrace() {
		return stackTrace;
	}

	/** Set a stack trace. */
	public final void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	/** Return an error code. */
	public final int getErrorCode() {
		return errorCode;
	}

	/** Set an error code. */
	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
