/*
 * Immutable alert definition that says which host health incidents (CPU, disk, memory, network,
 * host availability) should fire for which infrastructure target, and which rule actions to run.
 * InfrastructureAlertBuilder builds and copies instances. The constructor replaces null inputs
 * with empty strings, InfrastructureType.Unknown or an empty list, so the getters never return
 * null for those fields. Two methods decide whether the alert applies: one to a host group id and
 * one to an incident record.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.logging.Logger;

public class InfrastructureAlert extends InfrastructureObject {

    private final Logger logger = Logger.getLogger(InfrastructureAlert.class.getName());
	/**
	 * When this flag is on, every incident that matches none of the alert's categories is logged.
	 */
	private DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugServerInfrastructureAlerts", false);

    private final String systemProfile;
    private final String name;
    private final boolean filterBySystemProfile;
    private final String description;
    private final boolean cpu;
    private final boolean disk;
    private final boolean memory;
    private final boolean network;
    private final boolean monitoredProcesses;
    private final boolean hostAvailability;
    private final InfrastructureType selectedType;
    private final String selectedId;
    private final boolean selectAll;
    private final Collection<RuleActionConfig> ruleActionConfigs;
    private final boolean active;
    private final boolean smartAlert;

    /**
     * Parameter order differs from field order, with systemProfile and its filter flag near the
     * end; the builder's build call depends on this exact order.
     */
    public InfrastructureAlert(String id, String name, String description, boolean cpu, boolean disk, boolean memory, boolean network, InfrastructureType selectedType, String selectedId, boolean selectAll, Collection<RuleActionConfig> ruleActionConfigs, String systemProfile, boolean filterBySystemProfile, boolean active, boolean smartAlert, boolean monitoredProcesses, boolean hostAvailability) {
        super(InfrastructureType.Alert, id, false);

        this.systemProfile = systemProfile != null ? systemProfile : "";
        this.filterBySystemProfile = filterBySystemProfile;

        this.name = name != null ? name : "";
        this.description = description != null ? description : "";

        this.cpu = cpu;
        this.disk = disk;
        this.memory = memory;
        this.network = network;

        this.selectedType = selectedType != null ? selectedType : InfrastructureType.Unknown;
        this.selectedId = selectedId != null ? selectedId : "";
        this.selectAll = selectAll;
		// Rule actions are copied into an immutable list, so changes to the caller's collection
		// after construction do not reach the alert.
		this.ruleActionConfigs = ruleActionConfigs != null ? ImmutableList.copyOf(ruleActionConfigs) : Collections.emptyList();
        this.active = active;
        this.smartAlert = smartAlert;
        this.monitoredProcesses = monitoredProcesses;
        this.hostAvailability = hostAvailability;
    }

    public InfrastructureAlert() {
        // Gives an alert with no id, no categories, target type Unknown and active set to true.
        this(null, null, null, false, false, false, false, null, null, false, null, null, false, true, false, false, false);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCpu() {
        return cpu;
    }

    public boolean isDisk() {
        return disk;
    }

    public boolean isMemory() {
        return memory;
    }

    public boolean isNetwork() {
        return network;
    }

    public InfrastructureType getSelectedType() {
        return selectedType;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public boolean isSelectAll(){
    	return this.selectAll;
    }

	public Collection<RuleActionConfig> getRuleActionConfig() {
        // Returns a new immutable copy on each call, so callers cannot change the alert's actions.
        return ImmutableList.copyOf(ruleActionConfigs);
    }

    public boolean isFilterBySystemProfile() {
        return filterBySystemProfile;
    }

    public static InfrastructureAlertBuilder builder() {
        return new InfrastructureAlertBuilder();
    }

    public String getSystemProfile() {
        return systemProfile;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSmartAlert() {
        return smartAlert;
    }

    public boolean isMonitoredProcesses() {
		return monitoredProcesses;
	}
    
    public boolean isHostAvailability() {
		return hostAvailability;
	}

	@Override
    public String toString() {
        StringBuilder cBuilder = new StringBuilder();

        cBuilder.append("Id: ").append(this.getId()).
                append(", Name: ").append(this.getName()).
                append(", Active: ").append(this.isActive()).
                append(", SelType: ").append(this.getSelectedType()).
                append(", SelId: ").append(this.getSelectedId()).

                append(", Cpu: ").append(this.isCpu()).
                append(", Disk: ").append(this.isDisk()).
                append(", Mem: ").append(this.isMemory()).
                append(", Net: ").append(this.isNetwork()).
                append(", MonProcess: ").append(this.isMonitoredProcesses());
        cBuilder.append(", HostAvailability: ").append(this.isHostAvailability());

        cBuilder.append(", FilterProfile: ").append(this.isFilterBySystemProfile()).
                 append(", Profile: ").append(this.getSystemProfile()).

                 append(", SmartAlert ").append(this.isSmartAlert());

        return cBuilder.toString();
    }

	/**
	 * Returns true only for alerts that do not filter by system profile and that target host
	 * groups, either all of them or this exact id. For example, selectedType HostGroup with
	 * selectedId "g1" fires for "g1" but not for "g2".
	 */
	public boolean shouldAlertFireForHostGroupId(String hostGroupId) {
		if(this.isFilterBySystemProfile()){
			return false;
		}

		if(! this.getSelectedType().equals(InfrastructureType.HostGroup)){
			return false;
		}

		if(!(this.getSelectedId().equals(InfrastructureConstants.ALL_HOSTGROUPS.getId())
                    || this.getSelectedId().equals(hostGroupId))){
            return false;
        }

		return true;
	}

	/**
	 * Matches the incident's rule key against each enabled category in turn and returns true at
	 * the first hit. The monitoredProcesses and smartAlert flags play no part in this test.
	 */
	public boolean isIncidentDefinedForAlert(IncidentRecord incidentRecord) {
		RuleConfigReference referenceMetaDate = incidentRecord.getRuleConfigReference();

		if( this.isCpu() && referenceMetaDate.hasKeyId("Host CPU Unhealthy")){
			return true;
		}
		if( this.isDisk() && referenceMetaDate.hasKeyId("Host Disk Unhealthy")){
			return true;
		}
		if( this.isMemory() && referenceMetaDate.hasKeyId("Host Memory Unhealthy")){
			return true;
		}
		if( this.isNetwork() && referenceMetaDate.hasKeyId("Host Network Unhealthy")){
			return true;
		}
		if (this.isHostAvailability() && referenceMetaDate.hasKeyId("Host Availability Threshold Violation")) {
			return true;
		}

		if(this.debugFlag.getValue()) {
			logger.info("incident type is not defined for alert: " + incidentRecord.getMessage());
		}

		return false;
	}
}
