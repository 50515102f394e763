/*
 * Models a named user group with a description, LDAP and editable flags, a management role, and
 * lists of system-profile role mappings and dashboard permission mappings. Add and remove methods
 * register or unregister each mapping as a sub-config and fire property changes. saveState writes
 * the scalar attributes, the role's name and each mapping as a child through the cache.
 * restoreValidatedState reverses this and turns the role name back into a role through a
 * UserRoleProviderInterface found in the cache. Group identity is the name alone.
 */
package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class UserGroup extends AbstractEditableConfig {
	/**
	 * Memento type id of UserGroup objects.
	 */
	public static final String MEMENTO_TYPE_USERGROUP = "group";
	public static final String MEMENTO_TYPE_SYSTEM_ROLES = "systemroles";
	public static final String MEMENTO_TYPE_DASHBOARD_PERMISSIONS = "dashboardpermissions";

	public static final String ATTRIBUTE_NAME = "name";
	private static final String descriptionKey = "description";
	public static final String ATTRIBUTE_MANAGEMENT_ROLE = "managementrole";
	private static final String ldapKey = "ldap";
	private static final String isEditableKey = "iseditable";

	public static final String ALL_SYSTEMS_ID = "*";
	public static final String ALL_DASHBOARDS_ID = "*";
	public static final String ALL_USER_ID = "<user id>";

	/**
	 * ID_USERS_SYSTEM_PROFILE is used as user group id for the group representing a users system profile.
	 */
	public static final String ID_USERS_SYSTEM_PROFILE = "Personal System Profile Access";
	public static final String ID_BUSINESS_USERS = "Business Users";
	public static final String ID_BUSINESS_USERS_DESCRIPTION = "Business Users Group";

	// The name is never null here: setName ignores null and restore defaults to "". hashCode and
	// equals depend on this.
	private String name = "";
	private String description = "";
	private boolean ldapGroup = false;
	private boolean editable = true;
	
	// The guest-role default, setManagementRole rejecting null and removeRole falling back to a
	// guest role together keep this non-null. hasPermission, print and saveState dereference it
	// without checks.
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory", initializedIfParent = "com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig")
	private BaseRole managementRole = BaseRole.newGuestRole();
	private List<UserRoleSystemMapping> systemProfileRoles = new ArrayList<UserRoleSystemMapping>(0);
	private List<DashboardPermissionMapping> dashboardPermissions = new ArrayList<DashboardPermissionMapping>(0);

	public UserGroup() {
	}

	public UserGroup(String name) {
		this();
		setName(name);
	}

	// A null name is ignored silently, and the previous name stays.
	public void setName(String name) {
		if (name != null) {
			String old = this.name;
			this.name = name;
			firePropertyChange(ATTRIBUTE_NAME, old, this.name);
		}
	}

	public String getName() {
		return name;
	}

	// Appends a suffix for LDAP groups; for example, a group named "Admins" displays as "Admins
	// (LDAP)".
	public String getDisplayName() {
		return ldapGroup ? name + " (LDAP)" : name;
	}

	public String getDescription() {
		return (description);
	}

	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		firePropertyChange(descriptionKey, old, this.description);
	}

	public boolean isLdapGroup() {
		return this.ldapGroup;
	}

	public void setLdapGroup(boolean ldapGroup) {
		boolean oldVal = this.ldapGroup;
		this.ldapGroup = ldapGroup;
		firePropertyChange(ldapKey, oldVal, this.ldapGroup);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_USERGROUP;
	}

	public BaseRole getManagementRole() {
		return managementRole;
	}

	public void setManagementRole(BaseRole managementRole) {
		if (managementRole == null)
			return;

		BaseRole old = this.managementRole;
		this.managementRole = managementRole;
		firePropertyChange(ATTRIBUTE_MANAGEMENT_ROLE, old, this.managementRole);
	}

	public List<UserRoleSystemMapping> getSystemProfileRoles() {
		return new ArrayList<UserRoleSystemMapping>(systemProfileRoles);
	}

	// Filters the copied list with isMappingFor and passes each match to addSubConfig before
	// returning it.
	public List<UserRoleSystemMapping> getSystemProfileRoles(LiveSessionReference session, String systemID) {
		List<UserRoleSystemMapping> result = new ArrayList<UserRoleSystemMapping>(0);
		for (UserRoleSystemMapping mapping : getSystemProfileRoles()) {
			if (mapping.isMappingFor(session, systemID)) {
				addSubConfig(mapping);
				result.add(mapping);
			}
		}
		return result;
	}

	// There is no duplicate check, so the same mapping can be added twice; remove then takes out
	// one occurrence.
	public void addSystemProfileRole(UserRoleSystemMapping systemProfileRole) {
		if (systemProfileRole == null)
			return;

		addSubConfig(systemProfileRole);
		systemProfileRoles.add(systemProfileRole);
		firePropertyChange(MEMENTO_TYPE_SYSTEM_ROLES, null, systemProfileRoles);
	}

	public void removeSystemProfileRole(UserRoleSystemMapping systemProfileRole) {
		if (systemProfileRole == null)
			return;

		removeSubConfig(systemProfileRole);
		systemProfileRoles.remove(systemProfileRole);
		firePropertyChange(MEMENTO_TYPE_SYSTEM_ROLES, null, systemProfileRoles);
	}

	// Unregisters every mapping as a sub-config, then empties the list; no property change is
	// fired.
	public void clearSystemProfileRoles() {
		for (UserRoleSystemMapping mapping : systemProfileRoles) {
			removeSubConfig(mapping);
		}
		systemProfileRoles.clear();
	}

	public List<DashboardPermissionMapping> getDashboardPermissions() {
		return new ArrayList<DashboardPermissionMapping>(dashboardPermissions);
	}

	public void addDashboardPermission(DashboardPermissionMapping permission) {
		if (permission == null)
			return;

		addSubConfig(permission);
		dashboardPermissions.add(permission);
		firePropertyChange(MEMENTO_TYPE_DASHBOARD_PERMISSIONS, null, dashboardPermissions);
	}

	public void removeDashboardPermission(DashboardPermissionMapping permission) {
		if (permission == null)
			return;

		removeSubConfig(permission);
		dashboardPermissions.remove(permission);
		firePropertyChange(MEMENTO_TYPE_DASHBOARD_PERMISSIONS, null, dashboardPermissions);
	}

	// Same pattern as clearSystemProfileRoles: mappings are unregistered and no event fires.
	public void clearDashboardPermissions() {
		for (DashboardPermissionMapping mapping : dashboardPermissions) {
			removeSubConfig(mapping);
		}
		dashboardPermissions.clear();
	}

	// A matching management role is swapped for a new guest role without an event. The loop runs
	// over a copy, so removeSystemProfileRole can shrink the real list during iteration.
	public void removeRole(BaseRole role) {
		if (role == null) {
			return;
		}

		if (role.equals(managementRole)) {
			managementRole = BaseRole.newGuestRole();
		}

		for (UserRoleSystemMapping mapping : getSystemProfileRoles()) {
			if (role.equals(mapping.getRole())) {
				removeSystemProfileRole(mapping);
			}
		}
	}

	// Uses the name alone, matching equals; UserDataConfig relies on this to find duplicate and
	// member groups.
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserGroup rhs = (UserGroup) obj;
		return ((name.equals(rhs.name)));
	}

	// The name is assigned directly, without an event, and defaults to "". The other scalars go
	// through setters and use current values as defaults, so missing attributes keep the current
	// state. Without a role provider the role is kept, and a null from getRole is ignored by
	// setManagementRole. Both mapping lists are cleared before they are refilled, so a restore
	// replaces the lists rather than adding to them.
	public void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface cache)
			throws IllegalArgumentException {
		// read in name
		name = mi.getString(ATTRIBUTE_NAME, "");

		setDescription(mi.getString(descriptionKey, getDescription()));
		setLdapGroup(mi.getBoolean(ldapKey, isLdapGroup()));
		setEditable(mi.getBoolean(isEditableKey, isEditable()));

		// read in management role
		String roleName = mi.getString(ATTRIBUTE_MANAGEMENT_ROLE, null);
		UserRoleProviderInterface roleProvider = cache.getAttribute(UserRoleProviderInterface.class);
		if (roleProvider != null) {
			setManagementRole(roleProvider.getRole(roleName));
		}

		clearSystemProfileRoles();
		MementoInterface[] psystemRoles = mi.getChildren("systemrole");
		if (psystemRoles != null){
			for (MementoInterface psm : psystemRoles) {
				addSystemProfileRole(cache.restoreObjectState(psm, new UserRoleSystemMapping()));
			}			
		}

		// read in permissions
		clearDashboardPermissions();
		MementoInterface[] permissions = mi.getChildren("dashboardpermission");
		if (permissions != null){
			for (MementoInterface permissionMemento : permissions) {
				addDashboardPermission(cache.restoreObjectState(permissionMemento,
						new DashboardPermissionMapping()));
			}			
		}
	}

	// The management role is saved by name only. Each mapping is written as a child through the
	// cache, in list order.
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(ATTRIBUTE_NAME, getName());
		memento.putString(descriptionKey, getDescription());
		memento.putBoolean(ldapKey, isLdapGroup());
		memento.putBoolean(isEditableKey, isEditable());

		memento.putString(ATTRIBUTE_MANAGEMENT_ROLE, getManagementRole().getName());

		for (UserRoleSystemMapping secondaryRole : getSystemProfileRoles()) {
			cache.addMementoChild(memento, secondaryRole);
		}

		for (DashboardPermissionMapping permission : getDashboardPermissions()) {
			cache.addMementoChild(memento, permission);
		}
	}

	// A null varargs array gives false. Otherwise the check is left to the management role.
	public boolean hasPermission(Permission... permission) {
		if (permission == null) {
			return false;
		}
		return managementRole.hasPermission(permission);
	}

	// Starts with null and takes each matching mapping's permission whenever
	// isEqualOrHigher(current, candidate) holds. It returns null when no mapping matches, for
	// example when the group has no dashboard permissions at all.
	public DashboardPermissionMapping.DashboardPermission getHighestDashboardPermission(String dashboard) {
		DashboardPermissionMapping.DashboardPermission permission = null;

		for (DashboardPermissionMapping mapping : getDashboardPermissions()) {
			if (mapping.isMappingFor(dashboard)) {
				DashboardPermissionMapping.DashboardPermission otherPermission = mapping.getPermission();
				if (DashboardPermissionMapping.DashboardPermission.isEqualOrHigher(permission, otherPermission)) {
					permission = otherPermission;
				}
			}
		}
		return permission;
	}

	public boolean isEditable() {
		return editable;
	}

	// Unlike the other setters, this fires no property change.
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	// Adds the management role's own print output after the group's name and identity hash.
	public String print() {
		StringBuilder sb = new StringBuilder("\nUserGroup: ");
		sb.append(this.name);
		sb.append("@");
		sb.append(System.identityHashCode(this));

		sb.append("\n  ManagementRole: ");
		sb.append(this.managementRole.print());
		return sb.toString();
	}

	// Uses commons-lang MULTI_LINE_STYLE. The systemProfileRoles list is left out, and
	// dashboardPermissions is appended with fullDetail false, so only a size summary appears, not
	// the mappings themselves.
	@Override
	public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("name", name)
            .append("description", description)
            .append("isLdapGroup", ldapGroup)
            .append("isEditable", editable)
            .append("managementRole", managementRole)
            .append("dashboardPermissions", dashboardPermissions, false)
            .toString();
    }
}
