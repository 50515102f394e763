/*
 * Builds the default set of measures and two business transactions used to monitor Hadoop
 * MapReduce. createDefaultMeasures collects measure references from a chain of add helpers, each
 * of which resolves a metric through DefaultMeasuresUtils.getMetric by group and metric name and
 * wraps a configured measure under a fixed display name. createDefaultBts later finds those same
 * measures again by group, metric and measure name through a MeasureSubscription and wires them
 * into BusinessTransactionBuilder filters, sum evaluations and groupings. The shared string
 * constants are the only link between the two steps. Both entry points catch
 * NoSuchElementException and log a warning instead of propagating it.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.BtValueMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.HostPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.ProcessPerformanceMeasure;
import com.dynatrace.diagnostics.global.JmxMeasureConfig;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.util.BusinessTransactionBuilder;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

/**
 * This class provides everything needed to create a default set of measures
 * and business transactions for a Hadoop Map/Reduce JvmInstance.
 */
public final class DefaultMeasuresHadoopMapReduce {

	/**
	 * Title passed to btBuilder.init for the BT that groups by job name, user name, phase, pool
	 * and queue.
	 */
	private static final String hadoopJobByNameTitle = "Hadoop MapReduce Job by Job Name"; // label for bt
	private static final String jobByNameDescription = ""; // description for bt

	/**
	 * Title for the second BT, whose grouping puts the job ID ahead of the same five values used
	 * by the first BT.
	 */
	private static final String hadoopJobByIdAndNameTitle = "Hadoop MapReduce Job by Job ID and Job Name"; // label for bt
	private static final String jobByIdAndNameDescription = ""; // description for bt

	// names for mapreduce default measures
	private static final String customBtValueName					= "Custom Business Transaction Value";

	/**
	 * Display names of the job attribute BT value measures; the same constants are passed to
	 * getMeasureReference when createDefaultBts groups by them.
	 */
	private static final String jobNameMeasure						= "MapReduce Job Name";
	private static final String jobIdMeasure						= "MapReduce Job ID";
	private static final String userNameMeasure						= "MapReduce User Name";
	private static final String phaseMeasure						= "MapReduce Phase";
	private static final String poolMeasure							= "MapReduce Pool";
	private static final String queueMeasure						= "MapReduce Queue";
	
	/**
	 * Each key except taskCounterBtKey feeds exactly one measure in addMapReduceBtValueMeasures,
	 * while taskCounterBtKey is shared by every counter measure, which tell their values apart by
	 * tagged regex.
	 */
	private static final String jobIdBtKey							= "dt_hmr_job_id";
	private static final String jobNameBtKey						= "dt_hmr_job_name";
	private static final String taskCounterBtKey					= "dt_hmr_task_ctr";
	private static final String userNameBtKey						= "dt_hmr_user_name";
	private static final String phaseBtKey							= "dt_hmr_phase";
	private static final String queueBtKey							= "dt_hmr_queue";
	private static final String poolBtKey							= "dt_hmr_pool_name";
	
	/**
	 * getMetric takes the group first, so methodsGroup and timeGroup resolve the Methods/Time
	 * metric used by all method time measures; the purePath strings name metrics of the PurePaths
	 * group, and the remaining strings are measure display names.
	 */
	private static final String timeGroup							= "Time";
	private static final String methodsGroup						= "Methods";
	private static final String purePathResponseTime				= "PurePath Response Time";
	private static final String purePathCpuDuration					= "PurePath CPU Duration";
	private static final String purePathsGroup						= "PurePaths";
	private static final String totalTimeMeasure					= "Total Time";
	private static final String totalCpuTimeMeasure					= "Total CPU Time";
	private static final String mapCombineTimeMeasure				= "Map Combine Time";
	private static final String quickSortTimeMeasure				= "Quick Sort Time";
	private static final String spillExecTimeMeasure				= "Spill Exec Time";
	private static final String sortAndSpillInvocationMeasure		= "SortAndSpill Invocation";
	private static final String shuffleTimeMeasure					= "Shuffle Time";
	private static final String mapTimeMeasure						= "Map Time";
	private static final String mapTotalTimeMeasure					= "Map Total Time";
	private static final String reduceTimeMeasure					= "Reduce Time";
	private static final String mergeTimeMeasure					= "Merge Time";
	private static final String reduceTaskInvocationMeasure			= "Reduce Task Invocation";
	private static final String mapTaskInvocationMeasure			= "Map Task Invocation";
	private static final String mapTaskReportInvocationMeasure		= "Map Task Report Invocation";
	private static final String reduceTaskReportInvocationMeasure	= "Reduce Task Report Invocation";
	private static final String shuffleInvocationMeasure			= "Shuffle Invocation";

