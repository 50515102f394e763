/*
 * Holds one user's editable configuration: id, full name, mail address, LDAP flag, group
 * memberships, a password memento and community credentials. Setters report changes through
 * firePropertyChange from AbstractEditableConfig, and each group joined is also registered with
 * addSubConfig. saveState writes the scalar fields as attributes and the password, credentials and
 * each group's name as child mementos. restoreValidatedState reads them back and turns group names
 * into groups through a UserGroupProviderInterface taken from the cache, so without a provider
 * there no groups are restored. Equality and hashing use only userId.
 */
package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.security.PasswordMemento;
import com.dynatrace.diagnostics.sdk.security.PasswordProtectors;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class UserDataConfig extends AbstractEditableConfig {

	/**
	 * Memento type id is the name of this user representation
	 */
	public static final String MEMENTO_TYPE_USER = "user";

	// setUserId turns null into the empty string, and isValid treats the empty string as "no
	// user".
	private String userId = "";
	private String fullName = "";
	private String mailAddress = "";

	private boolean useLdapAuthentication = false;

	// Only each group's name is written by saveState; restore rebuilds the full groups from the
	// group provider.
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory", initializedIfParent = "com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig")
	private List<UserGroup> userGroups = new ArrayList<UserGroup>(0);

	// setPassword(byte[]) changes this memento in place, which is why clone copies it rather than
	// sharing it.
	private PasswordMemento password = PasswordMemento.createEmptyPasswordMemento();
	private CommunityCredentials communityCredentials = CommunityCredentials.createEmptyCredentials();

	// constants to find memento values
	private static final String userIdKey = "userid";
	private static final String fullNameKey = "fullname";
	private static final String mailKey = "mail";
	public static final String ATTRIBUTE_PASSWORD = "password";
	private static final String useLdapKey = "useldap";

	public UserDataConfig() {
		super();
	}

	// Every user made with an id starts as a member of the personal system profile group.
	public UserDataConfig(String id) {
		this();
		setUserId(id);

		addToUserGroup(new UserGroup(UserGroup.ID_USERS_SYSTEM_PROFILE));
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		String oldValue = this.fullName;
		this.fullName = fullName;
		firePropertyChange(fullNameKey, oldValue, this.fullName);
	}

	public void setMailAddress(String mail) {
		String oldValue = this.mailAddress;
		this.mailAddress = mail;
		firePropertyChange(mailKey, oldValue, this.mailAddress);
	}

	public String getMailAddress() {
		return (mailAddress);
	}

	// A null password is stored as the empty password. If the memento already matches, no event
	// fires. The old value is sent as null because the same memento object is changed in place, so
	// no separate earlier value exists.
	public void setPassword(byte[] password) {
		if (password == null) {
			password = PasswordMemento.EMPTY_PASSWORD;
		}

		if (this.password.matches(password)) {
			return;
		}

		this.password.setPassword(password);
		firePropertyChange(ATTRIBUTE_PASSWORD, null, this.password);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		if (userId == null) {
			userId = "";
		}

		String oldValue = this.userId;
		this.userId = userId;
		firePropertyChange(userIdKey, oldValue, this.userId);
	}

	public boolean getUseLdapAuthentication() {
		return (useLdapAuthentication);
	}

	/**
	 * Controls if the user should be authenticated against LDAP or not.
	 * Default=false.
	 */
	public void setUseLdapAuthentication(boolean ldapFlag) {
		boolean oldFlag = useLdapAuthentication;
		useLdapAuthentication = ldapFlag;
		firePropertyChange(useLdapKey, oldFlag, useLdapAuthentication);
	}

	// Only the id is checked; name, mail and password may all be empty.
	public boolean isValid() {
		return !"".equals(userId);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_USER;
	}

	// Each group is unregistered as a sub-config before the list is emptied. Unlike add and
	// remove, no property change is fired here.
	public void clearUserGroups() {
		for (UserGroup group : userGroups) {
			removeSubConfig(group);
		}
		userGroups.clear();
	}

	// Returns a copy, so callers cannot change membership without going through the methods that
	// fire events.
	public List<UserGroup> getUserGroups() {
		return new ArrayList<UserGroup>(userGroups);
	}

	// Null is ignored, and so is a duplicate, judged by UserGroup.equals, which compares names.
	// Two distinct group objects with the same name therefore count as one membership.
	public void addToUserGroup(UserGroup group) {
		if (group == null || userGroups.contains(group)) {
			return;
		}

		addSubConfig(group);
		userGroups.add(group);
		firePropertyChange("group", null, userGroups);
	}

	// The event fires even when the group was not a member.
	public void removeFromUserGroup(UserGroup group) {
		if (group == null) {
			return;
		}

		removeSubConfig(group);
		userGroups.remove(group);
		firePropertyChange("group", null, userGroups);
	}

	public boolean isMemberOfGroup(UserGroup group) {
		for (UserGroup g : getUserGroups()) {
			if (g.equals(group)) {
				return true;
			}
		}
		return false;
	}

	// Group children hold only the name attribute; the group's role and permissions are not
	// written here.
	@Override
	public void saveState(MementoInterface activeMemento, MementoCacheInterface cache) {
		activeMemento.putString(userIdKey, userId);
		activeMemento.putString(fullNameKey, fullName);
		activeMemento.putString(mailKey, mailAddress);
		activeMemento.putBoolean(useLdapKey, useLdapAuthentication);

		if (password != null) {
			activeMemento.addChild(password.saveState());
		}

		if (communityCredentials != null) {
			activeMemento.addChild(communityCredentials.saveState());
		}

		for (UserGroup g : getUserGroups()) {
			MementoInterface m = new GenericMemento(UserGroup.MEMENTO_TYPE_USERGROUP);
			m.putString(UserGroup.ATTRIBUTE_NAME, g.getName());
			activeMemento.addChild(m);
		}
	}

	// Scalar fields are assigned directly, so restoring them fires no property change. Group
	// membership goes through addToUserGroup and does fire events.
	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface cache) {
		userId = mi.getString(userIdKey, "");
		fullName = mi.getString(fullNameKey, "");
		mailAddress = mi.getString(mailKey, "");

		useLdapAuthentication = mi.getBoolean(useLdapKey, useLdapAuthentication);

		password = loadPassword(mi, cache);
		communityCredentials = loadCommunityCredentials(mi, cache);

		clearUserGroups();
		// A missing provider leaves the user with no groups. A name the provider maps to null is
		// dropped by addToUserGroup's null check.
		UserGroupProviderInterface groupProvider = cache.getAttribute(UserGroupProviderInterface.class);
		MementoInterface[] groupMs = mi.getChildren(UserGroup.MEMENTO_TYPE_USERGROUP);
		if (groupMs == null) {
			// non-existing UserGroup mementos will be treated as empty user groups
		} else {
			for (MementoInterface m : groupMs) {
				String name = m.getString(UserGroup.ATTRIBUTE_NAME, null);
				if (groupProvider != null) {
					addToUserGroup(groupProvider.getUserGroup(name));
				}
			}
		}
	}

	/**
	 * Returns a PasswordMemento with the UserDataConfig password originating
	 * from the given {@link MementoInterface}.
	 * 
	 * @param mi
	 *            the MementoInterface trying to load a password
	 * @param cache
	 *            the current StatefulObjectCacheInterface
	 * @return the password as PasswordMemento
	 */
	private PasswordMemento loadPassword(MementoInterface mi, StatefulObjectCacheInterface cache) {
		// Looks in three places in turn: a password child memento, then raw bytes in the password
		// attribute, which are wrapped with a PBKDF2 protector, and finally the password already
		// held.
		PasswordMemento restoredFromState = loadPasswordFromChild(mi, cache);
		if (restoredFromState != null) {
			return restoredFromState;
		}

		byte[] hashedPw = mi.getBytes(ATTRIBUTE_PASSWORD, null);
		if (hashedPw != null) {
			return new PasswordMemento(hashedPw, PasswordProtectors.newPbkdf2Protector());
		}

		return this.password;
	}

	/**
	 * Returns the PasswordMemento as attribute of the given MementoInterface
	 * or null.
	 * 
	 * @param mi
	 *            the parent MementoInterface
	 * @param cache
	 *            current StatefulObjectCacheInterface
	 * @return the PasswordMemento in case it exists, null in any other case
	 */
	private PasswordMemento loadPasswordFromChild(MementoInterface mi, StatefulObjectCacheInterface cache) {
		MementoInterface child = mi.getChild(ATTRIBUTE_PASSWORD);
		if (child == null) {
			return null;
		}
		return cache.restoreObjectState(child, new PasswordMemento());
	}

	private CommunityCredentials loadCommunityCredentials(MementoInterface mi, StatefulObjectCacheInterface cache) {
		// A missing child gives fresh empty credentials rather than keeping the current ones,
		// unlike loadPassword.
		MementoInterface child = mi.getChild("community");
		if (child == null) {
			return CommunityCredentials.createEmptyCredentials();
		}
		return cache.restoreObjectState(child, new CommunityCredentials());
	}

	// Uses userId alone, matching equals, so two configs with the same id but different data are
	// equal and collapse into one in hash-based collections.
	@Override
	public int hashCode() {
		return userId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserDataConfig rhs = (UserDataConfig) obj;
		return ((userId.equals(rhs.userId)));
	}

	// Identity hash codes tell apart distinct instances that have equal ids or names.
	public String print() {
		StringBuilder sb = new StringBuilder("\nUser: ");
		sb.append(this.userId);
		sb.append("@");
		sb.append(System.identityHashCode(this));
		for (UserGroup group : getUserGroups()) {
			sb.append("\n  Group: ");
			sb.append(group.getName());
			sb.append("@");
			sb.append(System.identityHashCode(group));
		}
		return sb.toString();
	}

	// The password and credentials are cloned and the group list is copied, but the UserGroup
	// objects inside the list are shared with the original.
	@Override
	public UserDataConfig clone() {
		UserDataConfig that = (UserDataConfig) super.clone();
		if (password != null) {
			that.password = (PasswordMemento) password.clone();
		}
		if (communityCredentials != null) {
            that.communityCredentials = (CommunityCredentials) communityCredentials.clone();
        }
		if (userGroups != null) {
			that.userGroups = new ArrayList<UserGroup>(userGroups);
		}
		assert this != that;
		return that;
	}

	/**
	 * Method to compare only password. Does not fire java property listener.
	 */
	public final boolean matchesPassword(byte[] candidatePassword){
		return this.password.matches(candidatePassword); 
	}
	
	/**
	 * Directly set a password memento. Does not fire java property listener.
	 */
	public void setPassword(PasswordMemento passwordFromSms) {
		// Replaces the memento object itself without an event, while setPassword(byte[]) changes
		// the existing one in place.
		this.password = passwordFromSms;
	}
	
	/**
	 * Directly get a password memento. Does not create a copy of the memento.
	 */
	public PasswordMemento getPassword() {
		// Changes made through the returned memento alter this config and fire no events.
		return this.password;
	}

	/**
	 * Directly set a community credential. Does not fire java property listener.
	 */
	public void setCommunityCredentials(CommunityCredentials communityCredentials) {
		// saveState skips credentials that are null.
		this.communityCredentials = communityCredentials;
		
	}
	
	/**
	 * Directly get community credentials.
	 */
	public CommunityCredentials getCommunityCredentials() {
		return communityCredentials;
	}
}
