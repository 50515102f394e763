/*
 * Summarizes one root execution path: the constructor copies timing sums, tag agent, tag value,
 * identifier data, error flags, state, linked paths, cross-server tag, category mask and agent
 * count from a RootExecPathInterface, while the no-argument constructor plus setters fill an
 * instance piece by piece. Duration, start and end time, ids and error flags are not fields of
 * their own but live in one ExtendedPathIdentifier that many accessors read and write through.
 * reset returns the fields it touches to their defaults so the instance can be filled again. Nodes
 * are never set by the constructor and arrive only through setNodes.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.transactionattachments.PathCategorizationAttachment;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInstance;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStore;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PathInfo extends AtomicApiStringStore implements PathInfoInterface {

	private static final long serialVersionUID = 1L;


	/**
	 * holds all information of the origin PathIdentifier plus additional information <br>
	 */
	private ExtendedPathIdentifier extendedPathIdentifier = new ExtendedPathIdentifier();
	/**
	 * Copied in populate from the entry path's tag agent as its toString result, together with
	 * tagAgentTechnologyType from the same agent.
	 */
	protected String tagAgentName;
	protected String tagValue;
	/**
	 * Package-private and filled only through setNodes; populate never sets it, so a constructed
	 * instance has no nodes until a caller supplies them.
	 */
	Collection<NodeInfoInterface> nodes;    
	/**
	 * responseTime and the five sums below are accessed through synchronized getters and setters,
	 * and reset also locks the instance; webRequestResponseTime's accessors do not lock.
	 */
	private double responseTime;			
	private double totalExecTimeSum;		
	private double totalCPUTimeSum;
	private double totalSyncTimeSum;		
	private double totalWaitTimeSum;
	private double totalSuspensionTimeSum;    

    private double webRequestResponseTime;
	/**
	 * Starts at -1, and reset restores -1, unlike nodeCount and sampleCount, which return to 0.
	 */
	protected int skippedEvents = -1;
	private int nodeCount;
	
	/**
	 * Stored as a byte; setTagAgentTechnologyType narrows its int argument.
	 */
	private byte tagAgentTechnologyType;
	/**
	 * Null when the path came without BusinessTransactionData; reset empties it in place but keeps
	 * the collection.
	 */
	private Collection<BTInfo> bttInfos;
	private int sampleCount = 0;
	private boolean isRealtimeAnalyzed;
	/**
	 * name of the root path's thread
	 */
	private String rootPathThreadName;
	/**
	 * Identifiers of paths, the current path relates to.
	 */
	private List<PathIdentifier> linkedPathIdentifiers;
	private String applicationName;
	/**
	 * Stays -1 until setVisitId receives a value of zero or more; negative values passed later are
	 * ignored.
	 */
	private long visitId = -1L;
	private String clientIp; 
	
	private int state;      // processing state
	private String crossServerTag;      // describes the calling path on a foreign server
	private PurePathCorruptionReason purePathCorruptionReason;

	/**
	 * Bitmask taken from the PathCategorizationAttachment; 0 when the path has none.
	 */
	private long categoryMask;
	
	/**
	 * Number of involved agents; 0 when the path reports none.
	 */
	private int agentCount;
      

	public PathInfo() {
		// kept for serialization
	}

	/**
	 * businessTransactionData may be null, which leaves bttInfos null; with hasApiStrings false
	 * the API strings are not copied.
	 */
	public PathInfo(RootExecPathInterface execPath, @Nullable List<BusinessTransactionData> businessTransactionData, boolean hasApiStrings) {
		populate(execPath, businessTransactionData, hasApiStrings);
	}

	@Override
	public synchronized void reset() {
		// Lets the superclass clear its own state before this class's fields go back to their
		// defaults.
		super.reset();

		// Every reset instance gets its own new object. Setters that write through it
		// (duration, start time, path identifier, error flags) reach only this instance until
		// setExtendedPathIdentifier replaces it.
		extendedPathIdentifier = new ExtendedPathIdentifier();
		tagAgentName = null;
		tagValue = null;
		nodes = null;
		responseTime = 0.0;
		totalExecTimeSum = 0.0;
		totalCPUTimeSum = 0.0;
		totalSyncTimeSum = 0.0;
		totalWaitTimeSum = 0.0;
		totalSuspensionTimeSum = 0.0;

		webRequestResponseTime = 0.0;

		nodeCount = 0;
		tagAgentTechnologyType = 0;
		skippedEvents = -1;
		// Emptied in place rather than dropped, so a caller still holding the collection passed to
		// setBttInfos sees it emptied, and getBttInfos then returns an empty result instead of
		// null.
		if (bttInfos != null) {
			bttInfos.clear();
		}
		sampleCount = 0;
		isRealtimeAnalyzed = false;

		rootPathThreadName = null;
		linkedPathIdentifiers = null;
		applicationName = null;

		crossServerTag = null;

		clientIp = null;
		// Written directly because setVisitId drops negative values.
		visitId = -1L;
		state = 0;

		categoryMask = 0L;
	}

	/**
	 * Only the constructor calls this, so writes through extendedPathIdentifier land on the
	 * instance's own field-initialized object.
	 */
	private void populate(RootExecPathInterface purePath, List<BusinessTransactionData> bts, boolean hasApiStrings) {
		
		setResponseTime(purePath.getPurePathResponseTime());
		setWebRequestResponseTime(purePath.getWebRequestResponseTime());
		setTotalCPUTimeSum(purePath.getCPUDuration());
		setTotalExecTimeSum(purePath.getExecDuration());
		setTotalSyncTimeSum(purePath.getSyncDuration());
		setTotalWaitTimeSum(purePath.getWaitDuration());
		setTotalSuspensionTimeSum(purePath.getSuspensionDuration());

		// Tag agent name and technology type come from the entry path's tag agent, not from the
		// root path itself.
		AnalyzableAgentRecord entryPathTagAgent = purePath.getEntryPath().getTagAgent();

		setTagAgentName(entryPathTagAgent.toString());
		setTagAgentTechnologyType(entryPathTagAgent.getTechnologyType());

		// A missing tag value becomes "<no name>", so getTagValue answers "incomplete" only when
		// the value was never set or was set to null later.
		String tagValue = purePath.getTagValue();
		if (tagValue == null) {
			tagValue = "<no name>";
		}
		setTagValue(tagValue);
		// Copies the path's identifier data into the existing extendedPathIdentifier; duration,
		// start time and both error flags are written after it, so these later calls decide their
		// final values.
		setPathIdentifier(purePath.getExtendedPathIdentifierWithApiStrings());
		setDuration(purePath.getDuration());

		setStartTime(purePath.getPurePathStartTime());
		setNodeCount(purePath.getPurePathNodeCount());
		setSampleCount(purePath.getPurePathTotalSliceCount());
		setSkippedEvents(purePath.getPurePathSkippedEvents());

		// additional fields
		setErrorFailingTransactionDetected(purePath.isPurePathErrorFailingTransactionDetected());
		setErrorFailingUEMActionDetected(purePath.getEntryPath().isErrorFailingTransactionDetected());

		setApplicationName(ApplicationNameBeautifier.getApplicationName(purePath));
		setRealtimeAnalyzed(purePath.isPurePathRealtimeAnalyzed());
		// API strings are copied only when the caller asked for them.
		if (hasApiStrings) {
			setApis(purePath.getPurePathApiStrings());
		}
		setState(purePath.getPurePathState());
		setPurePathCorruptionReason(purePath.getPurePathCorruptionReason());
		// A null transaction type keeps every entry of bts; createBTInfo returns null only on a
		// type mismatch, so none are dropped here.
		setBttInfos(createBTInfos(purePath, bts, null));

		// The uplink goes first, then the other linked paths, in a list sized exactly: an uplink
		// and two linked paths give capacity 3 and [uplink, l1, l2]; neither gives an empty list,
		// not null.
		List<PathIdentifier> linkedPaths = purePath.getLinkedPaths();
		PathIdentifier uplinkPath = purePath.getUplinkPathIdentifier();
		List<PathIdentifier> linkedPathIdentifiers = new ArrayList<PathIdentifier>(
				(uplinkPath == null ? 0 : 1) + (linkedPaths != null ? linkedPaths.size() : 0));
		if (uplinkPath != null) {
			linkedPathIdentifiers.add(uplinkPath);
		}
		if (linkedPaths != null) {
			linkedPathIdentifiers.addAll(linkedPaths);
		}
		setLinkedPathIdentifiers(linkedPathIdentifiers);
		setRootPathThreadName(purePath.getEntryPath().getThreadName());

		// Only a foreignServerId other than -1 sets crossServerTag, otherwise it stays null; e.g.
		// server 5, previous agent 7, tag 42 and hop count 2 give "Server:5 Agent:7 Tag:42
		// LinkId:2".
		int foreignServerId = purePath.getForeignServerId();
		if (foreignServerId != -1) {
			ExecPathInterface firstPath = purePath.getEntryPath();
			setCrossServerTag("Server:" + foreignServerId + " Agent:" + firstPath.getPrevAgentId() + " Tag:"
					+ firstPath.getPrevTagId() + " LinkId:" + firstPath.getPrevTagHopCount());
		}

		// Without a categorization attachment categoryMask keeps its current value, 0 for a new
		// instance.
		PathCategorizationAttachment catAttachment = purePath
				.getTransactionAttachment(PathCategorizationAttachment.class);
		if (catAttachment != null) {
			setCategoryMask(catAttachment.getBitmask());
		}

		// A null agent array counts as 0 agents.
		setAgentCount(purePath.getInvolvedAgents() != null ? purePath.getInvolvedAgents().length : 0);
	}

	/**
	 * Turns each BusinessTransactionData into a BTInfo via createBTInfo, keeping only those whose
	 * type matches transactionType, or all when it is null; a null bts gives null and an empty one
	 * an empty list.
	 */
	private List<BTInfo> createBTInfos(RootExecPathInterface path, List<BusinessTransactionData> bts, TransactionType transactionType) {
		if (bts != null) {
			List<BTInfo> infoList = new ArrayList<BTInfo>(bts.size());
			for (BusinessTransactionData transactionData : bts) {
				BTInfo btInfo = createBTInfo(transactionData, transactionType);
				if (btInfo != null) {
					infoList.add(btInfo);
				}
			}
			return infoList;
		} else {
			return null;
		}
	}

	@Override
	public boolean hasNodes() {
		return nodes!=null && nodes.size()>0;
	}

	@Override
	public boolean hasBTTInfos() {
		return bttInfos != null && bttInfos.size() > 0;
	}

	@Override
	public String getTagAgentName() {
		return tagAgentName;
	}

	/**
	 * Never null: an unset or null tag value reads as "incomplete".
	 */
	@Override
	public String getTagValue() {
		if (tagValue == null) {
			return "incomplete";
		} else {
			return tagValue;
		}
	}

	/**
	 * Returns an empty list instead of null, and otherwise the stored collection itself, so
	 * changes made through it reach this instance.
	 */
	@Override
	public Collection<NodeInfoInterface> getNodes() {
		if (nodes == null) {
			return Collections.emptyList();
		} else {
			return nodes;
		}
	}

	/**
	 * Duration, like start and end time, ids and error flags, is read from extendedPathIdentifier,
	 * so swapping that object with setExtendedPathIdentifier changes all of them at once.
	 */
	@Override
	public double getDuration() {
		return extendedPathIdentifier.getDuration();
	}

	@Override
	public void setTagAgentName(String tagAgentName) {
		this.tagAgentName = tagAgentName;
	}

	@Override
	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	@Override
	public void setNodes(Collection<NodeInfoInterface> nodes) {
		this.nodes = nodes;
	}

	@Override
	public void setDuration(double duration) {
		extendedPathIdentifier.setDuration(duration);
	}

	@Override
	public int getTagId() {
		return extendedPathIdentifier.getTagId();
	}

	@Override
	public int getTagAgentId() {
		return extendedPathIdentifier.getAgentId();
	}
	
	@Override
	public int getNodeCount() {
		return nodeCount;
	}
	
	@Override
	public void setNodeCount(int nodeCount) {
		this.nodeCount = nodeCount;
	}

	@Override
	public void setStartTime(long startTime) {
		this.extendedPathIdentifier.setStartTime(startTime);
	}

	public void setErrorDetected(boolean errorDetected) {
		extendedPathIdentifier.setErrorDetected(errorDetected);
	}

	@Override
	public boolean isErrorDetected() {
		return extendedPathIdentifier.hasErrors();
	}

	@Override
	public void setErrorFailingTransactionDetected(boolean errorFailingTransactionDetected) {
		extendedPathIdentifier.setErrorFailingTransactionDetected(errorFailingTransactionDetected);
	}

	@Override
	public boolean isErrorFailingTransactionDetected() {
		return extendedPathIdentifier.hasErrorsFailingTransactions();
	}
	
	@Override
	public void setErrorFailingUEMActionDetected(boolean errorFailingUEMActionDetected) {
		this.extendedPathIdentifier.setErrorFailingUEMActionDetected(errorFailingUEMActionDetected);
	}
	
	@Override
	public boolean isErrorFailingUEMActionDetected() {
		return extendedPathIdentifier.hasErrorsFailingUEMActions();
	}

	@Override
	public long getStartTime() {
		return extendedPathIdentifier.getStartTime();
	}

	@Override
	public Date getStartDate() {
		return extendedPathIdentifier.getStartDate();
	}

	public int getId() {
		return extendedPathIdentifier.getFilePathId();
	}

	/**
	 * Returns the same object as getExtendedPathIdentifier, not a copy.
	 */
	@Override
	public PathIdentifier getPathIdentifier() {
		return extendedPathIdentifier;
	}
	
	@Override
	public ExtendedPathIdentifier getExtendedPathIdentifier() {
		return extendedPathIdentifier;
	}

	/**
	 * Copies the argument's data into the current object through applyPathIdentifier instead of
	 * storing the argument, unlike setExtendedPathIdentifier, which replaces the object itself.
	 */
	@Override
	public void setPathIdentifier(PathIdentifier pathIdentifier) {
		extendedPathIdentifier.applyPathIdentifier(pathIdentifier);
	}

	@Override
	public void setExtendedPathIdentifier(ExtendedPathIdentifier extendedPathIdentifier) {
		this.extendedPathIdentifier = extendedPathIdentifier;
	}
	
	@Override
	public synchronized double getTotalCPUTimeSum() {
		return totalCPUTimeSum;
	}

	@Override
	public synchronized void setTotalCPUTimeSum(double totalCPUTimeSum) {
		this.totalCPUTimeSum = totalCPUTimeSum;
	}

	@Override
	public synchronized void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}

	@Override
	public synchronized double getResponseTime() {
		return responseTime;
	}

	@Override
	public synchronized double getTotalExecTimeSum() {
		return totalExecTimeSum;
	}

	@Override
	public synchronized void setTotalExecTimeSum(double totalExecTimeSum) {
		this.totalExecTimeSum = totalExecTimeSum;
	}

	@Override
	public synchronized double getTotalSyncTimeSum() {
		return totalSyncTimeSum;
	}
	
	@Override
	public synchronized void setTotalSyncTimeSum(double totalSyncTimeSum) {
		this.totalSyncTimeSum = totalSyncTimeSum;
	}

	@Override
	public synchronized double getTotalWaitTimeSum() {
		return totalWaitTimeSum;
	}

	@Override
	public synchronized void setTotalWaitTimeSum(double totalWaitTimeSum) {
		this.totalWaitTimeSum = totalWaitTimeSum;
	}

	@Override
	public long getEndTime() {
		return extendedPathIdentifier.getEndTime();
	}

	@Override
	public Date getEndDate() {
		return extendedPathIdentifier.getEndDate();
	}

	@Override
	public byte getTagAgentTechnologyType() {
		return tagAgentTechnologyType;
	}

	/**
	 * The cast keeps only the low 8 bits: 5 stays 5, while 300 becomes 44.
	 */
	@Override
	public void setTagAgentTechnologyType(int tagAgentTechnologyType) {
		this.tagAgentTechnologyType = (byte)tagAgentTechnologyType;
	}

	/**
	 * Returns null when no collection was set; otherwise a new list holding every entry for a null
	 * type, or only entries whose type is that same constant, so two entries of different types
	 * filtered by one type yield one.
	 */
	@Override
	public Collection<BTInfo> getBttInfos(TransactionType type) {
		if (bttInfos == null) {
			return null;
		} else {
			Collection<BTInfo> result = new ArrayList<BTInfo>();
			for (BTInfo info : bttInfos) {
				if (type == null || info.getType() == type) {
					result.add(info);
				}
			}
			return result;
		}
	}

	/** @return the names of the business transactions of the path, empty if it has none */
	public Collection<String> getBttNames() {
		List<String> names = new ArrayList<String>();
		if (bttInfos != null) {
			for (BTInfo info : bttInfos) {
				names.add(info.getName());
			}
		}
		return names;
	}

	/**
	 * Descheduled times are not part of the path data (the path store reads and drops them), so
	 * the path answers "no value", -1.
	 */
	public double getTotalDescheduledTimeSum() {
		return -1.0;
	}

	@Override
	public void setBttInfos(Collection<BTInfo> bttInfos) {
		this.bttInfos = bttInfos;
	}
	
	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public void setPurePathCorruptionReason(PurePathCorruptionReason reason) {
		this.purePathCorruptionReason = reason;
	}

	@Override
	public PurePathCorruptionReason getPurePathCorruptionReason() {
		return purePathCorruptionReason;
	}
	
	@Override
	public synchronized double getTotalSuspensionTimeSum() {
		return totalSuspensionTimeSum;
	}

	@Override
	public synchronized void setTotalSuspensionTimeSum(double totalSuspensionTimeSum) {
		this.totalSuspensionTimeSum = totalSuspensionTimeSum;
	}

	@Override
	public AnalyzerResultRecordInterface.AnalyzerResultType getAnalyzerResultType() {
		return AnalyzerResultRecordInterface.AnalyzerResultType.PathInfo;
	}

	/**
	 * Each call builds a new one-element list around the current identifier object.
	 */
	public Collection<PathIdentifier> getPathIdentifiers() {
		List<PathIdentifier> pathIdentifiers = new ArrayList<PathIdentifier>(1);
		pathIdentifiers.add(extendedPathIdentifier);
		return pathIdentifiers;
	}

	public Collection<ExtendedPathIdentifier> getExtendedPathIdentifiers() {
		List<ExtendedPathIdentifier> extendedPathIdentifiers = new ArrayList<ExtendedPathIdentifier>(1);
		extendedPathIdentifiers.add(getExtendedPathIdentifier());
		return extendedPathIdentifiers;
	}

	/**
	 * Hash and equality use only the extended path identifier; timings, counts and tags are
	 * ignored. Each reset instance holds its own new default identifier.
	 */
	@Override
	public int hashCode() {
		// With prime 31 and start 1 the result is 31 plus the identifier's hash, or 31 when the
		// identifier is null.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((extendedPathIdentifier == null) ? 0 : extendedPathIdentifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so a PathInfo never equals an instance of a subclass.
		if (getClass() != obj.getClass())
			return false;
		PathInfo other = (PathInfo) obj;
		if (extendedPathIdentifier == null) {
			if (other.extendedPathIdentifier != null)
				return false;
		} else if (!extendedPathIdentifier.equals(other.extendedPathIdentifier))
			return false;
		return true;
	}
	
	/**
	 * Path infos keep no most significant API.
	 */
	@Override
	public String getMostSignificantApi() {
		return null;
	}
	
	/**
	 * First element in the iteration order of the nodes collection, or null when there are none.
	 */
	public NodeInfoInterface getFirstNode() {
		if (nodes != null && nodes.size() > 0) {
			return nodes.iterator().next();
		} else {
			return null;
		}
	}
	
	@Override
	public void setSkippedEvents(int skippedEvents) {
		this.skippedEvents = skippedEvents;
	}
	
	@Override
	public int getSkippedEvents() {
		return skippedEvents;
	}
	
	@Override
	public boolean hasSamples() {
		return sampleCount > 0;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	@Override
	public boolean isRealtimeAnalyzed() {
		return isRealtimeAnalyzed;
	}

	@Override
	public void setRealtimeAnalyzed(boolean isRealtimeAnalyzed) {
		this.isRealtimeAnalyzed = isRealtimeAnalyzed;
	}

	/**
	 * A missing thread name reads as an empty string.
	 */
	@Override
	public String getRootPathThreadName() {
		return rootPathThreadName != null ? rootPathThreadName : ""; 
	}

	@Override
	public void setRootPathThreadName(String rootPathThreadName) {
		this.rootPathThreadName = rootPathThreadName;
	}

	@Override
	public final void setLinkedPathIdentifiers(List<PathIdentifier> linkedPathIdentifiers) {
		this.linkedPathIdentifiers = linkedPathIdentifiers;
	}

	/**
	 * Copies into a HashSet, so duplicates collapse and order is lost;
	 * getLinkedPathIdentifiersAsList returns the stored list itself, which may be null.
	 */
	@Override
	public Set<PathIdentifier> getLinkedPathIdentifiers() {
		if (linkedPathIdentifiers == null || linkedPathIdentifiers.isEmpty()) {
			return Collections.emptySet();
		} else {
			return new HashSet<PathIdentifier>(linkedPathIdentifiers);
		}
	}

	@Override
	public List<PathIdentifier> getLinkedPathIdentifiersAsList() {
		return linkedPathIdentifiers;
	}

	@Override
	public String getApplicationName() {
		return applicationName;
	}

	@Override
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	@Override
	public void setCategoryMask(long bitmask) {
		categoryMask = bitmask;
	}

	@Override
	public long getCategoryMask() {
		return categoryMask;
	}

	@Override
	public void setAgentCount(int agentCount) {
		this.agentCount = agentCount;
	}

	@Override
	public int getAgentCount() {
		return agentCount;
	}
	
	/**
	 * Builds one BTInfo from the data's transaction config, or returns null when type is non-null
	 * and differs from the config's type; error measure entries are gathered only when the
	 * config's error transaction type is not none.
	 */
	public static BTInfo createBTInfo(BusinessTransactionData transactionData, TransactionType type) {

		TransactionConfigInstance configInstance = transactionData.getTransactionConfigInstance();
		TransactionConfigInterface transactionConfig = configInstance.getTransactionConfig();
		TransactionType transactionConfigType = transactionConfig.getTransactionType();

		if (type != null && transactionConfigType != type) {
			// corresponding transaction type range does not match
			return null;
		}

		List<BTInfo.ErrorMeasureOccurrenceInfo> measureOccurrenceInfos = null;
		if (transactionConfig.getErrorTransactionType() != ErrorTransactionType.none) {
			// Unchecked cast of the measurement keys; each key is a measure reference whose
			// measure is then checked.
			Set<MeasureReferenceInterface> measureReferences = (Set<MeasureReferenceInterface>) (Set) transactionData.getMeasurements().keySet();
			for (MeasureReferenceInterface measureReference : measureReferences) {
				MeasureInterface measure = measureReference.getMeasure();

				ErrorEvaluationSeverity errorEvaluationSeverity = measure.getErrorEvaluationSeverity();
				// A measure counts only if both its error type and its severity are not none; the
				// list stays null when none qualify, so BTInfo then receives null rather than an
				// empty list.
				if (measure.getErrorType() != ErrorTransactionType.none && errorEvaluationSeverity != ErrorEvaluationSeverity.none) {
					if (measureOccurrenceInfos == null) {
						measureOccurrenceInfos = new ArrayList<BTInfo.ErrorMeasureOccurrenceInfo>();
					}
					measureOccurrenceInfos.add(new BTInfo.ErrorMeasureOccurrenceInfo(measureReference.getKeyId(), errorEvaluationSeverity));
				}
			}

		}
		return new BTInfo(
				configInstance.getKeyId(), 
				transactionData.getSplittings(), 
				transactionConfigType,
				transactionConfig.getErrorTransactionType(),
				measureOccurrenceInfos );
	}
	
	@Override
	public long getVisitId() {
		return visitId;
	}

	/**
	 * Negative values are ignored, so setVisitId(-5) leaves a stored 12, or the default -1,
	 * untouched.
	 */
	@Override
	public void setVisitId(long visitId) {
		if (visitId >= 0) {
			this.visitId  = visitId;
		}
	}

	@Override
	public double getWebRequestResponseTime() {
		return webRequestResponseTime;
	}

	@Override
	public void setWebRequestResponseTime(double webRequestResponseTime) {
		this.webRequestResponseTime = webRequestResponseTime;
	}

	@Override
	public String getClientIp() {
		return clientIp;
	}

	@Override
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	
	@Override
	public String getCrossServerTag(){
		return crossServerTag;
	}

	@Override
	public void setCrossServerTag(String crossServerTag){
		this.crossServerTag = crossServerTag;
	}


}
