package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is essentially a wrapper around {@link SimpleDateFormat} objects,
 * so the formats are not recreated for every formatted value.
 *
 */

class MobileWorkloadDatetimeFormatter {

    private static final String minutePattern = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * The minutes and seconds are literal zeros, so 14:37:09 formats as "...T14:00:00". Both
     * formats use the default time zone.
     */
    private static final String hourPattern = "yyyy-MM-dd'T'HH:00:00";

    /**
     * SimpleDateFormat is not thread-safe, so each owner keeps its own instances.
     */
    private final SimpleDateFormat minuteFormat = new SimpleDateFormat(minutePattern);
    private final SimpleDateFormat hourFormat = new SimpleDateFormat(hourPattern);

    Date parseMinute(final String str) throws ParseException {
        return minuteFormat.parse(str);
    }

    String formatMinute(final Date date) {
        return minuteFormat.format(date);
    }

    String formatHour(final Date date) {
        return hourFormat.format(date);
    }
}
