/*
 * Fallback namer that names a root node after its method: the short class name, a dot, then the
 * method signature that MetaMethod appends to the builder.
 */
package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

public class DefaultPurePathNamer implements PurePathNamer {

    @Override
    public String createName(ExecPathNodeInterface rootNode) {
        StringBuilder builder = new StringBuilder(64);

        assert rootNode != null : "rootNode must not null";
        assert rootNode.getMetaMethod() != null : "rootNode must not have metaMethod";
        builder.append(rootNode.getMetaMethod().getShortClassName());
        builder.append(".");

        rootNode.getMetaMethod().appendMethodSignature(builder, false);
        return builder.toString();
    }

    @Override
    public boolean canCreateName(ExecPathNodeInterface epni) {
        // Rejects both a missing MetaMethod and the UNKNOWN_METHOD marker, so a name is never
        // built from that placeholder. The factory keeps this namer last, so every
        // attachment-based name takes priority over it.
        return epni.getMetaMethod() != null && epni.getMetaMethod() != MetaMethod.UNKNOWN_METHOD;
    }

}
