/*
 * Turns active, user-visible incident rules for host CPU, memory, network and disk health into
 * infrastructure alerts for one system profile. Qualifying rule references go to an
 * InfrastructureAlertMigrator, which builds the alerts. Each alert is then written through the
 * config center, reusing the id of an existing alert with the same name so that running the
 * migration again overwrites rather than duplicates. The read-only config center is used only to
 * look up those existing alerts.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostIncidentMigrator {
    private static final Logger logger = Logger.getLogger(HostIncidentMigrator.class.getName());
    /**
     * Rule key ids that count as host incidents; a reference with any other key is skipped.
     */
    private static final Collection<String> hostIncidentKeys = ImmutableSet.of("Host CPU Unhealthy", "Host Memory Unhealthy", "Host Network Unhealthy", "Host Disk Unhealthy");
    private final String systemProfile;
    private final ConfigCenterInterface configCenter;
    private final InfrastructureAlertMigrator alertMigrator;
    private final ReadOnlyConfigCenterInterface readOnlyConfigCenter;

    public HostIncidentMigrator(String systemProfile, ConfigCenterInterface configCenter, ReadOnlyConfigCenterInterface readOnlyConfigCenterInterface) {
        this.systemProfile = systemProfile;
        this.configCenter = configCenter;
        this.alertMigrator = new InfrastructureAlertMigrator(systemProfile);
        this.readOnlyConfigCenter = readOnlyConfigCenterInterface;
    }

    /**
     * Returns the references the migrator collected once every alert is stored. If a store fails,
     * it logs a warning and returns an empty set, and alerts written before the failure stay
     * stored.
     */
    public Collection<RuleConfigReference> migrateIncidentRulesToAlerts(Iterable<? extends RuleConfigReference> hostRuleConfigReferences) {
        for (RuleConfigReference reference : hostRuleConfigReferences) {
            RuleConfig ruleConfig = reference.getDataObjectReadOnly();
            // The three filters run in this order, so an inactive rule is rejected before its key
            // is looked at.
            if (!ruleConfig.isActive()) continue;
            if (!HostIncidentMigrator.isHostIncidentKey(reference.getKeyId())) continue;
            if (HostIncidentMigrator.isHiddenForUser(ruleConfig)) continue;
            this.alertMigrator.addReference(reference);
        }
        try {
            this.updateAlerts(this.alertMigrator.buildAlerts());
            return this.alertMigrator.collectReferences();
        }
        catch (InfrastructureConfigException e) {
            logger.log(Level.WARNING, String.format("Failed to migrate host incidents for system profile '%s'", this.systemProfile), e);
            return Collections.emptySet();
        }
    }

    private static boolean isHostIncidentKey(String keyId) {
        return hostIncidentKeys.contains(keyId);
    }

    private static boolean isHiddenForUser(RuleConfig ruleConfig) {
        return !ruleConfig.isVisibleForUser();
    }

    private void updateAlerts(Iterable<InfrastructureAlert> alerts) throws InfrastructureConfigException {
        for (InfrastructureAlert alert : alerts) {
            String existingId = this.findExistingAlertId(alert);
            if (existingId != null) {
                logger.info(String.format("Alert '%s' has been migrated before, old alert will be overwritten", alert.getName()));
                // A copy is built with the old id because the alert object itself is immutable;
                // without it the config center would get the migrator's id and could keep both
                // alerts.
                alert = InfrastructureAlert.builder().copy(alert).withId(existingId).build();
            }
            this.configCenter.updateAlert(alert);
        }
    }

    /**
     * Returns the id of the first stored alert whose name matches, or null. When the new alert
     * filters by system profile, only stored alerts of this migrator's profile count; otherwise a
     * same-named alert in any profile matches.
     */
    private String findExistingAlertId(InfrastructureAlert alert) {
        for (InfrastructureAlert existingAlert : this.readOnlyConfigCenter.getAlerts().values()) {
            if (alert.isFilterBySystemProfile() && !Objects.equals(existingAlert.getSystemProfile(), this.systemProfile)) continue;
            if (!Objects.equals(existingAlert.getName(), alert.getName())) continue;
            return existingAlert.getId();
        }
        return null;
    }
}
