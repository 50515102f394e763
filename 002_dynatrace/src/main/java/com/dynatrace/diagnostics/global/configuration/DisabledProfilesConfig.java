/*
 * Keeps the names of switched-off system profiles as an editable config, in the order they were
 * added and without duplicates. Adding or removing a name marks the config dirty only when the set
 * really changes. saveState writes one child per name, and restoreValidatedState replaces the set
 * with the names read from those children.
 */
package com.dynatrace.diagnostics.global.configuration;

import java.util.LinkedHashSet;
import java.util.Set;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * The names of the system profiles that are switched off.
 */
public class DisabledProfilesConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "disabledprofiles"; //$NON-NLS-1$

	private static final String profileKey = "profile"; //$NON-NLS-1$
	private static final String nameKey = "name"; //$NON-NLS-1$

	/**
	 * Insertion order is kept, so saved mementos list the names in the order they were added.
	 */
	private final Set<String> disabledProfileNames = new LinkedHashSet<String>();

	/**
	 * Returns the live set; changes made through it do not call setDirty.
	 */
	public Set<String> getDisabledProfileNames() {
		return disabledProfileNames;
	}

	public void addDisabledProfileName(String profileName) {
		if (disabledProfileNames.add(profileName)) {
			setDirty(true);
		}
	}

	public void removeDisabledProfileName(String profileName) {
		if (disabledProfileNames.remove(profileName)) {
			setDirty(true);
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (String profileName : disabledProfileNames) {
			memento.createChild(profileKey).putString(nameKey, profileName);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Clearing first makes a restore replace the current names instead of merging with them.
		disabledProfileNames.clear();
		for (MementoInterface child : memento.getChildren(profileKey)) {
			disabledProfileNames.add(child.getString(nameKey));
		}
	}
}
