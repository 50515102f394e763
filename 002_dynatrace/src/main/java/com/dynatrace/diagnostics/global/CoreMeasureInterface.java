package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;

import java.util.Collection;
import java.util.Set;

/**
 * A measure as the shared code sees it: its type, its type-specific configuration, the agent
 * groups it is taken for and the errors it detects.
 *
 * @param <T> the type of the measure's configuration
 */
public interface CoreMeasureInterface<T extends MeasureConfig> {

	MeasureType getMeasureType();

	T getConfig();

	boolean isValid();

	boolean isCalculateBaselines();

	boolean isCalculatePercentiles();

	boolean isChartable();

	Set<AgentGroupReference> getSourceGroupReferences();

	AgentGroupReference getFirstSourceGroupId();

	AgentGroupReference getFirstSourceGroupIdUnSynced();

	void setFirstSourceGroupId(AgentGroupReference id);

	void setSourceGroupIds(Collection<AgentGroupReference> groupIds);

	/**
	 * @return whether the measure is read over all agents
	 */
	boolean isAggregated();

	/**
	 * @return whether the measure is read over all applications
	 */
	boolean isApplicationAggregated();

	boolean isAggregateGroups();

	ErrorTransactionType getErrorType();

	void setErrorDetectType(ErrorTransactionType errorDetectType);
}
