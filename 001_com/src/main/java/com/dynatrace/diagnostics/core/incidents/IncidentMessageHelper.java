package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.CpuThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.DiskThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.MemoryThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.NetworkThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Builds localized health messages from incident property values and a configuration map of the
 * kind produced by buildHealthConfiguration.
 */
public class IncidentMessageHelper {

	/**
	 * It builds the 'unhealthy host cpu' message or returns an empty string, if
	 * no threshold violation is reported by any of given IncidentRecords.
	 * 
	 * @param incidentRecords
	 *            a list of incidents with possible CPU violations.
	 * @param configuration
	 *            the health configuration used to resolve the message variables.
	 * @return The 'unhealthy host cpu' message or an empty string.
	 */
	public static String getHostCpuUnhealthyMessage(final List<IncidentRecord> incidentRecords,
			final Map<HealthConfigurationPart, String> configuration) {
		// A soft cap of 3 values, because collection stops only after a whole record's values have
		// been added.
		Collection<String> unhealthyCpuViolations = collectIncidentProperties(incidentRecords,
				IncidentPropertyKey.CpuViolation, 3);
		return buildCpuUnhealthyMessage(unhealthyCpuViolations, configuration, "");
	}
	
	/**
	 * Builds a message, explaining, why given cpu is unhealthy.
	 * @param hostname the hostname, on which this incident happened.
	 * @param cpuViolationsLocalization a string localization identifiers, which detail out, why this cpu was unhealthy.
	 * @param configuration a configuration object, through which the unhealthy message variables can be resolved.
	 * 
	 * @return a human-readable string, explaining, what was wrong with the given cpu.
	 */
	public static String buildCpuUnhealthyMessage(final Collection<String> cpuViolationsLocalization,
			final Map<HealthConfigurationPart, String> configuration,
			String hostname) {
		// Returns an empty string when there are no violations. An empty hostname leaves out the
		// host prefix; a null hostname throws.
		String message = "";
		
		// process the violations
		if (!cpuViolationsLocalization.isEmpty()) {
			final StringBuilder builder = new StringBuilder();
			if (!hostname.isEmpty()) {
				builder.append(TextUtils.merge(Messages.ServerIncidentFactory_HOST_CPU_UNHEALTHY, hostname));
				builder.append(" ");
			}
			builder.append(
					TextUtils.merge(Messages.IncidentMessageHelper_MESSAGE_CPU_INFO,
					configuration.get(HealthConfigurationPart.violationCounterSamples)));
			final Collection<String> violations = new ArrayList<String>();
			for (final String cpuViolation : cpuViolationsLocalization) {
				violations.add(buildViolationItemMessage(cpuViolation, configuration));
			}
			builder.append(" ");
			builder.append(TextUtils.enumerateWithAnd(violations));
			message = builder.toString();
		}

		return message;
	}
	
	/**
	 * Maps one violation identifier to its localized sentence. An unknown identifier yields an
	 * empty string, which is still passed on to enumerateWithAnd.
	 */
	private static String buildViolationItemMessage(String request, Map<HealthConfigurationPart, String> config) {
		final StringBuilder builder = new StringBuilder();
		switch (request) {
		case "idle":
			// The configuration stores the idle percentage, and the message shows usage as 100
			// minus idle. For example, "15" gives 85, and "20.7" is truncated to 20 and gives 80.
			// A missing or non-numeric value throws.
			return TextUtils.merge(
					Messages.IncidentMessageHelper_MESSAGE_OVERALL_CPU_USAGE,
					Math.round(100L - (long) Float.parseFloat(config.get(HealthConfigurationPart.cpuIdleThreshold))));
		case "system":
			return TextUtils.merge(
					Messages.IncidentMessageHelper_MESSAGE_SYSTEM_CPU_USAGE,
					config.get(HealthConfigurationPart.cpuSystemthreshold));
		case "load":
			return TextUtils.merge(
					Messages.IncidentMessageHelper_MESSAGE_CPU_LOAD,
					config.get(HealthConfigurationPart.cpuLoadthreshold));
		// memAvailablethreshold holds getAvailableAbsolute() * 1024 * 1024, so 2048 is stored as
		// 2147483648. Here it is shown in gigabytes with no decimals.
		case "memory": {
			builder.append(
					TextUtils.merge(Messages.IncidentMessageHelper_MESSAGE_MEMORY_AVAILABLE,
					config.get(HealthConfigurationPart.memPercentageAvailablethreshold),
					TextUtils.formatMemory((long) Float.parseFloat(config.get(HealthConfigurationPart.memAvailablethreshold)),
							CommonUnit.Gigabyte, 0)));
			return builder.toString();
		}
		case "pagefaultspersecond":
			return TextUtils.merge(
					Messages.IncidentMessageHelper_MESSAGE_PAGE_FAULTS,
					config.get(HealthConfigurationPart.memPageFaultsPerSecondThreshold));
		default:
			return "";
		}
	}

