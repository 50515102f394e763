package com.dynatrace.diagnostics.util.modern.watchdog;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches registered threads, each of which must ping within its own timeout. A daemon timer runs
 * the timeout check every period. When port and timeout are both configured, the same timer also
 * pings a native watchdog launcher over a socket.
 */
public class WatchDog {

    private static final Logger log = Logger.getLogger(WatchDog.class.getName());

    // -----------------------------------------------------------------------
    // Watchdog parameters
    // -----------------------------------------------------------------------

    private static final boolean debug = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.debugWatchDog", "false"));
    private static final String watchdogAddress = System.getProperty("com.dynatrace.diagnostics.WatchDogAddress", "127.0.0.1");
    private static final int watchdogPort = Integer.parseInt(System.getProperty("com.dynatrace.diagnostics.WatchDogPort", "0"));
    /**
     * External pinging runs only when both port and timeout are above 0. The timeout also sets the
     * ping period, as worked out in schedule().
     */
    private static final int watchdogTimeout = Integer.parseInt(System.getProperty("com.dynatrace.diagnostics.WatchDogTimeout", "0"));
    /**
     * Value 1 connects but never sends. Value 2 sends the restart character instead of a ping.
     */
    private static final int watchdogTestFlag = Integer.parseInt(System.getProperty("com.dynatrace.diagnostics.WatchdogTestFlag", "0")); // 0 .. production, 1 .. feature disabled, 2 .. test restart

    private static final DebugFlagUtils.DebugFlag debugWatchDogPing = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugWatchdogPing", false);

    public static final long DEFAULT_PERIOD = 30000;

    /**
     * A thread must be found overdue on this many consecutive checks before it is reported. Any
     * ping resets the count.
     */
    private static final int VIOLATION_THRESHOLD = 2;

    // Priority with which the watchdog timer task is run (default is 5)
    private static final int WATCHDOG_PRIORITY = 9;

    // -----------------------------------------------------------------------
    // Watchdog attributes
    // -----------------------------------------------------------------------

    // Name of the watchdog (used for the Java Thread name)
    private String name;

    // Time in milliseconds between successive watchdog (time-out checks) actions
    private long period;

    // Timer task for checking established timeouts
    private TimerTask watchDogTimerTask = null;

    // Timer task for pinging the native external watchdog
    private TimerTask externalWatchDogTask = null;
    private int externalPingCount = 0;  // always increasing ping count
    /**
     * Once true it is never reset. Besides the test flag, it is set when an overdue thread's
     * notification interface is already terminating.
     */
    private boolean terminateJVM = false;       // for native watchdog restart test flag

    // Timer to run the watchdog with
    private Timer watchDogTimer = null;

    // Hashtables with thread timeouts
    private HashMap<Thread, ThreadProperties> watchedThreads = new HashMap<Thread, ThreadProperties>();
    /**
     * Guards adding and removing entries. Lookups, pings and the timeout scan share the read lock.
     */
    private ReadWriteLock watchedThreadsLock = new ReentrantReadWriteLock();
    /**
     * Both maps are kept in step and always guarded by synchronizing on timerToThread.
     */
    private HashMap<Timer, Thread> timerToThread = new HashMap<Timer, Thread>();
    private HashMap<Thread, Timer> threadToTimer = new HashMap<Thread, Timer>();
    // Timer registrations scheduled but not yet run, also guarded by timerToThread
    private HashMap<Timer, TimerTask> pendingTimerRegistrations = new HashMap<Timer, TimerTask>();

    // a global static of running named WatchDogs
    private static HashMap<String, WatchDog> watchDogs = new HashMap<String, WatchDog>();

    private static final int PING_PERIOD_FRACTION = 250;    // multiplied with the native watchdog timeout to get the ping period in ms

    private Socket launcherSocket = null;
    private PrintWriter launcherOut = null;
    private boolean watchdogCancelled = false;

    private static final long LOG_WARNING_PERIOD = 60000;   // don't log identical warning message more often than every X ms
    /**
     * Starts at 0, so the first connection failure is always logged.
     */
    private long logConnectionExceptionTms = 0;


