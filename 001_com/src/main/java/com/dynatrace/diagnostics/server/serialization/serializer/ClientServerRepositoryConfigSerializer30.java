/*
 * Writes and reads a RepositoryConfig as a fixed sequence: the DBMS ordinal as a byte, eight
 * strings, three long durations, four booleans, the DDL string and a final SSL boolean. Reading
 * always produces a ClientRepositoryConfig, which is marked not dirty once every field is set. No
 * field is optional, so the two methods must keep the same order and types.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.DBMS;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Client server repository config serializer
 */
public class ClientServerRepositoryConfigSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<RepositoryConfig, EmitterType, ResolverType> {


	/**
	 * Instantiates a new client server repository config serializer
	 * @param version version
	 */
	public ClientServerRepositoryConfigSerializer30(Version version) {
		super(version);
	}

	@Override
	public RepositoryConfig deserialize(DataInputInterface dii, ResolverType crri) throws IOException {
		final RepositoryConfig config = new ClientRepositoryConfig();
		// The DBMS comes first as a single byte and is mapped back with DBMS.fromOrd.
		config.setDBMS(DBMS.fromOrd(dii.readByte()));
		config.setDBName(crri.resolveString(dii));
		config.setUser(crri.resolveString(dii));
		config.setPassword(crri.resolveString(dii));
		config.setHost(crri.resolveString(dii));
		config.setPort(crri.resolveString(dii));
		config.setEmbeddedDataPath(crri.resolveString(dii));
		config.setRepoUrl(crri.resolveString(dii));
		// The high, mid and low durations are read as longs in that order; swapping them would
		// assign each value to the wrong tier without raising any error.
		config.setHighTimeDuration(dii.readLong());
		config.setMidTimeDuration(dii.readLong());
		config.setLowTimeDuration(dii.readLong());
		config.setConnectOnStartup(dii.readBoolean());
		config.setIgnoreWarnNonProduction(dii.readBoolean());
		config.setRepoUseUrl(dii.readBoolean());
		config.setDeleteFromHigh(dii.readBoolean());
		// The DDL string sits between the four booleans and useSSL, so it must be read at exactly
		// this point.
		config.setDdl(crri.resolveString(dii));
		config.setUseSSL(dii.readBoolean());
		// Marked not dirty after all the setters run, since the config now holds exactly what was
		// received.
		config.setDirty(false);
		return config;
	}

	@Override
	public void serialize(RepositoryConfig config, DataOutputInterface doi, EmitterType csei) throws IOException {
		// The DBMS is sent as its ordinal cast to a byte, matching the readByte in deserialize.
		doi.writeByte((byte) config.getDBMS().ordinal());

		csei.emitString(doi, config.getDBName());
		csei.emitString(doi, config.getUser());
		csei.emitString(doi, config.getPassword());
		csei.emitString(doi, config.getHost());
		csei.emitString(doi, config.getPort());
		csei.emitString(doi, config.getEmbeddedDataPath());
		// The value from getUrl fills the slot that deserialize assigns with setRepoUrl.
		csei.emitString(doi, config.getUrl());
		doi.writeLong(config.getHighTimeDuration());
		doi.writeLong(config.getMidTimeDuration());
		doi.writeLong(config.getLowTimeDuration());
		doi.writeBoolean(config.isConnectOnStartup());
		doi.writeBoolean(config.isIgnoreWarnNonProduction());
		doi.writeBoolean(config.isRepoUseUrl());
		doi.writeBoolean(config.isDeleteFromHigh());
		csei.emitString(doi, config.getDdl());
		// useSSL is written last, after the DDL string, as deserialize expects.
		doi.writeBoolean(config.getUseSSL());
	}

	@Override
	public DefaultSerializer<RepositoryConfig, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerRepositoryConfigSerializer30<>(version);
	}
}
