/*
 * Remembers, for each MeasurePickerMode, the last tab index, view mode and session, and stores
 * them through the memento framework. saveState writes them into one child memento named
 * "measurepickerstate", and restoreValidatedState reads them back. Each key is a property prefix
 * followed by the mode's string form, for example "sessionid" + MeasurePickerMode.ALL. Both
 * methods handle exactly four modes (INCIDENTS_ONLY, ALL, ALL_MEASURES and
 * MEASURE_CONFIGURATIONS_ONLY), so values set for any other mode are kept only in memory.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the last selected tab index, session and view mode of the measure picker per measure picker mode.
 */
public class MeasurePickerState extends AbstractStatefulObject {
	/**
	 * Used both as the name of the child memento written by saveState and, through
	 * MEMENTO_TYPE_ID, as the value of getMementoTypeId, so the two stay equal.
	 */
	private static final String MEASUREPICKERSTATE = "measurepickerstate";

	//get tab id by measure picker mode
	private static final String PROPERTY_MEASUREPICKERSTATETABINDEX = "measurepickertabindex";

	public final static String MEMENTO_TYPE_ID = MEASUREPICKERSTATE;

	private static final String PROPERTY_SESSION_ID = "sessionid";
	private static final String PROPERTY_SESSION_TYPE = "session_type";


	private static final String PROPERTY_VIEW_MODE = "viewMode";

	/**
	 * A mode missing from any of these maps means nothing was set for it; reads then give null, or
	 * 0 for the tab index.
	 */
	private Map<MeasurePickerMode, Integer> lastSelectedTabIndex;
	private Map<MeasurePickerMode, SessionReference> lastSessionReference;
	private Map<MeasurePickerMode, String> viewMode;

	public MeasurePickerState() {
		lastSelectedTabIndex = new HashMap<MeasurePickerMode, Integer>();
		lastSessionReference = new HashMap<MeasurePickerMode, SessionReference>();
		viewMode = new HashMap<MeasurePickerMode, String>();
	}

	/**
	 * Get last view mode for given measure picker mode
	 */
	public String getViewMode(MeasurePickerMode measurePickerMode) {
		// Returns null when no view mode was set or restored for the mode.
		return viewMode.get(measurePickerMode);
	}

	/**
	 * Set last view mode for given measure picker mode
	 */
	public void setViewMode(MeasurePickerMode measurePickerMode, String viewMode) {
		// Null or empty view modes are ignored and the previous value is kept, so a restore that
		// finds no key leaves the map untouched.
		if (viewMode != null && !viewMode.isEmpty()) {
			this.viewMode.put(measurePickerMode, viewMode);
		}
	}

	/**
	 * Get last selected tab index for given measure picker mode
	 */
	public int getLastSelectedTabIndex(MeasurePickerMode measurePickerMode) {
		Integer integer = lastSelectedTabIndex.get(measurePickerMode);
		if (integer == null) {
			// Default tab index when none was set, matching the default used on restore.
			return 0;
		}
		return integer;
	}

	/**
	 * Set last selected tab index for given measure picker mode
	 */
	public void setLastSelectedTabIndex(int lastSelectedTabIndex, MeasurePickerMode measurePickerMode) {
		this.lastSelectedTabIndex.put(measurePickerMode, lastSelectedTabIndex);
	}

	public SessionReference getLastSessionReference(MeasurePickerMode measurePickerMode) {
		return lastSessionReference.get(measurePickerMode);
	}

	public void setLastSessionReference(MeasurePickerMode measurePickerMode, SessionReference lastSessionReference) {
		// Null is stored as given; saveState then writes no session keys for that mode.
		this.lastSessionReference.put(measurePickerMode, lastSessionReference);
	}