	/**
	 * Metric in the BT evaluation group that backs the six method invocation measures, which
	 * configureBtFiltersAndEvals uses as BT filters.
	 */
	private static final String methodNameValueKey					= "Methodname Value";
	private static final String btEvaluationGroup					= "Business Transaction Evaluation/Filter/Grouping Values";

	private static final String hostPerformanceGroup = "Host Performance";

	private static final String diskReadOpsPerSecond = "Disk I/O Read Operations per Second";
	/**
	 * Each host metric name is reused as its measure name, so the host measures are shown under
	 * the metric's own name.
	 */
	private static final String diskReadOpsPerSecondName = diskReadOpsPerSecond;

	private static final String diskWriteOpsPerSecond = "Disk I/O Write Operations per Second";
	private static final String diskWriteOpsPerSecondName = diskWriteOpsPerSecond;

	private static final String memoryUtilization = "Memory Utilization";
	private static final String memoryUtilizationName = memoryUtilization;

	/**
	 * Package-private rather than private, so code elsewhere in this package can read the group
	 * name.
	 */
	final static String hadoopProcessPerformanceGroup = "Hadoop Process Performance";
	private static final String processPerformanceGroup = "Process Performance";

	/**
	 * In this block the constants ending in Measure are passed as metric names, while the ones
	 * ending in Name, plus cpuLoadMeasure and memoryConsumptionMeasure, are passed as measure
	 * names; for example the Current CPU load metric becomes the measure named CPU load.
	 */
	private static final String currentCpuLoadMeasure = "Current CPU load";
	private static final String cpuTimeTotalMeasure = "CPU time total";
	private static final String processExecutionTimeMeasure = "Process execution time";
	private static final String cpuLoadMeasure = "CPU load";
	private static final String cpuTimeTotalName = "CPU time total";
	private static final String processExecutionTimeName = "Process execution time";

	private static final String currentOverallMemoryMeasure = "Current Overall Memory Consumption";
	private static final String memoryConsumptionMeasure = "Memory Consumption";
	
	/**
	 * Metric group of the cluster utilization metric; the metric itself is named by
	 * hadoopClusterUtilizationGroup below.
	 */
	private static final String availabilityGroup = "Availability";

	final static String hadoopClusterUtilizationGroup = "Hadoop Cluster Utilization";
	/**
	 * Names of the three measures parsed from the SummaryJson JMX attribute, and of the cluster
	 * utilization measure.
	 */
	private static final String blacklistedTaskTrackersMeasure = "Blacklisted TaskTrackers";
	private static final String aliveTaskTrackersMeasure = "Alive TaskTrackers";
	private static final String connectedTaskTrackersMeasure = "Connected TaskTrackers";
	private static final String clusterUtilizationMeasure = "Cluster Utilization";

	/**
	 * Each HDFS measure is paired with a dt_hdfs_br or dt_hdfs_tr key whose trailing 0, 1 or 2
	 * goes with Local, Rack or Remote respectively.
	 */
	private static final String hdfsBytesReadLocalMeasure = "HDFS Bytes Read Local";
	private static final String hdfsBytesReadRackMeasure = "HDFS Bytes Read Rack";
	private static final String hdfsBytesReadRemoteMeasure = "HDFS Bytes Read Remote";
	private static final String hdfsTimeReadingLocalMeasure = "HDFS Time Reading Local";
	private static final String hdfsTimeReadingRackMeasure = "HDFS Time Reading Rack";
	private static final String hdfsTimeReadingRemoteMeasure = "HDFS Time Reading Remote";

	/**
	 * Receives the warnings logged when either public entry point stops on a
	 * NoSuchElementException.
	 */
	private static final Logger logger = LoggerFactory.make();
	
	/**
	 * Each row holds counter group, counter name and measure name; the first two build the tagged
	 * regex in counterMeasure and the third is both the created measure's name and the name
	 * configureBtFiltersAndEvals looks it up by. The third column may differ from the second, as
	 * in the last row where only the case of records changes.
	 */
	private static final String[][] mapReduceCounterTable = {
			{"Map-Reduce Framework", "Map input records", "Map input records"},
			{"Map-Reduce Framework", "Map output records", "Map output records"},
			{"Map-Reduce Framework", "Reduce input records", "Reduce input records"},
			{"Map-Reduce Framework", "Reduce output records", "Reduce output records"},
			{"Map-Reduce Framework", "Combine input records", "Combine input records"},
			{"Map-Reduce Framework", "Combine output records", "Combine output records"},
			{"Map-Reduce Framework", "Spilled Records", "Spilled records"}
	};

	/**
	 * Static class. Don't allow instantiation.
	 */
	private DefaultMeasuresHadoopMapReduce() {
	}

