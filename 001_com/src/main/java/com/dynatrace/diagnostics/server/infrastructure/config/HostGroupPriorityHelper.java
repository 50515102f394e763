/*
 * Static helpers that work on host group priorities: they renumber a set of groups to a gap-free
 * sequence, find the neighbour just below or just above a given group, and pick the group with the
 * largest priority. Both neighbour searches skip the group itself and the default host group.
 * Renumbering sorts with HostGroupPriorityComparator, and the result lists only the groups whose
 * priority changed.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class HostGroupPriorityHelper {
	
	/**
	 * Returns only the groups whose priority must change, as rebuilt copies; groups already in the
	 * right place are left out, and the input objects are not modified.
	 */
	public static List<InfrastructureHostGroup> normalizeHostGroupPriority(Collection<InfrastructureHostGroup> rawInfrastructureHostGroupCollection) {
		if (CollectionUtils.isEmpty(rawInfrastructureHostGroupCollection)) {
			return Collections.emptyList();
		}
		
		// all the priorities should range from 0 to (n - 1)
		List<InfrastructureHostGroup> orderedCollection = new ArrayList<>(rawInfrastructureHostGroupCollection);
		// Sorting a copy leaves the caller's collection untouched. Position in the sorted list
		// becomes the new priority, so priorities 5, 0, 2 sort to 0, 2, 5 and are renumbered 0, 1,
		// 2, giving copies only for the groups that had 2 and 5.
		Collections.sort(orderedCollection, new HostGroupPriorityComparator());
		
		int expectedPriority = 0;
		int size = orderedCollection.size();
		
		List<InfrastructureHostGroup> changeCollection = new ArrayList<>();
		
		for (int counter = 0; counter < size; counter++) {
			
			InfrastructureHostGroup iterationObject = orderedCollection.get(counter);
			
			// Duplicates are pulled apart here: with priorities 0, 0 the second group is copied
			// with priority 1.
			if (iterationObject.getPriority() != expectedPriority) { // there is an update needed
				InfrastructureHostGroup updated = InfrastructureHostGroup.builder()
						.withCopyOf(iterationObject)
						.withPriority(expectedPriority)
						.build();
				changeCollection.add(updated);
			}
			expectedPriority++;	
		}
		return changeCollection;
	}
	
	/**
	 * Finds the group with the largest priority below the input's. If no group qualifies, the
	 * freshly constructed sentinel is returned, so callers get a group that is not in the list
	 * rather than null.
	 */
	public static InfrastructureHostGroup getHostGroupWithNextLowerPriority(List<InfrastructureHostGroup> hostGroups, InfrastructureHostGroup inputHostGroup) {
		long targetPriority = inputHostGroup.getPriority();
		InfrastructureHostGroup smallest = new InfrastructureHostGroup(); // sentinel value
		for (InfrastructureHostGroup hostGroup : hostGroups) {
			if (inputHostGroup.getId().equals(hostGroup.getId())) { // we should not consider pairs of (xx, xx)
				continue;
			}
			if (hostGroup.getId().equals(InfrastructureConstants.DEFAULT_HOSTGROUP.getId())) { // the comparing priority with 'default' makes no sense
				continue;
			}
			if (hostGroup.getPriority() < targetPriority && hostGroup.getPriority() > smallest.getPriority()) {
				smallest = hostGroup;
				// A priority exactly one below the target cannot be beaten by a closer value, so
				// the scan stops early.
				if (smallest.getPriority() + 1 == targetPriority) {
					break;
				}
			}
		}
		return smallest;
	}
	
	/**
	 * Mirror of the lower search: finds the group with the smallest priority above the input's.
	 * The sentinel starts at Long.MAX_VALUE so any real priority beats it, and it is returned when
	 * nothing qualifies.
	 */
	public static InfrastructureHostGroup getHostGroupWithNextHigherPriority(List<InfrastructureHostGroup> hostGroups, InfrastructureHostGroup inputHostGroup) {
		long targetPriority = inputHostGroup.getPriority();
		InfrastructureHostGroup smallest = InfrastructureHostGroup.builder()
				.withCopyOf(new InfrastructureHostGroup())
				.withPriority(Long.MAX_VALUE)
				.build(); // sentinel value
		for (InfrastructureHostGroup hostGroup : hostGroups) {
			if (inputHostGroup.getId().equals(hostGroup.getId())) { // we should not consider pairs of (xx, xx)
				continue;
			}
			if (hostGroup.getId().equals(InfrastructureConstants.DEFAULT_HOSTGROUP.getId())) { // the comparing priority with 'default' makes no sense
				continue;
			}
			if (hostGroup.getPriority() > targetPriority && hostGroup.getPriority() < smallest.getPriority()) {
				smallest = hostGroup;
				// A priority exactly one above the target is the closest possible, so the scan
				// stops. For target 3 and groups 7, 4, 5, the scan picks 7, then 4, and stops at
				// 4.
				if (smallest.getPriority() - 1 == targetPriority) {
					break;
				}
			}
		}
		return smallest;
	}

	/**
	 * An empty collection yields the given fallback, and a single group is returned without
	 * comparing it to anything.
	 */
	public static InfrastructureHostGroup getHostGroupWithHighestPriority(
			Collection<InfrastructureHostGroup> hostGroups, InfrastructureHostGroup baseHostGroup) {
		
		if (CollectionUtils.isEmpty(hostGroups)) {
			return baseHostGroup;
		}
		
		if (hostGroups.size() == 1) {
			return hostGroups.iterator().next();
		}
		
		// With two or more groups the default host group is the starting candidate. It is returned
		// when no group's priority is strictly greater, and on ties the first group met wins.
		InfrastructureHostGroup prioritizedHostGroup = InfrastructureConstants.DEFAULT_HOSTGROUP;
		
		for (InfrastructureHostGroup hostGroup : hostGroups) {
			if (hostGroup.getPriority() > prioritizedHostGroup.getPriority()) {
				prioritizedHostGroup = hostGroup;
			}
		}
		
		return prioritizedHostGroup;
	}
}
