/*
 * Holds agent-key counts in two groupings, by technology type and by Windows edition, each group
 * mapping a key name to an Integer. Getters return unmodifiable views, and a group that is absent
 * reads as an empty map rather than null. hasAssignments and hasOtherAssignments scan both
 * groupings, checking the technology groups first.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.TechnologyType;

import java.util.Collections;
import java.util.Map;

/**
 * Information about which agentkeys are currently assigned within which technology type or Windows edition.
 */
public class LicenseAssignmentInfo {

	/**
	 * Built from empty maps, so hasAssignments and hasOtherAssignments both return false for it.
	 */
	public static LicenseAssignmentInfo NO_ASSIGNMENTS = createEmpty();
	
	private Map<TechnologyType, Map<String, Integer>> interactiveAgentsByTechType;
	private Map<WindowsEdition, Map<String, Integer>> windowsInstancesByEdition;

	/**
	 * Keeps references to the given maps, not copies, so later changes to them show through every
	 * getter.
	 */
	public LicenseAssignmentInfo(Map<TechnologyType, Map<String, Integer>> interactiveAgentsByTechType, Map<WindowsEdition, Map<String, Integer>> windowsInstancesByEdition) {
		this.interactiveAgentsByTechType = interactiveAgentsByTechType;
		this.windowsInstancesByEdition = windowsInstancesByEdition;
	}

	public Map<WindowsEdition, Map<String, Integer>> getWindowsInstancesByEdition() {
		return Collections.unmodifiableMap(windowsInstancesByEdition);
	}

	public Map<TechnologyType, Map<String, Integer>> getInteractiveAgentsPerTechType() {
		return Collections.unmodifiableMap(interactiveAgentsByTechType);
	}
	
	/**
	 * An unknown technology type yields an empty map, never null.
	 */
	public Map<String, Integer> getInteractiveAgents(TechnologyType techType) {
		Map<String, Integer> interactiveAgents = interactiveAgentsByTechType.get(techType);
		return interactiveAgents == null ? Collections.<String, Integer> emptyMap() : Collections.unmodifiableMap(interactiveAgents);
	}

	public Map<String, Integer> getWindowsInstances(WindowsEdition windowsEdition) {
		Map<String, Integer> windowsEditions = windowsInstancesByEdition.get(windowsEdition);
		return windowsEditions == null ? Collections.<String, Integer> emptyMap() : Collections.unmodifiableMap(windowsEditions);
	}

	private static LicenseAssignmentInfo createEmpty() {
		return new LicenseAssignmentInfo(Collections.<TechnologyType, Map<String, Integer>> emptyMap(),
				Collections.<WindowsEdition, Map<String, Integer>> emptyMap());
	}			

	/**
	 * @return true if there are any assignments.
	 */
	public boolean hasAssignments() {
		// True only if some group has at least one entry. Groups that are present but empty count
		// as no assignment, and the Integer values are not inspected, so an entry with count 0
		// still counts.
		if(interactiveAgentsByTechType.isEmpty() && windowsInstancesByEdition.isEmpty()) {
			return false;
		}
		
		if(hasNonEmptyGroups(interactiveAgentsByTechType)) {
			return true;
		}
		
		if(hasNonEmptyGroups(windowsInstancesByEdition)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Check for assignments of other instances than the given one.
	 */
	public boolean hasOtherAssignments(String name) {
		// True if any group holds a key other than name. Example: {JAVA:{"a":1}} gives false for
		// "a" and true for "b". With a null name, every existing entry counts as other.
		if(interactiveAgentsByTechType.isEmpty() && windowsInstancesByEdition.isEmpty()) {
			return false;
		}
		
		if(hasOtherAssignmentsIn(interactiveAgentsByTechType, name)) {
			return true;
		}
		
		if(hasOtherAssignmentsIn(windowsInstancesByEdition, name)) {
			return true;
		}
		
		return false;
	}

	private boolean hasNonEmptyGroups(Map<?, Map<String, Integer>> groups) {
		for (Map.Entry<?, Map<String, Integer>> entry : groups.entrySet()) {
			if( !entry.getValue().isEmpty() ) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean hasOtherAssignmentsIn(Map<?, Map<String, Integer>> groups, String name) {
		for (Map.Entry<?, Map<String, Integer>> entry : groups.entrySet()) {
			if( hasOtherAssignmentInGroup(entry.getValue(), name) ) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * The empty check short-circuits; the loop stops at the first differing key.
	 */
	private boolean hasOtherAssignmentInGroup(Map<String, Integer> group, String name) {
		if( group.isEmpty() ) {
			return false;
		}
		
		for (Map.Entry<String, Integer> entry : group.entrySet()) {
			if( !entry.getKey().equals(name) ) {
				return true;
			}
		}
		
		return false;
	}
	
}
