/*
 * Holds the display names of metric groups as interface constants, almost all read from fields of
 * the Messages class so they carry the text it supplies. One constant is a fixed dash and one
 * copies another constant, so callers comparing names cannot tell that pair apart. Many groups
 * come as a plain and a _COMPATIBLE form backed by different Messages keys.
 */
package com.dynatrace.diagnostics.core.realtime;

/**
 * Contains the localized constants of the metricgroup name definition keys.
 */
public interface MetricGroupDisplayNames {
  /**
   * A literal rather than a Messages entry, so it is a compile-time constant that is the same in
   * every locale and is copied into code that refers to it.
   */
  String METRICGROUP_NONE = "-"; //$NON-NLS-1$
  /**
   * Interface fields are implicitly public, static and final, so each value is read from Messages
   * once, when this interface is initialized.
   */
  String METRICGROUP_RMI_COMPATIBLE = Messages.MetricGroupDisplayNames_RMI_COMPATIBLE;

  String METRICGROUP_API_COMPATIBLE = Messages.MetricGroupDisplayNames_API_COMPATIBLE;
  String METRICGROUP_JMS_COMPATIBLE = Messages.MetricGroupDisplayNames_JMS_COMPATIBLE;
  String METRICGROUP_JDBC_COMPATIBLE = Messages.MetricGroupDisplayNames_JDBC_COMPATIBLE;
  String METRICGROUP_WEBSERVICE_COMPATIBLE = Messages.MetricGroupDisplayNames_WEBSERVICE_COMPATIBLE;

  String METRICGROUP_SERVLET_COMPATIBLE = Messages.MetricGroupDisplayNames_SERVLET_COMPATIBLE;
  /**
   * The constant is named EXCEPTION_COMPATIBLE but reads key EXCEPTION, while
   * METRICGROUP_EXCEPTION below reads EXCEPTIONS. The keys differ only by the trailing S, so a
   * rename in Messages must be matched on the right line.
   */
  String METRICGROUP_EXCEPTION_COMPATIBLE = Messages.MetricGroupDisplayNames_EXCEPTION;
  /**
   * Reads VIRTUAL_MACHINE_COMPATIBLE, a key distinct from those behind METRICGROUP_VM and
   * METRICGROUP_JVM.
   */
  String METRICGROUP_JVM_COMPATIBLE = Messages.MetricGroupDisplayNames_VIRTUAL_MACHINE_COMPATIBLE;
  String METRICGROUP_LOGGING = Messages.MetricGroupDisplayNames_LOGGING;
  /**
   * Reads key METHOD, while METRICGROUP_METHOD below reads METHODS.
   */
  String METRICGROUP_METHOD_COMPATIBLE = Messages.MetricGroupDisplayNames_METHOD;

  /**
   * VM and JVM take separate keys, VIRTUAL_MACHINE and JAVA_VIRTUAL_MACHINE, so they may show
   * different text.
   */
  String METRICGROUP_VM = Messages.MetricGroupDisplayNames_VIRTUAL_MACHINE;
  String METRICGROUP_JVM = Messages.MetricGroupDisplayNames_JAVA_VIRTUAL_MACHINE;

  /**
   * The constant names and their keys are ordered differently here (PMI_COMPATIBLE reads
   * WEBSPHERE_PMI, JMX_WEBLOGIC reads WEBLOGIC_JMX), so search by key when tracing a text.
   */
  String METRICGROUP_PMI_COMPATIBLE = Messages.MetricGroupDisplayNames_WEBSPHERE_PMI;
  String METRICGROUP_JMX_WEBLOGIC_COMPATIBLE = Messages.MetricGroupDisplayNames_WEBLOGIC_JMX;
  String METRICGROUP_JMX_TOMCAT_COMPATIBLE = Messages.MetricGroupDisplayNames_TOMCAT_JMX;
  String METRICGROUP_JMX_JBOSS_COMPATIBLE = Messages.MetricGroupDisplayNames_JBOSS_JMX;
  String METRICGROUP_JNDI_COMPATIBLE = Messages.MetricGroupDisplayNames_JNDI_COMPATIBLE;
  String METRICGROUP_VIOLATION = Messages.MetricGroupDisplayNames_THRESHOLD_VIOLATIONS;
  String METRICGROUP_HEAP = Messages.MetricGroupDisplayNames_HEAP;

