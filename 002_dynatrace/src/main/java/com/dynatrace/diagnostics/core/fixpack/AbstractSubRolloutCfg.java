/*
 * Base for a rollout matcher that is identified by a name, an ALL/SELECTIVE mode and a sorted set
 * of entity names, and that maps them to and from a memento. saveState writes the name and mode
 * under fixed keys and adds one child memento per entity, typed by the subclass's
 * getEntityMementoTypeId. restoreValidatedState reads them back with the same keys and type id, so
 * saving and restoring only round-trip while both sides agree on that id. Subclasses supply the
 * agent matching and the memento type ids.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractSubRolloutCfg extends AbstractEditableConfig implements SelectiveAgentMatcherMemento {

	/**
	 * The mode is stored by enum constant under modeKey, and ALL is used when the key is absent on
	 * restore.
	 */
	public static enum AgentGroupMode {
		ALL, SELECTIVE;

		private static final String modeKey = "mode";
	}

	/**
	 * A TreeSet keeps entity names sorted and free of duplicates, so saveState writes children in
	 * alphabetical order and equals compares contents regardless of insertion order; with natural
	 * ordering a null entity cannot be added.
	 */
	private final Set<String> entities = new TreeSet<String>();
	private static final String DEFAULT_NAME = "UNKNOWN";
	private static final String nameKey = "name";
	private String name = DEFAULT_NAME;
	private AgentGroupMode mode = AgentGroupMode.ALL;

	

	public AbstractSubRolloutCfg() {
		super();
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = Objects.requireNonNull(name);
	}

	public AgentGroupMode getMode() {
		return this.mode;
	}

	public void setMode(final AgentGroupMode mode) {
		this.mode = Objects.requireNonNull(mode);
	}

	@Override
	protected final void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface objectCache) {
		// A missing name falls back to "UNKNOWN" and a missing mode to ALL.
		this.name = memento.getString(nameKey, DEFAULT_NAME);
		this.mode = memento.getEnum(AgentGroupMode.modeKey, AgentGroupMode.ALL);
		MementoInterface[] entityMementos = memento.getChildren(this.getEntityMementoTypeId());
		// Clearing first makes a restore replace any earlier entities instead of merging with
		// them; a child without a name is skipped.
		this.entities.clear();
		for (MementoInterface child : entityMementos) {
			String name = child.getString(nameKey, null);
			if (name != null) {
				this.entities.add(name);
			}
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// Each entity child stores its value under the same "name" key as the matcher itself,
		// which does not clash because it lives in its own child memento.
		memento.putString(nameKey, this.name);
		memento.putEnum(AgentGroupMode.modeKey, this.mode);
		for (String entity : this.entities) {
			GenericMemento entityMemento = new GenericMemento(this.getEntityMementoTypeId());
			entityMemento.putString(nameKey, entity);
			memento.addChild(entityMemento);
		}
	}

	/**
	 * Type id of each entity child memento; restoreValidatedState reads children only under this
	 * id, so children saved under another id are not read back.
	 */
	abstract String getEntityMementoTypeId();

	@Override
	public boolean systemProfileRenamed(String oldProfileName, String newProfileName) {
		// Returning false reports that nothing changed, and AgentRolloutCfgMemento only writes its
		// file when some matcher returns true.
		return false;
	}

	public void addEntity(String entityName) {
		this.entities.add(entityName);
	}

	/**
	 * The read-only view is live, so entities added later through addEntity show up in it.
	 */
	public Collection<String> getEntities() {
		return Collections.unmodifiableCollection(this.entities);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.entities == null) ? 0 : this.entities.hashCode());
		result = prime * result + ((this.mode == null) ? 0 : this.mode.hashCode());
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		return result;
	}

	/**
	 * The getClass check means two matchers of different subclasses are never equal, even with the
	 * same name, mode and entities.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractSubRolloutCfg other = (AbstractSubRolloutCfg) obj;
		if (this.entities == null) {
			if (other.entities != null) {
				return false;
			}
		} else if (!this.entities.equals(other.entities)) {
			return false;
		}
		if (this.mode != other.mode) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		return true;
	}

}
