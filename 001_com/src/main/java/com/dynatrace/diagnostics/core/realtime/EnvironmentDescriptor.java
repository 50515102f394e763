package com.dynatrace.diagnostics.core.realtime;

/**
 * The operating system and virtual machine a process runs on, as their management beans name them.
 */
public class EnvironmentDescriptor {

	private String osArch;
	private String osName;
	private String osVersion;
	private String vmName;
	private String vmVendor;
	private String vmVersion;

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public void setVmVendor(String vmVendor) {
		this.vmVendor = vmVendor;
	}

	public void setVmVersion(String vmVersion) {
		this.vmVersion = vmVersion;
	}
}
