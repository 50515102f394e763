/*
 * Describes the platform a client runs on as four enum parts, any of them possibly null, with
 * value equality so that two platforms built from the same parts compare and hash alike.
 */
package com.dynatrace.diagnostics.sdk.autoupdate.platform;

import java.util.Objects;

/**
 * The platform a client runs on, which decides the bundles it is updated with. Any part may be
 * unknown (null).
 */
public class ClientPlatform {

	private final OperatingSystem operatingSystem;
	private final WindowSystem windowSystem;
	private final Architecture architecture;
	private final Edition edition;

	public ClientPlatform(OperatingSystem operatingSystem, WindowSystem windowSystem, Architecture architecture, Edition edition) {
		this.operatingSystem = operatingSystem;
		this.windowSystem = windowSystem;
		this.architecture = architecture;
		this.edition = edition;
	}

	public OperatingSystem getOperatingSystem() {
		return operatingSystem;
	}

	public WindowSystem getWindowSystem() {
		return windowSystem;
	}

	public Architecture getArchitecture() {
		return architecture;
	}

	public Edition getEdition() {
		return edition;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ClientPlatform)) {
			return false;
		}
		ClientPlatform other = (ClientPlatform) obj;
		// Enum constants are singletons, so == compares each part, and two null parts count as
		// equal.
		return operatingSystem == other.operatingSystem && windowSystem == other.windowSystem && architecture == other.architecture
				&& edition == other.edition;
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts null parts, which keeps it in step with equals for unknown parts.
		return Objects.hash(operatingSystem, windowSystem, architecture, edition);
	}

	@Override
	public String toString() {
		// Prints the enum constant names, not the bundle ids: LINUX, GTK, X86_64 with no edition
		// gives "LINUX.GTK.X86_64", and a null OS, window system or architecture prints as "null".
		return operatingSystem + "." + windowSystem + "." + architecture + (edition == null ? "" : "." + edition);
	}
}