	/**
	 * Builds the union of the key's values across records. The HashSet removes duplicates and does
	 * not keep record order.
	 */
	private static Collection<String> collectIncidentProperties(
			final List<IncidentRecord> incidentRecords,
			final IncidentPropertyKey key, final int maxResultSize) {
		Collection<String> result = new HashSet<String>();
		for (IncidentRecord instance : incidentRecords) {
			Collection<String> properties = instance.getIncidentPropertiesByProperty(key);
			result.addAll(properties);
			// The size is checked only after a record's values are added, so one record can push
			// the result past maxResultSize.
			if (result.size() >= maxResultSize) {
				break;
			}
		}
		return result;
	}

	/**
	 * It builds the 'unhealthy host memory' message or returns an empty string,
	 * if no threshold violation is reported by any of given Incident.
	 * 
	 * @param incidentRecords
	 *            a list of incidents with possible memory violations.
	 * @param configuration
	 *            the health configuration used to resolve the message variables.
	 * @return The 'unhealthy host memory' message or an empty string.
	 */
	public static String getHostMemoryUnhealthyMessage(final List<IncidentRecord> incidentRecords,
			final Map<HealthConfigurationPart, String> configuration) {
		// Soft cap of 2 memory violation values.
		final Collection<String> unhealthyViolations = collectIncidentProperties(
				incidentRecords, IncidentPropertyKey.MemoryViolation, 2);
		return buildMemoryUnhealthyMessage(unhealthyViolations, configuration, "");
	}

	/**
	 * Builds a message, explaining, why memory of a particular machine is unhealthy.
	 * @param memoryViolationsLocalizationReferences a collection of unhealthy memory types.
	 * @param hostname the hostname, on which this incident happened.
	 * @param healthConfiguration a configuration object, through which the unhealthy message variables can be resolved.
	 * @return a human-readable explanation, of what was wrong with the given memory.
	 */
	public static String buildMemoryUnhealthyMessage(final Collection<String> memoryViolationsLocalizationReferences,
			final Map<HealthConfigurationPart, String> healthConfiguration, 
			String hostname) {
		String message = "";
		if (!memoryViolationsLocalizationReferences.isEmpty()) {
			final StringBuilder builder = new StringBuilder();
			if (!hostname.isEmpty()) {
				builder.append(TextUtils.merge(Messages.ServerIncidentFactory_HOST_MEMORY_UNHEALTHY, hostname));
				builder.append(" ");
			}
			builder.append(
					TextUtils.merge(Messages.IncidentMessageHelper_MESSAGE_MEMORY_INFO,
							healthConfiguration.get(HealthConfigurationPart.violationCounterSamples)));
			final Collection<String> violations = new ArrayList<String>();
			for (final String memoryViolation : memoryViolationsLocalizationReferences) {
				violations.add(buildViolationItemMessage(memoryViolation, healthConfiguration));
			}
			builder.append(" ");
			builder.append(TextUtils.enumerateWithAnd(violations));
			message = builder.toString();
		}
		return message;
	}

