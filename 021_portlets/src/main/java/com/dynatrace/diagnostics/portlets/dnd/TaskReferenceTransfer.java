package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

/**
 * Transfer class with paste permission of a TaskReference.
 */
public class TaskReferenceTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, TaskScheduleReference<?, ?>> {

	/**
	 * Get transfer instance.
	 * 
	 * @return transfer instance
	 */
	public static Transfer getInstance() {
		// Subclasses declare their own getInstance, which hides this one. This method therefore
		// always returns the generic task reference instance, never a subclass instance.
		return INSTANCE;
	}

	// Pick a final arbitrary unique string as the name of your data transfer
	// type
	// hint: add your company name and a context
	private final static int TRANSFER_ID = registerType(TRANSFER_NAME_TASKREFERENCE);

	/**
	 * Initialized after TRANSFER_ID. Initializing any subclass runs this class's static setup
	 * first, so its type is always registered.
	 */
	private static final Transfer INSTANCE = new TaskReferenceTransfer();

	// A protected constructor allows only subclasses and this package to
	// create instances.
	protected TaskReferenceTransfer() {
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
		return new String[] { TRANSFER_NAME_TASKREFERENCE };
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
	 * Inherited unchanged by every task reference subclass, so all kinds share this wire format.
	 * Only the type name, id and permissions differ.
	 */
	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, TaskScheduleReference<?, ?> taskReference) throws IOException {
		emitter.emitTaskScheduleReference(out, taskReference);
	}

	@Override
	public TaskScheduleReference<?, ?> resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveTaskScheduleReference(in);
	}

	@Override
	protected Class<ClientServerEmitterInterface> getEmitterType() {
		return ClientServerEmitterInterface.class;
	}

	@Override
	protected Class<ClientServerResolverInterface> getResolverType() {
		return ClientServerResolverInterface.class;
	}

	/**
	 * Paste needs both permissions. Subclasses replace this set rather than extending it; for
	 * example, thread dump paste needs CreateThreadDump and WriteApplicationConfig but not
	 * WriteTasksMonitors.
	 */
	@Override
	public Permission[] getPasteSystemPermissions() {
		return new Permission[] { Permission.WriteApplicationConfig, Permission.WriteTasksMonitors };
	}
}
