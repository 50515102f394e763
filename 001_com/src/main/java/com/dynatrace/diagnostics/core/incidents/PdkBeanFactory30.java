/*
 * Converts internal incident records into the public PDK incident objects. createPdkIncidentFrom
 * builds a full incident from several parts: a key made from the record's UUID and system id, the
 * rule with its condition and sensitivity, one violation per measurement whose measure has a
 * metric group, agent sources, session data, timestamps, severity and pure paths.
 * createHostIncident builds a reduced incident for a single agent. Each violation combines a
 * measure description, the threshold that the measured value crosses, and the trigger values
 * matched from the record's measurements. Values are converted from the metric's display unit into
 * the measure's display unit, and agent group names are looked up through the given resolver. The
 * class holds no state, and all of its methods are static.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.measures.ClientMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.CollectorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.pdk.AgentSource;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.IncidentRule;
import com.dynatrace.diagnostics.pdk.Metric;
import com.dynatrace.diagnostics.pdk.PurePath;
import com.dynatrace.diagnostics.pdk.Sensitivity;
import com.dynatrace.diagnostics.pdk.Source;
import com.dynatrace.diagnostics.pdk.Threshold;
import com.dynatrace.diagnostics.pdk.Timestamp;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.sdk.AgentGroupSource30Impl;
import com.dynatrace.diagnostics.sdk.AgentSource30Impl;
import com.dynatrace.diagnostics.sdk.CollectorSource30Impl;
import com.dynatrace.diagnostics.sdk.Condition30Impl;
import com.dynatrace.diagnostics.sdk.Duration30Impl;
import com.dynatrace.diagnostics.sdk.HostIncidentImpl;
import com.dynatrace.diagnostics.sdk.Incident30Impl;
import com.dynatrace.diagnostics.sdk.IncidentRule30Impl;
import com.dynatrace.diagnostics.sdk.KeyImpl30;
import com.dynatrace.diagnostics.sdk.Measure30Impl;
import com.dynatrace.diagnostics.sdk.Metric30Impl;
import com.dynatrace.diagnostics.sdk.MonitorSource30Impl;
import com.dynatrace.diagnostics.sdk.PurePath30Impl;
import com.dynatrace.diagnostics.sdk.Sensitivity30Impl;
import com.dynatrace.diagnostics.sdk.ServerSource30Impl;
import com.dynatrace.diagnostics.sdk.Threshold30Impl;
import com.dynatrace.diagnostics.sdk.Timestamp30Impl;
import com.dynatrace.diagnostics.sdk.TriggerValue30Impl;
import com.dynatrace.diagnostics.sdk.Value30Impl;
import com.dynatrace.diagnostics.sdk.Violation30Impl;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.ThresholdViolationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Factory class to create and provide the public Incident objects
 * 
 */
public class PdkBeanFactory30
{
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PdkBeanFactory30()
	{
	}

