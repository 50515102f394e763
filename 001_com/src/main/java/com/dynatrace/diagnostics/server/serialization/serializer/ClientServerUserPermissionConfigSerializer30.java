/*
 * Reads and writes a UserPermissionConfig as a fixed sequence: default permissions, custom
 * permissions, base roles, user groups, users, the LDAP config, a password complexity memento, and
 * finally the runtime revision. The memento is present only when the serializer version is 6.1.0
 * release or later. Each collection is preceded by an int count, and nested objects are handed to
 * the emitter and resolver. serialize and deserialize must keep the same field order and the same
 * version check, or every later field is read from the wrong position.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.security.CustomPermission;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.PasswordComplexityConfig;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ClientServerUserPermissionConfigSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<UserPermissionConfig, EmitterType, ResolverType> {

	public ClientServerUserPermissionConfigSerializer30(Version th) {
		super(th);
	}

	@Override
	public DefaultSerializer<UserPermissionConfig, EmitterType, ResolverType> newInstance(Version forVersion) {
		return new ClientServerUserPermissionConfigSerializer30<EmitterType, ResolverType>(forVersion);
	}

	@Override
	public UserPermissionConfig deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		// Default permissions go into a TreeSet, so they come back sorted and duplicates collapse.
		// A permission the resolver returns as null is skipped, but it still uses one of the
		// counted iterations.
		int defaultPermissionListSize = dii.readInt();
		Set<Permission> defaultPermissions = new TreeSet<Permission>();
		for (int i = 0; i < defaultPermissionListSize; ++i) {
			Permission resolvedPermission = csri.resolvePermission(dii);
			if (resolvedPermission!=null)
				defaultPermissions.add(resolvedPermission);
		}

		// register custom permissions
		int customPermissionListSize = dii.readInt();
		Set<Permission> customPermissions = new TreeSet<Permission>();
		for (int i = 0; i < customPermissionListSize; ++i) {
			// Custom permissions arrive as id-then-description string pairs. Reading each pair
			// registers it with the shared CustomPermission instance as a side effect, and the
			// permission that call returns is what gets collected.
			String id = csri.resolveString(dii);
			String desc = csri.resolveString(dii);
			customPermissions.add(CustomPermission.instance().addCustomPermission(id, desc));
		}

		// base roles
		int roleListSize = dii.readInt();
		// Roles keep their stream order in a list pre-sized to the count read just above.
		List<BaseRole> roleList = new ArrayList<BaseRole>(roleListSize);
		for (int i = 0; i < roleListSize; ++i) {
			roleList.add(csri.resolveBaseRole(dii));
		}

		// The constructor takes only permissions and roles, so groups and users are read
		// afterwards and added one by one.
		UserPermissionConfig userPermissionConfig = new UserPermissionConfig(defaultPermissions, customPermissions, roleList);

		// user groups
		int groupListSize = dii.readInt();
		for (int i = 0; i < groupListSize; ++i) {
			userPermissionConfig.addUserGroup(csri.resolveUserGroup(dii));
		}
		// users
		int userListSize = dii.readInt();
		for (int i = 0; i < userListSize; ++i) {
			userPermissionConfig.addUserData(csri.resolveUserDataConfig(dii));
		}
		userPermissionConfig.setLdapConfig(csri.resolveLdapConfig(dii));
		// This check must mirror the one in serialize. Streams written for older versions carry no
		// memento at this position, so setPasswordComplexityConfig is not called for them.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_1_0_release)) {
			MementoInterface mem = csri.resolveMemento(dii);
			PasswordComplexityConfig passwordComplexityConfig  = new PasswordComplexityConfig();
			// The memento is restored into a freshly created PasswordComplexityConfig rather than
			// resolved as an object directly.
			StatefulObjectBuilder.restoreState(mem,passwordComplexityConfig );
			userPermissionConfig.setPasswordComplexityConfig(passwordComplexityConfig);
		}
		userPermissionConfig.setRuntimeRevision(dii.readLong());
		// The dirty flag is cleared because the state was just loaded from the stream, not edited.
		userPermissionConfig.setDirty(false);
		debug(dii, UserPermissionConfig.class);
		return userPermissionConfig;

	}

	/**
	 * Fields are written in exactly the order deserialize reads them. Custom permissions go out as
	 * plain id and description strings, not as permission objects.
	 */
	@Override
	public void serialize(UserPermissionConfig config, DataOutputInterface doi, EmitterType csei) throws IOException {
		// default permissions
		doi.writeInt(config.getDefaultPermissions().size());
		for (Permission permission : config.getDefaultPermissions()) csei.emitPermission(doi, permission);
		// custom permissions
		doi.writeInt(config.getCustomPermissions().size());
		for (Permission permission : config.getCustomPermissions()) {
			csei.emitString(doi, permission.getId());
			csei.emitString(doi, permission.getDescription());
		}
		// base roles
		List<BaseRole> list = config.getRoleList();
		doi.writeInt(list.size());
		for (BaseRole baseRole : list) {
			csei.emitBaseRole(doi, baseRole);
		}
		// user groups
		List<UserGroup> groupList = config.getUserGroupList();
		doi.writeInt(groupList.size());
		for (UserGroup userGroup : groupList) {
			csei.emitUserGroup(doi, userGroup);
		}
		// users
		List<UserDataConfig> userList = config.getUserList();
		doi.writeInt(userList.size());
		for (UserDataConfig userDataConfig : userList) {
			csei.emitUserDataConfig(doi, userDataConfig);
		}
		csei.emitLdapConfig(doi, config.getLdapConfig());
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_1_0_release)) {
			// For versions 6.1.0 and later, getPasswordComplexityConfig must return a non-null
			// config, because saveState is called on it directly.
			MementoInterface mem = config.getPasswordComplexityConfig().saveState();
			csei.emitMemento(doi, mem);
		}
		// The revision is the last field and is read back with readLong.
		doi.writeLong(config.getRuntimeRevision());
		debug(doi, UserPermissionConfig.class);
	}
}
