/*
 * Base state for reading resource dumps: an agent version, a collector version, an input source,
 * and a string resolver. The resolver comes from the serializer that DumpSerializationFactory has
 * cached for the collector version. The three-argument constructor runs the two-argument one,
 * which looks up the resolver, and then sets the input. setInput swaps the input later.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.interfaces.StringResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

public abstract class AbstractResourceDumpProtocol {

    protected Version collectorVersion;
    protected Version agentVersion;
    protected DataInputInterface in;
    protected StringResolverInterface stringResolver;

    public AbstractResourceDumpProtocol(DataInputInterface in, Version agentVersion, Version collectorVersion) {
	this(agentVersion, collectorVersion);
	this.in = in;
    }

    public AbstractResourceDumpProtocol(Version agentVersion, Version collectorVersion) {
	this.agentVersion = agentVersion;
	this.collectorVersion = collectorVersion;
	// The cast assumes the cached handler's resolver implements StringResolverInterface; otherwise
	// construction fails with ClassCastException.
	this.stringResolver =
		(StringResolverInterface) DumpSerializationFactory.getInstance()
			.getCachedSerializerHandler(collectorVersion).getResolver();
    }

    public Version getAgentVersion() {
	return agentVersion;
    }

    public Version getCollectorVersion() {
	return collectorVersion;
    }

    /**
     * Only the input changes; the versions and resolver stay as they were set at construction.
     */
    public void setInput(AbstractRandomAccessByteBufferManager rabm) {
	in = rabm;
    }
}
