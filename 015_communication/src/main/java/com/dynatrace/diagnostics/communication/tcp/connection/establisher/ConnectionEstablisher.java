/*
 * Contract for building UUID-keyed connection jobs, running them on the caller's thread or in the
 * background, tracking running jobs and stopping them all.
 */
package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import java.util.Collection;
import java.util.UUID;

public interface ConnectionEstablisher {

    ConnectionEstablisherJob createJob(final UUID key, final boolean async);

    Collection<ConnectionEstablisherJob> getJobsShallowCopy();

    void execute(ConnectionEstablisherJob job);

    void shutdown();

    void removeJob(final ConnectionEstablisherJob job);
}
