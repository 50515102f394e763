package com.dynatrace.diagnostics.server.shared.security.userroles;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Collection;

/**
 * This UserRole implementation represents the <I>No Permission</I> user role.
 * It is not dynamic and reflects user roles that allow no actions at all.
 * <p>
 * Additional Remarks:<br>
 * - This permission cannot be deleted by definition
 */
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class NoPermissionRole extends BaseRole implements UndeleteableRoleInterface, UneditableRoleInterface {
	public static final String USER_ROLE_ID = "No Permission";
	public static final String USER_ROLE_DESC = "User Role with no Permissions";

	public NoPermissionRole() {
		super(USER_ROLE_ID, USER_ROLE_DESC);
	}

	/**
	 * Adds nothing, and the mutators below ignore every call, so the permission list stays empty
	 * for the life of the role.
	 */
	@Override
	protected void setDefaultPermissions(BaseRole copyMe) {
		// this role has no permissions
	}

	/**
	 * Ignored rather than rejected, so callers get no error when editing this role.
	 */
	@Override
	public void addPermission(Permission permission) {
		// permissions cannot be changed
	}

	@Override
	public void addPermissions(Collection<Permission> perms) {
		// permissions cannot be changed
	}

	@Override
	public void setPermissions(Collection<Permission> perms) {
		// permissions cannot be changed
	}

	@Override
	public void removePermission(Permission permission) {
		// permissions cannot be changed
	}

	@Override
	public void clearPermissions() {
		// permissions cannot be changed
	}

	@Override
	public NoPermissionRole clone() {
		return (NoPermissionRole) super.clone();
	}

}
