/*
 * Contract for a reader of one stored session's files, combining the base session reader with file
 * access and closure marking. It adds closing, a lifecycle state, state listeners, the stored
 * session info and the stored session type.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.access.BaseSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileAccess;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

import java.io.IOException;

public interface BaseSessionFileReaderInterface<T extends StoredSessionMetaData>
        extends BaseSessionReaderInterface<T>,
        FileAccess,
        MarkableForClosure {

    /**
     * The three states getState can report.
     */
    enum ReaderState {

        UNINITIALIZED,
        INITIALIZED,
        CLOSED
    }

    @Override
    void close() throws IOException;

    boolean isClosed();

    ReaderState getState();

    void addStateListener(final SessionReaderStateListener<T> stateListener);

    T getSessionInfo();

    SessionMetaDataInterface.StoredSessionType getStoredSessionType();
}
