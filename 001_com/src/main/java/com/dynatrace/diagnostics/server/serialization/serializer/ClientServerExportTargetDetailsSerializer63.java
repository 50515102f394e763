/*
 * Chooses how export target details cross the stream according to their TargetType, and only the
 * ELASTICSEARCH type is handled. On read, a type name string comes first and selects the resolver
 * call for the remaining data. On write, Elasticsearch details are passed to the emitter and every
 * other type produces no output.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.ElasticsearchExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails.TargetType;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerExportTargetDetailsSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<ExportTargetDetails, EmitterType, ResolverType> {
	public ClientServerExportTargetDetailsSerializer63(Version version) {
		super(version);
	}


	@Override
	public ExportTargetDetails deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		String targetTypeName = csri.resolveString(dii);
		
		// Enum valueOf throws IllegalArgumentException for a name that matches no TargetType
		// constant and NullPointerException for a null name.
		switch (TargetType.valueOf(targetTypeName)) {
			case ELASTICSEARCH:
				return csri.resolveElasticsearchExportTargetDetails(dii);
				
			default:
				// Any other recognised type returns null, so callers must handle a null result.
				return null;
		}
	}


	@Override
	public void serialize(ExportTargetDetails object, DataOutputInterface doi, EmitterType csei) throws IOException {
		TargetType targetType = object.getTargetType();
		switch (targetType) {
			case ELASTICSEARCH:
				// The cast assumes that an object reporting ELASTICSEARCH is an
				// ElasticsearchExportTargetDetails; any other class throws ClassCastException
				// here.
				csei.emitElasticSearchExportTargetDetails(doi, (ElasticsearchExportTargetDetails)object);
				break;
				
			default:
				break;
		}
	}


	@Override
	public AbstractSerializer<ExportTargetDetails, ExportTargetDetails, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerExportTargetDetailsSerializer63<EmitterType, ResolverType>(version);
	}
}
