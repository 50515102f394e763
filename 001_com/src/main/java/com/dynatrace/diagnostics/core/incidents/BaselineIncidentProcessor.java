/*
 * Turns the current baseline violations of one system profile into incidents on each call to
 * processBaseliningViolations. A pending incident matches a violation when both share the unique
 * measure identifier and the rule id. Rule configurations are cached per rule id, and live
 * sessions also run the incident plugin when an incident opens or closes. The incidentsChanged
 * flag carries over between calls, so one more pass runs after the violations disappear and closes
 * the incidents that remain. Each call works on systemId, which only updateSystemId sets, together
 * with its predicate and session reference.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.aggregators.BaselineViolation;
import com.dynatrace.diagnostics.core.aggregators.BaselinesCenterInterface;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.access.BaseSessionReaderInterface;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.sdk.resources.DurationFormat;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TimeframeUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningHiddenConfiguration;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.ObjectUtil;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Processes the BaselineViolations retrieved from the {@link BaselinesCenterInterface}: opens new baseline incidents,
 * updates pending ones and closes those without an active violation.
 */
public class BaselineIncidentProcessor
{

  private static final Logger logger = Logger.getLogger(BaselineIncidentProcessor.class.getName());
  private final TimestampProvider timestampProvider;
  private final BaselinesCenterInterface baselinesCenter;
  private final IncidentCenterInterface incidentCenter;
  private final ApplicationConfig applicationConfig;
  /**
   * Profile whose violations and baseline incidents are handled; set only in updateSystemId so the
   * predicate and session reference follow it.
   */
  private String systemId;
  /**
   * Selects pending records that are baseline incidents of systemId; rebuilt whenever systemId
   * changes.
   */
  private MatchBaselineIncidentRecords matchRecords;
  /**
   * Rule id to config reference, filled lazily; an id without a config is stored as null, so it is
   * not looked up again.
   */
  private final Map<String, RuleConfigReference> ruleConfigCache = New.HashMap();
  private final ServerIncidentFactory incidentFactory;
  /**
   * True when the last pass created or updated an incident; it lets a pass with no violations
   * still run once to close pending incidents.
   */
  private boolean incidentsChanged = false;
  private final BaseSessionReaderInterface<?> sessionReader;
  /**
   * Read from sessionReader at construction and again on every system id update.
   */
  private SessionReference sessionReference;

  public BaselineIncidentProcessor(TimestampProvider timestampProvider, BaselinesCenterInterface baselinesCenter, ApplicationConfig applicationConfig,
                                   BaseSessionReaderInterface<?> sessionReader, IncidentCenterInterface incidentCenter,
                                   SystemIdAware systemIdAware, ServerIncidentFactory incidentFactory)
  {
    this.timestampProvider = timestampProvider;
    this.baselinesCenter = baselinesCenter;
    this.sessionReader = sessionReader;
    this.sessionReference = sessionReader.getSessionReference();
    this.incidentCenter = incidentCenter;
    this.applicationConfig = applicationConfig;
    // Runs before incidentFactory is assigned; updateSystemId does not use the factory.
    updateSystemId(systemIdAware.getSystemId());
    this.incidentFactory = incidentFactory;
  }

  /**
   * Rebuilds the pending-record predicate for the new id and re-reads the session reference, so
   * all three stay in step.
   */
  private void updateSystemId(String systemId)
  {
    this.systemId = systemId;
    this.matchRecords = new MatchBaselineIncidentRecords(this.systemId);
    // update session referece in case of session reader system profile change...
    this.sessionReference = this.sessionReader.getSessionReference();
  }

