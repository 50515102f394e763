/*
 * Receives metric events from agents, keyed by runtime ids, and books their typed values onto JMX
 * and PMI measures. For each entry, the container registered for the base runtime id supplies the
 * base measure. The entry then resolves either a per-agent dynamic measure or, for config-dynamic
 * entries, a sub-dynamic measure. A sub-dynamic measure is keyed by agent measure tags from the
 * tag provider and is created and subscribed when it does not yet exist. Values of non-dynamic
 * base measures are collected during the event, and rate measures are then computed from those
 * values as dividend divided by divisor times 100.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.agentmeasuretagcenter.AgentMeasureTagProvider;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MeasureUuidBasedMetricEventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.AbstractRateMeasure;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.JmxMeasureConfig;
import com.dynatrace.diagnostics.global.PmiMeasureConfig;
import com.dynatrace.diagnostics.agent.shared.TypedMeasureValue;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class PluginAwareJmxPmiAnalyzer
		extends
		AbstractMultiGroupAnalyzer<MeasureUuidBasedMetricEventRecord, DynamicMeasureRegistry>
{

	/**
	 * Read on every booking in recordValue; when set, each value booked to a resolved measure is
	 * logged.
	 */
	private static final DebugFlag debugFlag =
			DebugFlagUtils.getBooleanFlag(
					"com.dynatrace.diagnostics.debugRealtimePluginAwareJmxPmiPerfMonEventAnalyzer",
					false);


	public PluginAwareJmxPmiAnalyzer(AnalyzerContext context, String name,
			IncidentRuleEngineInterface irc, AgentMeasureTagProvider tagProvider,
			DeltaGeneratorSupport deltaSupport)
	{
		super(context, name, irc, "com.dynatrace.diagnostics.pdk.agentmetricgroup",
				tagProvider, deltaSupport);
	}


	@Override
	protected void handleEvent(EventRecord eventRecord)
	{
		// Events of any other type are dropped after a FINE log entry.
		if (!(eventRecord instanceof MeasureUuidBasedMetricEventRecord))
		{
			logger.log(Level.FINE, "Received eventRecord of invalid type: "
					+ eventRecord.getClass());
			return;
		}

		analyzeMetricEventRecord((MeasureUuidBasedMetricEventRecord) eventRecord);
	}


	@SuppressWarnings("unchecked")
	private void analyzeMetricEventRecord(MeasureUuidBasedMetricEventRecord eventRecord)
	{
		if (eventRecord == null)
			return;

		List<MeasureUuidBasedMetricEventRecord.ConfigurationDynamicEntry> measures =
				eventRecord.getMeasures();
		if ((measures == null) || measures.isEmpty())
			return;

		// When true, no tags are resolved, cached sub-dynamic measures are removed for each entry,
		// and config-dynamic entries are skipped.
		final boolean fastPathOnly;
		Map<?, ?> allAgentMeasureTags = null;
		Map<Integer, Map<String, String>> baseMeasureTags = null;
		Map<String, String> subMeasureTags = null;
		AgentInfo _agentInfo = null;

		// sub measures are only resolved when the tag provider knows the agent's measure tags
		if (eventRecord.containsSubMeasures())
		{
			// The assignments inside the condition run left to right and stop at the first true
			// test, so _agentInfo and allAgentMeasureTags are set only as far as evaluation gets.
			if ((tagProvider == null)
					|| (eventRecord.getAgentRecord() == null)
					|| ((allAgentMeasureTags =
							tagProvider.getAllAvailableAgentMeasureTags(_agentInfo =
									eventRecord.getAgentRecord().createAgentInfo())) == null))
			{
				fastPathOnly = true;
			}
			else
			{
				fastPathOnly = false;
			}
		}
		else
		{
			_agentInfo =
					(eventRecord.getAgentRecord() == null) ? null : eventRecord.getAgentRecord()
							.createAgentInfo();

			fastPathOnly = true;
		}


		final AgentInfo agentInfo = _agentInfo;
		// These flags and the tag maps carry over from one entry to the next, so a sub entry uses
		// the tags found by the last base entry before it in the list.
		boolean baseTagsMissing = true;
		boolean subTagsMissing = true;

		// The map is created only when rate containers exist; otherwise it stays null and
		// recordValue collects nothing.
		final Map<MeasureReferenceInterface<?>, Double> currentContainersByMeasure =
				(containersByMeasure
						.isEmpty()) ? null
						: new HashMap<MeasureReferenceInterface<?>, Double>(measures.size());

		final AgentRecord agentRecord = eventRecord.getAgentRecord();
		final long timestamp = eventRecord.getTimestampForRta();
		
		for (MeasureUuidBasedMetricEventRecord.ConfigurationDynamicEntry entry : measures)
		{
			if (entry == null)
				continue;

			final int uuid = entry.getBaseRtId();
			final int subUuid = entry.getSubRtId();

			final TypedMeasureValue measureData = entry.getMeasurementValue();

			if (measureData == null)
				continue;

			// type 0: value of unknown type
			if (measureData.getType() == 0)
			{
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "Measurement with "
							+ "for measure with runtime id '" + uuid + "' has unknown type");
				continue;
			}

			if (!fastPathOnly)
			{
				if (!entry.isConfigDynamicMeasurement() && entry.subMeasuresForBaseRtIdAvailable())
				{
					// The base tag map is looked up by base runtime id; if it is missing, an
					// update for that base is requested and baseTagsMissing stays true, so the
					// following sub entries find no tags.
					baseTagsMissing = (allAgentMeasureTags != null)
							&& ((baseMeasureTags =
									(Map<Integer, Map<String, String>>) allAgentMeasureTags.get(uuid)) == null);
					if (baseMeasureTags == null)
						tagProvider.updateAgentMeasureTagsForBaseMeasure(agentInfo, uuid);
				}
				else
				{
					// Sub entries look up their tags by sub runtime id in the current base map; an
					// unknown sub id requests an update only for config-dynamic entries.
					subTagsMissing = true;
					if (!baseTagsMissing && (tagProvider != null)
							&& (allAgentMeasureTags != null) && (baseMeasureTags != null))
					{
						subMeasureTags = baseMeasureTags.get(subUuid);
						if (subMeasureTags != null)
							subTagsMissing = false;
						else if (entry.isConfigDynamicMeasurement())
							tagProvider.updateAgentMeasureTagsForSubMeasure(agentInfo, uuid, subUuid);
					}
				}
			}

			// config dynamic sub measures need their tags to build the key
			if (entry.isConfigDynamicMeasurement() && subTagsMissing)
				continue;

			// Entries without a container, without a parent measure in it, or without agent info
			// are dropped.
			DynamicMeasureRegistry mr = containersByRuntimeId.get(uuid);

			MeasureReferenceInterface baseRef = (mr == null) ? null : mr.getParentMeasure();

			if ((mr == null) || (baseRef == null) || (agentInfo == null))
			{
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE,
							"No measure subscription found for received uuid: " + uuid);
				continue;
			}

			if (fastPathOnly)
				mr.removeMatchingSubDynamicMeasure(agentInfo.getAgentId(), uuid);

			MeasureReferenceInterface recordMeasure = null;

			if (entry.isConfigDynamicMeasurement())
			{
				// Sub-dynamic measures are cached per agent id, base runtime id and sub runtime
				// id; on a miss the key is the base key id followed by the tag contribution, so
				// base "K" with contribution "X" gives "KX".
				recordMeasure = mr.getSubDynamicMeasure(agentInfo.getAgentId(), uuid, subUuid);

				if (recordMeasure == null)
				{
					String keyId = joinKeyIds(baseRef.getKeyId(),
							getSubDynamicKey(baseRef, subMeasureTags));

					if (keyId == null)
						continue;

					// This identifier is built from the base reference's attributes with the new
					// key and agent name and host, so an existing measure can be found before a
					// clone is made.
					LightweightUniqueMeasureIdentifier umi =
							new LightweightUniqueMeasureIdentifier(this.systemIdProvider
									.getSystemId(), keyId, agentInfo.getName(), agentInfo.getHost(),
									baseRef.getMetricKeyId(), baseRef.getMetricSimpleDisplayName(),
									baseRef.getMetricGroupKeyId(), baseRef.getKeyId(), baseRef
											.getCollectorId(), baseRef.getApplication(), baseRef
											.getMeasureType(), baseRef.getTags());

					final UniqueMeasureIdentifierInterface umii = this.measureCenter.getMeasure(umi);

					if (umii != null)
						recordMeasure = umii.getMeasureReference();
					else
					{
						// If subscription returns null, recordMeasure stays null, that null is
						// cached below, and only the base measure receives values.
						MeasureReferenceInterface clone = baseRef.cloneForNewDynamicMeasure();
						clone.setKeyId(keyId);
						clone.setAgentName(agentInfo.getName());
						clone.setAgentHost(agentInfo.getHost());
						clone.getMeasure().setFirstSourceGroupIdUnSynced(
								(agentRecord.getAgentGroup() == null) ? ClientServerConstants.ALL_AGENT_GROUPS
										: agentRecord.getAgentGroup());

						applyMeasureTags(clone, subMeasureTags);

						final UniqueMeasureIdentifierInterface registrationResult;
						if ((registrationResult =
								this.subscribeMeasure(clone, true)) != null)
						{
							recordMeasure = registrationResult.getMeasureReference();
						}
					}

					mr.addSubDynamicMeasure(agentInfo.getAgentId(), uuid, subUuid, recordMeasure);
				}
			}
			else
			{
				// The shared queryMeasureKey is refilled for this agent with "<all-applications>"
				// and the base collector id before the per-agent dynamic measure is fetched.
				queryMeasureKey.fromAgentRecord(eventRecord.getAgentRecord(), null, "<all-applications>");
				queryMeasureKey.setCollectorId(baseRef.getCollectorId());
				recordMeasure = mr.getDynamicMeasureByMeasureKey(queryMeasureKey);
			}

			// type 4: double, type 7: long, type 11: milliseconds booked as seconds
			if (measureData.getType() == 4)
				recordValue(agentRecord, currentContainersByMeasure, measureData
						.getDoubleValue(), baseRef, recordMeasure, timestamp);
			if (measureData.getType() == 7)
				recordValue(agentRecord, currentContainersByMeasure, measureData.getLongValue(),
						baseRef, recordMeasure, timestamp);
			if (measureData.getType() == 11)
				recordValue(agentRecord, currentContainersByMeasure, measureData.getLongValue()
						/ 1000.0d, baseRef, recordMeasure, timestamp);
		}

		// rate measures are computed from the dividend and divisor values booked above
		if (!containersByMeasure.isEmpty() && (currentContainersByMeasure != null)
				&& !currentContainersByMeasure.isEmpty())
		{
			for (Map.Entry<MeasureReferenceInterface<?>, DynamicMeasureRegistry> entry : containersByMeasure
					.entrySet())
			{
				// The cast assumes every key of containersByMeasure holds an AbstractRateMeasure.
				final AbstractRateMeasure rm = (AbstractRateMeasure) entry.getKey().getDataObjectReadOnly();
				final Double dividend = currentContainersByMeasure.get(rm.getDividend());
				final Double divisor = currentContainersByMeasure.get(rm.getDivisor());
				// Both parts must have been booked in this event as non-dynamic base values; for
				// example a dividend of 30 and a divisor of 120 give 25.0, and a zero divisor is
				// skipped.
				if ((dividend == null) || (divisor == null) || (divisor == 0.0))
					continue;

				final DynamicMeasureRegistry rateContainer = entry.getValue();
				final MeasureReferenceInterface rateReference =
						(rateContainer == null) ? null : rateContainer.getParentMeasure();
				if ((rateContainer == null) || (rateReference == null))
					continue;

				double data = (dividend / divisor) * 100d;

				MeasureReferenceInterface dm =
						rateContainer.getDynamicMeasureByMeasureKey(queryMeasureKey.fromAgentRecord(eventRecord
								.getAgentRecord(), null, "<all-applications>"));

				// The rate value is booked on the rate's parent measure and, when a per-agent
				// measure exists, on that measure too.
				recordMeasureValue(data, rateReference, eventRecord.getAgentRecord(), rateReference,
						dm != null, timestamp);

				if (dm != null)
					recordMeasureValue(data, dm, eventRecord.getAgentRecord(), rateReference, true,
							timestamp);
			}
		}
	}


	/**
	 * Copies the tags into the PMI or JMX tag map of the clone's config; other measure types and a
	 * null data object leave it unchanged.
	 */
	private void applyMeasureTags(MeasureReferenceInterface<?> mri,
			Map<String, String> subDynamicMeasureKeys)
	{
		CoreMeasureInterface measure;
		switch (mri.getMeasureType())
		{
			case PmiMeasure:
				measure = (CoreMeasureInterface) mri.getDataObjectReadOnly();
				if (measure == null)
					return;
				((PmiMeasureConfig) measure.getConfig()).getPmiTags().putAll(
						subDynamicMeasureKeys);
				break;
			case JmxMeasure:
				measure = (CoreMeasureInterface) mri.getDataObjectReadOnly();
				if (measure == null)
					return;
				((JmxMeasureConfig) measure.getConfig()).getJmxTags().putAll(subDynamicMeasureKeys);
				break;
			default:
		}
	}


	private String joinKeyIds(String baseKey, String plugInDynamicKey)
	{
		// Joins the two keys with no separator; null when either part is null.
		return ((baseKey == null) || (plugInDynamicKey == null)) ? null : baseKey
				+ plugInDynamicKey;
	}


	/**
	 * A measure type other than PMI or JMX yields null, which makes joinKeyIds null and skips the
	 * entry.
	 */
	private String getSubDynamicKey(MeasureReferenceInterface<?> ref,
			Map<String, String> dynamicMeasureKeysTable)
	{
		switch (ref.getMeasureType())
		{
			case PmiMeasure:
				return PmiMeasureConfig.getSubDynamicKeyContribution(dynamicMeasureKeysTable);
			case JmxMeasure:
				return JmxMeasureConfig.getSubDynamicKeyContribution(dynamicMeasureKeysTable);
			default:
				return null;
		}
	}


	private void recordValue(AgentRecord agentRecord,
			Map<MeasureReferenceInterface<?>, Double> currentDelta, double value,
			MeasureReferenceInterface<?> baseRef, MeasureReferenceInterface<?> parentRef, long timestamp)
	{
		if (debugFlag.getValue() && (parentRef != null))
		{
			log.info("booking value: " + value + " measure: " + parentRef.stringify());
		}

		// The base measure always receives the value and is told whether a resolved measure
		// exists; the resolved measure is then booked with the base reference passed alongside.
		recordMeasureValue(value, baseRef, agentRecord, baseRef, parentRef != null, timestamp);
		if (parentRef != null)
			recordMeasureValue(value, parentRef, agentRecord, baseRef, true, timestamp);
		// Only non-dynamic base values are collected for rates; a second value for the same base
		// in one event overwrites the first.
		if ((currentDelta != null) && !baseRef.isDynamic())
			currentDelta.put(baseRef, value);
	}

}