    /**
     * @param name
     * @return a watchdog with the given name.
     */
    public static WatchDog getWatchDog(String name) {
        // Lookup and creation happen under one lock, so concurrent callers get the same instance
        // for a name.
        synchronized (watchDogs) {
            WatchDog watchDog = watchDogs.get(name);
            if (watchDog == null) {
                watchDog = new WatchDog(name, DEFAULT_PERIOD);
                watchDogs.put(name, watchDog);
            }
            return watchDog;
        }
    }


    /**
     * Constructor starts the watchdog with the given parameters.
     *
     * @param name is used for the Java Thread name.
     * @param period is used to define the time in milliseconds between successive watchdog actions
     */
    private WatchDog(String name, long period) {
        this.name = name;
        this.period = period;

        // The timer is a daemon so it never keeps the JVM alive. Its single thread runs both the
        // timeout check and the external ping.
        watchDogTimer = new Timer(name, true);
        schedule();

        if(log.isLoggable(Level.INFO)) {
            log.info("WatchDog \"" + name + "\" has been started");
            if(debug) {
                log.info("Debugging is enabled");
            }
        }
    }


    /**
     * Configures/Reconfigures the watchdog with the current period.
     */
    private void schedule() {
        // Cancel and purge the old task so a period change does not leave two checks running.
        if(watchDogTimerTask != null) {
            watchDogTimerTask.cancel();
            watchDogTimer.purge();
        }

        watchDogTimerTask = new TimerTask() {
            public void run() {
                checkTimeOuts();
            }
        };

        // The first check comes one full period after scheduling.
        watchDogTimer.schedule(watchDogTimerTask, period, period);

        if ((watchdogPort > 0) && (watchdogTimeout > 0)) {
            // schedule a timer that pings the native watchdog launcher

            if(externalWatchDogTask != null) {
                // Only one pinger may run after a reschedule.
                externalWatchDogTask.cancel();
            }

            externalWatchDogTask = new TimerTask() {
                public void run() {
                    // This raises the shared timer thread, so timeout checks also run at this
                    // priority after the first ping.
                    if (Thread.currentThread().getPriority() < WATCHDOG_PRIORITY) {
                        Thread.currentThread().setPriority(WATCHDOG_PRIORITY);
                    }
                    notifyExternalWatchdog();
                }
            };

            // determine how often we have to send something to native watchdog launcher to it doesn't detect a watchdog timeout
            long delay = 5000;
            // Timeout 60 gives 60 * 250 = 15000 ms. Timeout 200 gives 50000, which is capped to
            // 30000.
            long period = Math.min(watchdogTimeout * PING_PERIOD_FRACTION, 30000);
            watchDogTimer.schedule(externalWatchDogTask, delay, period);
        }
        else {
            log.info("Native external watchdog not configured");
        }
    }


    /**
     * Terminates the watchdog.
     */
    public void dispose() {
        if(watchDogTimerTask != null) {
            watchDogTimerTask.cancel();
            watchDogTimerTask = null;
        }

        if(externalWatchDogTask != null) {
            externalWatchDogTask.cancel();
            // Locking on the task waits for a ping in progress before closing the socket. A run
            // that gets the lock afterwards sees watchdogCancelled and returns.
            synchronized (externalWatchDogTask) {
                closeLauncherConnection();
                watchdogCancelled = true;
            }
            externalWatchDogTask = null;
        }

        if(watchDogTimer != null) {
            watchDogTimer.purge();
            watchDogTimer = null;
        }

        watchedThreadsLock.writeLock().lock();
        try {
            watchedThreads.clear();
        }
        finally {
            watchedThreadsLock.writeLock().unlock();
        }
        synchronized (timerToThread) {
            timerToThread.clear();
            threadToTimer.clear();
        }

        synchronized (watchDogs) {
            // Once removed, a later getWatchDog with this name creates and starts a new instance.
            if(watchDogs.remove(name) != null) {
                log.info("WatchDog \"" + name + "\" has been disposed");
            }
        }
    }


