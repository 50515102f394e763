/*
 * Writes a container of CMDB site references as an int count followed by each reference, emitted
 * through the emitter's own site-reference method. It reads the container back by taking the count
 * and resolving that many references. The two-argument deserialize creates an empty container and
 * delegates to the three-argument form, which appends into whatever container it is given.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReferenceContainer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Iterator;

public class ClientServerCmdbSiteReferenceContainerSerializer30 <EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends 
     DefaultSerializer<CmdbSiteReferenceContainer, EmitterType, ResolverType> {

	public ClientServerCmdbSiteReferenceContainerSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerCmdbSiteReferenceContainerSerializer30<EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerCmdbSiteReferenceContainerSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
    public void serialize(CmdbSiteReferenceContainer data, DataOutputInterface doi, EmitterType csei)
        throws IOException {
		// The count comes from size() while the elements come from referenceIterator(). The two
		// must agree, or the reader would take the wrong number of entries.
		doi.writeInt(data.size());
		
		Iterator iterator=data.referenceIterator();
		while (iterator.hasNext()){
			CmdbSiteReference reference=(CmdbSiteReference) iterator.next();
			csei.emitCmdbSiteReference(doi,reference);
		}		
	}

	@Override
	public CmdbSiteReferenceContainer deserialize(DataInputInterface dii,
			ResolverType csri) throws IOException {
		CmdbSiteReferenceContainer result=new CmdbSiteReferenceContainer();
		deserialize(result,dii,csri);
		return result;
	}

	@Override
	public void deserialize(CmdbSiteReferenceContainer data, DataInputInterface dii,
			ResolverType csri) throws IOException {
		// A count of zero or less reads no entries. Entries are added to the given container
		// without clearing it first.
		int number=dii.readInt();
		for (int i=0; i < number; i++){			
			data.add(csri.resolveCmdbSiteReference(dii));
		}
	}
}
