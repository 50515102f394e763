/*
 * SWT transfer for agent mapping references, exposed through a shared instance: the whole
 * reference is written and read by the client-server emitter and resolver, so this class only
 * fixes the format name, its registered id and the paste permission.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

/**
 * This class takes care of (de)serialization of {@link AgentMappingReference}
 * objects
 *
 */
public class AgentMappingTransfer extends
		SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, AgentMappingReference> {

	/**
	 * The format string is registered with SWT once during class initialization; getTypeNames
	 * repeats it, so changing one requires changing the other.
	 */
	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.global.agentmappingreference");

	/**
	 * Created after TRANSFER_ID is set, because static fields initialize in declaration order.
	 */
	private static final Transfer INSTANCE = new AgentMappingTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.global.agentmappingreference" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, AgentMappingReference ref)
			throws IOException {
		emitter.emitAgentMappingReference(out, ref);
	}

	@Override
	public AgentMappingReference resolve(ClientServerResolverInterface resolver, DataInputInterface in)
			throws IOException {
		// Reads exactly what emitAgentMappingReference wrote; that emitter and resolver pair
		// defines the format.
		return resolver.resolveAgentMappingReference(in);
	}

	@Override
	protected Class<ClientServerEmitterInterface> getEmitterType() {
		return ClientServerEmitterInterface.class;
	}

	@Override
	protected Class<ClientServerResolverInterface> getResolverType() {
		return ClientServerResolverInterface.class;
	}

	@Override
	public Permission[] getPasteSystemPermissions() {
		return WRITE_SYSTEM_PROFILE_PERMISSION;
	}
}
