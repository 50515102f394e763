/*
 * Value describing one agent for rollout matching: its bootstrap version, name, host, system
 * profile, group and tech type. Instances come from the builder or the constructors, and the
 * product's Version is turned into an OSGi Version by parsing its string form. equals and hashCode
 * use all six fields.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.ExtendedAgentMatchDesc;

import org.osgi.framework.Version;

public final class BootstrapAgentInfo implements ExtendedAgentMatchDesc {

	/**
	 * Fields left unset stay null and the tech type stays 0; a null agent version gives a null
	 * bootstrap version.
	 */
	public static class BootstrapAgentInfoBuilder {
		private com.dynatrace.diagnostics.util.modern.Version agentVersion;
		private String agentName;
		private String agentHost;
		private String systemProfile;
		private String agentGroup;
		private byte techType;

		private BootstrapAgentInfoBuilder() {
		}

		public BootstrapAgentInfoBuilder agentName(final String agentName) {
			this.agentName = agentName;
			return this;
		}

		public BootstrapAgentInfoBuilder setAgentHost(final String agentHost) {
			this.agentHost = agentHost;
			return this;
		}

		public BootstrapAgentInfoBuilder systemProfile(final String systemProfile) {
			this.systemProfile = systemProfile;
			return this;
		}

		public BootstrapAgentInfoBuilder agentGroup(final String agentGroup) {
			this.agentGroup = agentGroup;
			return this;
		}

		/**
		 * Each call creates a new instance from the current builder values, so one builder can
		 * produce several infos.
		 */
		public BootstrapAgentInfo build() {
			return new BootstrapAgentInfo(this.agentVersion, this.agentName, this.agentHost, this.systemProfile,
					this.agentGroup, this.techType);
		}

		public BootstrapAgentInfoBuilder agentVersion(com.dynatrace.diagnostics.util.modern.Version agentVersion) {
			this.agentVersion = agentVersion;
			return this;
		}

		public BootstrapAgentInfoBuilder techType(byte techType) {
			this.techType = techType;
			return this;
		}
	}

	/**
	 * Returns an {@link BootstrapAgentInfoBuilder} to create an instance of this class using the builder pattern.
	 * 
	 * @return an instance of {@link BootstrapAgentInfoBuilder}.
	 */
	public static BootstrapAgentInfoBuilder builder() {
		return new BootstrapAgentInfoBuilder();
	}

	private final Version bootstrapVersion;

	private final String agentName;
	private final String agentHost;
	private final String systemProfile;
	private final String agentGroup;
	private byte agentTechType;

	public BootstrapAgentInfo(com.dynatrace.diagnostics.util.modern.Version bootstrapVersion, String agentName, String agentHost,
			String systemProfile, String agentGroup, byte agentTechType) {
		// The conversion parses the version's string form with the OSGi parser, which throws
		// IllegalArgumentException on a string it cannot parse; null stays null.
		this(bootstrapVersion == null ? null : Version.parseVersion(bootstrapVersion.toString()), agentName, agentHost,
				systemProfile, agentGroup, agentTechType);
	}

	public BootstrapAgentInfo(Version bootstrapVersion, String agentName, String agentHost,
			String systemProfile, String agentGroup, byte agentTechType) {
		super();
		this.bootstrapVersion = bootstrapVersion;
		this.agentName = agentName;
		this.agentHost = agentHost;
		this.systemProfile = systemProfile;
		this.agentGroup = agentGroup;
		this.agentTechType = agentTechType;
	}

	/**
	 * Creates an instance without system profile and agent group.
	 */
	public BootstrapAgentInfo(com.dynatrace.diagnostics.util.modern.Version bootstrapVersion, String agentName, String agentHost,
			byte agentTechType) {
		// System profile and agent group are null in this form, which equals treats as distinct
		// from any non-null value.
		this(bootstrapVersion, agentName, agentHost, null, null, agentTechType);
	}

	@Override
	public Version getBootstrapVersion() {
		return this.bootstrapVersion;
	}

	@Override
	public String getAgentName() {
		return this.agentName;
	}

	@Override
	public String getAgentHost() {
		return this.agentHost;
	}

	@Override
	public String getSystemProfile() {
		return this.systemProfile;
	}

	@Override
	public String getAgentGroup() {
		return this.agentGroup;
	}

	@Override
	public byte getAgentTechType() {
		return agentTechType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.agentGroup == null) ? 0 : this.agentGroup.hashCode());
		result = prime * result + ((this.agentHost == null) ? 0 : this.agentHost.hashCode());
		result = prime * result + ((this.agentName == null) ? 0 : this.agentName.hashCode());
		// The byte is added as a signed int, so negative tech type values lower the hash.
		result = prime * result + (this.agentTechType);
		result = prime * result + ((this.bootstrapVersion == null) ? 0 : this.bootstrapVersion.hashCode());
		result = prime * result + ((this.systemProfile == null) ? 0 : this.systemProfile.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BootstrapAgentInfo other = (BootstrapAgentInfo) obj;
		if (this.agentGroup == null) {
			if (other.agentGroup != null) {
				return false;
			}
		} else if (!this.agentGroup.equals(other.agentGroup)) {
			return false;
		}
		if (this.agentHost == null) {
			if (other.agentHost != null) {
				return false;
			}
		} else if (!this.agentHost.equals(other.agentHost)) {
			return false;
		}
		if (this.agentName == null) {
			if (other.agentName != null) {
				return false;
			}
		} else if (!this.agentName.equals(other.agentName)) {
			return false;
		}
		if (this.agentTechType != other.agentTechType) {
			return false;
		}
		if (this.bootstrapVersion == null) {
			if (other.bootstrapVersion != null) {
				return false;
			}
		} else if (!this.bootstrapVersion.equals(other.bootstrapVersion)) {
			return false;
		}
		if (this.systemProfile == null) {
			if (other.systemProfile != null) {
				return false;
			}
		} else if (!this.systemProfile.equals(other.systemProfile)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The bootstrap version is printed under the label agentVersion.
		return "BootstrapAgentInfo [agentVersion=" + this.bootstrapVersion + ", agentName=" + this.agentName + ", agentHost="
				+ this.agentHost + ", systemProfile=" + this.systemProfile + ", agentGroup=" + this.agentGroup + ", agentTechType=" + agentTechType
				+ "]";
	}

}
