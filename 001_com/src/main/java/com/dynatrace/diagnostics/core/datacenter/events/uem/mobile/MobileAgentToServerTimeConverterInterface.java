package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Interface for agent to server time conversions.
 */
public interface MobileAgentToServerTimeConverterInterface {
    /**
     * A single formatter shared by all implementations. It uses the JVM default time zone.
     */
    SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS") {
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };
    /**
     * Read once when the interface is initialized. Set
     * -Dcom.dynatrace.diagnostics.debugMobileCorrelation=true to get detailed logging.
     */
    boolean DEBUG_MOBILE_CORRELATION = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.debugMobileCorrelation", "false"));

    int getEstimatedSignalLatency();

    /**
     * negative value indicates error --> no information about offset
     * @param agentTime device specific time
     * @return server specific time
     */
    double convert(double agentTime);
}