	/**
	 * It builds the 'unhealthy host disks' message or returns an empty string,
	 * if no threshold violation is reported by any of given IncidentRecords.
	 * 
	 * @param incidentRecords
	 *            a collection of incidents with possible disk violations.
	 * @param configuration
	 *            the health configuration used to resolve the message variables.
	 * @return The 'unhealthy host disks' message or an empty string.
	 */
	public static String getHostDiskUnhealthyMessage(final List<IncidentRecord> incidentRecords,
			final Map<HealthConfigurationPart, String> configuration) {
		String message = "";
		final Collection<String> unhealthyDisks = collectIncidentProperties(incidentRecords,
				IncidentPropertyKey.DiskViolation, 500);
		message = buildDiskUnhealthyMessage(unhealthyDisks, configuration, "");
		return message;
	}

	/**
	 * Builds a list of unhealthy disks on a given machine.
	 * @param disksViolationLocalizationReferences a collection of disks, which are unhealthy on the specified machine
	 * @param healthConfiguration the health configuration, which will be used to feed the required variables.
	 * @param hostname the hostname of the alarm host.
	 * @return a human-readable localized message, explaining, why the disk or disks are unhealthy.
	 */
	public static String buildDiskUnhealthyMessage(final Collection<String> disksViolationLocalizationReferences,
			final Map<HealthConfigurationPart, String> healthConfiguration,
			final String hostname) {
		String message="";
		if (!disksViolationLocalizationReferences.isEmpty()) {
			final StringBuilder builder = new StringBuilder();
			if (!hostname.isEmpty()) {
				builder.append(TextUtils.merge(Messages.ServerIncidentFactory_HOST_DISK_UNHEALTHY, hostname));
				builder.append(" ");
			}
			builder.append(
					TextUtils.merge(
							Messages.IncidentMessageHelper_MESSAGE_DISKS_INFO,
							healthConfiguration.get(HealthConfigurationPart.diskMinFreeDiskPercentage),
							TextUtils.formatMemory((long) Float.parseFloat(healthConfiguration.get(HealthConfigurationPart.diskMinFreeDiskAbsolute)), CommonUnit.Gigabyte, 0)));
			builder.append(" ");
			// Disk values are listed as they are, unlike CPU and memory values, which go through
			// buildViolationItemMessage.
			builder.append(TextUtils.enumerateWithAnd(disksViolationLocalizationReferences));
			message = builder.toString();
		}
		return message;
	}

	/**
	 * It builds the 'unhealthy host networks' message or returns an empty
	 * string, if no threshold violation is reported by any of given
	 * IncidentInstances.
	 * 
	 * @param incidentRecords
	 *            a collection of incidents with possible network violations.
	 * @param configuration
	 *            the health configuration used to resolve the message variables.
	 * @return The 'unhealthy host networks' message or an empty string.
	 */
	public static String getHostNetworkUnhealthyMessage(final List<IncidentRecord> incidentRecords, final Map<HealthConfigurationPart, String> configuration) {
		// Holds the NetworkViolation values of the records, capped softly at 500.
		final Collection<String> healthyNetworks = collectIncidentProperties(incidentRecords,
				IncidentPropertyKey.NetworkViolation, 500);
		return buildNetworkUnhealthyMessage(healthyNetworks, configuration, "");
	}

