/*
 * Runs connection jobs for one ActiveConnector, either on the calling thread or on an executor,
 * and keeps each running job in a shared list so shutdown can cancel it. execute adds the job to
 * the list before running it. The synchronous path removes the job in a finally block, and the
 * asynchronous path removes it in the runnable's finally. shutdown sets closing first so new jobs
 * are dropped, stops the executor, cancels every listed job and then clears the list.
 */
package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import com.dynatrace.diagnostics.communication.tcp.connection.ActiveConnector;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

class DefaultConnectionEstablisher implements ConnectionEstablisher {

    private static final Logger logger = Logger.getLogger(DefaultConnectionEstablisher.class.getName());
    private final ExecutorService executorService = ExecutorServiceFactory.createExecutorService(ConnectionEstablisher.class.getSimpleName(), ConnectionEstablisher.class.getSimpleName());
    /**
     * Guarded by synchronizing on the list itself; callers get copies through getJobsShallowCopy
     * so they can iterate outside the lock.
     */
    private final Collection<ConnectionEstablisherJob> jobs = new ArrayList<>(0);
    private final ActiveConnector activeConnector;
    /**
     * closing blocks execute from the start of shutdown, and closed is set once shutdown has
     * finished.
     */
    private volatile boolean closing = false;
    private volatile boolean closed = false;

    DefaultConnectionEstablisher(final ActiveConnector activeConnector) {
        this.activeConnector = activeConnector;
    }

    @Override
    public ConnectionEstablisherJob createJob(final UUID id, final boolean async) {
        return new DefaultConnectionEstablisherJob(id, activeConnector, async);
    }

    @Override
    public Collection<ConnectionEstablisherJob> getJobsShallowCopy() {
        synchronized (jobs) {
            return new ArrayList<>(jobs);
        }
    }

    @Override
    public void removeJob(final ConnectionEstablisherJob connectionEstablisherJob) {
        synchronized (jobs) {
            jobs.remove(connectionEstablisherJob);
        }
    }

    @Override
    public void execute(final ConnectionEstablisherJob job) {
        // Jobs handed in during or after shutdown are ignored and never run, so their listeners
        // get no callback at all.
        if (closing || closed) return;
        synchronized (jobs) {
            jobs.add(job);
        }
        if (job.isAsync()) {
            executorService.submit(new DefaultConnectionEstablisherRunnable(job, this));
        } else {
            // The cast requires a job made by createJob; any other job type throws
            // ClassCastException, and the finally block still removes it.
            try {
                ((DefaultConnectionEstablisherJob) job).execute();
            } finally {
                synchronized (jobs) {
                    jobs.remove(job);
                }
            }
        }
    }

    @Override
    public void shutdown() {
        closing = true;
        ExecutorServiceFactory.shutdownExecutorService(executorService);
        // Iterates a copy, so the cancel calls, which may interrupt running threads, happen
        // without holding the jobs lock.
        for (ConnectionEstablisherJob job : getJobsShallowCopy()) {
            job.cancel();
        }
        synchronized (jobs) {
            jobs.clear();
        }
        closed = true;
    }

    /**
     * Catches and logs any exception from the job so the worker thread survives, and removes the
     * job whether or not it failed.
     */
    private static class DefaultConnectionEstablisherRunnable implements Runnable {

        private final ConnectionEstablisher establisher;
        private final ConnectionEstablisherJob job;

        private DefaultConnectionEstablisherRunnable(ConnectionEstablisherJob job, ConnectionEstablisher establisher) {
            this.job = job;
            this.establisher = establisher;
        }

        public void run() {
            try {
                ((DefaultConnectionEstablisherJob) job).execute();
            } catch (Exception e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, "error while executing connectionestablisher runnable: " + e.getMessage(), e);
                }
            } finally {
                establisher.removeJob(job);
            }
        }
    }
}
