/*
 * Runs periodic connection and session checks, delayed session reconnects and immediate socket
 * closes on one daemon java.util.Timer. Checker tasks register themselves on their Checker, so
 * shutdownTasksFor finds and cancels them through the manager's checker instead of keeping its own
 * list. Reconnect tasks are kept per ConnectionManager in a map whose value is the newest task,
 * linked back to older pending ones, so one cancel reaches them all. After shutdown() the
 * scheduling methods, apart from the socket close, and both per-manager cancel calls return
 * without doing anything, because the Timer is cancelled for good.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisher;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJob;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJobListener;
import com.dynatrace.diagnostics.communication.tcp.core.Checker;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultCommunicationTimer implements CommunicationTimer {

    private final static Logger logger = Logger.getLogger(DefaultCommunicationTimer.class.getName());

    /**
     * Runs on a daemon thread (second constructor argument true), so pending checks and reconnects
     * do not keep the JVM alive; a cancelled Timer rejects new tasks with IllegalStateException.
     */
    private final Timer timer;
    /**
     * Set once by shutdown() and never cleared; volatile so scheduling calls on other threads see
     * it and skip the cancelled Timer instead of hitting its IllegalStateException.
     */
    private volatile boolean shutdown;

    /**
     * Keyed by ConnectionManager so shutdownTasksFor(ConnectionManager) can cancel a pending
     * reconnect. A later reconnect for the same manager replaces the earlier entry and keeps a link
     * to it, so cancelling the newest also cancels the earlier ones.
     */
    private Map<ConnectionManager, ReconnectTimerTask> reconnectTasks = new HashMap<ConnectionManager, ReconnectTimerTask>(0);

    public DefaultCommunicationTimer() {
        this.timer = new Timer("CommunicationTimer (connection checkers, session checkers)", true);
    }

    public DefaultCommunicationTimer(String timerName) {
        this.timer = new Timer(timerName, true);
    }

    /**
     * A null manager throws, but a manager whose connection checker is still null is skipped
     * silently, so calling this before the checker exists schedules nothing.
     */
    public void scheduleConnectionChecker(ConnectionManager connectionManager) {
        if (connectionManager == null) {
            throw new IllegalArgumentException("connectionManager must not be null");
        } else if (shutdown) {
            return;
        } else if (connectionManager.getConnectionChecker() == null) {
            return;
        }
        final TimerTask timerTask = new CheckerTimerTask(connectionManager.getConnectionChecker());
        // First run after 45 s, then 45 s after each run ends (fixed delay), so a slow check
        // pushes the next one back instead of bunching runs together.
        timer.schedule(timerTask, 45000, 45000);
    }

    public void scheduleSessionChecker(SessionManager sessionManager) {
        if (sessionManager == null) {
            throw new IllegalArgumentException("sessionManager must not be null");
        } else if (shutdown) {
            return;
        } else if (sessionManager.getSessionChecker() == null) {
            return;
        }
        TimerTask timerTask = new CheckerTimerTask(sessionManager.getSessionChecker());
        // Same 45 s fixed-delay period as the connection checker.
        this.timer.schedule(timerTask, 45000, 45000);
    }

    /**
     * A null listener is not rejected and is handed unchanged to the job; delayInMillis goes
     * straight to Timer.schedule, which throws IllegalArgumentException for a negative value.
     */
    public void scheduleSessionReconnect(SessionManager sessionManager, UUID oldRemoteEndpointId, ConnectionConfig destinationConnectionConfig, ConnectionEstablisherJobListener connectionEstablisherJobListener, long delayInMillis) {
        if (sessionManager == null) {
            throw new IllegalArgumentException("sessionManager must not be null");
        } else if (oldRemoteEndpointId == null) {
            throw new IllegalArgumentException("oldRemoteEndpointId must not be null");
        } else if (destinationConnectionConfig == null) {
            throw new IllegalArgumentException("connectionConfig must not be null");
        } else if (shutdown) {
            return;
        }
        ReconnectTimerTask timerTask = new ReconnectTimerTask(sessionManager, oldRemoteEndpointId, destinationConnectionConfig, connectionEstablisherJobListener);
        // put returns the task this one replaces, or null for the first reconnect of this manager,
        // which then becomes the tail of the chain.
        timerTask.previous = this.reconnectTasks.put(sessionManager.getConnectionManager(), timerTask);
        // Tasks that already ran or were cancelled leave the chain, so it holds only pending ones.
        for (ReconnectTimerTask task = timerTask; task != null; task = task.previous) {
            // Example: chain C -> B -> A with B already run; visiting C moves C.previous to A,
            // then A is visited; a run of several done tasks is skipped in one pass of the while
            // loop.
            while (task.previous != null && task.previous.done) {
                task.previous = task.previous.previous;
            }
        }
        // One-shot task: it runs once after delayInMillis and is not repeated.
        this.timer.schedule(timerTask, delayInMillis);
    }

    /**
     * Cancels only the session checker; reconnects are keyed by ConnectionManager and are
     * cancelled through the other overload.
     */
    public void shutdownTasksFor(SessionManager sessionManager) {
        if (shutdown) {
            return;
        } else if (sessionManager == null) {
            return;
        }
        Checker checker = sessionManager.getSessionChecker();
        if (checker != null) {
            // Returns what the CheckerTimerTask constructor registered; null means no checker task
            // was ever scheduled for this checker.
            TimerTask timerTask = checker.getTimerTask();
            if (timerTask != null) {
                timerTask.cancel();
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "unable to cancel timertask for given sessionmanager - no timertask exists");
                }
            }
        }
    }

    public void shutdownTasksFor(ConnectionManager connectionManager) {
        if (shutdown) {
            return;
        } else if (connectionManager == null) {
            return;
        }
        Checker checker = connectionManager.getConnectionChecker();
        if (checker != null) {
            TimerTask timerTask = checker.getTimerTask();
            if (timerTask != null) {
                timerTask.cancel();
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "unable to cancel timertask for given connectionmanager - no timertask exists");
                }
            }
        }

        // Cancelling also cancels the earlier reconnects linked to this task, even when this one
        // already ran or was cancelled. The map entry is kept.
        ReconnectTimerTask timerTask = reconnectTasks.get(connectionManager);
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Closes the socket right away on the calling thread, not on the Timer, and does not look at
     * the shutdown flag; an IOException is logged at WARNING and not rethrown.
     */
    public void scheduleSocketClose(Socket socket) {
        try {
            SocketUtils.closeSocket(socket);
        } catch (IOException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "error while closing socket: " + e.getMessage(), e);
            }
        }
    }


    /**
     * A second call returns at once. Timer.cancel drops every pending task, including reconnects
     * still in a chain, but lets a task that is already running finish.
     */
    public void shutdown() {
        if (shutdown) {
            return;
        }
        shutdown = true;
        timer.cancel();
    }

    /**
     * Periodic task that runs one Checker on the Timer thread.
     */
    private static class CheckerTimerTask extends TimerTask {

        private final Checker checker;

        private CheckerTimerTask(Checker checker) {
            this.checker = checker;
            // Registers itself on the checker so shutdownTasksFor can reach this task through the
            // manager; if the same checker is scheduled twice, only the later task stays
            // registered.
            checker.setTimerTask(this);
        }

        public void run() {
            if (checker != null) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "running checker: " + checker.getName() + "...");
                }
                try {
                    // Caught here because an exception escaping TimerTask.run kills the Timer
                    // thread and cancels every other task on it.
                    checker.check(false);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, "error while executing checker '" + checker.getName() + "':" + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * One-shot task that opens a new outbound connection to the configured host unless a session
     * to the old endpoint id already exists.
     */
    private static class ReconnectTimerTask extends TimerTask {

        private final ConnectionConfig connectionConfig;
        private final ConnectionEstablisherJobListener connectionEstablisherJobListener;
        private final SessionManager sessionManager;
        private final UUID oldRemoteEndpointId;
        /**
         * Link to the reconnect this one replaced in the map; pruned in scheduleSessionReconnect
         * and followed by cancel().
         */
        private ReconnectTimerTask previous;
        /**
         * Set on cancel or when a run starts; volatile because the Timer thread writes it while
         * the scheduling thread reads it during pruning.
         */
        private volatile boolean done;

        private ReconnectTimerTask(SessionManager sessionManager, UUID oldRemoteEndpointId, ConnectionConfig connectionConfig, ConnectionEstablisherJobListener connectionEstablisherJobListener) {
            this.connectionConfig = connectionConfig;
            this.sessionManager = sessionManager;
            this.connectionEstablisherJobListener = connectionEstablisherJobListener;
            this.oldRemoteEndpointId = oldRemoteEndpointId;
        }

        /**
         * Returns only this task's own cancel result; earlier tasks are cancelled recursively, one
         * stack frame per link still in the chain.
         */
        public boolean cancel() {
            done = true;
            boolean result = super.cancel();
            if (previous != null) {
                previous.cancel();
            }
            return result;
        }

        public void run() {
            // Marked done before the reconnect, so the task leaves the chain even if runReconnect
            // throws.
            done = true;
            try {
                runReconnect();
            } catch (Exception e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, "error while recreating session to " + connectionConfig.getRemoteHost() + ":" + connectionConfig.getRemotePort() + ": " + e.getMessage(), e);
                }
            }
        }

        private void runReconnect() {
            // An existing session to the old endpoint id turns this reconnect into a logged no-op.
            if (sessionManager.existsSessionToEndpoint(this.oldRemoteEndpointId)) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "not recreating session to " + connectionConfig.getRemoteHost() + ":" + connectionConfig.getRemotePort() + " since a session to this endpoint already exists...");
                }
                return;
            }
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "recreating session to " + connectionConfig.getRemoteHost() + ":" + connectionConfig.getRemotePort() + "...");
            }
            // A fresh random key ties the job to its single connection entry.
            UUID connectionKey = UUID.randomUUID();
            ConnectionEstablisher connectionEstablisher = sessionManager.getConnectionManager().getConnectionEstablisher();

            ConnectionEstablisherJob job = connectionEstablisher.createJob(connectionKey, false);
            job.setListener(connectionEstablisherJobListener);
            // Requests one outbound connection with low priority and static durability to the
            // configured host.
            job.add(connectionConfig, connectionKey, Direction.Outbound, Priority.Low, Durability.Static);
            connectionEstablisher.execute(job);
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "session to " + connectionConfig.getRemoteHost() + ":" + connectionConfig.getRemotePort() + " has been recreated");
            }
        }
    }

}
