/*
 * Wraps a UserPermissionConfig and gives a filtered view of users and user groups, hiding the
 * group names that a LicenseResult reports as hidden. The constructor fixes the hidden set once:
 * it is empty when there is no license result, or when the session user belongs to one of those
 * hidden groups. The Visible methods apply that filter, and a user counts as visible only if all
 * of their groups are visible. The other methods pass straight through to the wrapped config
 * without filtering, so getUserGroup, getUserGroupNameList and getUserNameList still return hidden
 * entries.
 */
package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for checking license and processing roles and user
 * groups returned by {@link UserPermissionConfig} and returns a limited view of
 * the user permission config.
 * 
 */
public class UserPermissionConfigWrapper implements UserGroupProviderInterface, UserRoleProviderInterface {

	/**
	 * The wrapped config; the add and remove calls change it directly, so those edits are seen by
	 * anything else holding the same config.
	 */
	final UserPermissionConfig config;

	/**
	 * Group names to hide, fixed in the constructor; an empty set means nothing is filtered.
	 */
	final Set<String> hiddenUserGroups;
	
	final String userId;

	/**
	 * Constructor, creates a wrapper for the user permission configuration.
	 * 
	 * @param config
	 *            the config to be wrapped
	 * @param licenseResults
	 *            license information
	 * @param userId
	 *            user Id from the session; no user group is hidden if this
	 *            user is a member of a hidden user group, may be <code>null</code>
	 */
	public UserPermissionConfigWrapper(UserPermissionConfig config, LicenseResult licenseResults, String userId){
		this.config = config;
		Set<String> licenseHiddenUserGroups;
		if (licenseResults == null) {
			licenseHiddenUserGroups = Collections.emptySet();
		} else {
			licenseHiddenUserGroups = licenseResults.getHiddenUserGroups();
		}

		// Example: the license hides {"A"}. If the session user is in "A", the flag turns false
		// and nothing is hidden. If they are only in "B", "A" stays hidden.
		boolean useLicenseFilter = true;
		// The lookup is skipped when there is no session user or nothing is hidden. The user id is
		// matched case-insensitively by getUserDataConfig.
		if (userId != null && !licenseHiddenUserGroups.isEmpty()) {
			UserDataConfig userDataConfig = this.config.getUserDataConfig(userId);
			// only hide user group if the user is not part of it
			if (userDataConfig != null) {
				for (UserGroup userGroup : userDataConfig.getUserGroups()) { 
					if (licenseHiddenUserGroups.contains(userGroup.getName())) {
						useLicenseFilter = false;
						break;
					}
				}
			}
		}
		if (useLicenseFilter) {
			this.hiddenUserGroups = licenseHiddenUserGroups;
		} else {
			this.hiddenUserGroups = Collections.emptySet();
		}
		this.userId = userId;
	}

    public BaseRole getUserRole() {
        return this.config.getUserRole();
    }

    public BaseRole getPowerUserRole() {
        return this.config.getPowerUserRole();
    }

	public void incrementRuntimeRevision() {
		config.incrementRuntimeRevision();
	}

	public UserPermissionConfig getConfig() {
		return config;
	}

	public LdapConfig getLdapConfig() {
		return config.getLdapConfig();
	}

	public PasswordComplexityConfig getPasswordComplexityConfig() {
		return config.getPasswordComplexityConfig();
	}

	public List<BaseRole> getRoleList() {
		return config.getRoleList();
	}

	public void addRole(BaseRole role) {
		config.addRole(role);
	}

	public void removeRole(BaseRole role) {
		config.removeRole(role);
	}

	public List<String> getRoleNameList() {
		return config.getRoleNameList();
	}

	public void addUserGroup(UserGroup userGroup) {
		config.addUserGroup(userGroup);
	}
	
	/**
	 * Reads the config's own group collection, not a copy, and includes hidden groups.
	 */
	public List<String> getUserGroupNameList() {
		List<String> names = new ArrayList<>();
		for (UserGroup group : config.getUserGroups()) {
			names.add(group.getName());
		}
		return names;
	}

    public void addUserData(UserDataConfig userData) {
        config.addUserData(userData);
    }
    
    public UserDataConfig createDefaultUserDataConfig(UserGroup ug) {
		return config.createDefaultUserDataConfig(ug);
	}

    /**
     * Returns every user id, with no visibility filter.
     */
    public List<String> getUserNameList() {
		List<String> names = new ArrayList<>();
		for (UserDataConfig user : config.getUsers()) {
			names.add(user.getUserId());
		}
		return names;
	}

	@Override
	public UserGroup getUserGroup(String name) {
		return config.getUserGroup(name);
	}

	public void removeUserData(UserDataConfig userData) {
		config.removeUserData(userData);
	}

	public Set<Permission> getAvailablePermissions() {
		return config.getAvailablePermissions();
	}

	public UserGroup createDefaultUserGroup() {
		return config.createDefaultUserGroup();
	}

	@Override
	public BaseRole getRole(String name) {
		return config.getRole(name);
	}

	public void removeUserGroup(UserGroup userGroup) {
		config.removeUserGroup(userGroup);
	}

	/**
	 * Returns null when the name is unknown or when the user is in any hidden group. The name
	 * match ignores case.
	 */
	public UserDataConfig getVisibleUserDataConfig(String userName) {
		UserDataConfig userDataConfig = config.getUserDataConfig(userName);
		if (isUserVisible(userDataConfig)) {
			return userDataConfig;
		}
		return null;
	}

	public List<UserDataConfig> getVisibleUserList() {
		List<UserDataConfig> visibleuUsers = new ArrayList<>();
		for (UserDataConfig user : config.getUsers()) {
			if (isUserVisible(user)) {
				visibleuUsers.add(user);
			}
		}
		return visibleuUsers;
	}

	/**
	 * The group name must match exactly, case included; a hidden group gives null.
	 */
	public UserGroup getVisibleUserGroup(String userGroupName) {
		UserGroup userGroup = config.getUserGroup(userGroupName);
		if (isGroupVisible(userGroup)) {
			return userGroup;
		}
		return null;
	}

	public List<UserGroup> getVisibleUserGroupList() {
		List<UserGroup> groups = new ArrayList<>();
		for (UserGroup userGroup : config.getUserGroups()) {
			if (isGroupVisible(userGroup)) {
				groups.add(userGroup);
			}
		}
		return groups;
	}

	/**
	 * A null group counts as not visible, so a failed lookup also yields null.
	 */
	private boolean isGroupVisible(UserGroup group) {
		return group != null && !hiddenUserGroups.contains(group.getName());
	}

	/**
	 * Example: with {"A"} hidden, a user in {"B","A"} is hidden. A user in no group is visible,
	 * because the loop never rejects them.
	 */
	private boolean isUserVisible(UserDataConfig user) {
		if (user == null) {
			return false;
		}
		for (UserGroup group : user.getUserGroups()) {
			if (!isGroupVisible(group)) {
				return false; 
			}
		}
		
		return true;
	}

}
