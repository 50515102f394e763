package com.dynatrace.diagnostics.sdk.dashboard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;

/**
 * A configuration that can be edited: it tells listeners of property changes, knows whether
 * it was changed since last saved (dirty) and carries a runtime revision that rises with each
 * accepted change. Listeners, dirty flag and revision are not part of the saved state.
 * <br>
 * A config can hold sub configs. With dirty state handling on, the config counts as dirty while
 * one of its sub configs is, and clearing its dirty flag clears theirs.
 */
public abstract class AbstractEditableConfig extends AbstractStatefulObject {

	private transient PropertyChangeSupport propertyChangeSupport;
	private transient boolean dirty;
	private transient long runtimeRevision;
	private transient List<AbstractEditableConfig> subConfigs;
	private transient boolean dirtyStateHandling;
	private transient List<StatefulObjectChangeListener> statefulObjectChangeListeners;

	/**
	 * Configs that declare no memento type of their own are stored under their class name.
	 */
	@Override
	public String getMementoTypeId() {
		return getClass().getName();
	}

	public boolean isDirty() {
		if (dirty) {
			return true;
		}
		if (dirtyStateHandling && subConfigs != null) {
			for (AbstractEditableConfig subConfig : subConfigs) {
				if (subConfig.isDirty()) {
					return true;
				}
			}
		}
		return false;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (!dirty && dirtyStateHandling && subConfigs != null) {
			for (AbstractEditableConfig subConfig : subConfigs) {
				subConfig.setDirty(false);
			}
		}
	}

	/**
	 * Sets the dirty flag of this config and of all its sub configs.
	 */
	public void setDeepDirty(boolean dirty) {
		this.dirty = dirty;
		if (subConfigs != null) {
			for (AbstractEditableConfig subConfig : subConfigs) {
				subConfig.setDeepDirty(dirty);
			}
		}
	}

	public boolean isDirtyStateHandling() {
		return dirtyStateHandling;
	}

	/**
	 * Whether the dirty state of sub configs counts for this config.
	 */
	public void setDirtyStateHandling(boolean dirtyStateHandling) {
		this.dirtyStateHandling = dirtyStateHandling;
	}

	protected void addSubConfig(AbstractEditableConfig subConfig) {
		if (subConfig == null) {
			return;
		}
		if (subConfigs == null) {
			subConfigs = new ArrayList<AbstractEditableConfig>(2);
		}
		if (!subConfigs.contains(subConfig)) {
			subConfigs.add(subConfig);
		}
	}

	protected void removeSubConfig(AbstractEditableConfig subConfig) {
		if (subConfigs != null) {
			subConfigs.remove(subConfig);
		}
	}

	protected List<AbstractEditableConfig> getSubConfigs() {
		return subConfigs == null ? new ArrayList<AbstractEditableConfig>(0) : new ArrayList<AbstractEditableConfig>(subConfigs);
	}

	public long getRuntimeRevision() {
		return runtimeRevision;
	}

	public void setRuntimeRevision(long runtimeRevision) {
		this.runtimeRevision = runtimeRevision;
	}

	public void incrementRuntimeRevision() {
		runtimeRevision++;
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/** Listens to changes of the one property only. */
	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
		}
	}

	/** The support that tells the listeners of this configuration (made on first use). */
	public synchronized PropertyChangeSupport getPropertyChangeSupport() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return propertyChangeSupport;
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport != null) {
			propertyChangeSupport.removePropertyChangeListener(listener);
		}
	}

	/**
	 * Tells the listeners of a change; nothing is told when old and new value are equal and
	 * not null. A change of the value marks the config dirty and raises its runtime revision,
	 * unless it is made while a state is restored from a memento.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (!Objects.equals(oldValue, newValue) && !isRestoring()) {
			setDirty(true);
			incrementRuntimeRevision();
		}
		PropertyChangeSupport support = propertyChangeSupport;
		if (support != null) {
			support.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
		firePropertyChange(propertyName, Integer.valueOf(oldValue), Integer.valueOf(newValue));
	}

	protected void firePropertyChange(String propertyName, long oldValue, long newValue) {
		firePropertyChange(propertyName, Long.valueOf(oldValue), Long.valueOf(newValue));
	}

	protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		firePropertyChange(propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
	}

	/** Tells the listeners that the element was added to the collection the property names. */
	protected void firePropertyElementAdded(String propertyName, Object element) {
		firePropertyChange(propertyName, null, element);
	}

	/** Tells the listeners that the element was removed from the collection the property names. */
	protected void firePropertyElementRemoved(String propertyName, Object element) {
		firePropertyChange(propertyName, element, null);
	}

	/** Tells the listeners of a change of one element of an indexed property. */
	protected void fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue) {
		if (!Objects.equals(oldValue, newValue) && !isRestoring()) {
			setDirty(true);
			incrementRuntimeRevision();
		}
		PropertyChangeSupport support = propertyChangeSupport;
		if (support != null) {
			support.fireIndexedPropertyChange(propertyName, index, oldValue, newValue);
		}
	}

	protected void firePropertyChange(PropertyChangeEvent event) {
		PropertyChangeSupport support = propertyChangeSupport;
		if (support != null) {
			support.firePropertyChange(event);
		}
	}

	/** Listens to this config's state being saved to or restored from a memento. */
	public synchronized void addStatefulObjectChangeListener(StatefulObjectChangeListener listener) {
		if (statefulObjectChangeListeners == null) {
			statefulObjectChangeListeners = new java.util.concurrent.CopyOnWriteArrayList<StatefulObjectChangeListener>();
		}
		if (!statefulObjectChangeListeners.contains(listener)) {
			statefulObjectChangeListeners.add(listener);
		}
	}

	public synchronized void removeStatefulObjectChangeListener(StatefulObjectChangeListener listener) {
		if (statefulObjectChangeListeners != null) {
			statefulObjectChangeListeners.remove(listener);
		}
	}

	/** Saves the state into a new memento and tells the stateful object listeners. */
	@Override
	public MementoInterface saveState() {
		MementoInterface memento = super.saveState();
		List<StatefulObjectChangeListener> listeners = statefulObjectChangeListeners;
		if (listeners != null) {
			for (StatefulObjectChangeListener listener : listeners) {
				listener.saveStateFinished(this, memento);
			}
		}
		return memento;
	}

	/** Restores the state and then tells the stateful object listeners. */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		super.restoreState(memento, cache);
		List<StatefulObjectChangeListener> listeners = statefulObjectChangeListeners;
		if (listeners != null) {
			for (StatefulObjectChangeListener listener : listeners) {
				listener.restoreStateFinished(this);
			}
		}
	}

	/**
	 * The clone has no listeners and no sub configs of its own.
	 */
	@Override
	public AbstractEditableConfig clone() {
		AbstractEditableConfig clone = (AbstractEditableConfig) super.clone();
		clone.propertyChangeSupport = null;
		clone.statefulObjectChangeListeners = null;
		clone.subConfigs = null;
		return clone;
	}
}
