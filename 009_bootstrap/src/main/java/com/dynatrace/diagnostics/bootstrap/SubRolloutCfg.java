/*
 * Rollout sub-configurations that are ordered and react to renamed system profiles.
 */
package com.dynatrace.diagnostics.bootstrap;

public interface SubRolloutCfg extends Comparable<SubRolloutCfg> {

	boolean systemProfileRenamed(String oldName, String newName);

}
