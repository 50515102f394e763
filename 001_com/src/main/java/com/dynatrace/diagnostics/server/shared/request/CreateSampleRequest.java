/*
 * Resource dump request for sampling that works on an array of agents instead of the base class's
 * single agent. The inherited single-agent getter and setter both throw
 * UnsupportedOperationException. The constructor installs a new SamplingMode, so getSamplingMode
 * returns non-null unless null is set later. hasValidAgentInfos checks the array, and
 * isEqualRequest always returns false.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingMode;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.scheduling.api.SamplingTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;

import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

public class CreateSampleRequest extends CreateResourceDumpRequest {

	private TaskScheduleReference<SamplingTaskParams, SamplingTaskResult> samplingTaskSchedule;
    private SamplingMode samplingMode;
    private AgentInfo[] agentInfos;

    public CreateSampleRequest(UUID portletId, InternalRequestResponseIdentifier requestIdentifier, PortletConfig<?> portletConfig) {
        super(portletId, requestIdentifier, portletConfig);
        // Sets the default mode through the setter, so a freshly built request never carries a
        // null sampling mode.
        setSamplingMode(new SamplingMode());
    }

    public void setSamplingTaskSchedule(TaskScheduleReference<SamplingTaskParams, SamplingTaskResult> samplingTaskSchedule) {
        this.samplingTaskSchedule = samplingTaskSchedule;
    }

    public TaskScheduleReference<SamplingTaskParams, SamplingTaskResult> getSamplingTaskSchedule() {
        return samplingTaskSchedule;
    }

    public SamplingMode getSamplingMode() {
        return samplingMode;
    }

    public void setSamplingMode(SamplingMode samplingMode) {
        this.samplingMode = samplingMode;
    }

    public AgentInfo[] getAgentInfos() {
        return agentInfos;
    }

    public void setAgentInfos(AgentInfo[] agentInfos) {
        this.agentInfos = agentInfos;
    }

    /**
     * Throwing here means code written against CreateResourceDumpRequest fails at runtime for
     * sampling requests instead of reading the base agent field, which stays unset.
     */
    @Override
    public AgentInfo getAgentInfo() {
        throw new UnsupportedOperationException("use getAgentInfos()");
    }

    @Override
    public void setAgentInfo(AgentInfo info) {
        throw new UnsupportedOperationException("use setAgentInfos()");
    }

    @Override
    public boolean isEqualRequest(PortletRequestInterface pri) {
        return false;
    }

    public boolean hasValidAgentInfos() {
        // Returns false for a null or empty array or one with any null element. For example, null
        // gives false, {a, null} gives false and {a, b} gives true.
        return agentInfos != null && agentInfos.length > 0 && !ArrayUtils.contains(agentInfos, null);
    }
}
