package com.dynatrace.diagnostics.server.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileActionEventRecord;

/**
 * Functionality only for unit test purpose
 */
public interface MobileCorrelationEngineTestInterface {
    /**
     * Sets specific value for isTestTriggered. Is only set for unit test purpose. Should be used to indicate that unit test is running.
     * @param isTestTriggered - true indicates that a unit test is running. Otherwise false.
     */
    void setTestTriggered(boolean isTestTriggered);

    /**
     * Interrupt Correlation Thread loops to skip waiting between correlation. Is only implemented for unit test purpose.
     */
    void forceCorrelation();

    /**
     * Interrupt Correlation Thread loops to execute effectiveness correlation pass. Is only implemented for unit test purpose.
     */
    void forceCorrelationWithTimeout();

    /**
     * Enqueue mobile event. Is only implemented for unit test purpose.
     * @param endUserMobileActionEventRecord - EndUserMobileActionEventRecord to be enqueued
     */
    public void enqueueMobileActionEvent(EndUserMobileActionEventRecord endUserMobileActionEventRecord);
}
