/*
 * Adapts configured hosts into RuntimeAwareHost views for Infrastructures, which applies
 * adaptHostData to each host it returns. Each apply call wraps one host in a new object that
 * forwards identity fields such as id, name, address and FQDN to the wrapped host. Operating
 * system and health are fetched fresh on every call: the OS from the availability center by host
 * address, and health from the SessionBasedHealthProvider for the given timeframe. Nothing is
 * cached, so repeated calls query again.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.infrastructure.HealthInfo;
import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostDetail;
import com.dynatrace.diagnostics.infrastructure.HostDetails;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.infrastructure.OperatingSystem;
import com.dynatrace.diagnostics.infrastructure.OperatingSystems;
import com.dynatrace.diagnostics.infrastructure.RuntimeAwareHost;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Objects;

public class RuntimeHostDataProvider implements HostDataProvider<RuntimeAwareHost> {

	/**
	 * One function is built in the constructor and reused for every host. It captures the
	 * availability center and health provider passed in.
	 */
	private final Function<Host, RuntimeAwareHost> hostAdapter;

	public RuntimeHostDataProvider(final AvailabilityCenterInterface availabilityCenter, final SessionBasedHealthProvider healthProvider) {

		this.hostAdapter = new Function<Host, RuntimeAwareHost>() {
			@Override
			public RuntimeAwareHost apply(final Host host) {
				return new RuntimeAwareHost() {

					@Override
					public InfrastructureType getType() {
						return host.getType();
					}

					@Override
					public String getName() {
						return host.getName();
					}

					@Override
					public String getId() {
						return host.getId();
					}

					@Override
					public String getDescription() {
						return host.getDescription();
					}

					@Override
					public String getSiteId() {
						return host.getSiteId();
					}

					@Override
					public Collection<String> getLabelIds() {
						return host.getLabelIds();
					}

					@Override
					public String getHostGroupId() {
						return host.getHostGroupId();
					}

					@Override
					public String getAddress() {
						return host.getAddress();
					}

					public OperatingSystem getOperatingSystem() {
						// The lookup uses the configured address. A host the availability center
						// does not know reports UNKNOWN_OS.
						com.dynatrace.diagnostics.server.shared.availability.Host asHost = availabilityCenter.getHost(host.getAddress());
						if (asHost == null) {
							return OperatingSystem.UNKNOWN_OS;
						}
						// Missing properties become "<unknown>" rather than null. For example, a
						// host with os.name set but no os.version yields create(name,
						// "<unknown>").
						String osName = Objects.toString(asHost.getProperty("os.name"), "<unknown>");
						String version = Objects.toString(asHost.getProperty("os.version"), "<unknown>");
						return OperatingSystems.create(osName, version);
					}

					public HealthInfo getHealth(LocationIndependentTimeframe timeframe) {
						// getAddress forwards to the wrapped host, so health is queried by the
						// configured address.
						return healthProvider.getHostHealth(getAddress(), timeframe);
					}

					@Override
					public Optional<String> getFqdn() {
						return host.getFqdn();
					}

					public HostDetails getHostDetails() {
						// Every call returns newly built, empty details.
						return HostDetail.builder().build();
					}

				};
			}

		};

	}

	@Override
	public Function<? super Host, ? extends RuntimeAwareHost> adaptHostData() {
		return hostAdapter;
	}

}
