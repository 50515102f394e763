/*
 * Writes a UserRoleSystemMapping as its system name string followed by its base role, and rebuilds
 * it from those same two values read in the same order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerUserRoleSystemMappingSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType  extends ClientServerResolverInterface > extends DefaultSerializer<UserRoleSystemMapping,EmitterType,ResolverType>
{

	public ClientServerUserRoleSystemMappingSerializer30(Version th) {
		super(th);
	}

	
	@Override
	public DefaultSerializer<UserRoleSystemMapping, EmitterType, ResolverType> newInstance(Version forVersion) {
		return new ClientServerUserRoleSystemMappingSerializer30<EmitterType, ResolverType>(forVersion);
	}

	@Override
	public UserRoleSystemMapping deserialize(DataInputInterface dii, ResolverType rt) throws IOException {
		// The system name is read before the role to match serialize, even though the constructor
		// takes the role as its first argument.
		String system = rt.resolveString(dii);
		BaseRole role = rt.resolveBaseRole(dii);
		UserRoleSystemMapping result = new UserRoleSystemMapping(role, system);
		// A mapping rebuilt from the stream starts with its dirty flag cleared, since nothing has
		// changed it yet.
		result.setDirty(false);
		return result;
	}

	@Override
	public void serialize(UserRoleSystemMapping uiup, DataOutputInterface doi, EmitterType cei) throws IOException {
		cei.emitString(doi, uiup.getSystemName());
		cei.emitBaseRole(doi, uiup.getRole());
	}
}
