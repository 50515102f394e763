/*
 * Decides whether a measure identifier or an incident passes an AgentFilterCriterion. Monitor
 * measures are checked by host only, and measures with neither host nor agent name always pass.
 * Other measures are checked against an explicit agent list, host and name patterns, or agent
 * groups. Group membership comes from the agent group provider for dynamic measures and from the
 * measure provider's stored measure otherwise, with a second try under the base agent name. The
 * generic overrides cast the criterion and delegate, and "all" mode skips filtering entirely.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.core.ci.util.TestMeasureUtil;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.dynatrace.diagnostics.sdk.analytics.AgentReferenceInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentGroupRef;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.AgentGroupProviderInterface;
import com.dynatrace.diagnostics.server.interfaces.LightweightMeasureProvider;
import com.dynatrace.diagnostics.server.shared.util.IncidentUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

class ChartAgentFilter extends GenericChartFilter
{
    private final AgentGroupProviderInterface agentGroupProvider;
    private final LightweightMeasureProvider  measureProvider;

    /**
     * Both providers are required, and a null fails here rather than at the first group lookup.
     */
    ChartAgentFilter(AgentGroupProviderInterface agentGroupProvider, LightweightMeasureProvider measureProvider)
    {
        this.agentGroupProvider = Objects.requireNonNull(agentGroupProvider);
        this.measureProvider = Objects.requireNonNull(measureProvider);
    }

    boolean isAllAgentsMode(AgentFilterCriterion filterCriterion)
    {
        return filterCriterion.getMode() == AgentFilterCriterion.AgentFilterMode.all;
    }

    boolean matchesAgentMeasure(LightweightUniqueMeasureIdentifier umi, AgentFilterCriterion filterCriterion, InfrastructureComponentIdProvider componentIdProvider,
                                MeasureReferenceInterface<?> measureReference)
    {
        String agentHost = umi.getAgentHost();

        // Monitor measures have no agent name to compare, so they are matched on host alone. An
        // empty host always passes.
        if (MeasureType.MonitorMeasure == umi.getMeasureType())
        {
            if (TextUtils.isNullOrEmpty(agentHost))
                return true;

            boolean result = true;
            // Only the agent-list and pattern modes can reject a monitor measure. The "all" mode
            // and the agent group mode both fall to the default and pass it.
            switch (filterCriterion.getMode())
            {
                case selectedAgents:
                    result = false;
                    for (AgentReferenceInterface refNext : filterCriterion.getSelectedAgents())
                    {
                        if (refNext.getHost().equals(agentHost))
                        {
                            result = true;
                            break;
                        }
                    }
                    break;
                case selectedAgentsByPattern:
                    result = filterCriterion.getAgentHostPattern().matches(agentHost);
                    break;
                default:
                    break;
            }
            return result;
        }

        String agentName = umi.getAgentName();
        // For example, host "-" with name "" passes at once, while host "h1" with name "-"
        // continues to the mode checks.
        if ((TextUtils.isNullOrEmpty(agentHost) || "-".equals(agentHost)) && (TextUtils.isNullOrEmpty(agentName) || "-".equals(agentName)))
        {
            // measure has no agent associated, so it can't be filtered out
            return true;
        }

        // Host performance measures belong to a host rather than an agent, so every mode below
        // compares only the host for them.
        boolean hostMeasure = (umi.getMeasureType() == MeasureType.HostPerformanceMeasure);

        boolean result = true;
        switch (filterCriterion.getMode())
        {
            case selectedAgents:
                // Starts false, so an empty selection rejects the measure. The loop overwrites
                // result on each agent and stops at the first match.
                result = false;
                for (AgentReferenceInterface refNext : filterCriterion.getSelectedAgents())
                {
                    if (hostMeasure)
                    {
                        result = refNext.getHost().equals(agentHost);
                    }
                    else
                    {
                        result = refNext.getHost().equals(agentHost) && refNext.getName().equals(agentName);
                    }
                    if (result)
                    {
                        break;
                    }
                }
                break;
            case selectedAgentsByPattern:
                if (hostMeasure)
                {
                    result = filterCriterion.getAgentHostPattern().matches(agentHost);
                }
                else
                {
                    // Agent measures must match both the host pattern and the name pattern.
                    result = filterCriterion.getAgentHostPattern().matches(agentHost) && filterCriterion.getAgentNamePattern().matches(agentName);
                }
                break;
            case selectedAgentGroups:
                result = matchesAgentName(umi, filterCriterion, hostMeasure);
                break;
            // The "all" mode lands here and passes everything.
            default:
                break;
        }
        return result;
    }

    /**
     * Tries the full agent name first and falls back to the base name from TestMeasureUtil.
     */
    private boolean matchesAgentName(LightweightUniqueMeasureIdentifier umi, AgentFilterCriterion filterCriterion, boolean hostMeasure)
    {
        if (matchesAgentGroups(umi.getAgentName(), umi, filterCriterion, hostMeasure))
            return true;

        return matchesUserDefinedAgentName(umi, filterCriterion, hostMeasure);
    }

    private boolean matchesUserDefinedAgentName(LightweightUniqueMeasureIdentifier umi, AgentFilterCriterion filterCriterion, boolean hostMeasure)
    {
        String userDefinedName = TestMeasureUtil.getBaseAgentName(umi.getAgentName());
        // When the base name equals the full name, the lookup would only repeat the failed one, so
        // the measure is rejected.
        if (Objects.equals(umi.getAgentName(), userDefinedName))
        {
            return false;
        }
        return matchesAgentGroups(userDefinedName, umi, filterCriterion, hostMeasure);
    }

    private boolean matchesAgentGroups(String agentName, LightweightUniqueMeasureIdentifier umi, AgentFilterCriterion filterCriterion, boolean hostMeasure)
    {
        Set<AgentGroupReference> agentGroups = new HashSet<>(1);
        // Dynamic measures ask the provider directly. A host measure takes every group of its
        // host, and an agent measure takes the single group of its host and name.
        if (umi.isDynamicMeasure() || umi.isDynamicMonitorMeasure())
        {
            if (hostMeasure)
            {
                agentGroups.addAll(agentGroupProvider.getAgentGroupReferences(umi.getSystemId(), umi.getAgentHost()));
            }
            else
            {
                agentGroups.add(agentGroupProvider.getAgentGroupReference(umi.getSystemId(), umi.getAgentHost(), agentName));
            }
        }
        else
        {
            // Static measures are looked up in the measure provider. An unknown measure is
            // rejected.
            UniqueMeasureIdentifierInterface uMEtric = measureProvider.getMeasure(umi);
            if (uMEtric == null)
            {
                return false;
            }
            // check if ALL agent groups if not see the groups and then check if selected criteria contains any of them or not
            if (ClientServerConstants.ALL_AGENT_GROUPS.equals(uMEtric.getMeasure().getFirstSourceGroupId()))
            {
                return true;
            }
            agentGroups.addAll(uMEtric.getMeasure().getSourceGroupReferences());
        }
        return containsAnyAgentGroup(agentGroups, filterCriterion.getSelectedAgentGroups());
    }

    /**
     * Passes when any selected group id equals the key id of any resolved group. Either side being
     * empty gives false.
     */
    private static boolean containsAnyAgentGroup(Set<AgentGroupReference> agentGroupReferences, AgentGroupRef[] criteria)
    {
        for (AgentGroupRef criterion : criteria)
        {
            for (AgentGroupReference agentGroup : agentGroupReferences)
            {
                if (criterion.getId().equals(agentGroup.getKeyId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to IncidentUtils, which also receives the agent group provider.
     */
    boolean matchesIncident(IncidentRecord violation, AgentFilterCriterion filterCriterion, InfrastructureComponentIdProvider componentIdProvider)
    {
        return IncidentUtils.matchesAgentFilter(violation, filterCriterion, agentGroupProvider);
    }

    @Override
    boolean matchesIncident(IncidentRecord violation, AbstractFilterCriterion filterCriterion, InfrastructureComponentIdProvider componentIdProvider)
    {
        // The cast assumes the generic filter only hands this class agent criteria. Any other
        // criterion type throws ClassCastException.
        return matchesIncident(violation, (AgentFilterCriterion)filterCriterion, componentIdProvider);
    }

    @Override
    boolean matchesDynamicMeasure(LightweightUniqueMeasureIdentifier umi, AbstractFilterCriterion filterCriterion, InfrastructureComponentIdProvider componentIdProvider,
                           MeasureReferenceInterface measureReference)
    {
        return matchesAgentMeasure(umi, (AgentFilterCriterion)filterCriterion, componentIdProvider, measureReference);
    }

    @Override
    boolean shouldSkipFiltering(AbstractFilterCriterion filterCriterion)
    {
        // In "all" mode the generic filter can skip matching altogether.
        return isAllAgentsMode((AgentFilterCriterion)filterCriterion);
    }
}
