/*
 * Names a PurePath root node from its messaging attachment as a URL-like string: a scheme chosen
 * by message type, followed by the destination name.
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

public class JMSPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";
        MessagingNodeAttachment attachment = rootNode.getFirstNodeAttachment(MessagingNodeAttachment.TYPE);
        assert attachment != null : "CicsTransactionNodeAttachment not found";

        StringBuilder builder = new StringBuilder();

        // the URL scheme prefix depends on the messaging system type
        switch (attachment.getMessageType()) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            builder.append("jms://");
            break;
        case 6:
            builder.append("tibco://");
            break;
        case 7:
            builder.append("msmq://");
            break;
        case 8:
        case 9:
        case 10:
            builder.append("mq://");
            break;

        case 11:
            builder.append("amqp://");
            break;

        default:
            builder.append("msg://");
        }

        builder.append(attachment.getDestinationName());

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        MessagingNodeAttachment attachment = epni.getFirstNodeAttachment(MessagingNodeAttachment.TYPE);
        // Any node with the attachment is accepted whatever its message type, since the default
        // branch covers every value not listed.
        if (attachment == null)
            return false;
        return true;
    }

}
