/*
 * Collects files from every live component of a session and writes them as one package through the
 * builder, either on the calling thread or on a thread pool. The server provider lists the
 * components. For each one, isServer picks the server or agent provider and file-type set, and
 * putFiles asks the provider for each wanted type and hands the files to the builder. In the
 * threaded path the session types go to one task covering all components, while each component
 * gets its own task for the rest; a shared abort flag lets a timeout stop work between file types.
 * Both paths close the builder in a finally block and report builder.wasSuccessful().
 */
package com.dynatrace.diagnostics.server.shared.sysinfo;

import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.global.FileDecorator;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.global.SysInfoProvider;
import com.dynatrace.diagnostics.global.VirtualFileType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.ExceptionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Writes a system info package through a {@link SysInfoPackageBuilder}.
 * Proceeds in a sequential or parallel way.
 */
public class SysInfoPackage {

	/**
	 * Shared by all instances and by the static helpers; it throttles repeated messages up to
	 * WARNING, with the limits set in this chain.
	 */
	private static final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
            .consideredMessages(50).throttleUpToLevel(Level.WARNING)
            .throttleInterval(30L, TimeUnit.MINUTES).create();
	
	private final Set<VirtualFileType> serverFileTypes;
	private final Set<VirtualFileType> agentFileTypes;
	private final SysInfoProvider serverProvider;
	private final SysInfoProvider agentProvider;
	private final SessionReference sessionReference;
	private final ProgressInfoInterface progress;
	private final SysInfoPackageBuilder builder;
	/**
	 * Both timeouts are in seconds and are used only by writeArchiveThreaded.
	 */
	private final int collectTimeout;
	private final int closeTimeout;
	private final int maxThreads;
	
	/**
	 * Set by the write methods after collection. actualThreads is assigned only in the threaded
	 * path, so it stays 0 after writeArchive alone.
	 */
	private int duration;
	private int actualThreads;

	/**
	 * Only stored and read through its accessors; no method here consults it.
	 */
	private boolean permissionDenied;
	
	/**
	 * DI constructor.
	 * 
	 * @param sessionRef       A {@link SessionReference}
	 * @param serverProvider   A {@link SysInfoProvider} for server components
	 * @param agentProvider    A {@link SysInfoProvider} for other components
	 * @param serverFileTypes  the file types collected for server components
	 * @param agentFileTypes   the file types collected for other components
	 * @param progress         the progress monitor
	 * @param builder          A {@link SysInfoPackageBuilder}.
	 * @param collectTimeout   seconds to wait for the collector threads to finish
	 * @param closeTimeout     seconds to wait for the writer thread to finish
	 * @param maxThreads       max number of thread to use
	 */
	public SysInfoPackage(SessionReference sessionRef, SysInfoProvider serverProvider, 
					  SysInfoProvider agentProvider, Set<VirtualFileType> serverFileTypes, 
					  Set<VirtualFileType> agentFileTypes, ProgressInfoInterface progress, 
					  SysInfoPackageBuilder builder, int collectTimeout, int closeTimeout, int maxThreads) {
		this.sessionReference = sessionRef;
		this.serverProvider = serverProvider;
		this.agentProvider = agentProvider;
		this.serverFileTypes = serverFileTypes;
		this.agentFileTypes = agentFileTypes;
		this.progress = progress;
		this.builder = builder;
		this.collectTimeout = collectTimeout;
		this.closeTimeout = closeTimeout;
		this.maxThreads = maxThreads;
	}

