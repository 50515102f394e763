/*
 * Holds the host filter's mode, host selection and complete-PurePath flag, fires a property change
 * from each setter, and turns the selection into a HostMatcher. Selected entries are HostRef
 * objects hashed by address, so renameHost rebuilds the set after changing addresses. The
 * configuration goes to and from a memento as the mode, the flag and one child per host address.
 * Host names are not stored, so restored entries show their address as their name.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Restricts data to hosts: all of them, selected hosts, or the hosts of selected host groups
 * (whose ids stand in the selection then). Unless complete PurePaths are selected, only the
 * parts of the paths that ran on those hosts pass.
 */
public class HostFilterCriterion extends AbstractFilterCriterion {

	public static final String TYPE_ID = "host"; //$NON-NLS-1$
	public static final String PROPERTY_MODE = "mode"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTED_HOSTS = "selectedHosts"; //$NON-NLS-1$
	public static final String PROPERTY_SELECT_COMPLETE_PUREPATH = "selectCompletePurePath"; //$NON-NLS-1$

	private static final String ATTRIBUTE_MODE = "mode"; //$NON-NLS-1$
	private static final String ATTRIBUTE_COMPLETE = "completePurePath"; //$NON-NLS-1$
	private static final String MEMENTO_HOST = "host"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ADDRESS = "address"; //$NON-NLS-1$

	/** Which hosts pass. */
	public enum HostFilterMode {
		all, selectedHosts, selectedHostGroups
	}

	/**
	 * A null mode is treated like all by createMatcher, isActive and getSummary.
	 */
	private HostFilterMode mode = HostFilterMode.all;
	private final Set<HostRef> selectedHosts = new LinkedHashSet<HostRef>();
	private boolean selectCompletePurePath = true;

	public HostFilterMode getMode() {
		return mode;
	}

	public void setMode(HostFilterMode mode) {
		HostFilterMode old = this.mode;
		this.mode = mode;
		firePropertyChange(PROPERTY_MODE, old, mode);
	}

	/** The selected hosts, or host groups in mode {@link HostFilterMode#selectedHostGroups}. */
	public Set<HostRef> getSelectedHosts() {
		return selectedHosts;
	}

	public void setSelectedHosts(Collection<HostRef> hosts) {
		// Copies the set before clearing it, because selectedHosts is changed in place and the old
		// value passed to the event would otherwise be the same, already changed set.
		Set<HostRef> old = new LinkedHashSet<HostRef>(selectedHosts);
		selectedHosts.clear();
		if (hosts != null) {
			selectedHosts.addAll(hosts);
		}
		firePropertyChange(PROPERTY_SELECTED_HOSTS, old, selectedHosts);
	}

	public boolean isSelectCompletePurePath() {
		return selectCompletePurePath;
	}

	public void setSelectCompletePurePath(boolean selectCompletePurePath) {
		boolean old = this.selectCompletePurePath;
		this.selectCompletePurePath = selectCompletePurePath;
		firePropertyChange(PROPERTY_SELECT_COMPLETE_PUREPATH, old, selectCompletePurePath);
	}

	/** A matcher for the selected hosts; it lets everything pass in mode {@link HostFilterMode#all}. */
	public HostMatcher createMatcher() {
		// A null mode also yields a matcher that matches everything. In both host modes the stored
		// addresses are compared as given, whether they are host names or host group ids.
		return new HostMatcher(selectedHosts, mode == null || mode == HostFilterMode.all);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		return mode != null && mode != HostFilterMode.all;
	}

	@Override
	public String getSummary() {
		if (mode == HostFilterMode.selectedHosts) {
			return selectedHosts.size() + " selected hosts"; //$NON-NLS-1$
		}
		if (mode == HostFilterMode.selectedHostGroups) {
			return selectedHosts.size() + " selected host groups"; //$NON-NLS-1$
		}
		return "All hosts"; //$NON-NLS-1$
	}

	@Override
	public boolean renameHost(String oldName, String newName) {
		boolean renamed = false;
		for (HostRef host : selectedHosts) {
			if (oldName != null && oldName.equals(host.getAddress())) {
				host.setAddress(newName);
				renamed = true;
			}
		}
		// HostRef hashes by address, so entries whose address just changed sit under stale hashes.
		// Re-adding them rehashes the set and merges entries that now share an address: with a and
		// b selected, renaming a to b leaves one entry, b.
		if (renamed) {
			Set<HostRef> hosts = new LinkedHashSet<HostRef>(selectedHosts);
			selectedHosts.clear();
			selectedHosts.addAll(hosts);
		}
		return renamed;
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(ATTRIBUTE_MODE, mode);
		memento.putBoolean(ATTRIBUTE_COMPLETE, selectCompletePurePath);
		for (HostRef host : selectedHosts) {
			memento.createChild(MEMENTO_HOST).putString(ATTRIBUTE_ADDRESS, host.getAddress());
		}
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Fields are assigned directly, without firePropertyChange. A missing mode restores as all
		// and a missing flag as true, the same as the field defaults.
		mode = memento.getEnum(ATTRIBUTE_MODE, HostFilterMode.class, HostFilterMode.all);
		selectCompletePurePath = memento.getBoolean(ATTRIBUTE_COMPLETE, true);
		selectedHosts.clear();
		for (MementoInterface host : memento.getChildren(MEMENTO_HOST)) {
			// The one-argument constructor sets the name to the address.
			selectedHosts.add(new HostRef(host.getString(ATTRIBUTE_ADDRESS)));
		}
	}
}
