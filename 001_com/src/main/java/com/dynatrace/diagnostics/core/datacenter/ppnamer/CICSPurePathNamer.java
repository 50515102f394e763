/*
 * Names a PurePath root node from its CICS transaction attachment in the form
 * sysId.transactionId.callType(taskId).
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.CicsTransactionNodeAttachment;

public class CICSPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";
        // The assertions are the only guard here, so callers must have seen canCreateName return
        // true first.
        CicsTransactionNodeAttachment attachment = rootNode.getFirstNodeAttachment(CicsTransactionNodeAttachment.TYPE);
        assert attachment != null : "CicsTransactionNodeAttachment not found";

        StringBuilder builder = new StringBuilder();
        builder.append(attachment.getSysId()).append(".");
        builder.append(attachment.getTransactionId()).append(".");
        // For example, sysId A, transaction T1, a call type displayed as X and task 42 give
        // "A.T1.X(42)".
        builder.append(attachment.getTransactionCallType().getDisplayName()).append("(");

        builder.append(attachment.getTaskId()).append(")");

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        CicsTransactionNodeAttachment attachment = epni.getFirstNodeAttachment(CicsTransactionNodeAttachment.TYPE);
        // Rejects nodes without the attachment, or where both sysId and transactionId are null.
        // One of the two is enough, and the missing one then prints as "null".
        if (attachment == null)
            return false;
        else if (attachment.getSysId() == null && attachment.getTransactionId() == null)
            return false;
        return true;
    }

}