	/**
	 * Single threaded case.
	 * 
	 * Puts the sysinfo package by a 'builder' object to an output stream
	 * @param output the target stream
	 * @param passwordProtection a password for the package or null.
	 * @return true if the system info package was successfully written
	 */
	public boolean writeArchive(OutputStream output, byte[] passwordProtection) {
		long starttime = System.currentTimeMillis();
		List<ComponentRecord> components = getLiveComponents();
		List<VirtualFileType> fileTypes = getOrderedFileTypes(); 
		// A null component list skips opening and closing the builder entirely. The result is then
		// whatever wasSuccessful reports for a builder that was never opened.
		if (components != null) {
			try {
				builder.open(output, passwordProtection);
				// Nothing in this path sets the flag, so only progress cancellation can end a
				// component's loop early.
				AtomicBoolean abortRequested = new AtomicBoolean();
				for (ComponentRecord component : components) {
					putFiles(fileTypes, component, abortRequested);
				}
				builder.putParentsFile(components, progress);
				// The cast applies to the elapsed milliseconds before dividing, so integer
				// division truncates: 2999 ms gives 2 seconds.
				duration = (int) (System.currentTimeMillis() - starttime) / 1000;
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, TextUtils.merge("Closing SysInfoPackage. Time consumed: {0} seconds. Max threads: {1}", 
							new Object[]{duration, actualThreads}));
				}
			} finally {
				// Runs even when open, putFiles or putParentsFile throws, so close is reached
				// whenever the component list was non-null.
				builder.close();
			}
		}
		return builder.wasSuccessful();
	}
	
	/**
	 * Multi-threaded case.
	 * 
	 * Puts the sysinfo package by a 'builder' object to an output stream
	 * @param output the target stream
	 * @param passwordProtection  The password to protect the system info package with,
	 *                             or null for no protection
	 * @param factory creates the worker threads
	 * @return true if the system info package was successfully written
	 */
	public boolean writeArchiveThreaded(OutputStream output, byte[] passwordProtection, ThreadFactory factory) {
		long starttime = System.currentTimeMillis();
		final List<ComponentRecord> liveComponents = getLiveComponents();
		if (liveComponents != null) {
			try {
				List<VirtualFileType> archiveOrderFileTypes = getOrderedFileTypes();
				// Removes the sequential types from archiveOrderFileTypes in place, so the two
				// lists are disjoint and each keeps the archive order.
				List<VirtualFileType> orderedFileTypes = drainMatching(archiveOrderFileTypes, getSequentialFileTypes());

				// Allows one thread per component for the parallel types plus one for the
				// sequential task, capped by maxThreads. For example, 5 components with both lists
				// non-empty give 6, reduced to 4 when maxThreads is 4.
				int parallels = 0;
				if (!archiveOrderFileTypes.isEmpty()) {
					parallels += liveComponents.size();
				}
				if (!orderedFileTypes.isEmpty()) {
					parallels++;
				}
				if (parallels > maxThreads) {
					parallels = maxThreads;
				}
				AtomicBoolean abort = new AtomicBoolean();
			    // Core and maximum size are both parallels; when there are fewer threads than
			    // tasks, the extra tasks wait in the executor's unbounded queue.
			    ThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(parallels, factory);
			    pool.setMaximumPoolSize(parallels);
				builder.open(output, passwordProtection);
				
				if (!orderedFileTypes.isEmpty()) {
					try {
						// A single task walks the components in their original order, so the
						// sequential types are never collected by two threads at once.
						pool.submit(new Runnable() {
							@Override
							public void run() {
								for (ComponentRecord component : liveComponents) {
									putFiles(orderedFileTypes, component, abort);
								}
							}
						});
					} catch (Exception e) {
						logFileError(logger, e, "submit sequential task for all components");
					}
				}
				
				if (!archiveOrderFileTypes.isEmpty()) {
					// Submits one task per component from a shuffled copy, leaving liveComponents
					// unchanged for the sequential task and putParentsFile. A failed submit only
					// skips that component.
					for (final ComponentRecord component : shuffledCopy(liveComponents)) {
						try {
							pool.submit(new Runnable() {
								@Override
								public void run() {
									putFiles(archiveOrderFileTypes, component, abort);
								}
							});
						} catch (Exception e) {
							logFileError(logger, e, "submit parallel task for component: " + component);
						}
					}
				}

				// shutdown accepts no new tasks but lets queued ones run, so awaitExecutor below
				// waits for all submitted work, up to collectTimeout.
				pool.shutdown();
			    // wait
			    boolean finishedCollection = awaitExecutor(pool, collectTimeout);
				
				if (!finishedCollection) {
					logger.log(Level.WARNING, TextUtils.merge("Timeout of {0} seconds exceeded for collecting files - attempting to send incomplete package file", 
							new Object[] {collectTimeout}));
					// stop the collection, finish the (partial) file
					// this flag is queried between files
					abort.set(true);
					
					// A second wait of up to closeTimeout gives running tasks time to reach the
					// abort check and finish the file in progress.
					boolean finishedClosing = awaitExecutor(pool, closeTimeout);
					if (!finishedClosing) {
						// interrupt the remaining threads
						logger.log(Level.WARNING, TextUtils.merge("Timeout of {0} seconds exceeded for closing package file - interrupting {1} threads", 
								new Object[] {closeTimeout, pool.getActiveCount()}));
						// shutdownNow interrupts the workers while holding the builder's monitor,
						// so it waits for any code synchronized on the builder to release it.
						synchronized (builder) {
							//we don't want to have file.close() interrupted!
							pool.shutdownNow();
						}
					}
				}
				// Written after collection, as in writeArchive, with the full unshuffled component
				// list.
				builder.putParentsFile(liveComponents, progress);
				
				duration = (int) (System.currentTimeMillis() - starttime) / 1000;
				// The largest number of threads the pool ever held at once, at most parallels.
				actualThreads = pool.getLargestPoolSize();
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, TextUtils.merge("Closing SysInfoPackage. Time consumed: {0} seconds. Max threads: {1}", 
							new Object[]{duration, actualThreads}));
				}
				
			} finally {
				builder.close();
			}
		}
		return builder.wasSuccessful();
	}

	/**
	 * Moves every element found in testSet out of list into the result, keeping relative order;
	 * list must support iterator removal. Example: list [a, b, c] with testSet {b} leaves [a, c]
	 * and returns [b].
	 */
	private static <T> List<T> drainMatching(List<T> list, Set<T> testSet) {
		List<T> result = new ArrayList<>();
		Iterator<T> iter = list.iterator();
		while (iter.hasNext()) {
			T item = iter.next();
			if (testSet.contains(item)) {
				iter.remove();
				result.add(item);
			}
		}
		return result;
	}

	private static <T> List<T> shuffledCopy(List<T> liveComponents) {
		List<T> copy = new ArrayList<>(liveComponents);
		// Uses the default random source, so the submission order differs between runs.
		Collections.shuffle(copy);
		return copy;
	}

	/** to be overridden in subclasses when needed. */
	protected Set<VirtualFileType> getSequentialFileTypes() {
		// Types whose files are written by the single sequential task in writeArchiveThreaded;
		// writeArchive does not use this set.
		return EnumSet.of(VirtualFileType.serversession, VirtualFileType.sessions);
	}

	
	protected void putFiles(List<VirtualFileType> fileTypes, ComponentRecord component, AtomicBoolean abortRequested) {
		Set<VirtualFileType> requestedFilesForComponent = getFileTypesForComponent(component);
		SysInfoProvider provider = getSysInfoForComponent(component);
		// A component without a type set or provider contributes nothing.
		if (requestedFilesForComponent == null || provider == null) {
			return;
		}
		for (VirtualFileType fileType : fileTypes) {
			// Both checks run before each file type, so a stop takes effect between types; the
			// builder receives the same flag for checks within a type.
			if (abortRequested.get()) {
				// write partial file if requested
				break;
			} 
			if (progress.isCanceled()) {
				break;
			}	
			// Types in the list but not requested for this component are skipped, so fileTypes
			// fixes the order and the component's set picks the members.
			if (requestedFilesForComponent.contains(fileType)) {
				try {
					Collection<FileReference> files = getAvailableFiles(provider, component, fileType);
					if (files != null) {
						builder.putFiles(files, progress, abortRequested, fileType, provider);
					}
					
				} catch (Exception e) {
					// A failure for one file type is logged, and the loop goes on with the next
					// type.
					logFileError(logger, e, fileType.toString());
				}
			}
		}
	}

	/** 
	 * overridable location to configure what to include per component.
	 * 
	 * @param component
	 * @return file types to be examined for each component.
	 */
	protected Set<VirtualFileType> getFileTypesForComponent(ComponentRecord component) {
		// A null set here makes putFiles skip the component.
		return component.isServer() ? serverFileTypes : agentFileTypes;
	}

	protected SysInfoProvider getSysInfoForComponent(ComponentRecord component) {
		return component.isServer() ? serverProvider : agentProvider;
	}
	
	/**
	 * Returns true only when the pool terminated within the timeout. An interrupt while waiting is
	 * logged at FINE and counts as not finished.
	 */
	private static boolean awaitExecutor(ExecutorService pool, int timeoutSeconds) {
		try {
			return pool.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "awaitTermination", e);
			}
			return false;
		}
	}
	
	protected List<VirtualFileType> getOrderedFileTypes() {
		// Holds every enum constant except debugfiles. Collections.sort is stable, so with
		// logfiles ranked 1 and all others 0, the others keep their declaration order and logfiles
		// goes last.
		List<VirtualFileType> newOrderedFileTypes = new ArrayList<VirtualFileType>(EnumSet.allOf(VirtualFileType.class));
		newOrderedFileTypes.remove(VirtualFileType.debugfiles);
		Collections.sort(newOrderedFileTypes, new Comparator<VirtualFileType>() {
			@Override
			public int compare(VirtualFileType o1, VirtualFileType o2) {
				return Integer.valueOf(getArchiveOrder(o1)).compareTo(getArchiveOrder(o2));
			}
		});
		return newOrderedFileTypes;
	}

	protected int getArchiveOrder(VirtualFileType fileType) {
		return fileType == VirtualFileType.logfiles ? 1 : 0;
	}

	protected List<ComponentRecord> getLiveComponents() {
		// Lists components through the server provider, including those later handled by the agent
		// provider.
		return serverProvider.getLiveConnectedComponents(sessionReference);
	}
	
	protected Collection<FileReference> getAvailableFiles(SysInfoProvider provider, ComponentRecord component,
			VirtualFileType fileType) {
		// The provider's answer wins, even an empty collection. Only a null result for
		// componentproperties falls back to building the file from the component's properties.
		Collection<FileReference> files = provider.getAvailableFiles(component.getComponentKey(), fileType);
		if (files != null) {
			return files;
		}
		if (fileType == VirtualFileType.componentproperties) {
			FileReference ref = getComponentProperties(component);
			if (ref != null) {
				return Collections.singletonList(ref);
			}
		}
		return null;
	}

	static void logFileError(ThrottlingLogger logger, Exception e, String name) {
		// With FINE enabled, the message and the full stack trace both go out at FINE. Otherwise
		// one WARNING line is logged, without the stack trace or the element name.
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, TextUtils.merge("An error occured while adding element ''{0}'': {1}", 
					new Object[] {name, describeException(e)}));
			logger.log(Level.FINE, ExceptionHelper.stackTraceToString(e));
		} else { // no stack trace
			logger.log(Level.WARNING, TextUtils.merge("An error occured while adding an support archive element : {0}",
					new Object[] {describeException(e)}));
		}
	}


	private static String describeException(Exception e) {
		// Example: an IOException with message x caused by a RuntimeException with message y gives
		// "java.io.IOException: x [java.lang.RuntimeException: y]".
		StringBuilder builder = new StringBuilder().append(e);
		Throwable cause = e.getCause();
		if (cause != null) {
			builder.append(" [").append(cause).append("]");
		}
		return builder.toString();
	}
	
	
	
	/**
	 * Writes the component's properties to a temporary file and returns a reference whose original
	 * path is component.properties. Returns null when the component has no properties, or after
	 * logging a WARNING when writing fails.
	 */
	public static FileReference getComponentProperties(ComponentRecord component) {
		Properties properties = component.getProperties();
		if (properties != null) {
			String filename = "component.properties";
			try {
				File file = FileDecorator.getTemporaryFileManager().startUsingTmpFile();
				FileOutputStream output = new FileOutputStream(file);
				try {
					properties.store(output, null);
				} finally {
					// Closing in finally releases the stream even if store throws; the IOException
					// then reaches the catch below.
					output.close();
				}
				FileReference ref = FileReference.fromFile(component.getComponentKey(), true, file);
				ref.getFileDecorator().setOriginalPath(filename);
				return ref;
			} catch (IOException e) {
				logger.log(Level.WARNING, TextUtils.merge("An error occured while adding element ''{0}'': {1}", 
						new Object[] {filename, describeException(e)}), e);
			}
		}
		return null;
	}

	public int getCollectTimeout() {
		return collectTimeout;
	}


	public int getCloseTimeout() {
		return closeTimeout;
	}


	public int getMaxThreads() {
		return maxThreads;
	}


	public int getDuration() {
		return duration;
	}


	public int getActualThreads() {
		return actualThreads;
	}

	public boolean isPermissionDenied() {
		return permissionDenied;
	}

	public void setPermissionDenied(boolean permissionDenied) {
		this.permissionDenied = permissionDenied;
	}
	
}
