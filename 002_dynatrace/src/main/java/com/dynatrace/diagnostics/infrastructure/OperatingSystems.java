/*
 * Creates OperatingSystem values as anonymous classes that capture the given name and version.
 * Equality checks any OperatingSystem through its getters, so an instance of another
 * implementation with the same values also counts as equal.
 */
package com.dynatrace.diagnostics.infrastructure;

import java.util.Objects;

/**
 * Makes {@link OperatingSystem} values; two with equal name and version are equal.
 */
public final class OperatingSystems {

	private OperatingSystems() {
	}

	public static OperatingSystem create(final String name, final String version) {
		return new OperatingSystem() {

			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getVersion() {
				return version;
			}

			@Override
			public boolean equals(Object obj) {
				// Objects.equals lets a null name or version match only another null.
				return obj instanceof OperatingSystem && Objects.equals(name, ((OperatingSystem) obj).getName())
						&& Objects.equals(version, ((OperatingSystem) obj).getVersion());
			}

			@Override
			public int hashCode() {
				// Hashes the same two values that equals compares, so equal instances hash alike.
				return Objects.hash(name, version);
			}

			@Override
			public String toString() {
				// Null parts print as "null", e.g. create("Linux", null) gives "Linux null".
				return name + " " + version;
			}
		};
	}
}
