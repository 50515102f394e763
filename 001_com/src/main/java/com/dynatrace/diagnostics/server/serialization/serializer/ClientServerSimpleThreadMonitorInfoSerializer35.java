/*
 * Reuses SimpleThreadMonitorInfoSerializer35's encoding unchanged and only fixes the emitter and
 * resolver type parameters for the client-server side.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.thread.io.serializer.SimpleThreadMonitorInfoSerializer35;
import com.dynatrace.diagnostics.util.modern.Version;

public class ClientServerSimpleThreadMonitorInfoSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends SimpleThreadMonitorInfoSerializer35<EmitterType, ResolverType> {
	
	public ClientServerSimpleThreadMonitorInfoSerializer35(Version version) {
		super(version);
	}
	
	/**
	 * Returning this class keeps version-specific copies of the serializer on this subclass
	 * instead of falling back to the base serializer.
	 */
	@Override
	public ClientServerSimpleThreadMonitorInfoSerializer35<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSimpleThreadMonitorInfoSerializer35<EmitterType, ResolverType>(version);
	}
}
