package com.dynatrace.diagnostics.util.threads;

import com.dynatrace.diagnostics.util.modern.ThrowableHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Use this utility class to create different types of standard
 * {@link ExecutorService} implementations. The ExecutorService implementations
 * that you get from this factory offer more meaningful debug messages, and their
 * threads use {@link ThrowableHandler} as uncaught exception handler.
 * 
 */
public class ExecutorServiceFactory {

	private static final Logger logger = Logger.getLogger(ExecutorServiceFactory.class.getName());

	/**
	 * The unit depends on the caller: milliseconds in createFixedExecutorService, seconds in the
	 * dynamic pools.
	 */
	private static final int DEFAULT_KEEP_ALIVE_TIME = 60;

	/**
	 * Factory used to create the thread factories of newly created thread pools.
	 */
	private static volatile ThreadPoolFactory threadPoolFactory = new ThreadPoolFactory();

	/**
	 * Create new custom threadpools with an instance of this class, for example
	 * to get an instance that sets the creating threads group.
	 * 
	 */
	public static class ThreadPoolFactory {

		/**
		 * @param prefix
		 *          of the thread names of the threads that the thread pool creates
		 * @param selfMonitoringThreadGroup
		 *          @see
		 *          {@link InternalThreadFactory#InternalThreadFactory(String, String)}
		 *          , may be <code>null</code>
		 */
		public ThreadFactory create(String prefix, String selfMonitoringThreadGroup) {
			// A new factory is created per pool, so thread numbering restarts at 0 for every pool.
			return new InternalThreadFactory(prefix, selfMonitoringThreadGroup);
		}
	}

	/**
	 * Supply a custom factory for creating the threads of the thread pools.
	 * 
	 * @param factory
	 */
	public static void setThreadPoolFactory(ThreadPoolFactory factory) {
		// The field is volatile, so pools created on other threads see the replacement. Only pools
		// created after this call use it. It must not be null, since every pool creation calls it.
		threadPoolFactory = factory;
	}
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private ExecutorServiceFactory() {
		// do not implement
	}

	/**
	 * Create a fixed size cached thread pool with a specific poolsize and idle
	 * threads timing out after 60ms
	 * 
	 * @param threadPoolName
	 * @param poolSize
	 * @return
	 */
	public static ExecutorService createFixedExecutorService(String threadPoolName, int poolSize) {
		return createFixedExecutorService(threadPoolName, poolSize, true);
	}
	
