/*
 * Lets a UserGroup be dragged or copied between SWT controls. The value is serialized through the
 * client-server emitter, carried under one registered type name and rebuilt by the resolver on
 * drop or paste. The static initializer registers the name and then builds the single instance
 * that getInstance returns. Pasting requires the WriteUserConfig permission.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

public class UserGroupTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, UserGroup> {

	private static final int TRANSFER_ID;
	private static final Transfer INSTANCE;
	
	static {
		// The same string is returned by getTypeNames, keeping the name and id arrays aligned at
		// index zero.
		TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.usergroup");
		INSTANCE = new UserGroupTransfer();
	}
	
	public static Transfer getInstance() {
		return INSTANCE;
	}
	
	private UserGroupTransfer() { }

	@Override
	protected String[] getTypeNames() {
		return new String[]{"com.dynatrace.diagnostics.dnd.usergroup"};
	}

	@Override
	protected int[] getTypeIds() {
		return new int[]{TRANSFER_ID};
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, UserGroup value) throws IOException {
		emitter.emitUserGroup(out, value);
	}

	@Override
	public UserGroup resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		// Reads exactly what emitUserGroup wrote in emit, so both sides must change together.
		return resolver.resolveUserGroup(in);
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
		// A fresh one-element array on each call.
		return new Permission[]{Permission.WriteUserConfig};
	}
	
}
