/*
 * Holds the editable LDAP connection and directory-mapping settings and persists them as a memento
 * under fixed string keys. Every setter stores its value and then reports the old and new value
 * under the same key that saveState and restoreValidatedState use, so a restore fires one change
 * per field through those setters. The bind password is kept as a char array, encrypted with the
 * DesEncrypter on save and decrypted on restore. getLdapUrl and getGroupObjectFilter derive the
 * strings that connection and group searches are built from.
 */
package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class LdapConfig extends AbstractEditableConfig {
	public static final String MEMENTO_TYPE_ID = "ldap";
	
	/**
	 * Memento keys that double as property names in the change events; renaming one leaves values
	 * saved under the old key unread, and restore then keeps the current value.
	 */
	private static final String enabledKey = "enabled";
	private static final String hostKey = "host";
	private static final String portKey = "port";
	private static final String useSslKey = "usessl";
	private static final String trustedKey = "trusted";
	private static final String testedKey = "tested";
	private static final String bindDnKey = "binddn";
	private static final String bindPwdKey = "bindpwd";
	private static final String baseDnKey = "basedn";
	private static final String userIdKey = "userid";
	private static final String userNameKey = "username";
	private static final String userEmailKey = "useremail";
	private static final String groupDescKey = "groupdesc";
	private static final String memberOfKey = "memberOf";
	private static final String objectClassKey = "objectClass";
	private static final String filterKey = "filter";

	/**
	 * Excluded from serializers by the annotation and transient; used only to encrypt the bind
	 * password in saveState and decrypt it in restoreValidatedState.
	 */
	@IgnoredBySerializers("ANY")
	private transient DesEncrypter desEncrypter = DesEncrypter.getInstance();

	public static final int DEFAULT_LDAP_PORT = 389;
	public static final String DEFAULT_LDAP_BASEDN = "DC=<company>,DC=local";
	public static final String DEFAULT_LDAP_USERID = "sAMAccountName";
	public static final String DEFAULT_LDAP_USERNAME = "name";
	public static final String DEFAULT_LDAP_USEREMAIL = "mail";
	public static final String DEFAULT_LDAP_MEMBER = "memberOf";
	public static final String DEFAULT_LDAP_GROUPDESC = "description";
	public static final String DEFAULT_LDAP_GROUP_OBJECTCLASS = "group";

	// Defaults
	private boolean enabled = false;
	private String host = "";
	/**
	 * Used for both schemes; setUseSSL does not change it, so switching to SSL on another port
	 * also needs setPort.
	 */
	private int port = DEFAULT_LDAP_PORT;
	private boolean useSsl = false;
	private boolean sslTrusted = false;
	private boolean tested = false;
	private String bindDn = "";
	/**
	 * Never null: setBindPwd replaces null with an empty array, so getBindPwd yields an empty
	 * String when no password is set.
	 */
	private char[] bindPwd = "".toCharArray();
	private String baseDn = DEFAULT_LDAP_BASEDN;
	private String userIdAttr = DEFAULT_LDAP_USERID;
	private String userNameAttr = DEFAULT_LDAP_USERNAME;
	private String userEmailAttr = DEFAULT_LDAP_USEREMAIL;
	private String memberAttr = DEFAULT_LDAP_MEMBER;
	private String groupDescAttr = DEFAULT_LDAP_GROUPDESC;
	private String groupObjectClass = DEFAULT_LDAP_GROUP_OBJECTCLASS;
	private String filter = "";

	public LdapConfig() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		boolean oldValue = this.enabled;
		this.enabled = enabled;
		firePropertyChange(enabledKey, oldValue, this.enabled);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		String oldValue = this.host;
		this.host = host;
		firePropertyChange(hostKey, oldValue, this.host);
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		int oldValue = this.port;
		this.port = port;
		firePropertyChange(portKey, oldValue, this.port);
	}

	public boolean shouldUseSSL() {
		return useSsl;
	}

	public void setUseSSL(boolean useSsl) {
		boolean oldValue = this.useSsl;
		this.useSsl = useSsl;
		firePropertyChange(useSslKey, oldValue, this.useSsl);
	}

	public boolean isSSLTrusted() {
		return sslTrusted;
	}

	public void setSSLTrusted(boolean trusted) {
		boolean oldValue = this.sslTrusted;
		this.sslTrusted = trusted;
		firePropertyChange(trustedKey, oldValue, this.sslTrusted);
	}

	public String getBindDN() {
		return bindDn;
	}

	public void setBindDN(String bindDn) {
		String oldValue = this.bindDn;
		this.bindDn = bindDn;
		firePropertyChange(bindDnKey, oldValue, this.bindDn);
	}

	/**
	 * Builds a new String from the array on each call; this plain value is what saveState
	 * encrypts.
	 */
	public String getBindPwd() {
		return String.valueOf(bindPwd);
	}

	/**
	 * Null is stored as an empty array, so a memento without a password clears it. The change
	 * event is fired with String forms of the old and new password, not the arrays.
	 */
	public void setBindPwd(String bindPwd) {
		String oldValue = String.valueOf(this.bindPwd);
		this.bindPwd = bindPwd == null ? null : bindPwd.toCharArray();
		if (this.bindPwd == null) {
			this.bindPwd = "".toCharArray();
		}
		firePropertyChange(bindPwdKey, oldValue, String.valueOf(this.bindPwd));
	}

	public String getBaseDN() {
		return baseDn;
	}

	public void setBaseDN(String baseDn) {
		String oldValue = this.baseDn;
		this.baseDn = baseDn;
		firePropertyChange(baseDnKey, oldValue, this.baseDn);
	}

	public String getLdapUrl() {
		String protocolScheme = (useSsl ? "ldaps" : "ldap");
		return protocolScheme + "://" + host + ":" + port;
	}

	public void setUserIdAttr(String userIdAttr) {
		String oldValue = this.userIdAttr;
		this.userIdAttr = userIdAttr;
		firePropertyChange(userIdKey, oldValue, this.userIdAttr);
	}

	public String getUserIdAttr() {
		return userIdAttr;
	}

	public void setUserNameAttr(String userNameAttr) {
		String oldValue = this.userNameAttr;
		this.userNameAttr = userNameAttr;
		firePropertyChange(userNameKey, oldValue, this.userNameAttr);
	}

	public String getUserNameAttr() {
		return userNameAttr;
	}

	public void setUserEmailAttr(String userEmailAttr) {
		String oldValue = this.userEmailAttr;
		this.userEmailAttr = userEmailAttr;
		firePropertyChange(userEmailKey, oldValue, this.userEmailAttr);
	}

	public String getUserEmailAttr() {
		return userEmailAttr;
	}

	public void setGroupDescAttr(String groupDescAttr) {
		String oldValue = this.groupDescAttr;
		this.groupDescAttr = groupDescAttr;
		firePropertyChange(groupDescKey, oldValue, this.groupDescAttr);
	}

	public String getGroupDescAttr() {
		return groupDescAttr;
	}

	public void setMemberAttr(String memberAttr) {
		String oldValue = this.memberAttr;
		this.memberAttr = memberAttr;
		firePropertyChange(memberOfKey, oldValue, this.memberAttr);
	}

	public String getMemberAttr() {
		return memberAttr;
	}

	public void setGroupObjectClass(String groupObjectClass) {
		String oldValue = this.groupObjectClass;
		this.groupObjectClass = groupObjectClass;
		firePropertyChange(objectClassKey, oldValue, this.groupObjectClass);
	}

	public String getGroupObjectClass() {
		return groupObjectClass;
	}

	public void setFilter(String filter) {
		String oldValue = this.filter;
		this.filter = filter;
		firePropertyChange(filterKey, oldValue, this.filter);
	}

	public String getFilter() {
		return filter;
	}

	public boolean isTested() {
		return tested;
	}

	public void setTested(boolean tested) {
		boolean oldValue = this.tested;
		this.tested = tested;
		firePropertyChange(testedKey, oldValue, this.tested);
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Each key falls back to the instance's current value when absent, so a partial memento leaves
	 * the other fields as they are. The bind password is the exception: its fallback is null,
	 * which setBindPwd turns into an empty password. Each setter fires its own change event, in
	 * the order below.
	 */
	protected void restoreValidatedState(MementoInterface mi,
			StatefulObjectCacheInterface soci) {
		setEnabled(mi.getBoolean(enabledKey, isEnabled()));
		setHost(mi.getString(hostKey, getHost()));
		setPort(mi.getInteger(portKey, getPort()));
		setUseSSL(mi.getBoolean(useSslKey, shouldUseSSL()));
		setSSLTrusted(mi.getBoolean(trustedKey, isSSLTrusted()));
		setTested(mi.getBoolean(testedKey, isTested()));
		setBindDN(mi.getString(bindDnKey, getBindDN()));

		// Decrypts only when the key is present; a stored empty password still goes through
		// decrypt.
		String bindPwdEncrypted = mi.getString(bindPwdKey, null);
		String bindPwdDecrypted = (bindPwdEncrypted == null ? null : desEncrypter.decrypt(bindPwdEncrypted));
		setBindPwd(bindPwdDecrypted);
		setBaseDN(mi.getString(baseDnKey, getBaseDN()));
		setUserIdAttr(mi.getString(userIdKey, getUserIdAttr()));
		setUserNameAttr(mi.getString(userNameKey, getUserNameAttr()));
		setUserEmailAttr(mi.getString(userEmailKey, getUserEmailAttr()));
		setMemberAttr(mi.getString(memberOfKey, getMemberAttr()));
		setGroupDescAttr(mi.getString(groupDescKey, getGroupDescAttr()));
		setGroupObjectClass(mi.getString(objectClassKey, getGroupObjectClass()));
		setFilter(mi.getString(filterKey, getFilter()));
	}

	@Override
	public void saveState(MementoInterface m, MementoCacheInterface c) {
		m.putBoolean(enabledKey, isEnabled());
		m.putString(hostKey, getHost());
		m.putInteger(portKey, getPort());
		m.putBoolean(useSslKey, shouldUseSSL());
		m.putBoolean(trustedKey, isSSLTrusted());
		m.putBoolean(testedKey, isTested());
		m.putString(bindDnKey, getBindDN());
		m.putString(bindPwdKey, desEncrypter.encrypt(getBindPwd()));
		m.putString(baseDnKey, getBaseDN());
		m.putString(userIdKey, getUserIdAttr());
		m.putString(userNameKey, getUserNameAttr());
		m.putString(userEmailKey, getUserEmailAttr());
		m.putString(memberOfKey, getMemberAttr());
		m.putString(groupDescKey, getGroupDescAttr());
		m.putString(objectClassKey, getGroupObjectClass());
		// Written only when non-empty; restore then keeps the target's current filter, which is
		// empty on a new instance.
		if (!getFilter().isEmpty()) {
			m.putString(filterKey, getFilter());
		}
	}

	/**
	 * Returns a default-valued instance for the base class's copy support to fill.
	 */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new LdapConfig();
	}

	/**
	 * Get object filter string.
	 * 
	 * <pre>
	 * &lt;code>GroupObjectFilter := "(&amp;(objectClass=&lt;GroupObjectClass&gt;)&lt;Filter&gt;)"&lt;/code>
	 * 
	 * </pre>
	 * 
	 * @return the group object filter
	 */
	public String getGroupObjectFilter() {
		// With an empty filter the result is a bare "objectClass=<class>" term without
		// parentheses. A non-empty filter is ANDed in: one whose first and last characters are
		// parentheses is appended as is, anything else is matched as a cn value. With class
		// "group", filter "(ou=x)" gives "(&(objectClass=group)(ou=x))" and "Admins" gives
		// "(&(objectClass=group)(cn=Admins))". The filter must not be null.
		String groupObjectFilter = "objectClass=" + getGroupObjectClass();
		int filterLength = filter.length();
		if (filterLength > 0) {
			groupObjectFilter = "(&(objectClass=" + getGroupObjectClass() + ")";
			if (filter.charAt(0) == '(' && filter.charAt(filterLength - 1) == ')') {
				groupObjectFilter += getFilter() + ")";
			} else {
				groupObjectFilter += "(cn=" + getFilter() + "))";
			}
		}
		return groupObjectFilter;
	}

	@Override
	public String toString() {
		// Lists only connection fields, one per line; the bind password and the attribute mappings
		// are left out.
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).append("ldapHost", host).append("ldapPort", port)
						.append("shouldUseLdapSSL", useSsl).append("ldapBindDN", bindDn).append("isLdapEnabled", enabled)
						.append("isTrusted", sslTrusted).toString();
	}

}
