/*
 * Integer codes for mobile event kinds and lifecycle kinds, plus the name used for web-request
 * events. The numbering has gaps (lifecycle has no 2, 4 or 8), so a new code must be checked
 * against every existing value.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

public class MobileConstants {

	public static final String WEBREQUEST_EVENT_NAME = "WebRequest";

	// Event types
	public static final int TYPE_UNKNOWN_EVENT = 0;
	/**
	 * Event-type codes jump from 0 to 4; 1 to 3 have no constant here.
	 */
	public static final int TYPE_NAMED_EVENT = 4;
	public static final int TYPE_ACTION = 5;
	public static final int TYPE_CUSTOM_VALUE = 6;

	// no lifecycle type
	public static final int LIFECYCLE_TYPE_NONE = 0;

	// Lifecycle types
	public static final int LIFECYCLE_TYPE_ERROR_INT = 1;
	public static final int LIFECYCLE_TYPE_CRASH = 3;
	public static final int LIFECYCLE_TYPE_APP_START = 5;
	public static final int LIFECYCLE_TYPE_DISPLAY = 6;
	public static final int LIFECYCLE_TYPE_HIDE = 7;
	public static final int LIFECYCLE_TYPE_END_VISIT = 9;
	public static final int LIFECYCLE_TYPE_NAMED = 10;
	public static final int LIFECYCLE_TYPE_ACTION = 11;
	public static final int LIFECYCLE_TYPE_REPORT_VALUE_INT = 12;
	public static final int LIFECYCLE_TYPE_REPORT_VALUE_STRING = 25;
	public static final int LIFECYCLE_TYPE_REDISPLAY = 26;
	public static final int LIFECYCLE_TYPE_REPORT_VALUE_DOUBLE = 27;
	public static final int LIFECYCLE_TYPE_ERROR_STRING = 28;
	public static final int LIFECYCLE_TYPE_WEB_REQUEST = 30;
	/**
	 * 0x401 is 1025 decimal, far above the other lifecycle codes.
	 */
	public static final int LIFECYCLE_TYPE_TIMING_EVENT = 0x00000401;
}