    /**
     * The timeout counts from registration. Registering again replaces the entry, which resets
     * violations.
     */
    private void register(Thread thread, Timer timer, WatchDogNotificationTypeInterface notificationInterface, long timeOutMillis) {
        if(debug) {
            log.info("Registering thread " + threadToString(thread));
        }

        ThreadProperties properties = new ThreadProperties();
        properties.notificationInterface = WatchDogNotificationFactory.create(notificationInterface);
        properties.timeOutMillis = timeOutMillis;
        properties.lastPingNanos = System.nanoTime();

        if(timer != null) {
            synchronized (timerToThread) {
                timerToThread.put(timer, thread);
                threadToTimer.put(thread, timer);
            }
        }

        watchedThreadsLock.writeLock().lock();
        try {
            properties = watchedThreads.put(thread, properties);
        }
        finally {
            watchedThreadsLock.writeLock().unlock();
        }

        if(debug && properties != null) {
            log.warning("Thread " + threadToString(thread) + " has already been registered");
        }
    }


    /**
     * Registers a thread with a given time-out.
     *
     * @param thread
     * @param notificationInterface is called if the thread is over due.
     * @param timeOutMillis is the timeout in milliseconds.
     */
    public void register(final Thread thread, WatchDogNotificationTypeInterface notificationInterface, long timeOutMillis) {
        register(thread, null, notificationInterface, timeOutMillis);
    }


    /**
     * Registers a thread associated to a given timer with a given time-out.
     *
     * @param timer
     * @param notificationInterface is called if the timer is over due.
     * @param timeOutMillis is the timeout in milliseconds.
     */
    public void register(final Timer timer, final WatchDogNotificationTypeInterface notificationInterface, final long timeOutMillis) {
        // Zero delay runs this on the timer's own thread, so that thread is what gets registered.
        // Registration happens only once the timer reaches this task.
        TimerTask task = new TimerTask() {
            @Override public void run() {
                synchronized (timerToThread) {
                    if (pendingTimerRegistrations.get(timer) == this) {
                        pendingTimerRegistrations.remove(timer);
                        WatchDog.this.register(Thread.currentThread(), timer, notificationInterface, timeOutMillis);
                    }
                }
            }
        };
        synchronized (timerToThread) {
            pendingTimerRegistrations.put(timer, task);
        }
        timer.schedule(task, 0);
    }


    /**
     * Unregisters a thread from the watchdog.
     *
     * @param thread
     */
    public void unregister(Thread thread) {
        if(debug) {
            log.info("Unregistering thread " + threadToString(thread));
        }

        ThreadProperties properties = null;
        watchedThreadsLock.writeLock().lock();
        try {
            properties = watchedThreads.remove(thread);
        }
        finally {
            watchedThreadsLock.writeLock().unlock();
        }

        if(debug && properties == null) {
            log.warning("Thread " + threadToString(thread) + " has not been registered");
        }
    }

    /**
     * Unregisters a thread associated to a given timer from the watchdog.
     *
     * @param timer
     */
    public void unregister(Timer timer) {
        // The thread entry and both mappings are removed under the map lock.
        synchronized(timerToThread) {
            pendingTimerRegistrations.remove(timer);
            Thread t = timerToThread.get(timer);
            unregister(t);
            timerToThread.remove(timer);
            threadToTimer.remove(t);
        }
    }


    /**
     * "Pings" the watchdog from the current thread.
     */
    public void ping() {
        ping(Thread.currentThread());
    }


    /**
     * "Pings" the watchdog for the given thread.
     *
     * @param thread
     */
    public void ping(Thread thread) {
        if(debug) {
            log.info("Ping for thread " + threadToString(thread));
        }

        ThreadProperties properties = null;
        watchedThreadsLock.readLock().lock();
        try {
            properties = watchedThreads.get(thread);
            if(properties != null) {
                // Unregistered threads are ignored. For a registered one, the overdue clock and
                // the violation count both restart.
                synchronized (properties) {
                    properties.lastPingNanos = System.nanoTime();
                    properties.violations = 0;
                }
            }
            else if(debug) {
                log.warning("Thread " + threadToString(thread) + " has never been registered");
            }
        }
        finally {
            watchedThreadsLock.readLock().unlock();
        }
    }


