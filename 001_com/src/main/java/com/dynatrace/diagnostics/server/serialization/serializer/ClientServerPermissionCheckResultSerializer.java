/*
 * Converts a PermissionCheckResult to and from a stream of five direct strings and one boolean.
 * The permission type, the DBMS and the repository state are enums sent in their string form and
 * read back with valueOf, while the remark and the SQL statement pass through as plain strings.
 * deserialize builds the result from the first two values and then sets the rest in the order they
 * were written.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.shared.util.DBMS;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for PermissionCheckResult that works with the common emitter and resolver, using the
 * direct string calls rather than emitString and resolveString.
 */
public class ClientServerPermissionCheckResultSerializer<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<PermissionCheckResult, EmitterType, ResolverType> {

	public ClientServerPermissionCheckResultSerializer(Version version) {
		super(version);
	}

	@Override
	public PermissionCheckResult deserialize(DataInputInterface dii, ResolverType rd) throws IOException {
		// valueOf matches enum constant names, so the strings read here must be the names that
		// toString produced in serialize.
		String permType = rd.resolveStringDirect(dii);
		String repoType = rd.resolveStringDirect(dii);
		PermissionCheckResult permissionCheckResult = new PermissionCheckResult(PermissionCheckResult.PermissionType.valueOf(permType), DBMS.valueOf(repoType));
		String sProp = rd.resolveStringDirect(dii);
		// An empty string stands for a null repository state, so it becomes null instead of being
		// passed to valueOf.
		RepositoryStateInfo state = sProp.isEmpty() ? null : RepositoryStateInfo.valueOf(sProp);
		permissionCheckResult.setResult(state);
		permissionCheckResult.setRemark(rd.resolveStringDirect(dii));
		permissionCheckResult.setSqlStatement(rd.resolveStringDirect(dii));
		permissionCheckResult.setSuccessful(dii.readBoolean());
		return permissionCheckResult;
	}

	@Override
	public void serialize(PermissionCheckResult object, DataOutputInterface doi, EmitterType ed) throws IOException {
		ed.emitStringDirect(doi, object.getType() != null ? object.getType().toString() : "");
		ed.emitStringDirect(doi, object.getDbms() != null ? object.getDbms().toString() : "");
		// A null result is written as an empty string, which deserialize turns back into null.
		ed.emitStringDirect(doi, object.getResult() != null ? object.getResult().toString() : "");
		ed.emitStringDirect(doi, object.getRemark());
		ed.emitStringDirect(doi, object.getSqlStatement());
		// The success flag is the last field and is read last by deserialize.
		doi.writeBoolean(object.isSuccessful());
		
	}

	@Override
	public AbstractSerializer<PermissionCheckResult, PermissionCheckResult, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerPermissionCheckResultSerializer<>(version);
	}

}