	/**
	 * Creates a PDK incident for the PDK.
	 * 
	 * @param incidentRecord
	 *            incident to create the PDK incident for
	 * @param profileName
	 *            name of the current profile
	 * @param id
	 *            id of the incident
	 * @param agentToGroupResolver
	 *            resolves the agent group of an agent
	 * @return pdk object
	 */
	public static Incident createPdkIncidentFrom(IncidentRecord incidentRecord, String profileName, int id, AgentToGroupResolver agentToGroupResolver)
	{
		// The PDK key pairs the record's UUID string with its system id, so the record must carry
		// a UUID because toString is called on it.
		final UUID uuid = incidentRecord.getUuid();
		final String systemId = incidentRecord.getSystemId();
		final KeyImpl30 key = new KeyImpl30(uuid.toString(), systemId);

		String msg = incidentRecord.getMessage();
		// A null rule reference yields a placeholder rule, as described in createIncidentRule.
		IncidentRule rule = createIncidentRule(incidentRecord.getRuleConfigReference());

		// VIOLATION
		Collection<Violation> violations = collectViolations(incidentRecord, profileName, agentToGroupResolver);

		// agent source
		Collection<AgentSource> agentSources = collectAgentSources(incidentRecord, agentToGroupResolver);

		// session id & name
		SessionReference sessionRef = incidentRecord.getRecordedSessionReference();
		// Without a recorded session reference, both the session id and the session name become
		// "-" instead of null.
		String sessionId = null;
		String sessionName = null;
		if (sessionRef == null)
		{
			sessionId = "-";
			sessionName = "-";
		}
		else
		{
			sessionId = sessionRef.getUniqueSessionId();
			sessionName = sessionRef.getAlias();
		}

		// A negative start time falls back to the default Timestamp30Impl, while a start time of 0
		// is still taken as a real time.
		Timestamp start = incidentRecord.getStartTime() >= 0 ? new Timestamp30Impl(incidentRecord.getStartTime()) : new Timestamp30Impl();
		Timestamp end = createEndTimestamp(incidentRecord);
		Incident.Severity severity = toSeverity(incidentRecord);

		// purepath
		Collection<PurePath> purePaths = collectPurePaths(incidentRecord);
		// The id argument is passed through unchanged. Violations, agent sources and pure paths
		// are HashSets, so elements that are equal by equals appear once.
		return new Incident30Impl(key, id, msg, profileName, rule, violations, agentSources, sessionId, sessionName, start, end, severity, purePaths);
	}

	/**
	 * Builds one agent source per agent of the record, each with its group name resolved. The
	 * HashSet keeps one copy of equal sources.
	 */
	private static Collection<AgentSource> collectAgentSources(IncidentRecord incidentRecord, AgentToGroupResolver agentToGroupResolver)
	{
		final Set<AgentSource> agentSources = new HashSet<AgentSource>();

		for (AgentReference agentRef : incidentRecord.getAgents())
		{
			agentSources.add(createAgentSource(agentRef, agentToGroupResolver));
		}

		return agentSources;

	}

	private static AgentSource createAgentSource(AgentReference agentRef, AgentToGroupResolver agentToGroupResolver)
	{
		String agentName = agentRef.getName();
		String host = agentRef.getHost();

		// The group name is an empty string when the resolver finds no group for this name and
		// host.
		String groupName = findAgentGroupName(agentName, host, agentToGroupResolver);
		return new AgentSource30Impl(agentName, host, groupName);
	}

	/* package */static Incident createHostIncident(IncidentRecord incidentRecord, String profileName, int id, AgentReference agentRef,
			AgentToGroupResolver agentToGroupResolver)
	{
		// Uses the same key, message, rule, times and severity as createPdkIncidentFrom, but adds
		// no violations, agent sources, session or pure paths. Only agentRef supplies the agent
		// name and host.
		final UUID uuid = incidentRecord.getUuid();
		final String systemId = incidentRecord.getSystemId();
		final KeyImpl30 key = new KeyImpl30(uuid.toString(), systemId);

		String msg = incidentRecord.getMessage();
		IncidentRule rule = createIncidentRule(incidentRecord.getRuleConfigReference());

		Timestamp start = incidentRecord.getStartTime() >= 0 ? new Timestamp30Impl(incidentRecord.getStartTime()) : new Timestamp30Impl();
		Timestamp end = createEndTimestamp(incidentRecord);
		Incident.Severity severity = toSeverity(incidentRecord);

		return new HostIncidentImpl(agentRef.getName(), agentRef.getHost(), key, id, msg, profileName, rule, start, end, severity);
	}

	/**
	 * Follows the same rule as the start time: a negative end time falls back to the default
	 * Timestamp30Impl.
	 */
	private static Timestamp createEndTimestamp(IncidentRecord incidentRecord)
	{
		return incidentRecord.getEndTime() >= 0 ? new Timestamp30Impl(incidentRecord.getEndTime()) : new Timestamp30Impl();
	}

