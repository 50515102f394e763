/*
 * Transfers a repository migration setup: a short count followed by that many application configs,
 * then the source repository config and then the target repository config. deserialize collects
 * the application configs into a list and builds a RepoMigrationConfig from the two repository
 * configs and that list. serialize writes the same parts in the same order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoMigrationConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerRepositoryMigrationConfigSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<RepoMigrationConfig, EmitterType, ResolverType>
{

	public ClientServerRepositoryMigrationConfigSerializer30(Version version)
	{
		super(version);
	}

	@Override
	public RepoMigrationConfig deserialize(DataInputInterface in, ResolverType resolver) throws IOException
	{
		short configsCount = in.readShort();
		// The count sizes the list up front; a negative short would make the ArrayList constructor
		// throw IllegalArgumentException.
		List<ApplicationConfig> appConfigs = new ArrayList<ApplicationConfig>(configsCount);
		for(short i=0; i<configsCount; i++)
		{
			appConfigs.add(resolver.resolveApplicationConfig(in));
		}
		RepositoryConfig srcConfig = resolver.resolveRepositoryConfig(in);
		RepositoryConfig targetConfig = resolver.resolveRepositoryConfig(in);
		return new RepoMigrationConfig(srcConfig, targetConfig, appConfigs);
	}

	@Override
	public void serialize(RepoMigrationConfig object, DataOutputInterface out, EmitterType emitter) throws IOException
	{
		// The size is narrowed to a short, so only lists of up to 32767 entries keep their true
		// count on the wire.
		out.writeShort((short) object.getApplicationConfigs().size());
		for(ApplicationConfig appConfig : object.getApplicationConfigs())
			emitter.emitApplicationConfig(out, appConfig);
		// Source is written before target, and deserialize treats the first resolved config as the
		// source, so swapping these writes would swap the two roles.
		emitter.emitRepositoryConfig(out, object.getSrcConfig());
		emitter.emitRepositoryConfig(out, object.getTargetConfig());
	}

	@Override
	public DefaultSerializer<RepoMigrationConfig, EmitterType, ResolverType> newInstance(Version version)
	{
		return new ClientServerRepositoryMigrationConfigSerializer30<EmitterType, ResolverType>(version);
	}

}
