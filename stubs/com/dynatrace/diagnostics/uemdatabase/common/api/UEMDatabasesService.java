/*
 * A stand-in for the interface of the end-user databases service, a separate component that is
 * not part of this code (see UEMDatabasesServiceLookup, which finds no implementation).
 */
package com.dynatrace.diagnostics.uemdatabase.common.api;

public interface UEMDatabasesService {

	UserAgentInfo parseUserAgentString(String userAgentHeader);

	String getMobileDeviceName(String modelId);

	String findISP(String hostname);
}
