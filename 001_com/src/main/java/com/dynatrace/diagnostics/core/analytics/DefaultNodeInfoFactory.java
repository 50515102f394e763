/*
 * Stateless singleton factory that creates plain NodeInfo objects; the private constructor leaves
 * INSTANCE as the only instance.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

/**
 * NodeInfo factory returning NodeInfo objects.
 *
 */
public class DefaultNodeInfoFactory implements NodeInfoFactory {

    /**
     * Default instance of the object factory.
     */

    public final static NodeInfoFactory INSTANCE = new DefaultNodeInfoFactory();

    /**
     * Constructor.
     */

    private DefaultNodeInfoFactory() {
        super();
    }

    //  -------------------- NodeInfoFactory interface methods --------------------

    /**
     * {@inheritDoc}
     */

    @Override
    public NodeInfo createNode(MethodRecord rec) {
        // The method record is ignored and the node starts empty.
        return new NodeInfo();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public NodeInfo createNode(NodeInfoInterface smi, MethodRecord rec) {
        // The node is built from the given node info alone; the method record is not used.
        return new NodeInfo(smi);
    }

}
