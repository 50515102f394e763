package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides basic functionality of every AnalyzerConfiguration.
 */
@IgnoredBySerializers("ANY")
public abstract class BasicAnalyzerParameters extends AbstractStatefulObject implements AnalyzerParameters {

	/**
	 * YesNoOptions constant names are the literal strings "yes" and "no", and toBoolean relies on
	 * that exact, case-sensitive name.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Often needed options.
	 */
	protected static final String
		OPTION_FIX_MISSING_POOLS = "fixMissingPools",
		OPTION_FIX_INSIGNIFICANT_POOLS = "fixInsignificantPools";
	
	/**
	 * Enumeration for yes/no values. For UI string conversion purposes.
	 */
	public static enum YesNoOptions {
		yes, no;
		
		/**
		 * @return yes if true else no
		 */
		public static YesNoOptions fromBoolean(final boolean value) {
			return value ? yes : no;
		}
		
		/**
		 * @return true if enumValue name equals to yes else false
		 */
		public static boolean toBoolean(final String enumValue) {
			// Any other string, including null or "YES", yields false.
			return yes.name().equals(enumValue);
		}

	}
	
	/**
	 * Filled once per instance by the constructor. getAvailableUserOptions hands it out without
	 * copying, so changes made through the getter affect this instance.
	 */
	protected Map<String, String[]> availableUserOptions;
	
	public static final String 	
		PROPERTY_RECORD_LIMIT = "analyzerRecordLimit",
		PROPERTY_REQUIRE_DRILLDOWN_DATA = "requireDrilldownData";

	/**
	 * The property change support.
	 */
	protected PropertyChangeSupport propertyChange = new PropertyChangeSupport(this);

	/**
	 * Limits the max. number of result records this analyzer will produce. Default: -1 (no limit)
	 */
	protected int recordLimit = -1;

  private boolean requireDrilldownData = true;

	public BasicAnalyzerParameters() {
		// addAvailableUserOptions is overridable and runs here, inside the superclass constructor,
		// so an override still sees its own subclass fields uninitialized.
		this.availableUserOptions = this.createAvailableUserOptions();
	}
	
	protected BasicAnalyzerParameters(final BasicAnalyzerParameters other) {
		// Builds a fresh options map for the copy. Of the base state, the record limit and the
		// drilldown requirement are carried over.
		this();
		this.recordLimit = other.recordLimit;
		this.requireDrilldownData = other.requireDrilldownData;
	}
	
	protected final Map<String, String[]> createAvailableUserOptions() {
		final Map<String, String[]> availableOptions = new LinkedHashMap<String, String[]>();
		this.addAvailableUserOptions(availableOptions);
		return availableOptions;
	}
	
	protected void addAvailableUserOptions(final Map<String, String[]> availableOptions) {}
	
	public final Map<String, String[]> getAvailableUserOptions() {
		return this.availableUserOptions;
	}
	
	public String getUserOption(final String optionKey) {
		return null;
	}
	
	public void setUserOption(final String optionKey, final String optionValue) {}
	
