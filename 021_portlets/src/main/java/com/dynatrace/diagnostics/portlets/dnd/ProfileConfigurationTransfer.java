package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

/**
 * Transfer class for profile configuration copy and paste operations.
 * 
 */
public class ProfileConfigurationTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, ApplicationProfileConfig> {

	// Pick a final arbitrary unique string as the name of your data transfer
	// type
	// hint: add your company name and a context
	private final static int TRANSFER_ID = registerType(TRANSFER_NAME_PROFILE_CONFIGURATION);

	/**
	 * Static fields initialize in textual order, so TRANSFER_ID is registered before this single
	 * shared instance is created.
	 */
	private static final Transfer INSTANCE = new ProfileConfigurationTransfer();

	public static Transfer getInstance() {
		return INSTANCE;
	}
	
	// A private constructor forbids the instantiation of this class outside
	// this file.
	private ProfileConfigurationTransfer() {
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
		return new String[] { TRANSFER_NAME_PROFILE_CONFIGURATION };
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
		// Must stay parallel to getTypeNames: same length, and the id at each index was registered
		// from the name at that index.
		return new int[] { TRANSFER_ID };
	}

	/**
	 * Writes one ApplicationProfileConfig. Its byte layout must match exactly what resolve reads
	 * back.
	 */
	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, ApplicationProfileConfig object) throws IOException {
		emitter.emitApplicationProfileConfig(out, object);
	}

	@Override
	public ApplicationProfileConfig resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		return resolver.resolveApplicationProfileConfig(in);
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
	 * Pasting a profile configuration needs only WriteApplicationConfig, the same as the base
	 * default. This is the shared array, so callers must not modify it.
	 */
	@Override
	public Permission[] getPasteSystemPermissions() {
		return WRITE_SYSTEM_PROFILE_PERMISSION;
	}
}
