/*
 * Holds fixed labels, descriptions and lookup tables for metrics, JVM types, memory pools, garbage
 * collectors, measure tags and end-user action markers; it has no methods. The JVM tables are
 * parallel arrays: the first index is a JVM type position taken from JVM_NAMES (0 for Sun/Oracle
 * through 8 for AzulZulu). The per-JVM rows of the pool and collector tables are further indexed
 * by pool or collector position, so one pool or collector is described by reading the same two
 * indices in several arrays. MEMORY_POOL_DISPLAY_NAMES is filled in a static block that runs once
 * when the class is initialised; no shown code reassigns any field afterwards.
 */
package com.dynatrace.diagnostics.core.realtime;

/**
 * Implementing the two interfaces makes any constants they declare reachable through this class's
 * name too, so callers can reach every metric constant through one qualifier.
 */
public class Constants implements MetricGroupIdentifiers, MetricIdentifiers {

	/**
	 * PMI metric names for EJB counters; each String field with a literal value is a Java
	 * compile-time constant, so classes that read it hold its value directly and must be rebuilt
	 * after the text changes.
	 */
	public final static String METRIC_PMI_EJB_ActivateCount = "EJB Activate Count";
	public final static String METRIC_PMI_EJB_PooledCount = "EJB Pooled Count";
	public final static String METRIC_PMI_EJB_ConcurrentLiveCount = "EJB Concurrent Live Count";
	/**
	 * JDBC pool names: an allocation count and a percent-used value are separate metric names, not
	 * two attributes of one metric.
	 */
	public final static String METRIC_PMI_JDBC_ConnectionPoolAllocateCount = "JDBC Connection Pool Allocate Count";
	public final static String METRIC_PMI_JDBC_ConnectionPoolPercentUsed = "JDBC Connection Pool Percent Used";
	/**
	 * JCA and JTA active counts differ only in their first word, so a lookup by name must use the
	 * whole string.
	 */
	public final static String METRIC_PMI_JCA_ActiveCount = "JCA Active Count";
	public final static String METRIC_PMI_JTA_ActiveCount = "JTA Active Count";

	// JMX measure description
	public final static String METRIC_JMX_DESCR = "Measure that captures a specific attribute value of a specific MBean";

	/**
	 * Three hung-thread metrics kept as distinct names: threads declared hung, threads cleared
	 * from hung, and threads hung at the same time.
	 */
	public final static String METRIC_PMI_THREAD_DECLARED_HUNG_COUNT = "Thread Declared Hung Count";
	public final static String METRIC_PMI_THREAD_CLEARED_HUNG_COUNT = "Thread Cleared Hung Count";
	public final static String METRIC_PMI_THREAD_CONCURRENT_HUNG_COUNT = "Thread Concurrent Hung Count";

	/**
	 * JVM types
	 */
	public static final String JVM_NAMES[] = { "Sun/Oracle", "IBM",
			"JRockit", "SAP", "Hewlett-Packard", "Hitachi", "Fujitsu",
			"AzulZing", "AzulZulu" };
	/**
	 * Alternative names per JVM type, aligned with JVM_NAMES by index; only index 0 (Sun/Oracle)
	 * has an entry, the one-element row {"Sun"}, and the other eight slots are null, so a reader
	 * must check a row for null before iterating it or a NullPointerException follows.
	 */
	public static final String JVM_NAMES_COMPATIBLE[][] = { { "Sun" }, null,
			null, null, null, null, null, null, null };
	/**
	 * One hint string per JVM_NAMES entry, in the same order, so JVM_HINTS[7] is the Azul Zing
	 * text and JVM_HINTS[8] the Azul Zulu text; a new JVM type needs a hint at the matching
	 * position.
	 */
	public static final String JVM_HINTS[] = {
			"Select this JVM type if your agent runs on a Sun Microsystems/Oracle Java Virtual Machine",
			"Select this JVM type if your agent runs on an IBM Java Virtual Machine",
			"Select this JVM type if your agent runs on a JRockit Java Virtual Machine",
			"Select this JVM type if your agent runs on a SAP Java Virtual Machine",
			"Select this JVM type if your agent runs on a Hewlett-Packard Java Virtual Machine",
			"Select this JVM type if your agent runs on a Hitachi Java Virtual Machine",
			"Select this JVM type if your agent runs on a Fujitsu Java Virtual Machine",
			"Select this JVM type if your agent runs on an Azul Zing Java Virtual Machine",
			"Select this JVM type if your agent runs on an Azul Zulu Java Virtual Machine" };

