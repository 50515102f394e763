/*
 * Applies a batch of PurePath status updates to a stored session and then tells a queue listener
 * which paths changed. There are two hooks, one for an already open ApplicationSessionWriter and
 * one for a SessionFileWriter. Both write the same entries with the help of the session reader,
 * then notify the listener.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.updater;

import com.dynatrace.diagnostics.core.datacenter.ApplicationSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionStorageQueueListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileWriter;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class PurePathUpdater extends FileEntryUpdater<ProcessibleRootExecPathLink> {

    private static final Logger logger = Logger.getLogger(PurePathUpdater.class.getName());

    public PurePathUpdater(Collection<ProcessibleRootExecPathLink> updates, SessionStorageQueueListener l) {
        super(updates, l);
    }

    @Override
    protected void doUpdateUsingOpenWriter(List<ProcessibleRootExecPathLink> entries, StoredSessionReference session, ApplicationSessionWriter writer, SessionFileReader reader)
            throws IOException {
        // The listener call runs only after this write returns; if the write throws an
        // IOException, pathsUpdated is never reached for these entries.
        writer.updatePurePathStatus(entries, reader);

        // listener comes from the base class and may be null, in which case the update happens
        // without any notification.
        if (listener != null) {
            listener.pathsUpdated(entries, session);
        }
    }

    @Override
    protected void doUpdateUsingNewWriter(List<ProcessibleRootExecPathLink> entries, StoredSessionReference session, SessionFileWriter writer, SessionFileReader reader)
            throws IOException {
        writer.updatePurepathStatus(entries, reader);

        if (listener != null) {
            listener.pathsUpdated(entries, session);
        }
    }

    /**
     * Returns true because both hooks hand the reader to the writer's status update, unlike the
     * visit updaters, which return false.
     */
    @Override
    public boolean needsReader() {
        return true;
    }
}
