/*
 * Wraps a FileSessionInterface so it can be used wherever a SessionInterface is expected, without
 * doing any permission checks of its own. Only getSessionReference, getSessionMetaData and export
 * do real work; each hands its arguments straight to the wrapped file session and returns its
 * result unchanged. Every other query returns null and every other command does nothing, so
 * callers must be ready for null results from this session type. The wrapped session is the only
 * state, is set once in the constructor, and is shared by the three delegating calls.
 */
package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.server.shared.util.ExportSingleSessionResult;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.sdk.sessions.AbstractSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.exceptions.RevisionMismatchException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is a wrapper for FileSessionInterface and provides access without any permission
 * checks by implementing SessionInterface
 *
 */
public class NonSecureFileSession implements SessionInterface {

    private Logger log = Logger.getLogger(getClass().getName());

    /**
     * Set only by the constructor and never replaced; the three delegating methods read it on each
     * call.
     */
    private FileSessionInterface<?> fileSession;

    /**
     * The argument is stored as given without a null check, so a null here fails only later, at
     * the first delegating call.
     */
    public NonSecureFileSession(FileSessionInterface<?> fileSession) {
        this.fileSession = fileSession;
    }

    /**
     * Does nothing: the wrapped file session is neither closed nor released here, so its lifecycle
     * stays with whoever created it.
     */
    public void close() {
    }

    /**
     * Always returns null instead of a comparison list, even though the signature declares
     * PermissionDeniedException; that exception is never thrown here.
     */
    public List<DumpClassCompareInfo> compareMemoryDumps(List<DumpMainIdRecord> dumpMainIdRecords,
            MemoryDumpContentFilter memoryDumpContentFilter, ProgressInfoInterface progressInfo)
            throws PermissionDeniedException {
        return null;
    }

    /**
     * Like the memory dump comparison, this always returns null and never throws.
     */
    public List<ThreadCompareInfo> compareThreadDumps(List<DumpMainIdRecord> dumpMainIdRecords,
            ThreadDumpContentFilter threadDumpContentFilter, ProgressInfoInterface progressInfo)
            throws PermissionDeniedException {
        return null;
    }

    @Override
    public SessionReference getSessionReference() {
        // Straight delegation with no permission check, so any caller receives the reference of
        // the wrapped session.
        return fileSession.getSessionReference();
    }

    @Override
    public AbstractSessionMetaData getSessionMetaData() {
        // Straight delegation; the concrete metadata type is whatever the wrapped file session
        // returns.
        return fileSession.getSessionMetaData();
    }

    @Override
    public ExportSingleSessionResult export(ProgressInfoInterface progress, DefaultExecPathSelector selector, File baseTargetDirectory,
            String label, String tag) throws PermissionDeniedException, IOException {
        // All five arguments go to the wrapped session unchanged, and its result or IOException
        // passes straight back to the caller.
        return fileSession.export(progress, selector, baseTargetDirectory, label, tag);
    }

    public Collection<AgentInfo> getAgentInfos() {
        // Returns null rather than an empty collection, so callers iterating the result need a
        // null check.
        return null;
    }

    public Collection<AgentInfo> getAllAgentsFromSession() {
        // Also null, not an empty collection.
        return null;
    }

    public ApplicationConfig getApplicationConfig() {
        // Null here means no application configuration is available through this session.
        return null;
    }

    public Collection<String> getAvailableAPIs() {
        // Null, so no API names are reported for a file session opened through this class.
        return null;
    }

    public Collection<CollectorAgentsInfo> getCollectorAgentsInfos() {
        return null;
    }

    public List<DumpClassInfo> getComparisonClassContent(List<DumpMainIdRecord> dumpMainIdRecords, int[] classIds,
            MemoryDumpContentFilter memoryDumpContentFilter, ProgressInfoInterface progressInfo)
            throws PermissionDeniedException {
        return null;
    }

    public FilterBaseParameters getFilterBaseParameters() {
        // Returns null; callers building filters from these parameters must supply their own
        // defaults.
        return null;
    }

    public Collection<AgentInfo> getLiveConnectedAgents(boolean includeDisconnectedAgents) {
        return null;
    }

    public List<DumpClassInfo> getMemoryDumpContent(DumpMainIdRecord dumpMainIdRecord,
            MemoryDumpContentFilter memoryDumpContentFilter, ProgressInfoInterface progressInfo)
            throws PermissionDeniedException {
        return null;
    }

    public DynamicSizeResult getMemoryDumpDynamicSize(List<MemoryDumpSizeRequestResponseRecord> sizeRequestRecords,
            DynamicSizeCalculationParams params, ProgressInfoInterface progressInfo)
            throws PermissionDeniedException {
        return null;
    }

    public List<DumpObjectInfo> getMemoryDumpObjects(DumpMainIdRecord dumpMainIdRecord, int classId,
            boolean limitNumberOfObjects, int maxNumberOfObjects, boolean onlyDynSizeCalculatedObjects,
            ProgressInfoInterface progressInfo) throws PermissionDeniedException {
        return null;
    }

    public List<DumpRecordInfo> getMemoryDumpReferences(DumpMainIdRecord dumpMainIdRecord, int id,
            int[] objectIds, boolean forObjects, boolean useReferrers,
            ProgressInfoInterface progressInfo) throws PermissionDeniedException {
        return null;
    }

    public List<MemoryDumpRootPath> getMemoryDumpRootPaths(DumpMainIdRecord dumpMainIdRecord, int[] ids,
            ProgressInfoInterface progressInfo) throws PermissionDeniedException {
        return null;
    }

    public Date getNewestExecPathDate() {
        // Both date bounds are null, so time range logic cannot derive a path range from this
        // session.
        return null;
    }

    public Date getOldestExecPathDate() {
        return null;
    }

    public List<Sample> getSamplingContent(DumpMainIdRecord dumpMainIdRecord, SamplingContentFilter filter,
            ProgressInfoInterface progressInfo) throws PermissionDeniedException {
        return null;
    }

    public PurePathSessionReaderInterface getSessionReader() {
        // Returns null, so PurePath data cannot be read through this wrapper even though the
        // wrapped file session exists.
        return null;
    }

    public List<ThreadInfo> getThreadDumpContent(DumpMainIdRecord dumpMainIdRecord, ThreadDumpContentFilter filter,
            ProgressInfoInterface progressInfo) throws PermissionDeniedException {
        return null;
    }

    public List<MemoryDumpSessionInfo> optimizeMemoryDumpContent(List<DumpMainIdRecord> dumpMainIdRecord,
            MemoryDumpContentFilter memoryDumpContentFilter, MemoryDumpTaskParams params,
            ProgressInfoInterface progressInfo) throws PermissionDeniedException {
        return null;
    }

    public ReferenceObjectRenameResponse renameReferenceObject(ReferenceObjectRenameRequest request,
            ProgressInfoInterface progressInfo) throws PermissionDeniedException {
        return null;
    }

    /**
     * Does nothing: the name and description are not stored and no exception is thrown, so a
     * caller cannot tell that the rename had no effect.
     */
    public void renameSession(String newName, String newDescription) throws PermissionDeniedException {
    }

    /**
     * Ignores the configuration and never throws either declared exception.
     */
    public void storeApplicationConfig(ApplicationConfig applicationConfig) throws PermissionDeniedException, RevisionMismatchException {
    }
}
