package com.dynatrace.diagnostics.pdk;

/**
 * The result a plug-in returns from setup and execute. A higher code is a worse result.
 */
public class Status {

	public enum StatusCode {
		Success(0, 0),
		PartialSuccess(1, 1),
		ErrorTargetService(2, 2),
		ErrorInfrastructure(3, 3),
		ErrorInternal(4, 4),
		ErrorDynatraceServer(5, 5);

		private final int code;
		private final int baseCode;

		StatusCode(int code, int baseCode) {
			this.code = code;
			this.baseCode = baseCode;
		}

		public int getCode() {
			return code;
		}

		/** The kind of result, shared by the codes of one kind. */
		public int getBaseCode() {
			return baseCode;
		}
	}

	private final StatusCode statusCode;
	private final String shortMessage;
	private final String message;

	public Status(StatusCode statusCode) {
		this(statusCode, null, null);
	}

	public Status(StatusCode statusCode, String shortMessage, String message) {
		this.statusCode = statusCode;
		this.shortMessage = shortMessage;
		this.message = message;
	}

	/** The status code of that code number, or null when there is none. */
	public static StatusCode getStatusCode(int code) {
		for (StatusCode statusCode : StatusCode.values()) {
			if (statusCode.getCode() == code) {
				return statusCode;
			}
		}
		return null;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public String getMessage() {
		return message;
	}

	/** A status made by these constructors carries no exception, so this and the next two are null. */
	public String getStacktrace() {
		return null;
	}

	public String getExceptionMessage() {
		return null;
	}

	public String getExceptionClassName() {
		return null;
	}
}
