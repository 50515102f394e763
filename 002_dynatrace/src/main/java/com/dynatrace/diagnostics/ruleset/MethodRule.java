package com.dynatrace.diagnostics.ruleset;

/**
 * A rule on the method names of the classes its class rule matches.
 */
public class MethodRule extends Rule {

	/**
	 * Visibility of a method, Java and .NET. The ordinal is written to the stream, so the order
	 * stays.
	 */
	public enum VisibilityType {
		defaultType, publicType, protectedType, privateType, assemblyType, familyOrAssemblyType, familyAndAssemblyType;

		/**
		 * @return the visibility of the given ordinal
		 */
		public static VisibilityType fromOrd(byte ord) {
			return values()[ord];
		}
	}

	/** The API the matched methods are counted in; empty for none. */
	private String api = "";
	/** what the matched methods capture; all on unless a rule switches them off */
	private boolean captureEvents = true;
	private boolean captureReturnValue = true;
	private boolean captureSyncTime = true;

	public MethodRule() {
	}

	public MethodRule(String pattern) {
		super(pattern);
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public boolean isCaptureEvents() {
		return captureEvents;
	}

	public void setCaptureEvents(boolean captureEvents) {
		this.captureEvents = captureEvents;
	}

	public boolean isCaptureReturnValue() {
		return captureReturnValue;
	}

	public void setCaptureReturnValue(boolean captureReturnValue) {
		this.captureReturnValue = captureReturnValue;
	}

	public boolean isCaptureSyncTime() {
		return captureSyncTime;
	}

	public void setCaptureSyncTime(boolean captureSyncTime) {
		this.captureSyncTime = captureSyncTime;
	}
}
