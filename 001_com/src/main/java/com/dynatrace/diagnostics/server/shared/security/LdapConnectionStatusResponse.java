/*
 * Carries the outcome of an LDAP connection check: a numeric response code, a guessed server type
 * and a map of string attributes. setLdapServerInfo fills the map from directory attributes, then
 * classifies the server and adds suggested names for the account, user name, e-mail, membership,
 * group class and group description attributes. serialize and deserialize write and read the code,
 * the type ordinal and the map in that same order.
 */
package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.apache.commons.lang3.tuple.Pair;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class LdapConnectionStatusResponse implements Cloneable {
	
	/**
	 * Transmitted by ordinal, so reordering or inserting constants changes how already encoded
	 * values are read.
	 */
	public enum LDAPServerType {
		unknown,
		activeDirectory,
		openLDAP,
		sunDirectory
	}
	
	/**
	 * vendorName, vendorVersion and domainFunctionality are looked up among the names passed to
	 * setLdapServerInfo; the default* keys below are added by it.
	 */
	public static final String LDAP_VENDORNAME = "vendorName";
	public static final String LDAP_VENDORVERSION = "vendorVersion";
	
	public static final String LDAP_AD_DOMAINFUNCTIONALITY = "domainFunctionality";
	
	public static final String LDAP_DEFAULT_ACCOUNT_ATTRIBUTE = "defaultAccountAttribute";
	public static final String LDAP_DEFAULT_USERNAME_ATTRIBUTE = "defaultUserNameAttribute";		

	public static final String LDAP_DEFAULT_EMAIL_ATTRIBUTE = "defaultEmailAttribute";		
	public static final String LDAP_DEFAULT_MEMBEROF_ATTRIBUTE = "defaultMemberOfAttribute";
	public static final String LDAP_DEFAULT_GROUPOBJECTCLASS_ATTRIBUTE = "defaultGroupObjectClassAttribute";
	public static final String LDAP_DEFAULT_GROUPDESCRIPTION_ATTRIBUTE = "defaultGroupDescriptionAttribute";

	private int responseCode = 0;
	private LDAPServerType serverType = LDAPServerType.unknown;
	private Map<String, String> attributes = new HashMap<String, String>();

	public LdapConnectionStatusResponse() {
	}

	public void setResponseCode(int code) {
		this.responseCode = code;
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	/**
	 * @return the serverType
	 */
	public LDAPServerType getServerType() {
		return serverType;
	}

	/**
	 * @param serverType the serverType to set
	 */
	public void setServerType(LDAPServerType serverType) {
		this.serverType = serverType;
	}

	/**
	 * @param iServerType the ordinal of the serverType to set
	 */
	public void setServerTypeFromInt(int iServerType) {
		// The ordinal must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		this.serverType = LDAPServerType.values()[iServerType];
	}
	/**
	 * Keeps the given map itself, not a copy; deserialize installs the resolved map this way.
	 */
	public void setAttributes(Map <String, String> attribs) {
		this.attributes = attribs;
	}
	public void setAttribute(String name, String value) {
		this.attributes.put(name, value);
	}

	public String getAttribute(String name) {
		return this.attributes.get(name);
	}

	/**
	 * Also returns the default when a key is present but mapped to null.
	 */
	public String getAttributeOrDefault (String name, String defaultValue) {
		String value = this.attributes.get(name);
		if (value == null) {
			return defaultValue;
		}
			
		return value;
	}
	
	/**
	 * Multi-valued attributes are joined with ";" in enumeration order, and values are appended to
	 * any entry already in the map, so vendorName values "A" and "B" give "A;B". A NamingException
	 * stops the loop, but classification still runs on what was gathered. The tests run in order:
	 * any domainFunctionality entry selects activeDirectory, then the vendor-name test, then the
	 * version test; matching is case-sensitive. The unknown case adds no defaults and leaves
	 * existing entries alone.
	 */
	public void setLdapServerInfo(List<Pair<String, javax.naming.directory.Attribute>> serverInfo) {
		NamingEnumeration<?> enu;
		try {
			for (Pair<String, javax.naming.directory.Attribute> pair : serverInfo) {
				String name = pair.getLeft();
				Attribute value = pair.getRight();
				if (value != null) {
					enu = value.getAll();
					while(enu.hasMore()) {
						String currValue = getAttribute(name);
						setAttribute(name, (currValue == null) ? enu.next().toString() : currValue + ";" + enu.next().toString());
					}					
				}
			}
		} catch (NamingException e) {
			e.printStackTrace();
		}

	    // Read before the activeDirectory branch overwrites both entries.
	    String vendor = getAttributeOrDefault(LDAP_VENDORNAME, "");
	    String version = getAttributeOrDefault(LDAP_VENDORVERSION, "");
	    
	    if (getAttribute(LDAP_AD_DOMAINFUNCTIONALITY) != null) {	    	
	    	setServerType(LDAPServerType.activeDirectory);
		    // These replace whatever vendor name and version the server reported.
		    setAttribute(LDAP_VENDORNAME, "Microsoft");
		    setAttribute(LDAP_VENDORVERSION, "Active Directory");
		    setAttribute(LDAP_DEFAULT_ACCOUNT_ATTRIBUTE, "sAMAccountName");
		    setAttribute(LDAP_DEFAULT_USERNAME_ATTRIBUTE, "name");		

		    setAttribute(LDAP_DEFAULT_EMAIL_ATTRIBUTE, "mail");		
		    setAttribute(LDAP_DEFAULT_MEMBEROF_ATTRIBUTE, "memberOf");
		    setAttribute(LDAP_DEFAULT_GROUPOBJECTCLASS_ATTRIBUTE, "group");
		    setAttribute(LDAP_DEFAULT_GROUPDESCRIPTION_ATTRIBUTE, "description");
	    } else if (vendor.contains("Oracle")) {
	    	setServerType(LDAPServerType.sunDirectory);
		    setAttribute(LDAP_DEFAULT_ACCOUNT_ATTRIBUTE, "uid");
		    setAttribute(LDAP_DEFAULT_USERNAME_ATTRIBUTE, "name");		

		    setAttribute(LDAP_DEFAULT_EMAIL_ATTRIBUTE, "mail");		
		    setAttribute(LDAP_DEFAULT_MEMBEROF_ATTRIBUTE, "isMemberOf");
		    setAttribute(LDAP_DEFAULT_GROUPOBJECTCLASS_ATTRIBUTE, "groupOfUniqueNames");
		    setAttribute(LDAP_DEFAULT_GROUPDESCRIPTION_ATTRIBUTE, "description");	    	
	    } else if (version.contains("OpenDS") || version.contains("OpenLDAP") ) {
	    	setServerType(LDAPServerType.openLDAP);
		    setAttribute(LDAP_DEFAULT_ACCOUNT_ATTRIBUTE, "uid");
		    setAttribute(LDAP_DEFAULT_USERNAME_ATTRIBUTE, "givenName");		

		    setAttribute(LDAP_DEFAULT_EMAIL_ATTRIBUTE, "mail");		
		    setAttribute(LDAP_DEFAULT_MEMBEROF_ATTRIBUTE, "isMemberOf");
		    setAttribute(LDAP_DEFAULT_GROUPOBJECTCLASS_ATTRIBUTE, "groupOfUniqueNames");
		    setAttribute(LDAP_DEFAULT_GROUPDESCRIPTION_ATTRIBUTE, "description");	    		    	
	    } else { // Unknown ldap server!
			setServerType(LDAPServerType.unknown);	    	
	    }
	}

	public void serialize(DataOutputInterface dataOutput, ClientServerEmitterInterface emitter) throws IOException {
		dataOutput.writeInt(getResponseCode());
		dataOutput.writeInt(getServerType().ordinal());
		emitter.emitStringMap(dataOutput, attributes);
	}

	public static LdapConnectionStatusResponse deserialize(DataInputInterface dataInput, ClientServerResolverInterface resolver)
			throws IOException {
		LdapConnectionStatusResponse ldapConnStatus = new LdapConnectionStatusResponse();
		ldapConnStatus.setResponseCode(dataInput.readInt());
		ldapConnStatus.setServerTypeFromInt(dataInput.readInt());
		ldapConnStatus.setAttributes(resolver.resolveStringMap(dataInput));
		
		return ldapConnStatus;
	}

}
