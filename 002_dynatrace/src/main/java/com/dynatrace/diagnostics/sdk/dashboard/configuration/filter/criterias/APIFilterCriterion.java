/*
 * Holds the API filter settings: a mode, the selected API references and whether complete
 * PurePaths pass. Each setter fires a property change with the old and new value under its
 * PROPERTY_ constant. saveConfiguration writes the mode, the complete flag and one child per API
 * name, and restoreConfiguration reads them back with the same defaults as the fields, so a
 * criterion saved from defaults restores to defaults.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.util.Arrays;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Restricts data to APIs: all of them or selected ones. Unless complete PurePaths are selected,
 * only the parts of the paths in those APIs pass.
 */
public class APIFilterCriterion extends AbstractFilterCriterion {

	/**
	 * The type id; the base class writes it into each saved state and checks it on restore.
	 */
	public static final String TYPE_ID = "api"; //$NON-NLS-1$
	public static final String PROPERTY_MODE = "mode"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTED_APIS = "selectedAPIs"; //$NON-NLS-1$
	public static final String PROPERTY_SELECT_COMPLETE_PUREPATH = "selectCompletePurePath"; //$NON-NLS-1$

	/**
	 * Attribute and child names inside the saved state. They are kept apart from the PROPERTY_
	 * names that label change events, even where the text is the same.
	 */
	private static final String ATTRIBUTE_MODE = "mode"; //$NON-NLS-1$
	private static final String ATTRIBUTE_COMPLETE = "completePurePath"; //$NON-NLS-1$
	private static final String MEMENTO_API = "api"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

	/** Which APIs pass. */
	public enum APIFilterMode {
		all, selectedAPIs, excludeExternalSubPaths
	}

	private APIFilterMode mode = APIFilterMode.all;
	/**
	 * Never null: the setter and the restore each assign an array, so getSummary and
	 * saveConfiguration can iterate it without a check.
	 */
	private APIReference[] selectedAPIs = new APIReference[0];
	private boolean selectCompletePurePath = true;

	public APIFilterMode getMode() {
		return mode;
	}

	public void setMode(APIFilterMode mode) {
		APIFilterMode old = this.mode;
		this.mode = mode;
		firePropertyChange(PROPERTY_MODE, old, mode);
	}

	public APIReference[] getSelectedAPIs() {
		return selectedAPIs;
	}

	public void setSelectedAPIs(APIReference[] selectedAPIs) {
		APIReference[] old = this.selectedAPIs;
		// Null becomes an empty array, and the event carries the stored value rather than the
		// argument.
		this.selectedAPIs = selectedAPIs == null ? new APIReference[0] : selectedAPIs;
		firePropertyChange(PROPERTY_SELECTED_APIS, old, this.selectedAPIs);
	}

	public boolean isSelectCompletePurePath() {
		return selectCompletePurePath;
	}

	public void setSelectCompletePurePath(boolean selectCompletePurePath) {
		boolean old = this.selectCompletePurePath;
		this.selectCompletePurePath = selectCompletePurePath;
		firePropertyChange(PROPERTY_SELECT_COMPLETE_PUREPATH, old, selectCompletePurePath);
	}

	/** Whether sub paths that ran on other agents are left out. */
	public boolean isExcludeExternalSubPaths() {
		return mode == APIFilterMode.excludeExternalSubPaths;
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		// A null mode counts as inactive, like all; the other two modes restrict.
		return mode != null && mode != APIFilterMode.all;
	}

	@Override
	public String getSummary() {
		if (mode == APIFilterMode.selectedAPIs) {
			// Arrays.toString prints each reference by its name, e.g. JDBC and Servlet give "APIs
			// [JDBC, Servlet]".
			return "APIs " + Arrays.toString(selectedAPIs); //$NON-NLS-1$
		}
		if (mode == APIFilterMode.excludeExternalSubPaths) {
			return "Without sub paths of other agents"; //$NON-NLS-1$
		}
		return "All APIs"; //$NON-NLS-1$
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(ATTRIBUTE_MODE, mode);
		memento.putBoolean(ATTRIBUTE_COMPLETE, selectCompletePurePath);
		for (APIReference api : selectedAPIs) {
			memento.createChild(MEMENTO_API).putString(ATTRIBUTE_NAME, api.getName());
		}
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) {
		mode = memento.getEnum(ATTRIBUTE_MODE, APIFilterMode.class, APIFilterMode.all);
		selectCompletePurePath = memento.getBoolean(ATTRIBUTE_COMPLETE, true);
		MementoInterface[] apis = memento.getChildren(MEMENTO_API);
		// The array is sized to the number of api children, so the restored list replaces the
		// current selection as a whole.
		selectedAPIs = new APIReference[apis.length];
		for (int i = 0; i < apis.length; i++) {
			selectedAPIs[i] = new APIReference(apis[i].getString(ATTRIBUTE_NAME));
		}
	}
}
