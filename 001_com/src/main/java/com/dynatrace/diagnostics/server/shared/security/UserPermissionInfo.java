package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionChecker;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping.DashboardPermission;
import com.dynatrace.diagnostics.sdk.security.LicensePermission;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.shared.security.userroles.AdministratorRole;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class UserPermissionInfo implements DashboardPermissionChecker {

	/** The user's ID */
	private final String userId;
	/** The module that validated the user */
	private String loginModuleId = "<unknown>";
	/** The User Groups to which the user belongs */
	private Set<UserGroup> userGroups = new HashSet<UserGroup>();
	/** Not transferred by the serializers; used for license based permission checks */
	@IgnoredBySerializers
	private String licenseNumber = null;

	/**
	 * Constructor.
	 * 
	 * @param userId
	 *            The user's ID as String
	 * 
	 * @throws NullPointerException
	 *             If userId is null.
	 */
	public UserPermissionInfo(String userId) {
		Objects.requireNonNull(userId, "userId must not be null");
		// Lower-cased with a fixed locale so IDs compare the same on every machine; "Admin" and
		// "admin" become the same user.
		this.userId = userId.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Returns the user's ID
	 * 
	 * @return the user's ID
	 */
	public String getUserId() {
		return this.userId;
	}

	public void setUserGroups(Collection<UserGroup> userGroups) {
		// Replaces rather than merges; passing null leaves the user with no groups. Groups are
		// held in a set, so duplicates collapse.
		this.userGroups.clear();
		if (userGroups == null)
			return;
		this.userGroups.addAll(userGroups);
	}

	public void addUserGroup(UserGroup userGroup) {
		if (userGroup == null)
			return;
		userGroups.add(userGroup);
	}

	/**
	 * Returns the groups to which this user belongs
	 * 
	 * @return the UserGroups list
	 */
	public List<UserGroup> getUserGroups() {
		// Returns a copy, so callers cannot change the user's groups through it.
		return new ArrayList<UserGroup>(userGroups);
	}

	/**
	 * Checks, if this user has the administrator management role (to add/remove user groups
	 * manipulate user permissions, roles, etc..)
	 * 
	 * @return True, if the administrator management role has been found, false otherwise.
	 */
	public boolean hasAdministratorManagementRole() {
		if (isSystemUser())
			return true;

		for (UserGroup userGroup : userGroups) {
			BaseRole role = userGroup.getManagementRole();
			if (role instanceof AdministratorRole)
				return true;
		}
		return false;
	}

	/**
	 * Checks, if this user has the administrator system role (to configure the server)
	 * 
	 * @return True, if the administrator system role has been found, false otherwise.
	 */
	public boolean hasAdministratorSystemRole() {
		if (isSystemUser())
			return true;

		for (UserGroup userGroup : userGroups) {
			for (UserRoleSystemMapping sm : userGroup.getSystemProfileRoles()) {
				BaseRole role = sm.getRole();
				if (role instanceof AdministratorRole)
					return true;
			}
		}
		return false;
	}

	/**
	 * @return true if this user is inner user for system (system applications)
	 */
	public boolean isSystemUser() {
		// Always false in this class, so the shortcuts at the top of each check never fire here.
		return false;
	}
	
	/**
	 * Checks, if the user has the given permissions. Each permission needs to be assigned to a user
	 * group the user belongs to.
	 * 
	 * @param permission
	 *            The permissions on which the check will be performed. If null is passed the check
	 *            will always return false.
	 * @return True, if the user has the permissions, false otherwise.
	 */
	
	public boolean hasPermission(Permission... permission) {
		if (isSystemUser())
			return true;

		if (permission == null)
			return false;
		
		// The license is checked before the groups, so a permission the license denies stays
		// denied even if a group grants it.
		LicensePermission licensePermission = LicensePermission.getLicensePermission(licenseNumber);
		
		if (licensePermission != null && licensePermission.isDeniedPermission(permission))
			return false;
				
		// Every requested permission must be found, though each may come from a different group.
		// An empty array passes this loop.
		for (Permission perm : permission) {
			if (!hasPermissionInAnyGroup(perm)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if user has permission to access given session
	 */
	public boolean hasSystemPermission(SessionReference session, Permission... permission) {
		if (isSystemUser())
			return true;
		
		if (permission == null)
			return false;

		if (session == null)
			return false;
			
		// special handling of live sessions and dashboard in server profile list
		if (session.getType() == SessionType.live || session.getType() == SessionType.server) {

			LicensePermission licensePermission = LicensePermission.getLicensePermission(licenseNumber);
			if (licensePermission != null && licensePermission.isDeniedPermission(permission))
				return false;

			Set<Permission> permissions = collectSystemPermissions((LiveSessionReference) session);
			return Permission.hasPermission(permissions, permission);
		} else {
			// other session types are always permitted
			return true;
		}
	}
	
	@Override
	public boolean hasDashboardPermission(
			String dashboardName, String ownerUserId, DashboardPermission needed) {
		if (isSystemUser())
			return true;

		if (dashboardName == null)
			return false;

		// The owner gets any access, even when needed is null, because this test comes first. The
		// stored ID is lower case, hence the case-insensitive compare.
		if (ownerUserId != null && ownerUserId.equalsIgnoreCase(this.getUserId()))
			return true;

		if (needed == null)
			return false;

		// One group granting at least the needed level is enough; levels from different groups are
		// not combined.
		for (UserGroup group : this.getUserGroups()) {
			DashboardPermission availableForGroup = group.getHighestDashboardPermission(dashboardName);
			
			if (DashboardPermission.isEqualOrHigher(needed, availableForGroup))
				return true;
		}

		return false;
	}

	/**
	 * Helper method which checks, if any of the assigned user groups brings the given permission to
	 * the user.
	 * 
	 * @param permission
	 *            The permission to check.
	 * @return True, if there is at least one user group that has the given permission and the user
	 *         is assigned to this user group, otherwise false;
	 */
	private boolean hasPermissionInAnyGroup(Permission permission) {
		if (isSystemUser())
			return true;

		for (UserGroup userGroup : userGroups) {
			if (userGroup.hasPermission(permission))
				return true;
		}
		return false;
	}

	/**
	 * Collects all system permissions for specified live session.
	 * 
	 * @param session reference to the live session to check permissions for
	 * @return all available permissions for specified live session
	 */
	public Set<Permission> collectSystemPermissions(LiveSessionReference session) {
		// Union of the permissions of every role mapped to this session in any group; a null
		// session or session ID gives an empty set.
		HashSet<Permission> ret = new HashSet<Permission>();
		if (session == null)
			return ret;
		
		if (session.getUniqueSessionId() == null)
			return ret;
		
		for (UserGroup ug : this.getUserGroups()) {
			for (UserRoleSystemMapping sm : ug.getSystemProfileRoles(session, getUserId())) {
				ret.addAll(sm.getRole().getPermissionList());
			}
		}
		return ret;
	}

	/**
	 * Prints the user ID and the user groups with their details.
	 * 
	 * @return the printed text
	 */
	public String print() {
		StringBuilder sb = new StringBuilder("UserPermissionInfo: ");
		sb.append(getUserId());
		sb.append("\n");

		sb.append("UserGroups:\n");
		for (UserGroup g : getUserGroups()) {
			sb.append(g.print());
		}

		return sb.toString();
	}

	/**
	 * @return the loginModuleId
	 */
	public String getLoginModuleId() {
		return loginModuleId;
	}

	/**
	 * @param loginModuleId
	 *            the loginModuleId to set
	 */
	public void setLoginModuleId(String loginModuleId) {
		this.loginModuleId = loginModuleId;
	}

	/**
	 * Returns the names of dashboards to be automatically opened on the dashboard web page by this
	 * user.
	 * 
	 * @return the names of dashboards to be automatically opened.
	 */
	public List<String> getAutoOpenDashboardNames() {
		// Keeps first-seen order and drops duplicates across groups.
		Set<String> ret = new LinkedHashSet<String>();

		for (UserGroup group : this.getUserGroups()) {
			List<DashboardPermissionMapping> mappings = group.getDashboardPermissions();
			for (DashboardPermissionMapping mapping : mappings) {
				if (mapping.isAutoOpen())
					ret.add(mapping.getDashboardName());
			}
		}
		// The "*" wildcard is not a concrete dashboard, so it is never returned.
		ret.remove("*");

		return new ArrayList<String>(ret);
	}

	/**
	 * Formats given user groups list to string.
	 * 
	 * @param userGroups
	 *            list of user groups
	 * @return formatted user groups names
	 */
	public static String formatUserGroups(List<UserGroup> userGroups) {
		// Returns null, not an empty string, when there are no groups; groups A and B give "A, B".
		if (userGroups == null || userGroups.isEmpty())
			return null;
		
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		for (UserGroup group : userGroups) {
			sb.append(first ? "" : ", ").append(group.getName());
			first = false;
		}

		return sb.toString();
	}

	/**
	 * session must be null or a LiveSessionReference, otherwise the cast throws; null gives an
	 * empty set and so false.
	 */
	public boolean hasAnySystemPermission(SessionReference session) {
		if (isSystemUser())
			return true;

		Set<Permission> permissions = collectSystemPermissions((LiveSessionReference) session);
		return permissions != null && !permissions.isEmpty();
	}

	/**
	 * Return print out of the user permissions info, with some formatting and not showing Admin. 
	 */
	public String debugNonAdminPermissions() {
		// Since IDs are stored in lower case, this also skips a user created as "Admin".
		if (this.getUserId().equals("admin"))
			return null;
		
		String s = print();
		// These replacements work on the text from print(): "Permissions: A, B" becomes
		// "Permissions:" followed by A and B on indented lines. Every ", " in the output is split
		// this way.
		s = s.replace("UserGroups:\n\n", "");
		s = s.replace("Permissions: ", "Permissions:\n    ");
		s = s.replace(", ", "\n    ");
		return s;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}
}
