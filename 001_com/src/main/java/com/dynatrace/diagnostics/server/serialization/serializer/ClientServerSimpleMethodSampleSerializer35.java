/*
 * Thin subclass that keeps SimpleMethodSampleSerializer35's encoding and only binds it to the
 * given emitter and resolver type parameters.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SimpleMethodSampleSerializer35;
import com.dynatrace.diagnostics.util.modern.Version;

public class ClientServerSimpleMethodSampleSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends SimpleMethodSampleSerializer35<EmitterType, ResolverType> {
	
	public ClientServerSimpleMethodSampleSerializer35(Version version) {
		super(version);
	}
	
	/**
	 * Overridden so that copies made for another version stay of this subclass rather than the
	 * base type.
	 */
	@Override
	public SimpleMethodSampleSerializer35<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSimpleMethodSampleSerializer35<EmitterType, ResolverType>(version);
	}
}
