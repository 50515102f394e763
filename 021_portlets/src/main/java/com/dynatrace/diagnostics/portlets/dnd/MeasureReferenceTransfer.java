/*
 * Singleton SWT transfer for measure references: emit passes each reference to the emitter's
 * measure reference writer, and resolve reads one back and narrows it to MeasureReference. Pasting
 * requires permission to write the system profile.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

/**
 * {@link Transfer} implementation for {@link MeasureReference}.
 * 
 */
public class MeasureReferenceTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, MeasureReference> {
	
	
	/**
	 * Obtained from SWT by registering the same format string that getTypeNames returns; the pair
	 * identifies this data during a drop.
	 */
	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.measurereference");

	private static final Transfer INSTANCE = new MeasureReferenceTransfer();

	/**
	 * Gets the transfer instance. Always the same one.
	 * 
	 * @return the singleton transfer instance
	 */
	public static Transfer getInstance() {
		return INSTANCE;
	}

	private MeasureReferenceTransfer() {
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.measurereference" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, MeasureReference measureReference) throws IOException {
		// The false flag here and the null passed to the resolver in resolve form a pair: what the
		// emitter writes here is what resolve expects, so change them together.
		emitter.emitMeasureReference(out, measureReference, false);
	}

	@Override
	public MeasureReference resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		// The cast throws ClassCastException if the resolver returns an object of another type.
		return (MeasureReference) resolver.resolveMeasureReference(in, null);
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
