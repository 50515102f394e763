package com.dynatrace.diagnostics.agent.standin;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentNative;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.introspection.jmx.JMXIntrospection;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * A stand-in for the native agent's start of the Java side: what the native library does when it
 * is attached to a JVM. It sets BootstrapAgent's fields, loads the stand-in library
 * (libdtagent.so built by stubs/native/build.sh) through AgentNative, installs
 * StandInAgentNative, initialises the agent and reports the platform MBeanServer to the JMX
 * sensor (what the native agent's hook on MBeanServer creation does). The library is taken from the system property
 * "agent.standin.lib", else target/native/libdtagent.so; AgentNative falls back to
 * java.library.path when that file cannot be loaded.
 */
public class NativeAgentStandIn {

	public static final String LIBRARY_PROPERTY = "agent.standin.lib";

	private static StandInAgentNative agentNative;

	/**
	 * Starts the Java side once per JVM and returns the stand-in AgentNative; later calls return
	 * the same one. BootstrapAgent's fields must be set before Agent is first touched, since the
	 * agent reads them when its class initialises.
	 */
	public static synchronized StandInAgentNative start(int agentId) {
		if (agentNative != null) {
			return agentNative;
		}
		BootstrapAgent.agentId = agentId;
		BootstrapAgent.isCapture = false;
		BootstrapAgent.isHiResClock = true;
		BootstrapAgent.tickFrequency = 1000000000L;
		BootstrapAgent.agentConsoleLogLevel = 4;
		BootstrapAgent.agentLogfileLogLevel = 4;
		BootstrapAgent.disableOrbInterceptor = true;
		BootstrapAgent.nativeLibraryPath = new File(System.getProperty(LIBRARY_PROPERTY, "target/native/libdtagent.so")).getAbsolutePath();

		agentNative = new StandInAgentNative();
		// Initialises AgentNative, which loads the library from nativeLibraryPath.
		AgentNative.setInstance(agentNative);
		Agent.getInstance().init();
		JMXIntrospection.registerMBeanServer(ManagementFactory.getPlatformMBeanServer());
		return agentNative;
	}
}
