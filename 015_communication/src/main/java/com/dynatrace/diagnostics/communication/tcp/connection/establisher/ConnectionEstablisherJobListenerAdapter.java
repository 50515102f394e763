/*
 * Listener base whose methods do nothing and whose notifyRetry never asks for a cancel, so
 * subclasses override only the callbacks they need.
 */
package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public abstract class ConnectionEstablisherJobListenerAdapter implements ConnectionEstablisherJobListener {

    @Override
    public boolean notifyRetry(final long elapsedSinceStart, final IOException ioException) {
        // Returning false lets the part keep retrying until its retry limit or a cancel stops it.
        return false;
    }

    @Override
    public void notifyFinished(final Collection<Connection> connections) {
    }

    @Override
    public void notifyErrors(final List<String> errors) {
    }

    @Override
    public void notifyCancelled() {
    }
}
