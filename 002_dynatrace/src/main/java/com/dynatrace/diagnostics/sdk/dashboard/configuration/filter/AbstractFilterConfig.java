/*
 * Keeps an ordered list of filter criteria, at most one per concrete class, and passes each
 * criterion's property changes on to its own listeners. addCriterion and removeCriterion attach or
 * detach the shared criterionListener, mark the config dirty, raise the runtime revision and fire
 * PROPERTY_CRITERIA with copies of the list before and after the change. The bulk adds,
 * copyStateFrom and the restore go through these two methods. Subclasses choose the accepted
 * classes through supports. Saving writes one child memento per criterion, tagged with its class
 * name, and restoring loads each class by that name and skips any that fails.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Base of the filter configurations: holds the criteria, at most one of each class, tells its
 * listeners of each change of a criterion and saves the criteria as children of its memento.
 */
public abstract class AbstractFilterConfig extends AbstractEditableConfig implements FilterConfigInterface {

	private static final Logger LOG = Logger.getLogger(AbstractFilterConfig.class.getName());

	public static final String MEMENTO_TYPE = "filter"; //$NON-NLS-1$
	public static final String PROPERTY_CRITERIA = "criteria"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TIMESTAMP = "timestamp"; //$NON-NLS-1$

	/**
	 * Backed by a ConcurrentHashMap, so registration and lookup may come from different threads.
	 * Registering a type id again replaces the earlier class, and a null id or class throws
	 * NullPointerException.
	 */
	private static final FilterCriterionRegistryInterface FILTER_CRITERION_REGISTRY = new FilterCriterionRegistryInterface() {

		private final Map<String, Class<? extends AbstractFilterCriterion>> classes = new ConcurrentHashMap<String, Class<? extends AbstractFilterCriterion>>();

		@Override
		public void registerCriterionClass(String typeId, Class<? extends AbstractFilterCriterion> criterionClass) {
			classes.put(typeId, criterionClass);
		}

		@Override
		public Class<? extends AbstractFilterCriterion> getCriterionClass(String typeId) {
			return classes.get(typeId);
		}
	};

	private final List<AbstractFilterCriterion> criteria = new ArrayList<AbstractFilterCriterion>();
	private long timestamp;

