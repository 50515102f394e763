/*
 * Names a PurePath root node from its IMS transaction attachment as
 * terminalName.transactionId.callType(transactionId).
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionNodeAttachment;

public class ImsPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";
        ImsTransactionNodeAttachment attachment = rootNode.getFirstNodeAttachment(ImsTransactionNodeAttachment.TYPE);
        assert attachment != null : "ImsTransactionNodeAttachment not found";

        StringBuilder builder = new StringBuilder();
        builder.append(attachment.getTerminalName()).append(".");
        builder.append(attachment.getTransactionId()).append(".");
        // The transaction id is appended a second time inside the parentheses. Terminal TRM,
        // transaction TX and a call type displayed as Y give "TRM.TX.Y(TX)".
        builder.append(attachment.getTransactionCallType().getDisplayName()).append("(");

        builder.append(attachment.getTransactionId()).append(")");

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        ImsTransactionNodeAttachment attachment = epni.getFirstNodeAttachment(ImsTransactionNodeAttachment.TYPE);
        // Only the presence of the attachment is checked, not any of its fields; null fields that
        // append directly print as "null".
        if (attachment == null)
            return false;
        return true;
    }

}
