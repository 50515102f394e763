/*
 * Serializes an infrastructure exclusion as ten strings in a fixed order: id, name, mount point,
 * handling, operating system, file system, host group id, label id, exclusion type and system
 * profile. The handling, operating system and exclusion type values go on the wire as tag names
 * and are mapped back through each type's resolveName, while the rest are plain strings.
 * deserialize reads all ten into locals before calling the constructor, so the read order is set
 * by the stream alone.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.infrastructure.config.ExclusionHandling;
import com.dynatrace.diagnostics.server.infrastructure.config.ExclusionType;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureExclusion;
import com.dynatrace.diagnostics.server.infrastructure.config.OperatingSystem;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerInfrastructureExclusionSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<InfrastructureExclusion, EmitterType, ResolverType> {

	public ClientServerInfrastructureExclusionSerializer63(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public InfrastructureExclusion deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		final String id = csri.resolveString(dii);
		final String name = csri.resolveString(dii);
		final String mountpoint = csri.resolveString(dii);
		// Handling is carried by the tag name written through getTagName in serialize and is
		// turned back into a value here by resolveName.
		final ExclusionHandling handling = ExclusionHandling.resolveName(csri.resolveString(dii));
		final OperatingSystem operatingSystem = OperatingSystem.resolveName(csri.resolveString(dii));
		final String fileSystem = csri.resolveString(dii);
		final String hostgroupId = csri.resolveString(dii);
		final String labelId = csri.resolveString(dii);
		final ExclusionType exclusionType = ExclusionType.resolveName(csri.resolveString(dii));
		final String systemProfile = csri.resolveString(dii);

		// Arguments are passed in the same order in which they were read from the stream.
		return new InfrastructureExclusion(id, name, mountpoint, handling, operatingSystem, fileSystem, hostgroupId,
				labelId, exclusionType, systemProfile);
	}

	@Override
	public void serialize(InfrastructureExclusion object, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		csei.emitString(doi, object.getId());
		csei.emitString(doi, object.getName());
		csei.emitString(doi, object.getMountpoint());
		// getTagName is called on the handling, operating system and exclusion type, so writing
		// throws NullPointerException if any of the three is null.
		csei.emitString(doi, object.getHandling().getTagName());
		csei.emitString(doi, object.getOperatingSystem().getTagName());
		csei.emitString(doi, object.getFileSystem());
		csei.emitString(doi, object.getHostgroupId());
		csei.emitString(doi, object.getLabelId());
		csei.emitString(doi, object.getExclusionType().getTagName());
		csei.emitString(doi, object.getSystemProfile());
	}

	/**
	 * Builds a serializer of the same kind bound to the given version; no field in this format
	 * depends on the version.
	 */
	@Override
	public AbstractSerializer<InfrastructureExclusion, InfrastructureExclusion, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			final Version currentVersion) {
		return new ClientServerInfrastructureExclusionSerializer63<EmitterType, ResolverType>(currentVersion);
	}

}
