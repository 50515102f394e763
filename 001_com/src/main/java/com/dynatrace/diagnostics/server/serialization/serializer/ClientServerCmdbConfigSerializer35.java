/*
 * Serializes a CmdbConfig as four reference containers in a fixed order, collectors, hosts,
 * hostgroups and sites, followed by the runtime revision as a long. Each container goes through
 * the matching emitter or resolver method. On reading, the resolver is handed each container the
 * new config returns from its getters and fills it in place, and the revision is set last.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerCmdbConfigSerializer35<E extends ClientServerEmitterInterface, R extends ClientServerResolverInterface> extends
		DefaultSerializer<CmdbConfig, E, R> {

	public ClientServerCmdbConfigSerializer35(Version version) {
		super(version);
	}

	@Override
	public CmdbConfig deserialize(DataInputInterface dataInputInterface, R resolver) throws IOException {
		// Starts from an empty config; its containers are filled below, not assigned.
		CmdbConfig cmdbConfig = new CmdbConfig();

		// read collectors
		resolver.resolveCmdbCollectorReferenceContainer(dataInputInterface, cmdbConfig.getCollectors());
		// read hosts
		resolver.resolveCmdbHostReferenceContainer(dataInputInterface, cmdbConfig.getHosts());
		// read hostgroups
		resolver.resolveCmdbHostGroupReferenceContainer(dataInputInterface, cmdbConfig.getHostgroups());
		// read sites
		resolver.resolveCmdbSiteReferenceContainer(dataInputInterface, cmdbConfig.getSites());

		// read the runtime revision
		cmdbConfig.setRuntimeRevision(dataInputInterface.readLong());

		return cmdbConfig;
	}

	/**
	 * The write order must mirror deserialize exactly; swapping two containers here would make the
	 * reader parse one kind of reference as another, and the long revision must come last.
	 */
	@Override
	public void serialize(CmdbConfig cmdbConfig, DataOutputInterface dataOutputInterface, E emitter) throws IOException {

		// write collectors
		emitter.emitCmdbCollectorReferenceContainer(dataOutputInterface, cmdbConfig.getCollectors());
		// write hosts
		emitter.emitCmdbHostReferenceContainer(dataOutputInterface, cmdbConfig.getHosts());
		// write hostgroups
		emitter.emitCmdbHostGroupReferenceContainer(dataOutputInterface, cmdbConfig.getHostgroups());
		// write sites
		emitter.emitCmdbSiteReferenceContainer(dataOutputInterface, cmdbConfig.getSites());

		// write the runtime revision
		dataOutputInterface.writeLong(cmdbConfig.getRuntimeRevision());

	}

	/**
	 * Returns a fresh serializer for the requested version with the same type parameters.
	 */
	@Override
	public AbstractSerializer<CmdbConfig, CmdbConfig, ? extends E, ? extends R, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerCmdbConfigSerializer35<E, R>(version);
	}

}
