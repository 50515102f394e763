/*
 * Holds the fixed display strings that name metric groups. Every field of an interface is
 * implicitly public static final, and these are compile-time constants, so their values are copied
 * into each class that reads them; changing a value means recompiling those classes. Several
 * constants hold the same text, and code that compares group names as strings treats those
 * constants as one group.
 */
package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.util.interfaces.Identifiers;

/**
 * Declares no methods of its own, so implementing it only brings these names, plus whatever
 * Identifiers adds, into scope without qualification.
 */
public interface MetricGroupIdentifiers extends Identifiers {

	// None
	public static final String METRICGROUP_NONE  						= "-"; //$NON-NLS-1$
	
	// Properties for PluginPackage
	public static final String METRICGROUP_RMI_COMPATIBLE  				= "RMI"; //$NON-NLS-1$
	/**
	 * Each *_COMPATIBLE value differs from its counterpart without the suffix in the
	 * NodeAttachments block. For example, METRICGROUP_JMS_COMPATIBLE is "JMS" while
	 * METRICGROUP_JMS is "Messaging", so the two must not be swapped.
	 */
	public static final String METRICGROUP_API_COMPATIBLE  				= "API"; //$NON-NLS-1$
	public static final String METRICGROUP_JMS_COMPATIBLE  				= "JMS"; //$NON-NLS-1$
	public static final String METRICGROUP_JDBC_COMPATIBLE  			= "JDBC"; //$NON-NLS-1$
	public static final String METRICGROUP_WEBSERVICE_COMPATIBLE    	= "WebService"; //$NON-NLS-1$
	public static final String METRICGROUP_SERVLET_COMPATIBLE    		= "Servlet"; //$NON-NLS-1$
	public static final String METRICGROUP_EXCEPTION_COMPATIBLE    		= "Exception"; //$NON-NLS-1$
	/**
	 * Three similar virtual machine names are distinct strings: this one ends in "Compatible",
	 * METRICGROUP_JVM adds "Java", and METRICGROUP_VM is the bare form.
	 */
	public static final String METRICGROUP_JVM_COMPATIBLE    			= "Virtual Machine Compatible"; //$NON-NLS-1$
	/**
	 * Same text as METRICGROUP_AMQP further down, so a lookup by value cannot tell the two
	 * constants apart.
	 */
	public static final String METRICGROUP_AMQP_COMPATIBLE				= "AMQP"; //$NON-NLS-1$
	public static final String METRICGROUP_LOGGING						= "Logging"; //$NON-NLS-1$
	public static final String METRICGROUP_METHOD_COMPATIBLE    		= "Method"; //$NON-NLS-1$
	public static final String METRICGROUP_JVM    						= "Java Virtual Machine"; //$NON-NLS-1$
	public static final String METRICGROUP_VM    			= "Virtual Machine"; //$NON-NLS-1$
	/**
	 * The four vendor groups here use the form "<server> - <source>". The plain server names used
	 * as plugin defaults further down are separate constants with different text.
	 */
	public static final String METRICGROUP_PMI_COMPATIBLE    			= "WebSphere - PMI"; //$NON-NLS-1$
	public static final String METRICGROUP_JMX_WEBLOGIC_COMPATIBLE 		= "WebLogic - JMX"; //$NON-NLS-1$
	public static final String METRICGROUP_JMX_TOMCAT_COMPATIBLE 		= "Tomcat - JMX"; //$NON-NLS-1$
	public static final String METRICGROUP_JMX_JBOSS_COMPATIBLE 		= "JBoss - JMX"; //$NON-NLS-1$
	public static final String METRICGROUP_JNDI_COMPATIBLE     			= "JNDI"; //$NON-NLS-1$
	public static final String METRICGROUP_VIOLATION					= "Threshold Violations"; //$NON-NLS-1$
	public static final String METRICGROUP_HEAP							= "Heap"; //$NON-NLS-1$
	public static final String METRICGROUP_EJB_COMPATIBLE				= "EJB"; //$NON-NLS-1$
	public static final String METRICGROUP_MEMORYDUMP					= "Memory"; //$NON-NLS-1$
	
	// dynaTrace MetricGroups
	public static final String METRICGROUP_DTD_SERVER                   = "dynaTrace Server Statistics"; //$NON-NLS-1$
	public static final String METRICGROUP_DTD_COLLECTOR                = "dynaTrace Collector Statistics"; //$NON-NLS-1$
	public static final String METRICGROUP_DTD_CLIENT                   = "dynaTrace Client Statistics"; //$NON-NLS-1$
	public static final String METRICGROUP_DTD_COLLECTOR_JOB_CENTER     = "dynaTrace Collector Job Center Statistics"; //$NON-NLS-1$
	public static final String METRICGROUP_DTD_FRONTEND_SERVER     		= "dynaTrace Frontend Process Statistics"; //$NON-NLS-1$