	/**
	 * Runs every add helper against one shared list and returns it. A NoSuchElementException from
	 * any helper discards everything collected so far and yields an empty list, so a caller
	 * receives either the whole set or nothing, with the exception message logged as a warning.
	 */
	public static Collection<MeasureReference<?>> createDefaultMeasures(MetricGroupFactory metricGroupFactory) {
		try {
			ArrayList<MeasureReference<?>> defaultMeasures = new ArrayList<MeasureReference<?>>();
			addMapReduceBtValueMeasures(defaultMeasures, metricGroupFactory);
			addMethodTimeMeasures(defaultMeasures, metricGroupFactory);
			addMapReduceCounterMeasures(defaultMeasures, metricGroupFactory);
			addMethodInvocationMeasures(defaultMeasures, metricGroupFactory);
			addHostPerformanceMeasures(defaultMeasures, metricGroupFactory);
			addHadoopProcessMeasures(defaultMeasures, metricGroupFactory);
			addProcessPerformanceMeasures(defaultMeasures, metricGroupFactory);
			addClusterUtilizationMeasure(defaultMeasures, metricGroupFactory);
			addJmxTaskTrackerMeasures(defaultMeasures, metricGroupFactory);

			return defaultMeasures;
		} catch (NoSuchElementException nse) {
			logger.warning("Could not create default measures for Hadoop Map/Reduce: " + nse.getMessage());
			return Collections.emptyList();
		}
	}

