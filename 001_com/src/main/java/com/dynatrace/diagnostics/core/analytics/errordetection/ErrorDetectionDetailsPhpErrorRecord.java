package com.dynatrace.diagnostics.core.analytics.errordetection;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * A PHP error: message, exception class, throwing class and method, and the PHP error type number.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionDetailsPhpErrorRecord extends ErrorDetectionDetailsRecord {

	/**
	 * The PHP error levels by their number (the E_* constants of PHP). NOT_PRESENT stands for a
	 * type not looked up yet, NOT_FOUND for a number that is no PHP error level.
	 */
	public enum PhpErrorType {
		NOT_PRESENT(-1, ""),
		NOT_FOUND(0, ""),
		E_ERROR(1, "E_ERROR"),
		E_WARNING(2, "E_WARNING"),
		E_PARSE(4, "E_PARSE"),
		E_NOTICE(8, "E_NOTICE"),
		E_CORE_ERROR(16, "E_CORE_ERROR"),
		E_CORE_WARNING(32, "E_CORE_WARNING"),
		E_COMPILE_ERROR(64, "E_COMPILE_ERROR"),
		E_COMPILE_WARNING(128, "E_COMPILE_WARNING"),
		E_USER_ERROR(256, "E_USER_ERROR"),
		E_USER_WARNING(512, "E_USER_WARNING"),
		E_USER_NOTICE(1024, "E_USER_NOTICE"),
		E_STRICT(2048, "E_STRICT"),
		E_RECOVERABLE_ERROR(4096, "E_RECOVERABLE_ERROR"),
		E_DEPRECATED(8192, "E_DEPRECATED"),
		E_USER_DEPRECATED(16384, "E_USER_DEPRECATED");

		private final int number;
		private final String strValue;

		private PhpErrorType(int number, String strValue) {
			this.number = number;
			this.strValue = strValue;
		}

		public String getStrValue() {
			return strValue;
		}

		/**
		 * @return the level of the number, NOT_FOUND for any other number
		 */
		public static PhpErrorType getByNumber(int number) {
			for (PhpErrorType type : values()) {
				if (type.number == number && type != NOT_PRESENT) {
					return type;
				}
			}
			return NOT_FOUND;
		}
	}

	private String errorMessage;
	private String exceptionClass;
	private String throwingClass;
	private String throwingMethod;
	private int errorType;

	public ErrorDetectionDetailsPhpErrorRecord(String errorMessage, String exceptionClass, String throwingClass, String throwingMethod, int errorType) {
		super(ErrorTransactionType.php_error);
		this.errorMessage = errorMessage;
		this.exceptionClass = exceptionClass;
		this.throwingClass = throwingClass;
		this.throwingMethod = throwingMethod;
		this.errorType = errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getExceptionClass() {
		return exceptionClass;
	}

	public String getThrowingClass() {
		return throwingClass;
	}

	public String getThrowingMethod() {
		return throwingMethod;
	}

	public int getErrorType() {
		return errorType;
	}

	@Override
	protected Object[] getDetails() {
		return new Object[] { errorMessage, exceptionClass, throwingClass, throwingMethod, Integer.valueOf(errorType) };
	}
}
