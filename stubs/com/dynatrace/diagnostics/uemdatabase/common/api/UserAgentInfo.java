/*
 * A stand-in for the user agent description that the end-user databases service returns, a
 * separate component that is not part of this code (see UEMDatabasesServiceLookup).
 */
package com.dynatrace.diagnostics.uemdatabase.common.api;

public interface UserAgentInfo {

	String getUserAgentString();

	String getType();

	String getUaFamily();

	/** -1 if unknown */
	int getMajor();

	int getMinor();

	int getRevision();

	String getRealVersion();

	String getUaName();

	String getUaUrl();

	String getUaCompany();

	String getUaCompanyUrl();

	String getUaIcon();

	String getOsFamily();

	String getOsName();

	String getOsUrl();

	String getOsCompany();

	String getOsCompanyUrl();

	String getOsIcon();

	String getUaInfoUrl();
}