	/**
	 * Blank final field: declared without a value and assigned in the static block below; Java
	 * rejects the class unless that block assigns it exactly once. Layout is [jvm][pool][0 = name,
	 * 1 = description], so MEMORY_POOL_DISPLAY_NAMES[1][2][0] is "Java Heap" for IBM and [1][2][1]
	 * its description.
	 */
	public static final String MEMORY_POOL_DISPLAY_NAMES[][][];
	static {
		// A brace initializer is only allowed in a declaration or after new, which is why the
		// table is written as the local t and then assigned to the field. The row order for each
		// JVM defines the pool index that MEMORY_POOL_IS_HEAP_POOL and
		// MEMORY_POOL_USAGE_IS_DEFAULT_POOL use; for Sun/Oracle, Code Cache is 0, Eden Space 1,
		// Perm Gen 4, Metaspace 6 and Compressed class space 7. Rows differ in length (8 for
		// Sun/Oracle, 5 for IBM, 4 for JRockit), so loops must use each row's own length.
		String t[][][] = {
				// Sun/ORACLE
				{
						{ "Code Cache",
								"Provides the memory used for compilation and storage of native code." },
						{ "Eden Space",
								"Memory for most new constructed objects is allocated in this memory pool." },
						{ "Survivor Space",
								"This pool contains objects that have survived Eden space garbage collection. " },
						{ "Tenured Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Perm Gen",
								"A pool containing reflective data of the JVM itself, including class and memory objects" },
						{ "Old Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Metaspace",
								"A pool containing reflective data of the JVM itself, including class and memory objects" },
						{ "Compressed class space",
								"A pool containing compressed class pointers" } },

				// IBM
				{
						{ "Class Storage", "Stores classes loaded by the virtual machine." },
						{ "Miscellaneous non-heap Storage",
								"Pool to store additional data required by the virtual machine." },
						{ "Java Heap", "Pool used to allocate memory for new objects." },
						{ "JIT Code Cache", "Stores code required for JIT compilation." },
						{ "JIT Data Cache", "Stores data required for JIT compilation." },

				},

				// JRockit
				{
						{ "Java Heap", "Pool used for object creation if the virtual machine uses single spaced garbage collection." },
						{ "Nursery", "Pool used for creation of new objects if virtual machine uses generational garbage collection." },
						{ "Old Space", "Pool used to accumulate long-lived objects if virtual machine uses generational garbage collection." },
						{ "Class Memory", "Stores classes loaded by the virtual machine." },
				},

				// SAP
				{
						{ "Code Cache",
								"Provides the memory used for compilation and storage of native code." },
						{ "Eden Space",
								"Memory for most new constructed objects is allocated in this memory pool." },
						{ "Survivor Space",
								"This pool contains objects that have survived Eden space garbage collection. " },
						{ "Tenured Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Perm Gen",
								"A pool containing reflective data of the JVM itself, including class and memory objects" },
						{ "Old Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." } },

				// Hewlett-Packard
				{
						{ "Code Cache",
								"Provides the memory used for compilation and storage of native code." },
						{ "Eden Space",
								"Memory for most new constructed objects is allocated in this memory pool." },
						{ "Survivor Space",
								"This pool contains objects that have survived Eden space garbage collection. " },
						{ "Tenured Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Perm Gen",
								"A pool containing reflective data of the JVM itself, including class and memory objects" },
						{ "Old Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." } },

				// Hitachi
				{
						{ "Code Cache",
								"Provides the memory used for compilation and storage of native code." },
						{ "Eden Space",
								"Memory for most new constructed objects is allocated in this memory pool." },
						{ "Survivor Space",
								"This pool contains objects that have survived Eden space garbage collection. " },
						{ "Tenured Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Perm Gen",
								"A pool containing reflective data of the JVM itself, including class and memory objects" },
						{ "Old Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." } },

				// Fujitsu
				{
						{ "Code Cache",
								"Provides the memory used for compilation and storage of native code." },
						{ "New Gen",
								"Memory for most new constructed objects is allocated in this memory pool." },
						{ "Old Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Perm Gen",
								"A pool containing reflective data of the JVM itself, including class and memory objects." } },

				// AzulZing
				{
						{ "Code Cache",
								"Provides the memory used for compilation and storage of native code." },
						{ "Eden Space",
								"Memory for most new constructed objects is allocated in this memory pool." },
						{ "Survivor Space",
								"This pool contains objects that have survived Eden space garbage collection. " },
						{ "Tenured Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Perm Gen",
								"A pool containing reflective data of the JVM itself, including class and memory objects" },
						{ "Old Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." } },

				// Azul Zulu
				{
						{ "Code Cache",
								"Provides the memory used for compilation and storage of native code." },
						{ "Eden Space",
								"Memory for most new constructed objects is allocated in this memory pool." },
						{ "Survivor Space",
								"This pool contains objects that have survived Eden space garbage collection. " },
						{ "Tenured Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Perm Gen",
								"A pool containing reflective data of the JVM itself, including class and memory objects" },
						{ "Old Gen",
								"This pool contains long-lived objects that survived multiple garbage collections." },
						{ "Metaspace",
								"A pool containing reflective data of the JVM itself, including class and memory objects" },
						{ "Compressed Class Space",
								"A pool containing compressed class pointers" } } };

		// The single assignment of the blank final; after it the field refers to the same array as
		// t, and t goes out of scope when the block ends.
		MEMORY_POOL_DISPLAY_NAMES = t;
	}

