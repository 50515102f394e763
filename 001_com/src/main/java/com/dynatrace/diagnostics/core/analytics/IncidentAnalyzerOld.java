/*
 * Turns a list of incident records into duration records by pairing each "ended" incident with the
 * earlier "raised" one that shares its pairing key. The key is the hash of the uuid string, or of
 * key plus message source, followed by the "raised" action. The per-path analysis callbacks do
 * nothing and analyze() throws, so results come only from getRecords over the held list or from
 * the static pairIncidentRecords. Both methods build a LinkedHashMap keyed by Integer. Finished
 * entries sit in it under a running index, and open raised incidents wait under their hash key
 * until an ended record claims them. createIncidentDurationRecord copies the shared fields into
 * each new duration record.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

@Deprecated
public class IncidentAnalyzerOld extends AbstractAnalyzer {
	static final Logger log = Logger.getLogger(IncidentAnalyzerOld.class.getName());

	public IncidentAnalyzerOld(PurePathSessionReaderInterface session) {
		super(session);
	}

	/**
	 * Input for getRecords, processed in list order; the order of entries here decides the order
	 * of the output.
	 */
	private ArrayList<IncidentRecord> filteredIncidentRecords = new ArrayList<IncidentRecord>();
	/**
	 * Shared static comparator that pairIncidentRecords sorts with before pairing.
	 */
	private static IncidentRecordComparator incidentRecordComparator = new IncidentRecordComparator();

	@Override
	public void analyze(ExecPathSelector execPathFilter, FilterConfigInterface filterConfig, AnalyzerParameters parameters, ProgressInfoInterface progressInfo,
			MemoryCheckerInterface memoryManager) {

		// Callers must use getRecords or pairIncidentRecords instead; this analyzer cannot run a
		// path analysis.
		throw new UnsupportedOperationException("Analyzation not supported by this analyzer");
	}

	/**
	 *
	 * @param subPathLinkNode the link node representing the start of the subpath
	 */
	@Override
	public boolean analyzeSubPathStart(ExecPath execPath, ExecPathNode subPathLinkNode, AnalyzerParameters parameters) {
		return false;
	}

	/**
	 * see analyzeSubPathStart
	 */
	@Override
	public void analyzeSubPathEnd(ExecPath execPath, ExecPathNode subPathLinkNode, AnalyzerParameters parameters) {
	}

	/**
	 * Called at the beginning of the ExecPath analysis
	 * @param execPath
	 * @return whether this execPath may be analyzed or not
	 */
	@Override
	public boolean analyzeExecPathStart(RootExecPath execPath, AnalyzerParameters parameters, SessionBasedPurePathDataProvider pathDataProvider) {
		// Returns false for every path, so, per the contract above, no exec path is accepted for
		// analysis.
		return false;
	}

	/**
	 *
	 * @param execPathNode the pp node to be analyzed
	 */
	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, AnalyzerParameters parameters) {
	}

	/**
	 *
	 * @param execPath the fully reconstructed ExecPath
	 */
	@Override
	public void analyzeExecPathEnd(RootExecPath execPath, AnalyzerParameters parameters, SessionBasedPurePathDataProvider pathDataProvider, SessionBasedPurePathDataUpdater purePathDataUpdater) {
	}

	/**
	 * Pairs the held records while also resolving a PathInfo for threshold records. Unlike
	 * pairIncidentRecords it drops pairs whose end precedes their start and attaches no raise or
	 * end record.
	 */
	@Override
	public Collection<IncidentRecord> getRecords() {

		// Holds two kinds of keys side by side: running indexes for placed entries and string hash
		// codes for raised incidents still waiting for their end. Insertion order gives the output
		// order.
		LinkedHashMap<Integer, IncidentRecord> incidentDurationRecords = new LinkedHashMap<Integer, IncidentRecord>(0);
		// Incremented before use, so the first record is stored under 1, the second under 2, and
		// so on.
		int idx = 0; // for distinguishing incidents that must not be paired

		for (IncidentRecord incidentRecord : this.filteredIncidentRecords) {
			++idx;
			// Records that are neither ThresholdIncidentRecord instances nor from the Threshold
			// source pass through unchanged, with no path lookup.
			if (!(incidentRecord instanceof ThresholdIncidentRecord) && incidentRecord.getMessageSource() != IncidentRecord.MessageSource.Threshold) {
				incidentDurationRecords.put(idx, incidentRecord);
				continue;
			}
			ExecPath execPath = null;
			PathInfo pathInfo = new PathInfo();
			// Without a stored exec path, the path is looked up through the session reader by
			// agent id and tag id. A missing path or root, or any exception, leaves pathInfo null.
			if (incidentRecord.getExecPath() == null) {
				pathInfo.setPathIdentifier(new PathIdentifier(incidentRecord.getPathTagAgentId(), incidentRecord.getPathTagId()));
				try {
					execPath = this.sessionReader.findExecPath(pathInfo.getPathIdentifier());
					if (execPath != null && execPath.getRootPath() != null) {
						pathInfo = execPath.getRootPath().getPurePathInfo(false);
					} else {
						pathInfo = null;
					}
				} catch (Exception e) {
					pathInfo = null;
				}
			} else {
				pathInfo = incidentRecord.getExecPath();
			}

			// Records with no action or action none are kept as they are, with the resolved path,
			// at their own index.
			if (incidentRecord.getIncidentAction() == null || incidentRecord.getIncidentAction() == IncidentAction.none) {
				incidentRecord.setPathInfo(pathInfo);
				incidentDurationRecords.put(idx, incidentRecord);
				continue;
			}
			if (incidentRecord.getIncidentAction() == IncidentAction.raised) {
				Integer key;
				if (incidentRecord.getUuid() != null) {
					// For example, uuid string U and action raised give the key ("" + U +
					// raised).hashCode(). Records without a uuid use key plus message source
					// instead.
					key = ("" + incidentRecord.getUuidString() + incidentRecord.getIncidentAction()).hashCode();
				} else {
					key = ("" + incidentRecord.getKey() + incidentRecord.getMessageSource() + incidentRecord.getIncidentAction()).hashCode();
				}
				IncidentDurationRecord incidentDurationRecord = createIncidentDurationRecord(incidentRecord);
				incidentDurationRecord.setPathInfo(pathInfo);
				incidentDurationRecords.put(key, incidentDurationRecord);
			} else if (incidentRecord.getIncidentAction() == IncidentAction.ended) {
				Integer key;
				if (incidentRecord.getUuid() != null) {
					// An ended record hashes with raised in place of its own action, so it
					// produces exactly the key its raised counterpart was stored under.
					key = ("" + incidentRecord.getUuidString() + IncidentAction.raised).hashCode();
				} else {
					key = ("" + incidentRecord.getKey() + incidentRecord.getMessageSource() + IncidentAction.raised).hashCode();
				}
				// Only duration records are ever stored under these hash keys, by this branch and
				// the raised branch above.
				IncidentDurationRecord incidentDurationRecord = (IncidentDurationRecord) incidentDurationRecords.get(key);
				boolean isTimeStampOk = true;
				if (incidentDurationRecord == null) {
					// An end with no matching raise becomes its own duration record, with duration
					// left at -1. It is placed under the hash key only until the removal below.
					incidentDurationRecord = createIncidentDurationRecord(incidentRecord);
					incidentDurationRecord.setPathInfo(pathInfo);
					incidentDurationRecords.put(key, incidentDurationRecord);
				} else {
					// Example: raised at 1000 and ended at 1500 give duration 500. An end at 900
					// fails this check, and the pair disappears from the output, because the
					// record is not re-added under the index and is removed from its hash key.
					isTimeStampOk = incidentRecord.getTimestamp() >= incidentDurationRecord.getTimestamp();
					if (isTimeStampOk) {
						incidentDurationRecord.setDuration(incidentRecord.getTimestamp() - incidentDurationRecord.getTimestamp());
					}
				}
				if (isTimeStampOk) {
					// The pair moves to the end record's index, so it appears in the output at the
					// position of the end, not the raise.
					incidentDurationRecords.put(idx, incidentDurationRecord);
				}
				// Clears the open slot so a later raise or end with the same key starts a new
				// pair. Raised records never ended stay in the output under their hash key, with
				// duration -1.
				incidentDurationRecords.remove(key);
			}
		}

		// Returns the map's value view in insertion order.
		return incidentDurationRecords.values();
	}

	/**
	 * returns true if this Analyzer produces records of the type in Object record
	 * @param record the Record object to be tested for producibility through this analyzer
	 * @return true, if records of the same class as in param "record" can be produced by this
	 * analyzer.
	 */
	@Override
	public boolean canAnalyze(Record record) {
		return false;
	}

	/**
	 * returns the metric group name this analyzer belongs to
	 */
	@Override
	public String getMetricGroupName() {
		return null;
	}

	/**
	 * instantiates a measure for the given MetricReference and the corresponding record
	 * @param metric the metric reference describing the {@link com.dynatrace.diagnostics.core.realtime.measures.Measure} object to instantiate
	 * @param record a record instance this analyzer returned
	 * @return newly instantiated measure
	 */
	@Override
	protected Measure<?> instantiateMeasure(MetricReference metric, Record record) {
		return null;
	}

	@Override
	protected boolean shouldSkipPath(RootExecPath execPath, SessionBasedPurePathDataProvider pathDataProvider) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.AbstractAnalyzer#getRequiredAPIs()
	 */
	@Override
	public HashSet<String> getRequiredAPIs() {
		return null;
	}

	/**
	 * Sorts the caller's list in place before pairing, so the argument list is reordered. There is
	 * no timestamp check here, so a duration is the end timestamp minus the raise timestamp,
	 * whatever its sign.
	 */
	public static List<IncidentDurationRecord> pairIncidentRecords(ArrayList<IncidentRecord> incidentRecords) {
		ArrayList<IncidentRecord> sortedIncidentRecords = incidentRecords;
		Collections.sort(sortedIncidentRecords, IncidentAnalyzerOld.incidentRecordComparator);
		LinkedHashMap<Integer, IncidentDurationRecord> incidentDurationRecords = new LinkedHashMap<Integer, IncidentDurationRecord>(0);
		int idx = 0; // for distinguishing incidents that must not be paired

		for (IncidentRecord incidentRecord : sortedIncidentRecords) {
			++idx;
			// Unlike getRecords, unpaired records are wrapped in a new duration record rather than
			// returned as they are.
			if (incidentRecord.getIncidentAction() == null || incidentRecord.getIncidentAction() == IncidentAction.none) {
				IncidentDurationRecord incidentDurationRecord = createIncidentDurationRecord(incidentRecord);
				incidentDurationRecords.put(idx, incidentDurationRecord);
				continue;
			}
			if (incidentRecord.getIncidentAction() == IncidentAction.raised) {
				Integer key;
				if (incidentRecord.getUuid() != null) {
					key = ("" + incidentRecord.getUuidString() + incidentRecord.getIncidentAction()).hashCode();
				} else {
					key = ("" + incidentRecord.getKey() + incidentRecord.getMessageSource() + incidentRecord.getIncidentAction()).hashCode();
				}
				IncidentDurationRecord incidentDurationRecord = createIncidentDurationRecord(incidentRecord);
				// Kept so consumers can reach the original raise record from the pair.
				incidentDurationRecord.setRaiseIncidentRecord(incidentRecord);
				incidentDurationRecords.put(key, incidentDurationRecord);
			} else if (incidentRecord.getIncidentAction() == IncidentAction.ended) {
				Integer key;
				if (incidentRecord.getUuid() != null) {
					key = ("" + incidentRecord.getUuidString() + IncidentAction.raised).hashCode();
				} else {
					key = ("" + incidentRecord.getKey() + incidentRecord.getMessageSource() + IncidentAction.raised).hashCode();
				}
				IncidentDurationRecord incidentDurationRecord = incidentDurationRecords.get(key);
				if (incidentDurationRecord == null) {
					// An unmatched end keeps duration -1 and has no raise record; it gets only its
					// end record below.
					incidentDurationRecord = createIncidentDurationRecord(incidentRecord);
				} else {
					incidentDurationRecord.setDuration(incidentRecord.getTimestamp() - incidentDurationRecord.getTimestamp());
				}
				incidentDurationRecord.setEndIncidentRecord(incidentRecord);
				// The pair is re-keyed to the end record's index, and its open hash-key slot is
				// dropped.
				incidentDurationRecords.put(idx, incidentDurationRecord);
				incidentDurationRecords.remove(key);
			}
		}

		List<IncidentDurationRecord> list = new ArrayList<IncidentDurationRecord>();
		// Copied into a new ArrayList, so the result does not depend on the local map.
		list.addAll(incidentDurationRecords.values());
		return list;
	}

	private static IncidentDurationRecord createIncidentDurationRecord(IncidentRecord incidentRecord) {
		// The source record's timestamp becomes the duration record's timestamp, which later
		// serves as the start for the duration subtraction. Duration, raise and end records keep
		// their defaults.
		IncidentDurationRecord incidentDurationRecord = new IncidentDurationRecord(incidentRecord.getShortMessage(), incidentRecord.getDescription(),
				incidentRecord.getMessageSource(), incidentRecord.getSeverity(), incidentRecord.getTimestamp());
		incidentDurationRecord.setRuleConfig(incidentRecord.getRuleConfig());
		incidentDurationRecord.setPathTagAgentId(incidentRecord.getPathTagAgentId());
		incidentDurationRecord.setPathTagId(incidentRecord.getPathTagId());
		incidentDurationRecord.setSessionId(incidentRecord.getSessionId());
		incidentDurationRecord.setIncidentAction(incidentRecord.getIncidentAction());
		incidentDurationRecord.setRuleConfigId(incidentRecord.getRuleConfigId());
		incidentDurationRecord.setIncidentKey(incidentRecord.getIncidentKey());
		return incidentDurationRecord;
	}

}
