/*
 * Byte codes stored in AdmAnalyzerHealthRecord fields: health uses 0 for unknown, 1 for good and 2
 * for bad, and process availability uses -1 for unknown.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

public class ADMHealthConstants {

    public static final byte HEALTH_UNKNOWN = 0;
    public static final byte HEALTH_GOOD = 1;
    public static final byte HEALTH_BAD = 2;

    public static final byte PROCESS_AVAILABILITY_UNKOWN = -1;
    public static final byte PROCESS_UNAVAILABLE = 0;
    public static final byte PROCESS_AVAILABLE = 1;
    public static final byte PROCESS_UNEXPECTEDLY_UNAVAILABLE = 2;
}
