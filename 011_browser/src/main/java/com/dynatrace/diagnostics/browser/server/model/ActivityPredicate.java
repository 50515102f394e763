package com.dynatrace.diagnostics.browser.server.model;

/**
 * A predicate to filter JavaScript Activities.
 */
public interface ActivityPredicate {
	
	/**
	 * Returns true when the activity passes the filter. Activity.hasTreeAnyOf tests it on every
	 * subtree node.
	 */
	boolean matches(Activity activity);

}