	/**
	 * @see com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters#getMementoTypeId()
	 */
	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}
	
	protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
		this.propertyChange.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Adds a PropertyChangeListener to the listener list. The listener is registered for all properties.
	 * 
	 * @param listener
	 *        The PropertyChangeListener to be added
	 */
	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		this.propertyChange.addPropertyChangeListener(listener);
	}

	/**
	 * Adds a PropertyChangeListener to the listener list for a specific property.
	 * 
	 * @param propertyName
	 *        The name of the property to listen on
	 * @param listener
	 *        The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		this.propertyChange.addPropertyChangeListener(propertyName, listener);
	}
	
	public boolean hasListeners(final String propertyName) {
		return this.propertyChange.hasListeners(propertyName);
	}

	/**
	 * Removes a PropertyChangeListener from the listener list.
	 * 
	 * @param listener
	 *        The PropertyChangeListener to be removed
	 */
	@Override
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		this.propertyChange.removePropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener from the listener list for a specific property.
	 * 
	 * @param propertyName
	 *        The name of the property
	 * @param listener
	 *        The PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		this.propertyChange.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public int getRecordLimit() {
		return this.recordLimit;
	}

	@Override
	public void setRecordLimit(final int limit) {
		// PropertyChangeSupport sends no event when old and new values are equal, so
		// setRecordLimit(100) while the limit is already 100 notifies nobody.
		final int oldLimit = this.getRecordLimit();
		this.recordLimit = limit;
		this.firePropertyChange(PROPERTY_RECORD_LIMIT, oldLimit, limit);
	}
	
	@Override
	public final boolean hasEqualState(final AnalyzerParameters other) {
		// Both objects must be BasicAnalyzerParameters with the same record limit and drilldown
		// requirement before the subclass check runs.
		if (other == null) return false; 
		if (!(other instanceof BasicAnalyzerParameters)) return false;
		if (this.getRecordLimit() != other.getRecordLimit()) return false;
		if (this.isRequireDrilldownData() != other.isRequireDrilldownData()) return false;
		if (!this.hasInternalEqualState(other)) return false;
		return true;
	}
	
	/**
	 * For subclasses that have to check more/internal settings.
	 * @see #hasEqualState(AnalyzerParameters)
	 */
	protected abstract boolean hasInternalEqualState(AnalyzerParameters other);
	
	protected final void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface statefulObjectCache) {
		// Missing keys fall back to the field defaults: -1 (no limit) and true. The setters are
		// used, so registered listeners see the record limit change.
		this.setRecordLimit(memento.getInteger(PROPERTY_RECORD_LIMIT, -1));
		this.setRequireDrilldownData(memento.getBoolean(PROPERTY_REQUIRE_DRILLDOWN_DATA, true));
		// Base state is restored before the subclass configuration. The keys read here must match
		// those written in saveState.
		this.restoreConfiguration(memento, statefulObjectCache);
	}
	
	/**
	 * Restores the subclass specific configuration.
	 * 
	 * @param memento the root memento of this profile
	 * @param statefulObjectCache to enable recreation of all dependencies to other objects that live in other or the same profile
	 */
	protected abstract void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache);
	
	@Override
	public final void saveState(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		// Key names are shared with restoreValidatedState, so renaming only one side loses the
		// stored value.
		memento.putInteger(PROPERTY_RECORD_LIMIT, this.getRecordLimit());
    memento.putBoolean(PROPERTY_REQUIRE_DRILLDOWN_DATA, this.isRequireDrilldownData());
		this.saveConfiguration(memento, mementoCache);
	}
	
	/**
	 * Saves the subclass specific configuration.
	 * 
	 * @param memento root memento for the current analyzer
	 * @param mementoCache to enable the saving of all dependencies to objects outside of this memento
	 */
	protected abstract void saveConfiguration(MementoInterface memento, MementoCacheInterface mementoCache);
	
	/**
	 * No grouping by default. Subclasses that support grouping override these four methods.
	 */
	public List<? extends GroupingColumn<?,?>> getAvailableColumnsForGrouping() {
		return Collections.emptyList();
	}
	
	public List<String> getSelectedColumnsForGrouping() {
		return Collections.emptyList();
	}
	
	public void setSelectedColumnsForGrouping(final List<String> ids) {}
	
	public boolean isCustomGrouping() {
		return false;
	}

  @Override
  public void setRequireDrilldownData(boolean require) {
    this.requireDrilldownData = require;
  }

  @Override
  public boolean isRequireDrilldownData() {
    return this.requireDrilldownData;
  }

  @Override
  public boolean isDefault() {
    // The reference default is the type's copy template, or else a new instance from the public
    // no-argument constructor.
    AbstractStatefulObject defaultObject = createInstanceForCopy();
    if (defaultObject == null) {
      try {
        defaultObject = this.getClass().getConstructor().newInstance();
      } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
          | IllegalArgumentException | InvocationTargetException e) {
        // If no default instance can be built, the object is reported as non-default.
        return false;
      }
    }
    
    return hasEqualState((AnalyzerParameters) defaultObject);
  }
	
}
