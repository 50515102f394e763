/*
 * Static helpers for infrastructure configuration: random ids, name checks, wildcard matching,
 * converting exclusion tokens to and from InfrastructureExclusion objects, deciding whether an
 * exclusion suppresses a disk or NIC incident, threshold defaults, formatting, and migrating
 * legacy patterns and CPU load values. parseExclusionToken and buildProperty are near inverses
 * over the forms "disk(os,fs,mountpoint)" and "nic(os,mountpoint)", with "*" in a token standing
 * for "(any)" in the object. checkThresholds fills missing entries from getDefaultThresholds, and
 * stringifyThresholds reads all four threshold types by cast. The only shared state is a set of
 * static constants.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.sdk.net.IPAddressUtil;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.Version;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class InfrastructureHelper {

	/**
	 * Log records appear under the InfrastructureConfigCenter logger name, not under this class.
	 */
	private static final Logger logger = Logger.getLogger(InfrastructureConfigCenter.class.getName());
	/**
	 * migrateCpuLoad keeps a stored value only when it came from a server newer than this version.
	 */
	private static final Version migrationVersion = new Version(6,3,0,1210);
	/**
	 * isNameAllowed rejects any name containing one of these characters.
	 */
	private static char[] invalidNameChars = new char[] { '*', '+', '?' };

	/**
	 * Builds eight chars, each drawn from the full 16-bit char range, so the result is not a
	 * readable token; a new Random is created on every call.
	 */
	public static String generateRandomID() {
		Random random = new Random();
		char[] randomChars = new char[8];

		for (int i = 0; i < randomChars.length; ++i) {
			randomChars[i] = (char) random.nextInt(65536);

			if (!Character.isValidCodePoint(randomChars[i])) {
				--i;
			}
		}
		return new String(randomChars);
	}

	public static String generateRandomUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns false for null, empty or whitespace-only names; for example "cpu*" is rejected
	 * because of the '*'.
	 */
	public static boolean isNameAllowed(String name) {
		if (StringUtils.isBlank(name)) {
			return false;
		} else {
			for (char invalidChar : invalidNameChars) {
				if (name.indexOf(invalidChar) != -1) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * An IP literal is returned unchanged; a host name is cut to its first dot-separated label, so
	 * "a.b.c" gives "a".
	 */
	public static String getSimpleHostName(String address) {
		if (IPAddressUtil.textToNumericFormat(address) != null) { // IP
			return address;
		} else {
			return StringUtils.split(address, '.')[0];
		}
	}

	/**
	 * Primitive method which checks whether the incidentName
	 * matches to the given pattern. If wildcard character "*"
	 * is used in patter, the method will (aproximatelly) find
	 * out whether incidentName matches into the pattern.
	 *
	 * The method uses a sort of greedy approach, so it might
	 * not always return true when it should.
	 */
	public static boolean wildCardMatch(String incidentName, String pattern) {
		// An empty pattern matches nothing; a pattern of only "*" splits to no pieces, so the loop
		// is skipped and every name matches.
		if (pattern.isEmpty()) {
			return false;
		} else {
			String[] splits = pattern.split("\\*");
			int index;
			// Each piece must appear after the previous one; the text is cut past each match.
			// Example: pattern "a*c", name "abc": "a" at 0 leaves "bc", "c" at 1 leaves "", so
			// true. No anchoring is applied, so "a*c" also matches "xaxcx".
			for (String split : splits) {
				index = incidentName.indexOf(split);
				if (index == -1) {
					return false;
				} else {
					incidentName = incidentName.substring(index + split.length());
				}
			}
			return true;
		}
	}

	/**
	 * A disk token needs three comma-separated fields and a nic token two; other prefixes yield
	 * null. Any exception while parsing, including a null token or too few fields, is logged and
	 * yields null. Example: "nic(*,eth0)" gives OS "*", mountpoint "eth0" and file system "(any)".
	 */
	public static InfrastructureExclusion parseExclusionToken(String token, ExclusionHandling handling, String systemProfile) {
		ExclusionType connectorType = ExclusionType.Disk;
		String operatingSystem = "(any)";
		String fileSystem = "(any)";
		String mountpoint = "*";
		try {
			if (token.startsWith("disk")) {
				connectorType = ExclusionType.Disk;
				token = StringUtils.removeStart(token, "disk(");
				token = StringUtils.removeEnd(token, ")");
				// StringUtils.split merges adjacent commas, so an empty field shifts the later
				// fields left rather than being kept as an empty value.
				String[] tokenArray = StringUtils.split(token, ",");
				operatingSystem = tokenArray[0];
				fileSystem = tokenArray[1];
				mountpoint = tokenArray[2];
			} else if (token.startsWith("nic")) {
				connectorType = ExclusionType.Nic;
				token = StringUtils.removeStart(token, "nic(");
				token = StringUtils.removeEnd(token, ")");
				String[] tokenArray = StringUtils.split(token, ",");
				operatingSystem = tokenArray[0];
				mountpoint = tokenArray[1];
			} else {
				return null;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Invalid token \"" + token + "\" in GenericAgentPropertiesConfig in system profile " + systemProfile);
			return null;
		}
		String name = TextUtils.merge(Messages.InfrastructureHelper_TEXT_IMPORTED_FROM_PROFILE, new Object[] { systemProfile });
		// A "*" file system is stored as "(any)", the value ignoreDiskIncident treats as a
		// wildcard.
		if (fileSystem.equals("*")) {
			fileSystem = "(any)";
		}
		return InfrastructureExclusion.builder().withName(name).withExclusionType(connectorType)
				.withOperatingSystem(OperatingSystem.resolveName(operatingSystem)).withFileSystem(fileSystem).withMountpoint(mountpoint)
				.withHandling(handling).withSystemProfile(systemProfile).build();
	}

	/**
	 * Example: a Disk exclusion with OS "(any)", file system "NTFS" and mountpoint "/data" gives
	 * "disk(*,NTFS,/data)"; the file system field is written only for Disk.
	 */
	public static String buildProperty(InfrastructureExclusion exclusion) {
		StringBuilder builder = new StringBuilder();
		if (exclusion.getExclusionType().equals(ExclusionType.Disk)) {
			builder.append("disk");
		} else if (exclusion.getExclusionType().equals(ExclusionType.Nic)) {
			builder.append("nic");
		}
		builder.append("(");
		if (exclusion.getOperatingSystem().getTagName().equals("(any)")) {
			builder.append("*");
		} else {
			builder.append(exclusion.getOperatingSystem().getTagName());
		}
		builder.append(",");
		if (exclusion.getExclusionType().equals(ExclusionType.Disk)) {
			if (exclusion.getFileSystem().equals("(any)")) {
				builder.append("*");
			} else {
				builder.append(exclusion.getFileSystem());
			}
			builder.append(",");
		}
		builder.append(exclusion.getMountpoint());
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Linear search by tag name; an unmatched tag falls back to Equal instead of failing.
	 */
	public static PatternType getPatternType(String tagName) {
		for (PatternType type : PatternType.values()) {
			if (type.getTagName().equals(tagName)) {
				return type;
			}
		}
		return PatternType.Equal;
	}
	
	public static String getPatternText(InfrastructureHostGroup hostgroup) {
		InfrastructurePattern pattern;
		for (Iterator<InfrastructurePattern> iterator = hostgroup.getPatterns().iterator(); iterator.hasNext();) {
			pattern = iterator.next();
			return (pattern.getText()); // only the first pattern of the host group is used
		}
		// Empty string when the host group has no patterns.
		return "";
	}

	/**
	 * Mutates and returns the given map, so it must be mutable when it has fewer than four
	 * entries. Example: a map with only Cpu and Disk gains fresh default Memory and Network
	 * entries; a map with four or more entries is returned untouched.
	 */
	public static Map<ThresholdType, BaseThreshold> checkThresholds(Map<ThresholdType, BaseThreshold> thresholds) {
		if (thresholds.size() < 4) {
			Map<ThresholdType, ? extends BaseThreshold> defaultThresholds = getDefaultThresholds();
			for (ThresholdType thresholdType : ThresholdType.values()) {
				if (thresholds.get(thresholdType) == null) {
					thresholds.put(thresholdType, defaultThresholds.get(thresholdType));
				}
			}
		}

		return thresholds;
	}

	/**
	 * True only for an Ignore exclusion of type Disk whose file system is "(any)" or exactly equal
	 * (case-sensitive) and which passes matchesExclusion.
	 */
	public static boolean ignoreDiskIncident(String mountpoint, String operatingSystem, String fileSystem, InfrastructureHost host,
			InfrastructureExclusion exclusion) {
		if (exclusion.getHandling().equals(ExclusionHandling.Ignore) && exclusion.getExclusionType().equals(ExclusionType.Disk)) {
			if (exclusion.getFileSystem().equals("(any)") || exclusion.getFileSystem().equals(fileSystem)) {
				return matchesExclusion(mountpoint, operatingSystem, host, exclusion);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * For NICs the mountpoint argument is compared with the exclusion's mountpoint field, which
	 * parseExclusionToken fills from the second nic field.
	 */
	public static boolean ignoreNicIncident(String mountpoint, String operatingSystem, InfrastructureHost host, InfrastructureExclusion exclusion) {
		if (exclusion.getHandling().equals(ExclusionHandling.Ignore) && exclusion.getExclusionType().equals(ExclusionType.Nic)) {
			return matchesExclusion(mountpoint, operatingSystem, host, exclusion);
		} else {
			return false;
		}
	}

	/**
	 * All four dimensions must pass, each being either its wildcard or a match: mountpoint ("*" or
	 * case-insensitive), OS tag ("(any)" or case-insensitive), host group (ANY_HOSTGROUP or equal
	 * id) and label (ANY_LABEL or contained in the host's labels).
	 */
	private static boolean matchesExclusion(String mountpoint, String operatingSystem, InfrastructureHost host, InfrastructureExclusion exclusion) {
		if (exclusion.getMountpoint().equals("*") || exclusion.getMountpoint().equalsIgnoreCase(mountpoint)) {

			if (exclusion.getOperatingSystem().getTagName().equals("(any)")
					|| exclusion.getOperatingSystem().getTagName().equalsIgnoreCase(operatingSystem)) {

				if (exclusion.getHostgroupId().equals(InfrastructureConstants.ANY_HOSTGROUP.getId())
						|| exclusion.getHostgroupId().equals(host.getHostGroupId())) {

					if (exclusion.getLabelId().equals(InfrastructureConstants.ANY_LABEL.getId())
							|| ArrayUtils.contains(host.getLabelIds().toArray(), exclusion.getLabelId())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Transforms pattern from legacy version to new version.
	 * Legacy version supports wild card syntax (pattern *pattern* -> pattern containing "pattern"),
	 * new version does not support wild card syntax (pattern containing "pattern")
	 */
	public static String migratePattern(String oldpattern) {
		// Null or empty patterns are returned as given.
		if (StringUtils.isEmpty(oldpattern)) {
			return oldpattern;
		}
		// Example: "*disk*" gives the single piece "disk" and so "contains 'disk'"; "foo*bar"
		// gives "contains 'foo' and 'bar'".
		String[] strings = StringUtils.splitByWholeSeparator(oldpattern, "*");
		if (strings.length == 1) {
			return "contains '" + strings[0] + "'";
		}

		List<String> nonEmptyPieces = new ArrayList<String>();
		for (String originalString : strings) {
			if (StringUtils.isNotEmpty(originalString)) {
				nonEmptyPieces.add(originalString);
			}
		}

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < nonEmptyPieces.size(); i++) {
			result.append("contains '" + nonEmptyPieces.get(i) + "'");
			if (i != nonEmptyPieces.size() - 1) {
				result.append(" and ");
			}
		}

		return result.toString();
	}

	/**
	 * Unlike matchesExclusion, the mountpoint is compared case-sensitively, and because && binds
	 * tighter than || the label is only checked when the exclusion names a specific host group; an
	 * ANY_HOSTGROUP exclusion passes regardless of labels.
	 */
	public static boolean ignoreDiskIncident2(String mountpoint, String operatingSystem, String fileSystem, String pattern,
			InfrastructureHost host, InfrastructureExclusion exclusion) {
		if (exclusion.getHandling().equals(ExclusionHandling.Ignore) && exclusion.getExclusionType().equals(ExclusionType.Disk)) {
			if (!(exclusion.getMountpoint().equals("*") || exclusion.getMountpoint().equals(mountpoint))) {
				return false;
			} else {
				if (!(exclusion.getOperatingSystem().getTagName().equals("(any)") || exclusion
						.getOperatingSystem().getTagName().equalsIgnoreCase(operatingSystem))) {
					return false;
				} else {
					if (!(exclusion.getFileSystem().equals("(any)") || exclusion.getFileSystem()
							.equals(fileSystem))
							// exclusion relates to any hostgroup, no need to check anything else
							|| !(exclusion.getHostgroupId().equals(InfrastructureConstants.ANY_HOSTGROUP.getId())
							|| exclusion.getHostgroupId().equals(host.getHostGroupId())
									// exclusion relates to any label
									&& (exclusion.getLabelId().equals(InfrastructureConstants.ANY_LABEL.getId())
							|| ArrayUtils.contains(host.getLabelIds().toArray(), exclusion.getLabelId())))) {
						return false;
					} else {
						return true;
					}
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Builds a new map with new threshold objects on every call, so callers can change the result
	 * without affecting other hosts.
	 */
	public static Map<ThresholdType, BaseThreshold> getDefaultThresholds() {
		Map<ThresholdType, BaseThreshold> resultMap = new HashMap<ThresholdType, BaseThreshold>();
		resultMap.put(ThresholdType.Cpu, new CpuThreshold());
		resultMap.put(ThresholdType.Disk, new DiskThreshold());
		resultMap.put(ThresholdType.Memory, new MemoryThreshold());
		resultMap.put(ThresholdType.Network, new NetworkThreshold());
		return resultMap;
	}

	/**
	 * Orders components by name with the default-locale Collator, giving locale-aware rather than
	 * code-point order.
	 */
	public static class CompareName implements Comparator<InfrastructureComponent> {

		Collator collator = Collator.getInstance();

		@Override
		public int compare(InfrastructureComponent first, InfrastructureComponent second) {
			return collator.compare(first.getName(), second.getName());
		}
	}

	/**
	 * Returns y for a server version greater than migrationVersion; for older or equal versions
	 * the value is replaced by the configured default CPU load threshold.
	 */
	public static int migrateCpuLoad(int y, String serverVersion) {
		final Version version = Version.parseVersionTolerant(serverVersion);
		if (version.isVersionGreater(migrationVersion)) {
			return y;
		} else {
			return RealtimeHealthAnalyzerConfiguration.cpuLoadthreshold;
		}
	}

	/**
	 * Casts each entry to its concrete class, so the map must hold all four types with matching
	 * classes. Output has the shape "Thresholds: CPU[...]; Memory[...]; Disk[...];
	 * Network[bandwidth: ...]".
	 */
	public static String stringifyThresholds(Map<ThresholdType, BaseThreshold> thresholds) {
		StringBuilder builder = new StringBuilder();
		builder.append("Thresholds: ");

		CpuThreshold cpuThreshold = (CpuThreshold) thresholds.get(ThresholdType.Cpu);
		builder.append("CPU[");
		builder.append("idle: ");
		builder.append(cpuThreshold.getIdle());
		builder.append(" , system: ");
		builder.append(cpuThreshold.getSystem());
		builder.append(" , load: ");
		builder.append(cpuThreshold.getLoad());
		builder.append(" , load active: ");
		builder.append(cpuThreshold.isLoadActive());

		MemoryThreshold memoryThreshold = (MemoryThreshold) thresholds.get(ThresholdType.Memory);
		builder.append("]; Memory[");
		builder.append("abs: ");
		builder.append(memoryThreshold.getAvailableAbsolute());
		builder.append(" , per: ");
		builder.append(memoryThreshold.getAvailablePercentage());
		builder.append(" , page fault: ");
		builder.append(memoryThreshold.getPageFaultPerSecond());

		DiskThreshold diskThreshold = ((DiskThreshold) thresholds.get(ThresholdType.Disk));
		builder.append("]; Disk[");
		builder.append("abs: ");
		builder.append(diskThreshold.getMinFreeAbsolute());
		builder.append(" , per: ");
		builder.append(diskThreshold.getMinFreePercentage());

		NetworkThreshold networkThreshold = (NetworkThreshold) thresholds.get(ThresholdType.Network);
		builder.append("]; Network[");
		builder.append("bandwidth: ");
		builder.append(networkThreshold.getMaxBandwidthUtilization());
		builder.append("]");
		return builder.toString();
	}
}
