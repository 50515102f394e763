package com.dynatrace.diagnostics.agent.sdk.impl;

import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;

public class AgentSDKFactoryImpl {
	
	private static TaggingSDK taggingSDK = null;
	
	/**
	 * Returns the TaggingSDK instance created by initialize(), or null if not initialized.
	 */
	public final synchronized static TaggingSDK createTaggingSDK() {
		return taggingSDK;
	}
	
	public static synchronized void initialize() {
		if (taggingSDK != null) {
			return;
		}
		
		try {
			// Errors as well as exceptions fall through to the no-op dummy below.
			taggingSDK = new TaggingSDKImpl();
		} catch (Throwable ignore) {
			/* Agent capabilities not available. */
		}

		if (taggingSDK == null) {
			/* Agent capabilities not available. */
			taggingSDK = new DummyTaggingSDKImpl();
		}
	}
	
	public static synchronized void uninitialize() {
		// Clearing lets a later initialize() build a new instance.
		taggingSDK = null;
	}
}
