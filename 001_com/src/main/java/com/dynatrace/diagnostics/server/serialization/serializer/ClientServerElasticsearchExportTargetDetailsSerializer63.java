/*
 * Reads and writes the settings of an export target: URL, user name, password, queue size, flush
 * interval, two boolean options, index name and a simple-HTTP-mode flag. Serialize starts with the
 * target type name, while deserialize starts at the URL and builds the result through the
 * constructor in one step. A round trip therefore needs that type name to be consumed before
 * deserialize runs. The remaining fields share one fixed order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.ElasticsearchExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerElasticsearchExportTargetDetailsSerializer63<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<ElasticsearchExportTargetDetails, EmitterType, ResolverType> {

	public ClientServerElasticsearchExportTargetDetailsSerializer63(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public ElasticsearchExportTargetDetails deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		// Each value is read into a local first, because the details object is built only at the
		// end, through its constructor. The constructor arguments must follow its parameter order
		// rather than the stream order, though here the two match.
		String url = csri.resolveString(dii);
    	String username = csri.resolveString(dii);
    	String password = csri.resolveString(dii);
    	int maxQueueSize = dii.readInt();
    	int flushInterval = dii.readInt();
    	boolean allowUntrustedSSL = dii.readBoolean();
    	boolean useBasicHttpAuthentication = dii.readBoolean();
    	String index = csri.resolveString(dii);
    	boolean isSimpleHttpMode = dii.readBoolean();
    	return new ElasticsearchExportTargetDetails(url, username, password,
    			maxQueueSize, flushInterval, allowUntrustedSSL,
    			useBasicHttpAuthentication, index, isSimpleHttpMode);
	}

	@Override
	public void serialize(ElasticsearchExportTargetDetails elasticsearchExportTargetDetails, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		// The type name is written as the enum constant's name string, here ELASTICSEARCH, ahead
		// of the fields that deserialize reads.
		csei.emitString(doi, ExportTargetDetails.TargetType.ELASTICSEARCH.name());
		csei.emitString(doi, elasticsearchExportTargetDetails.getUrl());
		csei.emitString(doi, elasticsearchExportTargetDetails.getUsername());
		csei.emitString(doi, elasticsearchExportTargetDetails.getPassword());
		// Queue size and flush interval are both ints, so exchanging their order would still parse
		// but would swap the values.
		doi.writeInt(elasticsearchExportTargetDetails.getMaxQueueSize());
		doi.writeInt(elasticsearchExportTargetDetails.getFlushInterval());
		doi.writeBoolean(elasticsearchExportTargetDetails.allowUntrustedSSL());
		doi.writeBoolean(elasticsearchExportTargetDetails.useBasicHttpAuthentication());
		csei.emitString(doi, elasticsearchExportTargetDetails.getIndex());
		doi.writeBoolean(elasticsearchExportTargetDetails.isSimpleHttpMode());
	}

	@Override
	public AbstractSerializer<ElasticsearchExportTargetDetails, ElasticsearchExportTargetDetails, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version usedVersion) {
		return new ClientServerElasticsearchExportTargetDetailsSerializer63<EmitterType, ResolverType>(usedVersion);
	}

}