	/**
	 * Builds a list of networks, extracted from the {@link IncidentRecord}, which are unhealthy in this incident.
	 * @param localizationReferencesRequiringAttention a collection of unhealthy networks
	 * @param healthConfiguration a configuration object, through which the unhealthy message variables can be resolved.
	 * @param hostname the hostname of an affected host.
	 * @return a human-readable localized string of networks, which are have a problem on a given machine.
	 */
	public static String buildNetworkUnhealthyMessage(final Collection<String> localizationReferencesRequiringAttention, final Map<HealthConfigurationPart, String> healthConfiguration, final String hostname) {
		String message = "";
		if (!localizationReferencesRequiringAttention.isEmpty()) {
			final StringBuilder builder = new StringBuilder();
			if (!hostname.isEmpty()) {
				builder.append(TextUtils.merge(Messages.ServerIncidentFactory_HOST_NETWORK_UNHEALTHY, hostname));
				builder.append(" ");
			}
			// The template takes the bandwidth utilization first and the sample count second.
			builder.append(
					TextUtils.merge(Messages.IncidentMessageHelper_MESSAGE_NETWORKS_INFO,
					healthConfiguration.get(HealthConfigurationPart.netMaxBandwidthUtilization),
					healthConfiguration.get(HealthConfigurationPart.violationCounterSamples)));
			builder.append(" ");
			builder.append(TextUtils.enumerateWithAnd(localizationReferencesRequiringAttention));
			message = builder.toString();
		}
		return message;
	}

	/**it builds a unified health configuration, which contains all configurations required to build
	 * health alarm messages.
	 * @param thresholdConfiguration a mapped collection of threshold configurations, which will be used as base values.
	 * @return a map of configurations, which can be applied to text templates *
	 */
	public static Map<HealthConfigurationPart, String> buildHealthConfiguration(
			Map<ThresholdType, BaseThreshold> thresholdConfiguration) {
		// The map must contain Memory, Network, Disk and Cpu entries of the matching threshold
		// classes. A missing entry throws NullPointerException and a wrong class throws
		// ClassCastException.
		final Map<HealthConfigurationPart, String> builder = new HashMap<HealthConfigurationPart, String>();
		final MemoryThreshold memory = (MemoryThreshold) thresholdConfiguration.get(ThresholdType.Memory);
		final NetworkThreshold network = (NetworkThreshold) thresholdConfiguration.get(ThresholdType.Network);
		final DiskThreshold disk = (DiskThreshold) thresholdConfiguration.get(ThresholdType.Disk);
		final CpuThreshold cpu = (CpuThreshold) thresholdConfiguration.get(ThresholdType.Cpu);

		// add the cpu configuration values, which are known in advance
		builder.put(HealthConfigurationPart.violationCounterSamples, Integer.toString(cpu.getSamples()));
		// violationCounterSamples comes from the CPU threshold, but the memory and network
		// messages read it as well.
		builder.put(HealthConfigurationPart.violationCounterthreshold, Integer.toString(cpu.getViolations()));
		builder.put(HealthConfigurationPart.cpuIdleThreshold, Integer.toString(cpu.getIdle()));
		builder.put(HealthConfigurationPart.cpuSystemthreshold, Integer.toString(cpu.getSystem()));
		builder.put(HealthConfigurationPart.cpuLoadthreshold, Integer.toString(cpu.getLoad()));

		// memory
		builder.put(HealthConfigurationPart.memAvailablethreshold,
				Long.toString(memory.getAvailableAbsolute() * 1024L * 1024L));
		builder.put(HealthConfigurationPart.memPercentageAvailablethreshold,
				Integer.toString(memory.getAvailablePercentage()));
		builder.put(HealthConfigurationPart.memPageFaultsPerSecondThreshold,
				Integer.toString(memory.getPageFaultPerSecond()));

		// network
		builder.put(HealthConfigurationPart.netMaxBandwidthUtilization,
				Integer.toString(network.getMaxBandwidthUtilization()));

		// disk values
		builder.put(HealthConfigurationPart.diskMinFreeDiskPercentage, Integer.toString(disk.getMinFreePercentage()));
		// Scaled the same way as the memory value; for example, 10 is stored as 10485760 and shown
		// in gigabytes by the disk message.
		builder.put(HealthConfigurationPart.diskMinFreeDiskAbsolute, Long.toString(disk.getMinFreeAbsolute() * 1024L * 1024L));
		builder.put(HealthConfigurationPart.diskViolationCounterSamples, Integer.toString(disk.getViolations()));
		builder.put(HealthConfigurationPart.violationCounterthresholdDisk, Integer.toString(disk.getViolations()));
		return builder;
	}
	
}
