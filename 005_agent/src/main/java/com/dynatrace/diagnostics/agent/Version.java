/*
 * Gives version, build and vendor details through static getters. Each value is fixed when the
 * class loads, so repeated calls return the same object or number.
 */
package com.dynatrace.diagnostics.agent;

import java.util.Date;

/**
 * Holds version information about this agent
 * 
 *
 */
public class Version {
	/**
	 * Built from a fixed epoch-millisecond constant when the class loads.
	 */
	private static Date buildDate = new Date(1275977475508l);

	public static final Date getBuildDate() {
		return buildDate;
	}
	
	private static String home = new String("http://www.vendor.example");

	public static final String getHome() {
		return home;
	}
	
	private static String mail = new String("office@vendor.example");

	public static final String getMail() {
		return mail;
	}

	/**
	 * Build number, major, minor and revision are returned as literals, kept separate from the
	 * version string below.
	 */
	public static final int getBuildNumber() {
		return 2106;
	}

	public static final int getMinor() {
		return 5;
	}
	
	private static String buildTimeStamp = new String("${TSTAMP}");

	public static final String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	
	private static String copyright = new String("Copyright (C) 2004-2010");

	public static final String getCopyright() {
		return copyright;
	}
	
	public static final int getRevision() {	return 0; }

	private static String company = new String("Acme Corp");

	public static final String getCompany() {
		return company;
	}
	
	private static String project = new String("Acme Development Build");

	public static final String getProject() {
		return project;
	}

	/**
	 * Returned as one string; getMajor and getMinor are not derived from it, so changing one does
	 * not update the others.
	 */
	private static String version = new String("3.5.0");

	public static final String getVersion() {
		return version;
	}

	public static final int getMajor() {
		return 3;
	}

	private static String patchLevel = new String("");

	public static final String getPatchLevel() {
		return patchLevel;
	}
	
	private static String productname = new String("Acme Development Build");

	public static final String getProductname() {
		return productname;
	}
}
