package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

/**
 * this interface creates names for purePathNames
 */
public interface PurePathNamer {

    /**
     * calculates a name for this rootNode
     *
     * @param rootNode
     *            the rootNode from the PurePath to be used for naming.
     * @return null if no name was calculated
     */
    public String createName(ExecPathNodeInterface rootNode);

    /**
     * This method must decide if the namer is able to create a name from the
     * supplied epni. If this method returns <code>true</code>,
     * {@link #createName(ExecPathNodeInterface)} must create a name without
     * problems;
     */
    public boolean canCreateName(ExecPathNodeInterface rootNode);
}
