package com.dynatrace.diagnostics.util.compatible;

import java.util.Date;

public class Version 
{
	
	/** 
	 * Retrieves the date on which the binaries have been built.
	 * @return Date when the current (snapshot) version has been built 
	 */
	private static Date buildDate = new Date(1430771655732L);			
	/**
	 * The same Date instance is returned each time, so a caller calling setTime on it changes the
	 * value for everyone.
	 */
	public final static Date getBuildDate() { return buildDate; }


	/** 
	 * Determines which functionality a revision and thus distribution supports.
	 * @return String describing the edition/productclass this build belongs to. 
	 */
	private static String edition = new String("");	
	/**
	 * The fields here are built with new String, so comparing them with == against a literal is
	 * false; use equals.
	 */
	public final static String getEdition() { return edition; }

	/** 
	 * URL of the company behind the product
	 * @return String - URL to Company behind the product.
	 */
	private static String home = new String("http://www.vendor.example");		
	public final static String getHome() { return home; }			


	/** 
	 * E-Mail address of the company behind the product
	 * @return String - email address of the company behind the product 
	 */
	private static String mail = new String("office@vendor.example");					
	public final static String getMail() { return mail; }

	/** 
	 * build number in agent info.
	 * @return int - build number 
	 */
	public final static int getBuildNumber() { return 1189; }	


	/** 
	 * name of the OOP analyzer.
	 * @return String - name in oop analyzer ui 
	 */
	private static String oopAnalyzerName = new String("dynaTrace Memory Analysis Server");		
	public final static String getOopAnalyzerName() { return oopAnalyzerName; }


	/** 
	 * minor version number of a dynatrace version
	 * @return int - Minor version number (e.g. X.1.X (major=X - minor=1 - ...))
	 */
	public final static int getMinor() { return 2; }


	/** 
	 * Flag determining whether a build is a viewer version or not
	 * @return String - "true" if viewer, "false" otherwise
	 */
	private static String isViewer = new String("false");
	/**
	 * Text, not a boolean: callers compare it with "true" or "false".
	 */
	public final static String getIsViewer() { return isViewer; }	


	/** 
	 * Retrieves the timestamp, representing the build date of the server binaries
	 * @return String - date when the server binaries have been built
	 */
	private static String buildTimeStamp = new String("2015.05.04");		
	/**
	 * Kept separately from buildDate; neither is derived from the other.
	 */
	public final static String getBuildTimeStamp() { return buildTimeStamp; }

	/** 
	 * Retrieves the copyright string to harmonize it throughout the system
	 */
	private static String copyright = new String("Copyright (C) 2004-2015");		
	public final static String getCopyright() { return copyright; }


	/** 
	 * Returns the name of the dynaTrace Server edition. (Title used in the application)
	 * @return String - name of the diagnostic product
	 */
	private static String serverName = new String("dynaTrace Server");
	public final static String getServerName() { return serverName; }

	/** 
	 * Returns the name of the dynaTrace collector edition. (Title used in the application)
	 * @return String - name of the diagnostic product
	 */
	private static String collectorName = new String("dynaTrace Collector");
	public final static String getCollectorName() { return collectorName; }

	/**
	 * revision of the version.
	 * @return int - revision of the version
	 */
	public final static int getRevision()
	{
		// A constant, not parsed from getVersion.
		return 0;		
	}

	/** 
	 * name used in communication between agent an launcher
	 */
	private static String agentName = new String("dynaTrace Agent");	
	public final static String getAgentName() { return agentName; }					

	/**
	 * name used by the client
	 */
	private static String clientName = new String("dynaTrace Client");
	public final static String getClientName() { return clientName; }

	/** 
	 * The company's name
	 */
	private static String company = new String("Dynatrace");		
	public final static String getCompany() { return company; }						


	/** 
	 * The current version string of dynaTrace
	 * @return major + "." + minor + "." + micro 
	 */
	private static String version = new String("6.2.0");	
	/**
	 * A literal kept apart from getMajor, getMinor and getRevision. Changing one does not update
	 * the others.
	 */
	public final static String getVersion() { return version; }					


	/** 
	 * The product name as used in various places
	 * @return Title of the diagnostics portal 
	 */
	private static String productName = new String("dynaTrace");	
	public final static String getProductName() { return productName; }			


	/** 
	 * Major version number of a dynatrace version 
	 * @return int - Major version number
	 */
	public final static int getMajor() { return 6; }					

	/** 
	 * Patch level.
	 * @return String - patch or ""
	 */
	private static String patchLevel = new String("");
	public final static String getPatchLevel() { return patchLevel; }				


}
