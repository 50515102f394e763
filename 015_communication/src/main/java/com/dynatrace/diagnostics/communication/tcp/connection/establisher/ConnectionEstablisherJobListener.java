/*
 * Callbacks a job fires while connecting: on each failed try, when a part gives up, when the job
 * is cancelled, and on completion with its connections.
 */
package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface ConnectionEstablisherJobListener {

    /**
     * @return true if job should be canceled now; false otherwise
     */
    boolean notifyRetry(long elapsedSinceStart, IOException ioException);

    void notifyFinished(Collection<Connection> connections);

    void notifyErrors(List<String> errors);

    void notifyCancelled();
}
