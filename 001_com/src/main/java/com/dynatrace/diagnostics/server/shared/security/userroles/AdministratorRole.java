package com.dynatrace.diagnostics.server.shared.security.userroles;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Collection;

/**
 * This UserRole implementation represents the <I>Administrator</I> user role.
 * It is not dynamic and always allows every action (its permission list will return {@link Permission#AllPermissions}).
 * <p>
 * Remarks:<br>
 * - This permission cannot be modified/deleted by definition
 */
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AdministratorRole extends BaseRole implements UndeleteableRoleInterface, UneditableRoleInterface {
	public static final String USER_ROLE_ID = "Administrator";
	public static final String USER_ROLE_DESC = "Administrator User Role";

	public AdministratorRole() {
		super(USER_ROLE_ID, USER_ROLE_DESC);
	}

	@Override
	protected void setDefaultPermissions(BaseRole copyMe) {
		// Writes to the permission set directly, since the overridden mutators below ignore every
		// call. The set then holds only AllPermissions; copyMe is not used, and clearing dirty
		// keeps the defaults from counting as an edit.
		permissions.add(Permission.AllPermissions);
		setDirty(false);
	}

	/**
	 * All mutators are no-ops so the role can never lose AllPermissions or gain narrower entries.
	 */
	@Override
	public void addPermission(Permission permission) {
		// allow every higher permission (only contain AllPermissions itself)
	}

	@Override
	public void addPermissions(Collection<Permission> perms) {
		// allow every higher permission (only contain AllPermissions itself)
	}

	@Override
	public void setPermissions(Collection<Permission> perms) {
		// allow every higher permission (only contain AllPermissions itself)
	}

	@Override
	public void removePermission(Permission permission) {
		// allow every higher permission (only contain AllPermissions itself)
	}

	@Override
	public void clearPermissions() {
		// allow every higher permission (only contain AllPermissions itself)
	}

	@Override
	public AdministratorRole clone() {
		return (AdministratorRole) super.clone();
	}
	
}
