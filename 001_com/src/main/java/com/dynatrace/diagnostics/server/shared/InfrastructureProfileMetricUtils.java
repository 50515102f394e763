package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.HostPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.dbagent.DbAgentInfo;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConfigCenter;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Classifies measure types as host or database infrastructure measures, and maps UMIs onto the
 * ".*Infrastructure" system profile.
 */
public class InfrastructureProfileMetricUtils {

	/**
	 * Off by default. While it is off, shouldUmiAdded applies no host filter.
	 */
	public static DebugFlag FILTERING_HOST_MEASURES = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filteringHostMeasures",
			false);

	//Set of all raw measuretypes related to infrastructure profile
	private static Set<MeasureType> infrastructureMeasureTypes = new HashSet<MeasureType>();
	private static Set<MeasureType> hostMeasureTypes = new HashSet<MeasureType>();
	private static Set<MeasureType> dbMeasureTypes = new HashSet<MeasureType>();

	//Initialize set of infrastructure measure types
	static {
		hostMeasureTypes.add(MeasureType.HostPerformanceMeasure);
		
		dbMeasureTypes.add(MeasureType.DbOraclePerformanceMeasure);
		dbMeasureTypes.add(MeasureType.DbSqlServerPerformanceMeasure);
		dbMeasureTypes.add(MeasureType.DbMySQLPerformanceMeasure);
		
		// Must run after the host and database sets are filled, because the union is copied at
		// this point.
		infrastructureMeasureTypes.addAll(hostMeasureTypes);
		infrastructureMeasureTypes.addAll(dbMeasureTypes);
	}

	public static boolean isInfrastructureProfileMeasureType(MeasureType type) {
		return infrastructureMeasureTypes.contains(type);
	}
	
	public static boolean isDbPerformanceMeasureType(MeasureType type) {
		return dbMeasureTypes.contains(type);
	}
	
	public static boolean isHostPerformanceMeasureType(MeasureType type) {
		return hostMeasureTypes.contains(type);
	}

	/**
	 * An empty profile name or a null provider returns currentUmis itself, unfiltered. Host
	 * measures are kept only if their agent host belongs to the profile; database measures only if
	 * their agent name and host pair does.
	 */
	public static Collection<UniqueMeasureIdentifierInterface> getFilteredUmisForSystemprofile(String sysProf,
			Collection<UniqueMeasureIdentifierInterface> currentUmis, InfrastructureSystemProfileProvider systemProfileProvider) {
		if (!sysProf.isEmpty() && systemProfileProvider != null) {
			List<UniqueMeasureIdentifierInterface> filteredReferenceUMIs = new ArrayList<UniqueMeasureIdentifierInterface>(currentUmis.size());
			for(UniqueMeasureIdentifierInterface currentUMI : currentUmis) {
				MeasureReferenceInterface currentMeasureReference = currentUMI.getMeasureReference();
				if(hostMeasureTypes.contains(currentMeasureReference.getMeasureType())) {
					// The profile's hosts are fetched again for every host UMI.
					for(String hostId : systemProfileProvider.getHostsForSystemProfile(sysProf)) {
						if(currentMeasureReference.getAgentHost().equals(hostId)) {
							filteredReferenceUMIs.add(currentUMI);
						}
					}
				} else if(dbMeasureTypes.contains(currentMeasureReference.getMeasureType())) {
					DbAgentInfo dbInstance = new DbAgentInfo(currentMeasureReference.getAgentName(), currentMeasureReference.getAgentHost()); 
					if(systemProfileProvider.getDbAgentInfoForSystemProfile(sysProf).contains(dbInstance)) {
						filteredReferenceUMIs.add(currentUMI);
					}
				} else {
					//if a UMI is none of the above types, i.e. no infrastructure measure at all
					//throw it into the filteredReferenceUmis anyway
					filteredReferenceUMIs.add(currentUMI);
				}
			}
			return filteredReferenceUMIs;
		} else {
			return currentUmis;
		}
	}

	/**
	 * Changes the UMI in place. Returns true only when an infrastructure UMI was moved to
	 * ".*Infrastructure".
	 */
	public static boolean changeSystemprofileIfNeeded(UniqueMeasureIdentifierInterface currentUMI) {
		if (infrastructureMeasureTypes.contains(currentUMI.getMeasureReference().getMeasureType())) {
			if (!currentUMI.getSystemId().equals(".*Infrastructure")) {
				currentUMI.setSystemId(".*Infrastructure");
				return true;
			}
		}
		return false;
	}

	//Check if a measure should be added in a given sessionbuilder to calculate a new baseline
	public static boolean shouldUmiAdded(String systemProfile, UniqueMeasureIdentifierInterface currentUmii,
			UniqueMeasureIdentifierInterface referenceUmii, AvailabilityCenterInterface availabilityCenter,
			InfrastructureConfigCenter configCenter) {
		//add all infrastructure measures to infrastructure system profile without any further checks, add all non infrastructure measures always
		if (systemProfile.equals(".*Infrastructure") || availabilityCenter == null ||
			configCenter == null || !infrastructureMeasureTypes.contains(referenceUmii.getMeasureReference().getMeasureType())) {
			// If either center is null, all checks are skipped and every measure is added.
			return true;
		} else if (hostMeasureTypes.contains(referenceUmii.getMeasureReference().getMeasureType())) {
			//add only those measures to the current sessionbuilder which:
			//	host is monitored by systemprofile
			//	only if a hostfilter is applied, check configuration (therefore configcenter)
			if (availabilityCenter.getHostsForSystemProfile(systemProfile).contains(referenceUmii.getMeasureReference().getAgentHost())) {
				//if hostfilter should be applied to that measure, only add if current host has LabelIds, HostGroupId, SiteId...
				if(currentUmii == null) {
					// Without a current UMI there is no host filter to read, so a monitored host
					// is accepted.
					return true;
				}
				
				MeasureInterface measure = currentUmii.getMeasure();
				if (measure instanceof HostPerformanceMeasure) {
					HostPerformanceMeasure hostMeasure = (HostPerformanceMeasure) measure;
					// Filtering needs both the measure's own switch and the debug flag to be on.
					if (hostMeasure.isApplyHostFilter() && FILTERING_HOST_MEASURES.getValue()) {
						Set<HostPerformanceMeasure.InfrastructureHostFilterElement> hostFilterElements = hostMeasure.getHostFilterConfiguration();
						
						// get host, this host should be added, then check if any of its labels, groupIds, siteIds are in hostFilterElements
						InfrastructureHost hostToAdd = configCenter.getHostByAddress(referenceUmii.getMeasureReference().getAgentHost());
						// A host unknown to the config center skips filtering and falls through to
						// acceptance below.
						if (hostToAdd != null) {
							for (HostPerformanceMeasure.InfrastructureHostFilterElement filterElement : hostFilterElements) {
								switch (filterElement.getType()) {
								case Label:
									if (hostToAdd.getLabelIds().contains((filterElement.getId()))) {
										return true;
									}
									break;
								case HostGroup:
									if (hostToAdd.getHostGroupId().equals(filterElement.getId())) {
										return true;
									}
									break;
								case Site:
									if (hostToAdd.getSiteId().equals(filterElement.getId())) {
										return true;
									}
									break;
								default:
									break;
								}

							}
							//If we got here host has no label assigned to which this measure applys to
							return false;
						}
					}
				}
				return true;
			}
		} else if (dbMeasureTypes.contains(referenceUmii.getMeasureReference().getMeasureType())) {
			// A database measure counts only if this agent name and host pair is listed for the
			// profile.
			DbAgentInfo dbAgentInfo = new DbAgentInfo(referenceUmii.getMeasureReference().getAgentName(), referenceUmii.getMeasureReference().getAgentHost());
			if (availabilityCenter.getDbAgentInfoForSystemProfile(systemProfile).contains(dbAgentInfo)) {
				return true;
			}
		}

		// Reached by host or database measures whose host or agent the profile does not cover.
		return false;
	}

	// This method always like to return an infrastructure measure
	// EXCEPT the current umi is not related to infrastructure or the provided umi is already given as an infrastructure measure to the dataprovider
	public static UniqueMeasureIdentifierInterface getQueryUmi(UniqueMeasureIdentifierInterface currentUMI) {
		// Never mutates currentUMI; a differing key id is applied to a clone of the reference.
		UniqueMeasureIdentifierInterface result = currentUMI;
		// Check if this UMI belongs to infrastructure
		if (infrastructureMeasureTypes.contains(currentUMI.getMeasureReference().getMeasureType())) {
			// this UMI needs to be queried as infrastructure UMI, it will be the same as queryUMI if either it comes as infrastructure system profile or its measureref.keyid is the same as the mettadata.measuretype
			if (!currentUMI.getSystemId().equals(".*Infrastructure")) {
				MeasureReferenceInterface queryMeasure = currentUMI.getMeasureReference();
				//If this is a not well known measure, set keyid, parentkeyid to metadatakeyid
				if (!queryMeasure.getKeyId().equals(queryMeasure.getMetricKeyId())) {
					// The reference must be a MeasureReference here, otherwise the cast throws
					// ClassCastException.
					queryMeasure = ((MeasureReference) queryMeasure).clone();
					queryMeasure.setKeyId(queryMeasure.getMetricKeyId());
					queryMeasure.setParentKeyId(queryMeasure.getMetricKeyId());
				}
				// Example: key id "x" with metric key id "m" on profile "P" yields a UMI on
				// ".*Infrastructure" whose reference has key id and parent key id "m".
				result = new UniqueMeasureIdentifier(".*Infrastructure", queryMeasure);
			}
		}
		return result;
	}
}
