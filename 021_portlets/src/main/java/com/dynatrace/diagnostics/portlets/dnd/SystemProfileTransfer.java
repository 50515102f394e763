package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

/**
 * Transfer class for system profile copy and paste operations.
 * 
 */
public class SystemProfileTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, ApplicationConfig> {

	// Pick a final arbitrary unique string as the name of your data transfer
	// type
	// hint: add your company name and a context
	private final static int TRANSFER_ID = registerType(TRANSFER_NAME_SYSTEM_PROFILE);

	/**
	 * Static fields initialize in textual order, so TRANSFER_ID is registered before this single
	 * shared instance is created.
	 */
	private static final Transfer INSTANCE = new SystemProfileTransfer();

	/**
	 * User-level paste of a system profile requires CreateApplicationConfig. System-level paste
	 * keeps the inherited WriteApplicationConfig.
	 */
	private static final Permission[] PASTE_PERMISSIONS = {
			Permission.CreateApplicationConfig };

	public static Transfer getInstance() {
		return INSTANCE;
	}

	// A private constructor forbids the instantiation of this class outside
	// this file.
	private SystemProfileTransfer() {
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
		return new String[] { TRANSFER_NAME_SYSTEM_PROFILE };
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
	 * @return a String representation of this class
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * Writes one ApplicationConfig. resolve must read it back field for field in the same order.
	 */
	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, ApplicationConfig object) throws IOException {
		emitter.emitApplicationConfig(out, object);
	}

	@Override
	public ApplicationConfig resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveApplicationConfig(in);
	}

	@Override
	protected Class<ClientServerEmitterInterface> getEmitterType() {
		return ClientServerEmitterInterface.class;
	}

	/**
	 * Must match the types taken by emit and resolve, because the serializer service is selected
	 * by this pair.
	 */
	@Override
	protected Class<ClientServerResolverInterface> getResolverType() {
		return ClientServerResolverInterface.class;
	}

	/**
	 * Among these transfers, this is the only override of the user-level paste check. The shared
	 * array is returned, so callers must not modify it.
	 */
	@Override
	public Permission[] getPastePermissions() {
		return PASTE_PERMISSIONS;
	}
}
