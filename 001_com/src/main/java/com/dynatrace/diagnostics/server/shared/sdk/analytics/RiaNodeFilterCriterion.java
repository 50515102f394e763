/*
 * Filters execution path nodes by their meta method. A node without a meta method always matches.
 * A node whose method is named "Generic Browser Event" matches exactly when
 * handlesGenericBrowserEvent is set, and any other node is rejected when its method type is
 * RIA_IGNORE or RIA_SPECIAL and the matching flag is off. handlesRiaSpecial and handlesRiaIgnore
 * go through the memento, while handlesGenericBrowserEvent is fixed at construction and passed on
 * by createInstanceForCopy.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;

public class RiaNodeFilterCriterion extends ExecPathNodeFilterCriterion {
	
	private static final String typeId = "rianode";
	private static final String riaSpecialKey = "riaSpecial";
	private static final String riaIgnoreKey = "riaIgnore";
	
	private boolean handlesRiaSpecial;
	private boolean handlesRiaIgnore;
	/**
	 * Final, so it can only be set through the constructor.
	 */
	private final boolean handlesGenericBrowserEvent;

	
	public RiaNodeFilterCriterion(){
		// With all flags false, generic browser event nodes and RIA_IGNORE and RIA_SPECIAL nodes
		// are all rejected.
		this(false, false, false);
	}
	
	public RiaNodeFilterCriterion(final boolean handlesRiaSpecial, final boolean handlesRiaIgnore, final boolean handlesGenericBrowserEvent) {
		super();
		this.handlesRiaSpecial = handlesRiaSpecial;
		this.handlesRiaIgnore = handlesRiaIgnore;
		this.handlesGenericBrowserEvent = handlesGenericBrowserEvent;
	}

	@Override
	public boolean changesState(final PropertyChangeEvent evt) {
		return false;
	}
	
	public boolean changesSummary(final PropertyChangeEvent evt) {
		return false;
	}

	protected AbstractStatefulObject createInstanceForCopy() {
		return new RiaNodeFilterCriterion(handlesRiaSpecial, handlesRiaIgnore, handlesGenericBrowserEvent);
	}

	@Override
	public String getSummary() {
		return Messages.RiaNodeFilterCriterion_SUMMARY;
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isApplicableForDashboards() {
		return false;
	}

	@Override
	public boolean renameAgentGroup(final AgentGroupReference agentGroup, final String oldName, final String newName) {
		return false;
	}


	@Override
	public boolean renameBusinessTransaction(final String oldName, final String newName) {
		return false;
	}

	@Override
	public boolean renameIncidentRule(final String oldName, final String newName) {
		return false;
	}

	protected void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface statefulObjectCache) {
		// A missing key restores as false.
		handlesRiaSpecial = memento.getBoolean(riaSpecialKey, false);
		handlesRiaIgnore = memento.getBoolean(riaIgnoreKey, false);
	}

	protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		memento.putBoolean(riaSpecialKey, handlesRiaSpecial);
		memento.putBoolean(riaIgnoreKey, handlesRiaIgnore);
	}
	
	@Override
	public boolean matches(final ExecPathNodeInterface node) {
		final MetaMethod metaMethod = node.getMetaMethod();
		// Nodes without a meta method pass regardless of the flags.
		if(metaMethod == null) {
			return true;
		}
		//special case
		if("Generic Browser Event".equals(metaMethod.getName())) {
			//do not handle if false
			return handlesGenericBrowserEvent;
		}
		// Each term clears match only when the method has that type and its flag is off. Example:
		// a RIA_SPECIAL method with handlesRiaSpecial false gives false on the second term, while
		// any method type other than the two leaves match true.
		boolean match = true;
		match &= (metaMethod.getMethodType() != MetaMethod.MethodType.RIA_IGNORE)
				|| handlesRiaIgnore;
			
		match &= (metaMethod.getMethodType() != MetaMethod.MethodType.RIA_SPECIAL)
				|| handlesRiaSpecial;
		return match;
	}

	/**
	 * Returns the same technology type as SpecialJavaScriptNodeFilterCriterion.
	 */
	public TechnologyType getSpecificTechType() {
		return TechnologyType.fromAgentTechType(8);
	}
	
}
