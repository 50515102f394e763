package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

/**
 * Restricts data to PurePaths: all of them, the ones whose name matches a pattern, selected paths
 * (or their sub paths), the ones with an end time, or the ones that took selected measurements.
 */
public class PurePathFilterCriterion extends AbstractFilterCriterion {

	public static final String TYPE_ID = "purepath"; //$NON-NLS-1$
	public static final String PROPERTY_MODE = "mode"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_PATTERN = "namePattern"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTED_PATHS = "selectedPaths"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTED_MEASUREMENTS = "selectedMeasurements"; //$NON-NLS-1$

	private static final String ATTRIBUTE_MODE = "mode"; //$NON-NLS-1$
	private static final String MEMENTO_PATH = "path"; //$NON-NLS-1$
	private static final String ATTRIBUTE_AGENT = "agent"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TAG = "tag"; //$NON-NLS-1$

	/** Which PurePaths pass. */
	public enum PurePathFilterMode {
		all, pathsByName, selectedPaths, selectedSubPaths, pathsWithEndtime, selectedMeasures
	}

	private PurePathFilterMode mode = PurePathFilterMode.all;
	private final TextPattern namePattern = new TextPattern();
	private PathIdentifier[] selectedPathIdentifiers = new PathIdentifier[0];
	private Map<MeasureReferenceInterface<?>, ?> selectedMeasurements = Collections.emptyMap();
	/** The analyzer whose selection further restricts the paths; null for none. */
	private AbstractFilterAnalyzerFilterCriterion filterAnalyzerFilter;

	public AbstractFilterAnalyzerFilterCriterion getFilterAnalyzerFilter() {
		return filterAnalyzerFilter;
	}

	/** Whether a filtering analyzer is set and restricts anything. */
	public boolean isFilterAnalyzerFilterActive() {
		return filterAnalyzerFilter != null && filterAnalyzerFilter.isActive();
	}

	public PurePathFilterMode getMode() {
		return mode;
	}

	public void setMode(PurePathFilterMode mode) {
		PurePathFilterMode old = this.mode;
		this.mode = mode;
		firePropertyChange(PROPERTY_MODE, old, mode);
	}

	/** The pattern the names of the paths must match in mode {@link PurePathFilterMode#pathsByName}. */
	public TextPattern getNamePattern() {
		return namePattern;
	}

	public PathIdentifier[] getSelectedPathIdentifiers() {
		return selectedPathIdentifiers;
	}

	public void setSelectedPathIdentifiers(PathIdentifier[] selectedPathIdentifiers) {
		PathIdentifier[] old = this.selectedPathIdentifiers;
		this.selectedPathIdentifiers = selectedPathIdentifiers == null ? new PathIdentifier[0] : selectedPathIdentifiers;
		firePropertyChange(PROPERTY_SELECTED_PATHS, old, this.selectedPathIdentifiers);
	}

	/** Selects the paths, keeping only their identifiers. */
	public void setSelectedPathIdentifiersFromExtended(Collection<ExtendedPathIdentifier> pathIdentifiers) {
		PathIdentifier[] identifiers = new PathIdentifier[pathIdentifiers.size()];
		int i = 0;
		for (ExtendedPathIdentifier identifier : pathIdentifiers) {
			identifiers[i++] = new PathIdentifier(identifier);
		}
		setSelectedPathIdentifiers(identifiers);
	}

	public void clearSelectedPathIdentifiers() {
		setSelectedPathIdentifiers(null);
	}

	/** The measures (with their values) the paths must have taken in mode {@link PurePathFilterMode#selectedMeasures}. */
	public Map<MeasureReferenceInterface<?>, ?> getSelectedMeasurements() {
		return selectedMeasurements;
	}

	public void setSelectedMeasurements(Map<MeasureReferenceInterface<?>, ?> selectedMeasurements) {
		Map<MeasureReferenceInterface<?>, ?> old = this.selectedMeasurements;
		this.selectedMeasurements = selectedMeasurements == null ? Collections.<MeasureReferenceInterface<?>, Object>emptyMap() : selectedMeasurements;
		firePropertyChange(PROPERTY_SELECTED_MEASUREMENTS, old, this.selectedMeasurements);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	/** Active unless all paths pass. */
	@Override
	public boolean isActive() {
		return mode != null && mode != PurePathFilterMode.all;
	}

	@Override
	public String getSummary() {
		if (mode == null) {
			return ""; //$NON-NLS-1$
		}
		switch (mode) {
		case pathsByName:
			return "PurePaths named " + namePattern; //$NON-NLS-1$
		case selectedPaths:
			return selectedPathIdentifiers.length + " selected PurePaths"; //$NON-NLS-1$
		case selectedSubPaths:
			return "Sub paths of " + selectedPathIdentifiers.length + " selected PurePaths"; //$NON-NLS-1$ //$NON-NLS-2$
		case pathsWithEndtime:
			return "Completed PurePaths"; //$NON-NLS-1$
		case selectedMeasures:
			return "PurePaths of " + selectedMeasurements.size() + " selected measures"; //$NON-NLS-1$ //$NON-NLS-2$
		default:
			return "All PurePaths"; //$NON-NLS-1$
		}
	}

	@Override
	public boolean changesState(PropertyChangeEvent event) {
		return !PROPERTY_SELECTED_MEASUREMENTS.equals(event.getPropertyName());
	}

	/** Saves the mode, the name pattern and the selected paths (not the measurements). */
	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(ATTRIBUTE_MODE, mode);
		namePattern.saveState(memento.createChild(TextPattern.MEMENTO_TYPE), cache);
		for (PathIdentifier identifier : selectedPathIdentifiers) {
			MementoInterface path = memento.createChild(MEMENTO_PATH);
			path.putInteger(ATTRIBUTE_AGENT, identifier.getAgentId());
			path.putInteger(ATTRIBUTE_TAG, identifier.getTagId());
		}
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		mode = memento.getEnum(ATTRIBUTE_MODE, PurePathFilterMode.class, PurePathFilterMode.all);
		MementoInterface pattern = memento.getChild(TextPattern.MEMENTO_TYPE);
		if (pattern != null) {
			namePattern.restoreState(pattern, cache);
		}
		MementoInterface[] paths = memento.getChildren(MEMENTO_PATH);
		selectedPathIdentifiers = new PathIdentifier[paths.length];
		for (int i = 0; i < paths.length; i++) {
			selectedPathIdentifiers[i] = new PathIdentifier(paths[i].getInteger(ATTRIBUTE_AGENT, 0), paths[i].getInteger(ATTRIBUTE_TAG, 0));
		}
	}
}
