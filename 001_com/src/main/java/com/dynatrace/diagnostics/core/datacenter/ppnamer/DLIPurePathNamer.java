/*
 * Names a PurePath root node from its DLI attachment as segmentName.pcbName().
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.core.datacenter.shared.DLINodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

public class DLIPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";
        DLINodeAttachment attachment = rootNode.getFirstNodeAttachment(DLINodeAttachment.TYPE);
        assert attachment != null : "DLINodeAttachment not found";

        StringBuilder builder = new StringBuilder();
        builder.append(attachment.getSegmentName()).append(".");
        // Nothing is appended between "(" and ")", so segment SEG and PCB P1 give "SEG.P1()".
        builder.append(attachment.getPcbName()).append("(");

        builder.append(")");

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        DLINodeAttachment attachment = epni.getFirstNodeAttachment(DLINodeAttachment.TYPE);
        // Needs the attachment plus at least one of pcbName or segmentName; a null one of the two
        // prints as "null".
        if (attachment == null)
            return false;
        else if (attachment.getPcbName() == null && attachment.getSegmentName() == null)
            return false;
        return true;
    }

}
