package com.dynatrace.diagnostics.global;

import java.util.Locale;
import java.util.Properties;

/**
 * Finds the technologies of an agent's process.
 */
public final class TechnologyUtil {

	private TechnologyUtil() {
	}

	/**
	 * @return the technology of the agent, {@link ProcessTechnology#UNKNOWN} if its tech type is
	 *         not known
	 */
	public static ProcessTechnology getProcessTechnology(PersistedAgentInfo agentInfo) {
		TechnologyType type = TechnologyType.fromAgentTechType(agentInfo.getAgentTechnology());
		return type == null ? ProcessTechnology.UNKNOWN : byName(type.name());
	}

	/**
	 * The kind of VM as {@link VMType#getVMType(Properties)} tells it from the vendor and the VM
	 * name; the version does not tell it apart. Without vendor and name no VM is known.
	 */
	public static ProcessTechnology getVMTechnology(String vmVendor, String vmVersionString, String vmName) {
		if (vmVendor == null && vmName == null) {
			return ProcessTechnology.UNKNOWN;
		}
		Properties properties = new Properties();
		if (vmVendor != null) {
			properties.setProperty("java.vm.vendor", vmVendor);
		}
		if (vmName != null) {
			properties.setProperty("java.vm.name", vmName);
		}
		VMType type = VMType.getVMType(properties);
		return type == VMType.Unknown ? ProcessTechnology.UNKNOWN : byName(type.name());
	}

	private static ProcessTechnology byName(String name) {
		return new ProcessTechnology(ProcessTechnology.ProcessTechnologyId.valueOf(name.toUpperCase(Locale.ROOT)));
	}
}
