/*
 * Writes one thread dump to files in the dump directory, using three pool writers: strings, the
 * main record, and sessions stored as ThreadInfo arrays. Each session given to writeEvent first
 * updates the shared main record with thread state counts, the top threads by CPU share and the
 * top contended monitors, and is then emitted to the session pool. writeMainRecord later stamps a
 * completion status on that record, emits it and flushes it, so it carries the figures from the
 * sessions written before it. Every pool is kept in one list, so flushing and closing act on all
 * of them together.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.io;

import com.dynatrace.diagnostics.core.datacenter.ResourceDumpFileWriter;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileWriterSimple;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpFileAccess;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSession;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStatistics;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadDumpWriter extends ResourceDumpFileWriter<ThreadDumpSessionInfo> implements ExternalSerializerAvailableListener
{
	/**
	 * Orders monitors by waiterCount plus notifyWaiterCount, largest first, because b is passed
	 * before a. For example, a monitor with 3 + 1 = 4 waiters sorts ahead of one with 2 + 0 = 2.
	 */
	private static final Comparator<ThreadMonitorInfo> monitorWaiterComparator = new Comparator<ThreadMonitorInfo>()
	{
		@Override
		public int compare(ThreadMonitorInfo a, ThreadMonitorInfo b)
		{
			return CompareUtils.compareInt(b.getWaiterCount() + b.getNotifyWaiterCount(), a.getWaiterCount() + a.getNotifyWaiterCount());
		}
	};

	/**
	 * Orders threads by cpuTime / execTime, highest first. A thread with execTime 0 gets a ratio
	 * of 0 instead of dividing by zero. For example, cpu 50 over exec 100 (0.5) ranks above cpu 10
	 * over exec 100 (0.1).
	 */
	private static final Comparator<ThreadInfo> threadCpuComparator = new Comparator<ThreadInfo>()
	{
		@Override
		public int compare(final ThreadInfo a, final ThreadInfo b)
		{
			double aCpu = a.getExecTime() == 0 ? 0 : (double)a.getCpuTime() / a.getExecTime();
			double bCpu = b.getExecTime() == 0 ? 0 : (double)b.getCpuTime() / b.getExecTime();
			return CompareUtils.compareDouble(bCpu, aCpu);
		}
	};

	private static Logger logger = Logger.getLogger(ThreadDumpWriter.class.getName());

	private File directory;

	private PoolFileWriterSimple<ThreadDumpMainRecord> mainRecordPool;

	private PoolFileWriterSimple<ThreadDumpSession> sessionPool;

	private Version version;

	/**
	 * Each createUncachedWritePool call appends to this list, so flush, makeFinishedDataAvailable
	 * and closeInternal reach every pool created so far.
	 */
	private ArrayList<PoolFileWriterSimple< ? >> pools = new ArrayList<PoolFileWriterSimple< ? >>(10);

	/**
	 * Kept in its own field so externalSerializerAvailable can register it as a file cache writer.
	 */
	private PoolFileWriterSimple<String> stringPool;

	/**
	 * Shared by every writeEvent call, which overwrites its top lists and sums, and written out by
	 * writeMainRecord.
	 */
	private ThreadDumpMainRecord mainRecord;

	ThreadDumpWriter(Version version, ThreadDumpMainRecord mainRecord, StoredSessionManagerInterface ssmi) throws IOException
	{

		super(ssmi, mainRecord.getDumpInfo());
		this.mainRecord = mainRecord;
		this.directory = mainRecord.getDirectory();
		this.version = version;
		CommonSerializationFactory csi = DumpSerializationFactory.getInstance();

		// Pools are created in this order. If one constructor throws IllegalArgumentException or
		// IllegalStateException, the error is logged, the pools already created are closed and it
		// is rethrown as an IOException.
		try
		{
			// The writer passes itself as the listener. If externalSerializerAvailable runs before
			// this assignment finishes, its null check skips registration.
			stringPool = createUncachedWritePool(csi, String.class, MemoryDumpFileAccess.getStringFile(directory), FileHeader.FileSignature.ThreadDump_String);
			mainRecordPool = createUncachedWritePool(csi, ThreadDumpMainRecord.class, ThreadDumpFileAccess.getMainFile(directory), FileHeader.FileSignature.ThreadDump_Main);
			// Uses the two-class overload: it takes ThreadDumpSession objects, with ThreadInfo[]
			// as the output class.
			sessionPool = createUncachedWritePool(csi, ThreadDumpSession.class, ThreadInfo[].class, ThreadDumpFileAccess.getDumpsFile(directory), FileHeader.FileSignature.ThreadDump_ThreadInfo);
		}
		catch (IllegalArgumentException e)
		{
			logger.log(Level.SEVERE, "cannot create ThreadDumpWriter", e);
			closeInternal();
			throw new IOException("cannot create ThreadDumpWriter", e);
		}
		catch (IllegalStateException e)
		{
			logger.log(Level.SEVERE, "cannot create ThreadDumpWriter", e);
			closeInternal();
			throw new IOException("cannot create ThreadDumpWriter", e);
		}

	}

	public ThreadDumpMainRecord getMainRecord()
	{
		return mainRecord;
	}

	@Override
	protected void closeInternal() throws IOException
	{
		// When construction fails, this closes only the pools added to the list before the failing
		// constructor.
		ConstantEmitterInterface.closeAll(pools);
	}

	@Override
	public void makeFinishedDataAvailable(boolean sync) throws IOException, SerializationException
	{
		// Flushes every pool. Unlike flush(), an IOException reaches the caller here.
		ConstantEmitterInterface.flushAll(pools);
	}

	@Override
	public void abort()
	{
		// Any exception from close is logged as a warning and swallowed, so abort never throws.
		try
		{
			close();
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception while aborting writing", e);
		}
	}

	/**
	 * An IOException is only logged; pools later in the list are still flushed by that call.
	 */
	public void flush()
	{
		try
		{
			ConstantEmitterInterface.flushAll(pools);
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Unable to write record to " + directory.getAbsolutePath(), e);
		}
	}

	@Override
	public File getDirectory()
	{
		return directory;
	}

	/**
	 * Wraps the file in a pool writer that uses this writer's version and has this object as its
	 * listener, then adds it to the shared list. IllegalArgumentException and
	 * IllegalStateException propagate; the constructor turns them into an IOException.
	 */
	public final <Input, OffsetType> PoolFileWriterSimple<Input> createUncachedWritePool(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> sf, Class<Input> iClazz, File file, FileHeader.FileSignature fileSignature) throws IllegalArgumentException,
		IllegalStateException
	{

		PoolFileWriterSimple<Input> pool;

		pool = new PoolFileWriterSimple<Input>(this.version, sf, iClazz, file, fileSignature, this, false);
		pools.add(pool);
		return pool;
	}

	/**
	 * Same as the overload above, but also passes a separate output class to the pool writer.
	 */
	public final <Input, Output, OffsetType> PoolFileWriterSimple<Input> createUncachedWritePool(
		CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> sf, Class<Input> iClazz, Class<Output> oClazz, File file,
		FileHeader.FileSignature fileSignature) throws IllegalArgumentException, IllegalStateException
	{

		PoolFileWriterSimple<Input> pool;

		pool = new PoolFileWriterSimple<Input>(this.version, sf, iClazz, oClazz, file, fileSignature, this, false);
		pools.add(pool);
		return pool;
	}

	public boolean writeMainRecord()
	{
		try
		{
			// The status is set before emit so that the written record carries it.
			mainRecord.setCompletionStatus((byte)1);
			mainRecordPool.emit(mainRecord);
			// The flush is immediate so the main record reaches its file now. If the emit or the
			// flush fails, the error is logged and false is returned.
			mainRecordPool.flush();
			return true;
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Unable to write main record of " + directory.getAbsolutePath(), e);
			return false;
		}

	}

	public boolean writeEvent(ThreadDumpSession session)
	{
		try
		{
			// The main record is updated before the session is emitted. The session pool is not
			// flushed here; its data waits for flush, makeFinishedDataAvailable or close.
			processSession(session);
			sessionPool.emit(session);
			return true;

		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Unable to write record to " + directory.getAbsolutePath(), e);
			return false;
		}

	}

	private void processSession(ThreadDumpSession session)
	{
		// Each step replaces the main record's top lists and sums, so after several sessions those
		// values describe only the last one.
		updateThreadStats(session);
		computeTopThreads(session);
		computeTopMonitors(session);
	}

	private void computeTopThreads(ThreadDumpSession session)
	{
		// Works on a copy so that sorting does not reorder session.threads.
		List<ThreadInfo> threads = new ArrayList<ThreadInfo>(session.threads.length);
		threads.addAll(Arrays.asList(session.threads));
		Collections.sort(threads, threadCpuComparator);
		long summarizedCpuTime = 0;
		for (Iterator<ThreadInfo> i = threads.iterator(); i.hasNext();)
		{
			ThreadInfo temp = i.next();
			// The sum covers every thread, including those removed below. Only threads with 0 ms
			// of CPU are dropped from the ranking.
			summarizedCpuTime += temp.getCpuTimeMS();
			if (temp.getCpuTimeMS() == 0)
				i.remove();
		}
		// At most 10 threads are kept. For example, 25 threads with 12 non-zero gives 10; with 3
		// non-zero it gives 3.
		int topMax = Math.min(threads.size(), 10);
		// subList returns a view backed by the local sorted list, not a separate list.
		mainRecord.setTopThreads(threads.subList(0, topMax));
		mainRecord.setSummarizedCpuTime(summarizedCpuTime);
	}

	private void computeTopMonitors(ThreadDumpSession session)
	{
		// storing all contended monitors
		Set<ThreadMonitorInfo> monitors = new HashSet<ThreadMonitorInfo>(Math.min(5, (int)(session.threads.length * 0.2)));
		// Maps thread ids to threads so collectBlockedWaiters can look up each waiter. If two
		// threads share an id, the later one replaces the earlier.
		Map<Integer, ThreadInfo> threadIdMap = new HashMap<Integer, ThreadInfo>();
		for (ThreadInfo threadInfo : session.threads)
		{
			ThreadMonitorInfo monitor = threadInfo.getContendedMonitor();
			threadIdMap.put(Integer.valueOf(threadInfo.getThreadId()), threadInfo);
			// The set keeps a monitor shared by several blocked threads only once, as far as
			// ThreadMonitorInfo's equals allows.
			if (monitor != null)
				monitors.add(monitor);
		}

		List<ThreadMonitorInfo> monitorList = new ArrayList<ThreadMonitorInfo>(monitors);
		// Sorted with the most waiters first, so collectBlockedWaiters looks at the heaviest 10.
		Collections.sort(monitorList, monitorWaiterComparator);
		List<SimpleThreadMonitorInfo> sList = new ArrayList<SimpleThreadMonitorInfo>();
		int summarizedWaiterCount = collectBlockedWaiters(monitorList, sList, threadIdMap);

		mainRecord.setTopMonitors(sList);
		mainRecord.setSummarizedWaiterCount(summarizedWaiterCount);
	}

	/**
	 * Looks only at the first 10 monitors and counts the waiters whose thread is blocked. A
	 * monitor goes into sList only if that count is above 0, and the returned sum covers only
	 * these 10. For example, waiters {4, 7} with only thread 7 blocked counts as 1.
	 */
	private int collectBlockedWaiters(List<ThreadMonitorInfo> monitorList, List<SimpleThreadMonitorInfo> sList, Map<Integer, ThreadInfo> threadIdMap)
	{
		int topMax = Math.min(monitorList.size(), 10);
		List<ThreadMonitorInfo> topMonitors = monitorList.subList(0, topMax);
		int sumWaiters = 0;
		for (ThreadMonitorInfo temp : topMonitors)
		{
			Set<Integer> waiters = temp.getWaiters();
			int realWaiters = 0;
			for (Integer waiter : waiters)
			{
				// Every waiter id must belong to a thread in this session, because the map entry
				// is dereferenced directly.
				if (threadIdMap.get(waiter).isBlocked())
					realWaiters++;
			}
			sumWaiters += realWaiters;
			if (realWaiters > 0)
				sList.add(new SimpleThreadMonitorInfo(temp.getObjectId(), temp.getClassName(), realWaiters));
		}
		return sumWaiters;
	}

	private void updateThreadStats(ThreadDumpSession session)
	{
		ThreadStatistics stats = mainRecord.getThreadStats();
		// The deadlocked count is reset for each session: 0 when the collector reports isDtang,
		// otherwise -1.
		stats.deadlockedThreads = mainRecord.getAgentInfo().getCollectorInfo().isDtang() ? 0 : -1;

		for (ThreadInfo threadInfo : session.threads)
		{
			stats.update(threadInfo.getState());
		}
		// With assertions enabled, stats.all() must equal this session's thread count after the
		// updates.
		assert session.threads.length == stats.all();
	}

	/**
	 * Only the string pool is registered, with INT references; fileSignature and version do not
	 * affect the outcome. Nothing is registered while stringPool is still null.
	 */
	public void externalSerializerAvailable(AbstractCachedSerializers< ? extends EmitterInterface, ? extends ResolverInterface> serializers, FileHeader.FileSignature fileSignature, Version version)
	{
		if (stringPool != null)
		{
			serializers.registerFileCacheWriter(stringPool, SerializationCache.ReferenceType.INT);
		}

	}

	@Override
	protected Logger getLogger()
	{
		return logger;
	}

}