	/**
	 * Attribute keys for a pool measure, matched by index with MEMORY_POOL_ATTRIBUTE_HINTS: 0
	 * "used", 1 "max", 2 "committed", 3 "percent".
	 */
	public static final String MEMORY_POOL_ATTRIBUTE[] = { "used", "max",
			"committed", "percent" };
	/**
	 * Hints in the same order as MEMORY_POOL_ATTRIBUTE; for example MEMORY_POOL_ATTRIBUTE_HINTS[3]
	 * explains "percent" as the used share of the pool, at most 100%.
	 */
	public static final String MEMORY_POOL_ATTRIBUTE_HINTS[] = {
			"Amount of memory currently used in this pool",
			"Maximal amount of memory assigned to this pool",
			"Amount of memory currently committed to this pool",
			"Percentage of used memory in pool. (Max is 100%)" };

	/**
	 * Heap membership flag per pool, indexed [jvm][pool] in the order of the
	 * MEMORY_POOL_DISPLAY_NAMES rows. For Sun/Oracle the eight flags read: Code Cache false; Eden
	 * Space, Survivor Space and Tenured Gen true; Perm Gen false; Old Gen true; Metaspace and
	 * Compressed class space false. For IBM only index 2, "Java Heap", is true.
	 */
	public static final boolean MEMORY_POOL_IS_HEAP_POOL[][] = {

			// Sun / Oracle

			{ false, true, true, true, false, true, false, false },

			// IBM

			{ false, false, true, false, false },

			// JRockit
			
			{true,true,true,false},


			// SAP

			{ false, true, true, true, false, true },

			// Hewlett-Packard

			{ false, true, true, true, false, true },

			// Hitachi

			{ false, true, true, true, false, true },

			// Fujitsu

			{ false, true, true, true, false, true },

			// Azul Zing

			{ false, true, true, false },

			// Azul Zulu

			{ false, true, true, true, false, true, false, false }

	};

