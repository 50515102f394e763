/*
 * Makes a UserDataConfig transferable by SWT drag-and-drop or clipboard, writing it with the
 * client-server emitter and rebuilding it with the resolver. The static initializer registers the
 * type id and then builds one instance, which is shared through getInstance. The private
 * constructor keeps that instance the only one. Pasting needs the WriteUserConfig permission
 * rather than the system-profile permission used for transaction and chart transfers.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

public class UserDataConfigTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, UserDataConfig> {

	private static final int TRANSFER_ID;
	private static final Transfer INSTANCE;
	
	static {
		TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.userdataconfig");
		INSTANCE = new UserDataConfigTransfer();
	}
	
	public static Transfer getInstance() {
		return INSTANCE;
	}
	
	private UserDataConfigTransfer() { }

	@Override
	protected String[] getTypeNames() {
		return new String[]{"com.dynatrace.diagnostics.dnd.userdataconfig"};
	}

	@Override
	protected int[] getTypeIds() {
		return new int[]{TRANSFER_ID};
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, UserDataConfig value) throws IOException {
		// The bytes written here are what resolve reads back, so the two UserDataConfig calls on
		// emitter and resolver together define one format.
		emitter.emitUserDataConfig(out, value);
	}

	@Override
	public UserDataConfig resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveUserDataConfig(in);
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
		// A new one-element array is built on each call, so a caller that changes it does not
		// alter later results.
		return new Permission[]{Permission.WriteUserConfig};
	}
	
}