	/**
	 * Maps informational to Informational, warning to Warning and severe to Error. Any other
	 * constant keeps the Error default.
	 */
	private static Incident.Severity toSeverity(IncidentRecord incidentRecord)
	{
		Incident.Severity severity = Incident.Severity.Error;
		switch (incidentRecord.getSeverity())
		{
			case informational:
				severity = Incident.Severity.Informational;
				break;
			case severe:
				severity = Incident.Severity.Error;
				break;
			case warning:
				severity = Incident.Severity.Warning;
				break;
		}
		return severity;
	}

	/**
	 * Creates all instances of {@link Violation} for the given incident.
	 * 
	 * @param incidentRecord incident to create all the violations for
	 * @return all the violations
	 */
	private static Collection<Violation> collectViolations(IncidentRecord incidentRecord, String profileName, AgentToGroupResolver agentToGroupResolver)
	{
		final Set<Violation> violations = new HashSet<Violation>();
		// Copies the measurement keys into a separate set first, and the violations are then built
		// from that copy.
		Collection<MeasureReferenceInterface> trvs = new HashSet<MeasureReferenceInterface>();
		for (Iterator<MeasureReferenceInterface<?>> iterator = incidentRecord.getMeasurements().keySet().iterator(); iterator.hasNext();)
		{
			MeasureReferenceInterface trv = iterator.next();
			trvs.add(trv);
		}

		for (MeasureReferenceInterface key : trvs)
		{
			final Measure measure = (Measure) key.getDataObjectReadOnly();
			// Only measures with both a metric reference and a metric group reference produce a
			// violation. createMetric dereferences both without null checks, so this filter keeps
			// it from failing.
			if (measure != null && measure.getMetricReference() != null && measure.getMetricReference().getMetricGroupReference() != null)
			{
				// Each qualifying key gets its own violation with its own measure, threshold and
				// trigger values, so one incident can hold several violations.
				violations.add(createViolation(key, incidentRecord, profileName, agentToGroupResolver));
			}
		}
		return violations;
	}

	private static Collection<PurePath> collectPurePaths(IncidentRecord incidentRecord)
	{
		// A null list of execution paths yields an empty set, and null entries in the list are
		// skipped.
		final Set<PurePath> setOfPurePathIdentifiers = new HashSet<PurePath>();
		if (incidentRecord.getExecPathInfos() == null)
		{
			return setOfPurePathIdentifiers;
		}
		for (ExtendedPathIdentifier p : incidentRecord.getExecPathInfos())
		{
			if (p != null)
			{
				int tagId = p.getTagId();
				// The path identifier's agent id is passed on as the pure path's connection id.
				int connectionId = p.getAgentId();
				String uniqueSessionId = null;
				// Every pure path shares the recorded session's unique id, or null when the
				// incident has no recorded session.
				if (incidentRecord.getRecordedSessionReference() != null)
				{
					uniqueSessionId = incidentRecord.getRecordedSessionReference().getUniqueSessionId();
				}
				PurePath pp = new PurePath30Impl(tagId, connectionId, uniqueSessionId);
				setOfPurePathIdentifiers.add(pp);
			}
		}
		return setOfPurePathIdentifiers;
	}

