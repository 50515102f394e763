/*
 * Binds one role to the system profiles it applies to: a profile's exact unique session ID, the
 * wildcard "*" for every profile, or the placeholder "<user id>" for a profile whose ID equals the
 * user's ID. isMappingFor resolves these three forms when a permission check asks whether the role
 * covers a live session. The state is stored in a memento as the role's name and the system
 * string. On restore, the name is turned back into a role through a UserRoleProviderInterface held
 * in the stateful cache. Both setters report changes as property-change events.
 */
package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
						"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class UserRoleSystemMapping extends AbstractEditableConfig {

	public final static String MEMENTO_TYPE_ID = "systemrole";
	private static final String ROLE_PROPERTY = "role";
	private static final String SYSTEM_PROPERTY = "system";

	/**
	 * The role
	 */
	@ExcludeFromSerializer(
			value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory",
			initializedIfParent = "com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig")
	private BaseRole role;

	/**
	 * System profile name or wildcard
	 */
	private String systemName;

	public UserRoleSystemMapping() {
		// The role stays null until setRole or restoreValidatedState assigns it.
		this.systemName = "";
	}

	public UserRoleSystemMapping(BaseRole role, SessionReference session) {
		// The session must be non-null; its unique session ID becomes the system name, so this
		// mapping matches that profile only.
		this(role, session.getUniqueSessionId());
	}
	
	public UserRoleSystemMapping(BaseRole role, String system) {
		// The role is registered as a sub-config before it is stored in the field.
		addSubConfig(role);

		this.role = role;
		this.systemName = system;
	}

	public static UserRoleSystemMapping createMappingForAllSystems(BaseRole role) {
		return new UserRoleSystemMapping(role, "*");
	}

	public static UserRoleSystemMapping createMappingForUserSystems(BaseRole role) {
		return new UserRoleSystemMapping(role, "<user id>");
	}

	public BaseRole getRole() {
		return role;
	}

	// The old role is detached from the sub-configs and the new one attached, so only the current
	// role stays linked as a child config.
	public void setRole(BaseRole role) {
		removeSubConfig(this.role);
		BaseRole oldRole = this.role;
		addSubConfig(role);
		this.role = role;

		// The event carries the old and new role, so listeners can see what was replaced.
		firePropertyChange(ROLE_PROPERTY, oldRole, this.role);
	}

	/**
	 * @return system profile name, its wildcard counterpart or "<user id>"
	 */
	public String getSystemName() {
		return systemName;
	}

	/**
	 * Set system profile name, it's wildcard counterpart or "<user id>"
	 * @param system
	 */
	public void setSystemName(String system) {
		String oldSystem = this.systemName;
		this.systemName = system;

		firePropertyChange(SYSTEM_PROPERTY, oldSystem, this.systemName);
	}

	@Override
	public String getMementoTypeId() {
		
		return MEMENTO_TYPE_ID;
	}

	public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulCache)
			throws IllegalArgumentException {
		// The role name is null if the memento has no role entry.
		String roleName = memento.getString(ROLE_PROPERTY, null);

		UserRoleProviderInterface userRoleProvider = statefulCache
				.getAttribute(UserRoleProviderInterface.class);
		// Without a provider in the cache the role is left as it was, but the system name is still
		// restored.
		if (userRoleProvider != null) {
			this.setRole(userRoleProvider.getRole(roleName));
		}
		this.setSystemName(memento.getString(SYSTEM_PROPERTY, ""));
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// Only the role's name is written, so restoring needs a provider that knows a role with
		// that name; role must be set at this point.
		memento.putString(ROLE_PROPERTY, this.role.getName());
		memento.putString(SYSTEM_PROPERTY, this.systemName);		
	}

	/**
	 * @param session without session, default user role will return false (mapping for detached systems)
	 * @param userId is used as value of '&lt;user id&gt;'
	 * @return true if this is the mapping for specified profile
	 */
	public boolean isMappingFor(LiveSessionReference session, String userId) {
		if (session == null)
			return false;
		
		String systemProfileUniqueId = session.getUniqueSessionId();
		if (systemProfileUniqueId == null)
			return false;
		
		// The exact match is case-sensitive: system name "prod" does not match session ID "Prod"
		// and falls through to the later checks.
		if (systemProfileUniqueId.equals(systemName))
			return true;
		
		// The placeholder match ignores case: with system "<user id>", user ID "u1" and session ID
		// "U1", the mapping applies.
		if ("<user id>".equals(systemName) && session.getUniqueSessionId().equalsIgnoreCase(userId))
			return true;
		
		// The wildcard is checked last; any session with a non-null ID reaches this check and
		// matches "*".
		return "*".equals(systemName);
	}

	@Override
	public UserRoleSystemMapping clone() {
		return (UserRoleSystemMapping) super.clone();
	}
	
}
