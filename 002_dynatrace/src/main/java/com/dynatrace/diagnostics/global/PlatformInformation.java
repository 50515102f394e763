package com.dynatrace.diagnostics.global;

/**
 * The operating system and processor architecture a process runs on.
 */
public class PlatformInformation {

	private final String operatingSystem;
	private final String operatingSystemVersion;
	private final String architecture;

	public PlatformInformation(String operatingSystem, String operatingSystemVersion, String architecture) {
		this.operatingSystem = operatingSystem;
		this.operatingSystemVersion = operatingSystemVersion;
		this.architecture = architecture;
	}

	/** The platform of the running JVM, read from its system properties. */
	public static PlatformInformation getCurrentPlatformInformation() {
		return new PlatformInformation(System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"));
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public String getOperatingSystemVersion() {
		return operatingSystemVersion;
	}

	public String getArchitecture() {
		return architecture;
	}

	/** For display, e.g. "Linux 5.15 (amd64)"; unknown parts are left out. */
	public String getPlatformVisualizationString() {
		StringBuilder sb = new StringBuilder();
		if (operatingSystem != null) {
			sb.append(operatingSystem);
		}
		if (operatingSystemVersion != null) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(operatingSystemVersion);
		}
		if (architecture != null) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append('(').append(architecture).append(')');
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getPlatformVisualizationString();
	}
}