  String METRICGROUP_EJB_COMPATIBLE = Messages.MetricGroupDisplayNames_EJB_COMPATIBLE;
  /**
   * The constant is named MEMORYDUMP but reads key MEMORY.
   */
  String METRICGROUP_MEMORYDUMP = Messages.MetricGroupDisplayNames_MEMORY;
  /**
   * In this block, the DTD constants read keys spelled out with the product name, and the
   * collector job-center group has its own key.
   */
  String METRICGROUP_DTD_SERVER = Messages.MetricGroupDisplayNames_DYNATRACE_SERVER_STATISTICS;
  String METRICGROUP_DTD_FRONTEND_SERVER = Messages.MetricGroupDisplayNames_DYNATRACE_FRONTEND_STATISTICS;
  String METRICGROUP_DTD_COLLECTOR = Messages.MetricGroupDisplayNames_DYNATRACE_COLLECTOR_STATISTICS;
  String METRICGROUP_DTD_CLIENT = Messages.MetricGroupDisplayNames_DYNATRACE_CLIENT_STATISTICS;
  String METRICGROUP_DTD_COLLECTOR_JOB_CENTER = Messages.MetricGroupDisplayNames_DYNATRACE_COLLECTOR_JOB_CENTER_STATISTICS;

  /**
   * Three transaction constants use three distinct keys: TRANSACTION here, BUSINESS_TRANSACTION
   * for METRICGROUP_TRANSACTION, and BTM_COMPATIBLE for TRANSACTION_COMPATIBLE_1.
   */
  String METRICGROUP_TRANSACTION_COMPATIBLE = Messages.MetricGroupDisplayNames_TRANSACTION;
  String METRICGROUP_SERVER_PERFORMANCE = Messages.MetricGroupDisplayNames_DYNATRACE_SERVER_PERFORMANCE;
  String METRICGROUP_WINDOWS_PERFORMANCE_MONITOR = Messages.MetricGroupDisplayNames_WINDOWS_PERFORMANCE_MONITOR;
  String METRICGROUP_WINDOWS_PERFORMANCE_MONITOR_CPU = Messages.MetricGroupDisplayNames_WINDOWS_PERFORMANCE_MONITOR_CPU;
  String METRICGROUP_WINDOWS_PERFORMANCE_MONITOR_MEMORY = Messages.MetricGroupDisplayNames_WINDOWS_PERFORMANCE_MONITOR_MEMORY;
  String METRICGROUP_ERROR_DETECTION = Messages.MetricGroupDisplayNames_ERROR_DETECTION;
  String METRICGROUP_PROC_PERFORMANCE = Messages.MetricGroupDisplayNames_PROCESS_PERFORMANCE;
  String METRICGROUP_REMOTING = Messages.MetricGroupDisplayNames_REMOTING;

  /**
   * The plain group names in this block read keys separate from the _COMPATIBLE ones above; e.g.
   * API_BREAKDOWN versus API_COMPATIBLE.
   */
  String METRICGROUP_API = Messages.MetricGroupDisplayNames_API_BREAKDOWN;
  String METRICGROUP_JMS = Messages.MetricGroupDisplayNames_JMS;
  String METRICGROUP_JDBC = Messages.MetricGroupDisplayNames_JDBC;
  String METRICGROUP_WEBSERVICE = Messages.MetricGroupDisplayNames_WEBSERVICE;
  String METRICGROUP_SERVLET = Messages.MetricGroupDisplayNames_SERVLET;
  String METRICGROUP_EXCEPTION = Messages.MetricGroupDisplayNames_EXCEPTIONS;
  String METRICGROUP_METHOD = Messages.MetricGroupDisplayNames_METHODS;
  String METRICGROUP_JNDI = Messages.MetricGroupDisplayNames_JNDI;
  String METRICGROUP_EJB = Messages.MetricGroupDisplayNames_EJB;
  String METRICGROUP_TRANSACTION = Messages.MetricGroupDisplayNames_BUSINESS_TRANSACTION;
  String METRICGROUP_PUREPATH = Messages.MetricGroupDisplayNames_PUREPATHS;