	/**
	 * Creates a single instance of {@link Violation}.
	 */
	@SuppressWarnings("unchecked")
	private static Violation createViolation(MeasureReferenceInterface<?> measureRef, IncidentRecord incidentRecord, String profileName, AgentToGroupResolver agentToGroupResolver)
	{
		// Builds the measure and the threshold for this reference, then scans every measurement of
		// the record for trigger values.
		final com.dynatrace.diagnostics.pdk.Measure pdkMeasure = createMeasure(measureRef, profileName, incidentRecord, agentToGroupResolver);
		final Threshold pdkThreshold = createThreshold(measureRef, incidentRecord);

		final Collection pdkTriggerValues = new ArrayList();
		// get all the trigger values
		for (Map.Entry<MeasureReferenceInterface<?>, Double> measure : incidentRecord.getMeasurements().entrySet())
		{
			MeasureReferenceInterface mri = measure.getKey();
			Double value = measure.getValue();
			boolean skip = true;
			// A dynamic or concrete reference matches only a measurement key equal to itself,
			// which gives at most one trigger value. A dynamic-config or aggregated reference
			// matches every key with the same metric key id and the same key id, so several
			// measurements can become trigger values. A reference of none of these kinds collects
			// no trigger values.
			if (measureRef.isDynamic() || measureRef.isConcrete())
			{
				if (mri.equals(measureRef))
				{
					skip = false;
				}
			}
			else if (measureRef.isDynamicConfig() || measureRef.isAggregated())
			{
				if (mri.equalsMetricKeyId(measureRef) && mri.getKeyId().equals(measureRef.getKeyId()))
				{
					skip = false;
				}
			}
			if (!skip)
			{
				// Each match uses its own key for the source and its own value, not the value of
				// the violation's reference.
				final TriggerValue30Impl triggerValue = createTriggerValue(mri, profileName, value, agentToGroupResolver);
				pdkTriggerValues.add(triggerValue);
			}
		}

		return new Violation30Impl(pdkMeasure, pdkTriggerValues, pdkThreshold);
	}

	// TRIGGER VALUE
	private static TriggerValue30Impl createTriggerValue(MeasureReferenceInterface<?> measureRef, String profileName, Double realValue, AgentToGroupResolver agentToGroupResolver)
	{
		// The raw value is converted from the metric's display unit into the measure's display
		// unit. It is labelled with the short name of the measure's display unit. realValue must
		// not be null, since it is unboxed.
		final MeasureInterface measure = measureRef.getMeasure();
		final Source pdkSource = createSource(measureRef, profileName, agentToGroupResolver);
		final String shortName = DisplayableUnits.getDisplayableUnit(measure.getDisplayUnit()).getShortName();
		final Value30Impl pdkValue = createValue(shortName, measure.getMetric().getDisplayUnit(), measure.getDisplayUnit(), realValue.doubleValue());

		return new TriggerValue30Impl(pdkSource, pdkValue, shortName);
	}

	// THRESHOLD
	private static Threshold createThreshold(MeasureReferenceInterface<?> measureRef, IncidentRecord incidentRecord)
	{
		final MeasureInterface measure = measureRef.getMeasure();
		// get the unit
		final double realValue = incidentRecord.getMeasurements().get(measureRef);
		final Unit measureUnit = measure.getDisplayUnit();
		final Unit methricUnit = measure.getMetric().getDisplayUnit();
		final String shortName = DisplayableUnits.getDisplayableUnit(measureUnit).getShortName();

		// get the displayable values
		com.dynatrace.diagnostics.pdk.Threshold.Type pdkType;
		Value30Impl pdkValue;

		// RealtimeUtils decides which threshold the value crosses. The reported value is that
		// threshold, not the measured value, converted into the measure's display unit.
		ThresholdViolationType ttype = RealtimeUtils.checkThresholds(realValue, measureRef);
		switch (ttype)
		{
			case lowerSevere:
				pdkType = com.dynatrace.diagnostics.pdk.Threshold.Type.LowerSevere;
				pdkValue = createValue(shortName, methricUnit, measureUnit, measure.getThresholdLowerSevere());
				break;
			case lowerWarning:
				pdkType = com.dynatrace.diagnostics.pdk.Threshold.Type.LowerWarning;
				pdkValue = createValue(shortName, methricUnit, measureUnit, measure.getThresholdLowerWarning());
				break;
			case upperSevere:
				pdkType = com.dynatrace.diagnostics.pdk.Threshold.Type.UpperSevere;
				pdkValue = createValue(shortName, methricUnit, measureUnit, measure.getThresholdUpperSevere());
				break;
			case upperWarning:
				pdkType = com.dynatrace.diagnostics.pdk.Threshold.Type.UpperWarning;
				pdkValue = createValue(shortName, methricUnit, measureUnit, measure.getThresholdUpperWarning());
				break;
			default:
				// no violation: fall back to the lower severe type with an empty value
				pdkType = com.dynatrace.diagnostics.pdk.Threshold.Type.LowerSevere;
				pdkValue = new Value30Impl();
				break;
		}
		final Threshold30Impl pdkThreshold = new Threshold30Impl(pdkType, pdkValue);
		return pdkThreshold;
	}

