/*
 * Turns a server-side AgentInfo into the AgentInformation data object, either with core fields
 * only through convert or with a flattened AgentPropertiesInformation added through
 * convertAndSetAgentProperties. convert copies identity, status and license fields unconditionally
 * and nests collector data via CollectorInfoMapping.INSTANCE. It copies a second block of runtime
 * fields only when the agent has properties. Any exception while copying is logged and turned into
 * a null result. The mapper keeps no per-call state, and its shared instance is INSTANCE.
 */
package com.dynatrace.diagnostics.server.service.mapping;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.AgentPropertyUtils;
import com.dynatrace.diagnostics.server.service.data.AgentInformation;
import com.dynatrace.diagnostics.server.service.data.AgentPropertiesInformation;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for mapping an {@link AgentInfo} to an {@link AgentInformation}.
 */
public class AgentInfoMapping extends BaseMapping<AgentInfo, AgentInformation> {

	@Override
	public AgentInformation convert(AgentInfo agentInfo) {
		// A null agent maps to null rather than throwing, and convertAndSetAgentProperties relies
		// on this to skip property building.
		if (agentInfo == null) {
			return null;
		}
		try {
			AgentInformation result = new AgentInformation();

			result.setAgentId(agentInfo.getAgentId());
			result.setName(agentInfo.getName());
			// convertDateToUTC gives epoch milliseconds, or 0 when the startup date is null, so a
			// missing date reads as the epoch in the output.
			result.setStartupTimeUTC(super.convertDateToUTC(agentInfo.getStartupDate()));
			result.setProcessId(agentInfo.getProcessId());

			// The readable name is resolved from the numeric technology id and falls back to
			// "Unknown"; the raw id is stored alongside on the next line.
			result.setTechnologyType(getTechnologyName(agentInfo.getAgentTechnology()));
			result.setTechnologyTypeId(agentInfo.getAgentTechnology());

			result.setHost(agentInfo.getHost());
			result.setEventCount(agentInfo.getEventCount());
			result.setClassLoadCount(agentInfo.getClassLoadCount());
			result.setConnected(agentInfo.getConnected());
			result.setSupportsHotSensorPlacement(agentInfo.isHotUpdateable());
			result.setLicenseInformation(agentInfo.getLicenseInformation());
			result.setCapture(agentInfo.isCapture());
			result.setTotalPurePathCount(agentInfo.getTotalPurePathCount());
			result.setSystemProfile(agentInfo.getSystemProfileName());
			result.setConfiguration(agentInfo.getConfigurationId());
			result.setAgentGroup(agentInfo.getAgentGroupId());
			result.setLicenseOk(agentInfo.isLicenseOk());
			
			//set collector info
			result.setCollectorInformation(CollectorInfoMapping.INSTANCE.convert(agentInfo.getCollectorInfo()));

			// The extended runtime fields are copied only when the agent reports properties;
			// otherwise they keep whatever AgentInformation initializes them to.
			if (agentInfo.getProperties() != null) {
				result.setCounterSkipEvents(agentInfo.getCounterSkipEvents());
				result.setCounterSkipExecPaths(agentInfo.getCounterSkipExecPaths());
				result.setSystemProfileName(agentInfo.getSystemProfileName());
				result.setProcessorCount(agentInfo.getProcessorCount());
				result.setIsvLicenseSupported(agentInfo.isIsvLicenseSupported());
				result.setVmVersionString(agentInfo.getVMVersionString());
				result.setVmVendor(agentInfo.getVMVendor());
				result.setConfigurationId(agentInfo.getConfigurationId());
				result.setAgentMappingId(agentInfo.getAgentMappingId());
				result.setAgentGroupId(agentInfo.getAgentGroupId());
				result.setSourceGroupId(agentInfo.getSourceGroupId());
				result.setCollectorName(agentInfo.getCollectorName());
				result.setAgentConfigured(agentInfo.isAgentConfigured());
				result.setAgentInstanceName(agentInfo.getAgentInstanceName());
				result.setInstanceName(agentInfo.getInstanceName());
				result.setSyncThreshold(agentInfo.getSyncThreshold());
				result.setFromCmdb(agentInfo.isFromCmdb());
				result.setRequired(agentInfo.isRequired());
				result.setHotUpdateable(agentInfo.isHotUpdateable());
				result.setHotUpdateCritical(agentInfo.isHotUpdateCritical());
				result.setTimestamp(agentInfo.getTimestamp());
				// Same null-to-0 conversion as the startup date.
				result.setVirtualTimeUTC(super.convertDateToUTC(agentInfo.getVirtualDate()));
				result.setCaptureCPUTimes(agentInfo.isCaptureCPUTimes());
			}

			return result;
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Unable to convert AgentInfo to AgentInformation.", e);
			}
			return null;
		}
	}

	/**
	 * Builds the base object first and adds properties only when it is non-null, so
	 * buildAgentProperties never sees a null agent or a failed conversion.
	 */
	public AgentInformation convertAndSetAgentProperties(AgentInfo agentInfo) {
		AgentInformation base = convert(agentInfo);
		if (base == null) {
			return null;
		}

		base.setAgentProperties(buildAgentProperties(agentInfo));
		return base;
	}
	
	private AgentPropertiesInformation buildAgentProperties(AgentInfo agentInfo) {
		AgentPropertiesInformation properties = new AgentPropertiesInformation();
		// Without raw properties the result is an empty AgentPropertiesInformation rather than
		// null, so convertAndSetAgentProperties always attaches a properties object.
		if (agentInfo.getProperties() == null) {
			return properties;
		}
		// The map is keyed by display labels, and each setter below looks up one label; a label
		// the map lacks leaves that property null. Keys must match exactly, including case and
		// spacing, or the value is silently dropped.
		Map<String, String> prepareAgentProperties = AgentPropertyUtils.prepareAgentProperties(agentInfo);
		
		properties.setAgentHost(prepareAgentProperties.get("Agent Host"));
		properties.setAgentHostAddress(prepareAgentProperties.get("Agent Host Address"));
		properties.setAgentPlatform(prepareAgentProperties.get("Agent Platform"));
		properties.setAgentId(prepareAgentProperties.get("Agent ID"));
		properties.setAgentVersion(prepareAgentProperties.get("Agent Version"));
		properties.setAgentBootstrapVersion(prepareAgentProperties.get("Bootstrap Version"));
		properties.setBufferCount(prepareAgentProperties.get("Buffer Count"));
		properties.setBufferSaturationThreshold(prepareAgentProperties.get("Buffer Saturation Threshold"));
		properties.setBufferSize(prepareAgentProperties.get("Buffer Size"));
		properties.setClockFrequency(prepareAgentProperties.get("Clock Frequency"));
		properties.setCloud(prepareAgentProperties.get("Cloud"));
		properties.setHiResClock(prepareAgentProperties.get("HiResClock"));
		properties.setHotSensorPlaceable(prepareAgentProperties.get("Hot Sensor Placeable"));
		properties.setHypervisor(prepareAgentProperties.get("Hypervisor"));
		properties.setOsHyperVFriendly(prepareAgentProperties.get("Hyper-V Friendly Name"));
		properties.setInstrumentationState(prepareAgentProperties.get("Instrumentation State"));
		properties.setLogFileLocation(prepareAgentProperties.get("Log File Location"));
		properties.setMaximumMemory(prepareAgentProperties.get("Maximum Memory"));
		properties.setOperatingSystem(prepareAgentProperties.get("Operating System"));
		properties.setOsArchitecture(prepareAgentProperties.get("OS Architecture"));
		properties.setOsEdition(prepareAgentProperties.get("OS Edition"));
		properties.setOsProductId(prepareAgentProperties.get("OS ProductId"));
		properties.setOsVersion(prepareAgentProperties.get("OS Version"));
		properties.setProcessors(prepareAgentProperties.get("Processors"));
		properties.setRecoveryEnabled(prepareAgentProperties.get("Recovery enabled"));
		properties.setStartDate(prepareAgentProperties.get("Start Date"));
		properties.setStartUp(prepareAgentProperties.get("Startup Tickcount"));
		properties.setTimer(prepareAgentProperties.get("Timer"));
		
		//agentcore
		properties.setApplicationServerVersionDetected(prepareAgentProperties.get("Application Server Version was detected"));
		properties.setApplicationServerDetected(prepareAgentProperties.get("Application Server was detected"));
		properties.setCellNameDetected(prepareAgentProperties.get("Cell Name was detected"));
		properties.setClrVendor(prepareAgentProperties.get("CLR Vendor"));
		properties.setClrVersion(prepareAgentProperties.get("CLR Version"));
		properties.setRuntimeVersion(prepareAgentProperties.get("Code Set"));
		properties.setCommandLine(prepareAgentProperties.get("Command Line"));
		properties.setCommandLineMayBeTruncated(prepareAgentProperties.get("Command Line might be truncated"));
		properties.setHasCommandLine(prepareAgentProperties.get("Command Line was detected"));
		properties.setWorkingDirectory(prepareAgentProperties.get("Working Directory"));
		properties.setHasWorkingDirectory(prepareAgentProperties.get("Working Directory was detected"));
		
		//zos
		properties.setCcsid(prepareAgentProperties.get("mainframe.ccsid"));
		// Mainframe keys use a dotted style instead of the display labels above, but they come
		// from the same map and are looked up the same way.
		properties.setZosType(prepareAgentProperties.get("mainframe.type"));
		properties.setZosRelease(prepareAgentProperties.get("mainframe.release"));
		properties.setSmfId(prepareAgentProperties.get("mainframe.smfid"));
		properties.setSnaId(prepareAgentProperties.get("mainframe.snaid"));
		properties.setAsid(prepareAgentProperties.get("mainframe.asid"));
		properties.setSubsystem(prepareAgentProperties.get("mainframe.subsystem"));
		properties.setJobname(prepareAgentProperties.get("mainframe.jobname"));
		properties.setZosQueueType(prepareAgentProperties.get("mainframe.zdcqueuetype"));
		properties.setRegionId(prepareAgentProperties.get("mainframe.regionid"));
		
		
		return properties;
	}

	/**
	 * When TechnologyType.fromAgentTechType returns null for the given id, the name becomes
	 * "Unknown".
	 */
	private String getTechnologyName(int agentTechType) {
		TechnologyType techType = TechnologyType.fromAgentTechType(agentTechType);
		return (techType == null) ? "Unknown" : techType.getName();
	}

	private static Logger logger = Logger.getLogger(AgentInfoMapping.class.getName());
	/**
	 * Shared singleton; the private constructor below keeps outside code from creating further
	 * instances.
	 */
	public static final AgentInfoMapping INSTANCE = new AgentInfoMapping();
	private AgentInfoMapping() {}
}
