package com.dynatrace.diagnostics.discovery;

import org.osgi.framework.Version;

import java.util.Objects;

/**
 * The state of a bundle installed on the server: symbolic name and version, whether it is
 * resolved, and which of its dependencies are resolved and which are missing (<code>null</code>
 * if not known). Two states are equal if name and version are equal.
 */
public class BundleInstallState {

	private String name;
	private Version version;
	private final BundleRequirement[] resolvedDependencies;
	private final BundleRequirement[] missingDependencies;
	private final boolean resolved;

	public BundleInstallState(String name, Version version, BundleRequirement[] resolvedDependencies, BundleRequirement[] missingDependencies,
			boolean resolved) {
		this.name = name;
		this.version = version;
		this.resolvedDependencies = resolvedDependencies;
		this.missingDependencies = missingDependencies;
		this.resolved = resolved;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * @return <code>true</code> if the state names a bundle: a state is reported for installed
	 *         bundles only
	 */
	public boolean isInstalled() {
		return name != null;
	}

	public boolean isResolved() {
		return resolved;
	}

	public BundleRequirement[] getResolvedDependencies() {
		return resolvedDependencies;
	}

	public BundleRequirement[] getMissingDependencies() {
		return missingDependencies;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BundleInstallState)) {
			return false;
		}
		BundleInstallState other = (BundleInstallState) obj;
		return Objects.equals(name, other.name) && Objects.equals(version, other.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, version);
	}

	@Override
	public String toString() {
		return name + " " + version;
	}
}
