/*
 * Serializes a BaseRole as its name, its description, an int permission count and that many
 * permissions. On read, the role is built from the name and description, then permissions are
 * added one by one, and the dirty flag is cleared so the freshly loaded role does not count as
 * changed.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

public class ClientServerBaseRoleSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
		DefaultSerializer<BaseRole, EmitterType, ResolverType> {
	
	public ClientServerBaseRoleSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public DefaultSerializer<BaseRole, EmitterType, ResolverType> newInstance(Version streamVersion) {
		return new ClientServerBaseRoleSerializer30<EmitterType, ResolverType>(streamVersion);
	}

	@Override
	public BaseRole deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// Java evaluates arguments left to right, so the name is read before the description,
		// matching the write order in serialize.
		BaseRole baseRole = BaseRole.createRole(resolver.resolveString(in), resolver.resolveString(in));
		
		// A zero count adds no permissions. The loop uses addPermissionInternal rather than a
		// public adder.
		int permissionCount = in.readInt();
		for (int i = 0; i < permissionCount; i++) {
			baseRole.addPermissionInternal(resolver.resolvePermission(in));
		}
		
		/* Reset the dirty flag after deserialization */
		baseRole.setDirty(false);
		
		return baseRole;
	}

	/**
	 * Writes in the order deserialize reads. The role's dirty flag is not touched here.
	 */
	@Override
	public void serialize(BaseRole baseRole, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitString(out, baseRole.getName());
		emitter.emitString(out, baseRole.getDescription());

		// The list size is written first, so the reader knows how many permissions to resolve.
		List<Permission> permissionList = baseRole.getPermissionList();
		out.writeInt(permissionList.size());
		for (Permission permission : permissionList) {
			emitter.emitPermission(out, permission);
		}
	}

}