	// PurePath/Method MetricGroups
	public static final String METRICGROUP_TRANSACTION_COMPATIBLE    	= "Transaction"; //$NON-NLS-1$
	/**
	 * Starts with the "dynaTrace" prefix although it sits among the PurePath/Method groups, so a
	 * prefix check on "dynaTrace" would also match it alongside the statistics groups above.
	 */
	public static final String METRICGROUP_SERVER_PERFORMANCE      		= "dynaTrace System Performance"; //$NON-NLS-1$
	public static final String METRICGROUP_WINDOWS_PERFORMANCE_MONITOR  = "Windows Performance Monitor"; //$NON-NLS-1$
	public static final String METRICGROUP_WINDOWS_PERFORMANCE_MONITOR_CPU  = "Windows CPU Usage"; //$NON-NLS-1$
	public static final String METRICGROUP_WINDOWS_PERFORMANCE_MONITOR_MEMORY  = "Windows Memory Usage"; //$NON-NLS-1$
	public static final String METRICGROUP_ERROR_DETECTION     			= "Error Detection"; //$NON-NLS-1$

	// host/process performance
	public static final String METRICGROUP_PROC_PERFORMANCE    			= "Process Performance"; //$NON-NLS-1$
	public static final String METRICGROUP_HOST_PERFORMANCE    			= "Host Performance"; //$NON-NLS-1$

	// NodeAttachments
	public static final String METRICGROUP_REMOTING                    	= "Remoting"; //$NON-NLS-1$
	public static final String METRICGROUP_API                        	= "API Breakdown"; //$NON-NLS-1$
	public static final String METRICGROUP_JMS                         	= "Messaging"; //$NON-NLS-1$
	public static final String METRICGROUP_JDBC                        	= "Database"; //$NON-NLS-1$
	public static final String METRICGROUP_WEBSERVICE                  	= "Web Services"; //$NON-NLS-1$
	public static final String METRICGROUP_SERVLET                      = "Web Requests"; //$NON-NLS-1$
	public static final String METRICGROUP_EXCEPTION                   	= "Exceptions"; //$NON-NLS-1$
	public static final String METRICGROUP_METHOD                       = "Methods"; //$NON-NLS-1$
	public static final String METRICGROUP_JNDI                   		= "Naming Services"; //$NON-NLS-1$
	public static final String METRICGROUP_EJB                   		= "Components"; //$NON-NLS-1$
	/**
	 * Differs from METRICGROUP_TRANSACTION_COMPATIBLE ("Transaction") and from
	 * METRICGROUP_TRANSACTION_COMPATIBLE_1 ("Business Transactions"), so each of the three
	 * transaction names must be chosen by its exact value.
	 */
	public static final String METRICGROUP_TRANSACTION					= "Business Transaction Results"; //$NON-NLS-1$ 
	public static final String METRICGROUP_PUREPATH             		= "PurePaths"; //$NON-NLS-1$ 
	public static final String METRICGROUP_AVAILABILITY             	= "Availability"; //$NON-NLS-1$


	// BTM
	public static final String METRICGROUP_BTM_GROUP_DISPLAY				= "Business Transaction Evaluation/Filter/Splitting Values"; //$NON-NLS-1$
	public static final String METRICGROUP_BTM_GROUP              		= "Business Transaction Evaluation/Filter/Grouping Values"; // $NON-NLS-1$

	// Properties for PluginPackage
	public static final String METRICGROUP_BTM_GROUP_COMPATIBLE			= "Business Transactions (Grouping)"; //$NON-NLS-1$
	/**
	 * Identical in text to METRICGROUP_BTM_GROUP_DISPLAY, so either constant yields the same
	 * string.
	 */
	public static final String METRICGROUP_BTM_GROUP_COMPATIBLE_1			= "Business Transaction Evaluation/Filter/Splitting Values"; //$NON-NLS-1$
	public static final String METRICGROUP_TRANSACTION_COMPATIBLE_1  			= "Business Transactions"; //$NON-NLS-1$

	public static final String METRICGROUP_ENDUSER_PAGEACTION 			= "Page Actions"; //$NON-NLS-1$
	public static final String METRICGROUP_TIER_SUBPATH					= "Tier Subpaths"; //$NON-NLS-1$
	/**
	 * Separate from METRICGROUP_PHP_ERRORS further down; the two values share only the "PHP"
	 * prefix.
	 */
	public static final String METRICGROUP_PHP                          = "PHP"; //$NON-NLS-1$
	
