/*
 * Connects a job's parts one after another through the ActiveConnector and retries each failed
 * part after waits of up to ten seconds. execute records its thread so that cancel can interrupt a
 * sleep. A cancel can also come from the listener's notifyRetry or from an attached Cancelable.
 * When the job ends cancelled, it closes the connections it got and calls notifyCancelled.
 * Otherwise each connection is announced to the connector's listeners and then handed to the
 * listener, or released when no listener is set.
 */
package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import com.dynatrace.diagnostics.communication.tcp.connection.ActiveConnector;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

class DefaultConnectionEstablisherJob implements ConnectionEstablisherJob {

    private static final Logger logger = Logger.getLogger(DefaultConnectionEstablisherJob.class.getName());
    private final UUID key;
    private final boolean async;
    private final ActiveConnector activeConnector;
    /**
     * execute iterates this unsynchronized list, so all parts must be added before it runs.
     */
    private final Collection<ConnectionEstablisherJobPart> jobParts = new ArrayList<>(1);
    private final Collection<Connection> connections = new ArrayList<>(1);
    private volatile boolean canceled;
    private volatile Cancelable cancelable;
    private long starttime;
    private ConnectionEstablisherJobListener listener;
    /**
     * Non-null only while execute is working through the parts, so cancel interrupts a thread only
     * during that window.
     */
    private volatile Thread executingThread = null;
    /**
     * Retries after a failed try of one part; negative means no limit.
     */
    private volatile int maxRetries = -1;
    /**
     * Level of the report a part that gave up writes.
     */
    private volatile Level errorLogLevel = Level.INFO;

    DefaultConnectionEstablisherJob(final UUID key, final ActiveConnector activeConnector, final boolean async) {
        this.key = key;
        this.async = async;
        this.activeConnector = activeConnector;
        if (activeConnector == null) throw new IllegalArgumentException("activeConnector must not be null");
    }

    @Override
    public UUID getKey() {
        return key;
    }

    @Override
    public void setListener(final ConnectionEstablisherJobListener connectionEstablisherJobListener) {
        listener = connectionEstablisherJobListener;
    }

    @Override
    public void add(final ConnectionConfig connectionConfig, final UUID connectionKey, final Direction direction, final Priority priority, final Durability durability) {
        jobParts.add(new ConnectionEstablisherJobPart(connectionConfig, connectionKey, direction, priority, durability));
    }

    @Override
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public void setErrorLogLevel(Level errorLogLevel) {
        this.errorLogLevel = errorLogLevel;
    }

