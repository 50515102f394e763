/*
 * Writes and reads a dashboard config storage state as three values in fixed order: the dashboard
 * name as a string, the dashboard revision as a UUID and the dirty flag as a boolean. No marker
 * for a null state is written, so serialize needs a non-null object, and deserialize always builds
 * a new one.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serialization for {@link DashboardConfigStorageState}.
 */
public class ClientServerDashboardConfigStorageStateSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<DashboardConfigStorageState, EmitterType, ResolverType> {

	public ClientServerDashboardConfigStorageStateSerializer31(Version contractVersion) {
		super(contractVersion);
	}
	@Override
	public DefaultSerializer<DashboardConfigStorageState, EmitterType, ResolverType> newInstance(Version contractVersion) {
		return new ClientServerDashboardConfigStorageStateSerializer31<EmitterType, ResolverType>(contractVersion);
	}

	@Override
	public DashboardConfigStorageState deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		// Fields are read in exactly the order serialize writes them; changing one side alone
		// shifts every later value.
		DashboardConfigStorageState res = new DashboardConfigStorageState();
		res.setDashboardName(csri.resolveString(dii));
		res.setDashboardRevision(csri.resolveUUID(dii));
		res.setDirty(dii.readBoolean());
		return res;
	}

	@Override
	public void serialize(DashboardConfigStorageState obj, DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitString(doi, obj.getDashboardName());
		csei.emitUUID(doi, obj.getDashboardRevision());
		doi.writeBoolean(obj.isDirty());
	}

}
