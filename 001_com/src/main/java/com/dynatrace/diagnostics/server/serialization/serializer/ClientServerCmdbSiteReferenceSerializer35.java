/*
 * Serializes a CMDB site reference, with its data object, for client–server transfer. The base
 * reference serializer uses createNewReference to obtain an empty reference and
 * getReferenceManager to reach the resolver's manager. This class only defines the payload: key
 * id, site description, an int count of IPs, then each IP string. deserialize rebuilds a new
 * CmdbSite from that payload and commits it to the reference, and neither direction uses a context
 * object.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractReferenceObjectSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSite;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteIp;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;

public class ClientServerCmdbSiteReferenceSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
	extends AbstractReferenceObjectSerializer<CmdbSiteReference, EmitterType, ResolverType, Void, Void> {
	
	public ClientServerCmdbSiteReferenceSerializer35(Version version) {
		super(version);
    }

	@Override
	protected CmdbSiteReference createNewReference() {
		return new CmdbSiteReference();
	}

	/**
	 * Void.class declares that writing needs no context, so the Void argument can only ever be
	 * null.
	 */
	public Class<Void> getWriteContext() {
		return Void.class;
	}

	public Class<Void> getReadContext() {
		return Void.class;
	}

	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType csri)
	{
		return csri.getReferenceManager();
	}

	@Override
	public void serialize(CmdbSiteReference reference, DataOutputInterface doi,	EmitterType csei, Void context)
			throws IOException 
	{
		// The reference must hold a CmdbSite data object, otherwise reading it fails before
		// anything is written.
		CmdbSite site=reference.getDataObjectReadOnly();
		
		// The key id goes first, so the reader can set it on the reference before it rebuilds the
		// site.
		csei.emitString(doi, reference.getKeyId());
		csei.emitString(doi, site.getDescription());
		Collection<CmdbSiteIp> ips=site.getIps();
		// An empty IP collection writes a count of 0 and no IP strings.
		doi.writeInt(ips.size());
		for (CmdbSiteIp ip:ips){
			csei.emitString(doi, ip.getIp());
		}
	}

	@Override
	public void deserialize(CmdbSiteReference reference, DataInputInterface dii, ResolverType csri, Void context)
			throws IOException {
		reference.setKeyId(csri.resolveString(dii));
		CmdbSite site=new CmdbSite();
		site.setDescription(csri.resolveString(dii));
		int number=dii.readInt();
		for (int i=0; i < number; i++){
			CmdbSiteIp ip=new CmdbSiteIp();
			ip.setIp(csri.resolveString(dii));
			site.getIps().add(ip);
		}
		// The site is built in full before it is committed, so the reference never receives a
		// partly filled object.
		reference.commitNewDataObject(site);

	}

	@Override
	public AbstractSerializer<CmdbSiteReference, CmdbSiteReference, ? extends EmitterType, ? extends ResolverType, Void, Void> newInstance(Version version) {
		return new ClientServerCmdbSiteReferenceSerializer35<EmitterType, ResolverType>(version);
	}

}
