/*
 * Contract for a typed change to an application configuration that can be merged with another
 * change set, applied to a config and sized by a weight.
 */
package com.dynatrace.diagnostics.server.shared.application;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import javax.annotation.Nullable;

public interface ApplicationChangeSet {


	public ChangeSetType getChangeSetType();

	public ApplicationChangeSet mergeChangeSet(@Nullable ApplicationChangeSet applicationChangeSet);

	public boolean updateApplicationConfigWithChangeSet(ApplicationConfig currentConfig);


	public int weight();
}
