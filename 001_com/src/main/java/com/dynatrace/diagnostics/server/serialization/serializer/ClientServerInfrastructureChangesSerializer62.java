/*
 * Serializes a list of infrastructure changes, each pairing an infrastructure object with an
 * update or remove marker. The writer emits the change count as an int, then for each change the
 * object's type name, the object itself through the type-specific emitter method, and the change
 * type name. The reader walks the same layout, picks the matching resolver from the type name, and
 * records each decoded object into a fresh InfrastructureChanges. Type and change type travel as
 * enum constant names rather than tag names, so renaming a constant alters the wire format.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.server.infrastructure.config.ChangeType;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureChanges;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureExclusion;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureLabel;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureObject;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSite;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

import org.apache.commons.lang3.tuple.Pair;

public class ClientServerInfrastructureChangesSerializer62<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<InfrastructureChanges, EmitterType, ResolverType> {

	static final Version infrastructureChangesV62 = new Version(6, 2, 0, 1180);
	static final Version infrastructureChangesV63First = new Version(6, 3, 0, 1086);
	static final Version infrastructureChangesV63Second = new Version(6, 3, 0, 1101);

	public ClientServerInfrastructureChangesSerializer62(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public InfrastructureChanges deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		final InfrastructureChanges result = new InfrastructureChanges();
		final int changesSize = dii.readInt();

		for (int i = 0; i < changesSize; ++i) {
			// valueOf expects the exact constant name that serialize writes with name(); an
			// unknown name throws IllegalArgumentException instead of being skipped.
			InfrastructureType type = InfrastructureType.valueOf(csri.resolveString(dii));
			// Each case reads the object first and then its change type string, mirroring the
			// write order of payload before marker.
			switch (type) {
			case Host:
				final InfrastructureHost host = csri.resolveInfrastructureHost(dii);
				recordChange(host, csri.resolveString(dii), result);
				break;
			case HostGroup:
				final InfrastructureHostGroup hostGroup = csri.resolveInfrastructureHostGroup(dii);
				recordChange(hostGroup, csri.resolveString(dii), result);
				break;
			case Label:
				// The resolved label is cast to InfrastructureLabel before being recorded.
				final InfrastructureLabel label = (InfrastructureLabel) csri.resolveInfrastructureLabel(dii);
				recordChange(label, csri.resolveString(dii), result);
				break;
			case Site:
				final InfrastructureSite site = csri.resolveInfrastructureSite(dii);
				recordChange(site, csri.resolveString(dii), result);
				break;
			case Alert:
				final InfrastructureAlert alert = csri.resolveInfrastructureAlert(dii);
				recordChange(alert, csri.resolveString(dii), result);
				break;
			case Exclusion:
				final InfrastructureExclusion exclusion = csri.resolveInfrastructureExclusion(dii);
				recordChange(exclusion, csri.resolveString(dii), result);
			}
		}

		return result;
	}

	/**
	 * Only an exact, case-sensitive match of Update's constant name yields Update; any other
	 * string becomes Remove. Example: "Update" records Update, while "Remove" or "update" both
	 * record Remove.
	 */
	private void recordChange(InfrastructureObject infrastructureObject, String changeType, InfrastructureChanges result) {
		if (changeType.equals(ChangeType.Update.name())) {
			result.addChange(infrastructureObject, ChangeType.Update);
		} else {
			result.addChange(infrastructureObject, ChangeType.Remove);
		}
	}

	@Override
	public void serialize(InfrastructureChanges infrastructureChanges, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		// The count must equal the number of entries iterated below, since the reader loops
		// exactly that many times.
		doi.writeInt(infrastructureChanges.getChanges().size());

		for (Pair<InfrastructureObject, ChangeType> change : infrastructureChanges.getChanges()) {
			// The type name goes before the payload so the reader can choose the resolver before
			// reading the object.
			csei.emitString(doi, change.getLeft().getType().name());

			// Each cast relies on getType() matching the object's concrete class; a mismatch
			// throws ClassCastException.
			switch (change.getLeft().getType()) {
			case Host:
				csei.emitInfrastructureHost(doi, (InfrastructureHost) change.getLeft());
				break;
			case HostGroup:
				csei.emitInfrastructureHostGroup(doi, (InfrastructureHostGroup) change.getLeft());
				break;
			case Label:
				csei.emitInfrastructureLabel(doi, (InfrastructureLabel) change.getLeft());
				break;
			case Site:
				csei.emitInfrastructureSite(doi, (InfrastructureSite) change.getLeft());
				break;
			case Alert:
				csei.emitInfrastructureAlert(doi, (InfrastructureAlert) change.getLeft());
				break;
			case Exclusion:
				csei.emitInfrastructureExclusion(doi, (InfrastructureExclusion) change.getLeft());
			}
			// The change type goes last, after the payload, matching the resolveString call that
			// follows each resolver in deserialize.
			csei.emitString(doi, change.getRight().name());
		}
	}

	@Override
	public AbstractSerializer<InfrastructureChanges, InfrastructureChanges, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version currentVersion) {
		return new ClientServerInfrastructureChangesSerializer62<EmitterType, ResolverType>(currentVersion);
	}
}