    /**
     * Sends a ping to the native external watchdog, retrying up to three times.
     */
    private void notifyExternalWatchdog() {

        if(watchdogPort == 0)
            return;

        // block run method if dispose() hasn't terminated yet
        TimerTask task = externalWatchDogTask;
        if (task == null)
            return;
        synchronized (task) {

            if (watchdogCancelled)
                return;

            // Three attempts. Each failed attempt closes the connection so the next one opens a
            // fresh socket.
            int retry = 3;
            String exceptionReason = "";

            while (retry > 0) {
                retry--;

                try {
                    openLauncherConnection();

                    if (watchdogTestFlag == 1) {
                        //feature disabled, no ping will be sent
                        log.severe("Native watchdog feature disabled (com.dynatrace.diagnostics.WatchdogTestFlag == 1)");
                        // Returns with the connection open and no ping sent.
                        return;
                    }
                    else if (watchdogTestFlag == 2) {
                        //test restart, a restart request is sent instead of a ping
                        log.severe("Testing native watchdog RESTART feature (com.dynatrace.diagnostics.WatchdogTestFlag == 2)...");
                        terminateJVM = true;
                    }

                    // On success the connection stays open for the next run.
                    if (sendPingMessage())
                        return;
                }
                catch (IOException e) {
                    if (log.isLoggable(Level.WARNING)) {
                        // Only the last failed attempt's message is reported.
                        exceptionReason = e.getMessage();
                    }
                }
                closeLauncherConnection();
            }

            // limit the warning log message
            if (log.isLoggable(Level.WARNING) && (logConnectionExceptionTms + LOG_WARNING_PERIOD) <= System.currentTimeMillis()) {
                logConnectionExceptionTms = System.currentTimeMillis();
                log.log(Level.WARNING, "Failed to ping native watchdog at " + watchdogAddress + ":"
                        + watchdogPort + " (" + exceptionReason + ")");
            }
        }
    }


    /**
     * Tries to open a socket connection to the native watchdog
     * @throws UnknownHostException
     * @throws IOException
     */
    private void openLauncherConnection() throws UnknownHostException, IOException {
        // Reuses an open socket. A new one is created only after a close or on the first run.
        if (launcherSocket == null) {
            launcherSocket = new Socket(watchdogAddress, watchdogPort);
            launcherOut = new PrintWriter(launcherSocket.getOutputStream(), true);
            if(log.isLoggable(Level.INFO)) {
                log.info("Connected successfully to native watchdog on " + watchdogAddress + ":" + watchdogPort);
            }
        }
    }


    /**
     * Tries to close the socket connection to the native watchdog
     */
    private void closeLauncherConnection() {
        try {
            if (launcherOut != null)
                launcherOut.close();
            if (launcherSocket != null)
                launcherSocket.close();
        } catch (IOException e) {
            log.log(Level.WARNING, "Failed to close connection to external watchdog", e);
        } finally {
            // Cleared even when close fails, so the next open always reconnects.
            launcherOut = null;
            launcherSocket = null;
        }
    }

    /**
     * Send ping message to native watchdog through the connected socket
     *
     * @return true if the message was sent without error
     */
    private boolean sendPingMessage() {
        String pingMessage;
        if (terminateJVM) {
            pingMessage = "R";
            launcherOut.write(pingMessage.charAt(0));
        } else {
            // send ping message
            pingMessage = "[" + watchdogPort + "]:" + (++externalPingCount);
            launcherOut.write(pingMessage.toCharArray());
        }

        // PrintWriter swallows IOExceptions. checkError flushes and reports any write failure.
        if (launcherOut.checkError()) {
            log.warning("Failed to send ping event to " + watchdogAddress + ":" + watchdogPort + ": " + pingMessage);
            return false;
        } else {
            if(debugWatchDogPing.getValue()) {
                log.info("Ping event sent to " + watchdogAddress + ":" + watchdogPort + ": " + pingMessage);
            }
            return true;
        }
    }