	/**
	 * Create a fixed size cached thread pool with a specific poolsize and idle
	 * threads timing out after 60ms
	 * 
	 * @param threadPoolName
	 * @param poolSize
	 * @param allowCoreThreadTimeout
	 * @return
	 */
	public static ExecutorService createFixedExecutorService(String threadPoolName, int poolSize, boolean allowCoreThreadTimeout) {
		// With core equal to max and an unbounded queue, the pool never grows beyond poolSize.
		// Excess tasks wait in the queue, and rejection occurs only after shutdown. The keep-alive
		// is 60 ms.
		ExtendedThreadPoolExecutor executorService = new ExtendedThreadPoolExecutor(threadPoolName, poolSize,
				poolSize, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
		// When true, idle threads exit after 60 ms and are recreated on the next task.
		executorService.allowCoreThreadTimeOut(allowCoreThreadTimeout);
		executorService.setRejectedExecutionHandler(new LoggingRejectedExecutionHandler());

		executorService.setThreadFactory(threadPoolFactory.create(threadPoolName, null));

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "created fixed-size threadpool with " + poolSize + " threads (" + Thread.currentThread().getName() + ")");
		}
		return executorService;
	}

	/**
	 * Create a fixed size cached thread pool with a specific poolsize and idle
	 * threads timing out after 60ms
	 * 
	 * @param threadPoolName threadpool name
	 * @param corePoolSize poolsize
	 * @param maxPoolSize max poolsize 
	 * @return
	 */
	public static ExecutorService createFixedExecutorService(String threadPoolName, int corePoolSize, int maxPoolSize) {
		// A SynchronousQueue holds no tasks. Once maxPoolSize threads are busy, new tasks go to
		// the logging handler, which drops them without throwing.
		ExtendedThreadPoolExecutor executorService = new ExtendedThreadPoolExecutor(threadPoolName, corePoolSize,
				maxPoolSize, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
				new SynchronousQueue<Runnable>());
		// to prevent idle threads
		executorService.allowCoreThreadTimeOut(true);
		executorService.setRejectedExecutionHandler(new LoggingRejectedExecutionHandler());

		executorService.setThreadFactory(threadPoolFactory.create(threadPoolName, null));

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "created fixed-size threadpool with core poolsize" + corePoolSize + " and max poolsize " + maxPoolSize +" (" + Thread.currentThread().getName() + ")");
		}
		return executorService;
	}
	
	/**
	 * Creates a single threaded executor service which shuts down idle threads 
	 * on a timeout base. There will be always only one thread at the time which
	 * get recreate and deleted like needed.
	 * 
	 * @param threadPoolName the thread pool name
	 * @param keepAliveTime the duration when a idle thread gets shut down
	 * @param unit the time unit
	 * @return the single threded long running Executor
	 */
	public static ExecutorService newSingleThreadExecutorWithTimeout(String threadPoolName, int keepAliveTime, TimeUnit unit) {
		// There is one thread and an unbounded queue, so tasks run one at a time in submission
		// order. The thread exits after keepAliveTime idle and is recreated on demand.
		ExtendedThreadPoolExecutor service = createExecutorService(threadPoolName, 1, 1, null, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>());
		service.allowCoreThreadTimeOut(true);
		return service;
	}

	/**
	 * Creates a {@link ExecutorService} with only idle threaded as core threads
	 * and a maxpoolsize up to a fixed size.
	 * 
	 * @param threadPoolName
	 * 			the name of the pool
	 * @param maxPoolSize
	 * 			the maxPoolSize (concurrent active threads)
	 * @param keepAliveTime
	 * 			the time threads are kept alive if no tasks to process
	 * @param keepAliveUnit
	 * 			the unit of the time
	 * @return a idle threaded thread pool
	 */
	public static ExecutorService newFixedSizeCachedThreadExecutor(String threadPoolName, int maxPoolSize, int keepAliveTime, TimeUnit keepAliveUnit) {
		// With core size 0 and a hand-off queue, a new thread starts for each task when none is
		// idle, up to maxPoolSize. Tasks beyond that are dropped and logged.
		return createExecutorService(threadPoolName, 0, maxPoolSize, null, keepAliveTime, keepAliveUnit);
	}

	/**
	 * Create cached thread pool with specific core and max pool sizes and a timeout of 60s.
	 * To create an unlimited cached thread pool, use corePoolSize=0 and
	 * maxPoolSize=Integer.MAX_VALUE.
	 *
	 * @param threadPoolName
	 * @param corePoolSize
	 * @param maxPoolSize
	 * @return
	 */
	public static ExecutorService createExecutorService(String threadPoolName, int corePoolSize, int maxPoolSize) {
		return createExecutorService(threadPoolName, corePoolSize, maxPoolSize, null);
	}
	
	public static ExecutorService createExecutorService(String threadPoolName, int corePoolSize, int maxPoolSize, String selfMonitoringThreadGroup) {
		return createExecutorService(threadPoolName, corePoolSize, maxPoolSize, selfMonitoringThreadGroup, DEFAULT_KEEP_ALIVE_TIME, TimeUnit.SECONDS);
	}

	private static ExtendedThreadPoolExecutor createExecutorService(String threadPoolName, int corePoolSize, int maxPoolSize, String selfMonitoringThreadGroup, int timeout, TimeUnit timeoutUnit) {
		return createExecutorService(threadPoolName, corePoolSize, maxPoolSize, selfMonitoringThreadGroup, timeout, timeoutUnit, new SynchronousQueue<Runnable>());
	}

	private static ExtendedThreadPoolExecutor createExecutorService(String threadPoolName, int corePoolSize, int maxPoolSize, String selfMonitoringThreadGroup, int timeout, TimeUnit timeoutUnit, BlockingQueue<Runnable> workQueue) {
		ExtendedThreadPoolExecutor executorService = new ExtendedThreadPoolExecutor(threadPoolName, corePoolSize, maxPoolSize,
				timeout ,
				timeoutUnit,
				workQueue);

		// The factory and handler are replaced before the executor is returned. Threads are only
		// created on the first execute, so every worker comes from this factory.
		executorService.setThreadFactory(threadPoolFactory.create(threadPoolName, selfMonitoringThreadGroup));
		executorService.setRejectedExecutionHandler(new LoggingRejectedExecutionHandler());
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "created dynamic threadpool with core poolsize" + corePoolSize + " and max poolsize " + maxPoolSize +" (" + Thread.currentThread().getName() + ")");
		}
		return executorService;
	}

	/**
	 * Create unlimited cached thread pool with 60s timeout.
	 *
	 * @param threadPoolName
	 * @return
	 */
	public static ExecutorService createExecutorService(String threadPoolName) {
		// This pool is unbounded, so no task is rejected while it is running.
		return createExecutorService(threadPoolName, 0, Integer.MAX_VALUE);
	}

	/**
	 * @param threadPoolName
	 * @param selfMonitoringThreadGroup
	 * @return
	 * @see {@link com.dynatrace.diagnostics.util.threads.CpuSelfMonitoring}
	 */
	public static ExecutorService createExecutorService(String threadPoolName, String selfMonitoringThreadGroup) {
		return createExecutorService(threadPoolName, 0, Integer.MAX_VALUE, selfMonitoringThreadGroup);
	}

	/**
	 * Try to cleanly shutdown the passed <code>executorService</code>.
	 * <p>Since the ExecutorService might still have running tasks, we will call
	 * {@link ExecutorService#shutdown()} and return after starting a separate
	 * thread which will wait up to 5 minutes for the ExecutorService to
	 * terminate. If the ExecutorService is then still not terminated,
	 * {@link ExecutorService#shutdownNow()} will be called to forcibly
	 * interrupt running tasks, followed by another wait of up to 30 seconds.
	 * </p>
	 * 
	 * @return the tasks still queued in an {@link ExtendedThreadPoolExecutor}
	 *         (an empty list for other executors), or <code>null</code> if
	 *         <code>executorService</code> is <code>null</code>
	 */
	public static List<Runnable> shutdownExecutorService(final ExecutorService executorService) {
		// Logged before the null check; a null service prints as "null".
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "shutting down threadpool " + executorService + "...");
		}

		if (executorService == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "trying to shutdown a null threadpool", new NullPointerException("null threadpool"));
			}
			return null;
		}

		// preselect...
		List<Runnable> scheduledTasks = Collections.emptyList();

		if (executorService instanceof ExtendedThreadPoolExecutor) {
			// This is a snapshot taken before shutdown. shutdown does not remove queued tasks, so
			// the returned tasks still run unless shutdownNow interrupts them later.
			scheduledTasks = new ArrayList<Runnable>(((ExtendedThreadPoolExecutor) executorService).getQueue());
		}

		// From here on, new submissions are rejected and go to the pool's rejection handler.
		executorService.shutdown();

		// An already terminated pool needs no waiting thread.
		if (!executorService.isTerminated()) {
			// create new thread so we don't block
			// this method until all workers finish
			logger.fine("Shutting down executor service asynchronously ...");

			Runnable runnable = new Runnable() {
				final int initialMaxWaitTimeInMinutes = 5;
				final int finalMaxWaitTimeInSeconds = 30;

				public void run() {
					try {
						// Waiting happens on a separate thread, so the caller returns immediately.
						boolean terminatedSuccessfully = executorService.awaitTermination(initialMaxWaitTimeInMinutes, TimeUnit.MINUTES);
						// there are still workers waiting ...potentially in
						// blocking calls
						if (!terminatedSuccessfully) {
							if (logger.isLoggable(Level.INFO)) {
								logger.log(Level.INFO, "Workers of threadpool " + executorService
										+ " did not terminate within "
										+ initialMaxWaitTimeInMinutes + " minutes"
										+ " - interupting workers ...");
							}
							// Interrupts the workers and drains the queue. Tasks that ignore
							// interruption keep running.
							executorService.shutdownNow();

							// now we wait another 30s
							terminatedSuccessfully = executorService.awaitTermination(finalMaxWaitTimeInSeconds, TimeUnit.SECONDS);
							if (!terminatedSuccessfully) {
								if (logger.isLoggable(Level.WARNING)) {
									logger.log(Level.WARNING, "Unable to shutdown threadpool " + executorService
											+ " after further "
											+ finalMaxWaitTimeInSeconds + "s");
								}
							}
						}
					} catch (InterruptedException e) {
						// Interrupting this thread ends the wait without calling shutdownNow.
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "thread was interrupted while waiting for termination of threadpool " + executorService, e);
						}
					}
				}
			};
			// The thread is named after the executor's toString, which is the pool name for
			// ExtendedThreadPoolExecutor. It inherits the daemon flag of the calling thread.
			new Thread(runnable, "Terminator for " + executorService).start();
		}

		return scheduledTasks;
	}

	/**
	 * RejectedExecutionHandler which simply logs a message giving some
	 * information about the threadpool
	 * 
	 */
	private static class LoggingRejectedExecutionHandler implements RejectedExecutionHandler {
		private static final Logger log = Logger.getLogger(LoggingRejectedExecutionHandler.class.getName());

		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			if (log.isLoggable(Level.INFO)) {
				// The handler only logs and never throws. The rejected task is discarded, and a
				// Future from submit never completes.
				boolean isNotRunning = executor.isShutdown() || executor.isTerminated() || executor.isTerminating();
				if (isNotRunning) {
					if (log.isLoggable(Level.INFO)) {
						log.log(Level.INFO, "execution of runnable " + r + " was rejected because thread pool " + executor + " is not running.");
					}
				} else {
					if (log.isLoggable(Level.INFO)) {
						log.log(Level.INFO, "execution of runnable " + r + " was rejected by thread pool " + executor +
								" (poolsize=" + executor.getPoolSize() +
								", active=" + executor.getActiveCount() +
								", completed=" + executor.getCompletedTaskCount() +
								", queuesize=" + executor.getQueue().size() + ")");
					}
				}
			}
		}
	}

	/**
	 * Factory which creates threads with a name which follows the pattern<br/>
	 * prefix-Thread-nrOfThreadsCreated<br/>
	 * 
	 */
	private static class InternalThreadFactory implements ThreadFactory {
		private static final Logger log = Logger.getLogger(InternalThreadFactory.class.getName());

		private final String prefix;
		private final String selfMonitoringThreadGroup;

		private long nrOfThreadsCreated;

		private InternalThreadFactory(String prefix) {
			this(prefix, null);
		}

		/**
		 * @param prefix
		 * @param selfMonitoringThreadGroup
		 * @see {@link com.dynatrace.diagnostics.util.threads.CpuSelfMonitoring}
		 */
		private InternalThreadFactory(String prefix, String selfMonitoringThreadGroup) {
			this.prefix = prefix;
			this.selfMonitoringThreadGroup = selfMonitoringThreadGroup;
		}

		public synchronized Thread newThread(Runnable r) {
			// Example: prefix "Repo" gives "Repo-Thread-0", then "Repo-Thread-1". Numbers are not
			// reused when threads exit.
			String threadName = prefix + "-Thread-" + nrOfThreadsCreated;
			if (log.isLoggable(Level.FINEST)) {
				log.log(Level.FINEST, "creating new thread (" + threadName + ")...");
			}
			nrOfThreadsCreated++;

			Thread thread = new Thread(r, threadName);
			// Daemon threads, so pools never keep the JVM alive.
			thread.setDaemon(true);
			if (selfMonitoringThreadGroup != null) {
				// Registered before the thread starts. Until it is alive, getThreadCpuTime returns
				// -1 and the sample skips it.
				CpuSelfMonitoring.registerThread(selfMonitoringThreadGroup, thread);
			}
			thread.setUncaughtExceptionHandler(ThrowableHandler.instance());
			return thread;
		}

	}
}
