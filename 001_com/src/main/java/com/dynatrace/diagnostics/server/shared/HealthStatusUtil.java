/*
 * Builds a map from health configuration parts to string values for one host, combining fixed
 * analyzer settings with the CPU, memory, network and disk thresholds that apply to that host.
 * Thresholds are resolved by getThresholdsForHost. It uses the host's own set if the host is
 * flagged for it, else the set of the host group whose id matches, else the default host group's
 * set. The default also applies when the host name or data is null or the host is not found. Each
 * per-category public method resolves thresholds and hands the one matching entry to a private
 * builder, while getHealthConfiguration merges all of them into one map.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.incidents.HealthConfigurationPart;
import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.CpuThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.DiskThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConstants;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.MemoryThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.NetworkThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class HealthStatusUtil {

	private static final Logger logger = Logger.getLogger(HealthStatusUtil.class.getName());

	private HealthStatusUtil() {
		// do not create instance
	}

	/**
	 * Resolves the infrastructure data from the server interface. A null interface leaves the data
	 * null, so the result is built from the default host group's thresholds.
	 */
	public static Map<HealthConfigurationPart, String> getHealthConfiguration(String hostname, ServerInterface serverInterface) {
		InfrastructureData infrastructureData = null;

		if (serverInterface != null) {
			infrastructureData = serverInterface.getInfrastructureDataContainer();
		}
		return getHealthConfiguration(hostname, infrastructureData);
	}

	/**
	 * Resolves thresholds once and feeds each of the four entries to its builder. The builders
	 * call getters on their threshold, so the resolved map must hold an entry of the matching
	 * class for Cpu, Memory, Network and Disk.
	 */
	public static Map<HealthConfigurationPart, String> getHealthConfiguration(String hostname, InfrastructureData infrastructureData) {
		final Map<HealthConfigurationPart, String> result = New.HashMap();

		final Map<ThresholdType, BaseThreshold> thresholdData = getThresholdsForHost(hostname, infrastructureData);

		// A cast throws ClassCastException if the map holds a threshold of another class under
		// this key.
		final CpuThreshold cpuThreshold = (CpuThreshold) thresholdData.get(ThresholdType.Cpu);
		final MemoryThreshold memThreshold = (MemoryThreshold) thresholdData.get(ThresholdType.Memory);
		final NetworkThreshold netThreshold = (NetworkThreshold) thresholdData.get(ThresholdType.Network);
		final DiskThreshold diskThreshold = (DiskThreshold) thresholdData.get(ThresholdType.Disk);

		// Parts are merged with putAll, so if two parts ever shared a key, the one merged later
		// would win.
		result.putAll(getViolationCounterConfiguration());
		result.putAll(getGcHealthConfiguration());

		result.putAll(buildCpuConfiguration(cpuThreshold));
		result.putAll(buildMemoryConfiguration(memThreshold));
		result.putAll(buildNetworkConfiguration(netThreshold));
		result.putAll(buildDiskConfiguration(diskThreshold));

		return result;
	}

	/**
	 * Copies host-independent analyzer settings, rendered with String.valueOf; the hostname plays
	 * no part in these five values.
	 */
	public static Map<HealthConfigurationPart, String> getViolationCounterConfiguration() {
		Map<HealthConfigurationPart, String> result = New.HashMap();

		result.put(HealthConfigurationPart.violationCounterSamples, String
				.valueOf(RealtimeHealthAnalyzerConfiguration.violationCounterSamples));
		result
				.put(HealthConfigurationPart.violationCounterthreshold, String
						.valueOf(RealtimeHealthAnalyzerConfiguration.violationCounterthreshold));

		result.put(HealthConfigurationPart.violationCounterSamplesGc, String
				.valueOf(RealtimeHealthAnalyzerConfiguration.violationCounterSamplesGc));
		result.put(HealthConfigurationPart.violationCounterthresholdGc, String
				.valueOf(RealtimeHealthAnalyzerConfiguration.violationCounterthresholdGc));

		result.put(HealthConfigurationPart.violationCounterthresholdDisk, String
				.valueOf(RealtimeHealthAnalyzerConfiguration.violationCounterthresholdDisk));

		return result;
	}

	/**
	 * Holds only the GC activity threshold, taken from the same static analyzer configuration.
	 */
	public static Map<HealthConfigurationPart, String> getGcHealthConfiguration() {
		Map<HealthConfigurationPart, String> result = New.HashMap();

		result.put(HealthConfigurationPart.gcActivityThreshold, String
				.valueOf(RealtimeHealthAnalyzerConfiguration.gcActivityThreshold));

		return result;
	}

	/**
	 * Returns only the three CPU entries, using the same host resolution as the full
	 * configuration.
	 */
	public static Map<HealthConfigurationPart, String> getCpuHealthConfiguration(String hostname, InfrastructureData infrastructureData) {
		final Map<ThresholdType, BaseThreshold> thresholdData = getThresholdsForHost(hostname, infrastructureData);
		CpuThreshold cpuThreshold = (CpuThreshold) thresholdData.get(ThresholdType.Cpu);

		return buildCpuConfiguration(cpuThreshold);
	}

	private static Map<HealthConfigurationPart, String> buildCpuConfiguration(CpuThreshold cpuThreshold) {
		Map<HealthConfigurationPart, String> result = New.HashMap();

		result.put(HealthConfigurationPart.cpuIdleThreshold, String.valueOf(cpuThreshold
				.getIdle()));
		result.put(HealthConfigurationPart.cpuSystemthreshold, String.valueOf(cpuThreshold
				.getSystem()));
		result.put(HealthConfigurationPart.cpuLoadthreshold, String.valueOf(cpuThreshold
				.getLoad()));

		return result;
	}

	public static Map<HealthConfigurationPart, String> getMemoryHealthConfiguration(String hostname, InfrastructureData infrastructureData) {
		final Map<ThresholdType, BaseThreshold> thresholdData = getThresholdsForHost(hostname, infrastructureData);
		MemoryThreshold memoryThreshold = (MemoryThreshold) thresholdData.get(ThresholdType.Memory);

		return buildMemoryConfiguration(memoryThreshold);
	}

	/**
	 * Converts the absolute available-memory threshold to bytes, so 512 becomes "536870912". The
	 * long literals make the multiplication run in long arithmetic. Percentage and page-fault
	 * thresholds are passed through unchanged.
	 */
	private static Map<HealthConfigurationPart, String> buildMemoryConfiguration(MemoryThreshold memoryThreshold) {
		Map<HealthConfigurationPart, String> result = New.HashMap();

		// absolute value is configured in MB, converted to bytes
		result.put(HealthConfigurationPart.memAvailablethreshold, String.valueOf(
				memoryThreshold.getAvailableAbsolute()
						* 1024L * 1024L));
		result.put(HealthConfigurationPart.memPercentageAvailablethreshold, String.valueOf(
				memoryThreshold.getAvailablePercentage()));
		result.put(HealthConfigurationPart.memPageFaultsPerSecondThreshold, String.valueOf(
				memoryThreshold.getPageFaultPerSecond()));

		return result;
	}

	public static Map<HealthConfigurationPart, String> getNetworkHealthConfiguration(String hostname, InfrastructureData infrastructureData) {
		final Map<ThresholdType, BaseThreshold> thresholdData = getThresholdsForHost(hostname, infrastructureData);
		NetworkThreshold networkThreshold = (NetworkThreshold) thresholdData.get(ThresholdType.Network);

		return buildNetworkConfiguration(networkThreshold);
	}

	/**
	 * Produces one entry, the maximum bandwidth utilization, as read from the threshold.
	 */
	private static Map<HealthConfigurationPart, String> buildNetworkConfiguration(NetworkThreshold networkThreshold) {
		Map<HealthConfigurationPart, String> result = New.HashMap();

		result.put(HealthConfigurationPart.netMaxBandwidthUtilization, String.valueOf(
				networkThreshold.getMaxBandwidthUtilization()));

		return result;
	}

	public static Map<HealthConfigurationPart, String> getDiskHealthConfiguration(String hostname, InfrastructureData infrastructureData) {
		final Map<ThresholdType, BaseThreshold> thresholdData = getThresholdsForHost(hostname, infrastructureData);
		DiskThreshold diskThreshold = (DiskThreshold) thresholdData.get(ThresholdType.Disk);

		return buildDiskConfiguration(diskThreshold);
	}

	/**
	 * Like the memory builder, this scales the absolute minimum free disk value by 1024 * 1024, so
	 * 100 becomes "104857600". The sample count comes from the static analyzer configuration, not
	 * from the host's threshold.
	 */
	private static Map<HealthConfigurationPart, String> buildDiskConfiguration(DiskThreshold diskThreshold) {
		Map<HealthConfigurationPart, String> result = New.HashMap();

		result.put(HealthConfigurationPart.diskMinFreeDiskPercentage, String.valueOf(
				diskThreshold.getMinFreePercentage()));
		result.put(HealthConfigurationPart.diskMinFreeDiskAbsolute, String.valueOf(
				diskThreshold.getMinFreeAbsolute()
						* 1024L * 1024L));

		result.put(HealthConfigurationPart.diskViolationCounterSamples, String
				.valueOf(RealtimeHealthAnalyzerConfiguration.diskViolationCounterSamples));

		return result;
	}

	/**
	 * Looks up the host whose address equals the given host name; returns null if there is none.
	 */
	private static InfrastructureHost findHost(final String hostname, InfrastructureData infrastructureData) {
		InfrastructureHost infrastructureHost = null;

		if (infrastructureData == null)
			return null;

		try {
			// Iterables.find returns the first host whose address equals the name exactly and
			// throws NoSuchElementException when none matches. That case is logged at INFO and
			// leaves the result null.
			infrastructureHost = Iterables.find(infrastructureData.getHosts(), new Predicate<InfrastructureHost>() {
				@Override
				public boolean apply(InfrastructureHost input) {
					return input.getAddress().equals(hostname);
				}
			});
		} catch (NoSuchElementException e) {
			logger.log(Level.INFO, "failed to fetch the InfrastructureHost for hostName: " + hostname, e);
		}

		return infrastructureHost;
	}

	/**
	 * Returns the host's own thresholds, else those of its host group, else those of the default host group.
	 */
	private static Map<ThresholdType, BaseThreshold> getThresholdsForHost(String hostname, InfrastructureData infrastructureData) {
		// Without a host name or data there is nothing to look up, so the default host group
		// applies.
		if (hostname == null || infrastructureData == null) {
			return InfrastructureConstants.DEFAULT_HOSTGROUP.getThresholds();
		}

		final InfrastructureHost host = findHost(hostname, infrastructureData);

		if (host != null) {
			// A host flagged for its own thresholds skips the group lookup entirely.
			if (host.isUseOwnThresholds()) {
				return host.getThresholds();
			}
			// Scans groups linearly for the host's group id and takes the first match. If none
			// matches, control falls through to the default host group.
			for (InfrastructureHostGroup hostGroup : infrastructureData.getHostGroups()) {
				if (hostGroup.getId().equals(host.getHostGroupId())) {
					return hostGroup.getThresholds();
				}
			}
		}

		return InfrastructureConstants.DEFAULT_HOSTGROUP.getThresholds();
	}
}
