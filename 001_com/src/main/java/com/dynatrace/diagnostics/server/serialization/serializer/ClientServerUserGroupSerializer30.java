/*
 * Reads and writes a UserGroup: name, description, the LDAP and editable flags, the management
 * role, the system profile role mappings as a count plus items, and the dashboard permission
 * mappings as a count plus inline entries. Each dashboard entry holds its name, the permission
 * ordinal as an int and the auto-open flag. deserialize keeps the scalar values in locals and
 * applies them to the group after both lists are read. It marks each mapping and the group itself
 * as not dirty.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

public class ClientServerUserGroupSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<UserGroup, EmitterType, ResolverType> {

	public ClientServerUserGroupSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultSerializer<UserGroup, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerUserGroupSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public UserGroup deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		String groupName = resolver.resolveString(input);
		UserGroup userGroup = new UserGroup(groupName);
		String description = resolver.resolveString(input);
		// length and i are reused by both list loops below.
		int length = 0;
		String name = null;
		int i = 0;
		boolean ldapGroup = input.readBoolean();
		boolean editable = input.readBoolean();
		BaseRole managementRole = resolver.resolveBaseRole(input);

		length = input.readInt();
		// A zero or negative length reads no mappings.
		for(i = 0; i < length; i++) {
			userGroup.addSystemProfileRole(resolver.resolveUserRoleSystemMapping(input));
		}
		
		length = input.readInt();
		for(i = 0; i < length; i++) {
			DashboardPermissionMapping dpm = new DashboardPermissionMapping();
			name = resolver.resolveString(input);
			int permissionInt = input.readInt();
			// The ordinal is mapped back by its position in values(), so both sides need the same
			// constant order; an index outside the array throws ArrayIndexOutOfBoundsException.
			DashboardPermissionMapping.DashboardPermission permission = DashboardPermissionMapping.DashboardPermission.values()[permissionInt];
			boolean autoOpen = input.readBoolean();
			dpm.setDashboardName(name);
			dpm.setPermission(permission);
			dpm.setAutoOpen(autoOpen);
			// Each mapping is marked clean before it is added, as the group is at the end.
			dpm.setDirty(false);
			userGroup.addDashboardPermission(dpm);
		}

		// The description and flags were read before the lists but are set on the group only now;
		// the stream order above stays fixed either way.
		userGroup.setDescription(description);
		userGroup.setLdapGroup(ldapGroup);
		userGroup.setManagementRole(managementRole);
		userGroup.setEditable(editable);
		userGroup.setDirty(false);
		return userGroup;
	}

	@Override
	public void serialize(UserGroup userGroup, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, userGroup.getName());
		emitter.emitString(output, userGroup.getDescription());
		output.writeBoolean(userGroup.isLdapGroup());
		output.writeBoolean(userGroup.isEditable());
		emitter.emitBaseRole(output, userGroup.getManagementRole());
		List<UserRoleSystemMapping> systemRoles = userGroup.getSystemProfileRoles();
		output.writeInt(systemRoles.size());
		for(UserRoleSystemMapping pcrm : systemRoles) {
			emitter.emitUserRoleSystemMapping(output, pcrm);
		}
		
		List<DashboardPermissionMapping> dashboardPerms = userGroup.getDashboardPermissions();
		output.writeInt(dashboardPerms.size());
		for(DashboardPermissionMapping dpm : dashboardPerms) {
			emitter.emitString(output, dpm.getDashboardName());
			// The ordinal is written as a full int, which the reader uses as an index into
			// values().
			int permOrdinal = dpm.getPermission().ordinal();
			output.writeInt(permOrdinal);
			boolean autoOpen = dpm.isAutoOpen();
			output.writeBoolean(autoOpen);
		}
	}
}