	/**
	 * Creates all instances of {@link IncidentRule} for an incident.
	 * 
	 * @return the incident rule
	 */
	private static IncidentRule createIncidentRule(RuleConfigReference ruleConfRef)
	{
		String ruleId;
		String ruleDescription;
		Condition30Impl condition;
		Sensitivity pdkSensitivity;
		// Without a rule reference, id and description become "-", the condition is empty, and
		// sensitivity is PerViolation with three default durations.
		if (ruleConfRef == null)
		{
			ruleId = "-";
			ruleDescription = "-";
			condition = new Condition30Impl();
			pdkSensitivity = new Sensitivity30Impl(Sensitivity.Type.PerViolation, new Duration30Impl(), new Duration30Impl(), new Duration30Impl());
		}
		else
		{
			// The rule id is the reference's key id, and the condition is the rule's condition
			// configs rendered as one string.
			ruleId = ruleConfRef.getKeyId();
			ruleDescription = ruleConfRef.getDataObjectReadOnly().getDescription();
			condition = new Condition30Impl(ruleConfRef.getDataObjectReadOnly().getRuleConditionConfigsAsString());
			pdkSensitivity = createSensitivity(ruleConfRef);
		}
		final IncidentRule30Impl pdkIncidentRule = new IncidentRule30Impl(ruleId, ruleDescription, condition, pdkSensitivity);
		return pdkIncidentRule;
	}

	/**
	 * Creates the {@link Sensitivity} of the given rule. <br>
	 * Only used by createIncidentRule().
	 */
	private static Sensitivity createSensitivity(RuleConfigReference ruleConfRef)
	{
		// Starts as Custom, so a server sensitivity constant that matches no case stays Custom.
		// userdefined maps to Custom explicitly.
		Sensitivity.Type sensitivityType = Sensitivity.Type.Custom;

		RuleIntervalConfig ruleIntervalConfig = ruleConfRef.getDataObjectReadOnly().getRuleIntervalConfig();
		RuleIntervalConfig.SensitivityType serverSensitivity = ruleIntervalConfig.getSensitivityType();
		switch (serverSensitivity)
		{
			case after60s:
				sensitivityType = Sensitivity.Type.After60s;
				break;
			case immediate:
				sensitivityType = Sensitivity.Type.Immediate;
				break;
			case low:
				sensitivityType = Sensitivity.Type.Low;
				break;
			case medium:
				sensitivityType = Sensitivity.Type.Medium;
				break;
			case perViolation:
				sensitivityType = Sensitivity.Type.PerViolation;
				break;
			case userdefined:
				sensitivityType = Sensitivity.Type.Custom;
				break;
		}

		// Each configured period is multiplied by 1000 before it becomes a duration, so a minimum
		// duration of 60 gives 60000. A negative value falls back to the default Duration30Impl.
		Duration30Impl mininumViolationDuration = ruleIntervalConfig.getMinDuration() >= 0 ? new Duration30Impl(ruleIntervalConfig.getMinDuration() * 1000) : new Duration30Impl();
		Duration30Impl retriggerMuteTime = ruleIntervalConfig.getSuppression() >= 0 ? new Duration30Impl(ruleIntervalConfig.getSuppression() * 1000) : new Duration30Impl();
		Duration30Impl violationGap = ruleIntervalConfig.getMinNonViolatedPeriod() >= 0 ? new Duration30Impl(ruleIntervalConfig.getMinNonViolatedPeriod() * 1000) : new Duration30Impl();

		return new Sensitivity30Impl(sensitivityType, mininumViolationDuration, retriggerMuteTime, violationGap);
	}

