/*
 * Singleton SWT transfer for dragging an agent group together with its agent settings: emit writes
 * the group reference and then the settings config, and resolve reads both in that order to build
 * a new AgentGroupSettingsMapping. Pasting requires permission to write the system profile.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

public class AgentGroupTransfer extends
		SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, CoreApplicationProfileConfig.AgentGroupSettingsMapping> {

	/**
	 * Registering the name gives the platform id for this format; getTypeNames returns the same
	 * string, so the name and id stay paired.
	 */
	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.agentgroup");

	/**
	 * Declared after TRANSFER_ID, so static initialization registers the format before the single
	 * instance is built; the private constructor keeps this the only instance.
	 */
	private static final Transfer INSTANCE = new AgentGroupTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}

	private AgentGroupTransfer() {
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.agentgroup" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, CoreApplicationProfileConfig.AgentGroupSettingsMapping object)
			throws IOException {
		// resolve reads these two values by position, so their order here and there must match.
		emitter.emitAgentGroupReference(out, object.getAgentGroup());
		emitter.emitAgentSettingsConfig(out, object.getSettingsConfig());
	}

	@Override
	public CoreApplicationProfileConfig.AgentGroupSettingsMapping resolve(ClientServerResolverInterface resolver, DataInputInterface in)
			throws IOException {
		return new CoreApplicationProfileConfig.AgentGroupSettingsMapping(resolver.resolveAgentGroupReference(in),
				resolver.resolveAgentSettingsConfig(in));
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
