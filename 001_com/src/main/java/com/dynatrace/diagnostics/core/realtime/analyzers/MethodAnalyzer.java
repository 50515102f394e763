/*
 * Turns method nodes of execution paths into method measure values. For each node that has a meta
 * method, a tag agent and an API, analyzeExecPathNode builds a shared query from the agent, the
 * application and the method signature, then takes one of two routes. When the "method"
 * auto-subscription is enabled, every metric is computed into a map and recorded for each measure
 * that rtaConfig finds. Otherwise the legacy route walks a cached lookup list, creates and
 * subscribes dynamic measures on demand, and dispatches by metric key. Both routes record a
 * first-occurrence measure at most once per path, using a set that analyzeExecPathStart clears, so
 * that method must run before the path's nodes.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class MethodAnalyzer extends MeasureAnalyzerBase<MethodMeasure> {

	/**
	 * Sub measures for method responsetimes:
	 * <ul>
	 * <li><em>Invocation</em> invocations per time unit</li>
	 * <li><em>Time</em></li>
	 * <li><em>CPU Time</em></li>
	 * <li><em>Time Percentage</em></li>
	 * <li><em>CPU Time Percentage</em></li>
	 * <li><em>Wait Time</em></li>
	 * <li><em>Wait Time Percentage</em></li>
	 * <li><em>Sync Time</em></li>
	 * <li><em>Sync Time Percentage</em></li>
	 * <li><em>Exec Time</em></li>
	 * <li><em>Exec Time w/o Suspension</em></li>
	 * <li><em>Exec Suspension Time</em></li>
	 * <li><em>Exec CPU Time</em></li>
	 * </ul>
	 */

	private static final MeasureAutoSubscription.AutoSubscriptionRegistration methodAutoSubscription = MeasureAutoSubscription.register("method", new  MeasureAutoSubscription.AutoSubscriptionRegistration.AutoSubscriptionFilter() {
		
		// Enables the registration only for the "Methods" measured type; the source type is
		// ignored.
		@Override
		public boolean isEnabledFor(String sourceType, String measuredType) {
			if ("Methods".equals(measuredType)) {
				return true;
			}
			return false;
		}
		
	}, true);
	
	/**
	 * Agent id the legacy lookup cache was built for. It is reset to 0 at each path start, and a
	 * different id on a later node forces a fresh lookup.
	 */
	private int lookupGeneration = 0;
	/**
	 * Legacy-route measure candidates for the current query. It is null until the first legacy
	 * node, and grows with dynamic measures subscribed during analysis unless the lookup cache is
	 * disabled.
	 */
	private List<UniqueMeasureIdentifierInterface> cachedMeasures = null;

	/**
	 * First-occurrence measures already recorded in the current path. An entry is added only after
	 * a value was actually recorded, so a measure skipped for a missing or negative value can
	 * still be recorded by a later node.
	 */
	private final Set<UniqueMeasureIdentifierInterface> firstOccurrencesSeen = ReHashableFactory.<UniqueMeasureIdentifierInterface>createReHashSet(null);
	
	/**
	 * Source of the matching measures on the auto-subscription route.
	 */
	private final RTAConfig rtaConfig;

	public MethodAnalyzer(MetricGroupContext analysisContext) {
		super(analysisContext, "Methods", new MethodMeasure());
		rtaConfig = analysisContext.getRtaConfig();
	}

	/**
	 * Resets per-path state before a new path's nodes arrive. The legacy lookup list itself is
	 * kept; only its generation goes back to 0.
	 */
	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath execPath) {
		super.analyzeExecPathStart(execPath);
		firstOccurrencesSeen.clear();
		lookupGeneration = 0;
		return true;
	}

	/**
	 * Skips nodes that fail isAnalyzable, and falls back to ALL_AGENT_GROUPS when the agent has no
	 * group, so the query never carries a null group.
	 */
	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		if (!isAnalyzable(node)) {
			return;
		}
		AgentRecord agent = node.getExecPath().getTagAgent();
		String agentName = agent.getName();
		String agentHost = agent.getHostName();
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agent.getAgentGroup() != null) {
			agentGroup = agent.getAgentGroup();
		}
		
		// Checked on every node, so a change to the auto-subscription switches the route from the
		// next node on. The agent id is passed as the generation.
		if (MeasureAutoSubscription.isEnabledFor(methodAutoSubscription)) {
			analyzeMethods(agent.getId(), agentName, agentHost, agentGroup, node);
		} else {
			analyzeMethodsLegacy(agent.getId(), agentName, agentHost, agentGroup, node);
		}

	}
	
	/**
	 * Builds every metric value, keyed by the metric key ids that recordMappedValues looks up. A
	 * percentage falls back to 0 when its divisor is not positive. Sync and wait percentages are
	 * relative to the node's total time; time and CPU percentages are relative to the whole
	 * path's. Example: node time 50 in a path of 200 gives Time Percentage 100/200*50 = 25, and
	 * sync time 10 gives Sync Time Percentage 100/50*10 = 20.
	 */
	private final Map<String, Double> computeMetricValues(ProcessibleExecPathNode node) {
		Map<String, Double> valuesMap = new HashMap<>();
		final double nodeTotalTime = node.getTotalTime();
		final double nodeTotalCPUTime = node.getTotalCPUTime();
		
		final double nodeCachedExeTime = node.getCachedExeTime();
		final double nodeCachedExeCPUTime = node.getCachedExeCPUTime();
		final double nodeTotalSyncTime = node.getTotalSyncTime();
		final double nodeTotalWaitTime = node.getTotalWaitTime();
	
		final double syncTimePercentage = ((nodeTotalTime > 0) ? ((100.0 / nodeTotalTime) * nodeTotalSyncTime) : 0);
		final double waitTimePercentage = ((nodeTotalTime > 0) ? ((100.0 / nodeTotalTime) * nodeTotalWaitTime) : 0);

		final double rootExecPathTotalTime = node.getExecPath().getTotalTime();
		final double rootExecPathTotalCPUTime = node.getExecPath().getTotalCPUTime();
		final double timePercentage = ((rootExecPathTotalTime > 0) ? ((100.0 / rootExecPathTotalTime) * nodeTotalTime) : 0);
		final double CPUTimePercentage = ((rootExecPathTotalCPUTime > 0) ? ((100.0 / rootExecPathTotalCPUTime) * nodeTotalCPUTime)
				: 0);

		// Example: exec time 30 with suspension 5 gives 25. A suspension of 0 or less leaves the
		// exec time as it is, and the suspension value is stored unchanged.
		double execTimeWithoutSuspension = nodeCachedExeTime;
		double execSuspensionTime = node.getExecSuspensionTime();
		if (execSuspensionTime > 0) {
			// exclude the suspension time from the exec time
			execTimeWithoutSuspension = execTimeWithoutSuspension - execSuspensionTime;
		}

		valuesMap.put("Time", nodeTotalTime);
		valuesMap.put("CPU Time", nodeTotalCPUTime);
		valuesMap.put("Exec Time", nodeCachedExeTime);
		valuesMap.put("Exec Time w/o Suspension", execTimeWithoutSuspension);
		valuesMap.put("Exec CPU Time", node.getCachedExeCPUTime());
		valuesMap.put("Exec Suspension Time", execSuspensionTime);

		valuesMap.put("Sync Time", nodeTotalSyncTime);
		valuesMap.put("Wait Time", nodeTotalWaitTime);
		valuesMap.put("Sync Time Percentage", syncTimePercentage);
		valuesMap.put("Wait Time Percentage", waitTimePercentage);
		valuesMap.put("Time Percentage", timePercentage);
		valuesMap.put("CPU Time Percentage", CPUTimePercentage);
		// countable for all methods
		valuesMap.put("Invocation", 1d);
		
		return valuesMap;
	}

	/**
	 * Auto-subscription route. The query must be set before findMatchingMethodMeasures runs,
	 * because that call reads the shared queryMeasure. Each matching measure then takes its value
	 * from the one map computed for this node.
	 */
	private final void analyzeMethods(int generation, String agent, String agentHost, AgentGroupReference agentGroup,
			ProcessibleExecPathNode node) {

		final String application = ApplicationNameBeautifier.getApplicationName(node.getExecPath());

		setQueryContext(agent, agentHost, agentGroup, application, node);

		Map<String, Double> valueMap = computeMetricValues(node);

		Collection<UniqueMeasureIdentifierInterface> measures = rtaConfig.findMatchingMethodMeasures(queryMeasure);

		for (UniqueMeasureIdentifierInterface umi : measures) {

			recordMappedValues(umi, valueMap, agent, agentHost, application);

		} // for measures

	}
	
	/**
	 * Records one measure by looking up its metric key in the precomputed map. A negative value is
	 * dropped silently, while a key missing from the map logs a warning and records nothing. In
	 * either case a first-occurrence measure stays open for later nodes.
	 */
	private final void recordMappedValues(UniqueMeasureIdentifierInterface umi, Map<String, Double> value_map, 
			String agent, String agentHost, String application) {
		
		MethodMeasure mm = (MethodMeasure) umi.getMeasureReference().getMeasure();
		if (mm == null) {
			return;
		}
		boolean isFO = false; 
		if (mm.getUsedMethod() == Measure.UsedMethod.firstOccurrence) {
			isFO = true; // if is FO, check if an occurrence was already counted
			if (firstOccurrencesSeen.contains(umi)) {
				return;
			}
		}
		String metricKey = mm.getMetricReference().getKeyId();
		Double value = value_map.get(metricKey);
		if (value!=null && value.doubleValue()>=0.0) {
			addPathMeasurement(umi, value.doubleValue(), application, agent, agentHost);
			if (isFO) {
				firstOccurrencesSeen.add(umi);
			}
		} else if (value == null) {
			log.log(Level.WARNING, "No value found for metric "+ metricKey);
		}

	}

	/**
	 * Overwrites the inherited queryMeasureReference and queryMeasure in place, so each node's
	 * query replaces the previous one and both routes must call this before matching. Every node
	 * starts as a Java/.NET method; the type check below can turn it into a PHP method or PHP
	 * function, with the source file as its path name.
	 */
	private void setQueryContext(String agent, String agentHost, AgentGroupReference agentGroup, String application,
			ProcessibleExecPathNode node) {

		queryMeasureReference.setAgentName(agent);
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(application);
		String className = node.getMetaMethod().getClassName();
		queryMeasure.setInternedClassName(className);
		queryMeasure.setInternedMethodName(node.getMetaMethod().getName());
		queryMeasure.setArgumentTypes(node.getMetaMethod().getArgumentTypeStringsAsList());
		queryMeasure.setFirstSourceGroupIdUnSynced(agentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(application);
		queryMeasure.setMethodType(MethodMeasure.MethodType.javanetmethod);
		// PHP method type
		if (node.getMetaMethod().getType() == -128) {
			String fileName = node.getMetaMethod().getSourceFileName();
			queryMeasure.setInternedPathName(fileName);
			queryMeasure.setMethodType(MethodMeasure.MethodType.phpmethod);
			// check if class name and file name is the same string
			if (fileName != null && className != null) {
				// A source file name that ends with the class name marks a function rather than a
				// method, so the class name is cleared for matching.
				if (fileName.endsWith(className)) {// then this is a PHP function
					queryMeasure.setClassName("");
					queryMeasure.setMethodType(MethodMeasure.MethodType.phpfunction);
				}
			}
		}

	}

	/**
	 * Legacy route: computes the same values as computeMetricValues into locals, then matches them
	 * against a lookup list cached per agent id.
	 */
	@Deprecated
	private final void analyzeMethodsLegacy(int generation, String agent, String agentHost, AgentGroupReference agentGroup,
			ProcessibleExecPathNode node) {

		final String application = ApplicationNameBeautifier.getApplicationName(node.getExecPath());

		setQueryContext(agent, agentHost, agentGroup, application, node);

		final double nodeTotalTime = node.getTotalTime();
		final double nodeTotalCPUTime = node.getTotalCPUTime();
		
		final double nodeCachedExeTime = node.getCachedExeTime();
		final double nodeCachedExeCPUTime = node.getCachedExeCPUTime();
		final double nodeTotalSyncTime = node.getTotalSyncTime();
		final double nodeTotalWaitTime = node.getTotalWaitTime();

		final double syncTimePercentage = ((nodeTotalTime > 0) ? ((100.0 / nodeTotalTime) * nodeTotalSyncTime) : 0);
		final double waitTimePercentage = ((nodeTotalTime > 0) ? ((100.0 / nodeTotalTime) * nodeTotalWaitTime) : 0);

		final double rootExecPathTotalTime = node.getExecPath().getTotalTime();
		final double rootExecPathTotalCPUTime = node.getExecPath().getTotalCPUTime();
		final double timePercentage = ((rootExecPathTotalTime > 0) ? ((100.0 / rootExecPathTotalTime) * nodeTotalTime) : 0);
		final double CPUTimePercentage = ((rootExecPathTotalCPUTime > 0) ? ((100.0 / rootExecPathTotalCPUTime) * nodeTotalCPUTime)
				: 0);

		double execTimeWithoutSuspension = nodeCachedExeTime;
		double execSuspensionTime = node.getExecSuspensionTime();
		if (execSuspensionTime > 0) {
			// exclude the suspension time from the exec time
			execTimeWithoutSuspension = execTimeWithoutSuspension - execSuspensionTime;
		}

		// The lookup runs again only when there is no cache yet or the agent id differs from the
		// one the list was built for. Consecutive nodes of the same agent reuse the list.
		if (cachedMeasures == null || this.lookupGeneration != generation) {
			cachedMeasures = measureLookUpValues(queryMeasureReference);
			this.lookupGeneration = generation;
		}

		// The bound is fixed here, so dynamic measures appended to cachedMeasures inside the loop
		// are not visited until a later node.
		final int noOfPossibleMatches = cachedMeasures.size();
		// checking against all possible matches... including possible dynamic
		// measures
		for (int idx = 0; idx < noOfPossibleMatches; idx++) {

			UniqueMeasureIdentifierInterface umi = cachedMeasures.get(idx);
			if (umi == null || umi.getMeasureReference() == null || umi.getMeasureReference().getMeasure() == null) {
				continue;
			}
			final MeasureReferenceInterface mri = umi.getMeasureReference();

			final boolean isDynamicRef = mri.isDynamic();

			// Runs for each candidate before skipByConfigMismatch and the match checks, which read
			// queryMeasureReference.
			setDynamicProperties(mri, queryMeasureReference, agent, agentGroup, agentHost, application);

			if (skipByConfigMismatch(isDynamicRef, mri, queryMeasure)) {
				continue;
			}

			// A dynamic instance is recorded only when it matches the query exactly.
			if (isDynamicRef) {
				if (mri.matchesExact(queryMeasureReference, false)) {
					recordByMetricKey(umi, nodeTotalTime, nodeTotalCPUTime, nodeCachedExeTime, nodeCachedExeCPUTime, execTimeWithoutSuspension, nodeTotalSyncTime,
							nodeTotalWaitTime, syncTimePercentage, waitTimePercentage, timePercentage, CPUTimePercentage,
							execSuspensionTime);
				}

			} else {

				// A static measure with a dynamic config may spawn per-source dynamic instances.
				// queryUmi is loaded with this config's key ids to ask whether an instance already
				// exists here or in measureCenter.
				if (mri.isDynamicConfig()) {

					final String measureId = mri.getKeyId();
					queryUmi.getMeasureReference().setKeyId(measureId);
					queryUmi.getMeasureReference().setParentKeyId(mri.getParentKeyId());
					queryUmi.getMeasureReference().setMetricKeyId(mri.getMetricKeyId());
					queryUmi.getMeasureReference().setMetricGroupKeyId(mri.getMetricGroupKeyId());

					if (!isDynamicMeasureSubscribed(queryUmi.getMeasureReference())) {

						UniqueMeasureIdentifierInterface dynamicMatch = measureCenter.isDynamicMeasureSubscribed(queryUmi);

						if (dynamicMatch == null) { // if no instance so far, check if
													// the config would match

							MeasureReferenceInterface mriDinamicRef = mri.cloneForNewDynamicMeasure();
							// The new instance keeps the config's key id and points back to the
							// config as its parent. It then takes this node's agent, group and
							// application before it is subscribed.
							mriDinamicRef.setParentRef(mri);

							mriDinamicRef.setKeyId(measureId);// keep the same id
							setDynamicProperties(mri, mriDinamicRef, agent, agentGroup, agentHost, application);
							mriDinamicRef.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);

							UniqueMeasureIdentifierInterface umiDynamicRef = subscribeMeasure(mriDinamicRef, true);

							// Added to the cache only when caching is on and the instance is not
							// already there, so later nodes of the same agent see it directly.
							if (!isAnalyzerMeasureLookupCacheDisabled() && !cachedMeasures.contains(umiDynamicRef)) {
								cachedMeasures.add(umiDynamicRef);
							}

							if (mriDinamicRef.matches(queryMeasureReference, false)) {
								recordByMetricKey(umiDynamicRef, nodeTotalTime, nodeTotalCPUTime, nodeCachedExeTime, nodeCachedExeCPUTime, execTimeWithoutSuspension,
										nodeTotalSyncTime, nodeTotalWaitTime, syncTimePercentage, waitTimePercentage, timePercentage,
										CPUTimePercentage, execSuspensionTime);
							}

						} else { // already having a subscribed dynamic measure
							if (!isAnalyzerMeasureLookupCacheDisabled()) {
								subscribeMeasure(dynamicMatch);// just making sure its subscribed !
								if (!cachedMeasures.contains(dynamicMatch)) {
									cachedMeasures.add(dynamicMatch);
								}
							}
							// now matching them just the same
							if (dynamicMatch.getMeasureReference().matches(queryMeasureReference, false)) {
								recordByMetricKey(dynamicMatch, nodeTotalTime, nodeTotalCPUTime, nodeCachedExeTime,
										nodeCachedExeCPUTime, execTimeWithoutSuspension, nodeTotalSyncTime, nodeTotalWaitTime, syncTimePercentage,
										waitTimePercentage, timePercentage, CPUTimePercentage, execSuspensionTime);
							}
						}
					}
				} // isDynamicConfig

				// The config measure itself is recorded for every candidate that reaches this
				// point, whether or not a dynamic instance was recorded too.
				recordByMetricKey(umi, nodeTotalTime, nodeTotalCPUTime, nodeCachedExeTime, nodeCachedExeCPUTime, execTimeWithoutSuspension, nodeTotalSyncTime,
						nodeTotalWaitTime, syncTimePercentage, waitTimePercentage, timePercentage, CPUTimePercentage,
						execSuspensionTime);

			} // else

		} // loop possible matches

	} // analyze methods

	/**
	 * Legacy dispatch by metric key. By position, waitSyncTime receives the sync time and
	 * waitSyncCPUTime receives the wait time. A group is entered when any of its values is
	 * nonnegative, and the value picked for the key is then recorded as it is. A key whose group
	 * guard fails, or an unknown key, records nothing. Invocation is counted as 1 whatever the
	 * times are.
	 */
	private final void recordByMetricKey(UniqueMeasureIdentifierInterface umi, final double totalTime, final double totalCPUTime,
			final double execTime, final double execCPUTime, final double execTimeWithoutSuspension, 
			final double waitSyncTime, final double waitSyncCPUTime,
			final double syncTimePercentage, final double waitTimePercentage, final double timePercentage, final double CPUTimePercentage,
			final double execSuspensionTime) {

		MethodMeasure mm = (MethodMeasure) umi.getMeasureReference().getMeasure();
		if (mm == null) {
			return;
		}
		boolean isFO = false; 
		if (mm.getUsedMethod() == Measure.UsedMethod.firstOccurrence) {
			isFO = true; // if is FO, check if an occurrence was already counted
			if (firstOccurrencesSeen.contains(umi)) {
				return;
			}
		}
	
		final String metricKey = mm.getMetricReference().getKeyId();
		
		// Example: with total time -1 and CPU time -1, a Time measure skips this group and matches
		// no later key, so nothing is recorded.
		if (totalTime >= 0.0 || totalCPUTime >= 0) {
			if ("Time".equals(metricKey)) {
				recordValue(umi, totalTime, isFO);
				return;
			} else if ("CPU Time".equals(metricKey)) {
				recordValue(umi, totalCPUTime, isFO);
				return;
			} // ... type check - totalTime/totalCPUTime
		} // ... if - totalTime/totalCPUTime
			
		if (execTime >= 0.0 || execCPUTime >= 0.0 || execTimeWithoutSuspension >= 0 || execSuspensionTime >= 0) {
			if ("Exec Time".equals(metricKey)) {
				recordValue(umi, execTime, isFO);
				return;
			} else if ("Exec Time w/o Suspension".equals(metricKey)) {
				recordValue(umi, execTimeWithoutSuspension, isFO);
				return;
			} else if ("Exec CPU Time".equals(metricKey)) {
				recordValue(umi, execCPUTime, isFO);
				return;
			} else if ("Exec Suspension Time".equals(metricKey)) {
				recordValue(umi, execSuspensionTime, isFO);
				return;
			} // ... type check - execTime/execCPUTime
		} // ... if - execTime/execCPUTime

		if (waitSyncTime >= 0.0 || waitSyncCPUTime >= 0.0) {
			if ("Sync Time".equals(metricKey)) {
				recordValue(umi, waitSyncTime, isFO);
				return;
			} else if ("Wait Time".equals(metricKey)) {
				recordValue(umi, waitSyncCPUTime, isFO);
				return;
			} // ... type check - waitSyncTime/waitSyncCPUTime
		} // ... if - waitSyncTime/waitSyncCPUTime

		if (syncTimePercentage >= 0.0 || waitTimePercentage >= 0.0) {
			if ("Sync Time Percentage".equals(metricKey)) {
				recordValue(umi, syncTimePercentage, isFO);
				return;
			} else if ("Wait Time Percentage".equals(metricKey)) {
				recordValue(umi, waitTimePercentage, isFO);
				return;
			} // ... type check - syncTimePercentage/waitTimePercentage
		} // ... if - syncTimePercentage/waitTimePercentage

		if (timePercentage >= 0.0 || CPUTimePercentage >= 0.0) {
			if ("Time Percentage".equals(metricKey)) {
				recordValue(umi, timePercentage, isFO);
				return;
			} else if ("CPU Time Percentage".equals(metricKey)) {
				recordValue(umi, CPUTimePercentage, isFO);
				return;
			} // ... type check - timePercentage/CPUTimePercentage
		} // ... if - timePercentage/CPUTimePercentage

		if ("Invocation".equals(metricKey)) {
			recordValue(umi, 1.0, isFO);
			return;
		} // ... type check - Invocation (pseudo metric)

		// returning without measure score association.
	
	}
	
	/**
	 * Records through the two-argument addPathMeasurement, unlike the auto-subscription route. A
	 * first-occurrence measure is marked as seen only after its value was added.
	 */
	private void recordValue(UniqueMeasureIdentifierInterface umi, final double value, 
			boolean isFOMethod) {
		
		addPathMeasurement(umi, value);
		if (isFOMethod) {
			firstOccurrencesSeen.add(umi);
		}
	}

	/**
	 * A node qualifies only when it has a meta method, a tag agent and at least one API.
	 */
	private boolean isAnalyzable(ProcessibleExecPathNode node) {
		if (node.getMetaMethod() == null) {
			return false;
		}
		if (node.getExecPath().getTagAgent() == null) {
			return false;
		}
		return node.hasAnyApi();
	}

	/**
	 * PHP executions are refused; any other node info qualifies when it carries at least one API
	 * string.
	 */
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface info) {
		if (info.isPhpExecution()) {
			return false;
		}
		return ((info.getApiStrings() != null && info.getApiStrings().length > 0));
	}

	/**
	 * Builds one default method measure per metric in metricGroupReference, all for the same
	 * class, method name, source file and argument types. Returns null when testCanAnalyze is set
	 * and the info cannot be analyzed; when testCanAnalyze is false, no check is made.
	 */
	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface info, boolean testCanAnalyze) {
		if (testCanAnalyze && !canAnalyzeNodeInfo(info)) {
			return null;
		}
		String nodeMethod,className;
		// Sampling nodes take a localized method name and a special class name; other nodes take
		// their plain names.
		if (info.isSamplingNode()) {
			
			nodeMethod = Localizer.getLocalizedPurePathNodeMethodName(info);
			className = info.getSpecialClassName(true);
			
		} else {
			
			nodeMethod = info .getMethodName();
			className = info .getClassName();
			
		}
		
		// Splits the method name string into a name and argument types. A null argument array
		// becomes an empty list, so MethodMeasure.create always receives a list.
		final RealtimeAbstractAnalyzer.MethodNameInfo nameInfo = parseMethodNameString(nodeMethod);
		String s[] = nameInfo.getArgumentTypes();
		List<String> l;
		if (s != null) {
			l = new ArrayList<String>(s.length);
			Collections.addAll(l, s);
		} else {
			l = new ArrayList<String>();
		}
		
		Collection<? extends MetricReferenceInterface> mr4mgValues = metricGroupReference.values();
		List<MeasureReferenceInterface<?>> result = new ArrayList<MeasureReferenceInterface<?>>(mr4mgValues.size());
		
		for (MetricReferenceInterface mri : mr4mgValues) {
			MethodMeasure mm = MethodMeasure.create(info.getAgentTechnologyType(), mri, className, nameInfo.getMethodName() , info.getSourceFileName(), l);
			result.add(new MeasureReference<MethodMeasure>(mm));
		}
		
		return result;
	}
}