  String METRICGROUP_AVAILABILITY = Messages.MetricGroupDisplayNames_AVAILABILITY;

  /**
   * The BTM group has separate keys for its display, plain and compatible forms.
   */
  String METRICGROUP_BTM_GROUP_DISPLAY = Messages.MetricGroupDisplayNames_BTM_GROUP_DISPLAY;
  String METRICGROUP_BTM_GROUP = Messages.MetricGroupDisplayNames_BTM_GROUP;
  String METRICGROUP_BTM_GROUP_COMPATIBLE = Messages.MetricGroupDisplayNames_BTM_GROUP_COMPATIBLE;
  /**
   * Not a Messages lookup: it copies METRICGROUP_BTM_GROUP_DISPLAY, so both always hold the same
   * string. It must stay below that declaration, since Java rejects a forward reference by simple
   * name in a field initializer.
   */
  String METRICGROUP_BTM_GROUP_COMPATIBLE_1 = METRICGROUP_BTM_GROUP_DISPLAY;
  String METRICGROUP_TRANSACTION_COMPATIBLE_1 = Messages.MetricGroupDisplayNames_BTM_COMPATIBLE;
  String METRICGROUP_ENDUSER_PAGEACTION = Messages.MetricGroupDisplayNames_ENDUSER_PAGEACTION;
  String METRICGROUP_ENDUSER_STREAMING_MEDIA = Messages.MetricGroupDisplayNames_ENDUSER_STREAMING_MEDIA;
  String METRICGROUP_TIER_SUBPATH = Messages.MetricGroupDisplayNames_TIER_SUBPATHS;
  String METRICGROUP_PHP = Messages.MetricGroupDisplayNames_PHP;

  String METRICGROUP_ENDUSER_SESSIONS = Messages.MetricGroupDisplayNames_ENDUSER_SESSIONS;
  String METRICGROUP_ENDUSER_VISITS = Messages.MetricGroupDisplayNames_ENDUSER_VISITS;
  String METRICGROUP_ENDUSER_ERRORS = Messages.MetricGroupDisplayNames_ENDUSER_ERRORS;
  String METRICGROUP_BROWSER_PERFORMANCE_GENERAL = Messages.MetricGroupDisplayNames_BROWSER_PERF_GENERAL;
  String METRICGROUP_BROWSER_PERFORMANCE_JAVASCRIPT = Messages.MetricGroupDisplayNames_BROWSER_PERF_JAVASCRIPT;
  String METRICGROUP_BROWSER_PERFORMANCE_NETWORK = Messages.MetricGroupDisplayNames_BROWSER_PERF_NETWORK;
  String METRICGROUP_BROWSER_PERFORMANCE_RENDERING = Messages.MetricGroupDisplayNames_BROWSER_PERF_RENDERING;
  String METRICGROUP_BROWSER_PERFORMANCE_SERVER = Messages.MetricGroupDisplayNames_BROWSER_PERF_SERVER;

  String METRICGROUP_BTM_GROUP_METHODCALL = Messages.MetricGroupDisplayNames_BTM_GROUP_METHODCALL;
  String METRICGROUP_BTM_GROUP_WEBREQUESTS = Messages.MetricGroupDisplayNames_BTM_GROUP_WEBREQUESTS;

