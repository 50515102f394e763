package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.security.userroles.AdministratorRole;
import com.dynatrace.diagnostics.server.shared.security.userroles.NoPermissionRole;
import com.dynatrace.diagnostics.server.shared.security.userroles.UneditableRoleInterface;
import com.dynatrace.diagnostics.server.shared.security.userroles.UserRole;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains the permission data of the server: default and custom permissions,
 * user roles, user groups, users, the ldap configuration and the password
 * complexity configuration.
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class UserPermissionConfig extends AbstractEditableConfig implements UserGroupProviderInterface, UserRoleProviderInterface {

	// Shared by all instances; only used to log role entries that fail to restore.
	private static Logger logger = Logger.getLogger(UserPermissionConfig.class.getName());

	// Memento element names: saveState writes them and restoreValidatedState reads them, so
	// renaming one makes existing saved state unreadable.
	public static final String MEMENTO_TYPE_SECURITYCONTEXT = "securitycontext";
	public static final String MEMENTO_TYPE_ROLES = "roles";
	public static final String MEMENTO_TYPE_USERS = "users";
	public static final String MEMENTO_TYPE_GROUPS = "groups";
	public static final String MEMENTO_TYPE_AUTHENTICATION = "authentication";
	public static final String MEMENTO_TYPE_LDAP = "ldap";
	public static final String MEMENTO_TYPE_PASSWORD_COMPLEXITY = "pwdcomplexity";

	public static final String defaultId = "";

	// Standard port for plain LDAP.
	public static final int LDAP_PORT_DEFAULT = 389;
	public static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * The list of "core" permissions.
	 */
	private Set<Permission> defaultPermissions;

	/**
	 * The list of custom permissions.
	 */
	private Set<Permission> customPermissions;

	/**
	 * The list of all users.
	 */
	private Set<UserDataConfig> users;

	/**
	 * The list of all user groups.
	 */
	private Set<UserGroup> userGroups;

	/**
	 * List of user roles.
	 */
	private Set<BaseRole> roles;

	/** Configuration for external ldap server. */
	private LdapConfig ldapConfig = null;

	/** Configuration for checking password complexity. */
	private PasswordComplexityConfig passwordComplexityConfig = null;

	/**
	 * Creates a configuration with the default user roles.
	 */
	public UserPermissionConfig(Collection<Permission> defaultPermissions) {
		// Starts with the roles from BaseRole.createDefaultUserRoles(), so role lookups such as
		// getUserRole can find a match.
		this(defaultPermissions, BaseRole.createDefaultUserRoles());
	}

	/**
	 * Creates a configuration with the given initial roles.
	 */
	public UserPermissionConfig(Collection<Permission> defaultPermissions, Collection<BaseRole> initialRoles) {
		this(defaultPermissions, null, initialRoles, false);
	}

	public UserPermissionConfig(Collection<Permission> defaultPermissions, boolean addCustomPermission) {
		this(defaultPermissions, null, BaseRole.createDefaultUserRoles(), addCustomPermission);
	}

	/**
	 * Constructor for a pre-existing Collection of permissions.
	 */
	public UserPermissionConfig(Collection<Permission> defaultPermissions, Collection<Permission> customPermissions, List<BaseRole> initialRoles) {
		this(defaultPermissions, customPermissions, initialRoles, false);
	}

	/**
	 * Constructor for a pre-existing Collection of permissions.
	 */
	public UserPermissionConfig(Collection<Permission> defaultPermissions, Collection<Permission> customPermissions, Collection<BaseRole> initialRoles, boolean addCustomPermission) {
		// Every collection is a new set owned by this config, so later changes to the passed
		// collections do not reach it. Null arguments give empty sets.
		this.customPermissions = new HashSet<>();
		if (customPermissions != null) {
			this.customPermissions.addAll(customPermissions);
		}
		if (defaultPermissions == null) {
			this.defaultPermissions = new HashSet<>();
		} else {
			this.defaultPermissions = new HashSet<>(defaultPermissions);
		}
		users = new HashSet<>();
		userGroups = new HashSet<>();
		// Insertion-ordered so getRoleList, getRoleNameList and saveState list roles in a stable
		// order.
		this.roles = new LinkedHashSet<>();
		if (initialRoles != null) {
			for (BaseRole r : initialRoles) {
				// Rule kept throughout the class: every stored role, user, group, LDAP config and
				// password complexity config is also registered as a sub-config. Removals and
				// replacements unregister the old element first.
				addSubConfig(r);
			}
			this.roles.addAll(initialRoles);
		}
		ldapConfig = new LdapConfig();
		addSubConfig(ldapConfig);
		passwordComplexityConfig = new PasswordComplexityConfig();
		addSubConfig(passwordComplexityConfig);
	}
	
	public void addCustomPermission(Permission permission) {
		this.customPermissions.add(permission);
	}

	public void addCustomPermissions(Collection<Permission> customPermissions) {
		this.customPermissions.addAll(customPermissions);
	}
	
	/**
	 * Returns the custom permissions.
	 */
	public Set<Permission> getCustomPermissions() {
		// Returns the internal set itself, so callers' changes alter this config;
		// getCustomPermissionList returns a copy.
		return this.customPermissions;
	}

	public List<Permission> getCustomPermissionList() {
		return new ArrayList<>(this.customPermissions);
	}
	
	/**
	 * Returns the default permissions.
	 */
	public Set<Permission> getDefaultPermissions() {
		return this.defaultPermissions;
	}

	/**
	 * Gets the default role for users.
	 * 
	 * @return default role for new users
	 */
	public BaseRole getDefaultRole() {
		// The default role is the configured "user" role, or the no-permission role if that cannot
		// be matched.
		return getUserRole();
	}

	/**
	 * Returns all the user permissions including default and custom permissions
	 */
	public Set<Permission> getAvailablePermissions() {
		Set<Permission> availablePermissions = new HashSet<>();
		availablePermissions.addAll(getDefaultPermissions());
		availablePermissions.addAll(getCustomPermissions());
		return availablePermissions;
	}

	/**
	 * Gets the list of all users.
	 * 
	 * @return list of users
	 */
	public List<UserDataConfig> getUserList() {
		return new ArrayList<>(users);
	}

	// Package-private live view, so the wrapper can iterate without copying; callers must not
	// modify it.
	Collection<UserDataConfig> getUsers() {
		return users;
	}

	/**
	 *
	 * @param userName
	 *            the identifier of the user, compared case insensitive.
	 * 
	 * @return the {@link UserDataConfig} if found otherwise null.
	 */
	public UserDataConfig getUserDataConfig(String userName) {
		// Linear scan over a copy. A null userName never matches, so it returns null. If two ids
		// differ only in case, which one wins depends on hash-set iteration order.
		for (UserDataConfig u : getUserList()) {
			if (u.getUserId().equalsIgnoreCase(userName)) {
				return u;
			}
		}
		return null;
	}

	public List<UserGroup> getUserGroupList() {
		return new ArrayList<>(userGroups);
	}

	Collection<UserGroup> getUserGroups() {
		return userGroups;
	}

	/**
	 * Returns the {@link UserGroup} with the specified name which is case sensitive.
	 * 
	 * @see #getUserGroupIgnoreCase(String)
	 */
	@Override
	public UserGroup getUserGroup(String name) {
		// A null name has no group, instead of failing in equals.
		if (name == null) {
			return null;
		}
		for (UserGroup ug : getUserGroupList()) {
			if (ug.getName().equals(name)) {
				return ug;
			}
		}
		return null;
	}

	/**
	 * Returns the {@link UserGroup} with the specified name which is case INsensitive.
	 * 
	 * @see #getUserGroup(String)
	 */
	public UserGroup getUserGroupIgnoreCase(String name) {
		if (name == null) {
			return null;
		}
		for (UserGroup ug : getUserGroupList()) {
			if (ug.getName().equalsIgnoreCase(name)) {
				return ug;
			}
		}
		return null;
	}

	/**
	 * Adds a user role.
	 * 
	 * @param role
	 *            the role to be added
	 */
	public void addRole(BaseRole role) {
		// Uneditable roles are silently ignored here. Null is also ignored.
		if ((role == null) || (role instanceof UneditableRoleInterface)) {
			return;
		}
		// An equal role is removed first because Set.add keeps the old element when an equal one
		// is present. This way the new instance, with its permissions, replaces it. It also moves
		// to the end of the insertion order.
		if (roles.contains(role)) {
			removeSubConfig(role);
			roles.remove(role);
		}
		addSubConfig(role);
		roles.add(role);
		firePropertyChange(MEMENTO_TYPE_ROLES, null, roles);
	}
	
	/**
	 * Gets all user roles.
	 * 
	 * @return the list of roles
	 */
	public List<BaseRole> getRoleList() {
		return new ArrayList<>(roles);
	}

	/**
	 * Gets a list of the name of all available user roles.
	 * 
	 * @return list of role names
	 */
	public List<String> getRoleNameList() {
		List<String> names = new ArrayList<>();
		for (BaseRole role : this.roles) {
			names.add(role.getName());
		}
		return names;

	}

	/**
	 * Gets the role information with the specified id.
	 * 
	 * @param roleId
	 * @return the role or the role without permissions if it cannot be found
	 * @see UserPermissionConfig#getRoleById(String)
	 */
	@Override
	public BaseRole getRole(String roleId) {
		return getRoleById(roleId);
	}

	/**
	 * The administrator with all permissions
	 */
	public AdministratorRole getSystemAdministratorRole() {
		// Builds a new administrator role on every call, independent of the roles stored in this
		// config.
		return BaseRole.createAdministratorRole();
	}

	public BaseRole getAdministratorRole() {
		// Matching goes through BaseRole.equals against a freshly built template.
		return getMatchingRole(BaseRole.newAdministratorRole());
	}

	public BaseRole getPowerUserRole() {
		return getMatchingRole(BaseRole.newPowerUserRole());
	}

	public BaseRole getUserRole() {
		return getMatchingRole(BaseRole.newUserRole());
	}

	public BaseRole getGuestRole() {
		return getMatchingRole(BaseRole.newGuestRole());
	}

	public NoPermissionRole getNoPermissionRole() {
		return (NoPermissionRole) getMatchingRole(BaseRole.newNoPermissionRole());
	}

	/**
	 * returns role matching the given id
	 * 
	 * @param id
	 *            of the role
	 * @return desired role, returns the role without permissions if role not found.
	 */
	public BaseRole getRoleById(String id) {
		// Matching depends on BaseRole.equals treating a role built from just an id as equal to
		// the stored role with that id.
		return getMatchingRole(BaseRole.createRoleWithId(id));
	}

	public boolean hasRole(String roleName) {
		for (BaseRole role : roles) {
			// Compares names case sensitively and returns only a flag; unlike getRoleById, it does
			// not go through BaseRole.equals.
			if (role.getName().equals(roleName)) {
				return true;
			}
		}
		return false;
	}

	// Returns a clone, so changing the result does not change the stored role. Changes take effect
	// only through addRole, which replaces the stored instance.
	private BaseRole getMatchingRole(BaseRole roleTemplate) {
		for (BaseRole role : this.roles) {
			if (role.equals(roleTemplate)) {
				return role.clone();
			}
		}
		// fall back to the role without permissions
		if (roleTemplate.equals(BaseRole.newNoPermissionRole())) {
			return roleTemplate;
		}
		return getNoPermissionRole();
	}

	/**
	 * Removes the role with the given name and removes it from all user groups.
	 * 
	 * @param role
	 *            to be removed
	 */
	public void removeRole(BaseRole role) {
		if (role == null) {
			return;
		}
		List<UserGroup> ugList = getUserGroupList();
		// Iterates a copy so roles can be removed inside the loop. Every role with the same name
		// is removed and taken out of every group, and each removal fires its own change event.
		for (BaseRole temp : getRoleList()) {
			if (temp.getName().equals(role.getName())) {
				removeSubConfig(temp);
				roles.remove(temp);
				for (UserGroup userGroup : ugList) {
					userGroup.removeRole(temp);
				}
				firePropertyChange(MEMENTO_TYPE_ROLES, null, roles);
			}
		}
	}

	/**
	 * Removes a user from the list.
	 * 
	 * @param userData
	 *            {@link UserDataConfig user} to be removed
	 */
	public void removeUserData(UserDataConfig userData) {
		// Iterates a copy so the set can be changed inside the loop.
		for (UserDataConfig temp : getUserList()) {
			if (temp.equals(userData)) {
				removeSubConfig(temp);
				users.remove(temp);
				firePropertyChange(MEMENTO_TYPE_USERS, null, users);
			}
		}
	}

	/**
	 * Adds a user to the user list.
	 * 
	 * @param userData
	 *            {@link UserDataConfig} to be added
	 */
	public void addUserData(UserDataConfig userData) {
		// Null or invalid users are dropped without notice.
		if (userData == null || !userData.isValid()) {
			return;
		}
		addSubConfig(userData);
		users.add(userData);
		firePropertyChange(MEMENTO_TYPE_USERS, null, users);
	}

	public void addUserGroup(UserGroup ug) {
		if (ug == null) {
			return;
		}
		addSubConfig(ug);
		userGroups.add(ug);
		firePropertyChange(MEMENTO_TYPE_GROUPS, null, userGroups);
	}

	public void removeUserGroup(UserGroup ug) {
		if (ug == null) {
			return;
		}
		// The group is removed from the set and from every user's membership. This keeps users
		// from referring to a group that no longer exists.
		removeSubConfig(ug);
		userGroups.remove(ug);
		firePropertyChange(MEMENTO_TYPE_GROUPS, null, userGroups);

		/**
		 * remove group from all users
		 */
		for (UserDataConfig user : getUserList()) {
			user.removeFromUserGroup(ug);
		}
	}

	/**
	 * Sets the ldap configuration.
	 * 
	 * @see #getLdapConfig()
	 * @param ldapConfig
	 *            ldap configuration for external ldap server
	 */
	public void setLdapConfig(LdapConfig ldapConfig) {
		// Null keeps the current config. The old config is unregistered before the new one is
		// registered, and the event carries both old and new values.
		if (ldapConfig == null) {
			return;
		}
		LdapConfig old = this.ldapConfig;
		removeSubConfig(old);
		this.ldapConfig = ldapConfig;
		addSubConfig(ldapConfig);
		firePropertyChange(MEMENTO_TYPE_AUTHENTICATION, old, this.ldapConfig);
	}

	/**
	 * Gets the ldap configuration.
	 * 
	 * @see #setLdapConfig(LdapConfig)
	 * @return the ldap configuration
	 */
	public LdapConfig getLdapConfig() {
		return ldapConfig;
	}

	public UserDataConfig createDefaultUserDataConfig() {
		return new UserDataConfig();
	}

	/**
	 * Creates a default {@link UserDataConfig} object. Based on the given {@link UserGroup}, the group membership information is initialized.
	 * 
	 */
	public UserDataConfig createDefaultUserDataConfig(UserGroup ug) {
		// The new user starts as a member of the given group.
		UserDataConfig defaultUser = createDefaultUserDataConfig();
		defaultUser.addToUserGroup(ug);
		return defaultUser;
	}

	public UserGroup createDefaultUserGroup() {
		// Default group: guest as management role, guest on all systems, and read access to all
		// dashboards.
		UserGroup defaultGroup = new UserGroup();
		BaseRole guestRole = getGuestRole();
		defaultGroup.setManagementRole(guestRole);
		defaultGroup.addSystemProfileRole(UserRoleSystemMapping.createMappingForAllSystems(guestRole));
		defaultGroup.addDashboardPermission(DashboardPermissionMapping.createMappingForAllDashboards(DashboardPermissionMapping.DashboardPermission.Read));
		return defaultGroup;
	}

	public UserGroup createSystemProfileUserGroup() {
		// Not editable: user management role, administrator on the user's own systems, guest on
		// all systems, and read access to all dashboards.
		UserGroup systemProfileGroup = new UserGroup();
		systemProfileGroup.setManagementRole(getUserRole());
		systemProfileGroup.addSystemProfileRole(UserRoleSystemMapping.createMappingForUserSystems(getAdministratorRole()));
		systemProfileGroup.addSystemProfileRole(UserRoleSystemMapping.createMappingForAllSystems(getGuestRole()));
		systemProfileGroup.addDashboardPermission(DashboardPermissionMapping.createMappingForAllDashboards(DashboardPermissionMapping.DashboardPermission.Read));
		systemProfileGroup.setEditable(false);
		return systemProfileGroup;
	}

	/**
	 * Sets the permissions list
	 * 
	 * @param permissions
	 *            the permission list that will be copied.
	 */
	public void setCustomPermissions(Set<Permission> permissions) {
		// Null is ignored. The contents are copied into the existing set, so sets already returned
		// by getCustomPermissions stay current.
		if (permissions == null) {
			return;
		}
		this.customPermissions.clear();
		this.customPermissions.addAll(permissions);
	}
	
	/**
	 * Sets the list of default permissions 
	 * @param permissions
	 */
	public void setDefaultPermissions(Set<Permission> permissions) {
		if (permissions == null) {
			return;
		}
		this.defaultPermissions.clear();
		this.defaultPermissions.addAll(permissions);
	}	

	/**
	 * Replaces the user list.
	 * 
	 * @param userList
	 */
	public void setUserList(List<UserDataConfig> userList) {
		// Null is ignored. Unlike setUserGroups, this fires no change event.
		if (userList == null) {
			return;
		}
		clearUsers();
		for (UserDataConfig user : userList) {
			addSubConfig(user);
		}
		this.users.addAll(userList);
	}

	/**
	 * Updates users based on passed user list.
	 */
	public void updateUsers(Collection<UserDataConfig> userList) {
		// A null userList throws NullPointerException. Passed users win over stored equal users,
		// because addAll keeps elements already present. Example: if the list holds a new instance
		// equal to a stored user "a", the new instance is kept.
		Set<UserDataConfig> usersSet = new HashSet<>(userList);
		usersSet.addAll(users);
		setUserList(new ArrayList<>(usersSet));
	}

	/**
	 * Replaces the user roles list.
	 * 
	 * @param roles
	 *            the new list of roles.
	 */
	public void setUserRoles(Set<BaseRole> roles) {
		// Null is ignored. Unlike addRole, this accepts uneditable roles and fires no change
		// event.
		if (roles == null) {
			return;
		}
		clearRoles();
		for (BaseRole role : roles) {
			addSubConfig(role);
		}
		this.roles.addAll(roles);
	}

	/**
	 * Replaces the user group list.
	 * 
	 * @param userGroups
	 *            the new list of user groups.
	 */
	public void setUserGroups(Set<UserGroup> userGroups) {
		if (userGroups == null) {
			return;
		}
		// The old groups are unregistered before the new ones are registered, so no stale
		// sub-configs remain.
		clearUserGroups();
		for (UserGroup userGroup : userGroups) {
			addSubConfig(userGroup);
		}
		this.userGroups.addAll(userGroups);

		firePropertyChange(MEMENTO_TYPE_GROUPS, null, userGroups);
	}

	/**
	 * removes all users
	 */
	private void clearUsers() {
		for (UserDataConfig user : users) {
			removeSubConfig(user);
		}
		users.clear();
	}

	private void clearRoles() {
		for (BaseRole role : roles) {
			removeSubConfig(role);
		}
		roles.clear();
	}

	private void clearUserGroups() {
		for (UserGroup userGroup : userGroups) {
			removeSubConfig(userGroup);
		}
		userGroups.clear();
	}

	// While restoring, this config serves as the group and role provider through the cache, so
	// nested objects can resolve names. Roles are restored before groups and groups before users,
	// so each section can see the entries restored before it.
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		cache.setAttribute(UserGroupProviderInterface.class, this);
		cache.setAttribute(UserRoleProviderInterface.class, this);
		{
			MementoInterface rolesMemento = memento.getChild(MEMENTO_TYPE_ROLES);
			if (rolesMemento != null) {
				MementoInterface roleMementos[] = rolesMemento.getChildren("role");
				if (roleMementos != null) {
					for (MementoInterface roleMem : roleMementos) {
						try {
							UserRole tmpRole = null;
							String name = roleMem.getString("name", null);
							BaseRole role;
							// A role that already exists keeps its class. It only takes its
							// permissions from the memento, and uneditable roles keep their own
							// permissions. Unknown names get a new role built from the memento.
							if (hasRole(name)) {
								// getRoleById returns a clone, so the changes below are stored
								// only by the following addRole.
								role = getRoleById(name);
								if (!(role instanceof UneditableRoleInterface)) {
									BaseRole baseRole = cache.restoreObjectState(roleMem, new BaseRole());
									role.setPermissions(baseRole.getPermissionList());
								}
							} else {
								role = cache.restoreObjectState(roleMem, BaseRole.createRole(roleMem));
							}

							addRole(role);
						} catch (IllegalStateException e) {
							logger.log(Level.WARNING, "Failed to read user role  -> " + e.getMessage());
						} catch (IllegalArgumentException e) {
							logger.log(Level.WARNING, "Failed to read user role type -> " + e.getMessage());
						}
					}
				}
			}
		}
		{
			MementoInterface groupsMemento = memento.getChild(MEMENTO_TYPE_GROUPS);
			if (groupsMemento != null) {
				MementoInterface groupChildren[] = groupsMemento.getChildren("group");
				if (groupChildren != null) {
					for (MementoInterface groupRef : groupChildren) {
						UserGroup user = cache.restoreObjectState(groupRef, new UserGroup());
						addUserGroup(user);
					}
				}
			}
		}
		{
			MementoInterface usersMemento = memento.getChild(MEMENTO_TYPE_USERS);
			if (usersMemento != null) {
				MementoInterface userChildren[] = usersMemento.getChildren("user");
				if (userChildren != null) {
					for (MementoInterface userRef : userChildren) {
						UserDataConfig user = cache.restoreObjectState(userRef, new UserDataConfig());
						addUserData(user);
					}
				}
			}
		}
		{
			MementoInterface authMemento = memento.getChild(MEMENTO_TYPE_AUTHENTICATION);
			if (authMemento != null) {
				MementoInterface ldapMemento = authMemento.getChild(MEMENTO_TYPE_LDAP);
				// The LDAP entry is nested under the authentication element, matching saveState.
				// The current config is passed as the object to restore into.
				setLdapConfig(cache.restoreObjectState(ldapMemento, ldapConfig));
			}
		}
		{
			MementoInterface passwordComplexityMemento = memento.getChild(MEMENTO_TYPE_PASSWORD_COMPLEXITY);
			if (null != passwordComplexityMemento) {
				setPasswordComplexityConfig(cache.restoreObjectState(passwordComplexityMemento, passwordComplexityConfig));
			}
		}

		// Unregistered again so the provider is only visible during this restore.
		cache.removeAttribute(UserGroupProviderInterface.class);
		cache.removeAttribute(UserRoleProviderInterface.class);
	}

	public PasswordComplexityConfig getPasswordComplexityConfig() {
		return passwordComplexityConfig;
	}

	public void setPasswordComplexityConfig(PasswordComplexityConfig passwordComplexityConfig) {
		if (null == passwordComplexityConfig) {
			return;
		}

		// Same replacement order as setLdapConfig: the old config is unregistered first, then the
		// new one is registered and the event fired.
		PasswordComplexityConfig old = this.passwordComplexityConfig;
		removeSubConfig(old);

		this.passwordComplexityConfig = passwordComplexityConfig;
		addSubConfig(this.passwordComplexityConfig);

		firePropertyChange(MEMENTO_TYPE_PASSWORD_COMPLEXITY, old, this.passwordComplexityConfig);
	}

	// Sections are looked up by name on restore, so the write order need not match the read order.
	@Override
	public void saveState(MementoInterface parent, MementoCacheInterface cache) {
		{
			GenericMemento rolesMemento = new GenericMemento(MEMENTO_TYPE_ROLES);
			for (BaseRole mail : getRoleList()) {
				cache.addMementoChild(rolesMemento, mail);
			}
			parent.addChild(rolesMemento);
		}
		{
			GenericMemento usersMemento = new GenericMemento(MEMENTO_TYPE_USERS);
			for (UserDataConfig user : getUserList()) {
				cache.addMementoChild(usersMemento, user);
			}
			parent.addChild(usersMemento);
		}
		{
			GenericMemento groupsMemento = new GenericMemento(MEMENTO_TYPE_GROUPS);
			for (UserGroup group : getUserGroupList()) {
				cache.addMementoChild(groupsMemento, group);
			}
			parent.addChild(groupsMemento);
		}

		{
			GenericMemento authMemento = new GenericMemento(MEMENTO_TYPE_AUTHENTICATION);
			authMemento.addChild(cache.saveObjectState(ldapConfig, MEMENTO_TYPE_LDAP));
			parent.addChild(authMemento);
		}
		{
			parent.addChild(cache.saveObjectState(passwordComplexityConfig, MEMENTO_TYPE_PASSWORD_COMPLEXITY));
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_SECURITYCONTEXT;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Copies start from empty default permissions and the default roles.
		return new UserPermissionConfig(null);
	}

	// Debug dump of roles, groups and users; set iteration order applies to groups and users.
	public String print() {
		StringBuilder builder = new StringBuilder("UserPermissionConfig:");
		builder.append("\nRoles:\n");
		for (BaseRole role : getRoleList()) {
			builder.append(role.print());
		}
		builder.append("\nUserGroups:\n");
		for (UserGroup userGroup : getUserGroupList()) {
			builder.append(userGroup.print());
		}
		builder.append("\nUsers:\n");
		for (UserDataConfig u : getUserList()) {
			builder.append(u.print());
		}
		return builder.toString();
	}

}
