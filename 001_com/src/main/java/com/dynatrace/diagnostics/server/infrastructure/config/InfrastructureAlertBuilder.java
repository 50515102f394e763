/*
 * Mutable builder for InfrastructureAlert. Callers start empty or from copy of an existing alert,
 * change fields through chained calls, then call build, which passes every field to the alert
 * constructor. The constructor fills unset text fields, the target type and rule actions with
 * defaults. Each category and flag method can only switch its flag on; to get a flag off, start a
 * new builder or copy an alert that has it off.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;

import java.util.Collection;

public final class InfrastructureAlertBuilder {
    private String alertId;
    private String name;
    private String systemProfile;
    private boolean filterBySystemProfile;
    private String description;
    private boolean cpu;
    private boolean disk;
    private boolean memory;
    private boolean network;
    private InfrastructureType selectedType;
    private String selectedId;
    private boolean selectAll;
    private Collection<RuleActionConfig> ruleActionConfigs;
    /**
     * New alerts are active by default; setActive is the only way to change this other than copy.
     */
    private boolean active = true;
    private boolean smartAlert = false;
    private boolean monitoredProcesses;
    private boolean hostAvailability;

    /**
     * Overwrites all seventeen fields, including the id, so a later withId is needed to store the
     * result as a different alert. The description can be set only through this copy.
     */
    public InfrastructureAlertBuilder copy(InfrastructureAlert alert) {
        this.alertId = alert.getId();
        this.name = alert.getName();
        this.systemProfile = alert.getSystemProfile();
        this.filterBySystemProfile = alert.isFilterBySystemProfile();
        this.description = alert.getDescription();
        this.cpu = alert.isCpu();
        this.disk = alert.isDisk();
        this.memory = alert.isMemory();
        this.network = alert.isNetwork();

        this.selectedType = alert.getSelectedType();
        this.selectedId = alert.getSelectedId();
        this.selectAll = alert.isSelectAll();

        // This is already an immutable copy, and build copies it once more in the constructor.
        this.ruleActionConfigs = alert.getRuleActionConfig();

        this.active = alert.isActive();
        this.smartAlert = alert.isSmartAlert();
        
        this.monitoredProcesses =  alert.isMonitoredProcesses();
        this.hostAvailability = alert.isHostAvailability();
        return this;
    }

    public InfrastructureAlertBuilder withId(final String alertId) {
        this.alertId = alertId;
        return this;
    }

    public InfrastructureAlertBuilder withName(final String name) {
        this.name = name;
        return this;
    }

    public InfrastructureAlertBuilder withSystemProfile(final String systemProfile) {
        this.systemProfile = systemProfile;
        return this;
    }

    public InfrastructureAlertBuilder withType(InfrastructureType type) {
        this.selectedType = type;
        return this;
    }

    public InfrastructureAlertBuilder withTargetId(String targetId) {
        this.selectedId = targetId;
        return this;
    }

    public InfrastructureAlertBuilder withSelectAllTargets() {
        this.selectAll = true;
        return this;
    }

    public InfrastructureAlertBuilder withCpuAlerting() {
        this.cpu = true;
        return this;
    }

    public InfrastructureAlertBuilder withMemoryAlerting() {
        this.memory = true;
        return this;
    }

    public InfrastructureAlertBuilder withDiskAlerting() {
        this.disk = true;
        return this;
    }

    public InfrastructureAlertBuilder withNetworkAlerting() {
        this.network = true;
        return this;
    }

    /**
     * The collection is stored as given and copied only at build time, so changes made before
     * build are included.
     */
    public InfrastructureAlertBuilder withRuleActionConfigs(Collection<RuleActionConfig> ruleActions) {
        this.ruleActionConfigs = ruleActions;
        return this;
    }

    public InfrastructureAlertBuilder withFilterBySystemProfile() {
        this.filterBySystemProfile = true;
        return this;
    }

    public InfrastructureAlertBuilder setActive(boolean active) {
        this.active = active;
        return this;
    }

    public InfrastructureAlertBuilder withSmartAlert() {
        this.smartAlert = true;
        return this;
    }
    
    public InfrastructureAlertBuilder withMonitoredProcesses() {
        this.monitoredProcesses = true;
        return this;
    }
    
    public InfrastructureAlertBuilder withHostAvailability() {
		this.hostAvailability = true;
		return this;
	}

    /**
     * Fields left null become empty strings, Unknown or an empty list inside the constructor, so
     * build accepts a builder with nothing set.
     */
    public InfrastructureAlert build() {
        return new InfrastructureAlert(alertId, name, description, cpu, disk, memory, network, selectedType, selectedId, selectAll, ruleActionConfigs, systemProfile, filterBySystemProfile, active, smartAlert, monitoredProcesses, hostAvailability);
    }

    /**
     * Lets callers read the pending name before build, for example one taken over by copy.
     */
    public String getName() {
        return this.name;
    }
}
