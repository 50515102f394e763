/*
 * Keeps a process's VM name, vendor, version string and its process and VM technology ids in final
 * fields set once by the constructor. The interface exposes no getters, so toString is the only
 * way these values leave the object.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.global.ProcessTechnology.ProcessTechnologyId;

/**
 * Immutable technology details of a process.
 */
public class TechnologyDetailsImpl implements TechnologyDetails {

	private final String vmName;
	private final String vmVendor;
	private final String vmVersionString;
	private final ProcessTechnologyId processTechnology;
	private final ProcessTechnologyId vmTechnology;

	public TechnologyDetailsImpl(String vmName, String vmVendor, String vmVersionString, ProcessTechnologyId processTechnology,
			ProcessTechnologyId vmTechnology) {
		this.vmName = vmName;
		this.vmVendor = vmVendor;
		this.vmVersionString = vmVersionString;
		this.processTechnology = processTechnology;
		this.vmTechnology = vmTechnology;
	}

	@Override
	public String toString() {
		// Lists all five fields in declaration order; a null field prints as null.
		return "TechnologyDetails [vmName=" + vmName + ", vmVendor=" + vmVendor + ", vmVersionString=" + vmVersionString
				+ ", processTechnology=" + processTechnology + ", vmTechnology=" + vmTechnology + "]";
	}
}
