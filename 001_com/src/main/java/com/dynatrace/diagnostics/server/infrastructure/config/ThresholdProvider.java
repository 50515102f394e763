package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the thresholds per host address.
 */
public class ThresholdProvider implements InfrastructureComponentListener {

	private final Map<String, Map<ThresholdType, BaseThreshold>> thresholdsByAddress = new HashMap<>();

	private ReadOnlyConfigCenterInterface readOnlyConfigCenter;

	private ConfigCenterInterface configCenter;

	@SuppressWarnings("unused")
	private ThresholdProvider() {
		// private constructor. Don't use it
	}

	public ThresholdProvider(ReadOnlyConfigCenterInterface readOnlyConfigCenter) {
		this.readOnlyConfigCenter = readOnlyConfigCenter;
	}

	@Override
	public void notifyConfigChanged(ConfigCenterInterface configCenter) {
		// The whole cache is rebuilt under the same lock that reads use, so a lookup never sees a
		// half-filled map. Clearing first drops hosts that were removed.
		synchronized (this) {
			this.configCenter = configCenter;
			thresholdsByAddress.clear();
			// Precedence: the host's own thresholds, then those of a found non-default host group,
			// else configCenter.getThresholdsForHost. Hosts in the default group always take the
			// last path. When hosts share an address, the last one wins.
			for (InfrastructureHost host : configCenter.getHosts().values()) {
				// if the host defined its own thresholds use those
				if (host.isUseOwnThresholds()) {
					thresholdsByAddress.put(host.getAddress(), host.getThresholds());
					continue;
				} else if (!Objects.equal(host.getHostGroupId(), InfrastructureConstants.DEFAULT_HOSTGROUP.getId())) {
					Optional<HostGroup> hostGroup = readOnlyConfigCenter.getHostGroupById(host.getHostGroupId());
					if (hostGroup.isPresent()) {
						/*
						 * if we found the host group use its thresholds,
						 * else fall back to the thresholds for the host
						 */
						InfrastructureHostGroup infrastructureHostGroup = (InfrastructureHostGroup) hostGroup.get();
						thresholdsByAddress.put(host.getAddress(), infrastructureHostGroup.getThresholds());
						continue;
					}
				}
				Map<ThresholdType, BaseThreshold> thresholds = configCenter.getThresholdsForHost(host.getAddress());
				thresholdsByAddress.put(host.getAddress(), thresholds);
			}

		}
	}

	@Override
	public void notifiyInfrastructureComponentChanged(InfrastructureComponent oldComponent, InfrastructureComponent newComponent,
			InfrastructureType type) {
		// nothing to do
	}

	/**
	 * Returns the thresholds cached for this host. If none are cached, the
	 * thresholds of the default host group are returned if it exists, else the
	 * default thresholds.
	 * 
	 * @param hostAddress
	 *            a valid host ip address
	 * @return cached thresholds, those of the default host group or the
	 *         default thresholds
	 */
	public Map<ThresholdType, BaseThreshold> getThresholdForHostAddress(String hostAddress) {
		synchronized (this) {
			// Before the first notifyConfigChanged the cache is empty, so every address takes the
			// fallback path.
			Map<ThresholdType, BaseThreshold> thresholds = thresholdsByAddress.get(hostAddress);
			if (thresholds == null) {
				// return the thresholds of the default host group if available
				Optional<HostGroup> defaultHostGroup = readOnlyConfigCenter
						.getHostGroupById(InfrastructureConstants.DEFAULT_HOSTGROUP.getId());
				if (defaultHostGroup.isPresent()) {
					return ((InfrastructureHostGroup) defaultHostGroup.get()).getThresholds();
				}

				// finally return the default thresholds
				return InfrastructureHelper.getDefaultThresholds();
			}
			return thresholds;
		}
	}

}
