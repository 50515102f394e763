/*
 * Tracks how many interactively licensed agents each system profile claims, per technology type
 * and, for technology id 2, per Windows edition, and checks those claims against the current
 * license's limits. Two maps of profile name to count hold the claims, and two maps of running
 * totals hold their sums; every assign or unassign step adjusts a claim and its total together.
 * Public update methods verify first and throw LicenseAssignmentException when the other profiles'
 * totals plus the new count would exceed the license maximum, and only then write.
 * autoFixAssignment catches that exception, lowers the profile's configured count to what is left,
 * and retries. Paths that touch both kinds lock the tech-type map before the edition map.
 */
package com.dynatrace.diagnostics.core.license.shared;

import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.LicenseAssignmentInfo;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.WindowsEdition;
import com.dynatrace.diagnostics.server.shared.exceptions.LicenseAssignmentException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class LicenseAssignmentManager {
	private final static Logger LOG = Logger.getLogger(LicenseAssignmentManager.class.getName());

	/**
	 * Running sum per technology type, kept in step with assignmentsByTechType so getTotalAssigned
	 * and verifyUpdate need not re-sum the inner maps.
	 */
	private final Map<TechnologyType, AtomicInteger> totalsByTechType = new HashMap<TechnologyType, AtomicInteger>(TechnologyType.getAll().length);
	private final Map<WindowsEdition, AtomicInteger> totalsByEdition = new HashMap<WindowsEdition, AtomicInteger>(WindowsEdition.values().length);
	/**
	 * May be null, in which case isDevTeamLicenseActive reports false and
	 * updateAssignment(ApplicationConfig) does nothing; replaced by setLicense.
	 */
	private LicenseResult license;

	/**
	 * Technology type to profile name to assigned count; the map object is also the monitor that
	 * guards tech-type reads and writes.
	 */
	private Map<TechnologyType, Map<String, Integer>> assignmentsByTechType;
	private Map<WindowsEdition, Map<String, Integer>> assignmentsByEdition;

	/**
	 * Totals are built from the given assignments, which must not be null because loadAssignments
	 * reads them directly.
	 */
	public LicenseAssignmentManager(LicenseResult license, LicenseAssignmentInfo assignments) {
		this.license = license;
		loadAssignments(assignments);
	}
	
	/**
	 * Starts with no claims and no totals.
	 */
	public LicenseAssignmentManager(LicenseResult license) {
		this.license = license;
		assignmentsByTechType = new HashMap<TechnologyType, Map<String,Integer>>();
		assignmentsByEdition = new HashMap<WindowsEdition, Map<String,Integer>>();
	}
	
	/**
	 * Totals are cleared first because loadAssignments only puts entries for keys present in the
	 * input; a type missing from the new data would otherwise keep its old total. A null argument
	 * loads NO_ASSIGNMENTS.
	 */
	public void reset(LicenseAssignmentInfo assignments) {
		synchronized(assignmentsByTechType) {
			synchronized(assignmentsByEdition) {
				totalsByTechType.clear();
				totalsByEdition.clear();
				if(assignments == null) {
					assignments = LicenseAssignmentInfo.NO_ASSIGNMENTS;
				}
				loadAssignments(assignments);
			}
		}
	}
	
	/**
	 * True only for a Dev Team edition license whose state's protection id is -5, 5 or 2; a null
	 * license yields false.
	 */
	private boolean isDevTeamLicenseActive() {
		if(license == null) return false;
		int licenseState = license.getState().getProtectionId();
		return license.isDevTeamEdition() && (licenseState == -5 || licenseState == 5 || licenseState == 2);
	}

	/**
	 * Verifies every count of the profile before writing any, so a failed check leaves the maps
	 * unchanged. Without an active Dev Team license it returns silently; a profile without the
	 * interactive flag has its entries removed instead.
	 */
	public void updateAssignment(ApplicationConfig config) throws LicenseAssignmentException {
		if(!isDevTeamLicenseActive()) {
			return;
		}
		final TechnologyType[] allTechTypes = TechnologyType.getAll();
		final String name = config.getName();
		synchronized(assignmentsByTechType) {
			synchronized(assignmentsByEdition) {
				verifyAssignments(config);
				for (TechnologyType type : allTechTypes) {
					// .NET agents are licensed per Windows edition
					if (type.getTechnologyType() == 2) {
						for (WindowsEdition edition : WindowsEdition.values()) {
							if (config.isInteractiveLicensed()) {
								int max = WindowsEdition.getMaxInteractiveWindowsInstances(edition,  config);
								// -1 is stored as 0, the same value verifyUpdate checks it as, so
								// the stored claim matches the verified one.
								if (max == -1) {
									max = 0;
								}
								assignEdition(edition, name, max);
							} else {
								unassignEdition(edition, name);
							}
						}
					} else {
						if (config.isInteractiveLicensed()) {
							int max = config.getMaxAgents(type);
							if (max == -1) {
								max = 0;
							}
							assignTechType(type, name, max);
						} else {
							unassignTechType(type, name);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears the interactive flag first when the license is not a Dev Team edition, then assigns,
	 * shrinking counts that exceed what is left; returns true only when a count was reduced.
	 */
	public boolean updateAssignmentWithAutoFix(ApplicationConfig profile) {
		return autoFixAssignment(profile, false, true);
	}

	/**
	 * Clears the flag only when the license is non-null and not a Dev Team edition; returns
	 * whether it changed the profile.
	 */
	public static boolean adaptInteractiveLicensedFlag(ApplicationConfig profile, LicenseResult license) {
		if(profile.isInteractiveLicensed() && license != null && !license.isDevTeamEdition()) {
			profile.setInteractiveLicensed(false);
			return true;
		}
		return false;
	}
	
	/**
	 * Recursive: each failed updateAssignment lowers the single count named by the exception and
	 * calls itself with autoFixOccurred set to true. Without the flag or an active license there
	 * is nothing to assign, and the incoming value is returned.
	 */
	private boolean autoFixAssignment(ApplicationConfig config, boolean autoFixOccurred, boolean changeConfig) {
		if(changeConfig) {
			adaptInteractiveLicensedFlag(config, this.license);
		}

		if(!config.isInteractiveLicensed() || !isDevTeamLicenseActive()) {
			return autoFixOccurred;
		}
		try {
			updateAssignment(config);
		} catch (LicenseAssignmentException e) {
			// The exception names the technology and, for id 2, the Windows edition, so one count
			// is lowered per pass.
			int agentTechType = e.getTechnologyTypeId();
			TechnologyType type = TechnologyType.fromAgentTechType(agentTechType);
			LicenseResult localLicense = getLicense();
			// With no license the exception is swallowed and the profile's assignment stays as it
			// was.
			if (localLicense != null) {
				if (agentTechType == 2) {
					WindowsEdition edition = e.getWindowsEdition();
					int assigned = getTotalAssigned(edition);
					// The profile's old entry is still in the total. Example: the license allows
					// 10, the total is 8 of which this profile holds 3, and the profile asks for
					// 6: 8 - 3 + 6 = 11 fails. newMax = 10 - 8 = 2, and the retry checks 8 - 3 + 2
					// = 7, which passes.
					int newMax = Math.max(0, WindowsEdition.getMaxInteractiveWindowsLicenses(edition, localLicense) - assigned);
					int oldMax =  WindowsEdition.getMaxInteractiveWindowsInstances(edition,  config);
					WindowsEdition.setMaxInteractiveWindowsInstances(edition, newMax, config);
					LOG.info("Reducing .NET" + edition.name() + " Advanced Profiling licenses for System Profile '" + config.getName() + "' from " + oldMax + " to " + newMax);
				} else {
					int assigned = getTotalAssigned(type);
					int newMax = Math.max(0, localLicense.getMaxInteractiveAgentsForTechType(type.getAgentTechType()) - assigned);
					int oldMax = config.getMaxAgents(type);
					config.setMaxAgents(type, newMax);
					LOG.info("Reducing " + type.getName() + " Advanced Profiling licenses for System Profile '" + config.getName() + "' from " + oldMax + " to " + newMax);
				}
				
				return autoFixAssignment(config, true, changeConfig);
			}
		}

		return autoFixOccurred;
	}

	public void unassignAllLicensesAndRemoveProfile(ApplicationConfig config) {
		unassignAllLicensesAndRemoveProfile(config.getName());
	}
	
	/**
	 * Removes the profile from every inner map and subtracts positive entries from the matching
	 * total; zero or negative entries are dropped without touching totals, mirroring
	 * loadAssignments. The two maps are locked one after the other, not together.
	 */
	public void unassignAllLicensesAndRemoveProfile(String profileName) {
		synchronized(assignmentsByTechType) {
			for (Entry<TechnologyType, Map<String, Integer>> entry : assignmentsByTechType.entrySet()) {
				Integer oldAssignment = entry.getValue().remove(profileName);
				if(oldAssignment == null || oldAssignment <= 0) continue;
				
				AtomicInteger total = totalsByTechType.get(entry.getKey());
				if (total != null) {
					total.getAndAdd(-oldAssignment);
				}
			}
		}
		
		synchronized(assignmentsByEdition) {
			for (Entry<WindowsEdition, Map<String, Integer>> entry : assignmentsByEdition.entrySet()) {
				Integer oldAssignment = entry.getValue().remove(profileName);
				if(oldAssignment == null || oldAssignment <= 0) continue;
				
				AtomicInteger total = totalsByEdition.get(entry.getKey());
				if (total != null) {
					total.getAndAdd(-oldAssignment);
				}
			}
		}
	}

	/**
	 * Both locks are held so the two maps are read at one consistent point.
	 */
	public LicenseAssignmentInfo getLicenseAssignmentInfo() {
		synchronized(assignmentsByTechType) {
			synchronized(assignmentsByEdition) {
				return new LicenseAssignmentInfo(assignmentsByTechType, assignmentsByEdition);
			}
		}
	}
	
	public void updateAssignment(TechnologyType type, String profileName, int limit) throws LicenseAssignmentException {
		synchronized(assignmentsByTechType) {
			verifyUpdate(type, profileName, limit);
			assignTechType(type, profileName, limit);
		}
	}
	
	/**
	 * The first pass verifies every entry against the current totals; the second applies them one
	 * by one through the single-profile overload, which verifies again against the totals as they
	 * change.
	 */
	public void updateAssignment(TechnologyType type, Map<String, Integer> newAssignment) throws LicenseAssignmentException {
		synchronized(assignmentsByTechType) {
			for (Entry<String, Integer> entry : newAssignment.entrySet()) {
				verifyUpdate(type, entry.getKey(), entry.getValue());
			}
			
			for (Entry<String, Integer> entry : newAssignment.entrySet()) {
				updateAssignment(type, entry.getKey(), entry.getValue());
			}
		}
	}
	
	public void updateAssignment(WindowsEdition edition, String profileName, int limit) throws LicenseAssignmentException {
		synchronized(assignmentsByEdition) {
			verifyUpdate(edition, profileName, limit);
			assignEdition(edition, profileName, limit);
		}
	}
	
	/**
	 * Same two passes as the technology-type overload, for one Windows edition.
	 */
	public void updateAssignment(WindowsEdition edition, Map<String, Integer> newAssignment) throws LicenseAssignmentException {
		synchronized(assignmentsByEdition) {
			for (Entry<String, Integer> entry : newAssignment.entrySet()) {
				verifyUpdate(edition, entry.getKey(), entry.getValue());
			}
			
			for (Entry<String, Integer> entry : newAssignment.entrySet()) {
				updateAssignment(edition, entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * Runs the same checks as updateAssignment without writing anything.
	 */
	public void verifyUpdate(ApplicationConfig config) throws LicenseAssignmentException {
		synchronized(assignmentsByTechType) {
			synchronized(assignmentsByEdition) {
				verifyAssignments(config);
			}
		}
	}

	/**
	 * Throws when the other profiles' counts plus the requested limit exceed the license maximum.
	 * A negative maximum counts as 0 and a limit of -1 as 0. Example: maximum 10, total 8 of which
	 * this profile holds 3: limit 5 gives 10 and passes, limit 6 gives 11 and throws.
	 */
	public void verifyUpdate(TechnologyType type, String profileName, int limit) throws LicenseAssignmentException {
		synchronized(assignmentsByTechType) {
			int currentAssigned = getTotalAssigned(type);
			int maxForTechType = license.getMaxInteractiveAgentsForTechType(type.getAgentTechType());
			if (maxForTechType < 0) {
				maxForTechType = 0;
			}
			int currentAssignedForProfile = getAssignedCount(type, profileName);
			if (limit == -1) {
				limit = 0;
			}
			if (currentAssigned - currentAssignedForProfile + limit > maxForTechType) {
				String resultDetailedEnglish;
				String resultDetailed;
				
				// A maximum of 0 selects the no-licenses text with the type name; otherwise the
				// limit-reached text gets the maximum and the name. Each text is built in English
				// and localized form.
				if(maxForTechType == 0) {
					resultDetailedEnglish = TextUtils.merge(LocalizedServerStringsUtil.englishify(Messages.LicenseAssignmentManager_NO_LICENSES_AVAILABLE), new Object[]{type.getName()});
					resultDetailed = TextUtils.merge(Messages.LicenseAssignmentManager_NO_LICENSES_AVAILABLE, new Object[]{type.getName()});
				} else {
					resultDetailedEnglish = TextUtils.merge(LocalizedServerStringsUtil.englishify(Messages.LicenseAssignmentManager_MAX_LICENSE_COUNT_REACHED), new Object[]{maxForTechType, type.getName()});
					resultDetailed = TextUtils.merge(TextUtils.merge(Messages.LicenseAssignmentManager_MAX_LICENSE_COUNT_REACHED, new Object[]{maxForTechType, type.getName()}), new Object[0]);
				}

				// The edition is null here, which sends autoFixAssignment to its technology-type
				// branch.
				throw new LicenseAssignmentException(resultDetailedEnglish, resultDetailed, type.getName(), type.getAgentTechType(), null);
			}
		}
	}
	
	/**
	 * Same check as the technology-type overload, against the edition's Windows limit; the
	 * exception is fixed to ".NET" and id 2 so autoFixAssignment takes its edition branch.
	 */
	public void verifyUpdate(WindowsEdition windowsEdition, String profileName, int instances) throws LicenseAssignmentException {
		synchronized(assignmentsByEdition) {
			int currentAssigned = getTotalAssigned(windowsEdition);
			int maxForTechType = WindowsEdition.getMaxInteractiveWindowsLicenses(windowsEdition, license);
			if (maxForTechType < 0) {
				maxForTechType = 0;
			}
			int currentAssignedForProfile = getAssignedCount(windowsEdition, profileName);
			if (instances == -1) {
				instances = 0;
			}
			if (currentAssigned - currentAssignedForProfile + instances > maxForTechType) {
				String resultDetailedEnglish;
				String resultDetailed;
				
				if(maxForTechType == 0) {
					resultDetailedEnglish = TextUtils.merge(LocalizedServerStringsUtil.englishify(Messages.LicenseAssignmentManager_NO_LICENSES_FOR_WINDOWS_AVAILABLE), new Object[]{windowsEdition.name()});
					resultDetailed = TextUtils.merge(Messages.LicenseAssignmentManager_NO_LICENSES_FOR_WINDOWS_AVAILABLE, new Object[]{windowsEdition.name()});
				} else {
					resultDetailedEnglish = TextUtils.merge(LocalizedServerStringsUtil.englishify(Messages.LicenseAssignmentManager_MAX_LICENSE_COUNT_FOR_WINDOWS_REACHED), new Object[]{maxForTechType, windowsEdition.name()});
					resultDetailed = TextUtils.merge(Messages.LicenseAssignmentManager_MAX_LICENSE_COUNT_FOR_WINDOWS_REACHED, new Object[]{maxForTechType, windowsEdition.name()});
				}
				
				throw new LicenseAssignmentException(resultDetailedEnglish, resultDetailed, ".NET", 2, windowsEdition);
			}
		}
	}

	/**
	 * A type with no total yet counts as 0.
	 */
	public int getTotalAssigned(final TechnologyType type) {
		synchronized(assignmentsByTechType) {
			AtomicInteger total = totalsByTechType.get(type);
			if (total == null) {
				return 0;
			}
			return total.intValue();
		}
	}
	
	public int getTotalAssigned(final WindowsEdition windowsEdition) {
		synchronized(assignmentsByEdition) {
			AtomicInteger total = totalsByEdition.get(windowsEdition);
			if (total == null) {
				return 0;
			}
			return total.intValue();
		}
	}

	/**
	 * With a non-null, non-Dev-Team license whose protection id is 2, the interactive flag is
	 * first cleared on the profiles that have it. The new license is then stored. If it is not an
	 * active Dev Team license, an empty set is returned. Otherwise all claims are rebuilt from
	 * nothing in the profiles' iteration order, so earlier profiles claim licenses first and later
	 * ones are reduced to what remains.
	 */
	public Set<ApplicationConfig> setLicense(LicenseResult license, Collection<ApplicationConfig> profiles) {
		Set<ApplicationConfig> changed = new HashSet<ApplicationConfig>(profiles.size());
		// turn off Interactive Licensed flag if system profile is interactive licensed but we have no Dev Team license
		if (license != null && license.getState().getProtectionId() == 2 && !license.isDevTeamEdition())
		{
			for (ApplicationConfig profile : profiles)
			{
				if(adaptInteractiveLicensedFlag(profile, license)) {
					changed.add(profile);
				}
			}
		}
		
		this.license = license;
		if (license == null || !isDevTeamLicenseActive()) {
			return Collections.emptySet();
		}

		synchronized(assignmentsByTechType) {
			synchronized(assignmentsByEdition) {
				// Nested locks on the same monitors are reentrant, so reset can take them again.
				reset(null);
				for (ApplicationConfig profile : profiles) {
					// changeConfig is false: flags were handled above and are not touched again
					// here.
					if(autoFixAssignment(profile, false, false)) {
						changed.add(profile);
					}
				}
			}
		}

		return changed;
	}

	public LicenseResult getLicense() {
		return license;
	}
	
	/**
	 * The outer maps are copied, but the inner per-profile maps are the same objects as in the
	 * given info. Only positive entries are summed into a fresh total per key, and totals are put
	 * rather than cleared, so reset clears them first.
	 */
	private void loadAssignments(LicenseAssignmentInfo assignments) {
		this.assignmentsByTechType  = new HashMap<TechnologyType, Map<String,Integer>>(assignments.getInteractiveAgentsPerTechType());
		for (Entry<TechnologyType, Map<String, Integer>> entry: assignmentsByTechType.entrySet()) {
			AtomicInteger total = new AtomicInteger(0);
			totalsByTechType.put(entry.getKey(), total);
			for (Entry<String, Integer> inner : entry.getValue().entrySet()){
				int value = inner.getValue();
				//only positive assignments count towards the total
				if (value > 0){
					total.getAndAdd(value);
				}
			}
		}
		this.assignmentsByEdition = new HashMap<WindowsEdition, Map<String,Integer>>(assignments.getWindowsInstancesByEdition());
		for (Entry<WindowsEdition, Map<String, Integer>> entry: assignmentsByEdition.entrySet()) {
			AtomicInteger total = new AtomicInteger(0);
			totalsByEdition.put(entry.getKey(), total);
			for (Entry<String, Integer> inner : entry.getValue().entrySet()){
				int value = inner.getValue();
				//only positive assignments count towards the total
				if (value > 0){
					total.getAndAdd(value);
				}
			}	
		}
	}

	/**
	 * A missing inner map or entry is a no-op; otherwise the stored count, whatever its sign, is
	 * subtracted from the total.
	 */
	private void unassignTechType(TechnologyType type, String profileName) {
		Map<String, Integer> agentAssignments = assignmentsByTechType.get(type);
		if (agentAssignments == null) {
			return;
		}
		Integer count = agentAssignments.remove(profileName);
		if (count != null) {
			AtomicInteger total = totalsByTechType.get(type);
			assert total != null;
			int current = total.intValue() - count;
			assert current >= 0;
			total.getAndSet(current);
		}
	}
	
	private void unassignEdition(WindowsEdition edition, String profileName) {
		Map<String, Integer> assignments = assignmentsByEdition.get(edition);
		if (assignments == null) {
			return;
		}
		Integer count = assignments.remove(profileName);
		if (count != null) {
			AtomicInteger total = totalsByEdition.get(edition);
			assert total != null;
			int current = total.intValue() - count;
			assert current >= 0;
			total.getAndSet(current);
		}
	}

	/**
	 * Stores newCount and shifts the total by the difference from the old entry. Example: total 7,
	 * profile held 3, new count 5, so 5 - 3 = 2 is added, giving 9. The first entry for a type
	 * starts the total at newCount. There is no limit check here; callers verify first.
	 */
	private void assignTechType(TechnologyType type, String profileName, int newCount) {
		Map<String, Integer> agentAssignments = assignmentsByTechType.get(type);
		if (agentAssignments == null) {
			agentAssignments = new HashMap<String, Integer>();
			assignmentsByTechType.put(type, agentAssignments);
		}
		Integer oldCount = agentAssignments.put(profileName, newCount);
		AtomicInteger total = totalsByTechType.get(type);
		if (total == null) {
			totalsByTechType.put(type, new AtomicInteger(newCount));
		} else {
			int newTotal = newCount;
			if (oldCount != null) {
				newTotal -= oldCount;
			}
			total.getAndAdd(newTotal);
		}
	}

	private void assignEdition(WindowsEdition edition, String profileName, int newCount) {
		Map<String, Integer> assignments = assignmentsByEdition.get(edition);
		if (assignments == null) {
			assignments = new HashMap<String, Integer>();
			assignmentsByEdition.put(edition, assignments);
		}
		Integer oldCount = assignments.put(profileName, newCount);
		AtomicInteger total = totalsByEdition.get(edition);
		if (total == null) {
			totalsByEdition.put(edition, new AtomicInteger(newCount));
		} else {
			int newTotal = newCount;
			if (oldCount != null) {
				newTotal -= oldCount;
			}
			total.getAndAdd(newTotal);
		}
	}
	
	/**
	 * Profiles without the interactive flag pass unchecked, since updateAssignment only unassigns
	 * them. Otherwise it checks every type, and every Windows edition for id 2, throwing at the
	 * first over-limit count.
	 */
	private void verifyAssignments(ApplicationConfig config) throws LicenseAssignmentException {
		final TechnologyType[] allTechTypes = TechnologyType.getAll();
		final String name = config.getName();
		if (config.isInteractiveLicensed()) {
			for (TechnologyType type : allTechTypes) {
				if (type.getTechnologyType() == 2) {
					for (WindowsEdition edition : WindowsEdition.values()) {
						int max = WindowsEdition.getMaxInteractiveWindowsInstances(edition, config);
						verifyUpdate(edition, name, max);
					}
				} else {
					int max = config.getMaxAgents(type);
					verifyUpdate(type, name, max);
				}
			}
		}
	}

	/**
	 * Absent edition or profile counts as 0, so a new profile's requested instances are checked
	 * against the full total.
	 */
	private int getAssignedCount(WindowsEdition windowsEdition, String profileName) {
		 synchronized(assignmentsByEdition) {
			 Map<String, Integer> editionAssignments = assignmentsByEdition.get(windowsEdition);
			 if (editionAssignments == null) {
				 return 0;
			 }
			 Integer count = editionAssignments.get(profileName);
			 return count == null ? 0 : count;
		 }
	}

	/**
	 * Absent type or profile counts as 0.
	 */
	private int getAssignedCount(TechnologyType type, String profileName) {
		synchronized(assignmentsByTechType) {
			Map<String, Integer> techTypeAssignments = assignmentsByTechType.get(type);
			if (techTypeAssignments == null) {
				return 0;
			}
			Integer count = techTypeAssignments.get(profileName);
			return count == null ? 0 : count;
		}
	}
}
