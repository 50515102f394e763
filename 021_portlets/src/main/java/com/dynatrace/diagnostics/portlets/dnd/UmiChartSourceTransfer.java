/*
 * Carries a UmiChartSource through SWT drag-and-drop and clipboard transfers. It writes the value
 * with the client-server emitter and reads it back with the resolver. The static initializer
 * registers the type name, keeps its id and builds the only instance, which getInstance returns.
 * Pasting needs the inherited system-profile write permission.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

public class UmiChartSourceTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, UmiChartSource> {

	private static final int TRANSFER_ID;
	private static final Transfer INSTANCE;
	
	static {
		// This name must equal the one getTypeNames returns, because the name and id arrays pair
		// by position and both hold only this entry.
		TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.measurereference");
		INSTANCE = new UmiChartSourceTransfer();
	}
	
	public static Transfer getInstance() {
		return INSTANCE;
	}
	
	private UmiChartSourceTransfer() { }

	@Override
	protected String[] getTypeNames() {
		return new String[]{"com.dynatrace.diagnostics.dnd.measurereference"};
	}

	@Override
	protected int[] getTypeIds() {
		return new int[]{TRANSFER_ID};
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, UmiChartSource value) throws IOException {
		// Paired with resolve: whatever emitUmiChartSource writes, resolveUmiChartSource must read
		// back in the same order.
		emitter.emitUmiChartSource(out, value);
	}

	@Override
	public UmiChartSource resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveUmiChartSource(in);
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
