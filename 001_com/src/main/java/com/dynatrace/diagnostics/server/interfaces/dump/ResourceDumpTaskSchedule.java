package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingContainer;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.SessionReferenceAwareTaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Uniform super class for all resource dump schedules.
 */
public abstract class ResourceDumpTaskSchedule<DTP extends DumpTaskParams, TR extends TaskResult>
    extends TaskSchedule<DTP, TR> implements SessionReferenceAwareTaskSchedule<DTP, TR> {

    @SuppressWarnings("unused")
    protected ResourceDumpTaskSchedule() {}

    public ResourceDumpTaskSchedule(ScheduleReference ref) {
        super(ref);
    }

    /**
     * Does nothing when the task has no params yet, so it can be called on a schedule that is not
     * fully set up.
     */
    public final void applySystemProfileName(String serverId, String systemProfileName) {
        DTP dtp = getParam();
        if (dtp != null) {
            dtp.applySystemProfileName(serverId, systemProfileName);
        }
    }

    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.scheduling.api.SessionReferenceAwareTaskSchedule#setSessionReference(com.dynatrace.diagnostics.sdk.sessions.SessionReference)
     */
    public void setSessionReference(SessionReference argSessionReference) {
        // Expects params, agent info and global agent identifier to be present, since none of them
        // is null-checked here.
        final DumpTaskParams dtp = getParam();
        dtp.setSessionReference(argSessionReference);

        // global agent id is derived through agent mapping
        final DumpTaskAgentInfo dtai = dtp.getDumpTaskAgentInfo();
        final GlobalAgentIdentifier globalAgentIdentifier = dtai.getGlobalAgentIdentifier();
        final GlobalAgentMappingIdentifier agentMappingIdentifier = globalAgentIdentifier.getAgentMappingIdentifier();
        // The mapping identifier gets the same session reference as the params, so the agent
        // resolved through the mapping matches the session.
        agentMappingIdentifier.setSessionReference(argSessionReference);
    }

    /**
     * @return whether the task's agent mapping is valid in the given configuration
     */
    public boolean isCompatible(CoreApplicationConfig<?> config) {
        // The params must be set, because getGlobalAgentIdentifier reads them without a null
        // check.
        final GlobalAgentIdentifier globalAgentIdentifier = getGlobalAgentIdentifier();
        final GlobalAgentMappingIdentifier agentMappingIdentifier = globalAgentIdentifier.getAgentMappingIdentifier();
        return isCompatible(agentMappingIdentifier, config);
    }

    /**
     * @return global agent identifier taken from the task params
     */
    public GlobalAgentIdentifier getGlobalAgentIdentifier() {

        // retrieve global agent identifier from task params
        DTP dtp = getParam();
        final DumpTaskAgentInfo dumpTaskAgentInfo = dtp.getDumpTaskAgentInfo();

        return dumpTaskAgentInfo.getGlobalAgentIdentifier();
    }

    /**
     * No group key means compatible. A group key with no matching group in the config means
     * incompatible. With a matching group, a null or empty mapping key is enough; otherwise the
     * mapping key must be among that group's mappings. An empty group key is not special-cased and
     * is compared like any other key.
     */
    protected static boolean isCompatible(GlobalAgentMappingIdentifier agentMappingIdentifier,
        CoreApplicationConfig<?> appConfig) {

        // check whether agent group reference was set for task and if it identifies a valid agent group match on this
        // system profile... no reference is assumed to be always compatible
        final String agentGroupReferenceKeyId = agentMappingIdentifier.getAgentGroupReferenceKeyId();
        if (agentGroupReferenceKeyId != null) {
            boolean found = false;
            for (AgentGroupReference agr : appConfig.getAgentGroups()) {
                if (agentGroupReferenceKeyId.equals(agr.getKeyId())) {
                    found = true;

                    // check whether agent mapping reference was set for task and if it identifies a valid agent mapping
                    // in the group match on this system profile... no mapping reference is assumed to be always
                    // compatible
                    final String agentMappingReferenceKeyId = agentMappingIdentifier.getAgentMappingReferenceKeyId();
                    if (agentMappingReferenceKeyId != null && agentMappingReferenceKeyId.length() > 0) {
                        found = false;
                        // A group without a data object yields an empty container, so a required
                        // mapping key is then never found.
                        for (AgentMappingReference amr : getSafeAgentMappings(agr)) {
                            if (agentMappingReferenceKeyId.equals(amr.getKeyId())) {
                                found = true;
                                break;
                            }
                        }
                    }

                    // Only the first group with a matching key is checked.
                    break;
                }
            }
            return found;
        }

        return true;
    }

    /**
     * @param gar AgentGroupReference
     * @return the agent mappings of the group, never null
     */
    protected static AgentMappingContainer getSafeAgentMappings(AgentGroupReference gar) {
        // Assumes the group's data object is an AgentGroupConfig. Any other type throws
        // ClassCastException.
        return gar.getDataObjectReadOnly() != null ? gar.getDataObjectReadOnly().getAgentMappings()
            : new AgentMappingContainer();
    }
}
