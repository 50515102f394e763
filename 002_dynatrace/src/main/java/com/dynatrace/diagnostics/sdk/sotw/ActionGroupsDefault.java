/*
 * Builds a new mutable list of six action groups, one for each action type from page loads to
 * mobile ADK actions, each with a display name, a description and true as its last argument. Every
 * call creates a fresh list and fresh group objects, so a caller may change what it gets without
 * touching later results.
 */
package com.dynatrace.diagnostics.sdk.sotw;

import java.util.ArrayList;
import java.util.List;

/**
 * The default action groups: one per kind of action, without criteria.
 */
public final class ActionGroupsDefault {

	/**
	 * Only the static factory is meant to be used, so no instances are made.
	 */
	private ActionGroupsDefault() {
	}

	/** New default groups, in a fixed order. */
	public static List<ActionGroupConfig> getDefaultActionGroups() {
		List<ActionGroupConfig> groups = new ArrayList<ActionGroupConfig>();
		// The order of these adds is the order callers receive.
		groups.add(new ActionGroupConfig(ActionGroupConfig.Type.PAGE_ACTIONS, "Page Actions", "All page load actions", true));
		groups.add(new ActionGroupConfig(ActionGroupConfig.Type.AJAX_ACTIONS, "XHR Actions", "All XHR actions", true));
		groups.add(new ActionGroupConfig(ActionGroupConfig.Type.JAVASCRIPT_ADK_ACTIONS, "JavaScript ADK Actions", "All actions reported through the JavaScript ADK", true));
		groups.add(new ActionGroupConfig(ActionGroupConfig.Type.MOBILE_APPSTART, "Mobile App Start", "All mobile app starts", true));
		groups.add(new ActionGroupConfig(ActionGroupConfig.Type.MOBILE_ACTIONS, "Mobile Actions", "All automatically detected mobile actions", true));
		groups.add(new ActionGroupConfig(ActionGroupConfig.Type.MOBILE_ADK_ACTIONS, "Mobile ADK Actions", "All actions reported through the mobile ADK", true));
		return groups;
	}
}