  public void processBaseliningViolations()
  {
    // Null from the baselines center is handled as an empty list.
    List<BaselineViolation> violations = baselinesCenter.getCurrentBaselineViolations(systemId);
    if (violations == null)
      violations = Collections.emptyList();

    // don't do any further processing if there are no violations and nothing changed last time
    if (violations.isEmpty() && !incidentsChanged)
    {
      return;
    }

    // Fetched only after the early exit above, so a pass with nothing to do makes no incident
    // center call.
    Collection<IncidentRecord> pendingRecords = incidentCenter.getPendingRecords(matchRecords);

    // no violations and no pending incidents left: reset the change flag
    if (violations.isEmpty() && pendingRecords.isEmpty())
    {
      incidentsChanged = false;
      return;
    }

    // Indexes pending incidents by a UMI built from systemId and the first measure, plus the rule
    // key id; matched entries are removed in the loop, so what remains afterwards has no active
    // violation.
    Map<BaselineViolationIncidentDescriptor, IncidentRecord> openBaselineIncidents = New.HashMap(pendingRecords.size());
    for (IncidentRecord record : pendingRecords)
    {
      MeasureReferenceInterface firstMeasure = record.getFirstMeasure();
      String ruleId = record.getRuleConfigReference().getKeyId();
      BaselineViolationIncidentDescriptor violationIncidentDescriptor = new BaselineViolationIncidentDescriptor(systemId, firstMeasure, ruleId);
      openBaselineIncidents.put(violationIncidentDescriptor, record);
    }

    // Cleared before the loop; any created or updated incident sets it again.
    incidentsChanged = false;

    SessionReference sessionRef = getSessionReference();

    // These hidden settings decide logging and whether an update rewrites the message or the
    // description.
    BaseliningHiddenConfiguration hiddenConfiguration = BaseliningConfiguration.HIDDEN;

    for (BaselineViolation violation : violations)
    {
      UniqueMeasureIdentifierInterface violatingUmi = violation.getViolatingUmi();
      MeasureReferenceInterface<?> measureReference = violatingUmi.getMeasureReference();

      // The repeat count appears only in the debug texts.
      int repeatCount = violation.getRepeatCount();
      StatisticsUtils.TestResult testResult = violation.getTestResult();
      // A new incident starts at the violation's start time, not at the time of processing.
      long startTimestamp = violation.getStartTimestamp();

      String incidentRuleId = testResult.getIncidentRuleId();
      RuleConfigReference ruleConfigReference = getRuleConfigReference(incidentRuleId);
      // Unknown rule ids are logged and skipped, so no incident is opened for them.
      if (ruleConfigReference == null)
      {
        logger.warning("Unable to get configuration for incident with id " + incidentRuleId + " of system profile " + systemId);
        continue;
      }

      RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();
      // A null config counts as active; only an explicitly inactive rule is skipped.
      if (ruleConfig != null && !ruleConfig.isActive())
        continue;

      // Skipping here, like the checks above, leaves a matching pending incident in the map, so it
      // is closed below.
      if (!isPluginExecuteAvailable(sessionRef, ruleConfigReference))
        continue;

      UniqueMeasureIdentifierInterface umi = violatingUmi;
      String ruleId = incidentRuleId;

      // Looks up with the violation's own UMI; it must equal the UMI built from systemId and first
      // measure for the pending incident to be found and kept open.
      IncidentRecord incidentRecord = openBaselineIncidents.remove(new BaselineViolationIncidentDescriptor(umi, ruleId));
      if (incidentRecord == null) // create new incident
      {
        IncidentKey incidentKey = new IncidentKey(sessionRef);
        String message = createMessage(measureReference, testResult, repeatCount);
        String description = createDescription(measureReference, testResult, repeatCount);
        // Baseline incidents are created without a session filter.
        SessionReference configFilter = null;
        IncidentRecordDescriptor newIncidentRecordDescriptor = new IncidentRecordDescriptor(
            IncidentType.Baseline,
            ruleConfigReference.getSeverity(),
            message,
            description,
            ruleConfigReference,
            measureReference,
            testResult.getActual(),
            configFilter);

        IncidentRecord newIncident = createIncident(incidentKey, newIncidentRecordDescriptor, startTimestamp);

        if (hiddenConfiguration.isLogIncidentChange(logger))
          logger.info("Created baseline incident for violation: " + testResult);

        // The plugin runs only for live sessions; the created record is passed on as returned by
        // the incident center.
        executePluginOnOpen(sessionRef.getType(), newIncident, sessionRef);
      }
      else
      {
        // Stores the latest actual value under this violation's measure reference.
        incidentRecord.putMeasurement(measureReference, testResult.getActual());

        // with debug info enabled the detailed text goes into the message, otherwise the description is updated
        if (hiddenConfiguration.isBaselineIncidentDebugInfo())
        {
          String newMessage = createMessage(measureReference, testResult, repeatCount);
          incidentRecord.setMessage(newMessage);
        }
        else
        {
          String newDescription = createDescription(measureReference, testResult, repeatCount);
          incidentRecord.setDescription(newDescription);
        }

        if (hiddenConfiguration.isLogIncidentChange(logger))
          logger.info("Updated baseline incident for violation: " + violation);
      }

      // Any created or updated incident forces at least one more full pass on the next call.
      incidentsChanged = true;
    }

    // Now close all remaining incidents (without an active BaselineViolation):
    if (openBaselineIncidents.isEmpty())
      return;

    // get all umis to close the incidents
    Set<UniqueMeasureIdentifierInterface> umisToClose = New.HashSet();
    // The UMIs are gathered into one set so that all end timestamps come from a single baselines
    // center call.
    for (BaselineViolationIncidentDescriptor ivd : openBaselineIncidents.keySet())
    {
      umisToClose.add(ivd.umi);
    }

    Map<UniqueMeasureIdentifierInterface, Long> latestMeasurementEndTimestamps = baselinesCenter.getLatestBaselineMeasurementEndTimestamps(umisToClose);

    for (Map.Entry<BaselineViolationIncidentDescriptor, IncidentRecord> entry : openBaselineIncidents.entrySet())
    {
      IncidentRecord incidentRecordToBeClosed = entry.getValue();
      BaselineViolationIncidentDescriptor baselineViolationIncidentDescriptor = entry.getKey();

      Long latestMeasurementEndTimestamp = latestMeasurementEndTimestamps.get(baselineViolationIncidentDescriptor.umi);

      // When no measurement end is known for the UMI, the provider's current time is used.
      long endTime = latestMeasurementEndTimestamp == null ? timestampProvider.getCurrentTimestamp() : latestMeasurementEndTimestamp.longValue();

      // start time must lie at least one minute before the end time
      long previousStartEndMinute = endTime - 60000l;

      // Example: endTime 1,000,000 and start 980,000 give 940,000; since 980,000 >= 940,000 the
      // start moves back to 940,000, so the incident spans one minute. A start of 900,000 is kept.
      if (incidentRecordToBeClosed.getStartTime() >= previousStartEndMinute)
      {
        incidentRecordToBeClosed.setStartTime(previousStartEndMinute);
      }

      IncidentKey key = incidentRecordToBeClosed.getKey();
      // The start time is adjusted on the record before the incident center closes it at endTime.
      closeIncident(key, endTime);

      // The close plugin sees the record with its adjusted start time.
      executePluginOnClose(sessionRef.getType(), incidentRecordToBeClosed, sessionRef);

      if (hiddenConfiguration.isLogIncidentChange(logger))
        logger.info("Closed baseline incident of type '" + baselineViolationIncidentDescriptor.ruleId + "' for UMI: " + baselineViolationIncidentDescriptor.umi);
    }
  }

