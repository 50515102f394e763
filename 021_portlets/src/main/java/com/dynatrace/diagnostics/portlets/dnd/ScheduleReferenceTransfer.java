package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

/**
 * Transfer class for schedule reference copy and paste operations.
 * 
 */
public class ScheduleReferenceTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, ScheduleReference> {

	// Pick a final arbitrary unique string as the name of your data transfer
	// type
	// hint: add your company name and a context
	private final static int TRANSFER_ID = registerType(TRANSFER_NAME_SCHEDULEREFERENCE);

	/**
	 * Static fields initialize in textual order, so TRANSFER_ID is registered before this single
	 * shared instance is created.
	 */
	private static final Transfer INSTANCE = new ScheduleReferenceTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}

	// A private constructor forbids the instantiation of this class outside
	// this file.
	private ScheduleReferenceTransfer() {
	}

	/**
	 * Return an array of Strings that represents the type names handled by this
	 * class.
	 *
	 * @return an array of Strings that represents the type names handled by
	 *         this class
	 */
	@Override
	protected String[] getTypeNames() {
		return new String[] { TRANSFER_NAME_SCHEDULEREFERENCE };
	}

	/**
	 * Return an array of integers that represents the type ids handled by this
	 * class.
	 *
	 * @return an array of integers that represent the type ids handled by this
	 *         class
	 */
	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}

	/**
	 * Writes one ScheduleReference. resolve must read the same fields in the same order, or pasted
	 * data will not match what was copied.
	 */
	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, ScheduleReference scheduleReference) throws IOException {
		emitter.emitScheduleReference(out, scheduleReference);
	}

	@Override
	public ScheduleReference resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveScheduleReference(in);
	}

	@Override
	protected Class<ClientServerEmitterInterface> getEmitterType() {
		return ClientServerEmitterInterface.class;
	}

	/**
	 * Must name the same interface that emit and resolve take, because the serializer service is
	 * looked up by this pair of types.
	 */
	@Override
	protected Class<ClientServerResolverInterface> getResolverType() {
		return ClientServerResolverInterface.class;
	}

	@Override
	public Permission[] getPasteSystemPermissions() {
		// Paste needs both WriteApplicationConfig and WriteTasksMonitors, the same set as
		// TaskReferenceTransfer. A new array is built on each call.
		return new Permission[] { Permission.WriteApplicationConfig, Permission.WriteTasksMonitors };
	}
}
