/*
 * Turns each finished execution path into business transaction results. analyze first seeds the
 * path's CPU and wall-clock durations under the transaction measures that findUmis returns for
 * each configured transaction, then merges in the incoming measurements. It then runs
 * checkTransactionConfig on every resolvable configuration. Each match is attached to the path and
 * recorded under the measures for that transaction's name, with a bracketed group suffix when
 * grouping produced one. findUmis writes the agent, host, transaction name and source group into
 * shared query objects before every lookup, so they always hold the values of the most recent
 * call.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig.FunctionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

/**
 * Evaluates the business transaction configurations of the application profile against the
 * measurements of an execution path, attaches the matching transactions to the path and records
 * the transaction measurements.
 */
public class RealtimeBusinessTransactionAnalyzer extends RealtimeAbstractAnalyzer
{
	// dummy values during subscription
	private TransactionMeasure queryMeasure = new TransactionMeasure();
	/**
	 * Template reference around queryMeasure; findUmis sets its agent name and host, and sets
	 * queryMeasure's transaction name and source group, before it calls measureLookUpValues and
	 * matches candidates against them.
	 */
	private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
	/**
	 * Filled in by findUmis with key, parent key, metric and metric group to ask the measure
	 * center whether a dynamic measure for a transaction name is already subscribed.
	 */
	private UniqueMeasureIdentifier queryUmi = null;
	
	// never changing values
	private MetricGroupReference metricGroupReference = null;
	
	// changing values
	private ApplicationConfig applicationProfileConfig = null;
	
