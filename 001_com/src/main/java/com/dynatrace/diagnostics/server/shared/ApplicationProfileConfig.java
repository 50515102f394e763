package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * global configuration data of the application profile
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ApplicationProfileConfig extends CoreApplicationProfileConfig {

	/** The name of the default profile */
	public static final String DEFAULT_PROFILE_NAME = "Default";

	/** Default empty constructor */
	public ApplicationProfileConfig() {
		// A null name is passed on to the superclass unchanged.
		this(null);
	}

	/**
	 * Constructor with <code>name</code> identifying this profile
	 *
	 * @param name the profile name
	 */
	public ApplicationProfileConfig(final String name) {
		super(name);
	}

	/**
	 * Pure delegation; all state is saved and restored by CoreApplicationProfileConfig.
	 */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		super.restoreState(memento, objectCache);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface objectCache) {
		super.saveState(memento, objectCache);
	}

	@Override
	public ApplicationProfileConfig clone() {
		// The covariant return type spares callers a cast, and it relies on super.clone()
		// producing an ApplicationProfileConfig.
		return (ApplicationProfileConfig)super.clone();
	}
}
