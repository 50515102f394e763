/*
 * Carries a repository migration request and its boolean result between client and server. The
 * request holds the old and the new repository configuration plus a list of application
 * configurations. The two repository configurations are written and read through
 * TestMigrationRequestProtocol's helpers, so both protocols share that encoding. After them come
 * an int count and one application configuration per entry, and the response is a single boolean.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Migrates the repository's data from the current repository to another one (the configurations
 * of {@link TestMigrationRequestProtocol}) for the given system profiles; the answer is whether it
 * succeeded.
 */
public class MigrateRepositoryRequestProtocol
		implements ClientServerRequestProtocol<MigrateRepositoryRequestProtocol.MigrateRepositoryRequestObject, Boolean> {

	/**
	 * The old and new configurations are kept as one Tuple so it can be passed straight to
	 * TestMigrationRequestProtocol.writeConfigs.
	 */
	public static class MigrateRepositoryRequestObject {
		private final Tuple<RepositoryConfig, RepositoryConfig> configs;
		private final List<ApplicationConfig> applicationConfigs;

		public MigrateRepositoryRequestObject(RepositoryConfig oldConfig, RepositoryConfig newConfig, List<ApplicationConfig> applicationConfigs) {
			// Value 1 is the old repository configuration and value 2 the new one. Both getters
			// and readRequest depend on this order.
			this.configs = new Tuple<RepositoryConfig, RepositoryConfig>(oldConfig, newConfig);
			this.applicationConfigs = applicationConfigs;
		}

		public RepositoryConfig getOldRepositoryConfig() {
			return configs.getValue1();
		}

		public RepositoryConfig getNewRepositoryConfig() {
			return configs.getValue2();
		}

		public List<ApplicationConfig> getApplicationConfigs() {
			return applicationConfigs;
		}
	}

	@Override
	public int getRequestCode() {
		return BaseClientServerProtocol.REQUEST_MIGRATE_REPOSITORY;
	}

	@Override
	public void writeRequest(MigrateRepositoryRequestObject request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		// The wire layout is both repository configurations, then an int count, then that many
		// application configurations. readRequest reads them in exactly this order.
		TestMigrationRequestProtocol.writeConfigs(request.configs, dataOutput, emitter);
		// applicationConfigs must not be null. An empty list writes a count of 0 and no entries.
		dataOutput.writeInt(request.applicationConfigs.size());
		for (ApplicationConfig applicationConfig : request.applicationConfigs) {
			emitter.emitApplicationConfig(dataOutput, applicationConfig);
		}
	}

	@Override
	public MigrateRepositoryRequestObject readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		Tuple<RepositoryConfig, RepositoryConfig> configs = TestMigrationRequestProtocol.readConfigs(dataInput, resolver);
		// The count sizes the list and bounds the loop. A count of 0 gives an empty list, and a
		// negative count makes the ArrayList constructor throw IllegalArgumentException.
		int count = dataInput.readInt();
		List<ApplicationConfig> applicationConfigs = new ArrayList<ApplicationConfig>(count);
		for (int i = 0; i < count; i++) {
			applicationConfigs.add(resolver.resolveApplicationConfig(dataInput));
		}
		// The tuple is taken apart and rebuilt by the constructor, with value 1 again as the old
		// configuration and value 2 as the new one.
		return new MigrateRepositoryRequestObject(configs.getValue1(), configs.getValue2(), applicationConfigs);
	}

	@Override
	public void writeResponse(Boolean migrated, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// migrated must not be null, because unboxing null throws a NullPointerException.
		dataOutput.writeBoolean(migrated.booleanValue());
	}

	@Override
	public Boolean readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		// Boolean.valueOf returns one of the two shared Boolean constants rather than a new
		// object.
		return Boolean.valueOf(dataInput.readBoolean());
	}
}