	/**
	 * Default-pool flag, indexed [jvm][pool] like MEMORY_POOL_IS_HEAP_POOL but set independently
	 * of it: for Sun/Oracle, Perm Gen (index 4) and Metaspace (index 6) are default pools yet not
	 * heap pools, while Code Cache (index 0) is neither. For IBM the row equals its heap row, with
	 * only "Java Heap" set.
	 */
	public static final boolean MEMORY_POOL_USAGE_IS_DEFAULT_POOL[][] = {

			// Sun / Oracle

			{ false, true, true, true, true, true, true, true },

			// IBM

			{ false, false, true, false, false }, 

			// JRockit

			{true,true,true,false},

			// SAP

			{false, true, true, true, true, true},

			// Hewlett-Packard

			{ false, true, true, true, true, true },

			// Hitachi

			{ false, true, true, true, true, true },

			// Fujitsu

			{ false, true, true, true, true, true },

			// Azul Zing

			{ false, true, true, true }, 
			
			// Azul Zulu

			{ false, true, true, true, true, true, true, true },

	};

	/**
	 * Collector names and descriptions laid out as [jvm][collector][0 = name, 1 = description];
	 * the first index follows JVM_NAMES order, so row 0, labelled HotSpot, sits at the Sun/Oracle
	 * position. A collector's position inside its row is the index
	 * GARBAGE_COLLECTION_IS_DEFAULT_GC and GARBAGE_COLLECTION_IS_YOUNG_GEN read; for example row 0
	 * index 6 is "G1 Young" and index 7 "G1 Old". Row lengths vary (8 for row 0, 3 for IBM, 4 for
	 * JRockit).
	 */
	public static final String GARBAGE_COLLECTION_DISPLAY_NAMES[][][] = {

			// HotSpot

			{

			{ "Mark Sweep Compact (major)",
					"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
					{ "Copy (minor)",
							"The Copy collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." },
							{ "Concurrent Mark Sweep (major)",
									"Reduces the stop time of the JVM required during a major collection. The JVM is stopped for a period at the beginning of the collection and in the middle of the collection. The remaining collection is performed concurrently to other JVM activities." },
									{ "New Parallel Copy (minor)",
											"Uses multiple parallel threads to perform minor collections. Sun recommends to use this collector if the JVM runs on more than two processors." },
					{ "PS Mark Sweep (major)",
							"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
					{ "PS Scavenge (minor)",
							"The Scavenge collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." },
					{ "G1 Young", "The Young Generation Collector of the Garbage First (G1) Collection Strategy." },
					{ "G1 Old", "The Old Generation Collector of the Garbage First (G1) Collection Strategy." } }, 

					


					// IBM

					{
							{"J9 Garbage Collector", "Based on mark-sweep-compact algorithm, mark and sweep phases can run concurrently to application threads. Can be configured for single and multiple generational collection. Available on WebSphere version 7 and lower"},
							{"Mark Sweep Compact (major)", "The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection. Available on WebSphere version 8 and higher" },
							{"Copy (minor)", "The Copy collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections. Available on WebSphere version 8 and higher"}
					}, 

					// JRockit

					{
						{"Mark and Sweep", "A mark and sweep garbage collector which can be configured to use single space " +
								"or generational collection strategiy. Further it can be configured to run concurrent to other threads " +
								"of the JVM or to run multiple parallel collector threads while all other threads of the JVM are stopped."}, 
								{"Dynamic", "Default JRockit grabage collector. Uses heuristics to dynamically switch between single and multiple generational collection."}, 
								{"Optimized Young", "A generational garbage collector optimized for collecting the young generation."}, 
								{"Optimized Old", "A generational garbage collector optimized for collecting the old generation."}, 
								},

								// Sap

								{

								{ "Mark Sweep Compact (major)",
										"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
										{ "Copy (minor)",
												"The Copy collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." },
												{ "Concurrent Mark Sweep (major)",
									"Reduces the stop time of the JVM required during a major collection. The JVM is stopped for a period at the beginning of the collection and in the middle of the collection. The remaining collection is performed concurrently to other JVM activities." },
													{ "New Parallel Copy (minor)",
															"Uses multiple parallel threads to perform minor collections. Sun recommends to use this collector if the JVM runs on more than two processors." },
									{ "PS Mark Sweep (major)",
										"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
									{ "PS Scavenge (minor)",
										"The Scavenge collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." }
												},

					// Hewlett-Packard

					{

					{ "Mark Sweep Compact (major)",
								"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
						{ "Copy (minor)",
								"The Copy collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." },
							{ "Concurrent Mark Sweep (major)",
									"Reduces the stop time of the JVM required during a major collection. The JVM is stopped for a period at the beginning of the collection and in the middle of the collection. The remaining collection is performed concurrently to other JVM activities." },
								{ "New Parallel Copy (minor)",
										"Uses multiple parallel threads to perform minor collections. Sun recommends to use this collector if the JVM runs on more than two processors." },
									{ "PS Mark Sweep (major)",
										"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
									{ "PS Scavenge (minor)",
										"The Scavenge collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." }
					},

					// Hitachi
					{

					{ "Mark Sweep Compact (major)",
							"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
							{ "Copy (minor)",
									"The Copy collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." },
									{ "Concurrent Mark Sweep (major)",
											"Reduces the stop time of the JVM required during a major collection. The JVM is stopped for a period at the beginning of the collection and in the middle of the collection. The remaining collection is performed concurrently to other JVM activities." },
											{ "New Parallel Copy (minor)",
													"Uses multiple parallel threads to perform minor collections. Sun recommends to use this collector if the JVM runs on more than two processors." },
													{ "PS Mark Sweep (major)",
										"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
													{ "PS Scavenge (minor)",
										"The Scavenge collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." }
					},

					// Fujitsu

					{
							{ "GPGC New", "The GPGC New is a pausless collector, optimized for collecting the new generation. The whole collection is performed concurrently to other JVM activities." },
							{ "GPGC Old",
									"The GPGC Old is a pausless collector, optimized for collecting the old generation. The whole collection is performed concurrently to other JVM activities." }
					},

					// Azul Zing

					{
						{ "Mark Sweep Compact (major)",
							"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
							{ "Copy (minor)",
								"The Copy collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." },
							{ "Concurrent Mark Sweep (major)",
								"Reduces the stop time of the JVM required during a major collection. The JVM is stopped for a period at the beginning of the collection and in the middle of the collection. The remaining collection is performed concurrently to other JVM activities." },
							{ "New Parallel Copy (minor)",
								"Uses multiple parallel threads to perform minor collections. Sun recommends to use this collector if the JVM runs on more than two processors." },
							{ "PS Mark Sweep (major)",
								"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
							{ "PS Scavenge (minor)",
								"The Scavenge collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." } 
					},

					// Azul Zulu

					{
						{ "Mark Sweep Compact (major)",
							"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
							{ "Copy (minor)",
								"The Copy collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." },
							{ "Concurrent Mark Sweep (major)",
								"Reduces the stop time of the JVM required during a major collection. The JVM is stopped for a period at the beginning of the collection and in the middle of the collection. The remaining collection is performed concurrently to other JVM activities." },
							{ "New Parallel Copy (minor)",
								"Uses multiple parallel threads to perform minor collections. Sun recommends to use this collector if the JVM runs on more than two processors." },
							{ "PS Mark Sweep (major)",
								"The Mark Sweep Compact collector operates on all heap memory pools and stops all other activities of the JVM during collection." },
							{ "PS Scavenge (minor)",
								"The Scavenge collector copies objects from the young generation to the old generation. The JVM is not stopped during copy collections." },
							{ "G1 Young", "The Young Generation Collector of the Garbage First (G1) Collection Strategy." },
							{ "G1 Old", "The Old Generation Collector of the Garbage First (G1) Collection Strategy." } 

					} };

	/**
	 * Default flag per collector, indexed [jvm][collector] like GARBAGE_COLLECTION_DISPLAY_NAMES;
	 * every value in the table is true, so a collector that must not be a default needs false at
	 * its own [jvm][collector] position.
	 */
	public static final boolean GARBAGE_COLLECTION_IS_DEFAULT_GC[][] = {

			// HotSpot

			{

					true, true, true, true, true, true, true, true },

					// IBM

					{ true, true, true }, 

					// JRockit
					
					{ true, true, true, true },

					// SAP

					{ true, true, true, true, true, true },

					// Hewlett-Packard

					{ true, true, true, true, true, true },

					// Hitachi

					{ true, true, true, true, true, true },

					// Fujitsu

					{ true, true, true, true, true, true },

					// AzulZing

					{ true, true },
					
					// Azul Zulu

					{ true, true, true, true, true, true, true, true }, };

					/**
					 * Young-generation flag per collector, indexed like
					 * GARBAGE_COLLECTION_DISPLAY_NAMES. Row 0 reads Mark Sweep Compact false, Copy
					 * true, Concurrent Mark Sweep false, New Parallel Copy true, PS Mark Sweep
					 * false, PS Scavenge true, G1 Young true, G1 Old false, which lines up with
					 * the (minor) and (major) suffixes in those names. For IBM, index 0 "J9
					 * Garbage Collector" is marked true.
					 */
					public static final boolean GARBAGE_COLLECTION_IS_YOUNG_GEN[][] = {

			// HotSpot

			{
								false, true, false, true, false, true, true, false },

								// IBM

								{ true, false, true }, 

								// JRockit
								
								{ false, true, true, false },

								// SAP

								{ false, true, false, true, false, true },

								// Hewlett-Packard

								{ false, true, false, true, false, true },

								// Hitachi

								{ false, true, false, true, false, true },

								// Fujitsu

								{ false, true, false, true, false, true },

								// AzulZing

								{ true, false },

								// Zulu 

								{ false, true, false, true, false, true, true, false },

							};

						public final static String CRITERIA_ALL = "";
						
	       

						/**
						 * Names carrying the _COMPATIBLE suffix: two servlet attribute values and
						 * three per-sample-interval values for process CPU time, GC activations
						 * and GC collection time.
						 */
						public final static String WEBREQUEST_METRIC_REQUEST_ATTRIBUTE_VALUE_COMPATIBLE = "Servlet Request Attribute Value";
						public final static String WEBREQUEST_METRIC_CONTEXT_ATTRIBUTE_VALUE_COMPATIBLE = "Servlet Context Attribute Value";
						public final static String METRIC_CPU_PROCESS_TIME_COMPATIBLE = "CPU Process Time per sample interval";
						public final static String METRIC_TOTAL_GC_ACTIVATIONS_COMPATIBLE = "Total GC Activations per sample interval";
						public final static String METRIC_TOTAL_GC_COLLECTION_COMPATIBLE = "Total GC Collection Time per sample interval";

						/**
						 * Windows Performance Data Metrics
						 */
						public final static String METRIC_WINDOWS_PERF_PROCESSOR_TIME = "Processor Time";
						/**
						 * User time and idle time are separate metric names next to the overall
						 * processor time, so each is looked up by its own string.
						 */
						public final static String METRIC_WINDOWS_PERF_USER_TIME = "User Time";
						public final static String METRIC_WINDOWS_PERF_IDLE_TIME = "Idle Time";
						public final static String METRIC_WINDOWS_PERF_FREE_MEMORY = "Free Memory";

						// compatible metric names
						public final static String DTD_SERVER_SKIPPED_EVENTS_PER_INTERVAL_COMPATIBLE = "Skipped Events per Interval";
						/**
						 * Counts skipped PurePaths per interval, next to the skipped-events name
						 * above; both end in "per Interval".
						 */
						public final static String DTD_SERVER_COMMUNICATION_SKIPPED_EXECPATHS_COMPATIBLE = "Skipped PurePaths per Interval";

						// Instrumentor Metric Names
						public static final String INSTRUMENTOR_TIME_COMPATIBLE = "Instrumentor Response Time";

						// Ambient sampling
						public final static String SERVER_PERFORMANCE_AMBIENT_SAMPLING_TIME = "Ambient Sampling Run Duration";

						// nodeSampling
						public final static String SERVER_PERFORMANCE_TRANSACTION_SAMPLING_THREADS = "Transactions per Auto Sensor Run";

						// timed transaction sampling
						public final static String SERVER_PERFORMANCE_SAMPLING_THREAD_CPU_TIME = "Auto Sensor CPU Time";
						/**
						 * Two auto sensor metrics with distinct names: CPU time used by sampling
						 * threads and time they spent suspended.
						 */
						public final static String SERVER_PERFORMANCE_SAMPLING_THREAD_SUSPENSION_TIME = "Auto Sensor Suspension Duration";

						/**
						 * Tags
						 */
						public static final String TAG_KEY_CONFIGURATION_DYNAMIC = "conf_dyn";
						/**
						 * Short lowercase codes, unlike the spaced display keys further down;
						 * TAG_KEY_CONFIGURATION_DYNAMIC and TAG_KEY_PMI_SUB_MODULE are keys, while
						 * TAG_VALUE_PMI_LEAF_MODULES_ONLY is a value.
						 */
						public static final String TAG_VALUE_PMI_LEAF_MODULES_ONLY = "leaf_only";
						public static final String TAG_KEY_PMI_SUB_MODULE = "pmi_submodule";
						/**
						 * The separator is a single newline character; when a path is split on it,
						 * a segment that itself held a line break would come back as two segments.
						 */
						public static final String PMI_MODULE_PATH_SEPARATOR = "\n";

						public static final String TAG_KEY_MOBILE_TAG = "MT";
						
						/**
						 * A description text rather than a metric name: it counts PurePaths whose
						 * first node threw, meaning the exception left the PurePath unhandled.
						 */
						public final static String PUREPATH_DESCR_ENTRY_POINT_THROWN_EXCEPTION_COUNT = "The number of PurePaths where the entry points (first nodes) have thrown an exception. So the exception was not handled within the PurePath.";

						/**
						 * Every end-user action marker here starts and ends with an underscore,
						 * for example "_load_", "_rv_" and "_endVisit_".
						 */
						public final static String ENDUSER_ACTION_TYPE_LOAD = "_load_";
						public final static String ENDUSER_ACTION_TYPE_LOG = "_log_";
						public final static String ENDUSER_ACTION_TYPE_WARNING = "_warning_";
						public final static String ENDUSER_ACTION_TYPE_ERROR = "_error_";
						/**
						 * "_rv_" and "_rs_" are the value and string action types; the short forms
						 * differ from the spelled-out words used by load, log, warning and error.
						 */
						public final static String ENDUSER_ACTION_TYPE_VALUE = "_rv_";
						public final static String ENDUSER_ACTION_TYPE_STRING = "_rs_";
						/**
						 * Refers to ENDUSER_ACTION_TYPE_LOAD, so the load action name and load
						 * action type are the same string "_load_"; changing the type constant
						 * changes both, and the field stays a compile-time constant.
						 */
						public final static String ENDUSER_ACTION_NAME_LOAD = ENDUSER_ACTION_TYPE_LOAD;
						/**
						 * Unlike load, the onload and time-to-first-byte names have no matching
						 * type constant; their values are "_onload_" and "_ttfb_".
						 */
						public final static String ENDUSER_ACTION_NAME_ONLOAD = "_onload_";
						public final static String ENDUSER_ACTION_NAME_TIME_TO_FIRST_BYTE = "_ttfb_";
						/**
						 * Media types "_video_" and "_audio_" follow the same underscore-wrapped
						 * form as the types above.
						 */
						public final static String ENDUSER_ACTION_TYPE_VIDEO = "_video_";
						public final static String ENDUSER_ACTION_TYPE_AUDIO = "_audio_";
						/**
						 * Type marker for a web request not linked to another action, and the
						 * marker for the end of a visit; "_endVisit_" is the only marker with an
						 * uppercase letter.
						 */
						public final static String ENDUSER_ACTION_TYPE_UNLINKED_WEBREQUEST = "_unlinkedwr_";
						public final static String ENDUSER_ACTION_TYPE_END_VISIT = "_endVisit_";
						
						/**
						 * Display-style tag keys with capitals and spaces, in contrast to short
						 * codes such as "conf_dyn" above.
						 */
						public final static String TAG_KEY_PROFILE_NAME = "Profile Name";
						public final static String TAG_KEY_BT_NAME= "BT Name";
						public final static String TAG_KEY_THREAD_NAME = "Thread Name";
						/**
						 * Topic, Context and Channel are keys whose values are the
						 * TAG_VALUE_MEASURE_TOPIC_, _CONTEXT_ and _CHANNEL_ constants below.
						 */
						public final static String TAG_KEY_TOPIC = "Topic";
						public final static String TAG_KEY_CONTEXT = "Context";
						public final static String TAG_KEY_CHANNEL = "Channel";
						
						/**
						 * Lowercase tag keys for host measures on network interfaces and disks.
						 */
						public final static String TAG_KEY_HOST_MEASURE_NETWORK = "nic";
						public final static String TAG_KEY_HOST_MEASURE_DISK = "disk";
						
						/**
						 * Tag key for memory pool usage measures, spelled in lowercase like the
						 * host keys.
						 */
						public final static String TAG_KEY_MEMORY_POOL_USAGE_MEASURE_POOL = "pool";
			
						/**
						 * This key contains a space, unlike the single-word host and pool keys
						 * above.
						 */
						public final static String TAG_KEY_GARBAGE_COLLECTION_MEASURE = "garbage collector";
						
						/**
						 * Five Topic values; the last, "Unknown", is a value in its own right next
						 * to the four named topics.
						 */
						public final static String TAG_VALUE_MEASURE_TOPIC_UEM = "User Experience Management";
						public final static String TAG_VALUE_MEASURE_TOPIC_SERVE_SIDE = "Server Side Performance";
						public final static String TAG_VALUE_MEASURE_TOPIC_MONITOR = "Monitors";
						public final static String TAG_VALUE_MEASURE_TOPIC_BROWSER = "Browser Side Performance";
						public final static String TAG_VALUE_MEASURE_TOPIC_UNKNOWN = "Unknown";
			
			
						/**
						 * Context values are short forms: "UEM" here, while the Topic value for
						 * the same area is the spelled-out "User Experience Management".
						 */
						public final static String TAG_VALUE_MEASURE_CONTEXT_UEM = "UEM";
						public final static String TAG_VALUE_MEASURE_CONTEXT_SERVER = "Server";
			
						/**
						 * Channel values: "Web" and "Mobile".
						 */
						public final static String TAG_VALUE_MEASURE_CHANNEL_WEB = "Web";
						public final static String TAG_VALUE_MEASURE_CHANNEL_MOBILE = "Mobile";
						
						/**
						 * Label for a mobile device; it begins with the same word as the Mobile
						 * channel value but is a separate string.
						 */
						public final static String BROWSER_MOBILE_DEVICE = "Mobile Device";
						
	                    /**
	                     * Group name, kept with the other labels as a compile-time constant.
	                     */
	                    public final static String DB_PERFORMANCE_ANALYZER_GROUP = "Database Performance";
						
}
