/*
 * Keeps one analyzer per Aggregator, each with a daemon thread that about once a second takes
 * timed-out section data out of a map and reports its measures to that aggregator. Callers add
 * data through synchronized methods that find or create the BrowserSectionData for a key of agent
 * id, section id and section name. A flush removes finished sections while holding the lock and
 * reports them after releasing it, so adds are not held up while the aggregator runs. The thread
 * stops once shutdown sets the stop flag or the aggregator reference is cleared, and shutdown then
 * reports everything left.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.browser;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;
import com.dynatrace.diagnostics.util.collections.WeakIdentityHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The BrowserSectionAnalyzer collects all so far unaggregated data for
 * page/timer sections, and reports the data to the aggregator.
 */
public class BrowserSectionAnalyzer implements BrowserSectionAnalyzerInterface, Runnable {

	/**
	 * Read once when the class loads; when true, creating and stopping analyzers is logged at INFO
	 * level.
	 */
	private static final boolean debugThreads = SystemPropertyUtil.getBooleanSystemProperty("com.dynatrace.diagnostics.core.realtime.debugSectionAnalyzerThreads", false);
	
	private static final Logger LOG = Logger.getLogger(BrowserSectionAnalyzer.class.getName());
	
	/**
	 * Holds one analyzer per aggregator; read and written only inside the synchronized
	 * getInstance, so two callers never create two analyzers for the same aggregator.
	 */
	private static final Map<Aggregator, BrowserSectionAnalyzer> analyzers =
		new WeakIdentityHashMap();
	/**
	 * Source of instanceId; incremented under the class lock, because the constructor is called
	 * only from getInstance.
	 */
	private static int instanceCount = 0;

	/**
	 * The first call for an aggregator creates, starts and registers the analyzer; later calls
	 * with the same aggregator return that same instance.
	 */
	public static synchronized BrowserSectionAnalyzer getInstance(Aggregator aggregator) {
		BrowserSectionAnalyzer instance = analyzers.get(aggregator);
		if (instance == null) {
			instance = new BrowserSectionAnalyzer(aggregator);
			if (debugThreads) {
				int instanceID = System.identityHashCode(instance);
				int aggID = System.identityHashCode(aggregator);

				StringBuilder bld = new StringBuilder();
				// log only a few frames of the calling code
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				// Logs at most five frames, indexes 3 to 7, and fewer when the stack is shorter.
				for (int i = 3; i < Math.min(8, stackTrace.length); i++) {
					StackTraceElement stack = stackTrace[i];
					bld.append(simpleName(stack.getClassName()));
					bld.append(".");
					bld.append(stack.getMethodName());
					bld.append("(");
					bld.append(stack.getFileName());
					bld.append(":");
					bld.append(stack.getLineNumber());
					bld.append(") ");
				}

				LOG.log(Level.INFO, String.format("Creating browser section analyzer %08X for aggregator %08X of type %s: %s", instanceID, aggID, aggregator.getClass().getSimpleName(), bld.toString()));
			}
			instance.startThread();
			analyzers.put(aggregator, instance);
		}
		return instance;
	}

	/**
	 * Example: "a.b.Foo" gives "Foo"; a name without a dot is returned unchanged.
	 */
	private static String simpleName(String name) {
		int dot = name.lastIndexOf('.');
		if (dot >= 0)
			return name.substring(dot + 1);
		return name;
	}

	private final Thread thread;
	/**
	 * Weak, so the analyzer does not keep the aggregator reachable; once the reference is cleared
	 * the run loop ends and reports are dropped.
	 */
	private final WeakReference<Aggregator> aggregatorRef;

	private final int instanceId;
	/**
	 * Volatile so the analyzer thread sees the flag that shutdown sets from another thread.
	 */
	private volatile boolean stopRequested;

	/**
	 * Guarded by this: used only in synchronized methods and in the synchronized block of
	 * flushSections.
	 */
	private final Map<BrowserSectionData.SectionIdentifier, BrowserSectionData> sectionDataMap =
		new HashMap<BrowserSectionData.SectionIdentifier, BrowserSectionData>();

	private BrowserSectionAnalyzer(Aggregator aggregator) {
		aggregatorRef = new WeakReference<Aggregator>(aggregator);
		instanceId = instanceCount++;
		// Only created here; getInstance starts it after construction.
		thread = new Thread(this, "BrowserSectionAnalyzerThread");
	}
	
