package com.dynatrace.diagnostics.common.debugflag;

import com.dynatrace.diagnostics.util.listenersupport.WeakReferencePropertyChangeListenerSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.lang3.ObjectUtils;

public abstract class AbstractDebugProperty {
	protected final String key;

	private final WeakReferencePropertyChangeListenerSupport<PropertyChangeListener> changeListeners = new WeakReferencePropertyChangeListenerSupport<>();

	private class NotifyCmd implements WeakReferencePropertyChangeListenerSupport.Command<PropertyChangeListener> {

		private PropertyChangeEvent e;

		public NotifyCmd(Object oldValue, Object newValue) {
			// The event source is the property object and the property name is its key.
			this.e = new PropertyChangeEvent(AbstractDebugProperty.this, key, oldValue, newValue);
		}

		@Override
		public void execute(PropertyChangeListener t) {
			t.propertyChange(e);
		}
	}

	AbstractDebugProperty(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * This only tells whether the system property exists. An empty string counts as configured
	 * even though boolean and numeric properties then use their default.
	 */
	public boolean isConfiugred() {
		return System.getProperty(key) != null;
	}

	public void addChangeListener(PropertyChangeListener listener) {
		changeListeners.registerListener(listener);
	}

	public boolean hasListener(PropertyChangeListener listener) {
		return changeListeners.hasListener(listener);
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		changeListeners.unRegisterListener(listener);
	}

	protected void notifyChangeListeners(Object oldValue, Object newValue) {
		// No event is sent when the values are equal, so restoring an unchanged default
		// notifies nobody. ObjectUtils.equals treats two nulls as equal.
		if(ObjectUtils.equals(oldValue, newValue)) {
			return;
		}
		NotifyCmd cmd = new NotifyCmd(oldValue, newValue);
		changeListeners.foreach(cmd);
	}

	public int getCountListeners() {
		return changeListeners.getAmountOfRegisteredListeners();
	}

	protected abstract void restoreDefault();

	protected abstract void updateFromValue(String newValue);

}