	// Splittings
	public static final String METRICGROUP_ENDUSER_SESSIONS				= "Visitors"; //$NON-NLS-1$
	public static final String METRICGROUP_ENDUSER_VISITS				= "Visits"; //$NON-NLS-1$
	public static final String METRICGROUP_ENDUSER_ERRORS               = "Browser Errors"; //$NON-NLS-1$
	public static final String METRICGROUP_ENDUSER_STREAMING_MEDIA 	= "Streaming Media"; //$NON-NLS-1$
	
	// Browser Performance
	@Deprecated
	public static final String METRICGROUP_BROWSER_PERFORMANCE_GENERAL 	= "Browser Performance - Generic"; //$NON-NLS-1$
	@Deprecated
	public static final String METRICGROUP_BROWSER_PERFORMANCE_JAVASCRIPT 	= "Browser Performance - JavaScript"; //$NON-NLS-1$
	@Deprecated
	public static final String METRICGROUP_BROWSER_PERFORMANCE_NETWORK 	= "Browser Performance - Network"; //$NON-NLS-1$
	@Deprecated
	public static final String METRICGROUP_BROWSER_PERFORMANCE_RENDERING 	= "Browser Performance - Rendering"; //$NON-NLS-1$
	@Deprecated
	public static final String METRICGROUP_BROWSER_PERFORMANCE_SERVER 	= "Browser Performance - Server"; //$NON-NLS-1$
	
	// BTM
	public static final String METRICGROUP_BTM_GROUP_METHODCALL  		= "Methods"; // $NON-NLS-1$
	public static final String METRICGROUP_BTM_GROUP_WEBREQUESTS 		= "Web Requests"; // $NON-NLS-1$
	
	
	
	
	
	
	
	/**
	 * Among the .NET groups, only this one carries the _COMPATIBLE suffix; its counterpart without
	 * the suffix is METRICGROUP_DOTNET_PERFMON on the next line.
	 */
	public static final String METRICGROUP_DOTNET_PERFMON_COMPATIBLE	= "Windows/.NET Perfmon Counters"; //$NON-NLS-1$
	public static final String METRICGROUP_DOTNET_PERFMON				= ".NET Common Language Runtime"; //$NON-NLS-1$
	public static final String METRICGROUP_ADODOTNET					= "ADO.NET"; //$NON-NLS-1$
	public static final String METRICGROUP_ASPDOTNET					= "ASP.NET"; //$NON-NLS-1$
	public static final String METRICGROUP_DOTNET_NETWORKING			= ".NET Networking"; //$NON-NLS-1$
	public static final String METRICGROUP_DOTNETREMOTING				= ".NET Remoting"; //$NON-NLS-1$
	
	public static final String METRICGROUP_DOTNETWEBSERVICES				= ".NET Web Services"; //$NON-NLS-1$
	public static final String METRICGROUP_DOTNETLOGGING				= ".NET Logging"; //$NON-NLS-1$
	
	/**
	 * Plain server names, distinct from the "<server> - JMX" and "<server> - PMI" groups near the
	 * top.
	 */
	public static final String METRICGROUP_PLUGIN_WEB_LOGIC_DEFAULT_NAME 		= "WebLogic"; //$NON-NLS-1$
	public static final String METRICGROUP_PLUGIN_TOMCAT_DEFAULT_NAME 			= "Tomcat"; //$NON-NLS-1$
	public static final String METRICGROUP_PLUGIN_JBOSS_DEFAULT_NAME 			= "JBoss"; //$NON-NLS-1$
	public static final String METRICGROUP_PLUGIN_WEB_SPHERE_DEFAULT_NAME 		= "WebSphere"; //$NON-NLS-1$
	
	public static final String METRICGROUP_CALCULATION 				= "Calculation"; //$NON-NLS-1$

	public static final String METRICGROUP_MOBILE_ACTION			= "Mobile Actions"; //$NON-NLS-1$
	public static final String METRICGROUP_MOBILE_WEB_REQUEST_RESPONSE	= "Mobile Web Request Response";//$NON-NLS-1$
	public static final String METRICGROUP_MOBILE_ERRORS		= "Mobile Errors"; //$NON-NLS-1$
	public static final String METRICGROUP_PHP_ERRORS		= "PHP Errors"; //$NON-NLS-1$

	public static final String METRICGROUP_WEBSERVER 			= "Web Server"; //$NON-NLS-1$
	

	public static final String METRICGROUP_AMQP        = "AMQP";

	public static final String METRICGROUP_LICENSE = "License";
	
	public static final String METRICGROUP_DB_ORACLE_PERFORMANCE = "Oracle Database performance"; //$NON-NLS-1$ 
	public static final String METRICGROUP_DB_SQLSERVER_PERFORMANCE = "SQL Server Database performance"; //$NON-NLS-1$ 
	public static final String METRICGROUP_DB_MYSQL_PERFORMANCE = "MySQL Database performance"; //$NON-NLS-1$ 

}
