/*
 * Plugin serialization factory for the client/server side. It keeps one shared instance and adds
 * the client/server plugin serializer extension point to the ids the common factory collects.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.CommonPluginSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractPluginSerializationFactory;

import java.util.List;

public class ClientServerPluginSerializationFactory<
		EmitterType extends ClientServerEmitterInterface, 
		ResolverType extends ClientServerResolverInterface> extends CommonPluginSerializationFactory<EmitterType, ResolverType> {
	
	private static AbstractPluginSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> instance;
	
	/**
	 * Created lazily under the class lock, so concurrent first callers get the same object. The
	 * empty braces make it an anonymous subclass.
	 */
	static public synchronized AbstractPluginSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface> getClientServerInstance() {
		if (instance == null) {
			instance = new ClientServerPluginSerializationFactory<ClientServerEmitterInterface, ClientServerResolverInterface>() {};
		}
		return instance;
	}

	@Override
	protected List<String> getExtensionPointIDs(List<String> preprocessor) {
		// The parent fills the caller's list first, this id is appended after its ids, and that
		// same list is returned.
		super.getExtensionPointIDs(preprocessor);
		preprocessor.add("com.dynatrace.diagnostics.clientServerPluginSerializer");
		return preprocessor;
	}
}
