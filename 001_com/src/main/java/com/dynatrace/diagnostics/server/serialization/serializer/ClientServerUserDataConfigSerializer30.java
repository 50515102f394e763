/*
 * Reads and writes a UserDataConfig in this order: user id, an obsolete int, full name, mail
 * address, the LDAP flag, a counted list of user groups passed to the user group emitter and
 * resolver, then mementos gated by version. The password memento is present for peers from 6.0.0
 * on, and the community credentials memento from 6.1.0 on. deserialize checks the same versions in
 * the same order as serialize, so the byte sequence matches. On reading, each memento is restored
 * into a new PasswordMemento or CommunityCredentials through restoreState.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.security.PasswordMemento;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.CommunityCredentials;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

public class ClientServerUserDataConfigSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<UserDataConfig, EmitterType, ResolverType> {

	public ClientServerUserDataConfigSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultSerializer<UserDataConfig, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerUserDataConfigSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public UserDataConfig deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		UserDataConfig userData = new UserDataConfig();
		userData.setUserId(resolver.resolveString(input));
		// The obsolete int is still consumed to stay aligned with the stream; serialize always
		// writes -1 here.
		input.readInt(); // obsolete
		userData.setFullName(resolver.resolveString(input));
		userData.setMailAddress(resolver.resolveString(input));
		userData.setUseLdapAuthentication(input.readBoolean());
		int userGroupCount = input.readInt();
		// A count of zero or less reads no groups; otherwise each group is decoded by
		// resolveUserGroup in stream order.
		for(int i = 0; i < userGroupCount; ++i) {
			userData.addToUserGroup(resolver.resolveUserGroup(input));
		}
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
			// Peers below 6.0.0 send no password memento, so nothing is read and the password is
			// not set.
			userData.setPassword(restoreState(resolver.resolveMemento(input), new PasswordMemento()));
		}
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_1_0_release)) {
			userData.setCommunityCredentials(restoreState(resolver.resolveMemento(input), new CommunityCredentials()));
		}
		// Freshly decoded data is marked as unmodified.
		userData.setDirty(false);
		return userData;
	}

	/** Restore the state of the <code>StatefulObjectInterface</code> from the <code>MementoInterface</code> */
	private <T extends StatefulObjectInterface> T restoreState(MementoInterface memento, T statefulObject) {
		// Fills the given object in place and returns that same instance, so the caller can pass
		// it straight to a setter.
		StatefulObjectBuilder.restoreState(memento, statefulObject);
		return statefulObject;
	}

	@Override
	public void serialize(UserDataConfig userData, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, userData.getUserId());
		output.writeInt(-1); // obsolete
		emitter.emitString(output, userData.getFullName());
		emitter.emitString(output, userData.getMailAddress());
		output.writeBoolean(userData.getUseLdapAuthentication());
		List<UserGroup> userGroups = userData.getUserGroups();
		// The size goes first so the reader knows how many groups to resolve.
		output.writeInt(userGroups.size());
		for(UserGroup userGroup : userGroups) {
			emitter.emitUserGroup(output, userGroup);
		}
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
			// The password travels as a memento saved from the object, which restoreState turns
			// back into a PasswordMemento on the reading side.
			emitter.emitMemento(output, MementoBuilder.saveState(userData.getPassword()));
		}
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_1_0_release)) {
			emitter.emitMemento(output, MementoBuilder.saveState(userData.getCommunityCredentials()));
		}
	}
}