	@SuppressWarnings("unchecked")
	private static com.dynatrace.diagnostics.pdk.Measure createMeasure(MeasureReferenceInterface<?> measureRef, String profileName, IncidentRecord incidentRecord, AgentToGroupResolver agentToGroupResolver)
	{
		// The cast result is used without a null check, which relies on collectViolations having
		// filtered out null measures.
		final Measure measure = (Measure) measureRef.getDataObjectReadOnly();

		// get the name & description
		final String name = measureRef.getDisplayName(29);
		final String description = measure.getDescription();

		// Measures carry no additional info; this is always the empty string.
		final String additionalInfo = "";

		// get displayable values
		final String shortName = DisplayableUnits.getDisplayableUnit(incidentRecord.getCorrectUnitForAggregatorCount(measureRef.getId(), measure.getDisplayUnit())).getShortName();
		final Metric metric = createMetric(measureRef);
		final Source pdkSource = createSource(measureRef, profileName, agentToGroupResolver);
		final Unit metricDisplayUnit = measureRef.getMeasure().getMetric().getDisplayUnit();
		final Unit measureDisplayUnit = measureRef.getMeasure().getDisplayUnit();

		// All four thresholds are converted from the metric's display unit into the measure's
		// display unit, and each is labelled with the short name computed above.
		final Threshold30Impl pdkUpperSevere = new Threshold30Impl(Threshold.Type.UpperSevere, createValue(shortName, metricDisplayUnit, measureDisplayUnit, measure.getThresholdUpperSevere()));
		final Threshold30Impl pdkUpperWarning = new Threshold30Impl(Threshold.Type.UpperWarning, createValue(shortName, metricDisplayUnit, measureDisplayUnit, measure.getThresholdUpperWarning()));
		final Threshold30Impl pdkLowerWarning = new Threshold30Impl(Threshold.Type.LowerWarning, createValue(shortName, metricDisplayUnit, measureDisplayUnit, measure.getThresholdLowerWarning()));
		final Threshold30Impl pdkLowerSevere = new Threshold30Impl(Threshold.Type.LowerSevere, createValue(shortName, metricDisplayUnit, measureDisplayUnit, measure.getThresholdLowerSevere()));

		// get the tag values
		@SuppressWarnings({ "rawtypes" })
		Map tags = measureRef.getTags();
		// Tag values follow the map's iteration order. Null values stay null, others become their
		// toString text, and a null or empty map gives an empty list.
		List<String> tagValues = new ArrayList<String>();
		if (tags != null && !tags.isEmpty())
		{
			Object obj = null;
			for (Iterator it = tags.values().iterator(); it.hasNext();)
			{
				obj = it.next();
				tagValues.add((obj == null) ? null : obj.toString());
			}
		}

		String tagName = null;
		// Only transaction measures supply a tag name; for any other measure it stays null.
		TransactionMeasure trMeasure = IncidentRecordDescriptor.asTransactionMeasure(measureRef);
		if (trMeasure != null)
		{
			tagName = trMeasure.getTransactionName();
		}

		return new Measure30Impl(name, description, additionalInfo, shortName, metric, pdkSource, pdkUpperSevere, pdkUpperWarning, pdkLowerWarning, pdkLowerSevere, measureRef.getApplication(), tagValues, tagName);
	}

	private static Value30Impl createValue(String shortName, Unit from, Unit to, double value)
	{
		// Converts value from unit from into unit to and pairs it with shortName. The caller
		// chooses the label, so the label need not match the unit to.
		return new Value30Impl(UnitConverter.convert(from, to, value), shortName);
	}