	/**
	 * One instance is added to every held criterion, so removing that same reference detaches it.
	 * Every event is passed on to this config's listeners. Only events the criterion reports as
	 * state changes mark the config dirty and raise the revision.
	 */
	private final transient PropertyChangeListener criterionListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			AbstractFilterCriterion criterion = (AbstractFilterCriterion) event.getSource();
			if (criterion.changesState(event)) {
				setDirty(true);
				incrementRuntimeRevision();
			}
			firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
		}
	};

	/** The registry of the criterion classes by type id, shared by all filters. */
	public static FilterCriterionRegistryInterface getFilterCriterionRegistry() {
		return FILTER_CRITERION_REGISTRY;
	}

	/** Whether the config takes criteria of the class. */
	public abstract boolean supports(Class<? extends AbstractFilterCriterion> criterionClass);

	/**
	 * Adds the criterion, replacing one of the same class.
	 *
	 * @return false if the config does not take criteria of its class
	 */
	public boolean addCriterion(AbstractFilterCriterion criterion) {
		// A null or unsupported criterion returns false, with no change to the list and no event.
		if (criterion == null || !supports(criterion.getClass())) {
			return false;
		}
		List<AbstractFilterCriterion> old = new ArrayList<AbstractFilterCriterion>(criteria);
		for (int i = 0; i < criteria.size(); i++) {
			// Compares exact classes, so a criterion and one of its subclass can both be held. The
			// replaced criterion is detached, and the new one is appended at the end. Example:
			// holding [A, B], adding a new A gives [B, A].
			if (criteria.get(i).getClass() == criterion.getClass()) {
				criteria.remove(i).removePropertyChangeListener(criterionListener);
				break;
			}
		}
		criteria.add(criterion);
		criterion.addPropertyChangeListener(criterionListener);
		setDirty(true);
		incrementRuntimeRevision();
		// The new value is a copy, so listeners never get the live list.
		firePropertyChange(PROPERTY_CRITERIA, old, new ArrayList<AbstractFilterCriterion>(criteria));
		return true;
	}

	/** Adds each criterion; returns those the config does not take. */
	public List<AbstractFilterCriterion> addCriteria(Collection<? extends AbstractFilterCriterion> newCriteria) {
		// Null entries end up here as well, because addCriterion returns false for null.
		List<AbstractFilterCriterion> unsupported = new ArrayList<AbstractFilterCriterion>();
		for (AbstractFilterCriterion criterion : newCriteria) {
			if (!addCriterion(criterion)) {
				unsupported.add(criterion);
			}
		}
		return unsupported;
	}

	/** Adds a copy of each criterion, so that the config holds criteria of its own; returns those the config does not take. */
	public List<AbstractFilterCriterion> applyCriteria(AbstractFilterCriterion[] newCriteria) {
		List<AbstractFilterCriterion> list = new ArrayList<AbstractFilterCriterion>(newCriteria.length);
		for (AbstractFilterCriterion criterion : newCriteria) {
			try {
				// A null entry stays null, so addCriteria reports it as unsupported. A criterion
				// whose copy fails is logged and dropped, so it appears neither in the config nor
				// in the returned list.
				list.add(criterion == null ? null : (AbstractFilterCriterion) criterion.copy());
			} catch (ObjectCopyException e) {
				LOG.log(Level.WARNING, "Could not copy filter criterion " + criterion.getTypeId(), e); //$NON-NLS-1$
			}
		}
		return addCriteria(list);
	}

	public boolean removeCriterion(AbstractFilterCriterion criterion) {
		List<AbstractFilterCriterion> old = new ArrayList<AbstractFilterCriterion>(criteria);
		// Matches by equals; a criterion that is not held fires no event.
		if (!criteria.remove(criterion)) {
			return false;
		}
		criterion.removePropertyChangeListener(criterionListener);
		setDirty(true);
		incrementRuntimeRevision();
		firePropertyChange(PROPERTY_CRITERIA, old, new ArrayList<AbstractFilterCriterion>(criteria));
		return true;
	}

	@Override
	public <T extends AbstractFilterCriterion> T getCriterion(Class<T> criterionClass) {
		// Uses isInstance, so asking for a superclass returns the first match in list order.
		for (AbstractFilterCriterion criterion : criteria) {
			if (criterionClass.isInstance(criterion)) {
				return criterionClass.cast(criterion);
			}
		}
		return null;
	}

	@Override
	public <T extends AbstractFilterCriterion> Collection<T> getCriteria(Class<T> criterionClass) {
		List<T> result = new ArrayList<T>();
		for (AbstractFilterCriterion criterion : criteria) {
			if (criterionClass.isInstance(criterion)) {
				result.add(criterionClass.cast(criterion));
			}
		}
		return result;
	}

	@Override
	public Collection<AbstractFilterCriterion> getActiveCriteria() {
		List<AbstractFilterCriterion> result = new ArrayList<AbstractFilterCriterion>();
		for (AbstractFilterCriterion criterion : criteria) {
			if (criterion.isActive()) {
				result.add(criterion);
			}
		}
		return result;
	}

	@Override
	public Collection<AbstractFilterCriterion> getAllCriteria() {
		// The live list: adding to it directly skips the listener registration, the dirty flag and
		// the events.
		return criteria;
	}

	@Override
	public boolean isActive() {
		return !getActiveCriteria().isEmpty();
	}

	@Override
	public String getSummary() {
		// Empty or null summaries are skipped. Example: summaries "a", "" and "b" give "a, b".
		StringBuilder summary = new StringBuilder();
		for (AbstractFilterCriterion criterion : getActiveCriteria()) {
			String text = criterion.getSummary();
			if (text == null || text.length() == 0) {
				continue;
			}
			if (summary.length() > 0) {
				summary.append(", "); //$NON-NLS-1$
			}
			summary.append(text);
		}
		return summary.toString();
	}

	@Override
	public void copyStateFrom(FilterConfigInterface other) {
		// Iterates over a copy because removeCriterion changes the list. Each removal and each add
		// fires its own PROPERTY_CRITERIA event.
		for (AbstractFilterCriterion criterion : new ArrayList<AbstractFilterCriterion>(criteria)) {
			removeCriterion(criterion);
		}
		for (AbstractFilterCriterion criterion : other.getAllCriteria()) {
			try {
				addCriterion((AbstractFilterCriterion) criterion.copy());
			} catch (ObjectCopyException e) {
				LOG.log(Level.WARNING, "Could not copy filter criterion " + criterion.getTypeId(), e); //$NON-NLS-1$
			}
		}
		// Another kind of config leaves the current timestamp unchanged.
		if (other instanceof AbstractFilterConfig) {
			timestamp = ((AbstractFilterConfig) other).timestamp;
		}
	}

	/** The time (ms since 1970) the filter was set for, 0 if none. */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// A zero timestamp is not written; restoring treats a missing attribute as 0, so zero
		// survives a save and restore.
		if (timestamp != 0) {
			memento.putString(ATTRIBUTE_TIMESTAMP, String.valueOf(timestamp));
		}
		for (AbstractFilterCriterion criterion : criteria) {
			MementoInterface child = memento.createChild(AbstractFilterCriterion.MEMENTO_TYPE);
			// The class name goes into the child before the criterion writes its own state into
			// the same child.
			child.putString(ATTRIBUTE_CLASS, criterion.getClass().getName());
			criterion.saveState(child, cache);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		String time = memento.getString(ATTRIBUTE_TIMESTAMP, null);
		// This runs outside the try block and before the criteria are cleared. A value
		// Long.parseLong cannot read throws NumberFormatException and leaves the current criteria
		// in place.
		timestamp = time == null ? 0 : Long.parseLong(time);
		for (AbstractFilterCriterion criterion : new ArrayList<AbstractFilterCriterion>(criteria)) {
			removeCriterion(criterion);
		}
		for (MementoInterface child : memento.getChildren(AbstractFilterCriterion.MEMENTO_TYPE)) {
			String className = child.getString(ATTRIBUTE_CLASS, null);
			try {
				// Loads through this class's loader, not the registry. A missing class name makes
				// Class.forName throw NullPointerException, and a class that is no criterion makes
				// asSubclass throw ClassCastException. Both are caught below as RuntimeException
				// and logged.
				Class<? extends AbstractFilterCriterion> criterionClass = Class.forName(className, true, getClass().getClassLoader()).asSubclass(AbstractFilterCriterion.class);
				AbstractFilterCriterion criterion = AbstractFilterCriterion.createNewInstance(criterionClass);
				criterion.restoreState(child, cache);
				// A criterion that supports rejects is dropped here without a log entry.
				addCriterion(criterion);
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | RuntimeException e) {
				LOG.log(Level.WARNING, "Filter criterion " + className + " is ignored", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// This comes last because each removal and add above set the dirty flag; a restored config
		// counts as clean.
		setDirty(false);
	}
}