    /**
     * Checks if timeouts of registered threads is over due.
     */
    private void checkTimeOuts() {
        // nanoTime is unaffected by wall-clock changes. One snapshot serves all threads in this
        // pass.
        long currentNanos = System.nanoTime();
        // Dead threads are removed after the read lock is released, because a read lock cannot be
        // upgraded to a write lock.
        List<Thread> toBeRemoved = new LinkedList<Thread>();
        watchedThreadsLock.readLock().lock();
        try {
            Iterator<Map.Entry<Thread, ThreadProperties>> i = watchedThreads.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<Thread, ThreadProperties> entry = i.next();
                ThreadProperties properties = entry.getValue();
                if(properties != null) {
                    Thread thread = entry.getKey();
                    // A dead thread is reported once and then dropped.
                    if(!thread.isAlive()) {
                        notifyDied(properties.notificationInterface, thread);
                        toBeRemoved.add(thread);
                    }
                    else synchronized (properties) {
                        // A timeout of 0 or less watches only for the thread dying.
                        if(properties.timeOutMillis > 0) {
                            // 45,000,000,000 ns since the last ping gives 45000 ms.
                            long millisSinceLastPing = (currentNanos - properties.lastPingNanos) / 1000000;
                            if(millisSinceLastPing > properties.timeOutMillis) {
                                properties.violations++;
                                // While still overdue, every later check reports again with a
                                // growing violation count.
                                if(properties.violations >= VIOLATION_THRESHOLD) {
                                    notifyOverDue(properties.notificationInterface, thread, millisSinceLastPing, properties.violations);
                                }
                                else if(debug) {
                                    log.info("Thread " + threadToString(thread) + " was overdue, but below violation threshold (" + properties.violations + "/" + VIOLATION_THRESHOLD + ")");
                                }
                            }
                        }
                    }
                }
            }
        }
        finally {
            watchedThreadsLock.readLock().unlock();
        }
        if(toBeRemoved.size() > 0) {
            watchedThreadsLock.writeLock().lock();
            try {
                watchedThreads.keySet().removeAll(toBeRemoved);
            }
            finally {
                watchedThreadsLock.writeLock().unlock();
            }
        }
    }


    /**
     * Notifies asynchronously that a registered thread has died.
     *
     * @param notificationInterface
     * @param thread
     */
    private void notifyDied(final WatchDogNotificationInterface notificationInterface, final Thread thread) {
        // Handlers run on a new thread so a slow handler cannot stall the timer that also sends
        // external pings. The registrant is the Timer for timer registrations, otherwise the
        // thread.
        new Thread("WatchDogNotification") {
            @Override
            public void run() {
                Timer timer;
                synchronized (timerToThread) {
                    timer = threadToTimer.get(thread);
                }
                notificationInterface.died(timer != null ? timer: thread, thread);
            }
        }.start();
    }


    /**
     * Notifies asynchronously that a registered thread is over due.
     *
     * @param notificationInterface
     * @param thread
     * @param millisSinceLastPing
     * @param violations
     */
    private void notifyOverDue(final WatchDogNotificationInterface notificationInterface, final Thread thread, final long millisSinceLastPing, final int violations) {
        new Thread("WatchDogNotification") {
            @Override
            public void run() {
                if(debug) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Thread is overdue:\n");
                    builder.append(threadToString(thread));
                    for(StackTraceElement trace : thread.getStackTrace()) {
                        builder.append("\n\tat ").append(trace);
                    }
                    log.warning(builder.toString());
                }

                if(!notificationInterface.isTerminated()) {
                    Timer timer;
                    synchronized (timerToThread) {
                        timer = threadToTimer.get(thread);
                    }
                    notificationInterface.overDue(timer != null ? timer: thread, thread, millisSinceLastPing, violations);
                }
                else {
                    // Makes the next external send a restart request instead of a ping.
                    terminateJVM = true;
                    log.info("JVM is already being terminated (" + threadToString(thread) + ")");
                }
            }
        }.start();
    }


    public long getPeriod() {
        return period;
    }


    public void setPeriod(long period) {
        // Both tasks are rescheduled only on an actual change, which restarts their delays.
        if(this.period != period) {
            this.period = period;
            schedule();
        }
    }


    /**
     * Watch state of a registered thread.
     */
    private static class ThreadProperties {

        private long timeOutMillis = 0;
        private long lastPingNanos = 0;
        /**
         * Consecutive overdue checks since the last ping.
         */
        private int violations = 0;
        private WatchDogNotificationInterface notificationInterface = null;
    }

    /**
     * @param t
     * @return the thread name with its group and id
     */
    private String threadToString(Thread t) {
        ThreadGroup threadGroup = t.getThreadGroup();
        // A thread that has terminated has no group, so only its name and id are shown.
        if(threadGroup != null) {
            return t.getName() + "@" + threadGroup.getName() + "[" + t.getId() + "]";
        }
        else {
            return t.getName() + "[" + t.getId() + "]";
        }
    }
}
