package com.dynatrace.diagnostics.cmd.migration.config;

import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;

import java.util.ArrayList;
import java.util.Set;

public interface MigrationConfig {

	/**
	 * For debugging only. Do not rely on content or order.
	 * 
	 * @return the ArrayList holding all migration rules to apply
	 */
	public ArrayList<MigrationRule> getRules();

	/**
	 * 
	 * @param a_path
	 *            path relative to dthome, may not be null or empty, use
	 *            slash-separated path strings
	 * @return whether the given path shall be collected
	 */
	public boolean shallCollect(String a_path);

	/**
	 * Looks up the strategy for a slash-separated path. A null target version is allowed, and
	 * shallCollect always passes null.
	 */
	public MigrationStrategy getStrategy(String a_path,
			DTVersion a_targetInstallVersion);

	/**
	 * 
	 * @return set of active rules, never null
	 */
	public Set<ActiveRule> getActiveRules();

}
