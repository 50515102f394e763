/*
 * Writes an LdapConfig as a fixed sequence of booleans, one int and emitted strings, and
 * deserialize reads them back in exactly the same order. The tail of the record depends on the
 * serializer's version. At or above memberAttrVersion, three strings follow: member, group
 * description and group object class. Below it, only two strings follow. newInstance binds a fresh
 * serializer to another version, so one class handles both layouts.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * LdapConfigSerializer for version 3.5<br>
 * This version added new ldap attributes: member, groupDesc, groupObjectClass
 */
public class ClientServerLdapConfigSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<LdapConfig, EmitterType, ResolverType> {

	/**
	 * Compared with currentVersion in both serialize and deserialize; a version equal to this
	 * threshold already uses the three-string layout.
	 */
	private static final Version memberAttrVersion = new Version(3, 5, 0, 2252);

	public ClientServerLdapConfigSerializer35(final Version version) {
		super(version);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DefaultSerializer<LdapConfig, EmitterType, ResolverType> newInstance(final Version version) {
		// The branch in serialize and deserialize is decided by the version passed here, not by
		// the version of this instance.
		return new ClientServerLdapConfigSerializer35<>(version);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serialize(final LdapConfig c, final DataOutputInterface doi, final EmitterType csei) throws IOException {
		// Field order is the wire format; changing it on one side without the other shifts every
		// later read.
		doi.writeBoolean(c.isEnabled());
		csei.emitString(doi, c.getHost());
		doi.writeInt(c.getPort());
		doi.writeBoolean(c.shouldUseSSL());
		doi.writeBoolean(c.isSSLTrusted());
		doi.writeBoolean(c.isTested());
		csei.emitString(doi, c.getBindDN());
		csei.emitString(doi, c.getBindPwd());
		csei.emitString(doi, c.getBaseDN());
		csei.emitString(doi, c.getUserIdAttr());
		csei.emitString(doi, c.getUserNameAttr());
		csei.emitString(doi, c.getUserEmailAttr());
		// member attributes were introduced in version 3.5
		if (this.currentVersion.isVersionGreaterOrEqual(memberAttrVersion)) {
			csei.emitString(doi, c.getMemberAttr());
			csei.emitString(doi, c.getGroupDescAttr());
			csei.emitString(doi, c.getGroupObjectClass());
		} else { // pre 3.5 layout
			// Older peers expect a string in this slot, so the user id attribute fills it;
			// memberAttr and groupObjectClass are not sent in this layout.
			csei.emitString(doi, c.getUserIdAttr());//this is a fake!! and does not reflect what the server stored
			csei.emitString(doi, c.getGroupDescAttr());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LdapConfig deserialize(final DataInputInterface dii, final ResolverType csri) throws IOException {
		// In the pre-3.5 branch, memberAttr and groupObjectClass are never set and keep whatever
		// defaults LdapConfig gives them.
		final LdapConfig c = new LdapConfig();
		c.setEnabled(dii.readBoolean());
		c.setHost(csri.resolveString(dii));
		c.setPort(dii.readInt());
		c.setUseSSL(dii.readBoolean());
		c.setSSLTrusted(dii.readBoolean());
		c.setTested(dii.readBoolean());
		c.setBindDN(csri.resolveString(dii));
		c.setBindPwd(csri.resolveString(dii));
		c.setBaseDN(csri.resolveString(dii));
		c.setUserIdAttr(csri.resolveString(dii));
		c.setUserNameAttr(csri.resolveString(dii));
		c.setUserEmailAttr(csri.resolveString(dii));
		// member attributes were introduced in version 3.5
		if (this.currentVersion.isVersionGreaterOrEqual(memberAttrVersion)) {
			// These three reads must mirror the three emits in serialize for the same version, or
			// every following string is misread.
			c.setMemberAttr(csri.resolveString(dii));
			c.setGroupDescAttr(csri.resolveString(dii));
			c.setGroupObjectClass(csri.resolveString(dii));
		} else {// pre 3.5 layout
			// Below memberAttrVersion the stream holds two trailing strings, so this read plus the
			// next keep reader and writer aligned.
			csri.resolveString(dii);//consume the fake string in the stream
			c.setGroupDescAttr(csri.resolveString(dii));
		}
		return c;
	}
}
