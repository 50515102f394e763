/*
 * Abstract base for clipboard transfers of Rule objects. SerializerTransfer turns a collection
 * into bytes and back by handing this object to the serializer service as emitter and resolver
 * accessor. The concrete subclasses supply the type names and ids.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Base transfer class for sensor rule based elements.
 * 
 */
public abstract class SensorRuleTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, Rule> {

	// only concrete subclasses are instantiated
	protected SensorRuleTransfer() {
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, Rule rule) throws IOException {
		// Writes in the base-rule format for every subclass, so resolve must read the same format
		// back; changing only one side breaks paste.
		emitter.emitBaseRule(out, rule);
	}

	@Override
	public Rule resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveBaseRule(in);
	}

	@Override
	protected Class<ClientServerEmitterInterface> getEmitterType() {
		// Together with getResolverType, this picks which serializer service SerializerTransfer
		// fetches.
		return ClientServerEmitterInterface.class;
	}

	@Override
	protected Class<ClientServerResolverInterface> getResolverType() {
		return ClientServerResolverInterface.class;
	}

	@Override
	public Permission[] getPasteSystemPermissions() {
		// Pasting needs only WriteApplicationConfig, the same as the inherited default.
		return WRITE_SYSTEM_PROFILE_PERMISSION;
	}
}
