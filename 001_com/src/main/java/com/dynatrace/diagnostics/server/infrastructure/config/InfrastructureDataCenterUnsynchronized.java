/*
 * Indexes one snapshot of infrastructure data for lookup by id. The constructor walks the data's
 * labels, sites, hosts, host groups, exclusions and alerts once and freezes each into an immutable
 * map. It also builds two lowercase indexes from host address and from FQDN to host id. Nothing
 * changes after construction: getters hand out these maps, and lookups wrap a map hit in an
 * Optional that is absent on a miss.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class InfrastructureDataCenterUnsynchronized implements InfrastructureDataCenterInterface {

    private final Map<String, InfrastructureHost> hosts;
    /**
     * Maps each lowercased host address to its host id, and every host gets an entry, so a host
     * with a null address makes the constructor throw NullPointerException.
     */
    private final Map<String, String> hostIdByAddress;
    /**
     * Holds only hosts whose FQDN differs from their address ignoring case, and is consulted only
     * after the address index misses.
     */
    private final Map<String, String> hostIdByFqdn;
    private final Map<String, InfrastructureHostGroup> hostGroups;
    private final Map<String, HostLabel> labels;
    private final Map<String, InfrastructureSite> sites;
    private final Map<String, InfrastructureAlert> alerts;
    private final Map<String, InfrastructureExclusion> exclusions;

    public InfrastructureDataCenterUnsynchronized(InfrastructureData infrastructureData) {
        Objects.requireNonNull(infrastructureData, "infrastructure data must not be null");
        // Guava's builder rejects duplicate keys at build(), so two labels with the same id make
        // the constructor throw IllegalArgumentException; a null id throws NullPointerException.
        // The same holds for every id map below.
        ImmutableMap.Builder<String, HostLabel> síteToLabel = ImmutableMap.builder();
        infrastructureData.getLabels().forEach(label -> {
            síteToLabel.put(label.getId(), label);
        });
        this.labels = síteToLabel.build();

        ImmutableMap.Builder<String, InfrastructureSite> labelToSite = ImmutableMap.builder();
        infrastructureData.getSites().forEach(site -> {
            labelToSite.put(site.getId(), site);
        });
        this.sites = labelToSite.build();

        ImmutableMap.Builder<String, InfrastructureHost> ip2host = ImmutableMap.builder();
        // These are plain HashMaps rather than builders, so when two hosts share an address or
        // FQDN after lowercasing, the later host replaces the earlier one instead of failing.
        Map<String, String> address2host = new HashMap<String, String>();
        Map<String, String> fqdn2host = new HashMap<String, String>();
        infrastructureData.getHosts().forEach(host -> {
            ip2host.put(host.getId(), host);
            address2host.put(host.getAddress().toLowerCase(), host.getId());
            // Example: address "WEB01" with FQDN "web01" adds no FQDN entry, because both
            // lowercase to "web01" and the address index already resolves that string.
            if (host.getFqdn().isPresent() && !(host.getFqdn().get().toLowerCase().equals(host.getAddress().toLowerCase()))) {
                fqdn2host.put(host.getFqdn().get().toLowerCase(), host.getId());
            }
        });
        this.hosts = ip2host.build();
        this.hostIdByAddress = ImmutableMap.copyOf(address2host);
        this.hostIdByFqdn = ImmutableMap.copyOf(fqdn2host);

        ImmutableMap.Builder<String, InfrastructureHostGroup> hostToHostGroup = ImmutableMap.builder();
        infrastructureData.getHostGroups().forEach(hostGroup -> {
            hostToHostGroup.put(hostGroup.getId(), hostGroup);
        });
        this.hostGroups = hostToHostGroup.build();

        ImmutableMap.Builder<String, InfrastructureExclusion> exclusions = ImmutableMap.builder();
        infrastructureData.getExclusions().forEach(exclusion -> {
            exclusions.put(exclusion.getId(), exclusion);
        });
        this.exclusions = exclusions.build();

        ImmutableMap.Builder<String, InfrastructureAlert> alerts = ImmutableMap.builder();
        infrastructureData.getAlerts().forEach(alert -> {
            alerts.put(alert.getId(), alert);
        });
        this.alerts = alerts.build();

    }

    @Override
    public Map<String, InfrastructureAlert> getAlerts() {
        // This and the other map getters return the immutable maps themselves, so callers that try
        // to modify them get UnsupportedOperationException.
        return alerts;
    }

    @Override
    public Optional<InfrastructureAlert> getAlertById(String id) {
        return Optional.fromNullable(alerts.get(id));
    }

    @Override
    public Map<String, InfrastructureExclusion> getExclusions() {
        return exclusions;
    }

    @Override
    public Optional<InfrastructureExclusion> getExclusionById(String id) {
        return Optional.fromNullable(exclusions.get(id));
    }

    @Override
    public Map<String, InfrastructureHost> getHosts() {
        return hosts;

    }

    @Override
    public Optional<InfrastructureHost> getHostById(String id) {
        return Optional.fromNullable(hosts.get(id));
    }

    @Override
    public Optional<InfrastructureHost> getHostByAddress(String address) {
        // Both indexes hold lowercased keys, so "Web01" and "WEB01" find the same host, and a null
        // address throws NullPointerException. If a string is one host's address and another
        // host's FQDN, the address match wins.
        String id = hostIdByAddress.get(address.toLowerCase());
        if (id != null) {
            return Optional.fromNullable(hosts.get(id));
        }
        id = hostIdByFqdn.get(address.toLowerCase());
        if (id != null) {
            return Optional.fromNullable(hosts.get(id));
        }
        return Optional.absent();
    }

    @Override
    public Map<String, InfrastructureHostGroup> getHostgroups() {
        return hostGroups;

    }

    @Override
    public Optional<InfrastructureHostGroup> getHostgroupById(String id) {
        return Optional.fromNullable(hostGroups.get(id));
    }

    @Override
    public Optional<InfrastructureHostGroup> getHostgroupByHostAddress(String address) {
        // Returns absent when no host matches the address, and also when the host's group id has
        // no entry in the host-group map.
        Optional<InfrastructureHost> host = getHostByAddress(address);
        if (host.isPresent() == false) {
            return Optional.absent();
        }
        return Optional.fromNullable(hostGroups.get(host.get().getHostGroupId()));

    }

    @Override
    public Map<String, HostLabel> getLabels() {
        return labels;

    }

    @Override
    public Optional<HostLabel> getLabelById(String id) {
        return Optional.fromNullable(labels.get(id));
    }

    @Override
    public Map<String, InfrastructureSite> getSites() {
        return sites;

    }

    @Override
    public Optional<InfrastructureSite> getSiteById(String id) {
        return Optional.fromNullable(sites.get(id));
    }

}
