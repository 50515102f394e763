package com.dynatrace.diagnostics.util.compatible;

import java.util.Date;

/**
 * Fixed build constants; only the edition is read at start, from the system property
 * {@value #EDITION_PROPERTY} (e.g. "ajax" for the browser diagnostics edition), "" without it.
 */
public class Version {
	/**
	 * Each String field is created with new String, so it is a distinct instance. Compare values
	 * with equals, never with ==.
	 */
	private static String productName = new String("Dynatrace");

	/**
	 * @return product name
	 */
	public static final String getProductName() { return productName; }

	/**
	 * @return major version
	 */
	public static final int getMajor() { return 6; }

	/**
	 * @return minor version
	 */
	public static final int getMinor() { return 5; }

	/**
	 * @return revision version
	 */
	public static final int getRevision() { return 0; }

	/**
	 * @return build number
	 */
	public static final int getBuildNumber() { return 1289; }

	/**
	 * An empty edition or patch level is a normal value; callers get "" rather than null.
	 */
	public static final String EDITION_PROPERTY = "com.dynatrace.diagnostics.edition";

	private static String edition = new String(System.getProperty(EDITION_PROPERTY, ""));

	/**
	 * @return distribution name
	 */
	public static final String getEdition() { return edition; }

	private static String distributionchannel = new String("");

	/**
	 * @return the channel this build is distributed through; "" for none
	 */
	public static final String getDistributionchannel() { return distributionchannel; }

	private static String patchLevel = new String("");

	/**
	 * @return patch level name
	 */
	public static final String getPatchLevel() { return patchLevel; }

	private static String serverName = new String("Dynatrace Server");

	/**
	 * @return server name
	 */
	public static final String getServerName() { return serverName; }

	private static String agentName = new String("Dynatrace Agent");

	/**
	 * @return agent name
	 */
	public static final String getAgentName() { return agentName; }

	/**
	 * @return true if this is a release build (not a snapshot version)
	 */
	public static final boolean isReleaseBuild() { return true; }

	private static String clientName = new String("Dynatrace Client");

	/**
	 * @return client name
	 */
	public static final String getClientName() { return clientName; }

	private static String mail = new String("office@vendor.example");

	/**
	 * @return contact email
	 */
	public static final String getMail() { return mail; }

	/**
	 * getMajor, getMinor and getRevision return the parts of this string as numbers (6, 5, 0), so
	 * change them together.
	 */
	private static String version = new String("6.5.0");

	/**
	 * @return version string
	 */
	public static final String getVersion() { return version; }

	/**
	 * The browser diagnostics edition counts its versions on its own line; the build number is
	 * the shared one.
	 */
	private static String browserDiagnosticsVersion = new String("3.5.0");

	/**
	 * @return version string of the browser diagnostics edition
	 */
	public static final String getBrowserDiagnosticsVersion() { return browserDiagnosticsVersion; }

	private static String buildTimeStamp = new String("2016.09.16");

	/**
	 * @return build time stamp
	 */
	public static final String getBuildTimeStamp() { return buildTimeStamp; }

	/**
	 * Milliseconds since the epoch, as the Date constructor expects.
	 */
	private static Date buildDate = new Date(1474010386861L);

	public static final Date getBuildDate(){ return buildDate; }

	/**
	 * @return Browser start page
	 */
	private static String home = new String("http://www.vendor.example");
	public static final String getHome(){ return home; }

	private static String company = new String("Dynatrace");

	/**
	 * @return company name
	 */
	public static final String getCompany() { return company; }

	private static String copyright = new String("Copyright (C) 2004-2016");

	/**
	 * @return Copyright string
	 */
	public static final String getCopyright(){ return copyright; }

	/**
	 * Kept as the text "false" rather than a boolean, so callers must compare or parse it as a
	 * string.
	 */
	private static String isViewer = new String("false");

	/**
	 * @return whether this is a viewer build
	 */
	public static final String getIsViewer(){ return isViewer; }

	private static String collectorName = new String("Dynatrace Collector");

	/**
	 * @return collector name
	 */
	public static final String getCollectorName() { return collectorName; }

	private static String oopAnalyzerName = new String("Dynatrace Memory Analysis Server");

	/**
	 * @return OOP Analyzer name
	 */
	public static final String getOopAnalyzerName() { return oopAnalyzerName; }
}