	private void startThread() {
		// A daemon thread, so it does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}
	
	@Override
	public synchronized void addSectionPurePath(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, long timestamp, long duration) {
		BrowserSectionData sectionData = findSectionData(agentRecord, sectionID, sectionName, filterName);

		sectionData.addPurePath(timestamp, duration);
	}

	@Override
	public synchronized void addStartTimer(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, long timestamp) {
		BrowserSectionData sectionData = findSectionData(agentRecord, sectionID, sectionName, filterName);

		sectionData.addStartTimer(umi, timestamp);
	}

	@Override
	public synchronized void addStopTimer(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, long timestamp) {
		BrowserSectionData sectionData = findSectionData(agentRecord, sectionID, sectionName, filterName);

		sectionData.addStopTimer(umi, timestamp);
	}
	
	@Override
	public synchronized void addDurationUmi(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi) {
		BrowserSectionData sectionData = findSectionData(agentRecord, sectionID, sectionName, filterName);

		sectionData.addDurationUmi(umi);
	}

	@Override
	public synchronized void addCountingMeasure(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, long value) {
		BrowserSectionData sectionData = findSectionData(agentRecord, sectionID, sectionName, filterName);

		sectionData.addCountingMeasure(umi, value);
	}

	@Override
	public synchronized void addTimingMeasure(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, double value) {
		BrowserSectionData sectionData = findSectionData(agentRecord, sectionID, sectionName, filterName);

		sectionData.addTimingMeasure(umi, value);
	}

	@Override
	public synchronized void addIntervalMeasure(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, long start, long end) {
		BrowserSectionData sectionData = findSectionData(agentRecord, sectionID, sectionName, filterName);

		sectionData.addIntervalMeasure(umi, start, end);
	}

	@Override
	public synchronized void addDomainMeasure(AgentRecord agentRecord, int sectionID, String sectionName, String filterName, UniqueMeasureIdentifier umi, String value) {
		BrowserSectionData sectionData = findSectionData(agentRecord, sectionID, sectionName, filterName);

		sectionData.addDomainMeasure(umi, value);
	}

	private BrowserSectionData findSectionData(AgentRecord agentRecord, int sectionID, String sectionName, String filterName) {
		// Filter name, agent timestamp, agent group, licensing and browser name are not part of
		// the key, so the values from the first call for a section are kept.
		BrowserSectionData.SectionIdentifier sectionID2 = new BrowserSectionData.SectionIdentifier(agentRecord.getId(), sectionID, sectionName);
		BrowserSectionData result = sectionDataMap.get(sectionID2);

		if (result == null) {
			result = new BrowserSectionData(sectionID2, agentRecord.getTimestamp(), agentGroupKey(agentRecord), agentRecord.isInteractiveLicensed(), agentRecord.getBrowserName(), filterName);
			sectionDataMap.put(sectionID2, result);
		}

		return result;
	}

	private String agentGroupKey(AgentRecord agentRecord) {
		// Agents without a group are reported under ALL_AGENT_GROUPS.
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;

		if ((agentRecord != null) && (agentRecord.getAgentGroup() != null)) {
			agentGroup = agentRecord.getAgentGroup();
		}

		return agentGroup.getKeyId();
	}

	@Override
	public void run() {
		// Each pass reports only sections that have timed out; the check runs again after the
		// one-second sleep.
		while (!stopRequested && aggregatorRef.get() != null) {
			flushSections(false);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		if (debugThreads) {
			int instanceID = System.identityHashCode(this);
			LOG.log(Level.INFO, String.format("Shutting down browser section analyzer %08X", instanceID));
		}
	}
	
	@Override
	public void shutdown() throws InterruptedException {
		// Sets the flag, waits at most three seconds for the thread to end, then reports every
		// remaining section whether the thread ended or not.
		stopRequested = true;
		thread.join(3000);

		flushSections(true);
	}

	/**
	 * With forceFinish every section is taken; otherwise only timed-out ones. Finished sections
	 * are collected first and removed in a second loop, so the map is not changed while its values
	 * are being iterated.
	 */
	private void flushSections(boolean forceFinish) {
		List<BrowserSectionData> finished = new ArrayList<BrowserSectionData>();

		synchronized (this) {
			for (BrowserSectionData data : sectionDataMap.values()) {
				if (!data.isTimedOut() && !forceFinish)
					continue;

				finished.add(data);
			}

			for (BrowserSectionData data : finished) {
				sectionDataMap.remove(data.id);
			}
		}

		// Called after the lock is released, so adds can continue while the aggregator works.
		if (finished.size() > 0)
			reportSections(finished);
	}

	private void reportSections(List<BrowserSectionData> sections) {
		// Once the aggregator is gone, sections already taken from the map are dropped without
		// being reported.
		Aggregator aggregator = aggregatorRef.get();

		if (aggregator == null)
			return;

		for (BrowserSectionData data : sections) {
			if (LOG.isLoggable(Level.FINE))
				LOG.fine("[" + instanceId + "] Finished section data: " + data.id);

			// timestamp for aggregating must relate to the end time of the section
			long timestamp = data.getEndTime() + data.getAgentStartTime(); 

			// Every measure is passed as a single sample: the same value in three positions with a
			// count of 1.
			for (Map.Entry<UniqueMeasureIdentifier, BrowserSectionData.LongMeasure> entry : data.countingMeasures.entrySet()) {
				UniqueMeasureIdentifier umi = entry.getKey();
				double value = entry.getValue().getValue();

				aggregator.aggregate(umi, value, value, 1, value, timestamp);
			}

			for (Map.Entry<UniqueMeasureIdentifier, BrowserSectionData.DoubleMeasure> entry : data.timingMeasures.entrySet()) {
				UniqueMeasureIdentifier umi = entry.getKey();
				double value = entry.getValue().getValue();

				aggregator.aggregate(umi, value, value, 1, value, timestamp);
			}

			for (Map.Entry<UniqueMeasureIdentifier, BrowserSectionData.IntervalMeasure> entry : data.intervalMeasures.entrySet()) {
				UniqueMeasureIdentifier umi = entry.getKey();
				double value = entry.getValue().getValue();

				aggregator.aggregate(umi, value, value, 1, value, timestamp);
			}

			// All duration measures of a section share the section's duration as their value.
			for (UniqueMeasureIdentifier umi : data.durationMeasures) {
				double value = data.getDuration();
				
				aggregator.aggregate(umi, value, value, 1, value, timestamp);
			}

			for (Map.Entry<UniqueMeasureIdentifier, BrowserSectionData.UniqueCountMeasure> entry : data.domainMeasures.entrySet()) {
				UniqueMeasureIdentifier umi = entry.getKey();
				double value = entry.getValue().getValue();

				aggregator.aggregate(umi, value, value, 1, value, timestamp);
			}

			// Called once per section, after all of its measures have been passed to the
			// aggregator.
			aggregator.finishAggregation(data.agentGroupName, data.getTestcaseName(),
					data.getFilterString(), data.getTestType(), data.getSectionStartDate(),
					data.isInteractiveLicensed, data.getBrowserName(), data.getTestRunID());
		}
	}
	
}
