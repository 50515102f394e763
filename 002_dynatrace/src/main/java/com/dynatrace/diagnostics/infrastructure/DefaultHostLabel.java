/*
 * Defines the built-in host labels, each with a display name and a description from Messages. They
 * cover operating systems, virtualisation platforms, cloud types and the server, collector and
 * warehouse host roles. Every constant is a default label. getId returns the constant's
 * identifier, such as HP_UX, while getName returns the display text, such as HP-UX. Three static
 * lookups turn detected strings into labels: the OS lookup searches for substrings in a fixed
 * order, while the VM and cloud lookups need exact, case-sensitive matches. Each lookup returns
 * null for null input or for anything it does not recognise.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.util.validation.Nullable;

public enum DefaultHostLabel implements HostLabel {
	WINDOWS("Windows", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_WINDOWS),
	SOLARIS("Solaris", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_SOLARIS),
	HP_UX("HP-UX", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_HPUX),
	AIX("AIX", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_AIX),
	LINUX("Linux", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_LINUX),
	Z_OS("Z/OS", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_ZOS),
	ZLINUX("zLinux", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_RUNNING_ZLINUX),
	VMHOST("VMHost", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_VHOST),
	VMWARE("VMWare", Messages.CmdbConfigManager_DESCRIPTION_HOSTS_VMWARE),
	XEN("Xen", Messages.DefaultHostLabel_DESCRIPTION_HOSTS_XEN),
	HYPER_V("Hyper-V", Messages.DefaultHostLabel_DESCRIPTION_HOSTS_HYPER_V),
	VIRTUALBOX("VirtualBox", Messages.DefaultHostLabel_DESCRIPTION_HOSTS_VIRTUAL_BOX),
	EC2("Amazon EC2", Messages.DefaultHostLabel_DESCRIPTION_HOSTS_EC2_CLOUD),
	AZURE("Mircrosoft Azure", Messages.DefaultHostLabel_DESCRIPTION_HOSTS_AMAZON_CLOUD),
	REPOSITORY(Messages.CmdbConfigManager_DYNATRACE_PERFORMANCE_WAREHOUSE_NAME, Messages.CmdbConfigManager_DESCRIPTION_PERFORMANCE_WAREHOUSE_HOST),
	DT_SERVER(Messages.CmdbConfigManager_DYNATRACE_SERVER_NAME, Messages.CmdbConfigManager_DESCRIPTION_DYNATRACE_SERVER_HOST),
	DT_COLLECTOR(Messages.CmdbConfigManager_DYNATRACE_COLLECTOR_NAME, Messages.CmdbConfigManager_DESCRIPTION_DYNATRACE_COLLECTOR_HOST);

	private final String name;

	private final String description;

	private final boolean isDefault;

	private DefaultHostLabel(final String name, final String description) {
		this.name = name;
		this.description = description;
		// Set for every constant, so isDefault always returns true.
		isDefault = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return name();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * @param osName
	 * @return label
	 */
	@Nullable
	public static final HostLabel getLabelByOsName(@Nullable final String osName) {
		if (osName == null) {
			return null;
		}

		// Matching is by case-sensitive substring and the first hit wins, so "Red Hat Enterprise
		// Linux" gives LINUX while "linux" gives null.
		if (osName.contains("AIX")) {
			return AIX;
		}
		if (osName.contains("HP-UX")) {
			return HP_UX;
		}
		// checked before "Linux", which it contains
		if (osName.contains("z/Linux")) {
			return ZLINUX;
		}
		if (osName.contains("Linux")) {
			return LINUX;
		}
		if (osName.contains("Solaris")) {
			return SOLARIS;
		}
		if (osName.contains("Windows")) {
			return WINDOWS;
		}
		if (osName.contains("z/OS")) {
			return Z_OS;
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InfrastructureType getType() {
		return InfrastructureType.Label;
	}

	/**
	 * @param vmName
	 * @return label
	 */
	@Nullable
	public static HostLabel getLabelByVm(@Nullable final String vmName) {
		// An input of "not detected" is rejected up front; it would also fall through to the final
		// null, so the result is the same either way.
		if ((vmName == null) || "not detected".equals(vmName)) {
			return null;
		}
		// Both capitalisations map to VMWARE; any other spelling, such as "vmware", returns null.
		if ("VMware".equals(vmName) || "VMWare".equals(vmName)) {
			return VMWARE;
		}
		if("Xen".equals(vmName)) {
			return XEN;
		}
		if("Hyper-V".equals(vmName)) {
			return HYPER_V;
		}
		if("VirtualBox".equals(vmName)) {
			return VIRTUALBOX;
		}
		return null;
	}

	/**
	 * @param cloudType
	 * @return label
	 */
	@Nullable
	public static HostLabel getLabelByCloudType(@Nullable final String cloudType) {
		if ((cloudType == null) || "not detected".equals(cloudType)) {
			return null;
		}
		// Only the exact strings EC2 and Azure are recognised.
		if ("EC2".equals(cloudType)) {
			return EC2;
		}
		if("Azure".equals(cloudType)) {
			return AZURE;
		}
		return null;
	}
}