	public RealtimeBusinessTransactionAnalyzer(Aggregator timeSeriesCenter, SystemIdAware systemIdProvider, MetricGroupReference metricGroup,
			ApplicationConfig applicationProfileConfig, MeasureCenterInterface measureCenter) 
	{
		super(timeSeriesCenter, systemIdProvider, "Business Transactions", measureCenter);
		this.metricGroupReference = metricGroup;
		this.applicationProfileConfig = applicationProfileConfig;
		// Needs the system id from the provider at construction time, so the provider must already
		// be able to answer it.
		queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), this.queryMeasureReference);
	}

	/**
	 * The start, end and per-node callbacks do nothing here; all work happens in analyze, which
	 * receives the whole path together with the measurements already collected for it.
	 */
	@Override
	public void analyzeExecPathStart(RootExecPath execPath) 
	{
	}

	@Override
	public void analyzeExecPathEnd() 
	{
	}

	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) 
	{
	}
	
	public void analyze(Map<UniqueMeasureIdentifier, StatCounter> measurements, RootExecPath execPath) 
	{
		// With no transactions configured, the method returns before any lookup or dynamic
		// subscription happens.
		if (this.applicationProfileConfig.getTransactionConfigs().size() == 0)
    	{
    		return;
    	}
		
		String agentName = null;
		String agentHostName = null;
		// Without a tag agent, agent name and host stay null and the source group falls back to
		// all agent groups; an agent without a group also keeps that fallback.
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS; // default
		if (execPath.getTagAgent() != null) 
		{
			agentName = execPath.getTagAgent().getName();
			agentHostName = execPath.getTagAgent().getHostName();
			if (execPath.getTagAgent().getAgentGroup() != null)
			{
				sourceGroupId = execPath.getTagAgent().getAgentGroup();
			}
		}
		
		// First pass: for every configured transaction key, look up its measures and seed the path
		// durations so that filters and evaluations can refer to them like any other measurement.
		Map<UniqueMeasureIdentifier, StatCounter> timeMeasurements = new HashMap<UniqueMeasureIdentifier, StatCounter>();
		for (TransactionConfigReference transactionConfig : this.applicationProfileConfig.getTransactionConfigs()) 
		{
			List<UniqueMeasureIdentifier> umis = findUmis(agentName, agentHostName, transactionConfig.getKeyId(), sourceGroupId);
			for (UniqueMeasureIdentifier umi : umis) 
			{
				if (umi == null)
				{
					continue;
				}
				// A negative duration counts as unavailable: a path with duration 120 and CPU
				// duration -1 only gets a "Duration" entry.
				if ((execPath.getCPUDuration() >= 0.0) && ("CPU Duration".equals(umi.getMeasureReference().getMetricKeyId()))) 
				{
					timeMeasurements.put(umi, new StatCounter(execPath.getCPUDuration()));
				} 
				else if (execPath.getDuration() >= 0.0 && "Duration".equals(umi.getMeasureReference().getMetricKeyId()))
				{
					timeMeasurements.put(umi, new StatCounter(execPath.getDuration()));
				}
			}
		}
		// Added after seeding, so an incoming measurement with the same identifier replaces the
		// seeded duration.
		timeMeasurements.putAll(measurements);
		
		for (TransactionConfigReference transactionConfigReference : this.applicationProfileConfig.getTransactionConfigs()) 
		{
			// References whose configuration object cannot be resolved are skipped.
			TransactionConfig transactionConfig = transactionConfigReference.getDataObjectReadOnly();
			if (transactionConfig == null)
			{
				continue;
			}
			TransactionCheckData transactionCheckData = this.checkTransactionConfig(timeMeasurements, transactionConfig);
			// The evaluation value starts at -1.0, so a configuration without an evaluate step, or
			// one whose evaluated value is negative, is neither attached nor recorded.
			if (transactionCheckData == null || transactionCheckData.getValue() < 0.0)
			{
				continue;
			}
			
			this.attachBusinessMetricData(execPath, transactionCheckData, transactionConfigReference);

			// Example: key "Checkout" with group criteria "EU;gold" becomes "Checkout [EU;gold]",
			// and findUmis may subscribe dynamic measures under that name.
			StringBuilder transactionConfigName = new StringBuilder(transactionConfigReference.getKeyId());
			if (transactionCheckData.getGroupCriteria() != null && transactionCheckData.getGroupCriteria().length() > 0) 
			{
				transactionConfigName.append(" [").append(transactionCheckData.getGroupCriteria()).append("]");
			}
			
			List<UniqueMeasureIdentifier> umis = findUmis(agentName, agentHostName, transactionConfigName.toString(), sourceGroupId);
			for (UniqueMeasureIdentifier umi : umis) 
			{
				if (umi == null)
				{
					continue;
				}
				if (umi.getMeasureReference().getMeasure() == null)
				{
					continue;
				}
				// "Value" measures always receive the evaluated value; "Duration" and "CPU
				// Duration" measures receive it only when the evaluated measure is itself that
				// metric.
				if ("Value".equals(umi.getMeasureReference().getMetricKeyId()))
				{
					this.addPathMeasurement(umi, transactionCheckData.value);
				} 
				else if ((RealtimeUtils.checkTransactionMeasureForMetric(transactionCheckData.getMeasure(), "Duration")) && ("Duration".equals(umi.getMeasureReference().getMetricKeyId())))
				{
					this.addPathMeasurement(umi, transactionCheckData.getValue());
				}
				else if ((RealtimeUtils.checkTransactionMeasureForMetric(transactionCheckData.getMeasure(), "CPU Duration")) && ("CPU Duration".equals(umi.getMeasureReference().getMetricKeyId())))
				{
					this.addPathMeasurement(umi, transactionCheckData.getValue());
				}
			}
		}
	}
	
	/**
	 * Walks the data configurations in order and rejects with null as soon as a step fails.
	 * Otherwise it returns the evaluated value, the ";"-joined group values and the evaluate
	 * measure reference.
	 */
	private TransactionCheckData checkTransactionConfig(Map<UniqueMeasureIdentifier, StatCounter> measurements, TransactionConfig transactionConfig) 
	{
		double evaluationValue = -1.0;
		MeasureReference<?> evaluationMeasureReference = null;
		boolean isFilter = false;
		boolean isGroup = false;
		boolean isEval = false;
		// The found flags start true so that a step of another kind passes the checks. A filter or
		// group step resets its flag to false until a matching measurement is seen.
		boolean filterMeasureFound = true;
		boolean anyFilterMeasureFound = false;
		boolean groupMeasureFound = true;
		boolean isFilterMatching = true;
		// Holds the concatenator of the previous filter step; it decides how the next filter
		// result combines. It starts as "and" so the first filter is ANDed into the initial true.
		ConcatenatorType lastConcat = ConcatenatorType.and;

		StringBuilder groupCriteria = new StringBuilder();
		
		for (TransactionDataConfig transactionDataConfig : transactionConfig.getTransactionDataConfigs()) 
		{
			switch (transactionDataConfig.getFunction()) 
			{
				case evaluate:
					isEval = true;
					break;
				case filter:
					isFilter = true;
					filterMeasureFound = false;
					break;
				case group:
					isGroup = true;
					groupMeasureFound = false;
					break;
			}
			
			// Linear scan of every measurement for one whose measure reference equals the step's
			// reference.
			for (Entry<UniqueMeasureIdentifier, StatCounter> entry : measurements.entrySet()) 
			{
				UniqueMeasureIdentifier umi = entry.getKey();
				if (!umi.getMeasureReference().equals(transactionDataConfig.getMeasureReference())) 
				{
					continue;
				}
				
				StatCounter measurement = entry.getValue();
				if (transactionDataConfig.getFunction() == FunctionType.evaluate) 
				{
					evaluationMeasureReference = umi.getMeasureReference();
					// The first matching measurement wins; its value is reduced by the step's
					// aggregation and the scan stops.
					evaluationValue = RealtimeUtils.getTransactionMeasurement(measurement, transactionDataConfig.getAggregation());					
					break;
				} 
				else if (transactionDataConfig.getFunction() == FunctionType.group) 
				{
					// Only counters of exactly the MeasurementRecord class carry a group value;
					// the first such match per group step is appended and the scan then stops via
					// the break below.
					if (measurement.getClass() != MeasurementRecord.class)
					{
						continue;
					}
					groupCriteria.append(((MeasurementRecord)measurement).getGroup()).append(";");
					groupMeasureFound = true;
				} 
				else if (transactionDataConfig.getFunction() == FunctionType.filter) 
				{
					// A filter measure without an active threshold counts as found but contributes
					// nothing, and it does not set anyFilterMeasureFound.
					if (!umi.getMeasureReference().getMeasure().isThresholdActive()) 
					{
						if (this.localLog.isLoggable(Level.FINE)) 
						{
							this.localLog.fine("skipping transaction filter " + transactionDataConfig.getMeasure() + " without threshold defined");
						}
						filterMeasureFound = true;
						continue;
					}
					anyFilterMeasureFound = true;
					filterMeasureFound = true;
					
					if (lastConcat == ConcatenatorType.and) 
					{
						// Example: filter A joined by "or" is not violated, so the result becomes
						// true && false = false. Filter B is then combined as false ||
						// violated(B), so B alone can make the transaction match.
						isFilterMatching = isFilterMatching && RealtimeUtils.isTransactionThresholdViolated(measurement, umi, transactionDataConfig.getAggregation());
					} 
					else if (lastConcat == ConcatenatorType.or) 
					{
						isFilterMatching = isFilterMatching || RealtimeUtils.isTransactionThresholdViolated(measurement, umi, transactionDataConfig.getAggregation());
					}
					
					lastConcat = transactionDataConfig.getConcatenator();
					
					// Scanning continues while the combined result is true or the next join is not
					// "and"; it stops only when the result is false and must stay false.
					if (isFilterMatching || lastConcat != ConcatenatorType.and) 
					{
						continue;
					}
				}
				else
				{
					continue;
				}
				break;
			}
			
			if(isFilter && !filterMeasureFound) 
			{
				// A missing filter measure is tolerated when this step is joined by "or" to the
				// next one. When the previous join is "and", the whole configuration is rejected.
				if (transactionDataConfig.getConcatenator() == ConcatenatorType.or) 
				{
					lastConcat = ConcatenatorType.or;
					continue;
				} 
				else if (lastConcat == ConcatenatorType.and) 
				{
					return null;
				}
			} 
			// Rejects as soon as the evaluate measure is missing, a group measure is missing, or a
			// found filter does not match and is not joined by "or" to a later filter.
			if ((isEval && evaluationMeasureReference == null) || (isGroup && !groupMeasureFound) || (isFilter && filterMeasureFound && !isFilterMatching && lastConcat != ConcatenatorType.or)) 
			{
				return null;
			}
		}
		// When filters are configured, at least one must have an active threshold and the combined
		// filter result must match.
		if (isFilter && (!anyFilterMeasureFound || !isFilterMatching))
		{
			return null;
		}
		
		if (groupCriteria.length() != 0)
		{
			// Drops the trailing separator, e.g. "EU;gold;" becomes "EU;gold"; without groups the
			// criteria stay empty.
			return new TransactionCheckData(evaluationValue, groupCriteria.substring(0, groupCriteria.length()-1), evaluationMeasureReference);
		}
		else
		{
			return new TransactionCheckData(evaluationValue, groupCriteria.toString(), evaluationMeasureReference);
		}
	}
	
	/**
	 * Packs the check result and the configuration reference into a BusinessTransactionData and
	 * appends it to the path's business transactions.
	 */
	private void attachBusinessMetricData(RootExecPath execPath, TransactionCheckData transactionCheckData, TransactionConfigReference transactionConfig) 
	{
		BusinessTransactionData transactionMetricData = null;
		
		transactionMetricData = new BusinessTransactionData();
		transactionMetricData.setTransactionConfig(transactionConfig);
		transactionMetricData.setMeasure(transactionCheckData.getMeasure());
		transactionMetricData.setValue(transactionCheckData.getValue());
		transactionMetricData.setGroup(transactionCheckData.getGroupCriteria());
		execPath.addBusinessTransaction(transactionMetricData);
	}
	
	
	@Override
	public synchronized MetricGroupReference getSupportedMetrics() 
	{
		return this.metricGroupReference;
	}

	@Override
	public String getAnalyzerId() 
	{
		return this.analyzerId;
	}
	
	/**
	 * Each candidate from the lookup must have a TransactionMeasure, since it is cast without a
	 * check, and must match the queried source group. Dynamic measures are kept only on an exact
	 * agent and host match. Non-dynamic ones are always kept, and may first trigger a dynamic
	 * subscription for the transaction name. The list can contain null when that subscription is
	 * refused; callers skip null entries.
	 */
	private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String transactionName, AgentGroupReference sourceGroupId) 
	{
		List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);
		
		this.queryMeasureReference.setAgentName(agentName);
		this.queryMeasureReference.setAgentHost(hostName);
		this.queryMeasure.setTransactionName(transactionName);
		this.queryMeasure.setFirstSourceGroupId(sourceGroupId);
		
		// get fixed measures
		List<UniqueMeasureIdentifier> localUmis = this.measureLookUpValues();
		for (UniqueMeasureIdentifier localUmi : localUmis) 
		{
			if (localUmi == null)
			{
				continue;
			}
			else if (localUmi.getMeasureReference() == null)
			{
				continue;
			}
			else if (localUmi.getMeasureReference().getMeasure() == null)
			{
				continue;
			}
			MeasureReference<?> transactionMeasureReference = localUmi.getMeasureReference();
			TransactionMeasure transactionMeasure = ((TransactionMeasure)localUmi.getMeasureReference().getMeasure());
			// Compares against queryMeasure, whose source group was set just above.
			if (!transactionMeasure.matchesSourceGroup(this.queryMeasure))
			{
				continue; // sourceGroupId doesn't match
			}

			// if the measure is already subscribed to return the subscribed measure reference
			if (transactionMeasureReference.isDynamic()) // dynamic fixed measure
			{ 
				if (transactionMeasureReference.matchesAgentHostExact(this.queryMeasureReference)) 
				{
					umis.add(localUmi);
				}
			} 
			else
			{
				// if a transaction config is given we also subscribe dynamic measures to the given key
				
				String keyId = transactionName;
				
				this.queryUmi.getMeasureReference().setAgentName(agentName);
				this.queryUmi.getMeasureReference().setAgentHost(hostName);
				this.queryUmi.getMeasureReference().setKeyId(keyId);
				this.queryUmi.getMeasureReference().setParentKeyId(transactionMeasureReference.getKeyId());
				this.queryUmi.getMeasureReference().setMetricKeyId(transactionMeasureReference.getMetricKeyId());
				this.queryUmi.getMeasureReference().setMetricGroupKeyId(transactionMeasureReference.getMetricGroupKeyId());
				// was this umi subscribed with one subscribe call before? if we have already one subscription left
				// we know we can use this instead of creating and subscribing a new one
				if (this.measureCenter.isDynamicMeasureSubscribed(this.queryUmi) == null && transactionMeasureReference.isDynamicConfig()) 
				{  
					// Runs only when the measure center reports no subscription for queryUmi and
					// the measure is dynamically configured. The clone gets runtime id 0, the
					// transaction name as key, the path's agent, host and source group, and is
					// made non-aggregated and chartable.
					MeasureReference<?> dynamicMeasureReference = transactionMeasureReference.clone();
					dynamicMeasureReference.setRuntimeId(0);
					dynamicMeasureReference.setKeyId(keyId);
					dynamicMeasureReference.getMeasure().setAggregated(false);
					dynamicMeasureReference.getMeasure().setChartable(true);
					dynamicMeasureReference.setAgentName(agentName);
					dynamicMeasureReference.setAgentHost(hostName);
					dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
					((TransactionMeasure)dynamicMeasureReference.getMeasure()).setTransactionName(transactionName);
					UniqueMeasureIdentifier dynamicUmi = this.subscribeMeasure(dynamicMeasureReference);

					if (dynamicMeasureReference.matchesAgentHost(this.queryMeasureReference)) 
					{
						umis.add(dynamicUmi);
					}
				} 
				// The non-dynamic measure itself is returned whether or not a dynamic copy was
				// subscribed.
				umis.add(localUmi);
			}
		}
		return umis;
	}
	
	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) 
	{
        // Only references whose measure is exactly of the TransactionMeasure class are passed to
        // the base class; a missing measure yields null, and any other class is logged and yields
        // null.
        Measure<?> measure = measureReference.getDataObjectReadOnly();
        if (measure == null)
        {
        	return null;
        }
		if (measure.getClass() != TransactionMeasure.class)
		{
			this.localLog.warning("not a transaction measure: " + measure);
			return null;
		}
		return super.subscribeMeasure(measureReference);
	}
	
	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) 
	{
        // Mirrors subscribeMeasure: references that are not exactly transaction measures are
        // ignored without logging.
        Measure<?> measure = measureReference.getDataObjectReadOnly();
        if (measure == null)
        {
        	return;
        }
		if (measure.getClass() != TransactionMeasure.class)
		{
			return;
		}
        super.unsubscribeMeasure(measureReference, remove);
	}
	
	@Override
	public void unsubscribeMeasures(boolean remove) 
	{
		super.unsubscribeMeasures(remove);
	}
	
	/**
	 * This analyzer never analyzes nodes and offers no default measures for node infos; its
	 * results come only through analyze.
	 */
	@Override
	public boolean canAnalyzeNode(ExecPathNode node)
	{
		return false;
	}
	
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo)
	{
		return false;
	}
	
	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) 
	{
		return new ArrayList<MeasureReference<?>>(0);
	}

	/**
	 * The replaced configuration is read by the next call to analyze.
	 */
	public void setApplicationProfileConfig(ApplicationConfig applicationProfileConfig) 
	{
		this.applicationProfileConfig = applicationProfileConfig;
	}

	/**
	 * Result of a successful check: the evaluated value, the group criteria (empty when no group
	 * step found values) and the reference of the evaluated measure.
	 */
	private static class TransactionCheckData 
	{
		private double value;
		private String groupCriteria;
		private MeasureReference<?> measure;
		
		public TransactionCheckData(double value, String groupCriteria, MeasureReference<?> measure) 
		{
			this.value = value;
			this.groupCriteria = groupCriteria;
			this.measure = measure;
		}
		
		public double getValue() 
		{
			return value;
		}
		public String getGroupCriteria() 
		{
			return groupCriteria;
		}	
		public MeasureReference<?> getMeasure() 
		{
			return measure;
		}
	}
}
