/*
 * Error event attachment whose constructor sets the event type to EXCEPTION. Reason, stack trace,
 * error value and description are free-text fields, each defaulting to "-".
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

public class MobileErrorAttachment extends MobileBaseEventAttachment {

	private String reason = "-";

	private String stacktrace = "-";

	private String errorValue = "-";

	private String errorDescription = "-";

	public MobileErrorAttachment() {
		setEventType(MobileBaseEventAttachment.EventType.EXCEPTION);
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getStacktrace() {
		return stacktrace;
	}
	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}
	public String getErrorValue() {
		return errorValue;
	}
	public void setErrorValue(String errorValue) {
		this.errorValue = errorValue;
	}
	public String getErrorDescription() {
		return errorDescription;
	}
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
