/*
 * Lets a TransactionConfigReference be dragged or copied between SWT controls under one registered
 * native type name. The value is serialized through the client-server emitter and rebuilt by the
 * resolver. The static initializer creates the single instance that getInstance returns, and
 * getTypeNames and getTypeIds return one-element arrays that pair by position. Pasting requires
 * the inherited system-profile write permission.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

public class TransactionConfigReferenceTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, TransactionConfigReference> {

	private static final int TRANSFER_ID;
	private static final Transfer INSTANCE;
	
	static {
		// The id is stored before the instance is built, so getTypeIds on that instance returns
		// the id registered for this name.
		TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.transactionconfigreference");
		INSTANCE = new TransactionConfigReferenceTransfer();
	}
	
	public static Transfer getInstance() {
		return INSTANCE;
	}
	
	private TransactionConfigReferenceTransfer() { }

	@Override
	protected String[] getTypeNames() {
		return new String[]{"com.dynatrace.diagnostics.dnd.transactionconfigreference"};
	}

	@Override
	protected int[] getTypeIds() {
		return new int[]{TRANSFER_ID};
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, TransactionConfigReference value) throws IOException {
		// Emit and resolve form one format: the bytes written here, with the fixed false argument,
		// are what resolve reads back with its null argument, so a change to one side must be
		// matched on the other.
		emitter.emitTransactionConfigReference(out, value, false);
	}

	@Override
	public TransactionConfigReference resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveTransactionConfigReference(in, null);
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