	/**
	 * Restores all four modes. A missing tab index becomes 0, and a missing view mode leaves that
	 * mode unset. Each mode always gets a session reference: if the keys are absent, it is built
	 * from "Unknown System Profile" with SessionType.stored.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// The key is the prefix joined to the mode's string form, for example
		// "measurepickertabindex" followed by INCIDENTS_ONLY's toString.
		int i = memento.getInteger(PROPERTY_MEASUREPICKERSTATETABINDEX + MeasurePickerMode.INCIDENTS_ONLY, 0);
		setLastSelectedTabIndex(i, MeasurePickerMode.INCIDENTS_ONLY);

		i = memento.getInteger(PROPERTY_MEASUREPICKERSTATETABINDEX + MeasurePickerMode.ALL, 0);
		setLastSelectedTabIndex(i, MeasurePickerMode.ALL);

		i = memento.getInteger(PROPERTY_MEASUREPICKERSTATETABINDEX + MeasurePickerMode.ALL_MEASURES, 0);
		setLastSelectedTabIndex(i, MeasurePickerMode.ALL_MEASURES);

		i = memento.getInteger(PROPERTY_MEASUREPICKERSTATETABINDEX + MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, 0);
		setLastSelectedTabIndex(i, MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY);

		String viewModeRead = memento.getString(PROPERTY_VIEW_MODE + MeasurePickerMode.INCIDENTS_ONLY, null);
		setViewMode(MeasurePickerMode.INCIDENTS_ONLY, viewModeRead);

		{
			// Session id and type are read as a pair; each falls back on its own default, so a
			// saved id without a saved type is paired with SessionType.stored.
			String stringSessionRef = memento.getString(PROPERTY_SESSION_ID + MeasurePickerMode.INCIDENTS_ONLY, "Unknown System Profile");
			SessionType sessionType = memento.getEnum(PROPERTY_SESSION_TYPE + MeasurePickerMode.INCIDENTS_ONLY, SessionType.stored);
			SessionReference sessionRef = SessionReference.createSessionReference(sessionType, stringSessionRef);
			setLastSessionReference(MeasurePickerMode.INCIDENTS_ONLY, sessionRef);
		}

		viewModeRead = memento.getString(PROPERTY_VIEW_MODE + MeasurePickerMode.ALL, null);
		setViewMode(MeasurePickerMode.ALL, viewModeRead);

		{
			String stringSessionRef = memento.getString(PROPERTY_SESSION_ID + MeasurePickerMode.ALL, "Unknown System Profile");
			SessionType sessionType = memento.getEnum(PROPERTY_SESSION_TYPE + MeasurePickerMode.ALL, SessionType.stored);
			SessionReference sessionRef = SessionReference.createSessionReference(sessionType, stringSessionRef);
			setLastSessionReference(MeasurePickerMode.ALL, sessionRef);
		}

		viewModeRead = memento.getString(PROPERTY_VIEW_MODE + MeasurePickerMode.ALL_MEASURES, null);
		setViewMode(MeasurePickerMode.ALL_MEASURES, viewModeRead);

		{
			String stringSessionRef = memento.getString(PROPERTY_SESSION_ID + MeasurePickerMode.ALL_MEASURES, "Unknown System Profile");
			SessionType sessionType = memento.getEnum(PROPERTY_SESSION_TYPE + MeasurePickerMode.ALL_MEASURES, SessionType.stored);
			SessionReference sessionRef = SessionReference.createSessionReference(sessionType,  stringSessionRef);
			setLastSessionReference(MeasurePickerMode.ALL_MEASURES, sessionRef);
		}

		viewModeRead = memento.getString(PROPERTY_VIEW_MODE + MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, null);
		setViewMode(MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, viewModeRead);

		{
			String stringSessionRef = memento.getString(PROPERTY_SESSION_ID + MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, "Unknown System Profile");
			SessionType sessionType = memento.getEnum(PROPERTY_SESSION_TYPE + MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, SessionType.stored);
			SessionReference sessionRef = SessionReference.createSessionReference(sessionType,  stringSessionRef);
			setLastSessionReference(MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, sessionRef);
		}
	}

	/**
	 * Writes every key into a new GenericMemento and attaches it as one child of memento;
	 * mementoCache is not used here.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		MementoInterface measurePickerState = new GenericMemento(MEASUREPICKERSTATE);
		// Tab indices are always written, as 0 for modes never set.
		measurePickerState.putInteger(PROPERTY_MEASUREPICKERSTATETABINDEX + MeasurePickerMode.INCIDENTS_ONLY, getLastSelectedTabIndex(MeasurePickerMode.INCIDENTS_ONLY));
		measurePickerState.putInteger(PROPERTY_MEASUREPICKERSTATETABINDEX + MeasurePickerMode.ALL, getLastSelectedTabIndex(MeasurePickerMode.ALL));
		measurePickerState.putInteger(PROPERTY_MEASUREPICKERSTATETABINDEX + MeasurePickerMode.ALL_MEASURES, getLastSelectedTabIndex(MeasurePickerMode.ALL_MEASURES));
		measurePickerState.putInteger(PROPERTY_MEASUREPICKERSTATETABINDEX + MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, getLastSelectedTabIndex(MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY));
		// getViewMode can return null, and that value is passed to putString as is.
		measurePickerState.putString(PROPERTY_VIEW_MODE + MeasurePickerMode.INCIDENTS_ONLY, getViewMode(MeasurePickerMode.INCIDENTS_ONLY));

		SessionReference sessionReference = getLastSessionReference(MeasurePickerMode.INCIDENTS_ONLY);
		// Session id and type are written only when both the reference and its unique id are
		// non-null; otherwise restore falls back to the "Unknown System Profile" default for that
		// mode.
		if (sessionReference != null && sessionReference.getUniqueSessionId() != null) {
			measurePickerState.putString(PROPERTY_SESSION_ID + MeasurePickerMode.INCIDENTS_ONLY, sessionReference.getUniqueSessionId());
			measurePickerState.putEnum(PROPERTY_SESSION_TYPE + MeasurePickerMode.INCIDENTS_ONLY,  sessionReference.getType());
		}
		measurePickerState.putString(PROPERTY_VIEW_MODE + MeasurePickerMode.ALL, getViewMode(MeasurePickerMode.ALL));

		sessionReference = getLastSessionReference(MeasurePickerMode.ALL);
		if (sessionReference != null && sessionReference.getUniqueSessionId() != null) {
			measurePickerState.putString(PROPERTY_SESSION_ID + MeasurePickerMode.ALL, sessionReference.getUniqueSessionId());
			measurePickerState.putEnum(PROPERTY_SESSION_TYPE + MeasurePickerMode.ALL,  sessionReference.getType());
		}
		measurePickerState.putString(PROPERTY_VIEW_MODE + MeasurePickerMode.ALL_MEASURES, getViewMode(MeasurePickerMode.ALL_MEASURES));

		sessionReference = getLastSessionReference(MeasurePickerMode.ALL_MEASURES);
		if (sessionReference != null && sessionReference.getUniqueSessionId() != null) {
			measurePickerState.putString(PROPERTY_SESSION_ID + MeasurePickerMode.ALL_MEASURES, sessionReference.getUniqueSessionId());
			measurePickerState.putEnum(PROPERTY_SESSION_TYPE + MeasurePickerMode.ALL_MEASURES,  sessionReference.getType());
		}
		measurePickerState.putString(PROPERTY_VIEW_MODE + MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, getViewMode(MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY));


		sessionReference = getLastSessionReference(MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY);
		if (sessionReference != null && sessionReference.getUniqueSessionId() != null) {
			measurePickerState.putString(PROPERTY_SESSION_ID + MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY, sessionReference.getUniqueSessionId());
			measurePickerState.putEnum(PROPERTY_SESSION_TYPE + MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY,  sessionReference.getType());
		}
		// The child is attached only after all keys are written, so the parent memento receives
		// the complete state.
		memento.addChild(measurePickerState);
	}

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}


}
