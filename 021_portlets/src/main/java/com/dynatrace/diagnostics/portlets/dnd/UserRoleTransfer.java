/*
 * Carries a BaseRole through SWT drag-and-drop and clipboard under one registered type name. It
 * writes the role with the client-server emitter and reads it back with the resolver. The static
 * initializer registers the name, stores the id and creates the sole instance returned by
 * getInstance. Pasting a role needs WriteUserConfig, as for user groups and user data configs.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

public class UserRoleTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, BaseRole> {

	private static final int TRANSFER_ID;
	private static final Transfer INSTANCE;
	
	static {
		// The id must be stored before the instance exists, because getTypeIds on that instance
		// returns it.
		TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.userrole");
		INSTANCE = new UserRoleTransfer();
	}
	
	public static Transfer getInstance() {
		return INSTANCE;
	}
	
	private UserRoleTransfer() { }

	@Override
	protected String[] getTypeNames() {
		return new String[]{"com.dynatrace.diagnostics.dnd.userrole"};
	}

	@Override
	protected int[] getTypeIds() {
		return new int[]{TRANSFER_ID};
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, BaseRole value) throws IOException {
		// Any value typed as BaseRole goes through this one emitter call, and resolve reads it
		// back with the matching resolver call.
		emitter.emitBaseRole(out, value);
	}

	@Override
	public BaseRole resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveBaseRole(in);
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
		return new Permission[]{Permission.WriteUserConfig};
	}
	
}
