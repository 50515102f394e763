/*
 * Holds the raw infrastructure collections as immutable sets without duplicates, and a null
 * argument becomes an empty set. Equality compares all six sets, while the hash covers five of
 * them and is computed once and cached.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class InfrastructureDataContainer implements InfrastructureData {

    private final Collection<InfrastructureHostGroup> hostGroups;
    private final Collection<InfrastructureHost> hosts;
    private final Collection<InfrastructureSite> sites;
    private final Collection<HostLabel> labels;
    private final Collection<InfrastructureAlert> alerts;
    private final Collection<InfrastructureExclusion> exclusions;
    /**
     * Filled lazily and volatile, so a value written by one thread is seen by others. The sets
     * never change, so concurrent first calls compute the same number and a race only repeats the
     * work.
     */
    private volatile Integer hashCodeCache = null;

    public InfrastructureDataContainer(Collection<InfrastructureHostGroup> hostGroups, Collection<InfrastructureHost> hosts, Collection<InfrastructureSite> sites, Collection<HostLabel> labels, Collection<InfrastructureAlert> alerts, Collection<InfrastructureExclusion> exclusions) {
        // ImmutableSet.copyOf drops elements equal to an earlier one and throws
        // NullPointerException on a null element. The caller's collection is not kept, so later
        // changes to it do not show here.
        this.hostGroups = (hostGroups != null) ? ImmutableSet.copyOf(hostGroups) : Collections.emptySet();
        this.hosts = (hosts != null) ? ImmutableSet.copyOf(hosts) : Collections.emptySet();
        this.sites = (sites != null) ? ImmutableSet.copyOf(sites) : Collections.emptySet();
        this.labels = (labels != null) ? ImmutableSet.copyOf(labels) : Collections.emptySet();
        this.alerts = (alerts != null) ? ImmutableSet.copyOf(alerts) : Collections.emptySet();
        this.exclusions = (exclusions != null) ? ImmutableSet.copyOf(exclusions) : Collections.emptySet();
    }

    /**
     * Every collection is empty.
     */
    public InfrastructureDataContainer() {
        this(null, null, null, null, null, null);
    }

    @Override
    public Collection<InfrastructureHostGroup> getHostGroups() {
        return this.hostGroups;
    }

    @Override
    public Collection<InfrastructureHost> getHosts() {
        return this.hosts;
    }

    @Override
    public Collection<InfrastructureSite> getSites() {
        return this.sites;
    }

    @Override
    public Collection<HostLabel> getLabels() {
        return this.labels;
    }

    @Override
    public Collection<InfrastructureAlert> getAlerts() {
        return alerts;
    }

    @Override
    public Collection<InfrastructureExclusion> getExclusions() {
        return exclusions;
    }

    @Override
    public int hashCode() {
        if (hashCodeCache == null) {
            // Exclusions are left out of the hash, so two containers that differ only in
            // exclusions share a hash code but are still unequal; equal containers still hash
            // alike.
            hashCodeCache = Objects.hash(hostGroups, hosts, sites, labels, alerts);
        }
        return hashCodeCache;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain container.
        if (getClass() != obj.getClass()) {
            return false;
        }
        InfrastructureDataContainer other = (InfrastructureDataContainer) obj;
        // Set equality ignores order and the set implementation, so a container built with null
        // and one built with an empty collection compare equal here field by field.
        if (hostGroups == null) {
            if (other.hostGroups != null) {
                return false;
            }
        } else if (!hostGroups.equals(other.hostGroups)) {
            return false;
        }
        if (hosts == null) {
            if (other.hosts != null) {
                return false;
            }
        } else if (!hosts.equals(other.hosts)) {
            return false;
        }
        if (labels == null) {
            if (other.labels != null) {
                return false;
            }
        } else if (!labels.equals(other.labels)) {
            return false;
        }
        if (sites == null) {
            if (other.sites != null) {
                return false;
            }
        } else if (!sites.equals(other.sites)) {
            return false;
        }
        if (alerts == null) {
            if (other.alerts != null) {
                return false;
            }
        } else if (!alerts.equals(other.alerts)) {
            return false;
        }
        if (exclusions == null) {
            if (other.exclusions != null) {
                return false;
            }
        } else if (!exclusions.equals(other.exclusions)) {
            return false;
        }
        return true;
    }
}
