package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * this factory checks all namers and delegates the name computing
 *
 */
public class PurePathNamerFactory {

    private static Logger logger = LoggerFactory.make();

    /**
     * Order matters: the first namer whose canCreateName passes wins, so the attachment-based
     * namers must come before DefaultPurePathNamer.
     */
    private static final PurePathNamer[] namers = {

            new CICSPurePathNamer(), new ImsPurePathNamer(), new JMSPurePathNamer(), new DLIPurePathNamer(), new CTGPurePathNamer(), new RemotingPurePathNamer(),
            new WebserviceCallPurePathNamer(), new WebRequestPurePathNamer(), new ResourcePurePathNamer(), new EventPurePathNamer(), new TestPurePathNamer(),
            // this one must be the last one.
            new DefaultPurePathNamer(), };

    /**
     *
     * @param epni
     *            must be a rootNode
     * @return the name of the first namer able to create one, or null
     */

    public static String getForAndInvoke(ExecPathNodeInterface epni) {
        // Bad input throws here rather than returning null; null is kept for "no namer produced a
        // name".
        if (epni == null)
            throw new NullPointerException("rootNode must not null");

        ExecPathInterface execPath = epni.getExecPath();

        if (execPath == null)
            throw new NullPointerException("execPath of rootNode must not null");
        // Identity check: the node must be the very object returned as the exec path's first node.
        if (epni != execPath.getFirstNode())
            throw new IllegalArgumentException("not a rootNode: " + epni.toString());

        for (PurePathNamer namer : namers) {
            // An exception from canCreateName or createName is logged and the next namer tried, so
            // a namer that accepts but fails falls through to later ones.
            try {
                if (!namer.canCreateName(epni))
                    continue;

                return namer.createName(epni);
            } catch (Exception e) {
                logger.log(Level.WARNING, "PurePathNamer " + namer.getClass().getName() + " failed - will be ignored.", e);
            }
        }
        // Reached when no namer accepts or every accepting namer threw.
        return null;
    }
}
