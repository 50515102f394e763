/*
 * Names a PurePath root node from its remoting attachment: the wire protocol, then "://", then the
 * root method's signature.
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

public class RemotingPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";
        RemotingNodeAttachment attachment = rootNode.getFirstNodeAttachment(RemotingNodeAttachment.TYPE);
        assert attachment != null : "RemotingNodeAttachment not found";

        StringBuilder builder = new StringBuilder();

        // protocolForValue turns the attachment's wire protocol type into a
        // RemotingRecord.Protocol, whose toString becomes the scheme.
        builder.append(RemotingRecord.Protocol.protocolForValue(attachment.getWireProtocolType()).toString()).append("://");

        // This needs a MetaMethod on the root node, which canCreateName does not check. An
        // exception here is caught and logged by the factory, which then tries the next namer.
        rootNode.getMetaMethod().appendMethodSignature(builder, false);

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        RemotingNodeAttachment attachment = epni.getFirstNodeAttachment(RemotingNodeAttachment.TYPE);
        if (attachment == null)
            return false;
        return true;
    }
}
