/*
 * Holds the parameters of a scheduled reporting task and converts them to and from a memento tree.
 * These are the dashboard name, source, comparison, filters, user, free-form properties,
 * post-processor ids, and nested report and email configs. saveState writes the single values as
 * attributes, writes each filter, property and processor as its own child memento, and then
 * appends the two nested configs as children. restoreValidatedState reads the same names back, so
 * the names used in both methods must stay in step or values are dropped on restore. Getters
 * return the live lists, Properties and config objects held in the fields.
 */
package com.dynatrace.diagnostics.server.shared.reporting.scheduling;

import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
    "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class ReportingTaskParams extends AbstractStatefulObject implements Cloneable {

	// Type id returned by getMementoTypeId; ReportingTaskSchedule looks up the parameters' child
	// memento under this same name.
	public static final String MEMENTO_TYPE_ID = "reporting";
  public static final String ATTRIBUTE_DASHBOARD = "dashboard";
	public static final String ATTRIBUTE_SOURCE = "source";
	public static final String ATTRIBUTE_COMPARE = "compare";
	public static final String ATTRIBUTE_FILTER = "filter";
	public static final String ATTRIBUTE_USER = "user";
	public static final String ATTRIBUTE_USERLOCATION = "userLocation";
	public static final String ATTRIBUTE_PROPERTIES = "properties";
	public static final String ATTRIBUTE_PROPERTIES_VALUE = "value";
  public static final String ATTRIBUTE_PROCESSOR = "processors";
  public static final String ATTRIBUTE_REPORT_CONFIG = "reportconfig";
  public static final String ATTRIBUTE_EMAIL_CONFIG = "emailconfig";

	public static final String CONFIG_DASHBOARD = "dashboard";

	public static final String CONFIG_REPORT_TYPE = "reporttype";

	public static final String CONFIG_EMAIL_TO = "emailTo";

	public static final String CONFIG_EMAIL_FROM = "emailFrom";

	public static final String CONFIG_EMAIL_CC = "emailCc";

	public static final String CONFIG_EMAIL_BCC = "emailBcc";

	public static final String CONFIG_EMAIL_SUBJECT = "emailSubject";

	public static final String CONFIG_SMTP_BOUNCE = "smtpBounce";

	public static final String CONFIG_SMTP_HOST = "smtpHost";

	public static final String CONFIG_SMTP_PORT = "smtpPort";

	public static final String CONFIG_SMTP_USER = "smtpUser";

	public static final String CONFIG_SMTP_PASSWORD = "smtpPassword";

	public static final String CONFIG_SMTP_DEBUG = "smtpDebug";

	public static final String CONFIG_SMTP_SUBJECT_PREFIX = "subjectPrefix";

	public static final String CONFIG_SMTP_SSL_ENABLED = "smtpSSLEnabled";

	public static final String CONFIG_FILE_LOCATION = "location";

	public static final String CONFIG_FILE_DOMAIN = "fileDomain";

	public static final String CONFIG_FILE_USERNAME = "fileUsername";

	public static final String CONFIG_FILE_PASSWORD = "filePassword";

  public static final String CONFIG_FILE_TYPE_NETWORK = "com.dynatrace.diagnostics.report.processor.file.NetworkReportFileSaver";

  public static final String ID_POSTPROCESSOR_EMAIL = "com.dynatrace.diagnostics.report.processor.email";

  public static final String ID_POSTPROCESSOR_FILE = "com.dynatrace.diagnostics.report.processor.file";

  public static final String ID_POSTPROCESSOR_NETWORK_FILE = "com.dynatrace.diagnostics.report.processor.networkfile";

  private String dashboardName;

  private String source = null;

  private String compare = null;

  private List<String> filters = null;

  private String userId;

  private String userLocation;

  private Properties properties = new Properties();

  private List<String> postProcessors = new ArrayList<String>();

  private ReportConfig reportConfig = new ReportConfig();

  private EmailConfig emailConfig = new EmailConfig();

  /**
   * @see com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject#restoreValidatedState(com.dynatrace.diagnostics.sdk.memento.MementoInterface,
   *      com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface)
   */
  @Override
  protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
    this.dashboardName = memento.getString(ATTRIBUTE_DASHBOARD, this.dashboardName);
    this.source = memento.getString(ATTRIBUTE_SOURCE, this.source);
    this.compare = memento.getString(ATTRIBUTE_COMPARE, this.compare);
    // A filters list is created only when at least one filter child exists, so a memento without
    // filters leaves the field null; restored entries are appended to any list already present.
    for (MementoInterface childMemento : memento.getChildren(ATTRIBUTE_FILTER)) {
      if (this.filters == null) {
        this.filters = new ArrayList<String>();
      }
      // Each filter child stores its value under the same ATTRIBUTE_FILTER key as its child name;
      // a missing value becomes an empty string.
      this.filters.add(childMemento.getString(ATTRIBUTE_FILTER, ""));
    }
    // Dashboard, source and compare fall back to their current values, but user id and location
    // fall back to fixed defaults: an empty string and "<unknown>".
    this.userId = memento.getString(ATTRIBUTE_USER, "");
    this.userLocation = memento.getString(ATTRIBUTE_USERLOCATION, "<unknown>");
    for (MementoInterface childMemento : memento.getChildren(ATTRIBUTE_PROPERTIES)) {
      // Each property child carries its key under ATTRIBUTE_PROPERTIES and its value under
      // ATTRIBUTE_PROPERTIES_VALUE; a later child with the same key overwrites an earlier one.
      properties.put(childMemento.getString(ATTRIBUTE_PROPERTIES, ""), childMemento.getString(ATTRIBUTE_PROPERTIES_VALUE, ""));
    }
    for (MementoInterface childMemento : memento.getChildren(ATTRIBUTE_PROCESSOR)) {
      // Processors are appended directly, without addProcessor's duplicate check, so a memento
      // listing the same id twice yields two entries.
      postProcessors.add(childMemento.getString(ATTRIBUTE_PROCESSOR, ""));
    }

    MementoInterface reportConfigChild = memento.getChild(ATTRIBUTE_REPORT_CONFIG);
    if(reportConfigChild != null) {
      // The existing config instance is handed to the cache as the restore target and the returned
      // object is stored; without a reportconfig child the default instance from the field
      // initializer is kept.
      this.setReportConfig( objectCache.restoreObjectState(reportConfigChild, reportConfig ) );
    }

    // Uses the literal child name "email", which has to match the name passed to saveObjectState
    // in saveState.
    MementoInterface emailChild = memento.getChild("email");
    if(emailChild != null) {
      this.setEmailConfig( objectCache.restoreObjectState(emailChild, emailConfig ) );
    }
  }

  /**
   * @see com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject#saveState(com.dynatrace.diagnostics.sdk.memento.MementoInterface,
   *      com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface)
   */
  @Override
  public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
    memento.putString(ATTRIBUTE_DASHBOARD, this.dashboardName);
    memento.putString(ATTRIBUTE_SOURCE, this.source);
    memento.putString(ATTRIBUTE_COMPARE, this.compare);
    // A null list writes no filter children, and so does an empty list; after a round trip an
    // empty list therefore comes back as null.
    if (this.filters != null) {
      for (String filter : filters) {
        MementoInterface childMemento = new GenericMemento(ATTRIBUTE_FILTER);
        childMemento.putString(ATTRIBUTE_FILTER, filter);
        memento.addChild(childMemento);
      }
    }
    memento.putString(ATTRIBUTE_USER, this.userId);
    memento.putString(ATTRIBUTE_USERLOCATION, this.userLocation);
    // Keys and values are cast to String, so an entry with a non-String key or value put in
    // through getProperties raises ClassCastException here; child order follows Properties
    // enumeration order, not insertion order.
    for (@SuppressWarnings("rawtypes")
    Enumeration propEnum = this.properties.keys(); propEnum.hasMoreElements();) {
      MementoInterface childMemento = new GenericMemento(ATTRIBUTE_PROPERTIES);
      String key = (String) propEnum.nextElement();
      childMemento.putString(ATTRIBUTE_PROPERTIES, key);
      childMemento.putString(ATTRIBUTE_PROPERTIES_VALUE, (String) this.properties.get(key));
      memento.addChild(childMemento);
    }
    for (String processor : this.postProcessors) {
      MementoInterface childMemento = new GenericMemento(ATTRIBUTE_PROCESSOR);
      childMemento.putString(ATTRIBUTE_PROCESSOR, processor);
      memento.addChild(childMemento);
    }

    // Both configs are always written, so a memento produced here always holds the children that
    // restoreValidatedState looks up.
    memento.addChild(mementoCache.saveObjectState(reportConfig, ATTRIBUTE_REPORT_CONFIG));
    memento.addChild(mementoCache.saveObjectState(emailConfig, "email"));
  }

  /**
   * @return the dashboardName
   */
  public String getDashboardName() {
    return dashboardName;
  }

  /**
   * @param dashboardName the dashboardName to set
   */
  public void setDashboardName(String dashboardName) {
    this.dashboardName = dashboardName;
  }

  /**
   * @see com.dynatrace.diagnostics.sdk.memento.AbstractMementoObject#getMementoTypeId()
   */
  @Override
  public String getMementoTypeId() {
    return MEMENTO_TYPE_ID;
  }

  // Keeps the list free of duplicates by equals comparison, so adding an id already present does
  // nothing; removeProcessor then drops the single matching entry.
  public void addProcessor(String processor) {
    if (this.postProcessors.contains(processor)) {
      return;
    }
    this.postProcessors.add(processor);
  }

  public void removeProcessor(String processor) {
    this.postProcessors.remove(processor);
  }

  // Returns the live list, so changes made through it skip addProcessor's duplicate check and are
  // saved as they are.
  public List<String> getPostProcessors() {
    return this.postProcessors;
  }

  public String getSource() {
    return this.source;
  }

  public String getCompare() {
    return this.compare;
  }

  // Returns null when no filters were ever set or restored.
  public List<String> getFilters() {
    return this.filters;
  }

  public String getUserId() {
    return this.userId;
  }

  public String getUserLocation() {
    return this.userLocation;
  }

  public Properties getProperties() {
    return this.properties;
  }

  public ReportConfig getReportConfig() {
    return this.reportConfig;
  }

  public EmailConfig getEmailConfig() {
    return this.emailConfig;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public void setCompare(String compare) {
    this.compare = compare;
  }

  // Stores the caller's list itself; null or an empty list means no filter children are saved.
  public void setFilter(List<String> filter) {
    this.filters = filter;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  // Keeps the caller's object by reference, so later changes to it are picked up by saveState.
  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  public void setReportConfig(ReportConfig reportConfig) {
    this.reportConfig = reportConfig;
  }

  public void setEmailConfig(EmailConfig emailConfig) {
    this.emailConfig = emailConfig;
  }

}
