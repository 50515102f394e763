/*
 * Reads stored thread dumps from their resource dump directories and builds per-thread comparisons
 * across several dumps. readThreadDumpContent opens a ThreadDumpReader on one dump directory,
 * filters the threads, and reports progress and errors to a ProgressInfoInterface.
 * compareThreadDumpList sorts the requested dumps by timestamp and checks whether they all come
 * from the same agent instance. It then calls readThreadDumpContent once per dump and merges the
 * threads into ThreadCompareInfo objects keyed either by thread id or by name. I/O failures are
 * reported through the progress object and the logger and produce empty results instead of being
 * thrown.
 */
package com.dynatrace.diagnostics.server.interfaces.thread;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpAccessor;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpIOFactory;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpReader;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.util.ExceptionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadDumpAccessor extends AbstractResourceDumpAccessor implements ThreadDumpAccessInterface {
    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    protected Logger log = Logger.getLogger(getClass().getName());

    public ThreadDumpAccessor(StoredSessionAccessor sessions) {
        super(sessions);
    }

    /**
     * Resolves the dump directory from dumpRecord through the inherited getResourceDumpDirectory
     * inside readThreadDumpContent.
     */
    @Override
    public List<ThreadInfo> getThreadDumpContent(SessionReference session, DumpMainIdRecord dumpRecord,
            ThreadDumpContentFilter filter, ProgressInfoInterface progressInfo) {
        return readThreadDumpContent(dumpRecord, filter, progressInfo);
    }

    /**
     * Never returns null: it returns an immutable empty list when the directory is missing or
     * reading fails before the list is built, and otherwise a new ArrayList. An exception thrown
     * during filtering leaves the threads collected so far in the returned list. On success
     * progressInfo gets startProgress(100) and done(); on failure it gets one error message
     * instead.
     */
    private List<ThreadInfo> readThreadDumpContent(DumpMainIdRecord dumpRecord, ThreadDumpContentFilter filter,
            ProgressInfoInterface progressInfo) {
        final File dumpDir = getResourceDumpDirectory(dumpRecord);
        // A missing path or a plain file ends the read before any reader is opened.
        if (!dumpDir.exists() || !dumpDir.isDirectory()) {
            progressInfo.error(TextUtils.merge(
                    Messages.ThreadDumpAccessor_UNABLE_ACCESS_THREAD_DUMP_DIRECTORY_NOT_EXIST_PROGRESS_INFO,
                    new Object[] { dumpDir.getAbsolutePath() }));
            log.log(Level.WARNING,
                    "Unable to access thread dump because directory does not exist: " + dumpDir.getAbsolutePath());
            return Collections.emptyList();
        }
        // From here on the reader must be closed, and the inner finally guarantees that on every
        // path.
        final ThreadDumpReader fileReader = ThreadDumpIOFactory.getReader(dumpDir, Activator.getDefault()
                .getDecloakerFactory());

        // Starts as the immutable empty list so the result is non-null even when reading fails;
        // adding to it would throw UnsupportedOperationException.
        List<ThreadInfo> threadInfos = Collections.emptyList();
        // The nested try closes the reader before the outer catches report the error, and done()
        // is reached only when both reading and closing succeed.
        try {
            try {
                final ThreadDumpMainRecord mainRecord = fileReader.getMainRecord();
                final String agentVersion = mainRecord.getAgentInfo().getAgentVersion();

                progressInfo.startProgress(100);
                ThreadInfo[] threads = fileReader.getThreadInfos(getVersion(mainRecord.getLabels()), agentVersion);
                // A null array is treated as a dump without threads and leaves the empty list in
                // place.
                if (threads != null) {
                    threadInfos = new ArrayList<ThreadInfo>(threads.length);
                    // delete unwanted threads
                    for (ThreadInfo threadInfo : threads) {
                        // With a null filter every thread is kept unchanged, including its idle
                        // monitors.
                        if (filter != null) {
                            if (filter.shouldSkipThread(threadInfo)) {
                                continue;
                            }
                            // Removes, through the iterator, every owned monitor that has neither
                            // waiters nor notify waiters from the collection returned by
                            // getOwnedMonitors. For example, a thread owning monitors with
                            // waiter/notify-waiter counts 0/0 and 2/0 keeps only the second.
                            if (filter.isHideIdleMonitors() && threadInfo.getOwnedMonitorCount() > 0) {
                                Iterator<ThreadMonitorInfo> iter = threadInfo.getOwnedMonitors().iterator();
                                while (iter.hasNext()) {
                                    ThreadMonitorInfo monitorInfo = iter.next();
                                    if (monitorInfo.getNotifyWaiterCount() > 0 || monitorInfo.getWaiterCount() > 0) {
                                        continue;
                                    }
                                    iter.remove();
                                }
                            }
                        }
                        threadInfos.add(threadInfo);
                    }
                }
            } finally {
                fileReader.close();
            }
            progressInfo.done();
        } catch (IOException e) {
            progressInfo.error(TextUtils.merge(
                    Messages.ThreadDumpAccessor_FAILED_TO_READ_THREAD_DUMP_WITH_ID_PROGRESS_INFO,
                    new Object[] { dumpRecord.getDumpId() }));
            log.log(Level.WARNING, "Failed to read thread dump with id " + dumpRecord.getDumpId());
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, ExceptionHelper.stackTraceToString(e));
            }
        } catch (Exception e) {
            progressInfo.error(TextUtils.merge(
                    Messages.ThreadDumpAccessor_FAILED_TO_READ_THREAD_DUMP_WITH_ID_AND_EXCEPTION_PROGRESS_INFO,
                    new Object[] { dumpRecord.getDumpId(), e.getMessage() }));
            log.log(Level.WARNING, "Failed to read thread dump main record with id " + dumpRecord.getDumpId() + ": "
                    + e.getMessage(), e);
        }
        return threadInfos;
    }

    /**
     * The list passed in is sorted in place by compareThreadDumpList.
     */
    @Override
    public List<ThreadCompareInfo> compareThreadDumps(SessionReference session, List<DumpMainIdRecord> dumpRecords,
            ThreadDumpContentFilter filter, ProgressInfoInterface progressInfo) {
        return compareThreadDumpList(dumpRecords, filter, progressInfo);
    }

    /**
     * Returns one ThreadCompareInfo per matched thread, after the filter's comparison-level check.
     * A missing directory or an unreadable main record among the dumps checked for agent identity
     * returns an empty list. Cancellation stops reading further dumps but still returns what was
     * merged so far.
     */
    private List<ThreadCompareInfo> compareThreadDumpList(List<DumpMainIdRecord> dumpRecords,
            ThreadDumpContentFilter filter, ProgressInfoInterface progressInfo) {
        // Reports "no dumps selected" as an error before any progress is started.
        if (dumpRecords == null || dumpRecords.isEmpty()) {
            progressInfo.error(Messages.ThreadDumpAccessor_UNABLE_TO_COMPARE_THREAD_DUMPS_NO_DUMPS_SELECTED);
            log.log(Level.WARNING, "Unable to compare thread dumps because no dumps are specified");
            return Collections.emptyList();
        }

        // Per-dump reads report their startProgress, done and error calls to this adapter instead
        // of to progressInfo, so the caller's bar is driven only by the loop below.
        final ProgressInfoAdapter piiAdapter = new ProgressInfoAdapter();

        // Sorts the caller's list in place by ascending timestamp, so an unmodifiable list makes
        // this throw UnsupportedOperationException. The order decides which dump's ThreadInfo
        // seeds each ThreadCompareInfo: the earliest dump holding that thread.
        Collections.sort(dumpRecords, new Comparator<DumpMainIdRecord>() {
            @Override
            public int compare(DumpMainIdRecord o1, DumpMainIdRecord o2) {
                return CompareUtils.compareLong(o1.getTimestamp(), o2.getTimestamp());
            }
        });

        // Needed because the comparison-level filtering at the end calls the filter
        // unconditionally; the same instance is also used for every per-dump read.
        if (filter == null) {
            filter = new ThreadDumpContentFilter();
        }

        progressInfo.startProgress(100);

        // Determine if we have dumps from the same system (and then we compare
        // by thread id), or if they come from different systems
        // (and we compare by name).
        AgentInfo firstAgentInfo = null;
        // Stays true only while each scanned dump's getInstanceName(true) equals the first dump's.
        // The first mismatch sets it false and stops the scan, so later dumps are not checked.
        // Example: dumps from instances alpha, alpha, beta are compared by name.
        boolean compareById = true;
        {
            for (DumpMainIdRecord dumpRecord : dumpRecords) {
                final File dumpDir = getResourceDumpDirectory(dumpRecord);
                // A missing directory among the scanned dumps aborts the whole comparison, unlike
                // in the per-dump read later.
                if (!dumpDir.exists() || !dumpDir.isDirectory()) {
                    progressInfo.error(TextUtils.merge(
                            Messages.ThreadDumpAccessor_UNABLE_ACCESS_THREAD_DUMP_DIRECTORY_NOT_EXIST_PROGRESS_INFO,
                            new Object[] { dumpDir.getAbsolutePath() }));
                    log.log(Level.WARNING, "Unable to access thread dump because directory does not exist: "
                            + dumpDir.getAbsolutePath());
                    return Collections.emptyList();
                }
                final ThreadDumpReader fileReader = ThreadDumpIOFactory.getReader(dumpDir, Activator.getDefault()
                        .getDecloakerFactory());
                try {
                    final DumpMainRecord mainRecord = fileReader.getMainRecord();

                    // The first record opened becomes the reference, so it trivially matches
                    // itself and the loop continues.
                    if (firstAgentInfo == null) {
                        firstAgentInfo = mainRecord.getAgentInfo();
                    }
                    if (mainRecord.getAgentInfo().getInstanceName(true)
                            .equals(firstAgentInfo.getInstanceName(true))) {
                        continue;
                    } else {
                        compareById = false;
                        break;
                    }
                } catch (IOException e) {
                    progressInfo.error(TextUtils.merge(
                            Messages.ThreadDumpAccessor_FAILED_TO_READ_THREAD_DUMP_WITH_ID_PROGRESS_INFO,
                            new Object[] { dumpRecord.getDumpId() }));
                    log.log(Level.WARNING, "Failed to read thread dump with id " + dumpRecord.getDumpId(), e);
                    return Collections.emptyList();
                } finally {
                    // Runs before continue, break and the early return alike.
                    fileReader.close();
                }
            }
        }

        Map<Integer, ThreadCompareInfo> threadIdCompareInfos = new HashMap<Integer, ThreadCompareInfo>();
        Map<String, ThreadCompareInfo> threadNameCompareInfos = new HashMap<String, ThreadCompareInfo>();
        {
            // Each dump advances the bar by an equal share. With three dumps the positions
            // reported before each read are 0, 33 and 66.
            final double progressInc = 100.0 / dumpRecords.size();
            double progressPos = 0;
            for (DumpMainIdRecord dumpRecord : dumpRecords) {

                final String dumpId = dumpRecord.getDumpId();

                if (progressPos <= 100) {
                    progressInfo.setProgress((int) progressPos,
                            TextUtils.merge(Messages.ThreadDumpAccessor_COMPARING_DUMP_PROGRESS_INFO,
                                    new Object[] { dumpId }));
                }

                // Checked before each read. Breaking keeps the threads merged from earlier dumps
                // and still runs the final filtering.
                if (progressInfo.isCanceled()) {
                    break;
                }

                // Read the content of the thread dump.
                List<ThreadInfo> threadInfos = readThreadDumpContent(dumpRecord, filter, piiAdapter);

                progressPos += progressInc;

                if (threadInfos == null) {
                    // no content for this dump, continue with the next one
                    continue;
                }

                // Detects names repeated inside the current dump only. It is rebuilt for every
                // dump, so a name recurring in a later dump is matched rather than treated as a
                // duplicate.
                Set<String> names = new HashSet<String>(threadInfos.size(), 1);
                for (int j = 0; j < threadInfos.size(); j++) {
                    ThreadInfo threadInfo = threadInfos.get(j);
                    int id = threadInfo.getThreadId();
                    if (compareById) {
                        // The first dump containing a thread id creates its ThreadCompareInfo, and
                        // each dump then records its ThreadInfo there under its dump record.
                        ThreadCompareInfo ti = threadIdCompareInfos.get(id);
                        if (ti == null) {
                            ti = new ThreadCompareInfo(threadInfo);
                            threadIdCompareInfos.put(id, ti);
                        }
                        ti.addThreadInfo(dumpRecord, threadInfo);
                    } else {
                        // In case of comparison by name, multiple threads are
                        // mapped to another as long as the name is not unique.
                        // So we concatenate the group name to the thread name
                        // for an unique key.
                        String nameKey = threadInfo.getName() + "@" + threadInfo.getGroupName();
                        // Traced for one dump holding threads named worker in group main with ids
                        // 5, 7 and 9. Id 5 is stored under worker@main. Id 7 removes that entry
                        // and re-puts it as worker@main5, and thread 7 itself is not added. Id 9
                        // finds no worker@main entry and gets its own entry, worker@main9.
                        if (names.contains(nameKey)) {
                            log.log(Level.INFO, "Thread names of dump " + dumpId + " are not unique. Thread "
                                    + threadInfo.getName() + " will not be compared!");
                            // If we already have a compare info instance for
                            // this name, we have to adjust the map first.
                            ThreadCompareInfo ti = threadNameCompareInfos.remove(nameKey);
                            // The re-keyed entry keeps the ThreadInfos it already holds from
                            // earlier dumps. A thread with this name in a later dump then starts a
                            // new entry under the plain key.
                            if (ti != null) {
                                // Since we've added the thread to the as
                                // "unique" identified one, we have to get this
                                // ThreadInfo from the compare info.
                                ThreadInfo originalThreadInfo = ti.getDumpMap().get(dumpRecord);
                                // Holds because a key enters names only after this dump's thread
                                // was added to that entry in the branch below.
                                assert originalThreadInfo != null;
                                // Since we are adding the thread to the list
                                // for uniquely identified threads, we make the
                                // name of the key unique here by adding the
                                // thread id.
                                threadNameCompareInfos.put(nameKey + originalThreadInfo.getThreadId(), ti);
                            } else {
                                // else create a new ThreadCompareInfo using the
                                // original ThreadInfo object and put it into
                                // the map with an unique key
                                ti = new ThreadCompareInfo(threadInfo);
                                // Reached when an earlier duplicate in this dump has already moved
                                // the plain key away, so this thread gets an entry keyed with its
                                // own id.
                                ti.addThreadInfo(dumpRecord, threadInfo);
                                threadNameCompareInfos.put(nameKey + threadInfo.getThreadId(), ti);
                            }
                        } else {
                            // A key seen for the first time in this dump either joins the entry
                            // built from earlier dumps or starts a new one.
                            names.add(nameKey);
                            ThreadCompareInfo ti = threadNameCompareInfos.get(nameKey);
                            if (ti == null) {
                                ti = new ThreadCompareInfo(threadInfo);
                                threadNameCompareInfos.put(nameKey, ti);
                            }
                            ti.addThreadInfo(dumpRecord, threadInfo);
                        }
                    }
                }
            }
        }
        Collection<ThreadCompareInfo> compareInfos;
        // Only the map matching the mode was filled; the other stays empty.
        if (compareById) {
            compareInfos = threadIdCompareInfos.values();
        } else {
            compareInfos = threadNameCompareInfos.values();
        }
        // add the compared threads to the list we want to return after
        // applying filters
        List<ThreadCompareInfo> filteredThreadCompareInfos = new ArrayList<ThreadCompareInfo>(compareInfos.size());

        // We create a sorted set which is used to check a ThreadCompareInfo
        // instance.
        TreeSet<DumpMainIdRecord> dumpSet = new TreeSet<DumpMainIdRecord>(new Comparator<DumpMainIdRecord>() {
            @Override
            public int compare(DumpMainIdRecord o1, DumpMainIdRecord o2) {
                return CompareUtils.compareLong(o1.getTimestamp(), o2.getTimestamp());
            }
        });
        // Ordered by timestamp. Because the comparator defines equality, two dumps with the same
        // timestamp occupy a single element.
        dumpSet.addAll(dumpRecords);

        for (ThreadCompareInfo threadCompareInfo : compareInfos) {
            // This comparison-level check gets each merged thread with the ordered dump set,
            // separate from the per-thread skipping done while reading.
            if (filter.shouldSkipThread(threadCompareInfo, dumpSet)) {
                continue;
            }
            filteredThreadCompareInfos.add(threadCompareInfo);
        }

        // Reached on every path that gets this far, including after cancellation.
        progressInfo.setProgress(100);

        return filteredThreadCompareInfos;
    }
}
