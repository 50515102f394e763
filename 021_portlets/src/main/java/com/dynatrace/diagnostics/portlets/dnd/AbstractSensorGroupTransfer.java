/*
 * Shared drag-and-drop serialization for sensor group configurations: emit writes key,
 * description, API, group type and instrumentation ruleset, and resolve reads them back in that
 * order into a new SensorGroupConfig. Subclasses supply only their format name and id, and pasting
 * needs system profile write permission.
 */
package com.dynatrace.diagnostics.portlets.dnd;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Abstract class implementing necessary methods for handling
 * {@link SensorGroupConfig} transfer over drag and drop
 *
 */
public abstract class AbstractSensorGroupTransfer extends SerializerTransfer<ClientServerEmitterInterface, ClientServerResolverInterface, SensorGroupConfig> {

	protected AbstractSensorGroupTransfer() {
		super();
	}

	@Override
	public void emit(ClientServerEmitterInterface emitter, DataOutputInterface out, SensorGroupConfig sensorGroupConfig) throws IOException {
		// resolve reads these fields back by position, so swapping two writes here without the
		// same swap there would load, for example, the description into the key.
		emitter.emitString(out, sensorGroupConfig.getKey());
		emitter.emitString(out, sensorGroupConfig.getDescription());
		emitter.emitString(out, sensorGroupConfig.getApi());
		// The group type travels as its enum ordinal cast to a byte, so reordering the
		// SensorGroupType constants changes what a stored byte means, and an ordinal above 127
		// would be written as a negative byte.
		out.writeByte((byte) sensorGroupConfig.getSensorGroupType().ordinal());
		emitter.emitInstrumentationRuleset(out, sensorGroupConfig.getInstrumentationRuleset());
	}

	@Override
	public SensorGroupConfig resolve(ClientServerResolverInterface resolver, DataInputInterface in) throws IOException {
		SensorGroupConfig sensorGroupConfig = new SensorGroupConfig();
		sensorGroupConfig.setKey(resolver.resolveString(in));
		sensorGroupConfig.setDescription(resolver.resolveString(in));
		sensorGroupConfig.setApi(resolver.resolveString(in));
		sensorGroupConfig.setSensorGroupType(ClientServerConstants.SensorGroupType.fromOrd(in.readByte()));
		sensorGroupConfig.setInstrumentationRuleset(resolver.resolveInstrumentationRuleset(in));
		return sensorGroupConfig;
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
