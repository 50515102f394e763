package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Wire layout: pool id int; db host, db name, db type, pool name, URL, user name and pool user
 * name strings; pool size, occupied size and type ints; and a path string last.
 */
public class ClientServerConnectionPoolNodeAttachmentSerializer355<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<ConnectionPoolNodeAttachment, EmitterType, ResolverType> {

	public ClientServerConnectionPoolNodeAttachmentSerializer355(Version version) {
		super(version);
	}

	@Override
	public ConnectionPoolNodeAttachment deserialize(DataInputInterface input, ResolverType resolver)  throws IOException {
		// Setter order mirrors the write order in serialize. The two must stay in step, or every
		// later field is misread.
		ConnectionPoolNodeAttachment ret = new ConnectionPoolNodeAttachment();
		ret.setPoolId(input.readInt());
		ret.setDbHost(resolver.resolveConfidentialString(input));
		ret.setDbName(resolver.resolveConfidentialString(input));
		// db type is the only plain string slot. Every other string here was written as
		// confidential and must be read with the confidential resolver.
		ret.setDbType(resolver.resolveString(input));
		ret.setPoolName(resolver.resolveConfidentialString(input));
		ret.setUrl(resolver.resolveConfidentialString(input));
		ret.setUsername(resolver.resolveConfidentialString(input));
		ret.setPoolUsername(resolver.resolveConfidentialString(input));
		ret.setPoolSize(input.readInt());
		ret.setOccupiedPoolSize(input.readInt());
		ret.setType(input.readInt());
		ret.setPath(resolver.resolveConfidentialString(input));
		
		return ret;
	}

	@Override
	public void serialize(ConnectionPoolNodeAttachment object, DataOutputInterface output, EmitterType emitter) throws IOException {
		output.writeInt(object.getPoolId());
		// Every confidential string in this attachment is tagged SQLConnectionProperties,
		// including pool name and path.
		emitter.emitConfidentialString(output, object.getDbHost(), ConfidentialStringType.SQLConnectionProperties);
		emitter.emitConfidentialString(output, object.getDbName(), ConfidentialStringType.SQLConnectionProperties);
		emitter.emitString(output, object.getDbType());
		emitter.emitConfidentialString(output, object.getPoolName(), ConfidentialStringType.SQLConnectionProperties);
		emitter.emitConfidentialString(output, object.getUrl(), ConfidentialStringType.SQLConnectionProperties);
		emitter.emitConfidentialString(output, object.getUsername(), ConfidentialStringType.SQLConnectionProperties);
		emitter.emitConfidentialString(output, object.getPoolUsername(), ConfidentialStringType.SQLConnectionProperties);
		output.writeInt(object.getPoolSize());
		output.writeInt(object.getOccupiedPoolSize());
		output.writeInt(object.getType());
		emitter.emitConfidentialString(output, object.getPath(), ConfidentialStringType.SQLConnectionProperties);
	}

	@Override
	public AbstractSerializer<ConnectionPoolNodeAttachment, ConnectionPoolNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerConnectionPoolNodeAttachmentSerializer355<>(version);
	}
}