	/**
	 * Adds three JMX measures that read the same SummaryJson attribute and differ only in their
	 * path expression and measure name.
	 */
	private static void addJmxTaskTrackerMeasures(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {
		String attributeName = "SummaryJson";
		String pathExpression;

		// The regex spans the whole attribute value and keeps only the digit group after the
		// quoted key; for a value containing "nodes":12 the expression leaves 12. The alive and
		// blacklisted expressions work the same way on their own keys.
		pathExpression = "replaceAll(\".*\\\"nodes\\\":([0-9]*).*\", \"$1\")";
		addJmxMeasure(defaultMeasures, metricGroupFactory, attributeName, pathExpression, connectedTaskTrackersMeasure, "");

		pathExpression = "replaceAll(\".*\\\"alive\\\":([0-9]*).*\", \"$1\")";
		addJmxMeasure(defaultMeasures, metricGroupFactory, attributeName, pathExpression, aliveTaskTrackersMeasure, "");

		pathExpression = "replaceAll(\".*\\\"blacklisted\\\":([0-9]*).*\", \"$1\")";
		addJmxMeasure(defaultMeasures, metricGroupFactory, attributeName, pathExpression, blacklistedTaskTrackersMeasure, "");
	}

	/**
	 * Builds one measure on the Custom JMX metric. The measure is built on the result of clone()
	 * rather than on the reference getMetric returns, and that clone is what gets registered with
	 * the factory at the end. The JMX config selects beans by domain and key properties, reads
	 * attributeName and then applies pathExpression to it.
	 */
	private static void addJmxMeasure(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory, String attributeName,
			String pathExpression, String measureName, String description) {
		MetricReference metricReference = DefaultMeasuresUtils.getMetric("Custom JMX", "Custom JMX", metricGroupFactory).clone();
		JmxMeasure jmxMeasure = new JmxMeasure(metricReference);
		jmxMeasure.setDescription(description);

		JmxMeasureConfig jmxMeasureConfig = new JmxMeasureConfig();
		jmxMeasureConfig.setDomain("?adoop"); // matches both "Hadoop" and "hadoop"
		jmxMeasureConfig.setAttributeName(attributeName);
		jmxMeasureConfig.setKeyProperties(Arrays.asList(
				new JmxMeasureConfig.KeyValuePair("name", "JobTrackerInfo", false),
				new JmxMeasureConfig.KeyValuePair("service", "JobTracker", false),
				new JmxMeasureConfig.KeyValuePair("*", "", false)
		));
		// eg. "replaceAll(\".*\\\"alive\\\":([0-9]*).*\", \"$1\")"
		jmxMeasureConfig.setPathExpression(pathExpression);
		jmxMeasure.setConfig(jmxMeasureConfig);

		// The measure is wrapped under measureName before the aggregation flags are set on the
		// same jmxMeasure object.
		MeasureReference<?> measureReference = new MeasureReference<JmxMeasure>(measureName, jmxMeasure);

		jmxMeasure.setAggregated(true);
		jmxMeasure.setApplicationAggregated(true);

		defaultMeasures.add(measureReference);
		// Besides adding the measure to the list, the cloned metric reference is registered with
		// the factory as a dynamic metric.
		metricGroupFactory.addDynamicMetricReference(metricReference);
	}

	/**
	 * Three host measures, each resolved in the Host Performance group and named after its own
	 * metric.
	 */
	private static void addHostPerformanceMeasures(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {
		defaultMeasures.add(hostPerformanceMeasure(diskReadOpsPerSecond, diskReadOpsPerSecondName, metricGroupFactory));
		defaultMeasures.add(hostPerformanceMeasure(diskWriteOpsPerSecond, diskWriteOpsPerSecondName, metricGroupFactory));
		defaultMeasures.add(hostPerformanceMeasure(memoryUtilization, memoryUtilizationName, metricGroupFactory));
	}

	/**
	 * Resolves metricName in the Host Performance group and wraps it in an unconfigured
	 * HostPerformanceMeasure; unlike the process helpers its result is typed
	 * MeasureReference<MeasureConfig>.
	 */
	private static MeasureReference<MeasureConfig> hostPerformanceMeasure(String metricName, String measureName, MetricGroupFactory metricGroupFactory) {
		MetricReference metricReference = DefaultMeasuresUtils.getMetric(hostPerformanceGroup, metricName, metricGroupFactory);
		HostPerformanceMeasure hostPerformanceMeasure = new HostPerformanceMeasure(metricReference);

		return new MeasureReference<MeasureConfig>(measureName, hostPerformanceMeasure);
	}

	/**
	 * Four measures from the Hadoop Process Performance group; the memory measure is shown as
	 * Memory Consumption although its metric is Current Overall Memory Consumption.
	 */
	private static void addHadoopProcessMeasures(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {
		defaultMeasures.add(hadoopProcessMeasure(currentCpuLoadMeasure, cpuLoadMeasure, metricGroupFactory));
		defaultMeasures.add(hadoopProcessMeasure(cpuTimeTotalMeasure, cpuTimeTotalName, metricGroupFactory));
		defaultMeasures.add(hadoopProcessMeasure(processExecutionTimeMeasure, processExecutionTimeName, metricGroupFactory));
		defaultMeasures.add(hadoopProcessMeasure(currentOverallMemoryMeasure, memoryConsumptionMeasure, metricGroupFactory));
	}

	/**
	 * Identical to processPerformanceMeasure except that the metric is resolved in the Hadoop
	 * Process Performance group.
	 */
	private static MeasureReference<?> hadoopProcessMeasure(String metricName, String measureName, MetricGroupFactory metricGroupFactory) {
		MetricReference metricReference = DefaultMeasuresUtils.getMetric(hadoopProcessPerformanceGroup, metricName, metricGroupFactory);
		ProcessPerformanceMeasure processPerformanceMeasure = new ProcessPerformanceMeasure(metricReference);

		return new MeasureReference<ProcessPerformanceMeasure>(measureName, processPerformanceMeasure);
	}

	/**
	 * Adds CPU time total again, this time from the generic Process Performance group, so the list
	 * holds two measures with that name under different groups.
	 */
	private static void addProcessPerformanceMeasures(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {
		defaultMeasures.add(processPerformanceMeasure(cpuTimeTotalMeasure, cpuTimeTotalName, metricGroupFactory));
	}

	private static MeasureReference<?> processPerformanceMeasure(String metricName, String measureName, MetricGroupFactory metricGroupFactory) {
		MetricReference metricReference = DefaultMeasuresUtils.getMetric(processPerformanceGroup, metricName, metricGroupFactory);
		ProcessPerformanceMeasure processPerformanceMeasure = new ProcessPerformanceMeasure(metricReference);

		return new MeasureReference<ProcessPerformanceMeasure>(measureName, processPerformanceMeasure);
	}

	/**
	 * Bare Measure on the Hadoop Cluster Utilization metric of the Availability group, with no
	 * configuration beyond the metric.
	 */
	private static void addClusterUtilizationMeasure(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {
		MetricReference metricReference = DefaultMeasuresUtils.getMetric(availabilityGroup, hadoopClusterUtilizationGroup, metricGroupFactory);
		Measure<?> measure = new Measure<MeasureConfig>(metricReference);
		MeasureReference<?> measureReference = new MeasureReference(clusterUtilizationMeasure, measure);

		defaultMeasures.add(measureReference);
	}

	/**
	 * Six invocation measures on the Methodname Value metric, all later used as BT filters. The
	 * class is matched exactly in every case; the method is a regex for the first three, so
	 * run(New|Old)Mapper matches runNewMapper and runOldMapper, and an exact name for the other
	 * three.
	 */
	private static void addMethodInvocationMeasures(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {
		MetricReference metricReference = DefaultMeasuresUtils.getMetric(btEvaluationGroup, methodNameValueKey, metricGroupFactory);
		// create Map-Task-Invocation Measure
		defaultMeasures.add(methodInvocationMeasure(
			// metric reference
			metricReference,
			// class
			"org.apache.hadoop.mapred.MapTask", StringMatch.equals,
			// method
			"run(New|Old)Mapper", StringMatch.regex,
			// name of measure
			mapTaskInvocationMeasure
		));

		// create Reduce-Task-Invocation Measure
		defaultMeasures.add(methodInvocationMeasure(
			metricReference,
			"org.apache.hadoop.mapred.ReduceTask", StringMatch.equals,
			"run(New|Old)Reducer", StringMatch.regex,
			reduceTaskInvocationMeasure
		));
		
		// create SortAndSpill-Invocation Measure
		defaultMeasures.add(methodInvocationMeasure(
			metricReference,
			"org.apache.hadoop.mapred.MapTask$MapOutputBuffer", StringMatch.equals,
			"(sortAndSpill|sortAndWrite)", StringMatch.regex,
			sortAndSpillInvocationMeasure
		));
		
		// create Map-Task-Report-Invocation Measure
		defaultMeasures.add(methodInvocationMeasure(
			metricReference,
			"org.apache.hadoop.mapred.MapTask", StringMatch.equals,
			"run", StringMatch.equals,
			mapTaskReportInvocationMeasure
		));

		// create Reduce-Task-Report-Invocation Measure
		defaultMeasures.add(methodInvocationMeasure(
			metricReference,
			"org.apache.hadoop.mapred.ReduceTask", StringMatch.equals,
			"run", StringMatch.equals,
			reduceTaskReportInvocationMeasure
		));

		// create Shuffle-Invocation Measure
		defaultMeasures.add(methodInvocationMeasure(
			metricReference,
			"org.apache.hadoop.mapred.ReduceTask$ReduceCopier$MapOutputCopier", StringMatch.equals,
			"copyOutput", StringMatch.equals,
			shuffleInvocationMeasure
		));
	}

	/**
	 * Configures a MethodMeasure the same way as methodTimeMeasure, including matching any
	 * argument list, but on the supplied invocation metric and with an upper severe threshold of 1
	 * added.
	 */
	private static MeasureReference<?> methodInvocationMeasure(MetricReference metricReference, String clazz, StringMatch clazzMatch, String method,
			StringMatch methodMatch, String measureName) {
		
		MethodMeasure methodMeasure = new MethodMeasure(metricReference);
		methodMeasure.setManuallyConfigured(true);
		methodMeasure.setClassName(clazz);
		methodMeasure.setClassNameMatch(clazzMatch);
		methodMeasure.setMethodName(method);
		methodMeasure.setMethodNameMatch(methodMatch);
		methodMeasure.setMatchAnyArgument(true);
		methodMeasure.setThresholdUpperSevere(1);
		return new MeasureReference<MethodMeasure>(measureName, methodMeasure);
	}

	/**
	 * Adds eight method time measures on the Methods/Time metric, then two PurePath measures and
	 * six HDFS BT value measures; configureBtFiltersAndEvals sums every one of these as a BT
	 * evaluation.
	 */
	private static void addMethodTimeMeasures(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {
		MetricReference metricReference = DefaultMeasuresUtils.getMetric(methodsGroup, timeGroup, metricGroupFactory);
		defaultMeasures.add(methodTimeMeasure(
				// metric reference
				metricReference,
				// class
				"org.apache.hadoop.mapred.ReduceTask", StringMatch.equals,
				// method
				"run(Old|New)Reducer", StringMatch.regex,
				// name of measure
				reduceTimeMeasure
		));
		// Map Total Time covers the whole runOldMapper or runNewMapper call, while Map Time below
		// covers only the run method of the mapper classes.
		defaultMeasures.add(methodTimeMeasure(
				metricReference,
				"org.apache.hadoop.mapred.MapTask", StringMatch.equals,
				"run(Old|New)Mapper", StringMatch.regex,
				mapTotalTimeMeasure
		));
		// The class regex alternates between org.apache.hadoop.mapred.MapRunner and
		// org.apache.hadoop.mapreduce.Mapper, with dots escaped so they only match literal dots.
		defaultMeasures.add(methodTimeMeasure(
				metricReference,
				"org\\.apache\\.hadoop\\.mapred\\.MapRunner|org\\.apache\\.hadoop\\.mapreduce\\.Mapper", StringMatch.regex,
				"run", StringMatch.equals,
				mapTimeMeasure
		));
		// Same class and method as the Shuffle Invocation measure, but resolved on the time
		// metric.
		defaultMeasures.add(methodTimeMeasure(
				metricReference,
				"org.apache.hadoop.mapred.ReduceTask$ReduceCopier$MapOutputCopier", StringMatch.equals,
				"copyOutput", StringMatch.equals,
				shuffleTimeMeasure
		));
		// The escaped \\$ keeps the nested class separator literal instead of acting as an end
		// anchor.
		defaultMeasures.add(methodTimeMeasure(
				// Task$OldCombinerRunner and Task$NewCombinerRunner
				metricReference,
				"org\\.apache\\.hadoop\\.mapred\\.Task\\$(Old|New)CombinerRunner", StringMatch.regex,
				"combine", StringMatch.equals,
				mapCombineTimeMeasure
		));
		defaultMeasures.add(methodTimeMeasure(
				// any *Sort class in org.apache.hadoop.util
				metricReference,
				"org\\.apache\\.hadoop\\.util\\..*Sort", StringMatch.regex,
				"sort", StringMatch.equals,
				quickSortTimeMeasure
		));
		// Same class and method patterns as the SortAndSpill Invocation measure, but on the time
		// metric.
		defaultMeasures.add(methodTimeMeasure(
				metricReference,
				"org.apache.hadoop.mapred.MapTask$MapOutputBuffer", StringMatch.equals,
				"(sortAndSpill|sortAndWrite)", StringMatch.regex,
				spillExecTimeMeasure
		));
		// Class and method are matched independently, so either of the two classes combined with
		// either mergeParts or createKVIterator feeds the one Merge Time measure.
		defaultMeasures.add(methodTimeMeasure(
			metricReference,
			"(org\\.apache\\.hadoop\\.mapred\\.MapTask\\$MapOutputBuffer|org\\.apache\\.hadoop\\.mapred\\.ReduceTask\\$ReduceCopier)", StringMatch.regex,
			"(mergeParts|createKVIterator)", StringMatch.regex,
			mergeTimeMeasure
			));

		// PurePath response time and CPU duration
		MetricReference purePathMetricReference = DefaultMeasuresUtils.getMetric(purePathsGroup, purePathResponseTime, metricGroupFactory);
		// Response time and CPU duration are wrapped without configuration as Total Time and Total
		// CPU Time.
		defaultMeasures.add(plainMeasure(purePathMetricReference, totalTimeMeasure));

		purePathMetricReference = DefaultMeasuresUtils.getMetric(purePathsGroup, purePathCpuDuration, metricGroupFactory);
		defaultMeasures.add(plainMeasure(purePathMetricReference, totalCpuTimeMeasure));

		// Business Transaction values used by map part...
		MetricReference btMetricReference = DefaultMeasuresUtils.getMetric(btEvaluationGroup, customBtValueName, metricGroupFactory);

		// HDFS_BYTES_READ
		defaultMeasures.add(btValueMeasureWithUnit(btMetricReference, "dt_hdfs_br0", hdfsBytesReadLocalMeasure, Unit.bytes));
		// The byte keys follow the 0 local, 1 rack, 2 remote pairing and display in Unit.bytes.
		defaultMeasures.add(btValueMeasureWithUnit(btMetricReference, "dt_hdfs_br1", hdfsBytesReadRackMeasure, Unit.bytes));
		defaultMeasures.add(btValueMeasureWithUnit(btMetricReference, "dt_hdfs_br2", hdfsBytesReadRemoteMeasure, Unit.bytes));

		// HDFS_TIME_READ
		defaultMeasures.add(btValueMeasureWithUnit(btMetricReference, "dt_hdfs_tr0", hdfsTimeReadingLocalMeasure, Unit.ms));
		// The read time keys use the same 0, 1, 2 pairing as the byte keys and display in
		// milliseconds.
		defaultMeasures.add(btValueMeasureWithUnit(btMetricReference, "dt_hdfs_tr1", hdfsTimeReadingRackMeasure, Unit.ms));
		defaultMeasures.add(btValueMeasureWithUnit(btMetricReference, "dt_hdfs_tr2", hdfsTimeReadingRemoteMeasure, Unit.ms));
	}

	/**
	 * Chartable, aggregated BT value measure that reads btKey in the server service context,
	 * evaluates it as a numeric value and shows it in the given unit.
	 */
	private static MeasureReference<?> btValueMeasureWithUnit(MetricReference metricReference, String btKey, String name, Unit unit) {

		BtValueMeasure btValueMeasure = new BtValueMeasure(metricReference);
		btValueMeasure.setServiceContext(ServiceContext.SERVER);
		btValueMeasure.setChartable(true);
		btValueMeasure.setAggregated(true);
		btValueMeasure.setApplicationAggregated(true);
		btValueMeasure.setBtKey(btKey);
		btValueMeasure.setUserdefined(false);
		btValueMeasure.getMeasureEvaluation().setEvaluation(Measure.Evaluation.numericValue);
		btValueMeasure.setDisplayUnit(unit);
		return new MeasureReference<BtValueMeasure>(name, btValueMeasure);
	}

	/**
	 * Builds a manually configured MethodMeasure for one class and method pattern; the two
	 * StringMatch modes are independent, so a regex class can pair with an exact method name, as
	 * in Map Time.
	 */
	private static MeasureReference<?> methodTimeMeasure(MetricReference metricReference, String clazz, StringMatch clazzMatch, String method,
	                                                     StringMatch methodMatch, String measureName) {
		MethodMeasure measure = new MethodMeasure(metricReference);
		measure.setManuallyConfigured(true);
		measure.setClassName(clazz);
		measure.setClassNameMatch(clazzMatch);
		measure.setMethodName(method);
		measure.setMethodNameMatch(methodMatch);
		// matches to measure if method-invocations have any argument-list
		// helpful for any-methodmatch for simple-methods
		measure.setMatchAnyArgument(true);
		return new MeasureReference<MethodMeasure>(measureName, measure);
	}

	/**
	 * Wraps the metric in a bare Measure with no settings beyond the metric itself.
	 */
	private static MeasureReference<?> plainMeasure(MetricReference metricReference, String name) {
		Measure<MeasureConfig> measure = new Measure<MeasureConfig>(metricReference);
		return new MeasureReference<Measure<MeasureConfig>>(name, measure);
	}


	/**
	 * One job attribute measure per BT key, all on the custom BT value metric; createDefaultBts
	 * uses them only for grouping, never as evaluations.
	 */
	private static void addMapReduceBtValueMeasures(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {
		MetricReference metricReference = DefaultMeasuresUtils.getMetric(btEvaluationGroup, customBtValueName, metricGroupFactory);
		
		defaultMeasures.add(nonChartableBtValueMeasure(metricReference, jobNameBtKey, jobNameMeasure));
		defaultMeasures.add(nonChartableBtValueMeasure(metricReference, jobIdBtKey, jobIdMeasure));
		defaultMeasures.add(nonChartableBtValueMeasure(metricReference, userNameBtKey, userNameMeasure));
		defaultMeasures.add(nonChartableBtValueMeasure(metricReference, phaseBtKey, phaseMeasure));
		defaultMeasures.add(nonChartableBtValueMeasure(metricReference, queueBtKey, queueMeasure));
		defaultMeasures.add(nonChartableBtValueMeasure(metricReference, poolBtKey, poolMeasure));
	}

	/**
	 * Same server-side, aggregated, non-user-defined setup as the other BT value helpers, but not
	 * chartable and with no evaluation settings applied.
	 */
	private static MeasureReference<?> nonChartableBtValueMeasure(MetricReference metricReference, String btKey, String name) {

		BtValueMeasure btValueMeasure = new BtValueMeasure(metricReference);
		btValueMeasure.setServiceContext(ServiceContext.SERVER);
		btValueMeasure.setChartable(false);
		btValueMeasure.setAggregated(true);
		btValueMeasure.setApplicationAggregated(true);
		btValueMeasure.setBtKey(btKey);
		btValueMeasure.setUserdefined(false);
		return new MeasureReference<BtValueMeasure>(name, btValueMeasure);
	}

	/**
	 * One counter measure per row of mapReduceCounterTable, all sharing the same custom BT value
	 * metric and the task counter key.
	 */
	private static void addMapReduceCounterMeasures(ArrayList<MeasureReference<?>> defaultMeasures, MetricGroupFactory metricGroupFactory) {

		// Business Transaction Values could be used by map and reduce part...
		MetricReference metricReference = DefaultMeasuresUtils.getMetric(btEvaluationGroup, customBtValueName, metricGroupFactory);

		// A new table row is enough for both creation here and the matching sum evaluation,
		// because configureBtFiltersAndEvals walks the same table.
		for (String[] elem : mapReduceCounterTable)
			defaultMeasures.add(counterMeasure(metricReference, elem[0], elem[1], elem[2]));
	}

	/**
	 * Creates a measure on the task counter bt value that extracts the numeric
	 * value tagged with "group/name".
	 */
	private static MeasureReference<?> counterMeasure(MetricReference btMetricReference, String group, String name, String alias) {
		BtValueMeasure btValueMeasure = new BtValueMeasure(btMetricReference);
		btValueMeasure.setServiceContext(ServiceContext.SERVER);
		btValueMeasure.setChartable(true);
		btValueMeasure.setAggregated(true);
		btValueMeasure.setApplicationAggregated(true);
		btValueMeasure.setBtKey(taskCounterBtKey);
		btValueMeasure.setUserdefined(false);
		// For the first table row the regex is Map-Reduce Framework/Map input records=(.*), and
		// the captured group is evaluated as a number. Group and name are inserted without
		// escaping, so any regex characters in them act as regex syntax.
		btValueMeasure.getMeasureEvaluation().setTaggedRegex(group+"/"+name+"=(.*)");
		btValueMeasure.getMeasureEvaluation().setEvaluation(Measure.Evaluation.numericValue);
		return new MeasureReference<BtValueMeasure>(alias, btValueMeasure);
	}


	/**
	 * Builds two BTs with identical filters and evaluations that differ only in title and
	 * grouping; each goes through init, filters and evaluations, grouping, split by application
	 * and mode all, then build. A NoSuchElementException from any lookup ends the method with a
	 * warning, and if it arises during the second BT the first one has already been built.
	 */
	public static void createDefaultBts(BusinessTransactionBuilder btBuilder, MeasureSubscription measureSubscription) {
		try {
			btBuilder.init(hadoopJobByNameTitle);
			btBuilder.transactionConfig.setDescription(jobByNameDescription);

			configureBtFiltersAndEvals(btBuilder, measureSubscription);

			// mapreduce
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					jobNameMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					userNameMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					phaseMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					poolMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					queueMeasure, measureSubscription)).last();

			btBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
			btBuilder.transactionConfig.setMode(TransactionConfig.Mode.all);
			btBuilder.build();

			// The description and every filter, evaluation and group are set again for the second
			// BT after its own init.
			btBuilder.init(hadoopJobByIdAndNameTitle);
			btBuilder.transactionConfig.setDescription(jobByIdAndNameDescription);
			configureBtFiltersAndEvals(btBuilder, measureSubscription);

			// mapreduce
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					jobIdMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					jobNameMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					userNameMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					phaseMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					poolMeasure, measureSubscription)).last();
			btBuilder.group(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName,
					queueMeasure, measureSubscription)).last();

			btBuilder.transactionConfig.setSplitResultMeasuresByApplication(true);
			btBuilder.transactionConfig.setMode(TransactionConfig.Mode.all);
			btBuilder.build();

		} catch (NoSuchElementException nse) {
			logger.warning("Could not create (all) default BTs for Hadoop Map/Reduce: " + nse.getMessage());
		}
	}

	/**
	 * Adds the six invocation filters, each chained with or(), then sum evaluations for every
	 * method time, PurePath, counter and HDFS measure. Each lookup repeats the group, metric and
	 * measure name the measure was created with in createDefaultMeasures, so a change on one side
	 * alone leaves the lookup unable to find it.
	 */
	private static void configureBtFiltersAndEvals(BusinessTransactionBuilder btBuilder, MeasureSubscription measureSubscription) {

		// mapreduce
		btBuilder.filter(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, methodNameValueKey,
				mapTaskInvocationMeasure, measureSubscription)).last().or();
		btBuilder.filter(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, methodNameValueKey,
				reduceTaskInvocationMeasure, measureSubscription)).last().or();
		btBuilder.filter(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, methodNameValueKey,
				sortAndSpillInvocationMeasure, measureSubscription)).last().or();
		btBuilder.filter(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, methodNameValueKey,
				mapTaskReportInvocationMeasure, measureSubscription)).last().or();
		btBuilder.filter(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, methodNameValueKey,
				reduceTaskReportInvocationMeasure, measureSubscription)).last().or();
		btBuilder.filter(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, methodNameValueKey,
				shuffleInvocationMeasure, measureSubscription)).last().or();

		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(purePathsGroup, purePathResponseTime, totalTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(purePathsGroup, purePathCpuDuration, totalCpuTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(methodsGroup, timeGroup, reduceTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(methodsGroup, timeGroup, mapTotalTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(methodsGroup, timeGroup, mapTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(methodsGroup, timeGroup, shuffleTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(methodsGroup, timeGroup, mapCombineTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(methodsGroup, timeGroup, quickSortTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(methodsGroup, timeGroup, spillExecTimeMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(methodsGroup, timeGroup, mergeTimeMeasure, measureSubscription)).sum();
		// Looks the counters up by the table's third column, which is the name counterMeasure gave
		// each measure.
		for (String[] elem : mapReduceCounterTable)
			btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName, elem[2], measureSubscription)).sum();

		// HDFS bytes read are summed separately for local, rack and remote sources.
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName, hdfsBytesReadLocalMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName, hdfsBytesReadRackMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName, hdfsBytesReadRemoteMeasure, measureSubscription)).sum();

		// HDFS read times are summed with the same local, rack and remote split as the bytes.
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName, hdfsTimeReadingLocalMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName, hdfsTimeReadingRackMeasure, measureSubscription)).sum();
		btBuilder.eval(DefaultMeasuresUtils.getMeasureReference(btEvaluationGroup, customBtValueName, hdfsTimeReadingRemoteMeasure, measureSubscription)).sum();
	}
}
