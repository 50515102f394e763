/*
 * Names a PurePath root node after the string form of its first argument, provided a resource
 * attachment is present.
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

public class ResourcePurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        assert rootNode != null : "rootNode must not null";
        ResourceNodeAttachment attachment = rootNode.getFirstNodeAttachment(ResourceNodeAttachment.TYPE);
        assert attachment != null : "ResourceNodeAttachment not found";

        StringBuilder builder = new StringBuilder();

        // the name is the first argument of the root node
        builder.append(rootNode.getArguments()[0].toString());

        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        ResourceNodeAttachment attachment = epni.getFirstNodeAttachment(ResourceNodeAttachment.TYPE);
        if (attachment == null)
            return false;
        // This check lets createName read index 0 directly. A null or empty argument array rejects
        // the node, so a later namer gets the chance instead.
        if (epni.getArguments() == null || epni.getArguments().length <= 0)
            return false;
        return true;
    }

}
