/*
 * Declares the read and write contract for a path record: identifiers, timing sums, tag data, node
 * and business-transaction collections, error flags and counts, mostly as a getter paired with a
 * matching setter. It extends four other record interfaces, so one object can serve as an analyzer
 * result, an end-user and browser record, a visit-aware record and an API string store. The state
 * lives in implementations, and the interface fixes no call order.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.BTInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.core.analytics.EndUserAndBrowserRecordInterface;
import com.dynatrace.diagnostics.core.analytics.VisitAware;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStoreInterface;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Common Interface shared by {@link PathInfo} and {@link LinkInfo}
 */
public interface PathInfoInterface extends AnalyzerResultRecordInterface, EndUserAndBrowserRecordInterface, VisitAware, AtomicApiStringStoreInterface {

	/**
	 * Redeclared from one of the extended interfaces; setApis below is its write counterpart.
	 */
	@Override
	public String[] getApiStrings();

	public ExtendedPathIdentifier getExtendedPathIdentifier();

	public List<PathIdentifier> getLinkedPathIdentifiersAsList();

	/**
	 * Count kept separately from getNodes; the interface itself does not tie it to the size of the
	 * node collection.
	 */
	public int getNodeCount();

	public Collection<NodeInfoInterface> getNodes();

	public PathIdentifier getPathIdentifier();

	public int getSkippedEvents();

	public long getStartTime();

	public boolean isErrorDetected();

	public boolean isErrorFailingTransactionDetected();

	public boolean isErrorFailingUEMActionDetected();

	public int getState();

	public String getTagAgentName();

	public byte getTagAgentTechnologyType();

	public String getTagValue();

	public double getTotalCPUTimeSum();

	public double getTotalSuspensionTimeSum();

	public double getTotalSyncTimeSum();

	public double getDuration();

	public double getTotalWaitTimeSum();

	/**
	 * Unlike setBttInfos, which takes only the collection, this getter takes a TransactionType
	 * argument.
	 */
	public Collection<BTInfo> getBttInfos(TransactionType type);

	public double getResponseTime();

	public String getRootPathThreadName();

	public String getApplicationName();

	public long getEndTime();

	public String getClientIp();

	public int getTagAgentId();

	public int getTagId();

	public double getTotalExecTimeSum();

	public boolean isRealtimeAnalyzed();

	public boolean hasSamples();

	public Date getStartDate();

	public double getWebRequestResponseTime();

	public int getSampleCount();

	public void setResponseTime(double eum);

	public void setTotalCPUTimeSum(double cpu);

	public void setTotalExecTimeSum(double exec);

	public void setTotalSyncTimeSum(double sync);

	public void setTotalWaitTimeSum(double wait);

	public void setTotalSuspensionTimeSum(double suspension);

	public void setTagAgentName(String tagAgentName);

	public void setTagValue(String tagValue);

	public void setPathIdentifier(PathIdentifier pathIdentifier);

	public void setDuration(double duration);

	public void setStartTime(long startTime);

	/**
	 * Takes an int, while getTagAgentTechnologyType returns a byte; the interface leaves that
	 * conversion to implementations.
	 */
	public void setTagAgentTechnologyType(int tagAgentTechnologyType);

	public void setNodeCount(int nodeCount);

	public void setSampleCount(int sampleCount);

	public void setNodes(Collection<NodeInfoInterface> nodes);

	public void setSkippedEvents(int skippedEvents);

	public void setErrorFailingTransactionDetected(boolean b);

	public void setErrorFailingUEMActionDetected(boolean b);

	public void setApplicationName(String applicationName);

	public void setRealtimeAnalyzed(boolean b);

	@Override
	public void setApis(String[] apis);

	/**
	 * Write counterpart of getState; the value is passed as an int mask.
	 */
	public void setState(int mask);

	public void setPurePathCorruptionReason(PurePathCorruptionReason reason);

	public PurePathCorruptionReason getPurePathCorruptionReason();

	public void setBttInfos(Collection<BTInfo> btis);

	public void setLinkedPathIdentifiers(List<PathIdentifier> pathIdentifiers);

	public void setRootPathThreadName(String rootPathThreadName);

	public Date getEndDate();

	public void setVisitId(long visitId);

	public void setClientIp(String ip);

	public String getCrossServerTag();

	public void setCrossServerTag(String crossServerTag);

	public void setExtendedPathIdentifier(ExtendedPathIdentifier extendedPathIdentifier);

	/**
	 * Lets callers test for nodes without fetching the collection from getNodes.
	 */
	public boolean hasNodes();

	public boolean hasBTTInfos();

	public void setWebRequestResponseTime(double rt);

	/**
	 * Write counterpart of getCategoryMask, passed as a long.
	 */
	public void setCategoryMask(long monoLinkMask);

	public long getCategoryMask();

	public void setAgentCount(int agentCount);

	public int getAgentCount();
}
