/*
 * Writes and reads the set of database agent references in a DbDetailsDataContainer. The format is
 * an int count followed, for each reference, by its name string and its database type ordinal as
 * one byte. For example, two databases are written as 2, name, type byte, name, type byte.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.dbagent.DbAgentRef;
import com.dynatrace.diagnostics.global.dbagent.DbMonitoringDatabaseType;
import com.dynatrace.diagnostics.server.db.config.DbDetailsDataContainer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Serialization for {@link DbDetailsDataContainer}.
 */
public class ClientServerDbDetailsDataContainerSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<DbDetailsDataContainer, EmitterType, ResolverType> {

	public ClientServerDbDetailsDataContainerSerializer63(Version contractVersion) {
		super(contractVersion);
	}

	@Override
	public DbDetailsDataContainer deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		// Entries go into a HashSet, so references equal by DbAgentRef's equals collapse into one.
		// The returned container is always non-null.
		int size = dii.readInt();
		Set<DbAgentRef> dbs = new HashSet<>();
		for(int i=0; i<size; i++) {
			String name = csri.resolveString(dii);
			DbMonitoringDatabaseType type = DbMonitoringDatabaseType.fromByte(dii.readByte());
			dbs.add(new DbAgentRef(name, type));
		}
		return new DbDetailsDataContainer(dbs);
	}

	@Override
	public void serialize(DbDetailsDataContainer obj, DataOutputInterface doi, EmitterType csei) throws IOException {
		// A null container and one with no databases both write count 0, since
		// CollectionUtils.size gives 0 for a null collection. On read, both come back as a
		// container with an empty set.
		int size = obj == null ? 0 : CollectionUtils.size(obj.getDbs());
		doi.writeInt(size);
		if(obj != null && size > 0) {
			for(DbAgentRef db : obj.getDbs()) {
				csei.emitString(doi, db.getName());
				// The ordinal is cast to a byte, which keeps its value only for ordinals up to
				// 127. The reader maps it back through fromByte, so reordering the enum changes
				// what is decoded.
				doi.writeByte((byte) db.getType().ordinal());
			}
		}
	}

	@Override
	public AbstractSerializer<DbDetailsDataContainer, DbDetailsDataContainer, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version contractVersion) {
		return new ClientServerDbDetailsDataContainerSerializer63<EmitterType, ResolverType>(contractVersion);
	}
}
