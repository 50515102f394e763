/*
 * Builds a comparison record for one aggregated path from a base and a source AggregatedPathInfo,
 * either of which may be missing. createDifferential copies the path's identifying fields and
 * rebuilds five StatCounters per side from the flat min, max, sum and count getters. It then pairs
 * each base and source counter in a DifferentialStatCounter and keeps both original records.
 * getObjectKey builds the string key that decides which base and source records are paired. The
 * five differential counters live in their own fields and are exposed through getters.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Arrays;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableAggregatedPathInfo extends AggregatedPathInfo implements
		DifferentiableRecord<AggregatedPathInfo>, DifferentialErrorwareRecord<AggregatedPathInfo> {
	/** {@value} */
	private static final long serialVersionUID = 1L;
	/**
	 * The used separator in the key generation method.
	 */
	private static final String KEY_SEPARATOR = "|";

	/**
	 * Both originals are kept as given; either may be null when that side had no matching path.
	 */
	private AggregatedPathInfo baseRecord = null;
	private AggregatedPathInfo sourceRecord = null;

	/**
	 * Each of the five counters pairs a base and a source StatCounter, with null for a missing
	 * side.
	 */
	private DifferentialStatCounter counterTotalTime;
	private DifferentialStatCounter counterTotalCpuTime;
	private DifferentialStatCounter counterTotalSyncTime;
	private DifferentialStatCounter counterTotalWaitTime;
	private DifferentialStatCounter counterTotalSuspensionTime;

	/**
	 * Private, so createDifferential is the only way to build one; it passes counters that already
	 * hold both sides.
	 */
	private DifferentiableAggregatedPathInfo(String entryClass, String entryMethod, String tagValue,
			String tagAgentName, String[] apiStrings, DifferentialStatCounter counterTotalTime,
			DifferentialStatCounter counterTotalCpuTime, DifferentialStatCounter counterTotalSyncTime,
			DifferentialStatCounter counterTotalWaitTime, DifferentialStatCounter counterTotalSuspensionTime) {
		// The identifying strings go to the superclass, while the counters stay in this class's
		// own fields.
		super(entryMethod, entryClass, tagValue, tagAgentName, apiStrings);

		this.counterTotalTime = counterTotalTime;
		this.counterTotalCpuTime = counterTotalCpuTime;
		this.counterTotalSyncTime = counterTotalSyncTime;
		this.counterTotalWaitTime = counterTotalWaitTime;
		this.counterTotalSuspensionTime = counterTotalSuspensionTime;
	}

	@Override
	public AggregatedPathInfo getBaseRecord() {
		return this.baseRecord;
	}

	@Override
	public AggregatedPathInfo getSourceRecord() {
		return this.sourceRecord;
	}

	/**
	 * Sets the base record for this differential.
	 * 
	 * Sole purpose is internal use for serialization.
	 * 
	 * @param baseRecord
	 */
	public void setBaseRecord(AggregatedPathInfo baseRecord) {
		this.baseRecord = baseRecord;
	}

	/**
	 * Sets the source record for this differential.
	 * 
	 * Sole purpose is internal use for serialization.
	 * 
	 * @param sourceRecord
	 */
	public void setSourceRecord(AggregatedPathInfo sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	/**
	 * Gets a uniqueID of the given recordInstance.
	 * 
	 * This method is used in calculateRecordDifferential to determine the
	 * calculation variant of the differential.
	 * 
	 */
	public static Object getObjectKey(AggregatedPathInfo recordInstance) {
		// A null record yields a null key instead of a string.
		if (recordInstance == null)
			return null;

		// The key opens with a separator and ends each later field with one. A record with entry
		// class Foo, method bar and no tag, agent or API strings gives the separator, the tech
		// type, then Foo|bar||||.
		StringBuilder key = new StringBuilder(100).append(KEY_SEPARATOR);

		// No separator follows the tech type, so it runs straight into the entry class.
		key.append(recordInstance.getTechType());

		// A null field adds nothing but still gets its separator, so positions stay aligned and a
		// null matches an empty string.
		if (recordInstance.getEntryClass() != null)
			key.append(recordInstance.getEntryClass());
		key.append(KEY_SEPARATOR);
		if (recordInstance.getEntryMethod() != null)
			key.append(recordInstance.getEntryMethod());
		key.append(KEY_SEPARATOR);
		if (recordInstance.getTagValue() != null)
			key.append(recordInstance.getTagValue());
		key.append(KEY_SEPARATOR);
		if (recordInstance.getTagAgentName() != null)
			key.append(recordInstance.getTagAgentName());
		key.append(KEY_SEPARATOR);
		// Arrays.toString renders the API strings by content, for example [a, b], so equal arrays
		// held in different objects give equal keys.
		if (recordInstance.getApiStrings() != null)
			key.append(Arrays.toString(recordInstance.getApiStrings()));
		key.append(KEY_SEPARATOR);

		return key.toString();
	}

	/**
	 * Gets a differential AggregatedPathInfo object.
	 * 
	 * One base OR source can be null.
	 */
	public static DifferentiableAggregatedPathInfo createDifferential(AggregatedPathInfo baseRecord,
			AggregatedPathInfo sourceRecord) {
		// Both sides missing returns null; one side missing still yields a record built from the
		// other.
		if (baseRecord == null && sourceRecord == null)
			return null;

		String entryClass = null;
		String entryMethod = null;
		String tagValue = null;
		String tagAgentName = null;
		String[] apiStrings = null;

		// Identity comes from the base when present and from the source only when the base is
		// null.
		if (baseRecord != null) {
			entryClass = baseRecord.getEntryClass();
			entryMethod = baseRecord.getEntryMethod();
			tagValue = baseRecord.getTagValue();
			tagAgentName = baseRecord.getTagAgentName();
			apiStrings = baseRecord.getApiStrings();
		} else if (sourceRecord != null) {
			entryClass = sourceRecord.getEntryClass();
			entryMethod = sourceRecord.getEntryMethod();
			tagValue = sourceRecord.getTagValue();
			tagAgentName = sourceRecord.getTagAgentName();
			apiStrings = sourceRecord.getApiStrings();
		}

		// Each side gets a StatCounter rebuilt from the record's flat values: count and numbers
		// both take the total time count, and the sum is the duration. For example, a base with
		// count 4, min 10, max 40 and duration 100 gives count 4, numbers 4, min 10, max 40 and
		// sum 100.
		StatCounter baseTotalTimeCounter = null;
		StatCounter sourceTotalTimeCounter = null;
		if (baseRecord != null) {
			baseTotalTimeCounter = new StatCounter();
			baseTotalTimeCounter.count = baseTotalTimeCounter.numbers = baseRecord.getTotalTimeCnt();
			baseTotalTimeCounter.min = baseRecord.getTotalTimeMin();
			baseTotalTimeCounter.max = baseRecord.getTotalTimeMax();
			baseTotalTimeCounter.sum = baseRecord.getDuration();
		}
		if (sourceRecord != null) {
			sourceTotalTimeCounter = new StatCounter();
			sourceTotalTimeCounter.count = sourceTotalTimeCounter.numbers = sourceRecord.getTotalTimeCnt();
			sourceTotalTimeCounter.min = sourceRecord.getTotalTimeMin();
			sourceTotalTimeCounter.max = sourceRecord.getTotalTimeMax();
			sourceTotalTimeCounter.sum = sourceRecord.getDuration();
		}
		// A null side stays null in the pair, leaving DifferentialStatCounter to handle a
		// one-sided comparison.
		DifferentialStatCounter totalTime = new DifferentialStatCounter(baseTotalTimeCounter, sourceTotalTimeCounter);

		// The CPU counter reuses the total time count for count and numbers; only min, max and sum
		// come from the CPU getters.
		StatCounter baseTotalCPUTimeCounter = null;
		if (baseRecord != null) {
			baseTotalCPUTimeCounter = new StatCounter();
			baseTotalCPUTimeCounter.count = baseTotalCPUTimeCounter.numbers = baseRecord.getTotalTimeCnt();
			baseTotalCPUTimeCounter.min = baseRecord.getTotalCPUTimeMin();
			baseTotalCPUTimeCounter.max = baseRecord.getTotalCPUTimeMax();
			baseTotalCPUTimeCounter.sum = baseRecord.getTotalCPUTimeSum();
		}
		StatCounter sourceTotalCPUTimeCounter = null;
		if (sourceRecord != null) {
			sourceTotalCPUTimeCounter = new StatCounter();
			sourceTotalCPUTimeCounter.count = sourceTotalCPUTimeCounter.numbers = sourceRecord.getTotalTimeCnt();
			sourceTotalCPUTimeCounter.min = sourceRecord.getTotalCPUTimeMin();
			sourceTotalCPUTimeCounter.max = sourceRecord.getTotalCPUTimeMax();
			sourceTotalCPUTimeCounter.sum = sourceRecord.getTotalCPUTimeSum();
		}
		DifferentialStatCounter totalCpuTime = new DifferentialStatCounter(baseTotalCPUTimeCounter,
				sourceTotalCPUTimeCounter);

		// The sync, wait and suspension counters follow the same pattern, each taking its count
		// from the total time count.
		StatCounter baseTotalSyncTimeCounter = null;
		if (baseRecord != null) {
			baseTotalSyncTimeCounter = new StatCounter();
			baseTotalSyncTimeCounter.count = baseTotalSyncTimeCounter.numbers = baseRecord.getTotalTimeCnt();
			baseTotalSyncTimeCounter.min = baseRecord.getTotalSyncTimeMin();
			baseTotalSyncTimeCounter.max = baseRecord.getTotalSyncTimeMax();
			baseTotalSyncTimeCounter.sum = baseRecord.getTotalSyncTimeSum();
		}
		StatCounter sourceTotalSyncTimeCounter = null;
		if (sourceRecord != null) {
			sourceTotalSyncTimeCounter = new StatCounter();
			sourceTotalSyncTimeCounter.count = sourceTotalSyncTimeCounter.numbers = sourceRecord.getTotalTimeCnt();
			sourceTotalSyncTimeCounter.min = sourceRecord.getTotalSyncTimeMin();
			sourceTotalSyncTimeCounter.max = sourceRecord.getTotalSyncTimeMax();
			sourceTotalSyncTimeCounter.sum = sourceRecord.getTotalSyncTimeSum();
		}
		DifferentialStatCounter totalSyncTime = new DifferentialStatCounter(baseTotalSyncTimeCounter,
				sourceTotalSyncTimeCounter);

		StatCounter baseTotalWaitTimeCounter = null;
		if (baseRecord != null) {
			baseTotalWaitTimeCounter = new StatCounter();
			baseTotalWaitTimeCounter.count = baseTotalWaitTimeCounter.numbers = baseRecord.getTotalTimeCnt();
			baseTotalWaitTimeCounter.min = baseRecord.getTotalWaitTimeMin();
			baseTotalWaitTimeCounter.max = baseRecord.getTotalWaitTimeMax();
			baseTotalWaitTimeCounter.sum = baseRecord.getTotalWaitTimeSum();
		}
		StatCounter sourceTotalWaitTimeCounter = null;
		if (sourceRecord != null) {
			sourceTotalWaitTimeCounter = new StatCounter();
			sourceTotalWaitTimeCounter.count = sourceTotalWaitTimeCounter.numbers = sourceRecord.getTotalTimeCnt();
			sourceTotalWaitTimeCounter.min = sourceRecord.getTotalWaitTimeMin();
			sourceTotalWaitTimeCounter.max = sourceRecord.getTotalWaitTimeMax();
			sourceTotalWaitTimeCounter.sum = sourceRecord.getTotalWaitTimeSum();
		}
		DifferentialStatCounter totalWaitTime = new DifferentialStatCounter(baseTotalWaitTimeCounter,
				sourceTotalWaitTimeCounter);

		StatCounter baseTotalSuspensionTimeCounter = null;
		if (baseRecord != null) {
			baseTotalSuspensionTimeCounter = new StatCounter();
			baseTotalSuspensionTimeCounter.count = baseTotalSuspensionTimeCounter.numbers = baseRecord.getTotalTimeCnt();
			baseTotalSuspensionTimeCounter.min = baseRecord.getTotalSuspensionTimeMin();
			baseTotalSuspensionTimeCounter.max = baseRecord.getTotalSuspensionTimeMax();
			baseTotalSuspensionTimeCounter.sum = baseRecord.getTotalSuspensionTimeSum();
		}
		StatCounter sourceTotalSuspensionTimeCounter = null;
		if (sourceRecord != null) {
			sourceTotalSuspensionTimeCounter = new StatCounter();
			sourceTotalSuspensionTimeCounter.count = sourceTotalSuspensionTimeCounter.numbers = sourceRecord
					.getTotalTimeCnt();
			sourceTotalSuspensionTimeCounter.min = sourceRecord.getTotalSuspensionTimeMin();
			sourceTotalSuspensionTimeCounter.max = sourceRecord.getTotalSuspensionTimeMax();
			sourceTotalSuspensionTimeCounter.sum = sourceRecord.getTotalSuspensionTimeSum();
		}
		DifferentialStatCounter totalSuspensionTime = new DifferentialStatCounter(baseTotalSuspensionTimeCounter,
				sourceTotalSuspensionTimeCounter);

		DifferentiableAggregatedPathInfo differential = new DifferentiableAggregatedPathInfo(entryClass, entryMethod,
				tagValue, tagAgentName, apiStrings, totalTime, totalCpuTime, totalSyncTime, totalWaitTime,
				totalSuspensionTime);
		// The originals are stored as given, so getBaseRecord or getSourceRecord returns null for
		// the side that was missing.
		differential.setBaseRecord(baseRecord);
		differential.setSourceRecord(sourceRecord);

		return differential;
	}

	/**
	 * Returns the total time pair built in createDifferential; the other getters return the CPU,
	 * sync, wait and suspension pairs the same way.
	 */
	public DifferentialStatCounter getCounterTotalTime() {
		return this.counterTotalTime;
	}

	public DifferentialStatCounter getCounterTotalCpuTime() {
		return this.counterTotalCpuTime;
	}

	public DifferentialStatCounter getCounterTotalSyncTime() {
		return this.counterTotalSyncTime;
	}

	public DifferentialStatCounter getCounterTotalWaitTime() {
		return this.counterTotalWaitTime;
	}

	/**
	 * Not null on an instance from createDifferential, since every counter pair is built there
	 * even when one side is absent.
	 */
	public DifferentialStatCounter getCounterTotalSuspensionTime() {
		return this.counterTotalSuspensionTime;
	}
}