  /**
   * Builds the short incident text per test type: with baseline debug info on, a fixed text with
   * raw values, the tag of splitting index 1, the application and the repeat count; otherwise a
   * localized message. Binomial and Poisson results are rates shown in percent, so an actual of
   * 0.053 becomes 5.3; KS results are durations.
   */
  private String createMessage(MeasureReferenceInterface<?> measureReference, StatisticsUtils.TestResult testResult, int repeatCount)
  {
    if (BaseliningConfiguration.HIDDEN.isBaselineIncidentDebugInfo())
    {
      // A null tag or application is printed as the text null.
      Object btsp1Object = measureReference.getTag(TransactionConfigurationUtils.getTagNameForSplittingIndex(1));
      String application = measureReference.getApplication();

      switch (testResult.getTestResultType())
      {
        case BinomTest:
        case PoissonTest:
          return TextUtils.merge("Too high: {0,number,#.#}% (exp={1,number,#.#}%, upper={2,number,#.#}%, obs={3,number}, btsp1=\"{4}\", app=\"{5}\", repeat={6,number})", //
              testResult.getActual() * 100, testResult.getExpected() * 100, testResult.getUpperBound() * 100, testResult.getObservations(),
              btsp1Object == null ? "null" : btsp1Object.toString(), application == null ? "null" : application, repeatCount);

        case KSTest50:
        case KSTest90:
          return TextUtils.merge("Too slow: {0} (exp={1}, lower={2}, obs={3,number}, btsp1=\"{4}\", app=\"{5}\", repeat={6,number})", //
              DurationFormat.formatDurationWithMillis(testResult.getActual(), CommonUnit.Hour),
              DurationFormat.formatDurationWithMillis(testResult.getExpected(), CommonUnit.Hour),
              DurationFormat.formatDurationWithMillis(testResult.getLowerBound(), CommonUnit.Hour), testResult.getObservations(),
              btsp1Object == null ? "null" : btsp1Object.toString(), application == null ? "null" : application, repeatCount);
      }
    }
    else
    {
      switch (testResult.getTestResultType())
      {
        case BinomTest:
        case PoissonTest:
          return TextUtils.merge(Messages.BaselineIncidentProcessor_FAILURE_RATE_INCIDENT_MESSAGE,
              testResult.getActual() * 100,
              TimeframeUtils.format(7l * 24l * 60l * 60l * 1000l, TimeframeUtils.HighestFormatPrecision.days),
              testResult.getExpected() * 100);


        case KSTest50:
          return TextUtils.merge(Messages.BaselineIncidentProcessor_AVERAGE_RESPONSE_TIME_DEGRADED_INCIDENT_MESSAGE,
              DurationFormat.formatDuration((long) testResult.getActual(), CommonUnit.Hour, true),
              TimeframeUtils.format(7l * 24l * 60l * 60l * 1000l, TimeframeUtils.HighestFormatPrecision.days),
              DurationFormat.formatDuration((long) testResult.getExpected(), CommonUnit.Hour, true));

        case KSTest90:
          return TextUtils.merge(Messages.BaselineIncidentProcessor_RESPONSE_TIME_SLOW_REQUESTS_INCIDENT_MESSAGE,
              DurationFormat.formatDuration((long) testResult.getActual(), CommonUnit.Hour, true),
              TimeframeUtils.format(7l * 24l * 60l * 60l * 1000l, TimeframeUtils.HighestFormatPrecision.days),
              DurationFormat.formatDuration((long) testResult.getExpected(), CommonUnit.Hour, true));
      }
    }

    // Reached only for a test type that no case handles: with assertions enabled this throws
    // AssertionError, otherwise an empty text is returned.
    assert false;
    return "";
  }