    @Override
    public void setCancelable(Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    void execute() {
        if (isCanceled()) return;

        // Clears any interrupt flag left over on this thread, so an old interrupt is not taken for
        // a cancel at the end.
        Thread.interrupted();
        executingThread = Thread.currentThread();
        starttime = System.currentTimeMillis();
        try {
            for (ConnectionEstablisherJobPart jobPart : jobParts) {
                if (isCanceled()) continue;
                final Connection connection = establishConnection(jobPart);
                if (connection != null) {
                    connections.add(connection);
                }
            }
        } finally {
            // An interrupt that did not end a sleep, such as one from cancel while connect ran,
            // becomes the canceled flag here, and Thread.interrupted clears the thread's flag.
            canceled = canceled || Thread.interrupted();
            executingThread = null;
        }

        // A cancel that arrives by this point closes even the connections that succeeded earlier,
        // so no partial result is delivered.
        if (isCanceled()) {
            for (Connection connection : connections) {
                connection.close();
            }
            if (listener != null) {
                listener.notifyCancelled();
            }
        } else {
            for (Connection connection : connections) {
                try {
                    activeConnector.notifyConnectorListenerConnectionEstablished(connection);
                } catch (IOException e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, "error while notifying active-connector listeners: " + e.getMessage(), e);
                    }
                }
            }
            if (listener != null) {
                listener.notifyFinished(connections);
            } else {
                for (Connection connection : connections) {
                    try {
                        connection.release();
                    } catch (IOException e) {
                        if (logger.isLoggable(Level.WARNING)) {
                            logger.log(Level.WARNING, "error while releasing connection: " + e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isCanceled() {
        // The job counts as cancelled through its own flag or through the attached Cancelable; the
        // Cancelable is polled here, not pushed.
        return canceled || (cancelable != null && cancelable.isCanceled());
    }

    private boolean canRetry(final int retries) {
        // Example: maxRetries 2 passes for retries 0, 1 and 2, which gives three tries in all
        // before the part gives up; a negative value never stops retrying.
        return maxRetries < 0 || retries <= maxRetries;
    }

    private Connection establishConnection(final ConnectionEstablisherJobPart jobPart) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "establishing connection to " + jobPart.getConnectionConfig().getRemoteHost() + ":" + jobPart.getConnectionConfig().getRemotePort() + ":" + jobPart.getDirection() + "...");
        }

        // Holds the distinct failure messages of this part only; a message that repeats is kept
        // once.
        final List<String> errors = new ArrayList<>(0);
        int retries = 0;
        Connection connection = null;
        while (connection == null && canRetry(retries) && !isCanceled()) {
            try {
                // Only IOException is caught here; any other exception leaves this method and
                // execute, while execute's finally still clears executingThread.
                connection = activeConnector.connect(jobPart.getConnectionConfig(), jobPart.getConnectionKey(), jobPart.getDirection(), jobPart.getPriority(), jobPart.getDurability(), false);
            } catch (IOException e) {
                retries++;

                if (e instanceof ConnectException) {
                    if (logger.isLoggable(Level.INFO)) {
                        final StringBuilder sb = new StringBuilder();
                        sb.append("cannot connect to ");
                        sb.append(jobPart.getConnectionConfig().getRemoteHost());
                        sb.append(":").append(jobPart.getConnectionConfig().getRemotePort());
                        if (canRetry(retries) && !isCanceled()) {
                            sb.append(" - remote side refused connection - retrying...");
                        }
                        logger.log(Level.INFO, sb.toString());
                    }
                }

                // Example: a ConnectException with the message "Connection refused" becomes
                // "ConnectException: Connection refused", and a null message leaves just the class
                // name.
                final StringBuilder msg = new StringBuilder(e.getClass().getSimpleName());
                final String exceptionMsg = e.getMessage();
                if (exceptionMsg != null) {
                    msg.append(": ").append(exceptionMsg);
                }
                final String msgAsString = msg.toString();
                if (!errors.contains(msgAsString)) {
                    errors.add(msgAsString);
                }

                if (listener != null) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, e.getMessage(), e);
                    }
                    // Elapsed time is measured from the start of the whole job, not of this part;
                    // a true result sets the flag that ends both loops.
                    if (listener.notifyRetry(System.currentTimeMillis() - starttime, e)) {
                        canceled = true;
                    }
                }
                // Waits in ten one-second steps rather than one long sleep, so a cancel, including
                // one through the Cancelable, is noticed within about a second. After the last
                // allowed failure canRetry is false, so no wait happens.
                for (int i = 0; canRetry(retries) && !isCanceled() && i < 10; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        if (logger.isLoggable(Level.FINER)) {
                            logger.log(Level.FINER, "sleep was interrupted - cancelling job: " + e1.getMessage(), e);
                        }
                        // The interrupt counts as a cancel; cancel sets the flag and interrupts
                        // this same thread again, and execute's finally clears that flag.
                        cancel();
                        break;
                    }
                }
            }
        }

        // Errors are reported only when the part gave up without a cancel; a cancelled part
        // returns null without reporting anything.
        if (connection == null && !isCanceled()) {
            if (logger.isLoggable(errorLogLevel)) {
                final StringBuilder sb = new StringBuilder("unable to establish connections because of following errors: \n");
                for (final Iterator<String> iterator = errors.iterator(); iterator.hasNext(); ) {
                    String error = iterator.next();
                    sb.append(error);
                    if (iterator.hasNext()) {
                        sb.append("; ");
                    }
                }
                logger.log(errorLogLevel, sb.toString());
            }
            if (listener != null) {
                // The listener hears about each failed part separately, and execute then goes on
                // with the next part.
                listener.notifyErrors(errors);
            }
        }

        return connection;
    }

    @Override
    public void cancel() {
        // The flag is set before the interrupt, so the running thread sees it as soon as the
        // interrupt wakes it from a sleep.
        canceled = true;
        if (executingThread != null) {
            executingThread.interrupt();
        }
    }

    @Override
    public boolean isAsync() {
        return async;
    }
}
