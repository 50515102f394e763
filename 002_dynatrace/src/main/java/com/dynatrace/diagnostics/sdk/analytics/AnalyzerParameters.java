package com.dynatrace.diagnostics.sdk.analytics;

import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Map;

/**
 * The parameters of one analyzer run: the analyzer type, the options a user can set, and the
 * state that is saved with a dashboard.
 */
public interface AnalyzerParameters extends StatefulObjectInterface, Serializable {

	AnalyzerType getType();

	/**
	 * @return the option keys a user can set, each with the values it takes
	 */
	Map<String, String[]> getAvailableUserOptions();

	String getUserOption(String optionKey);

	void setUserOption(String optionKey, String optionValue);

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @return <code>true</code> if the other parameters make the analyzer give the same result
	 */
	boolean hasEqualState(AnalyzerParameters other);

	StatefulObjectInterface copy() throws ObjectCopyException;

	/**
	 * @return the maximum number of result records, -1 for no limit
	 */
	default int getRecordLimit() {
		return -1;
	}

	/** Parameters without a record limit ignore the call. */
	default void setRecordLimit(int limit) {
	}

	default boolean isRequireDrilldownData() {
		return true;
	}

	/** Parameters that always require drilldown data ignore the call. */
	default void setRequireDrilldownData(boolean require) {
	}

	/**
	 * @return <code>true</code> if the parameters hold the analyzer's default settings
	 */
	default boolean isDefault() {
		return false;
	}
}