  /**
   * Uses the same switch as createMessage. The debug form drops the leading Too high and Too slow
   * words, and the localized form gives only actual and expected values, without the one-week time
   * frame.
   */
  private String createDescription(MeasureReferenceInterface<?> measureReference, StatisticsUtils.TestResult testResult, int repeatCount)
  {
    if (BaseliningConfiguration.HIDDEN.isBaselineIncidentDebugInfo())
    {
      Object btsp1Object = measureReference.getTag(TransactionConfigurationUtils.getTagNameForSplittingIndex(1));
      String application = measureReference.getApplication();

      switch (testResult.getTestResultType())
      {
        case BinomTest:
        case PoissonTest:
          return TextUtils.merge("{0,number,#.#}% (exp={1,number,#.#}%, upper={2,number,#.#}%, obs={3,number}, btsp1=\"{4}\", app=\"{5}\", repeat={6,number})", //
              testResult.getActual() * 100, testResult.getExpected() * 100, testResult.getUpperBound() * 100, testResult.getObservations(),
              btsp1Object == null ? "null" : btsp1Object.toString(), application == null ? "null" : application, repeatCount);

        case KSTest50:
        case KSTest90:
          return TextUtils.merge("{0} (exp={1}, lower={2}, obs={3,number}, btsp1=\"{4}\", app=\"{5}\", repeat={6,number})", //
              DurationFormat.formatDurationWithMillis(testResult.getActual(), CommonUnit.Hour),
              DurationFormat.formatDurationWithMillis(testResult.getExpected(), CommonUnit.Hour),
              DurationFormat.formatDurationWithMillis(testResult.getLowerBound(), CommonUnit.Hour), testResult.getObservations(),
              btsp1Object == null ? "null" : btsp1Object.toString(), application == null ? "null" : application, repeatCount);
      }
    }
    else
    {
      switch (testResult.getTestResultType())
      {
        case BinomTest:
        case PoissonTest:
          // Both rates are multiplied by 100 for display, as in createMessage.
          return TextUtils.merge(Messages.BaselineIncidentProcessor_FAILURE_RATE_VIOLATION_MESSAGE,
              testResult.getActual() * 100, testResult.getExpected() * 100);

        case KSTest50:
        case KSTest90:
          return TextUtils.merge(Messages.BaselineIncidentProcessor_RESPONSE_TIME_VIOLATION_MESSAGE,
              DurationFormat.formatDurationWithMillis(testResult.getActual(), CommonUnit.Hour),
              DurationFormat.formatDurationWithMillis(testResult.getExpected(), CommonUnit.Hour));
      }
    }

    // As in createMessage, reached only for an unhandled test type.
    assert false;
    return "";
  }

