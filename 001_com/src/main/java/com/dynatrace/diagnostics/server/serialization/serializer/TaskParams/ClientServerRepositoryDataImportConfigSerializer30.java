/*
 * Encodes a repository data import configuration. The stream holds a short count of session
 * references and the references themselves, then the source repository config, then the plugin
 * type config with the import settings, and finally the execution mode as an int ordinal. On
 * reading, RepoDataImportConfig is built from the source config and the session list only after
 * all of them are resolved; the import settings and execution mode are set afterwards.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.TaskParams;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDataImportConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerRepositoryDataImportConfigSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<RepoDataImportConfig, EmitterType, ResolverType> {

	public ClientServerRepositoryDataImportConfigSerializer30(final Version serializationVersion) {
		super(serializationVersion);
	}

	@Override
	public RepoDataImportConfig deserialize(final DataInputInterface data, final ResolverType resolver) throws IOException {
		// The count is read as a short to match the writeShort in serialize; reading a different
		// width would shift every field after it.
		short sessionReferenceCount = data.readShort();

		// A negative count means corrupt or mismatched data, so reading stops with an IOException
		// before any reference is resolved.
		if (sessionReferenceCount < 0) {
			throw new IOException("Invalid number of session references: " + sessionReferenceCount);
		}
		List<LiveSessionReference> srcSessions = new ArrayList<LiveSessionReference>();
		for (int i = 0; i < sessionReferenceCount; i++) {
			SessionReference sessionRef = resolver.resolveSessionReference(data);
			// Each resolved reference is cast to LiveSessionReference; a reference of any other
			// type fails here with a ClassCastException.
			srcSessions.add((LiveSessionReference) sessionRef);
		}

		RepositoryConfig sourceConfig = resolver.resolveRepositoryConfig(data);
		// The repository config and the import settings are read after all session references, in
		// the order serialize emits them.
		PluginTypeConfig importSettings = resolver.resolvePluginTypeConfigStatically(data);

		RepoDataImportConfig obj = new RepoDataImportConfig(sourceConfig, srcSessions);
		obj.setImportSettings(importSettings);
		// ExecutionMode.fromOrdinal reverses the int ordinal written in serialize; for example, a
		// mode with ordinal 1 is written as the int 1 and maps back to the same constant, so the
		// order of the constants is part of the format.
		obj.setExecutionMode(RepoDataImportConfig.ExecutionMode.fromOrdinal(data.readInt()));
		
		return obj;
	}

	@Override
	public void serialize(final RepoDataImportConfig obj, final DataOutputInterface data, final EmitterType emitter) throws IOException {
		// The session count is written first so the reader knows how many references to resolve
		// before it reaches the repository config.
		data.writeShort((short) obj.getSessionReferences().size());
		
		for (LiveSessionReference sessionRef : obj.getSessionReferences()) {
			emitter.emitSessionReference(data, sessionRef);
		}

		emitter.emitRepositoryConfig(data, obj.getSrcConfig());
		emitter.emitPluginTypeConfigStatically(data, obj.getDataImportSettings());
		data.writeInt(obj.getExecutionMode().ordinal());
	}

	@Override
	public DefaultSerializer<RepoDataImportConfig, EmitterType, ResolverType> newInstance(final Version serializerVersion) {
		return new ClientServerRepositoryDataImportConfigSerializer30<EmitterType, ResolverType>(serializerVersion);
	}
}
