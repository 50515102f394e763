/*
 * Filters whole paths by three RIA properties read from their meta info: a path that has a
 * property passes only when the matching flag is set. Custom-tagged paths never match, whatever
 * the flags. All three flags are saved to and restored from the memento under their own keys, and
 * createInstanceForCopy passes all three on. getSummary, and toString through it, prints the three
 * flag values.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;

import java.beans.PropertyChangeEvent;

public class RiaPathMetaInfoFilterCriterion extends ExecPathMetaInfoFilterCriterion {
	
	private static final String typeId = "riapath";
	
	private static final String riaPathsKey = "riaPaths";
	private static final String riaSpecialKey = "riaSpecial";
	private static final String riaIgnoreKey = "riaIgnore";
	
	private boolean handlesRiaPaths;
	private boolean handlesRiaSpecial;
	private boolean handlesRiaIgnore;
	
	public RiaPathMetaInfoFilterCriterion(){
		// The default rejects any path that is a RIA path, RIA ignore or RIA special.
		this(false, false, false);
	}
	
	public RiaPathMetaInfoFilterCriterion(final boolean handlesRiaPaths, final boolean handlesRiaSpecial, final boolean handlesRiaIgnore) {
		super();
		this.handlesRiaPaths = handlesRiaPaths;
		this.handlesRiaSpecial = handlesRiaSpecial;
		this.handlesRiaIgnore = handlesRiaIgnore;
	}

	@Override
	public boolean changesState(final PropertyChangeEvent evt) {
		return false;
	}
	
	public boolean changesSummary(final PropertyChangeEvent evt) {
		return false;
	}

	protected AbstractStatefulObject createInstanceForCopy() {
		return new RiaPathMetaInfoFilterCriterion(handlesRiaPaths, handlesRiaSpecial, handlesRiaIgnore);
	}

	@Override
	public String getSummary() {
		// Flags appear in the order paths, special, ignore; for example (true, false, false) gives
		// "RIA (true, false, false)".
		return "RIA (" + handlesRiaPaths + ", " + handlesRiaSpecial + ", " + handlesRiaIgnore + ")";
	}
	
	@Override
	public String toString() {
		return getSummary();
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
		handlesRiaPaths = memento.getBoolean(riaPathsKey, false);
		handlesRiaSpecial = memento.getBoolean(riaSpecialKey, false);
		handlesRiaIgnore = memento.getBoolean(riaIgnoreKey, false);
	}

	protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		memento.putBoolean(riaPathsKey, handlesRiaPaths);
		memento.putBoolean(riaSpecialKey, handlesRiaSpecial);
		memento.putBoolean(riaIgnoreKey, handlesRiaIgnore);
	}
	
	@Override
	public boolean matches(final ExecPathMetaInfo metaInfo, final SessionBasedPurePathMetadataDataProvider metaDataProvider) {
		boolean match = true;
		
		final boolean isRiaPath = metaInfo.isRiaPath();
		final boolean isRiaIgnore = metaInfo.isRiaIgnore();
		final boolean isRiaSpecial = metaInfo.isRiaSpecial();		
		
		// A path without the property leaves match unchanged; a path with it keeps match only when
		// the flag is set. Example: flags (true, false, false) and a path that is a RIA path but
		// neither ignore nor special leaves match true.
		match &= !isRiaPath || handlesRiaPaths;
		match &= !isRiaIgnore || handlesRiaIgnore;
		match &= !isRiaSpecial || handlesRiaSpecial;
		// The custom-tag check is applied last and overrides every flag: the path in the example
		// above yields false once it is custom tagged.
		return match && !metaInfo.isCustomTagged();
	}
	
}
