package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.security.userroles.AdministratorRole;
import com.dynatrace.diagnostics.server.shared.security.userroles.GuestRole;
import com.dynatrace.diagnostics.server.shared.security.userroles.NoPermissionRole;
import com.dynatrace.diagnostics.server.shared.security.userroles.PowerUserRole;
import com.dynatrace.diagnostics.server.shared.security.userroles.UserRole;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A role is identified only by its id: equals, hashCode and compareTo ignore description and
 * permissions.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class BaseRole extends AbstractEditableConfig implements Comparable<BaseRole> {
	public static final String MEMENTO_TYPE_ROLE = "role";
	
	private static final String EMPTY = "";
	
	protected String userRoleId = EMPTY;
	protected String userRoleDesc = EMPTY;
    /**
     * Being a set, permissions hold no duplicates and have no defined order.
     */
    protected Set<Permission> permissions = new HashSet<Permission>(0);

	/**
	 * the attribute name
	 */
	public static final String ATTRIBUTE_NAME = "name";
	/**
	 * the attribute description
	 */
	private static final String ATTRIBUTE_DESCRIPTION = "description";
	/**
	 * the member for permissions
	 */
	public static final String MEMENTO_TYPE_PERMISSIONS = "permissions";

	public BaseRole() {
		this(EMPTY);
	}
	
	/**
	 * @param roleName
	 */
	public BaseRole(String roleName) {
		this(roleName, EMPTY);
	}

    /**
     * @param userRoleId
     * @param userRoleDesc
     */
	protected BaseRole(String userRoleId, String userRoleDesc) {
		this.userRoleId = userRoleId;
		this.userRoleDesc = userRoleDesc;
	}
	
	/**
	 * The name defaults to null when absent, so a memento without a name makes createRole throw
	 * IllegalArgumentException. The description is not read.
	 */
	public static BaseRole createRole(MementoInterface memento) throws IllegalArgumentException, IllegalStateException {
		String roleRole = memento.getString(ATTRIBUTE_NAME, null);
		return createRole(roleRole, EMPTY);
	}

	
	public static BaseRole createRole(String roleName,String description) throws IllegalArgumentException, IllegalStateException {
		if (roleName == null || roleName.isEmpty()) {
			throw new IllegalArgumentException("User role id is invalid");
		}

		// The five built-in names match exactly and case-sensitively, and return subclasses
		// without default permissions. They ignore the description; any other name becomes a plain
		// BaseRole carrying it.
		if ("Administrator".equals(roleName)) {
			return newAdministratorRole();
		} else if ("PowerUser".equals(roleName)) {
			return newPowerUserRole();
		} else if ("User".equals(roleName)) {
			return newUserRole();
		} else if ("Guest".equals(roleName)) {
			return newGuestRole();
		} else if ("No Permission".equals(roleName)) {
			return newNoPermissionRole();
		} else {
			return new BaseRole(roleName, description);
		}
	}

	/**
	 * Creates an administrator role with its default permissions.
	 *
	 * @return new {@link AdministratorRole}
	 */
	static AdministratorRole createAdministratorRole() {
		// Unlike newAdministratorRole, this also applies the defaults, passing null as there is no
		// base role.
		AdministratorRole role = newAdministratorRole();
		((BaseRole) role).setDefaultPermissions(null);
		return role;
	}

	static AdministratorRole newAdministratorRole() {
		return new AdministratorRole();
	}

	static PowerUserRole newPowerUserRole() {
		return new PowerUserRole();
	}

	static UserRole newUserRole() {
		return new UserRole();
	}

	static GuestRole newGuestRole() {
		return new GuestRole();
	}

	static NoPermissionRole newNoPermissionRole() {
		return new NoPermissionRole();
	}

	static BaseRole createRoleWithId(String userRoleId) {
		return createRole(userRoleId, EMPTY);
	}
	
    /**
     * Returns a copy of permissions of the user role. Changes will not be stored in the user role.
     * 
     * @return
     */
    public List<Permission> getPermissionList() {
        return new ArrayList<Permission>(permissions);
    }
    
    /**
     * Replaces the current permissions with the specified collection.
     * 
     * @param permissions
     */
    public void setPermissions(Collection<Permission> permissions) {
		// The set is cleared before adding, so a null collection throws after the old permissions
		// are gone. Null elements are added here, unlike in addPermissions.
		this.permissions.clear();
		this.permissions.addAll(permissions);
		// The event carries the caller's collection, not the stored set.
		firePropertyChange(MEMENTO_TYPE_PERMISSIONS, null, permissions);
	}

	/**
	 * Hook for subclasses to fill in defaults. The argument is the next lower default role whose
	 * permissions are passed on, or null.
	 */
	protected void setDefaultPermissions(BaseRole baseUserRole) {
		// nothing to do
	}
    
    /**
     * Adds the given permission to the user role.
     * 
     * @param permission
     */
    public void addPermission(Permission permission) {
   		addPermissionInternal(permission);
    }

	public final void addPermissionInternal(Permission permission) {
		if (permission == null) {
			return; // if the given permission is null, nothing is done at all
		}
		this.permissions.add(permission);
		firePropertyChange(MEMENTO_TYPE_PERMISSIONS, null, this.permissions);
	}

    /**
     * Adds all non-null permissions contained in the given collection to the user role.
     * 
     * @param permissions
     */
    public void addPermissions(Collection<Permission> permissions) {
		if (permissions == null) {
			return; // if the given collection is null, nothing is done at all
		}
		for (Permission permission : permissions) {
			if (permission != null) {
				this.permissions.add(permission);
			}
		}
		// Fires even when nothing was added, e.g. for an empty or all-null collection.
		firePropertyChange(MEMENTO_TYPE_PERMISSIONS, null, permissions);
	}

    /**
     * Removes the given permission from the user role.
     * 
     * @param permission
     */
	public void removePermission(Permission permission) {
		if (permission == null) {
			return; // if the given permission is null, nothing is done at all
		}
		this.permissions.remove(permission);
		firePropertyChange(MEMENTO_TYPE_PERMISSIONS, null, this.permissions);
	}

	public void clearPermissions() {
		this.permissions.clear();
		firePropertyChange(MEMENTO_TYPE_PERMISSIONS, null, this.permissions);
	}

	@Override
	public int hashCode() {
		// Only the id is hashed, matching equals. setName changes the hash, so a role must not be
		// renamed while held in a hash-based collection.
		return userRoleId.hashCode();
	}

	@Override
	public String toString() {
		return userRoleId;
	}

	/**
	 * Returns the name of the user role.
	 * 
	 * @return
	 */
	public String getName() {
		return userRoleId;
	}

	/**
	 * Name of the user role.
	 * 
	 * @param userRoleId
	 */
	public void setName(String userRoleId) {
		String oldValue = this.userRoleId;
		this.userRoleId = userRoleId;
		firePropertyChange(ATTRIBUTE_NAME, oldValue, this.userRoleId);
	}

	/**
	 * Returns the description of the user role.
	 * 
	 * @return
	 */
	public String getDescription() {
		return userRoleDesc;
	}

	/**
	 * A description for that role.
	 * 
	 * @param userRoleDesc
	 */
	public void setDescription(String userRoleDesc) {
		if (userRoleDesc == null) {
			userRoleDesc = EMPTY;
		}
		String oldValue = this.userRoleDesc;
		this.userRoleDesc = userRoleDesc;
		firePropertyChange(ATTRIBUTE_DESCRIPTION, oldValue, this.userRoleDesc);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Classes must match, so an AdministratorRole never equals a plain BaseRole with the same
		// id.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return this.userRoleId.equals(((BaseRole) obj).userRoleId);
	}

	
	/**
	 * Compares the user role with the specified one alphabetically by means of
	 * the id.
	 * 
	 * @param o
	 * @return
	 */
	@Override
	public int compareTo(BaseRole o) {
		return this.userRoleId.compareTo(o.userRoleId);
	}
	

	/**
	 * Creates the default user roles with their default permissions.
	 * 
	 * @return
	 */
	public static Collection<BaseRole> createDefaultUserRoles() {
		ArrayList<BaseRole> roles = new ArrayList<BaseRole>();

		// The defaults are set bottom-up, because userRole is derived from guestRole and
		// powerUserRole from userRole.
		BaseRole adminRole = new AdministratorRole();
		adminRole.setDefaultPermissions(null);
		
		BaseRole noPermissionRole = new NoPermissionRole();
		noPermissionRole.setDefaultPermissions(null);
		
		BaseRole guestRole = new GuestRole();
		guestRole.setDefaultPermissions(null);

		BaseRole userRole = new UserRole();
		userRole.setDefaultPermissions(guestRole);
		

		BaseRole powerUserRole = new PowerUserRole();
		powerUserRole.setDefaultPermissions(userRole);

		// The returned order is administrator, power user, user, guest, no permission.
		roles.add(adminRole);
		roles.add(powerUserRole);
		roles.add(userRole);
		roles.add(guestRole);
		roles.add(noPermissionRole);
		return roles;
	}

	
	/**
	 * Migrates permissions of the default roles (PowerUser, User and Guest).
	 * The given roles parameter can also contain other 
	 * custom made roles (these won't be modified).
	 * 
	 * @param roles
	 * 		current list of roles
	 * @param loadedVersion
	 * 	    the version of the data files loaded, it will be needed to find the appropriate migrations
	 * @return	true if at least one of the default roles was modified
	 */
	public static boolean migrateDefaultRoles(List<BaseRole> roles, Version loadedVersion) {
		//identify roles
		BaseRole guest = null;
		BaseRole user = null;
		BaseRole powerUser = null;
		
		// If a name occurs more than once, the last match wins.
		for (BaseRole role : roles) {
			if ("Guest".equals(role.getName())) {
				guest = role;
				continue;
			}
			if ("User".equals(role.getName())) {
				user = role;
				continue;
			}
			if ("PowerUser".equals(role.getName())) {
				powerUser = role;
				continue;
			}
		}

		//migrate guest
		List<Permission> modifications = new ArrayList<Permission>();
		// Migration results accumulate up the chain, so the order guest, user, power user matters.
		// Example: guest gains [A] and user gains [B]. Then user also gets A, and power user gets
		// A and B before its own migration.
		if (guest != null) {
			modifications.addAll(guest.migrate(loadedVersion));
		}
		
		//migrate user
		if (user != null) {
			user.addPermissions(modifications);
			modifications.addAll(user.migrate(loadedVersion));
		}
		
		//migrate powerUser
		if (powerUser != null) {
			powerUser.addPermissions(modifications);
			modifications.addAll(powerUser.migrate(loadedVersion));
		}
		
		// True whenever any migrate call returned entries, even if those permissions were already
		// present.
		return (modifications.size() > 0); //return true if there was at least one change
	}
	
	public List<Permission> migrate(Version loadedVersion) {
		// base role does not need migration
		return Collections.emptyList();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ROLE;
	}

	@Override
	public void saveState(MementoInterface state, MementoCacheInterface mementoCache) {
		state.putString(ATTRIBUTE_NAME, userRoleId);
		state.putString(ATTRIBUTE_DESCRIPTION, userRoleDesc);
		// No permissions child is written for an empty set. Restoring such a state leaves the
		// current permissions untouched.
		if (permissions != null && !permissions.isEmpty()) {
			MementoInterface permissionsMemento = state
					.createChild(MEMENTO_TYPE_PERMISSIONS);
			for (Permission p: permissions) {
				mementoCache.addMementoChild(permissionsMemento, p);
			}
		}
	}

	protected void restoreValidatedState(MementoInterface state,
			StatefulObjectCacheInterface objectStateCache) {
		// Absent attributes keep the current values.
		userRoleId = state.getString(ATTRIBUTE_NAME,userRoleId);
		userRoleDesc = state.getString(ATTRIBUTE_DESCRIPTION,userRoleDesc);
		
		MementoInterface pMemento = state.getChild(MEMENTO_TYPE_PERMISSIONS);
		if (pMemento != null) {
			// Only children named "permission" are read.
			MementoInterface[] permissionMementos = pMemento.getChildren("permission");
			if (permissionMementos != null && permissionMementos.length > 0) {
				ArrayList<Permission> loaded = new ArrayList<Permission>(permissionMementos.length);
				for (MementoInterface m : permissionMementos) {
					// A permission that fails to load is dropped instead of failing the whole
					// role.
					try {
						Permission permission = Permission.getPermission(m);
						permission = objectStateCache.restoreObjectState(m, permission);
						loaded.add(permission);
					} catch (Exception e) {
						// skip corrupted permission
					}
				}
				// If children existed but all failed, this clears the permissions.
				setPermissions(loaded);
			} 
		}
	}
	
	public boolean hasPermission(Permission ... p){
		return Permission.hasPermission(permissions, p);
	}

	public String print() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nRole: ").append(userRoleId);
		// The identity hash tells apart distinct instances with the same id.
		sb.append("@").append(System.identityHashCode(this));
		sb.append("\n  Permissions: ");
		for (Permission permission : getPermissionList()) {
			sb.append(permission.getId()).append(", ");
		}
		return sb.toString();
	}

	@Override
	public BaseRole clone() {
		return (BaseRole) super.clone();
	}
}
