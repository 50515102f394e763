/*
 * Filters analyzed root execution paths and attaches CAS UEM dimension data to those that qualify,
 * through a CasUemDataAppender built from the normalizer. It then passes paths that received data
 * to storage. A path qualifies when it is an end-user path, the integration status is active, it
 * has a visit, and its first node carries an EuActionNodeAttachment. Its system profile must also
 * be active. System profile lifecycle callbacks are forwarded unchanged to the status object, and
 * hashCode, equals and toString all delegate to the appender.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.server.datacenter.shared.RealTimeAnalysisQueueInterceptor;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

public class CasUemDimensionDataConverter
  implements SystemProfileChangeListener, RealTimeAnalysisQueueInterceptor
{
  private static final Logger logger = Logger.getLogger(CasUemDimensionDataConverter.class.getName());

  /**
   * The appender owns the normalizer passed to the constructor; the converter never calls the
   * normalizer directly.
   */
  private final CasUemDataAppender appender;
  private final CasUemDataStorage storage;
  private final CasUemIntegrationStatus status;

  /**
   * Validate.notNull throws NullPointerException for any null argument, so none of the three
   * fields is ever null.
   */
  public CasUemDimensionDataConverter(CasUemDataStorage storage, CasUemDataNormalizer normalizer, CasUemIntegrationStatus status)
  {
    this.storage = Validate.notNull(storage);
    this.appender = new CasUemDataAppender(Validate.notNull(normalizer));
    this.status = Validate.notNull(status);
  }

  public void transformAnalyzedPath(ProcessibleRootExecPath path)
  {
    if (!isEligible(path)) {
      return;
    }

    // A SerializationException while resolving the system profile name is logged as a warning, and
    // that path is dropped without being rethrown.
    try
    {
      storeIfActive(path, getSystemProfileName(path));
    } catch (SerializationException e) {
      logger.log(Level.WARNING, "Had an exception adding the CAS UEM dimension data", e);
    }
  }

  /**
   * The checks short-circuit in order, so the first node's attachment is examined only once the
   * cheaper conditions hold.
   */
  private boolean isEligible(ProcessibleRootExecPath path) {
    return (path.isEndUserPath()) && (this.status.isActive()) && (path.getVisit() != null) && (hasEuActionNode(path.getFirstNode()));
  }

  private boolean hasEuActionNode(ExecPathNodeInterface euActionNode) {
    return (euActionNode != null) && (euActionNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE) != null);
  }

  /**
   * This is a second activity check, per profile name, after the global isActive test in
   * isEligible.
   */
  void storeIfActive(ProcessibleRootExecPath path, String systemProfileName) {
    if (this.status.isActive(systemProfileName)) {
      this.appender.attachCasUemData(path);

      // The appender may leave getCasUemData null, and such paths are not stored.
      if (path.getCasUemData() != null)
        this.storage.storePath(path);
    }
  }

  private static String getSystemProfileName(ProcessibleRootExecPath path) throws SerializationException {
    return path.getEntryPath().getTagAgent().getSystemProfile().getName();
  }

  /**
   * Only disables the status object; storage and appender are left as they are.
   */
  public void shutdown() {
    this.status.disable();
  }

  public CasUemDataAccess getCasUemDataAccess() {
    return this.storage.getCasUemDataAccess();
  }

  /**
   * Identity is the appender's, so two converters with equal appenders are equal whatever their
   * storage or status.
   */
  public int hashCode() {
    return this.appender.hashCode();
  }

  public boolean equals(Object obj) {
    if (obj instanceof CasUemDimensionDataConverter) {
      return this.appender.equals(((CasUemDimensionDataConverter)obj).appender);
    }
    return this.appender.equals(obj);
  }

  public String toString() {
    return this.appender.toString();
  }

  /**
   * Lifecycle callbacks pass straight to status, and the converter keeps no profile state of its
   * own.
   */
  public void systemProfileChanged(ApplicationConfig oldProfile, ApplicationConfig newProfile) {
    this.status.systemProfileChanged(oldProfile, newProfile);
  }

  public void systemProfileRemoved(ApplicationConfig appCfg) {
    this.status.systemProfileRemoved(appCfg);
  }

  public void activeProfileConfigurationChanged(ApplicationConfig newCfg) {
    this.status.activeProfileConfigurationChanged(newCfg);
  }

  public void systemProfileActivated(ApplicationConfig appCfg) {
    this.status.systemProfileActivated(appCfg);
  }

  public void systemProfileDeactivated(ApplicationConfig appCfg) {
    this.status.systemProfileDeactivated(appCfg);
  }

  public void systemProfileRenamed(String oldName, ApplicationConfig appCfg) {
    this.status.systemProfileRenamed(oldName, appCfg);
  }
}
