/*
 * Carries the two path identifiers that select the base and compare paths for the comparison
 * analyzer. The copy constructor and copy build new PathIdentifier objects, while the first
 * constructor and setPathIdentifiers keep the passed references. User options, memento state and
 * property listeners are accepted but have no effect. hasEqualState compares the class and both
 * identifiers.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer;

import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PurePathComparisonAnalyzerParameters implements AnalyzerParameters {
	
	private static final long serialVersionUID = 1L;

	public PathIdentifier basePath;
	public PathIdentifier comparePath;
	
	public PurePathComparisonAnalyzerParameters(PathIdentifier basePath, PathIdentifier comparePath) {
		this.basePath = basePath;
		this.comparePath = comparePath;
	}

	public PurePathComparisonAnalyzerParameters(PurePathComparisonAnalyzerParameters purePathComparisonAnalyzerParameters) {
		// Builds new PathIdentifier objects from the source's identifiers instead of sharing them.
		// The source's identifiers must not be null.
		this.basePath = new PathIdentifier(purePathComparisonAnalyzerParameters.basePath);
		this.comparePath = new PathIdentifier(purePathComparisonAnalyzerParameters.comparePath);
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.purePathComparison;
	}
	
	public Map<String, String[]> getAvailableUserOptions() {
		return Collections.emptyMap();
	}
	
	public void setPathIdentifiers(PathIdentifier basePath, PathIdentifier comparePath) {
		// Both references are stored as given, with no copy and no null check.
		this.basePath = basePath;
		this.comparePath = comparePath;
	}
	
	public String getUserOption(String optionName) {
		// There are no user options, so every lookup returns null and setUserOption ignores its
		// input.
		return null;
	}
	
	public void setUserOption(String optionName, String optionValue) {
		
	}
	
	public String getMementoTypeId() {
		return null;
	}
	
	/**
	 * Saving and restoring state are no-ops, so these parameters carry no memento state.
	 */
	public void saveState(MementoInterface memento,	MementoCacheInterface mementoCache) {
		
	}
	
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		
	}
	
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		
	}
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		
	}
	
	public boolean hasListeners(String propertyName) {
		return false;
	}

	@Override
	public boolean hasEqualState(AnalyzerParameters parameters) {
		// The classes must match exactly, so a subclass instance never counts as equal.
		if (parameters == null || !parameters.getClass().equals(this.getClass())) {
			return false;
		}
		PurePathComparisonAnalyzerParameters otherParameters = (PurePathComparisonAnalyzerParameters) parameters;
		
		// Both identifiers of the other object are dereferenced, so a null identifier there throws
		// NullPointerException.
		return otherParameters.basePath.equals(basePath) && otherParameters.comparePath.equals(comparePath);
	}

	@Override
	public PurePathComparisonAnalyzerParameters copy() throws ObjectCopyException {
		return new PurePathComparisonAnalyzerParameters(this);
	}
	
}
