/*
 * Holds an ordered list of collector configuration entries and keeps each one registered as a
 * sub-config of this editable config, adding and removing both together. Lookup and removal treat
 * two collectors as the same when they are equal or share name and host. State is saved as one
 * memento child per entry in list order. Restore either updates the existing entries by position
 * or rebuilds the list from the children.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.global.configuration.CollectorConfigurationInfo;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectorConfigurations extends AbstractEditableConfig implements Serializable, Iterable<CollectorConfigurationInfo> {

	private static final long serialVersionUID = 1L;
	public static final String MEMENTO_TYPE_ID = "CollectorConfigurations";

	private List<CollectorConfigurationInfo> collectorConfigurationInfos;

	public CollectorConfigurations() {
		collectorConfigurationInfos = new ArrayList<CollectorConfigurationInfo>(0);
	}

	public void addCollectorConfigurationInfo(CollectorConfigurationInfo collectorConfigurationInfo) {
		collectorConfigurationInfos.add(collectorConfigurationInfo);
		// Registration must follow every list add so that the sub-config set matches the list; the
		// remove methods undo both.
		addSubConfig(collectorConfigurationInfo);
	}

	public List<CollectorConfigurationInfo> getCollectorConfigurationInfos() {
		return collectorConfigurationInfos;
	}

	public void removeLocalCollector() {
		Iterator<CollectorConfigurationInfo> it = collectorConfigurationInfos.iterator();
		while (it.hasNext()) {
			CollectorConfigurationInfo configurationInfo = it.next();
			CollectorInfoInterface collectorInfo = configurationInfo.getCollectorInfo();
			// Removes through the iterator so the list can shrink during the loop; every local
			// collector is dropped, not just the first.
			if (collectorInfo.isLocal()) {
				it.remove();
				removeSubConfig(configurationInfo);
			}
		}
	}

	public CollectorConfigurationInfo getCollectorConfigurationInfo(CollectorInfoInterface collectorInfo) {
		for (CollectorConfigurationInfo collectorConfigurationInfo : collectorConfigurationInfos) {
			CollectorInfoInterface ci = collectorConfigurationInfo.getCollectorInfo();
			// Returns the first matching entry, or null if none. For example, an entry for
			// collector A on host h matches a different object that is also named A on host h.
			if (ci.equals(collectorInfo) || (ci.getName().equals(collectorInfo.getName()) && ci.getHost().equals(collectorInfo.getHost()))) {
				return collectorConfigurationInfo;
			}
		}
		return null;
	}

	public void removeCollectorConfigurationInfos(Collection<? extends CollectorInfoInterface> collectorInfos) {
		for (CollectorInfoInterface collectorInfo : collectorInfos) {
			Iterator<CollectorConfigurationInfo> it = collectorConfigurationInfos.iterator();
			while (it.hasNext()) {
				CollectorConfigurationInfo collectorConfigurationInfo = it.next();
				CollectorInfoInterface ci = collectorConfigurationInfo.getCollectorInfo();
				// All matching entries are removed for each given collector, not only the first.
				if (ci.equals(collectorInfo) || (ci.getName().equals(collectorInfo.getName()) && ci.getHost().equals(collectorInfo.getHost()))) {
					it.remove();
					removeSubConfig(collectorConfigurationInfo);
				}
			}
		}
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface soCache) {
		MementoInterface[] mis = memento.getChildren();
		// When the entry count equals the child count, each existing entry restores from the child
		// at the same index and keeps its object identity. For example, 2 entries and 2 children
		// restore in place, while 3 entries and 2 children take the rebuild branch.
		if (collectorConfigurationInfos != null && collectorConfigurationInfos.size() == mis.length) {
			int idx = 0;
			for (CollectorConfigurationInfo collectorConfigurationInfo : collectorConfigurationInfos) {
				collectorConfigurationInfo.restoreState(mis[idx++]);
			}
		} else {
			// Old entries are unregistered before the list is replaced, so only the restored
			// entries remain attached as sub-configs.
			if (collectorConfigurationInfos != null && !collectorConfigurationInfos.isEmpty()) {
				for (CollectorConfigurationInfo collectorConfigurationInfo : collectorConfigurationInfos) {
					removeSubConfig(collectorConfigurationInfo);
				}
				setDirty(false);
			}
			collectorConfigurationInfos = new ArrayList<CollectorConfigurationInfo>(mis.length);
			for (MementoInterface m : mis) {
				CollectorConfigurationInfo collectorConfigurationInfo = soCache.restoreObjectState(m, new CollectorConfigurationInfo());
				addCollectorConfigurationInfo(collectorConfigurationInfo);
			}
			setDirty(false);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mCache) {
		for (CollectorConfigurationInfo ci : collectorConfigurationInfos) {
			// The order here must match the positional restore above.
			mCache.addMementoChild(memento, ci);
		}
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new CollectorConfigurations();
	}

	public boolean isEmpty() {
		return collectorConfigurationInfos == null || collectorConfigurationInfos.isEmpty();
	}

	public int size() {
		// A null list counts as size 0 here and in isEmpty.
		if (collectorConfigurationInfos == null) {
			return 0;
		}
		return collectorConfigurationInfos.size();
	}

	@Override
	public Iterator<CollectorConfigurationInfo> iterator() {
		return collectorConfigurationInfos.iterator();
	}
}
