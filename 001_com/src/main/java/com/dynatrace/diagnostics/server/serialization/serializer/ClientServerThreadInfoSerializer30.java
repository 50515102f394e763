/*
 * Converts a ThreadInfo record, with its stack frames and monitors, to and from a binary stream
 * whose layout depends on the serializer's Version. serialize writes strings through the emitter
 * and numbers directly, and the deserialize methods read the same fields in the same order through
 * the resolver, so a change on one side must be made on the other. Extra counters and the daemon
 * and MXBean fields appear only when the version is at least the thread dump version defined by
 * the session serializer, so writer and reader must agree on the version. Stack frames and
 * monitors are nested as count-prefixed lists, with flag bytes for optional parts.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClientServerThreadInfoSerializer30<DumpRecordType extends ThreadInfo, 
                                               EmitterType extends ClientServerEmitterInterface,
                                               ResolverType extends ClientServerResolverInterface> 
        extends DefaultSerializer<DumpRecordType, EmitterType, ResolverType>
{
    /**
     * Bit 0 of each flag byte. In a stack frame byte it marks an instrumented frame, and the next
     * bit (0x2) marks that a 16-byte MD5 sum follows; in a monitor byte it marks an owned monitor.
     * For example, a frame flag of 0x3 means the frame is instrumented and has an MD5 sum
     * attached.
     */
    private static final int FLAG_BIT = 0x1;
    
    
    /**
     * Constructor
     */
    public ClientServerThreadInfoSerializer30(Version version)
    {
        super(version);
    }
    
    
    /**
     * Returns a fresh serializer bound to the given version with the same type parameters; that
     * version decides whether the extended fields are read and written.
     */
    @Override
    public AbstractSerializer<DumpRecordType, DumpRecordType, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version)
    {
        return new ClientServerThreadInfoSerializer30<DumpRecordType, EmitterType, ResolverType>(version);
    }

    
    /**
     * Builds a plain ThreadInfo and fills it through the overload below. The casts are unchecked
     * under erasure, so the returned object is a plain ThreadInfo whatever DumpRecordType is bound
     * to.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public DumpRecordType deserialize(DataInputInterface dii, 
                                      ResolverType      csri)
            throws IOException
    {
        ThreadInfo info = new ThreadInfo();
        
        deserialize((DumpRecordType)info, dii, csri);
        
        return (DumpRecordType)info;
    }
    
    
    /**
     * Reads the fields in exactly the order serialize writes them: two resolved strings, three
     * longs, three ints, the version-gated block, the stack trace, an optional contended monitor,
     * the owned monitors and finally the deadlock id.
     */
    @Override
    public void deserialize(DumpRecordType info,
                            DataInputInterface dii,
                            ResolverType      csri)
            throws IOException
    {
        info.setGroupName(csri.resolveString(dii));
        info.setName(csri.resolveString(dii));
        
        info.setCpuTime(dii.readLong());
        info.setExecTime(dii.readLong());
        info.setStartTime(dii.readLong());
        info.setState(dii.readInt());
        info.setThreadId(dii.readInt());
        info.setPriority(dii.readInt());

        // Five longs and two booleans are present only at or above the thread dump version.
        // serialize checks the same condition, so both sides must use the same Version or every
        // later field shifts.
        if (currentVersion.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.DTANG_THREADDUMP_VERSION)) {
            info.setBlockedCount(dii.readLong());
        	info.setBlockedTime(dii.readLong());
        	info.setWaitedCount(dii.readLong());
        	info.setWaitedTime(dii.readLong());
        	info.setAllocatedBytes(dii.readLong());
            info.setDaemon(dii.readBoolean());
            info.setSupportsMXBeans(dii.readBoolean());
        }
        
        info.setStackTrace(deserializeStackTrace(dii, csri));
        
        // Deserialize flag for whether a contended monitor is present
        if (dii.readBoolean()) {
            info.setContendedMonitor(deserializeMonitor(dii, csri));
        }

        // Owned monitors are appended through addOwnedMonitor, and nothing here clears the record
        // first, so a record passed in with monitors keeps them.
        deserializeOwnedMonitors(info, dii, csri);
        
        info.setDeadLockId(dii.readInt());
    }
    
    
    /**
     * Reads an int count followed by that many frames. A count of 0 yields the shared immutable
     * empty list, and a negative count makes the ArrayList constructor throw
     * IllegalArgumentException.
     */
    private List<ThreadStackFrameInfo> deserializeStackTrace(DataInputInterface dii, ResolverType csri) throws IOException
    {
        final int length = dii.readInt();
        
        if (length == 0) {
            return Collections.emptyList();
        }
        
        final List<ThreadStackFrameInfo> result = new ArrayList<ThreadStackFrameInfo>(length);
        for (int i = 0; i < length; ++i)
        {
            String className     = csri.resolveString(dii);
            String fileName      = csri.resolveString(dii);
            String methodName    = csri.resolveString(dii);
            int    lineNumber    = dii.readInt();
            int    id            = dii.readInt();
            boolean instrumented = false;
            // Stays null unless the frame's flag byte announces an MD5 sum.
            byte[]  md5Sum       = null;
            
            byte flags = dii.readByte();
            instrumented = (flags & FLAG_BIT)     != 0;
            // Bit 0x2 means raw sum bytes follow. The reader always takes exactly 16, so writers
            // must supply 16-byte sums to keep the stream aligned.
            if ((flags & (FLAG_BIT << 1)) != 0) {
                md5Sum = new byte[16];
                dii.read(md5Sum);
            }
            
            ThreadStackFrameInfo stackInfo = new ThreadStackFrameInfo(className, methodName, md5Sum);
            stackInfo.setFileName(fileName);
            stackInfo.setLineNumber(lineNumber);
            stackInfo.setId(id);
            
            stackInfo.setInstrumented(instrumented);

            result.add(stackInfo);
        }
        
        return result;
    }
    
    /**
     * Reads one monitor: the entry count, the resolved class name, the object id, then two
     * count-prefixed sets of thread ids (waiters, then notify waiters), then a flag byte. The
     * owner thread id and stack depth follow only when the owned bit is set. A count of 0 uses the
     * immutable empty set, which is safe because the loop then adds nothing.
     */
    private ThreadMonitorInfo deserializeMonitor(DataInputInterface dii, ResolverType csri) throws IOException {
        ThreadMonitorInfo info = new ThreadMonitorInfo();
        info.setEntryCount(dii.readInt());
        info.setClassName(csri.resolveString(dii));
        info.setObjectId(dii.readInt());
        
        int waiters = dii.readInt();
        // Capacity equals the count and the load factor is 1, so adding the expected ids causes no
        // rehash.
        Set<Integer> lockedThreads = waiters == 0 ? Collections.<Integer>emptySet() : new HashSet<Integer>(waiters, 1f);
        for (int i = 0; i < waiters; i++) {
            lockedThreads.add(dii.readInt());
        }
        info.setWaiters(lockedThreads);
        
        int notifyWaiters = dii.readInt();
        Set<Integer> notifyThreads = notifyWaiters == 0 ? Collections.<Integer>emptySet() : new HashSet<Integer>(waiters, 1f);
        for (int i = 0; i < notifyWaiters; i++) {
            notifyThreads.add(dii.readInt());
        }
        info.setNotifyWaiters(notifyThreads);
        
        // Only bit 0 of the flag byte is tested; any other bits are ignored.
        info.setOwned((dii.readByte() & FLAG_BIT) != 0);
        if (info.isOwned()) {
            info.setOwnerThreadId(dii.readInt());
            info.setStackDepth(dii.readInt());
        }
        
        return info;
    }
    
    /**
     * Reads an int count, then that many monitors in the same format as the contended monitor.
     */
    private void deserializeOwnedMonitors(ThreadInfo info, DataInputInterface dii, ResolverType csri) throws IOException {
        int size = dii.readInt();
        for (int i = 0; i < size; i++) {
            info.addOwnedMonitor(deserializeMonitor(dii, csri));
        }
    }
    
    /**
     * Writes the layout that deserialize reads. A null stack trace, waiter set or owned-monitor
     * collection is written as a zero-length list, so it comes back empty rather than null.
     */
    @Override
    public void serialize(DumpRecordType       info,
                          DataOutputInterface  doi,
                          EmitterType csei)
            throws IOException
    {
        csei.emitString(doi, info.getGroupName());
        // The name is written from getNameSerializer, while the reader stores it with setName.
        csei.emitString(doi, info.getNameSerializer());

        doi.writeLong(info.getCpuTime());
        doi.writeLong(info.getExecTime());
        doi.writeLong(info.getStartTime());
        doi.writeInt  (info.getState());
        doi.writeInt  (info.getThreadId());
        doi.writeInt  (info.getPriority());
        if (currentVersion.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.DTANG_THREADDUMP_VERSION)) {
            doi.writeLong(info.getBlockedCount());
            doi.writeLong(info.getBlockedTime());
            doi.writeLong(info.getWaitedCount());
            doi.writeLong(info.getWaitedTime());
            doi.writeLong(info.getAllocatedBytes());
            doi.writeBoolean(info.isDaemon());
            doi.writeBoolean(info.isSupportsMXBeans());
        }
        
        
        serializeStackTrace(info.getStackTrace(), doi, csei);
        
        // Serialize flag for whether a contended monitor is present
        if (info.getContendedMonitor() != null) {
            doi.writeBoolean(true);
            serializeMonitor(info.getContendedMonitor(), doi, csei);
        }
        else {
            doi.writeBoolean(false);
        }
        
        serializeOwnedMonitors(info.getOwnedMonitors(), doi, csei);
        
        doi.writeInt(info.getDeadLockId());
    }


    /**
     * Writes the frame count, then each frame. A null list and an empty list both become a single
     * 0, so the reader gets an empty list back.
     */
    private void serializeStackTrace(List<ThreadStackFrameInfo> stackTrace, DataOutputInterface  doi, EmitterType csei) throws IOException
    {
        if ((stackTrace == null) || (stackTrace.size() == 0))
        {
            doi.writeInt(0);
            return;
        }
        
        doi.writeInt(stackTrace.size());
        for (ThreadStackFrameInfo frame : stackTrace)
        {
            csei.emitString(doi, frame.getClassName());
            csei.emitString(doi, frame.getFileName());
            csei.emitString(doi, frame.getMethodName());
            doi.writeInt(frame.getLineNumber());
            doi.writeInt(frame.getId());
            
            // Builds the flag byte from the instrumented state and whether an MD5 sum exists. For
            // example, an uninstrumented frame with a sum writes 0x2 followed by the sum bytes.
            byte flags = 0;
            flags |= frame.isInstrumented() ? FLAG_BIT : 0;
            flags |= frame.getMd5Sum() != null ? (FLAG_BIT << 1) : 0;
            doi.writeByte(flags);
            if (frame.getMd5Sum() != null) {
                doi.write(frame.getMd5Sum());
            }
        }
    }
    
    /**
     * Mirrors deserializeMonitor field for field; a null waiter or notify set is written as a
     * count of 0.
     */
    private void serializeMonitor(ThreadMonitorInfo info, DataOutputInterface  doi, EmitterType csei) throws IOException {
        
        doi.writeInt(info.getEntryCount());
        csei.emitString(doi, info.getClassName());
        doi.writeInt(info.getObjectId());
        Set<Integer> lockedThreads = info.getWaiters();
        if (lockedThreads == null)
        {
            lockedThreads = Collections.emptySet();
        }

        doi.writeInt(lockedThreads.size());
        for (Integer lockedThread : lockedThreads) {
            doi.writeInt(lockedThread);
        }

        Set<Integer> notifyThreads = info.getNotifyWaiters();
        if (notifyThreads == null) 
        {
            notifyThreads = Collections.emptySet();
        }

        doi.writeInt(notifyThreads.size());
        for (Integer notifyThread : notifyThreads) {
            doi.writeInt(notifyThread);
        }
        
        // The owner id and stack depth are written only when the monitor is owned, matching the
        // reader, which reads them only if bit 0 is set.
        byte flags = 0;
        if (info.isOwned()) flags |= FLAG_BIT;
        doi.writeByte(flags);

        if (info.isOwned()) {
            doi.writeInt(info.getOwnerThreadId());
            doi.writeInt(info.getStackDepth());
        }
    }
    
    /**
     * Writes the monitor count, then each monitor; a null collection writes a count of 0.
     */
    private void serializeOwnedMonitors(Collection<ThreadMonitorInfo> monitors, DataOutputInterface  doi, EmitterType csei) throws IOException {
        if (monitors == null) monitors = Collections.emptySet();
        doi.writeInt(monitors.size());
        for (ThreadMonitorInfo monitor : monitors) {
            serializeMonitor(monitor, doi, csei);
        }
    }
}
