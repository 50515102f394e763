/*
 * Turns each method node of an execution path into measurements for the method measures subscribed
 * to this analyzer. For each node that passes canAnalyzeNode, findUmis writes the node's agent,
 * host, class, method, argument types and agent group into the reused query objects and gathers
 * the matching measure identifiers. Where a configured measure allows it, findUmis first
 * subscribes a per-agent dynamic copy. The node's times, derived percentages, argument or return
 * values and invocation counts then go to addPathMeasurement, chosen by each measure's metric key.
 * analyzeExecPathStart must run before a path's nodes so that entry-point measures are fed only
 * once per path.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealtimeMethodAnalyzer extends RealtimeAbstractAnalyzer {

    /**
     * Reused lookup template: findUmis overwrites its class, method, argument types and source
     * group for every node, then tests each candidate's matchesSourceGroup against it.
     */
    private MethodMeasure queryMeasure = new MethodMeasure();
    /**
     * Wraps queryMeasure and carries the current node's agent name and host, which the
     * matchesAgentHost and matchesAgentHostExact checks in findUmis compare against.
     */
    private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
    /**
     * Built once in the constructor from the system id; findUmis refills its reference with agent,
     * host and key ids before asking the measure center whether a dynamic measure is already
     * subscribed.
     */
    private UniqueMeasureIdentifier queryUmi = null;
    private MetricGroupReference metricGroupReference = null;

    /**
     * Reset by analyzeExecPathStart and set at the end of analyzeExecPathNode, so it becomes true
     * only after the first node of a path that had at least one matching measure.
     */
    private boolean isEntryPointAnalyzed = false;

    public RealtimeMethodAnalyzer(Aggregator timeSeriesCenter, SystemIdAware systemIdProvider,
            MetricGroupReference metricGroup, MeasureCenterInterface measureCenter) {
        super(timeSeriesCenter, systemIdProvider, "Methods", measureCenter);
        this.metricGroupReference = metricGroup;
        // Depends on systemIdProvider already supplying the system id, since the identifier is
        // fixed for the analyzer's lifetime.
        queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
    }

    @Override
    public void analyzeExecPathStart(RootExecPath execPath) {
        // Clearing the flag lets the first node of the new path with matching measures feed
        // entry-point measures again.
        isEntryPointAnalyzed = false;
    }

    @Override
    public void analyzeExecPathEnd() {}

    @Override
    public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {
        // Nodes without a meta method, a tag agent or any API are ignored, so later lines can
        // dereference the meta method and agent record without null checks.
        if (!canAnalyzeNode(execPathNode))
            return;

        AgentRecord agentRecord = execPathNode.getExecPath().getTagAgent();
        String agentName = agentRecord.getName();
        String hostName = agentRecord.getHostName();
        // An agent without its own group falls back to the all-groups reference, which becomes the
        // query's first source group.
        AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
        if (agentRecord.getAgentGroup() != null) {
            sourceGroupId = agentRecord.getAgentGroup();
        }

        String className = execPathNode.getMetaMethod().getClassName();
        String methodName = execPathNode.getMetaMethod().getName();
        String[] argumentTypes = execPathNode.getMetaMethod().getArgumentTypeStrings();

        List<UniqueMeasureIdentifier> umis = findUmis(agentName, hostName, className, methodName, argumentTypes,
                sourceGroupId);
        // Returning here leaves isEntryPointAnalyzed unchanged, so a node with no matching
        // measures never uses up the path's entry-point slot.
        if (umis.size() == 0) {
            return;
        }

        double time = execPathNode.getTotalTime();
        double cpuTime = execPathNode.getTotalCPUTime();
        double execTime = execPathNode.getCachedExeTime();
        double execCpuTime = execPathNode.getCachedExeCPUTime();
        double syncTime = execPathNode.getTotalSyncTime();
        double waitTime = execPathNode.getTotalWaitTime();

        double ppTime = execPathNode.getExecPath().getTotalTime();
        double ppCpuTime = execPathNode.getExecPath().getTotalCPUTime();

        // Exec time minus any positive suspension and descheduled time; e.g. exec 50, suspension
        // 10, descheduled 5 gives 35.
        double plainExecTime = execTime;
        if (execPathNode.getExecSuspensionTime() > 0) {
            plainExecTime -= execPathNode.getExecSuspensionTime();
        }
        if (execPathNode.getCachedDescheduledTime() > 0) {
            plainExecTime -= execPathNode.getCachedDescheduledTime();
        }

        // Each percentage is guarded against a zero or negative divisor and then reads 0; e.g.
        // time 200 and sync 50 give 100.0 / 200 * 50 = 25.
        double syncTimePercentage = time > 0 ? 100.0 / time * syncTime : 0;
        double waitTimePercentage = time > 0 ? 100.0 / time * waitTime : 0;
        // Share of the whole path's total time spent in this node; e.g. path time 400 and node
        // time 100 give 25.
        double timePercentage = ppTime > 0 ? 100.0 / ppTime * time : 0;
        double cpuTimePercentage = ppCpuTime > 0 ? 100.0 / ppCpuTime * cpuTime : 0;

        for (UniqueMeasureIdentifier umi : umis) {
            // The cast relies on every subscribed measure being exactly a MethodMeasure, which
            // subscribeMeasure enforces.
            MethodMeasure methodMeasure = (MethodMeasure) umi.getMeasureReference().getMeasure();
            if (methodMeasure == null) {
                continue;
            }

            // An entry-point measure is recorded only for the first node of the path that had
            // matches; later nodes skip it.
            if ((methodMeasure.getUsedMethod() == Measure.UsedMethod.entryPoint && isEntryPointAnalyzed)) {
                // entry point method only
                continue;
            }

            // Each measure has one metric key id, so at most one branch in these blocks records a
            // value; a block is skipped only when all of its values are negative.
            if ((time >= 0 || cpuTime >= 0)) { // pre-check

                if ("Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, time);
                } else if ("CPU Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, cpuTime);
                }
            }

            if ((execTime >= 0 || execCpuTime >= 0 || plainExecTime >= 0)) { // pre-check

                if ("Exec Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, execTime);
                } else if ("Exec Time w/o Suspension".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, plainExecTime);
                } else if ("Exec CPU Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, execCpuTime);
                }
            }

            if ((syncTime >= 0 || waitTime >= 0)) { // pre-check

                if ("Sync Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, syncTime);
                } else if ("Wait Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, waitTime);
                }
            }

            if ((syncTimePercentage >= 0 || waitTimePercentage >= 0)) { // pre-check

                if ("Sync Time Percentage".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, syncTimePercentage);
                } else if ("Wait Time Percentage".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, waitTimePercentage);
                }
            }

            if ((timePercentage >= 0 || cpuTimePercentage >= 0)) { // pre-check

                if ("Time Percentage".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, timePercentage);
                } else if ("CPU Time Percentage".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, cpuTimePercentage);
                }
            }

            // handle argument value
            if ("Argument Value".equals(methodMeasure.getMetricReference().getKeyId())) {
                // The argument is picked by the measure's configured argument number and must pass
                // compareArgumentValue. After that, occurrence records 1, numericValue records the
                // parsed number with its text, and stringValue records 1 with the text.
                Object value = execPathNode.getArgumentByNo(methodMeasure.getArgumentNoToMatch());
                if (compareArgumentValue(value, methodMeasure)) {
                    if (methodMeasure.getEvaluation() == Measure.Evaluation.occurrence) {
                        addPathMeasurement(umi, 1);
                    } else if (methodMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
                        try {
                            // A value such as "12.5" records 12.5; text that does not parse throws
                            // NumberFormatException and is caught, so nothing is recorded for that
                            // measure.
                            double doubleValue = Double.parseDouble(value.toString());
                            addPathMeasurement(umi, doubleValue, value.toString());
                        } catch (NumberFormatException e) { // invalid number
                                                            // value
                        }
                    } else if (methodMeasure.getEvaluation() == Measure.Evaluation.stringValue) {
                        addPathMeasurement(umi, 1, value.toString());
                    }
                }
            }
            // handle return value
            else if ("Return Value".equals(methodMeasure.getMetricReference().getKeyId())) {
                // Same evaluation rules as the argument case, applied to the node's return value.
                Object returnValue = execPathNode.getReturnValue();
                if (compareArgumentValue(returnValue, methodMeasure)) {
                    if (methodMeasure.getEvaluation() == Measure.Evaluation.occurrence) {
                        addPathMeasurement(umi, 1);
                    } else if (methodMeasure.getEvaluation() == Measure.Evaluation.numericValue) {
                        try {
                            double doubleValue = Double.parseDouble(returnValue.toString());
                            addPathMeasurement(umi, doubleValue, returnValue.toString());
                        } catch (NumberFormatException e) { // invalid number
                                                            // value
                        }
                    } else if (methodMeasure.getEvaluation() == Measure.Evaluation.stringValue) {
                        addPathMeasurement(umi, 1, returnValue.toString());
                    }
                }
            } else if ("Invocation".equals(methodMeasure.getMetricReference().getKeyId())) {
                // Counts calls: each analyzed node that matches adds exactly 1.
                addPathMeasurement(umi, 1); // always 1 for each invocation of
                                            // specific class and method
            }

        }

        // Set only after all matching measures of this node are processed, so entry-point measures
        // of this node were still fed.
        isEntryPointAnalyzed = true;
    }

    @Override
    public MetricGroupReference getSupportedMetrics() {
        return metricGroupReference;
    }

    @Override
    public String getAnalyzerId() {
        return analyzerId;
    }

    /**
     * Fills the shared query objects with the node's identity, then filters the candidates
     * returned by measureLookUpValues. Candidates with null parts or another source group are
     * skipped. Dynamic candidates are kept only on an exact agent and host match. Each configured
     * candidate is kept, and a dynamic copy is subscribed and added when none exists yet.
     */
    private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String className,
            String methodName, String[] argumentTypes, AgentGroupReference sourceGroupId) {
        List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);

        queryMeasureReference.setAgentName(agentName);
        queryMeasureReference.setAgentHost(hostName);
        queryMeasure.setClassName(className);
        queryMeasure.setMethodName(methodName);
        queryMeasure.setArgumentTypes(argumentTypes);
        queryMeasure.setFirstSourceGroupId(sourceGroupId);

        List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();
        for (UniqueMeasureIdentifier localUmi : localUmis) {
            // Skipping incomplete entries protects the cast and the reference calls below.
            if (localUmi == null || localUmi.getMeasureReference() == null
                    || localUmi.getMeasureReference().getMeasure() == null) {
                continue;
            }

            final MeasureReference<?> methodMeasureReference = localUmi.getMeasureReference();
            MethodMeasure methodMeasure = (MethodMeasure) localUmi.getMeasureReference().getMeasure();
            // Candidates configured for a different agent group than the node's agent are dropped.
            if (!methodMeasure.matchesSourceGroup(queryMeasure)) {
                // skip other agent groups
                continue;
            }

            // handle dynamic measures
            if (methodMeasureReference.isDynamic()) {
                // Already-dynamic measures are used as they are and never spawn further copies,
                // hence the continue.
                if (methodMeasureReference.matchesAgentHostExact(queryMeasureReference)) {
                    umis.add(localUmi);
                }
                continue;
            }
            // handle dynamic measures end

            String keyId = methodMeasureReference.getKeyId(); // no parameters
                                                              // possible

            // create dynamic measure if necessary
            queryUmi.getMeasureReference().setAgentName(agentName);
            // The parent key id is the configured measure's own key id, so the subscription check
            // looks for a dynamic measure derived from this configured one for this agent and
            // host.
            queryUmi.getMeasureReference().setAgentHost(hostName);
            queryUmi.getMeasureReference().setKeyId(keyId);
            queryUmi.getMeasureReference().setParentKeyId(methodMeasureReference.getKeyId());
            queryUmi.getMeasureReference().setMetricKeyId(methodMeasureReference.getMetricKeyId());
            queryUmi.getMeasureReference().setMetricGroupKeyId(methodMeasureReference.getMetricGroupKeyId());

            // A dynamic copy is created only when none is subscribed yet and the configured
            // reference is marked dynamic-config. The clone gets runtime id 0, is made chartable
            // and non-aggregated, and is bound to this agent, host and group.
            if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null && methodMeasureReference.isDynamicConfig()) {
                MeasureReference<?> dynamicMeasureReference = methodMeasureReference.clone();
                dynamicMeasureReference.setRuntimeId(0);
                dynamicMeasureReference.setKeyId(keyId);
                dynamicMeasureReference.getMeasure().setAggregated(false);
                dynamicMeasureReference.getMeasure().setChartable(true);
                dynamicMeasureReference.setAgentName(agentName);
                dynamicMeasureReference.setAgentHost(hostName);
                dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
                UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);
                // The new dynamic measure is used for this node only if its agent and host match
                // the query; the configured measure is added below in every case.
                if (dynamicMeasureReference.matchesAgentHost(queryMeasureReference)) {
                    umis.add(dynamicUmi);
                }
            }

            umis.add(localUmi);
        }

        return umis;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
        // The class check uses getClass equality, so subclasses of MethodMeasure are refused as
        // well; a null measure also returns null.
        Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
        if (measure == null) {
            return null;
        }

        if (measure.getClass() != MethodMeasure.class) {
            localLog.warning("not an method measure: " + measure); // create
                                                                   // error log
            return null;
        }

        return super.subscribeMeasure(measureReference);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
        Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
        if (measure == null) {
            return;
        }

        // Non-method measures and null measures are ignored silently here, unlike
        // subscribeMeasure, which logs a warning.
        if (measure.getClass() != MethodMeasure.class) {
            return;
        }

        super.unsubscribeMeasure(measureReference, remove);
    }

    @Override
    public boolean canAnalyzeNode(ExecPathNode node) {
        if (node.getMetaMethod() == null)
            return false;
        if (node.getExecPath().getTagAgent() == null)
            return false;
        if (!node.hasAnyApi())
            return false;
        return true;
    }

    @Override
    public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
        // A node info qualifies when it carries at least one API string, mirroring the hasAnyApi
        // check in canAnalyzeNode.
        return (nodeInfo.getApiStrings() != null && nodeInfo.getApiStrings().length > 0);
    }

    @Override
    public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
        // With checkNode false the API check is skipped and defaults are built for any node info.
        if (checkNode) {
            if (!canAnalyzeNodeInfo(nodeInfo))
                return null;
        }

        // The parsed method name and argument types are shared by every measure built below; one
        // MethodMeasure is created per metric of the supported metric group.
        MeasureMethodInfo measureMethodInfo = parseMethodNameString(nodeInfo.getMethodName());
        ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);

        for (MetricReference metric : metricGroupReference.values()) {
            final String[] arguments = measureMethodInfo.getArgumentTypes();
            final ArrayList<MethodMeasure.ArgumentType> argumentTypes = new ArrayList<MethodMeasure.ArgumentType>();

            // A null argument type array produces an empty argument list rather than a failure.
            if (arguments != null) {
                for (String element : arguments) {
                    argumentTypes.add(new MethodMeasure.ArgumentType(element));
                }
            }
            measures.add(new MeasureReference<MethodMeasure>(new MethodMeasure(metric, nodeInfo.getClassName(),
                    measureMethodInfo.getMethodName(), argumentTypes)));
        }
        return measures;
    }

    @Override
    public void unsubscribeMeasures(boolean remove) {
        super.unsubscribeMeasures(remove);
    }
}
