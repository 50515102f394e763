/*
 * Deletes an agent group from the application configuration in a fixed order. First it collects
 * the measures whose only source is the group and the resource dump task schedules bound to it,
 * and passes each collection to a handler supplied by the caller; the handler may act on it and
 * must return true for deletion to continue. Only after both handlers approve does it rewrite the
 * remaining measure references to drop the group, and then it removes the group itself. A refusal
 * or a null answer from either handler stops the process before this class changes any
 * configuration. The only shared state is the ApplicationConfig given at construction, which is
 * read for measure subscriptions and task schedules and written for measures and the group.
 */
package com.dynatrace.diagnostics.domain.config;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpTaskSchedule;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.runnables.ResultRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AgentGroupDeletion {

	/**
	 * Handler that approves deletion without acting on the collected measures. Measures whose only
	 * source was the group then stay in place, and removeMeasureSubscriptions replaces their
	 * emptied source set with ALL_AGENT_GROUPS.
	 */
	public static final ResultRunnable<Boolean, Collection<MeasureReferenceInterface<?>>> IDLE_MEASURE_DELETION_HANDLER = new ResultRunnable<Boolean, Collection<MeasureReferenceInterface<?>>>() {
		@Override
		public Boolean run(@SuppressWarnings("unused") final Collection<MeasureReferenceInterface<?>> result) {
			return true;
		}
	};
	
	/**
	 * Handler that approves deletion without acting on the collected task schedules, so those
	 * schedules stay in the container after the group is removed.
	 */
	public static final ResultRunnable<Boolean, Collection<TaskScheduleReference<?, ?>>> IDLE_TASK_DELETION_HANDLER = new ResultRunnable<Boolean, Collection<TaskScheduleReference<?, ?>>>() {
		@Override
		public Boolean run(@SuppressWarnings("unused") final Collection<TaskScheduleReference<?, ?>> result) {
			return true;
		}
	};

	
	private final ApplicationConfig applicationConfig;
	
	
	/**
	 * Rejects a null configuration here because the other methods read it without checking it
	 * again.
	 */
	public AgentGroupDeletion(final ApplicationConfig applicationConfig) {
		if (applicationConfig == null) {
			throw new IllegalArgumentException("Illegal application configuration");
		}
		
		this.applicationConfig = applicationConfig;
	}
	
	
	/**
	 * Returns false without changing the configuration if either handler refuses, and returns true
	 * once the group is removed. Both handlers must be non-null, because they are invoked
	 * directly. The measure handler always runs before the task handler, so a refusal from the
	 * task handler comes after the measure handler has already done its work.
	 */
	public boolean deleteAgentGroup(final AgentGroupReference agentGroup, final ResultRunnable<Boolean, Collection<MeasureReferenceInterface<?>>> measureDeletionHandler, final ResultRunnable<Boolean, Collection<TaskScheduleReference<?, ?>>> taskDeletionHandler) {
		if (applicationConfig == null || agentGroup == null) {
			throw new IllegalArgumentException();
		}
		
		if (!handleMeasures(agentGroup, measureDeletionHandler)) {
			return false;
		}
		
		if (!handleTasks(agentGroup, taskDeletionHandler)) {
			return false;
		}
		
		// Reached only after both handlers approved: measures that still name the group have it
		// stripped before the group itself is removed from the configuration.
		removeMeasureSubscriptions(agentGroup);
		applicationConfig.removeAgentGroup(agentGroup);
		return true;
	}
	
	/**
	 * Passes the collected measures to the handler and turns its answer into a boolean, counting
	 * null as a refusal. It is protected, so a subclass can replace how measures are approved.
	 */
	protected boolean handleMeasures(final AgentGroupReference agentGroup, final ResultRunnable<Boolean, Collection<MeasureReferenceInterface<?>>> measureDeletionHandler) {
		final Collection<MeasureReferenceInterface<?>> collectMeasuresForAgentGroup = collectMeasuresForAgentGroup(agentGroup);
		final Boolean handleMeasureRemoval = measureDeletionHandler.run(collectMeasuresForAgentGroup);
		if (handleMeasureRemoval == null || !handleMeasureRemoval) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns an empty set when there is no measure subscription. Otherwise it selects only
	 * measures whose source group set has exactly one element, this group. A measure sourced from
	 * {A, B} is not offered when A is deleted, but removeMeasureSubscriptions edits it later.
	 */
	private Collection<MeasureReferenceInterface<?>> collectMeasuresForAgentGroup(final AgentGroupReference agentGroup) {
		final ProcessibleMeasureSubscription processibleMeasureSubscription = applicationConfig.getMeasureSubscription();
		if (processibleMeasureSubscription == null) {
			return Collections.emptySet();
		}
		
		return processibleMeasureSubscription.getMatchingMeasureReferences(new Predicate<MeasureReferenceInterface<?>>() {
			@Override
			public boolean eval(final MeasureReferenceInterface<?> measureReference) {
				// Each subscribed reference is expected to hold a CoreMeasureInterface; any other
				// type throws ClassCastException here.
				final CoreMeasureInterface measure = (CoreMeasureInterface) measureReference.getDataObjectReadOnly();
				final Set<AgentGroupReference> sourceGroupReferences = measure.getSourceGroupReferences();
				return sourceGroupReferences.size() == 1 && sourceGroupReferences.contains(agentGroup);
			}
		});
	}
	
	/**
	 * Same contract as handleMeasures, applied to task schedules: null or false from the handler
	 * stops the deletion.
	 */
	protected boolean handleTasks(final AgentGroupReference agentGroup, final ResultRunnable<Boolean, Collection<TaskScheduleReference<?, ?>>> taskDeletionHandler) {
		final Collection<TaskScheduleReference<?, ?>> collectTasksForAgentGroup = collectTasksForAgentGroup(agentGroup);
		final Boolean handleTaskRemoval = taskDeletionHandler.run(collectTasksForAgentGroup);
		if (handleTaskRemoval == null || !handleTaskRemoval) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Inspects only ResourceDumpTaskSchedule entries, so other schedule types are never collected,
	 * whatever agent they target. The initial capacity of 5 only sizes the list and does not limit
	 * it.
	 */
	private Collection<TaskScheduleReference<?, ?>> collectTasksForAgentGroup(final AgentGroupReference agentGroup) {
		final Collection<TaskScheduleReference<?, ?>> result = new ArrayList<TaskScheduleReference<?, ?>>(5);
		
		for (final TaskScheduleReference<?, ?> taskScheduleReference : applicationConfig.getTaskScheduleContainer()) {
			final TaskSchedule taskSchedule = taskScheduleReference.getDataObjectReadOnly();
			if (taskSchedule instanceof ResourceDumpTaskSchedule) {
				// check agent group
				if (matchesAgentGroup(((ResourceDumpTaskSchedule) taskSchedule).getGlobalAgentIdentifier(), agentGroup)) {
					result.add(taskScheduleReference);
				}
			}
		}
		
		return result;
	}


	/**
	 * Matches by comparing the key id stored in the agent's mapping identifier with the group's
	 * key id. A null identifier, mapping or key id at any step means no match rather than an
	 * exception.
	 */
	private static boolean matchesAgentGroup(final GlobalAgentIdentifier globalAgentIdentifier, final AgentGroupReference agentGroup) {
		if (globalAgentIdentifier == null || agentGroup == null) {
			return false;
		}
		
		final GlobalAgentMappingIdentifier agentMappingIdentifier = globalAgentIdentifier.getAgentMappingIdentifier();
		if (agentMappingIdentifier == null) {
			return false;
		}
		
		final String agentGroupReferenceKeyId = agentMappingIdentifier.getAgentGroupReferenceKeyId();
		if (agentGroupReferenceKeyId == null) {
			return false;
		}
		
		return agentGroupReferenceKeyId.equals(agentGroup.getKeyId());
	}
	
	
	/**
	 * Walks every measure reference and skips null references, null measures and measures that
	 * include ALL_AGENT_GROUPS. For each remaining measure that names the group, it commits a copy
	 * of the source set without the group. Example: deleting A turns sources {A, B} into {B},
	 * while sources {A} become empty and are replaced by {ALL_AGENT_GROUPS}.
	 */
	public void removeMeasureSubscriptions(final AgentGroupReference agentGroup) {
		final ProcessibleMeasureSubscription processibleMeasureSubscription = applicationConfig.getMeasureSubscription();
		if (processibleMeasureSubscription == null) {
			return;
		}
		
		for (final MeasureReferenceInterface<?> measureReference : processibleMeasureSubscription) {
			if (measureReference == null) {
				continue;
			}
			
			final CoreMeasureInterface coreMeasure = (CoreMeasureInterface) measureReference.getDataObjectReadOnly();
			if (coreMeasure == null) {
				continue;
			}
			
			final Set<AgentGroupReference> sourceGroupReferences = coreMeasure.getSourceGroupReferences();
			
			// skip if we have a measure that targets all agent groups, we do not
			// want to modify that reference
			if (sourceGroupReferences.contains(ClientServerConstants.ALL_AGENT_GROUPS)) {
				continue;
			}
			
			if (sourceGroupReferences.contains(agentGroup)) {
				// Copying leaves the set of the read-only object untouched; the change takes
				// effect only through the modification object committed below.
				final Set<AgentGroupReference> newSourceGroupReferences = new HashSet<AgentGroupReference>(sourceGroupReferences);
				newSourceGroupReferences.remove(agentGroup);
				assert !newSourceGroupReferences.contains(agentGroup);
				
				// empty agent group reference set is not allowed - substitute
				// with ALL_AGENT_GROUPS
				if (newSourceGroupReferences.size() == 0) {
					newSourceGroupReferences.add(ClientServerConstants.ALL_AGENT_GROUPS);
				}
				
				// Edits go through a fresh modification object that is then committed, rather than
				// by changing the read-only data object.
				final CoreMeasureInterface editableCoreMeasure = (CoreMeasureInterface) measureReference.getNewDataObjectForModification();
				editableCoreMeasure.setSourceGroupIds(newSourceGroupReferences);
				measureReference.commitNewDataObjectUntyped(editableCoreMeasure);
			}
		}
	}
	
}
