/*
 * Crash event attachment whose constructor fixes the event type to CRASH. Text fields default to
 * "-", the signal and session numbers to -1, and the zipped crash data to null.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

public class MobileCrashAttachment extends MobileBaseEventAttachment {

	private String reason = "-";

	private String stacktrace = "-";

	/**
	 * Null until set; the getter returns the stored array reference itself.
	 */
	private byte[] zippedCrash = null;

	private byte signalNumber = -1;

	/**
	 * Kept on the crash itself, separate from any session number held elsewhere; -1 means unset.
	 */
	private int sessionNumber = -1;

	public MobileCrashAttachment() {
		setEventType(MobileBaseEventAttachment.EventType.CRASH);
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
	public byte getSignalNumber() {
		return signalNumber;
	}
	public void setSignalNumber(byte signalNumber) {
		this.signalNumber = signalNumber;
	}
	public int getSessionNumber() {
		return sessionNumber;
	}
	public void setSessionNumber(int sessionNumber) {
		this.sessionNumber = sessionNumber;
	}
	public void setZippedCrash(byte[] zippedCrash) {
		this.zippedCrash = zippedCrash;
	}
	public byte[] getZippedCrash() {
		return zippedCrash;
	}
}
