package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.global.PathIdentifier;

/**
 * serialize in RootPathLinkNodeFileEntry1 overwrites linkedPathIdentifierLocation with the emitted
 * index.
 */
public class PathLinkInfo {
    /**
     * the identifier of the linked path
     */
    public PathIdentifier linkedPathIdentifier;
    /**
     * indicates whether the identifier is linked in this session
     */
    public boolean linkedPathInCurrentSession;
    /**
     * position of PathIdentifier in session location index
     */
    public int linkedPathIdentifierLocation;
}
