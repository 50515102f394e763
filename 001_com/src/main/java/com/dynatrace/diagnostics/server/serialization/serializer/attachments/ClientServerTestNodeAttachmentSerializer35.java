/*
 * Writes and reads a test node attachment as a fixed sequence of fields: a failed flag, an
 * optional failure message, parameters, class name, an optional test name, the test run ID and
 * three agent platform strings. serialize and deserialize must keep exactly the same field order
 * and the same conditions, because the stream carries no field tags. A reader and a writer built
 * for the same version therefore stay aligned.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerTestNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<TestNodeAttachment, EmitterType, ResolverType> {
	 
    /**
     * Threshold for the test name field: it is written and read only when currentVersion is at
     * least this version, so older peers never see it.
     */
    private static final Version testNameVersion = Version.version_6_5_0_release;
 
    public ClientServerTestNodeAttachmentSerializer35(Version version) {
        super(version);
    }
 
    /**
     * Returns a serializer for the given version, and that version decides through testNameVersion
     * whether the test name is part of the stream.
     */
    @Override
    public AbstractSerializer<TestNodeAttachment, TestNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
        return new ClientServerTestNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
    }
 
    @Override
    public TestNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
        TestNodeAttachment node = new TestNodeAttachment();
        node.setFailed(dii.readBoolean());
        // The failure message is present only after a true flag, so for a passing test the next
        // string read is the parameters.
        if (node.isFailed()) {
            node.setFailureMessage(csri.resolveString(dii));
        }
        node.setParameters(csri.resolveString(dii));
        node.setClassName(csri.resolveString(dii));
        if (currentVersion.isVersionGreaterOrEqual(testNameVersion)) {
            node.setTestName(csri.resolveString(dii));
        }
        node.setTestrunID(csri.resolveString(dii));
        node.setAgentOSName(csri.resolveString(dii));
        node.setAgentOSVersion(csri.resolveString(dii));
        node.setAgentArchitecture(csri.resolveString(dii));
        return node;
    }
 
    @Override
    public void serialize(TestNodeAttachment node, DataOutputInterface doi, EmitterType csei) throws IOException {
        doi.writeBoolean(node.isFailed());
        if (node.isFailed()) {
            csei.emitString(doi, node.getFailureMessage());
        }
        csei.emitString(doi, node.getParameters());
        csei.emitString(doi, node.getClassName());
        if (currentVersion.isVersionGreaterOrEqual(testNameVersion)) {
            csei.emitString(doi, node.getTestName());
        }
        csei.emitString(doi, node.getTestrunID());
        csei.emitString(doi, node.getAgentOSName());
        csei.emitString(doi, node.getAgentOSVersion());
        csei.emitString(doi, node.getAgentArchitecture());
    }
}
