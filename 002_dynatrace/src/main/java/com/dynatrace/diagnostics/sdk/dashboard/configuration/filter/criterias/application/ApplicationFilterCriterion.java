/*
 * Keeps a mode and an array of selected applications, fires a property change from each setter,
 * and builds an ApplicationMatcherInterface that tests names against the selection. Only the names
 * of the selected applications matter for matching. The default flag is carried along for saving
 * and restoring through the memento, where each application becomes one child holding its name and
 * flag.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Restricts data to applications: all of them or selected ones (matched by name).
 */
public class ApplicationFilterCriterion extends AbstractFilterCriterion {

	public static final String TYPE_ID = "application"; //$NON-NLS-1$
	public static final String PROPERTY_MODE = "mode"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTED_APPLICATIONS = "selectedApplications"; //$NON-NLS-1$

	private static final String ATTRIBUTE_MODE = "mode"; //$NON-NLS-1$
	private static final String MEMENTO_APPLICATION = "application"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DEFAULT = "default"; //$NON-NLS-1$

	/** Which applications pass. */
	public enum ApplicationFilterMode {
		all, selectedApplications
	}

	private ApplicationFilterMode mode = ApplicationFilterMode.all;
	private ApplicationMetaData[] selectedApplications = new ApplicationMetaData[0];

	public ApplicationFilterMode getMode() {
		return mode;
	}

	public void setMode(ApplicationFilterMode mode) {
		ApplicationFilterMode old = this.mode;
		this.mode = mode;
		firePropertyChange(PROPERTY_MODE, old, mode);
	}

	public ApplicationMetaData[] getSelectedApplications() {
		return selectedApplications;
	}

	public void setSelectedApplications(ApplicationMetaData[] selectedApplications) {
		ApplicationMetaData[] old = this.selectedApplications;
		// A null selection becomes an empty array, so createMatcher, getSummary and
		// saveConfiguration can loop over it without null checks.
		this.selectedApplications = selectedApplications == null ? new ApplicationMetaData[0] : selectedApplications;
		firePropertyChange(PROPERTY_SELECTED_APPLICATIONS, old, this.selectedApplications);
	}

	/** A matcher that lets the selected applications pass, or all in mode {@link ApplicationFilterMode#all}. */
	public ApplicationMatcherInterface createMatcher() {
		// Any other mode, including null, gives a matcher that accepts every name.
		if (mode != ApplicationFilterMode.selectedApplications) {
			return new ApplicationMatcherInterface() {
				@Override
				public boolean matches(String applicationName) {
					return true;
				}
			};
		}
		// The names are collected once, so a matcher keeps the selection it was built from even
		// after setSelectedApplications replaces the array. With an empty selection it rejects
		// every name.
		final Set<String> names = new HashSet<String>();
		for (ApplicationMetaData application : selectedApplications) {
			names.add(application.getName());
		}
		return new ApplicationMatcherInterface() {
			@Override
			public boolean matches(String applicationName) {
				return names.contains(applicationName);
			}
		};
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		// Active in selectedApplications mode even when nothing is selected.
		return mode == ApplicationFilterMode.selectedApplications;
	}

	@Override
	public String getSummary() {
		// Arrays.toString uses the names from ApplicationMetaData.toString, so two selected
		// applications A and B give Applications [A, B].
		return isActive() ? "Applications " + Arrays.toString(selectedApplications) : "All applications"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(ATTRIBUTE_MODE, mode);
		for (ApplicationMetaData application : selectedApplications) {
			MementoInterface child = memento.createChild(MEMENTO_APPLICATION);
			child.putString(ATTRIBUTE_NAME, application.getName());
			child.putBoolean(ATTRIBUTE_DEFAULT, application.isDefaultApplication());
		}
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Fields are assigned directly, without firePropertyChange. A missing mode restores as all
		// and a missing default flag as false.
		mode = memento.getEnum(ATTRIBUTE_MODE, ApplicationFilterMode.class, ApplicationFilterMode.all);
		MementoInterface[] children = memento.getChildren(MEMENTO_APPLICATION);
		// The array is sized to the number of application children, so a memento without any
		// restores an empty selection.
		selectedApplications = new ApplicationMetaData[children.length];
		for (int i = 0; i < children.length; i++) {
			selectedApplications[i] = new ApplicationMetaData(children[i].getString(ATTRIBUTE_NAME), children[i].getBoolean(ATTRIBUTE_DEFAULT, false));
		}
	}
}