	private static Source createSource(MeasureReferenceInterface<?> measureRef, String profileName, AgentToGroupResolver agentToGroupResolver)
	{
		final Measure<?> m = (Measure<?>) measureRef.getDataObjectReadOnly();

		Source pdkSource = null;
		// Measures in these five statistics metric groups are attributed to the server or a
		// collector rather than to an agent. The match is an exact comparison of the metric group
		// key id.
		if ("dynaTrace Server Statistics".equals(measureRef.getMetricGroupKeyId()) || "dynaTrace Collector Statistics".equals(measureRef.getMetricGroupKeyId()) || "dynaTrace Client Statistics".equals(measureRef.getMetricGroupKeyId())
				|| "dynaTrace Collector Job Center Statistics".equals(measureRef.getMetricGroupKeyId()) || "dynaTrace System Performance".equals(measureRef.getMetricGroupKeyId()))
		{
			// Collector and client measures become a collector source. Every other measure in
			// these groups becomes a server source named after the profile.
			if (m.getMetric() != null && (m.getMetric().getMeasureClass().equals(CollectorMeasure.class) || m.getMetric().getMeasureClass().equals(ClientMeasure.class)))
			{
				String collectorName;
				String collectorHost;
				Set<AgentGroupReference> sourceGroupReferences = m.getSourceGroupReferences();
				// The collector id is the key id of the first source group reference in the set's
				// iteration order. When there are no references, it is the all-agent-groups key
				// id.
				final String collectorId = sourceGroupReferences.isEmpty() ? ClientServerConstants.ALL_AGENT_GROUPS.getKeyId() : sourceGroupReferences.iterator().next().getKeyId();
				// The id is split at its first '@', so "c1@host1" gives name "c1" and host
				// "host1". An id without '@' becomes the name, with an empty host.
				final int indexOfAt = collectorId.indexOf('@');
				if (indexOfAt == -1)
				{
					collectorName = collectorId;
					collectorHost = "";
				}
				else
				{
					collectorName = collectorId.substring(0, indexOfAt);
					collectorHost = collectorId.substring(indexOfAt + 1, collectorId.length());
				}
				pdkSource = new CollectorSource30Impl(collectorName, collectorHost);
			}
			else
			{
				pdkSource = new ServerSource30Impl(profileName);
			}
		}
		else
		{
			// Monitor Measures
			if (m.getMeasureType() == MeasureType.MonitorMeasure)
			{
				// A monitor source carries only the agent name from the reference.
				String agentName = measureRef.getAgentName();
				pdkSource = new MonitorSource30Impl(agentName);
			}
			// AGENT DYNAMIC MEASURE
			else if (measureRef.isDynamic())
			{
				// A dynamic measure names one agent, so the source carries that agent's host and
				// resolved group name.
				final String agentName = measureRef.getAgentName();
				final String agentHost = measureRef.getAgentHost();
				final String agentGroupName = findAgentGroupName(agentName, agentHost, agentToGroupResolver);
				pdkSource = new AgentSource30Impl(agentName, agentHost, agentGroupName);
			}
			// AGENT STATIC MEASURE
			else
			{
				// Other measures list the key id of every source agent group. An empty set of
				// references gives a source with no groups.
				final Collection<String> groupNames = new HashSet<String>();
				for (AgentGroupReference agentGroupRef : m.getSourceGroupReferences())
				{
					groupNames.add(agentGroupRef.getKeyId());
				}
				pdkSource = new AgentGroupSource30Impl(groupNames);
			}
		}
		return pdkSource;
	}

	private static String findAgentGroupName(String agentName, String agentHost, AgentToGroupResolver agentToGroupResolver)
	{
		// The resolver must not be null. The result is the resolved group's display name, or an
		// empty string when no group is found.
		AgentGroupReference foundAgentGroupRef = agentToGroupResolver.findAgentGroupFor(agentName, agentHost);

		return foundAgentGroupRef == null ? "" : foundAgentGroupRef.getDisplayName();
	}

	private static Metric createMetric(MeasureReferenceInterface<?> measureRef)
	{
		// Requires the metric reference and its metric group reference to be set, as
		// collectViolations ensures. The unit short name comes from the metric's own display unit.
		final Measure m = (Measure) measureRef.getDataObjectReadOnly();
		return new Metric30Impl(m.getMetricReference().getKeyId(), 
								m.getMetric().getDescription(), 
								m.getMetricReference().getMetricGroupReference().getKeyId(), 
								DisplayableUnits.getDisplayableUnit(m.getMetric().getDisplayUnit()).getShortName());
	}
}
