package com.dynatrace.diagnostics.agent.sdk;

import com.dynatrace.diagnostics.agent.sdk.impl.AgentSDKFactoryImpl;

/**
 * Use this class to create a <code>TaggingSDK</code> instance that offers the following functionality:
 * <ul>
 * 	  <li>allows an application to continue an existing dynaTrace tagged path,</li>
 * 	  <li>handle path links in a multithreaded environment.</li>
 * </ul>
 * See @ {@link TaggingSDK} for additional information about how to use the SDK.
 */
public class AgentSDKFactory {

	/**
	 * Call this method once during agent startup.
	 */
	public static void initialize() {
		// Forwards to the implementation, which ignores repeated calls while an instance already
		// exists.
		AgentSDKFactoryImpl.initialize();
	}
	
	/**
	 * Returns the {@link TaggingSDK} object created by {@link #initialize()},
	 * or <code>null</code> if the factory is not initialized.
	 * @return a <code>TaggingSDK</code> object
	 */
	public final static TaggingSDK createTaggingSDK() {
		// Returns one shared instance rather than creating a new one; null before initialize() and
		// after uninitialize().
		return AgentSDKFactoryImpl.createTaggingSDK();
	}
	
	/**
	 * Call this method once on agent shutdown.
	 */
	public static void uninitialize() {
		AgentSDKFactoryImpl.uninitialize();
	}
}
