package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import java.text.SimpleDateFormat;

/**
 * Interface for agent to server time conversions.
 */
public interface MobileAgentToServerTimeConverterInterface {
    /**
     * A single formatter shared by all implementations. It uses the JVM default time zone.
     */
    SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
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
