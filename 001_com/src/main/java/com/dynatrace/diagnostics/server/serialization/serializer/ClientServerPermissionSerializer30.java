/*
 * Converts a permission to and from a stream as two strings, id then description. On reading, the
 * id is looked up among known permissions first, and the description is used only when a custom
 * permission has to be added. newInstance rebinds to another stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.security.CustomPermission;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * A permission travels as its id and description; the reader takes the permission of that id,
 * and registers a custom permission it does not know yet.
 */
public class ClientServerPermissionSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<Permission, EmitterType, ResolverType> {

	public ClientServerPermissionSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultSerializer<Permission, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerPermissionSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public Permission deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		String id = resolver.resolveString(input);
		// The description is read even when it goes unused, so the stream position stays correct
		// for the next object.
		String description = resolver.resolveString(input);
		Permission permission = Permission.getPermission(id);
		// A known id returns the existing permission and ignores the description sent. Otherwise
		// deserializing changes the shared CustomPermission instance as a side effect.
		return permission != null ? permission : CustomPermission.instance().addCustomPermission(id, description);
	}

	@Override
	public void serialize(Permission permission, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, permission.getId());
		emitter.emitString(output, permission.getDescription());
	}
}
