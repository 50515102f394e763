/*
 * Declares the reads a session-file store adds to the session-based PurePath metadata provider:
 * looking up a path's metadata, reading the path that metadata describes, and inserting a linked
 * PurePath under a path identifier.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

import java.io.IOException;

public abstract interface SessionFileReaderProvider extends SessionBasedPurePathMetadataDataProvider {
    public abstract PathMetaIndexInfo1 readPathMetadata(PathIdentifier paramPathIdentifier, boolean paramBoolean)
            throws IOException;

    /**
     * Takes the metadata returned by readPathMetadata as input, so a path is located first and
     * read second; I/O failures surface as IOException.
     */
    public abstract RootExecPathInfo readPath(PathMetaIndexInfo1 paramPathMetaIndexInfo1,
            SessionReadingOptions paramSessionReadingOptions) throws IOException;

    public abstract void insertLinkedPurePath(ProcessibleExecPathNode paramProcessibleExecPathNode,
            PathIdentifier paramPathIdentifier) throws IOException;
}
