package com.dynatrace.diagnostics.server.shared.rta;

/**
 * Represents all information to analyze the incoming data for their meaningfulness right now.
 * (RTA = Right Time Analysis)
 *
*/
public interface RTAConfig extends ApiRTAConfig, BtmGroupingRTAConfig, EndUserVisitsRTAConfig, JdbcRTAConfig, MethodRTAConfig, TransactionRTAConfig, WebRequestRTAConfig {

    /**
     * In DefaultRTAConfigManager this is the counter value at creation, starting at 1. A higher
     * value means a newer config.
     */
    int getRevision();

}
