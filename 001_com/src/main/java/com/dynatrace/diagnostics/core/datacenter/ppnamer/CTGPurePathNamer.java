/*
 * Names a PurePath root node from its CTG request and response attachments, joining the request
 * part and the response return code with " > ". Either attachment alone is enough. canCreateName
 * accepts a node as soon as one of them is present.
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGResponseNodeAttachment;

public class CTGPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";
        CTGRequestNodeAttachment reqAttachment = rootNode.getFirstNodeAttachment(CTGRequestNodeAttachment.TYPE);
        CTGResponseNodeAttachment respAttachment = rootNode.getFirstNodeAttachment(CTGResponseNodeAttachment.TYPE);
        assert reqAttachment != null || respAttachment != null : "CTGRequestNodeAttachment nor CTGResponseNodeAttachment found";

        StringBuilder builder = new StringBuilder();

        // For the request part, if both server and program are null, the flow type string stands
        // in. Otherwise server and program are joined with a dot, and a missing one is left out
        // along with its dot. Server S and program P give "S.P"; program P alone gives "P".
        if (reqAttachment != null) {
            if (reqAttachment.getServer() == null && reqAttachment.getProgram() == null) {
                builder.append(reqAttachment.getFlowTypeString());
            } else {
                if (reqAttachment.getServer() != null)
                    builder.append(reqAttachment.getServer());
                if (reqAttachment.getServer() != null && reqAttachment.getProgram() != null)
                    builder.append(".");
                if (reqAttachment.getProgram() != null)
                    builder.append(reqAttachment.getProgram());
            }
        }

        // The separator appears only when both attachments exist, giving e.g. "S.P > " followed by
        // the response's rc string.
        if (reqAttachment != null && respAttachment != null) {
            builder.append(" > ");
        }

        // With only a response attachment, the whole name is its rc string; with only a request,
        // no separator or rc is added.
        if (respAttachment != null) {
            builder.append(respAttachment.getRcString());
        }

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        CTGRequestNodeAttachment reqAttachment = epni.getFirstNodeAttachment(CTGRequestNodeAttachment.TYPE);
        CTGResponseNodeAttachment respAttachment = epni.getFirstNodeAttachment(CTGResponseNodeAttachment.TYPE);
        if (reqAttachment == null && respAttachment == null)
            return false;
        return true;
    }

}
