/*
 * Builds human-readable incident descriptions from localized labels and values, one for host-group
 * availability thresholds and one for process health reasons. Both write a name followed by
 * labelled values in parentheses and end or continue with the platform-independent line break
 * constant.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.status.HostAvailibilityThresholdInfo;
import com.dynatrace.diagnostics.core.status.ProcessHealthReason;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;

public class IncidentFactoryHelper {

    /**
     * Produces two lines, e.g. a group with minimum 2, maximum 5 and 3 available hosts gives the
     * group name and "(min: 2, max: 5, current: 3)" with localized labels, then the
     * unavailable-hosts label and the enumerated unavailable hosts in parentheses.
     */
    public static String buildHostAvailableThresholdDescription(HostAvailibilityThresholdInfo info) {
        StringBuilder incidentDescriptionBuilder = new StringBuilder();
        InfrastructureHostGroup hg = info.getHostgroup();
        incidentDescriptionBuilder.append(hg.getName());
        incidentDescriptionBuilder.append(" (");
        incidentDescriptionBuilder.append(Messages.ServerIncidentFactory_INCIDENT_DESC_MIN);
        incidentDescriptionBuilder.append(": ");
        incidentDescriptionBuilder.append(hg.getMinHosts());
        incidentDescriptionBuilder.append(", ");
        incidentDescriptionBuilder.append(Messages.ServerIncidentFactory_INCIDENT_DESC_MAX);
        incidentDescriptionBuilder.append(": ");
        incidentDescriptionBuilder.append(hg.getMaxHosts());
        incidentDescriptionBuilder.append(", ");
        incidentDescriptionBuilder.append(Messages.ServerIncidentFactory_INCIDENT_DESC_CURRENT);
        incidentDescriptionBuilder.append(": ");
        // The current value is the count of available hosts reported in the info object, not a
        // value stored on the host group.
        int availableHostsCount = info.getAvailableHosts().size();
        incidentDescriptionBuilder.append(availableHostsCount);
        incidentDescriptionBuilder.append(")");
        incidentDescriptionBuilder.append(BaseConstants.CRLF_OS_INDEPENDENT);
        incidentDescriptionBuilder.append(Messages.IncidentFactoryHelper_LABEL_UNAVAILABLE_HOSTS);
        incidentDescriptionBuilder.append(" (");
        // An empty unavailable list prints a single dash inside the parentheses, so the second
        // line always has a value.
        if (!info.getUnavailableHosts().isEmpty()) {
            incidentDescriptionBuilder.append(TextUtils.enumerate(info.getUnavailableHosts()));
        } else {
            incidentDescriptionBuilder.append("-");
        }
        incidentDescriptionBuilder.append(")");
        return incidentDescriptionBuilder.toString();
    }

    /**
     * Writes the reason name with its process pattern and current value in parentheses, then
     * appends a line break, so the returned text always ends with a new line.
     */
    public static String buildProcessThresholdIncidentDescription(ProcessHealthReason reason) {
        StringBuilder incidentDescriptionBuilder = new StringBuilder();
        incidentDescriptionBuilder.append(reason.getName());
        incidentDescriptionBuilder.append(" (");
        incidentDescriptionBuilder.append(Messages.ServerIncidentFactory_INCIDENT_DESC_PATTERN);
        incidentDescriptionBuilder.append(": ");
        incidentDescriptionBuilder.append(reason.getProcessPattern());
        incidentDescriptionBuilder.append(", ");
        incidentDescriptionBuilder.append(Messages.ServerIncidentFactory_INCIDENT_DESC_CURRENT);
        incidentDescriptionBuilder.append(": ");
        incidentDescriptionBuilder.append(reason.getValue());
        incidentDescriptionBuilder.append(")");
        incidentDescriptionBuilder.append(BaseConstants.CRLF_OS_INDEPENDENT);
        return incidentDescriptionBuilder.toString();
    }

}
