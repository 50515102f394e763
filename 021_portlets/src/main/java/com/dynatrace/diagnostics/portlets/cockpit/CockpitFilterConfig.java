/*
 * Holds the cockpit session filter: whether deactivated system profiles are hidden, whether the
 * selected sessions are hidden or shown, and the set of selected session references. saveState
 * writes two boolean properties plus one child per session, and restoreValidatedState reads them
 * back, so both must use the same keys. equals and hashCode cover all three fields, which lets
 * CockpitPortletConfig tell whether a restore changed anything.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CockpitFilterConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "cockpitfilterconfig";
	private static final String SESSION_PROPERTY = "session";
	public static final String HIDE_DEACTIVATED_SYSTEM_PROFILES_PROPERTY = "hidedeactivatedprofiles";
	public static final String HIDE_SELECTION_PROPERTY = "hide";

	/**
	 * These defaults match the fallbacks used in restoreValidatedState when a key is missing.
	 */
	private boolean hideDeactivatedSystemProfiles = false;
	private boolean hideSelection = true;
	/**
	 * A set, so adding a reference equal to one already present has no effect.
	 */
	private Set<SessionReference> sessions = new HashSet<SessionReference>();

	public CockpitFilterConfig() {
		super();
	}

	public boolean isHideDeactivatedSystemProfiles() {
		return hideDeactivatedSystemProfiles;
	}

	public void setHideDeactivatedSystemProfiles(boolean hideDeactivatedSystemProfiles) {
		this.hideDeactivatedSystemProfiles = hideDeactivatedSystemProfiles;
	}
	
	public boolean isHideSelection() {
		return hideSelection;
	}

	public void setHideSelection(boolean hideSelection) {
		this.hideSelection = hideSelection;
	}

	public void addSessionReference(SessionReference s) {
		sessions.add(s);
	}

	public void removeSessionReference(SessionReference s) {
		sessions.remove(s);
	}

	public Set<SessionReference> getSessionReferences() {
		// Callers get a read-only view; changes go through addSessionReference and
		// removeSessionReference.
		return Collections.unmodifiableSet(this.sessions);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		hideDeactivatedSystemProfiles = memento.getBoolean(HIDE_DEACTIVATED_SYSTEM_PROFILES_PROPERTY, false);
		hideSelection = memento.getBoolean(HIDE_SELECTION_PROPERTY, true);
		// Cleared first so a restore replaces the previous selection instead of merging with it.
		sessions.clear();

		for (MementoInterface child : memento.getChildren()) {
			// Each child gives its "type", defaulting to untyped; a reference of that type with an
			// empty alias is created and then filled by the cache.
			SessionType sessionType = child.getEnum("type", SessionType.untyped);
			SessionReference reference = SessionReference.createSessionReference(sessionType, "");
			statefulObjectCache.restoreObjectState(child, reference);
			sessions.add(reference);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putBoolean(HIDE_DEACTIVATED_SYSTEM_PROFILES_PROPERTY, hideDeactivatedSystemProfiles);
		memento.putBoolean(HIDE_SELECTION_PROPERTY, hideSelection);

		for (SessionReference x : sessions) {
			// Children are written as "session", but the restore loop reads every child whatever
			// its name.
			MementoInterface createChild = memento.createChild(SESSION_PROPERTY);
			x.saveState(createChild, mementoCache);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sessions == null) ? 0 : sessions.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (hideDeactivatedSystemProfiles ? 1231 : 1237);
		result = prime * result + (hideSelection ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CockpitFilterConfig other = (CockpitFilterConfig) obj;
		if (sessions == null) {
			if (other.sessions != null) {
				return false;
			}
		} else if (!sessions.equals(other.sessions)) {
			return false;
		}
		if (hideDeactivatedSystemProfiles != other.hideDeactivatedSystemProfiles) {
			return false;
		}
		if (hideSelection != other.hideSelection) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CockpitFilterConfig(");
		sb.append("hideDeactivatedSystemProfiles=");
		sb.append(hideDeactivatedSystemProfiles);
		sb.append(", hiddenSessions=");
		sb.append(sessions);
		sb.append(")");
		return sb.toString();
	}

}
