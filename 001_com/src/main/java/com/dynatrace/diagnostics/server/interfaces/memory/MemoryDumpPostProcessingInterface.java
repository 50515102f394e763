/*
 * Declares the memory-dump post-processing service: single and batch post-processing with progress
 * reporting, plus members to apply a new OOPAnalyzer configuration, test or restart the analysis
 * server, read its connection statistics and add private keys. It extends SupportProvider and
 * MemoryDumpAccessInterface; MemoryDumpOptimizer calls an inherited getTierName on it for its
 * out-of-memory messages.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionManagerStatistics;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.global.SupportProvider;
import com.dynatrace.diagnostics.global.configuration.OOPAnalyzerConfig;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResult;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.shared.exceptions.repository.NoConnectionException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface MemoryDumpPostProcessingInterface extends SupportProvider, MemoryDumpAccessInterface {
	/**
	 * The batch form returns one list of results and declares no checked exception, while the
	 * single form can throw IOException.
	 */
	public List<MemDumpPostProcessingResult> postProcessMemoryDumps(List<DumpMainIdRecord> memDumpRecords, MemoryDumpTaskParams params, ProgressInfoInterface progresInfo);
	public MemDumpPostProcessingResult postProcessMemoryDump(DumpMainIdRecord memDumpRecord, MemoryDumpTaskParams params, ProgressInfoInterface progresInfo) throws IOException;
	public void notifyOOPAnalyzerConfigChanged(OOPAnalyzerConfig config);
	public long testAnalysisServerConnection(String ip, int port, boolean activate);
	public ConnectionManagerStatistics getOOPAnalyzerConnectionStats();
	public ComponentRecord getComponentRecord() throws CommunicationException, NoConnectionException;
	/**
	 * Adding keys and reading the component record can fail with communication or no-connection
	 * exceptions.
	 */
	public DynaTraceDeploymentResult addOOPAnalyzerPrivateKeys(DynaTracePrivateKeyEntity key) throws CommunicationException, NoConnectionException;
	public void restartOOPAnalyzerServer() throws InterruptedException, ExecutionException, TimeoutException;
}
