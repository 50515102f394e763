/*
 * Read-only accessors for a mobile visit's user, session, device and app details; the interface
 * has no setters.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

public interface MobileBasicInfo {

    boolean isNewUser();

    boolean isNewUserOnetime();

    String getVisitId();

    String getVisitorId();

    int getSessionNumber();

    String getRemoteIP();

    String getOperatingSystemFamily();

    String getOperatingSystem();

    String getAppVersionName();

    int getScreenHeight();

    int getScreenWidth();
}
