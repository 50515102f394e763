/*
 * Singleton SWT transfer for references to incident rule configurations. emit hands each reference
 * to the emitter's rule config reference writer and resolve reads it back, so the emitter and
 * resolver define the bytes on the wire. Pasting requires permission to write the system profile.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

import org.eclipse.swt.dnd.Transfer;

/**
 * Transfer of references to incident rule configurations.
 * 
 */
public class IncidentRuleConfigReferenceTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, RuleConfigReference> {
	
	
	/**
	 * Registered during class initialization, before INSTANCE is created below; getTypeNames
	 * returns the same string.
	 */
	private static final int TRANSFER_ID = registerType("com.dynatrace.diagnostics.dnd.incidentruleconfigreference");

	private static final Transfer INSTANCE = new IncidentRuleConfigReferenceTransfer();

	/**
	 * Singleton pattern implementation.
	 * 
	 * @return the only instance of {@link IncidentRuleConfigReferenceTransfer}
	 */
	public static Transfer getInstance() {
		return INSTANCE;
	}

	private IncidentRuleConfigReferenceTransfer() {
		super();
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { "com.dynatrace.diagnostics.dnd.incidentruleconfigreference" };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TRANSFER_ID };
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, RuleConfigReference ruleConfigReference) throws IOException {
		// Whatever the emitter writes with the false flag must be what resolveRuleConfigReference
		// reads with a null second argument, so these two calls have to change together.
		emitter.emitRuleConfigReference(out, ruleConfigReference, false);
	}

	@Override
	public RuleConfigReference resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		// Returns whatever the resolver builds; no checks are made on the result here.
		return resolver.resolveRuleConfigReference(in, null);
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