  private IncidentRecord createIncident(IncidentKey key, IncidentRecordDescriptor descriptor, long startTimestamp)
  {
    return incidentCenter.create(key, descriptor, startTimestamp);
  }

  private void closeIncident(IncidentKey incidentKey, long timestamp)
  {
    incidentCenter.close(incidentKey, timestamp);
  }

  private SessionReference getSessionReference()
  {
    return sessionReference;
  }

  /**
   * Checks containsKey rather than null, so a missing rule is looked up once and then served as
   * null from the cache.
   */
  private RuleConfigReference getRuleConfigReference(String incidentRuleId)
  {
    if (!ruleConfigCache.containsKey(incidentRuleId))
    {
      ruleConfigCache.put(incidentRuleId, applicationConfig.getIncidentRuleConfigs().get(incidentRuleId));
    }
    return ruleConfigCache.get(incidentRuleId);
  }

  /**
   * The factory decides, per session and rule, whether this violation is processed at all.
   */
  private boolean isPluginExecuteAvailable(SessionReference session, RuleConfigReference ruleConfig)
  {
    return incidentFactory.isPluginExecuteBaselineIncidentAvailable(session, ruleConfig);
  }

  /**
   * Passes 0 when an incident opens; sessions that are not live run no plugin.
   */
  private void executePluginOnOpen(SessionType sessionType, IncidentRecord incidentRecord, SessionReference sessionRef)
  {
    if (SessionType.live == sessionType)
    {
      incidentFactory.pluginExecuteBaselineIncident(sessionRef, incidentRecord, 0);
    }
  }

  /**
   * Same call as on open, but passing 1.
   */
  private void executePluginOnClose(SessionType sessionType, IncidentRecord incidentRecord, SessionReference sessionRef)
  {
    if (SessionType.live == sessionType)
    {
      incidentFactory.pluginExecuteBaselineIncident(sessionRef, incidentRecord, 1);
    }
  }

  /**
   * Pending-record filter for the incident center: baseline type and the same system id, compared
   * null-safely.
   */
  private static final class MatchBaselineIncidentRecords implements Predicate<IncidentRecord>
  {
    private String systemId;

    private MatchBaselineIncidentRecords(String systemId)
    {
      this.systemId = systemId;
    }

    @Override
    public boolean eval(IncidentRecord arg)
    {
      return IncidentType.Baseline.equals(arg.getIncidentType()) && ObjectUtil.equals(this.systemId, arg.getSystemId());
    }
  }

  /**
   * Map key that pairs a UMI with a rule id; equality uses both, so one measure can have separate
   * incidents for different rules.
   */
  private static class BaselineViolationIncidentDescriptor
  {
    private final UniqueMeasureIdentifierInterface umi;
    private final String ruleId;

    /**
     * Builds the UMI from system id and measure; used for pending records.
     */
    private BaselineViolationIncidentDescriptor(String systemId, MeasureReferenceInterface measureReference, String ruleId)
    {
      super();
      this.umi = new UniqueMeasureIdentifier(systemId, measureReference);
      this.ruleId = ruleId;
    }

    /**
     * Wraps the violation's own UMI as it is.
     */
    private BaselineViolationIncidentDescriptor(UniqueMeasureIdentifierInterface umi, String ruleId)
    {
      super();
      this.umi = umi;
      this.ruleId = ruleId;
    }

    @Override
    public int hashCode()
    {
      // Covers the same two fields as equals, so equal descriptors hash alike.
      int result = 17;
      result = ObjectUtil.contributeHashCode(result, ruleId);
      result = ObjectUtil.contributeHashCode(result, umi);
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;

      if (obj == null || getClass() != obj.getClass())
        return false;

      BaselineViolationIncidentDescriptor other = (BaselineViolationIncidentDescriptor) obj;
      return ObjectUtil.equals(this.ruleId, other.ruleId) && ObjectUtil.equals(this.umi, other.umi);
    }
  }

  /**
   * Moves the processor to newName; later passes see only the violations and baseline incidents of
   * that id.
   */
  public void renameSystemId(String wrongName, String newName)
  {
    updateSystemId(newName);
  }
}