  /**
   * The .NET perfmon group follows the same plain and _COMPATIBLE split, each with its own key.
   */
  String METRICGROUP_DOTNET_PERFMON_COMPATIBLE = Messages.MetricGroupDisplayNames_DOTNET_PERFMON_COMPATIBLE;
  String METRICGROUP_DOTNET_PERFMON = Messages.MetricGroupDisplayNames_DOTNET_PERFMON;
  String METRICGROUP_ADODOTNET = Messages.MetricGroupDisplayNames_ADO;
  String METRICGROUP_ASPDOTNET = Messages.MetricGroupDisplayNames_ASP;
  String METRICGROUP_DOTNET_NETWORKING = Messages.MetricGroupDisplayNames_DOTNET_NETWORKING;
  String METRICGROUP_DOTNETREMOTING = Messages.MetricGroupDisplayNames_DOTNET_REMOTING;
  String METRICGROUP_DOTNETWEBSERVICES = Messages.MetricGroupDisplayNames_DOTNET_WEBSERVICES;
  String METRICGROUP_DOTNETLOGGING = Messages.MetricGroupDisplayNames_DOTNET_LOGGING;

  /**
   * Default names for the plugin groups, one key per application server.
   */
  String METRICGROUP_PLUGIN_WEB_LOGIC_DEFAULT_NAME = Messages.MetricGroupDisplayNames_PLUGIN_WEBLOGIC_DEFAULT_NAME;
  String METRICGROUP_PLUGIN_TOMCAT_DEFAULT_NAME = Messages.MetricGroupDisplayNames_PLUGIN_TOMCAT_DEFAULT_NAME;
  String METRICGROUP_PLUGIN_JBOSS_DEFAULT_NAME = Messages.MetricGroupDisplayNames_PLUGIN_JBOSS_DEFAULT_NAME;
  String METRICGROUP_PLUGIN_WEB_SPHERE_DEFAULT_NAME = Messages.MetricGroupDisplayNames_PLUGIN_WEB_SPHERE_DEFAULT_NAME;

  String METRICGROUP_CALCULATION = Messages.MetricGroupDisplayNames_CALCULATION;
  String METRICGROUP_HOST_PERFORMANCE = Messages.MetricGroupDisplayNames_HOST_PERFORMANCE;

  String METRICGROUP_MOBILE_ACTION = Messages.MetricGroupDisplayNames_MOBILE_ACTION;
  String METRICGROUP_MOBILE_WEB_REQUEST_RESPONSE = Messages.MetricGroupDisplayNames_MOBILE_WEB_REQUEST_RESPONSE;
  String METRICGROUP_WEBSERVER = Messages.MetricGroupDisplayNames_WEBSERVER;

  String METRICGROUP_MOBILE_ERRORS = Messages.MetricGroupDisplayNames_MOBILE_ERRORS;
  String METRICGROUP_PHP_ERRORS = Messages.MetricGroupDisplayNames_PHP_ERRORS;

  /**
   * AMQP has both a plain and a _COMPATIBLE form, each with its own key.
   */
  String METRICGROUP_AMQP_COMPATIBLE = Messages.MetricGroupDisplayNames_AMQP_COMPATIBLE;
  String METRICGROUP_AMQP = Messages.MetricGroupDisplayNames_AMQP;

  String METRICGROUP_LICENSE = Messages.MetricGroupDisplayNames_LICENSE;

  /**
   * The Messages field names here repeat the METRICGROUP_ prefix; keep that spelling when the keys
   * change.
   */
  String METRICGROUP_DB_ORACLE_PERFORMANCE = Messages.MetricGroupDisplayNames_METRICGROUP_DB_ORACLE_PERFORMANCE;
  String METRICGROUP_DB_SQLSERVER_PERFORMANCE = Messages.MetricGroupDisplayNames_METRICGROUP_DB_SQLSERVER_PERFORMANCE;
  String METRICGROUP_DB_MYSQL_PERFORMANCE = Messages.MetricGroupDisplayNames_METRICGROUP_DB_MYSQL_PERFORMANCE;
}
