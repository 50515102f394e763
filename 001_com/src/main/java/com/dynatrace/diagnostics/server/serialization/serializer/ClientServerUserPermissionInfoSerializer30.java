/*
 * Converts a UserPermissionInfo to and from the stream as three parts: the user id string, the
 * login module id string and an int-counted list of user groups. deserialize reads the fields in
 * exactly the order serialize writes them, so any new field must be added at the same position on
 * both sides.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

public class ClientServerUserPermissionInfoSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType  extends ClientServerResolverInterface >
		extends DefaultSerializer<UserPermissionInfo, EmitterType, ResolverType> {

	public ClientServerUserPermissionInfoSerializer30(Version version) {
		super(version);

	}


	@Override
	public DefaultSerializer<UserPermissionInfo, EmitterType, ResolverType> newInstance(Version forVersion) {
		return new ClientServerUserPermissionInfoSerializer30<EmitterType, ResolverType>(forVersion);
	}


	@Override
	public UserPermissionInfo deserialize(DataInputInterface dii, ResolverType rt) throws IOException {
		String userId = rt.resolveString(dii);
		// The user id is required by the constructor, so it must come first in the stream; the
		// login module id follows it.
		UserPermissionInfo result = new UserPermissionInfo(userId);
		result.setLoginModuleId(rt.resolveString(dii));

		// The group count written by serialize decides how many resolveUserGroup calls follow. A
		// count of 0 adds no groups to the result.
		int amount = dii.readInt();
		for(int i = 0; i < amount ; i++) {
			result.addUserGroup(rt.resolveUserGroup(dii));
		}
		return result;
	}

	@Override
	public void serialize(UserPermissionInfo uiup, DataOutputInterface doi, EmitterType cei) throws IOException {
		cei.emitString(doi, uiup.getUserId());
		cei.emitString(doi, uiup.getLoginModuleId());

		List<UserGroup> userGroups = uiup.getUserGroups();
		int amount = userGroups.size();
		doi.writeInt(amount);
		for(UserGroup u : userGroups) {
			cei.emitUserGroup(doi, u);
		}
	}
}
