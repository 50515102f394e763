package com.dynatrace.diagnostics.portlets.diagnostics.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Static helpers only. The private constructor blocks instantiation.
 */
public class IncidentUiUtils
{
	private IncidentUiUtils()
	{
	}

	/**
	 * Placeholder for an absent value. IncidentTableConfig also returns it for a missing end time.
	 */
	public static final String NULL_VALUE = "-";

	/**
	 * This method can be used to determine all Dynamic Measures which are related to a parent static Measure.
	 * The method returns a Map where the Key is the parent Measure and the Value a Collection of all related
	 * sub measures.
	 *
	 * @param incidentRecord
	 * @return
	 */
	public static Map<Entry<MeasureReferenceInterface<?>, Double>,
			Collection<Entry<MeasureReferenceInterface<?>, Double>>> extractParentChildMeasureRelationships(final IncidentRecord incidentRecord)
	{
		final Map<Entry<MeasureReferenceInterface<?>, Double>, Collection<Entry<MeasureReferenceInterface<?>, Double>>>
			parentMeasureToDynamicMeasureMap = new HashMap<Entry<MeasureReferenceInterface<?>, Double>, Collection<Entry<MeasureReferenceInterface<?>, Double>>>();

		final Map<MeasureReferenceInterface<?>, Double> measurements = incidentRecord.getMeasurements();
		for (final Entry<MeasureReferenceInterface<?>, Double> entry : measurements.entrySet())
		{
			// Only dynamic-config and aggregated measures become keys. Other measures, including
			// the dynamic children themselves, appear only inside value collections. Children are
			// matched by parent key id, which scans all measurements once per dynamic-config
			// measure.
			if (entry.getKey().isDynamicConfig())
			{
				final Collection<Entry<MeasureReferenceInterface<?>, Double>> childMeasures = new HashSet<Entry<MeasureReferenceInterface<?>, Double>>();

				// Search in all Measures if dynamicMeasure is child of the current entry.
				for (final Entry<MeasureReferenceInterface<?>, Double> e2 : measurements.entrySet())
					if (e2.getKey().isDynamic() && entry.getKey().getKeyId().equals(e2.getKey().getParentKeyId()))
						childMeasures.add(e2);

				parentMeasureToDynamicMeasureMap.put(entry, childMeasures);
			}
			else if (entry.getKey().isAggregated())
			{
				// An aggregated measure gets an empty child set, so callers fall back to the
				// measure's own sources.
				final Collection<Entry<MeasureReferenceInterface<?>, Double>> childMeasures = new HashSet<Entry<MeasureReferenceInterface<?>, Double>>(0);
				parentMeasureToDynamicMeasureMap.put(entry, childMeasures);
			}
		}

		return parentMeasureToDynamicMeasureMap;
	}

	/**
	 * This method returns a comma separated String of all Agent Group names bound to the given Measure.
	 * If the Measure is dynamic the host name and agent name of the related Agent is resolved instead
	 * of the assigned Agent Group.
	 *
	 * @param measureReference
	 * @return
	 */
	public static String getSourcesAsString( final MeasureReferenceInterface<?> measureReference)
	{
		final StringBuilder sb = new StringBuilder();
		if (measureReference == null)
		{
			sb.append("-");
		}
		else
		{
			// A dynamic measure shows its agent as "name@host", for example "agent1@hostA".
			if(measureReference.isDynamic())
			{
				sb.append(measureReference.getAgentName()).append("@").append(measureReference.getAgentHost());
			}
			else
			{
				//Iterate through agent group references and extracts keys.
				for (final Iterator<AgentGroupReference> it = measureReference.getMeasure().getSourceGroupReferences().iterator(); it.hasNext(); )
				{
					final AgentGroupReference agentGroupReference = it.next();
					// Group key ids are joined with ", ". A measure with no source groups gives an
					// empty string.
					sb.append(agentGroupReference.getKeyId());

					if(it.hasNext())
						sb.append(", ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * This method returns a String representation of the duration of the given IncidentRecord IFF it is closed.
	 * Otherwise it returns '-' which is also the case if the duration is <= 0.
	 *
	 * @param incidentRecord
	 * @return
	 */
	public static String getDurationAsString(final IncidentRecord incidentRecord)
	{
		final String duration;
		// An open incident shows "-" however long it has run.
		if (incidentRecord.isClosed())
		{
			// The cast drops fractional seconds, so a closed incident shorter than one second
			// shows "-". For example, 0.8 s becomes 0.
			final long durationInSeconds = (long) incidentRecord.getDurationSecs();
			if(durationInSeconds <= 0)
				duration = NULL_VALUE;
			else
				duration = UiUtils.replaceEmpty(UiUtils.formatDuration(durationInSeconds));
		}
		else
		{
			duration = NULL_VALUE;
		}
		return duration;
	}

	/**
	 * This method returns the name of the recorded Session associated with the Incident. If no Session has been
	 * recorded it returns '-'.
	 *
	 * @param incidentRecord
	 * @return
	 */
	public static String getRecordedSessionName(final IncidentRecord incidentRecord)
	{
		final String recordedSessionName;
		if (incidentRecord.getRecordedSessionReference() != null)
		{
			recordedSessionName = incidentRecord.getRecordedSessionReference().getAlias();
		}
		else
		{
			recordedSessionName = NULL_VALUE;
		}
		return recordedSessionName;
	}

	/**
	 * This method resolves the RuleConfig for the given RuleConfigReference. If the ruleConfigReference does not
	 * resolve when accessing its dataObjectReadOnly, the RuleConfig is resolved through the viewer's
	 * IncidentDataProvider.
	 *
	 * @param ruleConfigReference
	 * @param viewer
	 * @return
	 */
	public static RuleConfig resolveRuleConfig(final RuleConfigReference ruleConfigReference, final AbstractPortletViewer<?, ?> viewer)
	{
		// The reference's own data object is used first. The provider is asked only when that is
		// null and a viewer is given. ruleConfigReference must not be null.
		RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();
		if (ruleConfig == null && viewer != null)
		{
			// The viewer's data provider must be an IncidentDataProvider, or this cast throws
			// ClassCastException.
			final IncidentDataProvider dataProvider = (IncidentDataProvider) viewer.getDataProvider();
			if (dataProvider != null)
				ruleConfig = dataProvider.resolveRuleConfig(ruleConfigReference);
		}
		// Still null if neither the reference nor the provider resolves the rule.
		return ruleConfig;
	}
}
