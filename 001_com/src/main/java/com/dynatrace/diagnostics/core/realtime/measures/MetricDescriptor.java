/*
 * Holds a fixed catalogue of metric descriptors and a static two-level registry for finding them
 * again. Each descriptor pairs a group key and a metric key with a display name, description,
 * metric type, unit, aggregation type and delta flag, plus an optional internal id and list of
 * splitting names. During class initialization the nested builder checks each database, process
 * and frontend entry and registers it as it is built, so the registry fills while the static
 * arrays are created in declaration order. The host-performance and web-server arrays call the
 * constructor directly and are never passed to register. Callers then resolve a descriptor with
 * get, either from a group key and metric key or from a metric reference.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.MetricDescriptions;
import com.dynatrace.diagnostics.core.realtime.MetricDisplayNames;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.ui.DisplayableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Instances hold values and offer only accessors. Within the registry a descriptor is identified
 * by its group key together with its metric key, so the same metric key may appear under several
 * groups.
 */
public class MetricDescriptor implements DisplayableObject {

	/**
	 * Maps each group key to a map of metric key to descriptor. It must stay declared above the
	 * static arrays: static fields initialize in textual order, and every builder build() inside
	 * those array initializers calls register. If this line moved below them, register would read
	 * a still-null map and class initialization would fail.
	 */
	private static final Map<String, Map<String, MetricDescriptor>> registry = New.HashMap();

	/**
	 * Key of the metric inside its group; together with metricGroupKeyId it forms the pair that
	 * register stores and get looks up.
	 */
	protected String keyId;
	/**
	 * Key of the group this metric belongs to; register uses it to pick or create the inner map.
	 */
	protected String metricGroupKeyId;
	/**
	 * Every entry in the catalogue uses the runtime type; it is only stored and returned here.
	 */
	protected MetricInterface.Type type;
	protected Unit unit;
	protected String description;
	/**
	 * Aggregation chosen per entry, for example avg for most rates, max for the session counts of
	 * one database group and the web-server connection gauges, last for the current CPU load of a
	 * process.
	 */
	protected AggrType aggregationType;
	/**
	 * Set per entry and returned unchanged by isDelta; nothing else in this class reads it.
	 */
	protected boolean isDelta;
	/**
	 * Private, unlike the other fields, and with no setter, so it is fixed by the constructor;
	 * subclasses see it only through getDisplayName.
	 */
	private String displayName;
	/**
	 * -1 marks that no internal id was assigned; only builder entries chained with
	 * withInternalMetricId, here the process metrics with ids 0 to 14, 17 and 18, get a
	 * non-negative value.
	 */
	protected int internalMetricId = -1;
	/**
	 * Starts as an empty list for each instance, so getSplittings returns an empty list rather
	 * than null unless setSplittings replaces it; the builder replaces it only when splitting
	 * names were supplied.
	 */
	protected List<String> splittings = new ArrayList();
	
	/**
	 * Host-level entries in the group "Host Performance", made with the public constructor rather
	 * than the builder, so none of them goes into the registry. For example, get("Host
	 * Performance", "System Load") returns null. Their internal id stays -1 and their splittings
	 * stay empty.
	 */
	static final MetricDescriptor[] hostPerformanceMetrics = new MetricDescriptor[] {
	  new MetricDescriptor("Host Performance", "System Load", MetricDisplayNames.HOSTPERF_LOAD, MetricDescriptions.HOSTPERF_LOAD, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "CPU Idle Time", MetricDisplayNames.HOSTPERF_CPU_IDLE, MetricDescriptions.HOSTPERF_CPU_IDLE, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "CPU Total Time", MetricDisplayNames.HOSTPERF_CPU_TOTAL, MetricDescriptions.HOSTPERF_CPU_TOTAL, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "CPU User Time", MetricDisplayNames.HOSTPERF_CPU_USER, MetricDescriptions.HOSTPERF_CPU_USER, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false), 
	  new MetricDescriptor("Host Performance", "CPU Other Time", MetricDisplayNames.HOSTPERF_CPU_OTHER, MetricDescriptions.HOSTPERF_CPU_OTHER, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false), 
	  new MetricDescriptor("Host Performance", "CPU System Time", MetricDisplayNames.HOSTPERF_CPU_SYSTEM, MetricDescriptions.HOSTPERF_CPU_SYSTEM, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "CPU I/O Wait Time", MetricDisplayNames.HOSTPERF_CPU_IO_WAIT, MetricDescriptions.HOSTPERF_CPU_IO_WAIT, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Network Bytes Received per Second", MetricDisplayNames.HOSTPERF_NETWORK_BYTES_RECEIVED, MetricDescriptions.HOSTPERF_NETWORK_BYTES_RECEIVED, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, true),
	  new MetricDescriptor("Host Performance", "Network Bytes Sent per Second", MetricDisplayNames.HOSTPERF_NETWORK_BYTES_SENT, MetricDescriptions.HOSTPERF_NETWORK_BYTES_SENT, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, true),
	  new MetricDescriptor("Host Performance", "Memory Available", MetricDisplayNames.HOSTPERF_MEMORY_AVAILABLE, MetricDescriptions.HOSTPERF_MEMORY_AVAILABLE, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Memory Utilization", MetricDisplayNames.HOSTPERF_MEMORY_UTILIZATION, MetricDescriptions.HOSTPERF_MEMORY_UTILIZATION, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Memory Used", MetricDisplayNames.HOSTPERF_MEMORY_USED, MetricDescriptions.HOSTPERF_MEMORY_USED, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Memory Usable", MetricDisplayNames.HOSTPERF_MEMORY_USABLE, MetricDescriptions.HOSTPERF_MEMORY_USABLE, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Page Faults per Second", MetricDisplayNames.HOSTPERF_PAGE_FAULTS, MetricDescriptions.HOSTPERF_PAGE_FAULTS, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true),
	  new MetricDescriptor("Host Performance", "Swap Free", MetricDisplayNames.HOSTPERF_SWAP_FREE, MetricDescriptions.HOSTPERF_SWAP_FREE, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Swap Used", MetricDisplayNames.HOSTPERF_SWAP_USED, MetricDescriptions.HOSTPERF_SWAP_USED, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Disk Storage Available", MetricDisplayNames.HOSTPERF_DISK_AVAILABLE, MetricDescriptions.HOSTPERF_DISK_AVAILABLE, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Disk Storage Utilization", MetricDisplayNames.HOSTPERF_DISK_UTILIZATION, MetricDescriptions.HOSTPERF_DISK_UTILIZATION, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Disk Storage Used", MetricDisplayNames.HOSTPERF_DISK_USED, MetricDescriptions.HOSTPERF_DISK_USED, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Disk Storage Usable", MetricDisplayNames.HOSTPERF_DISK_USABLE, MetricDescriptions.HOSTPERF_DISK_USABLE, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, false),
	  new MetricDescriptor("Host Performance", "Disk I/O Bytes Written per Second", MetricDisplayNames.HOSTPERF_DISKIO_BYTES_WRITE, MetricDescriptions.HOSTPERF_DISKIO_BYTES_WRITE, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, true),
	  new MetricDescriptor("Host Performance", "Disk I/O Bytes Read per Second", MetricDisplayNames.HOSTPERF_DISKIO_BYTES_READ, MetricDescriptions.HOSTPERF_DISKIO_BYTES_READ, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, true),
	  new MetricDescriptor("Host Performance", "Disk I/O Write Operations per Second", MetricDisplayNames.HOSTPERF_DISKIO_WRITES, MetricDescriptions.HOSTPERF_DISKIO_WRITES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true),
	  new MetricDescriptor("Host Performance", "Disk I/O Read Operations per Second", MetricDisplayNames.HOSTPERF_DISKIO_READS, MetricDescriptions.HOSTPERF_DISKIO_READS, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true),
	};

	/**
	 * Each entry passes through the builder, so it is null-checked and registered while the array
	 * is being filled. Keys only need to be unique within a group: "Non DB CPU usage" and "Total
	 * wait time per sec" appear here and in the next group without conflict. A second "CPU idle"
	 * under this same group key would throw IllegalStateException and abort class initialization.
	 */
	static final MetricDescriptor[] oracleDatabaseMetrics = new MetricDescriptor[] {
		new MetricDescriptorBuilder("Oracle Database performance", "Background CPU usage", MetricDisplayNames.DB_ORACLE_BACKGROUND_CPU_USAGE, MetricDescriptions.DB_ORACLE_BACKGROUND_CPU_USAGE, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "CPU idle", MetricDisplayNames.DB_ORACLE_CPU_IDLE, MetricDescriptions.DB_ORACLE_CPU_IDLE, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "Non DB CPU usage", MetricDisplayNames.DB_ORACLE_CPU_OTHER_PROCESSES, MetricDescriptions.DB_ORACLE_CPU_OTHER_PROCESSES, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "Foreground CPU usage", MetricDisplayNames.DB_ORACLE_FOREGROUND_CPU_USAGE, MetricDescriptions.DB_ORACLE_FOREGROUND_CPU_USAGE, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "User calls count", MetricDisplayNames.DB_ORACLE_USER_CALLS_COUNT, MetricDescriptions.DB_ORACLE_USER_CALLS_COUNT, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "Sql execute time", MetricDisplayNames.DB_ORACLE_TIMESPENT_SQL_EXEC_TIME, MetricDescriptions.DB_ORACLE_TIMESPENT_SQL_EXEC_TIME, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "Time spent on other activities", MetricDisplayNames.DB_ORACLE_TIMESPENT_OTHER, MetricDescriptions.DB_ORACLE_TIMESPENT_OTHER, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "PL/SQL execute elapsed time", MetricDisplayNames.DB_ORACLE_TIMESPENT_PLSQL_EXEC_TIME, MetricDescriptions.DB_ORACLE_TIMESPENT_PLSQL_EXEC_TIME, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "Connection management", MetricDisplayNames.DB_ORACLE_TIMESPENT_CONNECTION_MANAGEMENT_TIME, MetricDescriptions.DB_ORACLE_TIMESPENT_CONNECTION_MANAGEMENT_TIME, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "SQL parse time", MetricDisplayNames.DB_ORACLE_TIMESPENT_SQL_PARSE_TIME, MetricDescriptions.DB_ORACLE_TIMESPENT_SQL_PARSE_TIME, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "physical read total bytes", MetricDisplayNames.DB_ORACLE_PHYSICAL_READ_BYTES, MetricDescriptions.DB_ORACLE_PHYSICAL_READ_BYTES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "physical write total bytes", MetricDisplayNames.DB_ORACLE_PHYSICAL_WRITE_BYTES, MetricDescriptions.DB_ORACLE_PHYSICAL_WRITE_BYTES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "active session count", MetricDisplayNames.DB_ORACLE_SESSION_COUNT_ACTIVE, MetricDescriptions.DB_ORACLE_SESSION_COUNT_ACTIVE, MetricInterface.Type.runtime, Unit.number, AggrType.max, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "all sessions count", MetricDisplayNames.DB_ORACLE_SESSION_COUNT_ALL, MetricDescriptions.DB_ORACLE_SESSION_COUNT_ALL, MetricInterface.Type.runtime, Unit.number, AggrType.max, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "Total wait time per sec", MetricDisplayNames.DB_ORACLE_TOTAL_WAIT_TIME_PER_SEC, MetricDescriptions.DB_ORACLE_TOTAL_WAIT_TIME_PER_SEC, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("Oracle Database performance", "Connected Nodes", MetricDisplayNames.DB_ORACLE_CLUSTER_CONNECTED_NODES, MetricDescriptions.DB_ORACLE_CLUSTER_CONNECTED_NODES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false).build(),	
		new MetricDescriptorBuilder("Oracle Database performance", "Configured Nodes", MetricDisplayNames.DB_ORACLE_CLUSTER_CONFIGURED_NODES, MetricDescriptions.DB_ORACLE_CLUSTER_CONFIGURED_NODES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false).build(),
	};
	
	/**
	 * Registered through the builder like the previous array. Its group key differs, so metric
	 * keys shared with that array, such as "all sessions count", do not collide. The session
	 * counts here use sum aggregation where the previous group used max.
	 */
	static final MetricDescriptor[] sqlServerDatabaseMetrics = new MetricDescriptor[] {
		new MetricDescriptorBuilder("SQL Server Database performance", "Db CPU idle", MetricDisplayNames.DB_SQLSERVER_CPU_IDLE, MetricDescriptions.DB_SQLSERVER_CPU_IDLE, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "Non DB CPU usage", MetricDisplayNames.DB_SQLSERVER_CPU_OTHER_PROCESSES, MetricDescriptions.DB_SQLSERVER_CPU_OTHER_PROCESSES, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "Db CPU usage", MetricDisplayNames.DB_SQLSERVER_CPU_USAGE, MetricDescriptions.DB_SQLSERVER_CPU_USAGE, MetricInterface.Type.runtime, Unit.percent, AggrType.avg, true).build(),
		
		new MetricDescriptorBuilder("SQL Server Database performance", "Batch requests per second", MetricDisplayNames.DB_SQLSERVER_USER_CALLS_COUNT, MetricDescriptions.DB_SQLSERVER_USER_CALLS_COUNT, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "Number of bytes read issued per second  on the files", MetricDisplayNames.DB_SQLSERVER_DISK_BYTES_READ, MetricDescriptions.DB_SQLSERVER_DISK_BYTES_READ, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "Number of bytes written per second issued on the files", MetricDisplayNames.DB_SQLSERVER_DISK_BYTES_WRITTEN, MetricDescriptions.DB_SQLSERVER_DISK_BYTES_WRITTEN, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "running session count", MetricDisplayNames.DB_SQLSERVER_SESSION_COUNT_RUNNING, MetricDescriptions.DB_SQLSERVER_SESSION_COUNT_RUNNING, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "all sessions count", MetricDisplayNames.DB_SQLSERVER_SESSION_COUNT_ALL, MetricDescriptions.DB_SQLSERVER_SESSION_COUNT_ALL, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).build(),
		
		new MetricDescriptorBuilder("SQL Server Database performance", "SQL Compilations per sec", MetricDisplayNames.DB_SQLSERVER_SQL_COMPILATIONS_PER_SEC, MetricDescriptions.DB_SQLSERVER_SQL_COMPILATIONS_PER_SEC, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "SQL Re-Compilations per sec", MetricDisplayNames.DB_SQLSERVER_SQL_RECOMPILATIONS_PER_SEC, MetricDescriptions.DB_SQLSERVER_SQL_RECOMPILATIONS_PER_SEC, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "Total wait time per sec", MetricDisplayNames.DB_SQLSERVER_TOTAL_WAIT_TIME_PER_SEC, MetricDescriptions.DB_SQLSERVER_TOTAL_WAIT_TIME_PER_SEC, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		
		new MetricDescriptorBuilder("SQL Server Database performance", "General Statistics - Processes Blocked", MetricDisplayNames.DB_SQLSERVER_GENERAL_STATS_PROCESSES_BLOCKED, MetricDescriptions.DB_SQLSERVER_GENERAL_STATS_PROCESSES_BLOCKED, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "Locks - Lock Wait Time (ms)", MetricDisplayNames.DB_SQLSERVER_LOCKS_LOCK_WAIT_TIME, MetricDescriptions.DB_SQLSERVER_LOCKS_LOCK_WAIT_TIME, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).build(),
		new MetricDescriptorBuilder("SQL Server Database performance", "Locks - Number of Deadlocks/sec", MetricDisplayNames.DB_SQLSERVER_LOCKS_DEADLOCKS_PER_SEC, MetricDescriptions.DB_SQLSERVER_LOCKS_DEADLOCKS_PER_SEC, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build()
	};
	
	/**
	 * Registered through the builder. Aggregation and the delta flag are chosen per entry: the
	 * session counts use sum with the flag false, while the per-second query counts use avg with
	 * the flag true.
	 */
	static final MetricDescriptor[] mySqlDatabaseMetrics = new MetricDescriptor[] {
		new MetricDescriptorBuilder("MySQL Database performance", "Bytes read from files", MetricDisplayNames.DB_MYSQL_FILES_READ_BYTES, MetricDescriptions.DB_MYSQL_FILES_READ_BYTES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "Bytes written to files", MetricDisplayNames.DB_MYSQL_FILES_WRITE_BYTES, MetricDescriptions.DB_MYSQL_FILES_WRITE_BYTES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		
		new MetricDescriptorBuilder("MySQL Database performance", "Active session count", MetricDisplayNames.DB_MYSQL_SESSION_COUNT_ACTIVE, MetricDescriptions.DB_MYSQL_SESSION_COUNT_ACTIVE, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "All session count", MetricDisplayNames.DB_MYSQL_SESSION_COUNT_ALL, MetricDescriptions.DB_MYSQL_SESSION_COUNT_ALL, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "Total wait time per sec", MetricDisplayNames.DB_MYSQL_TOTAL_WAIT_TIME_PER_SEC, MetricDescriptions.DB_MYSQL_TOTAL_WAIT_TIME_PER_SEC, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		
		new MetricDescriptorBuilder("MySQL Database performance", "Executed queries per second", MetricDisplayNames.DB_MYSQL_EXECUTED_QUERIES, MetricDescriptions.DB_MYSQL_EXECUTED_QUERIES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "Selects per second", MetricDisplayNames.DB_MYSQL_EXECUTED_SELECTS, MetricDescriptions.DB_MYSQL_EXECUTED_SELECTS, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "Inserts per second", MetricDisplayNames.DB_MYSQL_EXECUTED_INSERTS, MetricDescriptions.DB_MYSQL_EXECUTED_INSERTS, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "Updates per second", MetricDisplayNames.DB_MYSQL_EXECUTED_UPDATES, MetricDescriptions.DB_MYSQL_EXECUTED_UPDATES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "Deletes per second", MetricDisplayNames.DB_MYSQL_EXECUTED_DELETES, MetricDescriptions.DB_MYSQL_EXECUTED_DELETES, MetricInterface.Type.runtime, Unit.number, AggrType.avg, true).build(),
		
		new MetricDescriptorBuilder("MySQL Database performance", "Table cache hit rate", MetricDisplayNames.DB_MYSQL_TABLE_CACHE_HIT_RATE, MetricDescriptions.DB_MYSQL_TABLE_CACHE_HIT_RATE, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "QCache hits", MetricDisplayNames.DB_MYSQL_QCACHE_HITS, MetricDescriptions.DB_MYSQL_QCACHE_HITS, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "QCache queries in cache", MetricDisplayNames.DB_MYSQL_QCACHE_QUERIES_IN_CACHE, MetricDescriptions.DB_MYSQL_QCACHE_QUERIES_IN_CACHE, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false).build(),
		new MetricDescriptorBuilder("MySQL Database performance", "QCache low memory prunes", MetricDisplayNames.DB_MYSQL_QCACHE_LOW_MEM_PRUNES, MetricDescriptions.DB_MYSQL_QCACHE_LOW_MEM_PRUNES, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).build(),
	};
	
	/**
	 * Built with the constructor, like the host array, so these are not registered. A get on the
	 * "Web Server" group returns null unless other code calls register with these instances.
	 */
	static final MetricDescriptor[] webServerMetrics = new MetricDescriptor[] {
		new MetricDescriptor("Web Server", "webserver requests", MetricDisplayNames.WEBSERVER_REQUESTS, MetricDescriptions.WEBSERVER_REQUESTS, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false),
		new MetricDescriptor("Web Server", "webserver bytes sent", MetricDisplayNames.WEBSERVER_TRAFFIC, MetricDescriptions.WEBSERVER_TRAFFIC, MetricInterface.Type.runtime, Unit.bytes, AggrType.sum, false),
		new MetricDescriptor("Web Server", "webserver busy threads", MetricDisplayNames.WEBSERVER_ACTIVE_THREADS, MetricDescriptions.WEBSERVER_ACTIVE_THREADS, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false),
		new MetricDescriptor("Web Server", "webserver idle threads", MetricDisplayNames.WEBSERVER_IDLE_THREADS, MetricDescriptions.WEBSERVER_IDLE_THREADS, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false),
		new MetricDescriptor("Web Server", "webserver max threads", MetricDisplayNames.WEBSERVER_MAX_THREADS, MetricDescriptions.WEBSERVER_MAX_THREADS, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false),
		new MetricDescriptor("Web Server", "webserver transfer rate per request", MetricDisplayNames.WEBSERVER_TRAFFIC_PER_REQUEST, MetricDescriptions.WEBSERVER_TRAFFIC_PER_REQUEST, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, false),
		new MetricDescriptor("Web Server", "webserver transfer rate per second", MetricDisplayNames.WEBSERVER_TRAFFIC_PER_SECOND, MetricDescriptions.WEBSERVER_TRAFFIC_PER_SECOND, MetricInterface.Type.runtime, Unit.bytes, AggrType.avg, false),
		new MetricDescriptor("Web Server", "webserver request rate", MetricDisplayNames.WEBSERVER_REQUESTS_PER_SECOND, MetricDescriptions.WEBSERVER_REQUESTS_PER_SECOND, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false),
		new MetricDescriptor("Web Server", "webserver active connections", MetricDisplayNames.WEBSERVER_ACTIVE_CONNECTION, MetricDescriptions.WEBSERVER_ACTIVE_CONNECTION, MetricInterface.Type.runtime, Unit.number, AggrType.max, false),
		new MetricDescriptor("Web Server", "webserver handled connections rate per second", MetricDisplayNames.WEBSERVER_HANDLE_CONNECTION, MetricDescriptions.WEBSERVER_HANDLE_CONNECTION, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false),
		new MetricDescriptor("Web Server", "webserver dropped connections rate per second", MetricDisplayNames.WEBSERVER_DROPPED_CONNECTION, MetricDescriptions.WEBSERVER_DROPPED_CONNECTION, MetricInterface.Type.runtime, Unit.number, AggrType.avg, false),
		new MetricDescriptor("Web Server", "webserver read connections", MetricDisplayNames.WEBSERVER_READ_CONNECTION, MetricDescriptions.WEBSERVER_READ_CONNECTION, MetricInterface.Type.runtime, Unit.number, AggrType.max, false),
		new MetricDescriptor("Web Server", "webserver write connections", MetricDisplayNames.WEBSERVER_WRITE_CONNECTION, MetricDescriptions.WEBSERVER_WRITE_CONNECTION, MetricInterface.Type.runtime, Unit.number, AggrType.max, false),
		new MetricDescriptor("Web Server", "webserver wait connections", MetricDisplayNames.WEBSERVER_WAIT_CONNECTION, MetricDescriptions.WEBSERVER_WAIT_CONNECTION, MetricInterface.Type.runtime, Unit.number, AggrType.max, false),
	};
	
	/**
	 * Leaves keys, names, type, unit and aggregation null and the internal id at -1.
	 * getDescription still returns "" for such an instance, but the other object getters return
	 * null until the setters fill in the keys.
	 */
	public MetricDescriptor() {
	}
	
	/**
	 * Produces a fresh array of process metrics under the given group key, and each entry's
	 * builder registers it. Calling this twice with the same group key therefore throws
	 * IllegalStateException on the first entry. The splitting names go to the entries with ids 0
	 * to 14; the last two entries (ids 17 and 18) never call withSplittings and keep the empty
	 * default list. Passing null leaves every entry with the empty list, since withSplittings then
	 * stores a null array and build skips setSplittings.
	 */
	private static MetricDescriptor[] buildProcessMetrics(String metricGroupKeyId, String[] splittingNames) {
		return new MetricDescriptor[] {
		  new MetricDescriptorBuilder(metricGroupKeyId, "Current CPU load", MetricDisplayNames.PROCPERF_CPULOAD, MetricDescriptions.PROCPERF_CPULOAD, MetricInterface.Type.runtime, Unit.percent, AggrType.last, false).withInternalMetricId(0).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "Current Overall Memory Consumption", MetricDisplayNames.PROCPERF_MEMORY_CONSUMPTION, MetricDescriptions.PROCPERF_MEMORY_CONSUMPTION, MetricInterface.Type.runtime, Unit.kilobytes, AggrType.max, false).withInternalMetricId(1).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "Current Thread count", MetricDisplayNames.PROCPERF_THREAD_COUNT, MetricDescriptions.PROCPERF_THREAD_COUNT, MetricInterface.Type.runtime, Unit.number, AggrType.max, false).withInternalMetricId(2).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "I/O bytes read", MetricDisplayNames.PROCPERF_IO_BYTES_READ, MetricDescriptions.PROCPERF_IO_BYTES_READ, MetricInterface.Type.runtime, Unit.kilobytes, AggrType.sum, true).withInternalMetricId(3).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "I/O bytes written", MetricDisplayNames.PROCPERF_IO_BYTES_WRITTEN, MetricDescriptions.PROCPERF_IO_BYTES_WRITTEN, MetricInterface.Type.runtime, Unit.kilobytes, AggrType.sum, true).withInternalMetricId(4).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "I/O reads", MetricDisplayNames.PROCPERF_IO_READS, MetricDescriptions.PROCPERF_IO_READS, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).withInternalMetricId(5).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "I/O writes", MetricDisplayNames.PROCPERF_IO_WRITES, MetricDescriptions.PROCPERF_IO_WRITES, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).withInternalMetricId(6).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "Page faults", MetricDisplayNames.PROCPERF_PAGE_FAULTS, MetricDescriptions.PROCPERF_PAGE_FAULTS, MetricInterface.Type.runtime, Unit.number, AggrType.sum, true).withInternalMetricId(7).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "Handle count", MetricDisplayNames.PROCPERF_HANDLE_COUNT, MetricDescriptions.PROCPERF_HANDLE_COUNT, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false).withInternalMetricId(8).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "GUI resources", MetricDisplayNames.PROCPERF_GUI_RESOURCES, MetricDescriptions.PROCPERF_GUI_RESOURCES, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false).withInternalMetricId(9).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "CPU time user", MetricDisplayNames.PROCPERF_CPU_USER, MetricDescriptions.PROCPERF_CPU_USER, MetricInterface.Type.runtime, Unit.ns, AggrType.sum, true).withInternalMetricId(10).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "CPU time system", MetricDisplayNames.PROCPERF_CPU_SYSTEM, MetricDescriptions.PROCPERF_CPU_SYSTEM, MetricInterface.Type.runtime, Unit.ns, AggrType.sum, true).withInternalMetricId(11).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "Process execution time", MetricDisplayNames.PROCPERF_CPU_REAL, MetricDescriptions.PROCPERF_CPU_REAL, MetricInterface.Type.runtime, Unit.ns, AggrType.sum, true).withInternalMetricId(12).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "GDI objects", MetricDisplayNames.PROCPERF_GDI_OBJECTS, MetricDescriptions.PROCPERF_GDI_OBJECTS, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false).withInternalMetricId(13).withSplittings(splittingNames).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "User objects", MetricDisplayNames.PROCPERF_USER_OBJECTS, MetricDescriptions.PROCPERF_USER_OBJECTS, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false).withInternalMetricId(14).withSplittings(splittingNames).build(),
		  new MetricDescriptorBuilder(metricGroupKeyId, "Online CPUs", MetricDisplayNames.PROCPERF_CPUS_ONLINE, MetricDescriptions.PROCPERF_CPUS_ONLINE, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false).withInternalMetricId(17).build(), 
		  new MetricDescriptorBuilder(metricGroupKeyId, "CPU time total", MetricDisplayNames.PROCPERF_CPU_TOTAL, MetricDescriptions.PROCPERF_CPU_TOTAL, MetricInterface.Type.runtime, Unit.ns, AggrType.sum, true).withInternalMetricId(18).build()
		};
	}
	
	/**
	 * Called with null splittings, so no process entry carries splitting names. This call claims
	 * the "Process Performance" group, so any later buildProcessMetrics call with that key would
	 * fail on a duplicate key.
	 */
	static final MetricDescriptor[] processPerformanceMetrics = buildProcessMetrics("Process Performance", null);
	
	/**
	 * Builds the frontend statistics entries, each with a one-element splitting list naming either
	 * "AnalyzerType" or "SystemProfile". All of them share one group key, so the five metric keys
	 * must differ from each other, which they do.
	 */
	private static MetricDescriptor[] buildFrontendMetrics() {
		MetricDescriptor[] metrics = new MetricDescriptor[] {
			new MetricDescriptorBuilder("dynaTrace Frontend Process Statistics", "Frontend Analyzer Activity", MetricDisplayNames.DTD_FRONTEND_ANALYZER_ACTIVITY, MetricDescriptions.DTD_FRONTEND_ANALYZER_ACTIVITY, MetricInterface.Type.runtime, Unit.number, AggrType.sum, false).withSplittings(new String[]{"AnalyzerType"}).build(),
			new MetricDescriptorBuilder("dynaTrace Frontend Process Statistics", "Session Bytes Read by Analyzer", MetricDisplayNames.DTD_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER, MetricDescriptions.DTD_FRONTEND_SESSION_BYTES_READ_BY_ANALYZER, MetricInterface.Type.runtime, Unit.bytes, AggrType.sum, false).withSplittings(new String[]{"AnalyzerType"}).build(),
			new MetricDescriptorBuilder("dynaTrace Frontend Process Statistics", "AnalysisCache Size by Analyzer Configuration", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION, MetricDescriptions.DTD_SERVER_ANALYSISCACHE_CACHE_SIZE_BY_ANALYZER_CONFIGURATION, MetricInterface.Type.runtime, Unit.bytes, AggrType.sum, false).withSplittings(new String[]{"AnalyzerType"}).build(),
			new MetricDescriptorBuilder("dynaTrace Frontend Process Statistics", "AnalysisCache session read time by SystemProfile", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE, MetricDescriptions.DTD_SERVER_ANALYSISCACHE_SESSION_READ_TIME_BY_SYSTEMPROFILE, MetricInterface.Type.runtime, Unit.bytes, AggrType.sum, false).withSplittings(new String[]{"SystemProfile"}).build(),
			new MetricDescriptorBuilder("dynaTrace Frontend Process Statistics", "AnalysisCache session skip time by SystemProfile", MetricDisplayNames.DTD_SERVER_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE, MetricDescriptions.DTD_SERVER_ANALYSISCACHE_SESSION_SKIP_TIME_BY_SYSTEMPROFILE, MetricInterface.Type.runtime, Unit.bytes, AggrType.sum, false).withSplittings(new String[]{"SystemProfile"}).build()
		  };
		// The array is built only once, by the static field below, so its registrations happen
		// once per class initialization.
		return metrics;
	}
	
	/**
	 * Initialized after the process array, so both register into the same registry map, which by
	 * then already exists.
	 */
	static final MetricDescriptor[] frontendProcessMetrics = buildFrontendMetrics();
	
	/**
	 * Collects the constructor arguments plus the optional internal id and splittings, and defers
	 * checking and registration to build. It is private, so only code in this class creates
	 * descriptors through it.
	 */
	private static class MetricDescriptorBuilder {
		
		private String keyId;
		private boolean isDelta;
		private Unit unit;
		private String displayName;
		private String description;
		/**
		 * Same -1 default as the descriptor field, so an entry without withInternalMetricId ends
		 * with -1 after build copies it.
		 */
		private int internalMetricId = -1;
		private AggrType aggregationType;
		private MetricInterface.Type type;
		private String metricGroupKeyId;
		/**
		 * Null until withSplittings is called; a null array here tells build to keep the
		 * descriptor's default empty list.
		 */
		private String[] splittings;
		
		/**
		 * Stores the arguments without checking them; checking waits for build so the chained
		 * with-calls can run first.
		 */
		private MetricDescriptorBuilder(String metricGroupKeyId, String keyId, String displayName, String description, MetricInterface.Type type, Unit unit, AggrType aggregationType, boolean isDelta) {
			this.metricGroupKeyId = metricGroupKeyId;
			this.keyId = keyId;
			this.displayName = displayName;
			this.type = type;
			this.unit = unit;
			this.aggregationType = aggregationType;
			this.description = description;
			this.isDelta = isDelta;
		}
		
		/**
		 * Overrides the default -1 and returns this builder so calls can be chained before build.
		 */
		private MetricDescriptorBuilder withInternalMetricId(int internalMetricId) {
			this.internalMetricId = internalMetricId;
			return this;
		}
		
		/**
		 * Keeps the given array itself without copying it. A null array argument, as passed from
		 * buildProcessMetrics when its splitting names are null, sets the field back to null.
		 */
		private MetricDescriptorBuilder withSplittings(String... splittings) {
			this.splittings = splittings;
			return this;
		}
		
		/**
		 * Rejects a missing group key, metric key, display name, description, type, unit or
		 * aggregation type with IllegalStateException before anything is created or registered, so
		 * a failing entry leaves the registry unchanged. The delta flag, the internal id and the
		 * splittings have defaults and are not checked.
		 */
		private MetricDescriptor build() {
			if(metricGroupKeyId == null)
				throw new IllegalStateException();
			if(keyId == null)
				throw new IllegalStateException();
			if(displayName == null)
				throw new IllegalStateException();
			if(description == null)
				throw new IllegalStateException();
			if(type == null)
				throw new IllegalStateException();
			if(unit == null)
				throw new IllegalStateException();
			if(aggregationType == null)
				throw new IllegalStateException();
			
			MetricDescriptor descriptor = new MetricDescriptor(metricGroupKeyId, keyId, displayName, description, type, unit, aggregationType, isDelta);
			// Copied on every build, so an entry without withInternalMetricId gets -1 explicitly.
			descriptor.setInternalMetricId(internalMetricId);
			// Arrays.asList wraps the array in a fixed-size list backed by it. Adding to or
			// removing from the resulting splittings list throws UnsupportedOperationException,
			// and setting an element writes through to the array.
			if(splittings != null)
				descriptor.setSplittings(Arrays.asList(splittings));
			// Registration runs after all fields are set, so the stored object is complete. A
			// duplicate group and key pair throws here, after the descriptor was created but
			// before it is returned.
			MetricDescriptor.register(descriptor);
			return descriptor;
		}
	}
	
	/**
	 * Assigns the values as given, with no null checks and no registration; only the builder path
	 * checks and registers.
	 */
	public MetricDescriptor(String metricGroupKeyId, String keyId, String displayName, String description, MetricInterface.Type type, Unit unit, AggrType aggregationType, boolean isDelta) {
		this.metricGroupKeyId = metricGroupKeyId;
		this.keyId = keyId;
		this.displayName = displayName;
		this.type = type;
		this.unit = unit;
		this.aggregationType = aggregationType;
		this.description = description;
		this.isDelta = isDelta;
	}

	/**
	 * Null for instances made with the no-argument constructor, as no setter exists for this
	 * field.
	 */
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Changing the key of a registered descriptor does not move it in the registry: get with the
	 * old key still finds it under the old entry, and get with the new key does not.
	 */
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	/**
	 * For registered descriptors this matches the key the registry stores it under, unless
	 * setKeyId changed it afterwards.
	 */
	public String getKeyId() {
		return keyId;
	}

	/**
	 * As with setKeyId, the registry entry stays under the group key the descriptor had when
	 * register ran.
	 */
	public void setMetricGroupKeyId(String metricGroupKeyId) {
		this.metricGroupKeyId = metricGroupKeyId;
	}

	public String getMetricGroupKeyId() {
		return metricGroupKeyId;
	}

	public MetricInterface.Type getType() {
		return type;
	}

	public Unit getUnit() {
		return unit;
	}

	public AggrType getAggregationType() {
		return aggregationType;
	}

	/**
	 * Unlike the other getters, this maps a null description to the empty string, so callers can
	 * show it without a null check; only instances from the no-argument or public constructor can
	 * hold null here, since build rejects it.
	 */
	public String getDescription() {
		if(description == null)
			return "";
		return description;
	}

	public boolean isDelta() {
		return isDelta;
	}

	/**
	 * -1 when no id was assigned, which is the case for every catalogue entry outside the process
	 * metrics.
	 */
	public int getInternalMetricId() {
		return internalMetricId;
	}

	public void setInternalMetricId(int internalMetricId) {
		this.internalMetricId = internalMetricId;
	}

	/**
	 * Returns the stored list itself, so a caller's changes affect this descriptor. For builder
	 * entries with splittings it is the fixed-size list from Arrays.asList, and it can be null
	 * after setSplittings(null).
	 */
	public List<String> getSplittings() {
		return splittings;
	}

	/**
	 * Stores the reference without copying it; null is accepted and is later returned as is by
	 * getSplittings.
	 */
	public void setSplittings(List<String> splittings) {
		this.splittings = splittings;
	}

	/**
	 * Adds the descriptor under its group key, creating the inner map for the first descriptor of
	 * a group, and refuses a second descriptor with the same metric key in that group. For the
	 * frontend array, the first entry creates the group map and the next four find it and add to
	 * it. A duplicate fails with the message "Metric <group>/<key> already registered".
	 */
	protected static void register(MetricDescriptor metricDescriptor) {
		Map<String, MetricDescriptor> permanentGroup = MetricDescriptor.registry.get(metricDescriptor.getMetricGroupKeyId());
		// The inner map is created and stored only when the group is absent, so later
		// registrations in the same group add to the same map.
		if(permanentGroup == null) {
			permanentGroup = New.HashMap();
			MetricDescriptor.registry.put(metricDescriptor.getMetricGroupKeyId(), permanentGroup);
		}
		// Compares metric keys only within one group, so equal keys in different groups are
		// allowed; on a duplicate the new descriptor is not stored and the existing one is kept.
		if(permanentGroup.containsKey(metricDescriptor.getKeyId()))
			throw new IllegalStateException("Metric " + metricDescriptor.getMetricGroupKeyId() + "/" + metricDescriptor.getKeyId() + " already registered");
		permanentGroup.put(metricDescriptor.getKeyId(), metricDescriptor);
	}
	
	/**
	 * Takes the group key from the reference's group reference and the metric key from the
	 * reference itself. A null reference or a null group reference gives null instead of an
	 * exception.
	 */
	public static MetricDescriptor get(MetricReferenceInterface mri) {
		if(mri == null || mri.getMetricGroupReference() == null)
			return null;
		return MetricDescriptor.get(mri.getMetricGroupReference().getKeyId(), mri.getKeyId());
	}
	
	/**
	 * Returns null when either key is null, when no descriptor was ever registered for the group,
	 * or when the group lacks that metric key. It never creates groups, so lookups leave the
	 * registry unchanged.
	 */
	public static MetricDescriptor get(String metricGroupKeyId, String metricKeyId) {
		if(metricGroupKeyId == null || metricKeyId == null)
			return null;
		
		Map<String, MetricDescriptor> permanentGroup = registry.get(metricGroupKeyId);
		if(permanentGroup == null) return null;
		
		// Returns the exact instance stored by register, so changes made through its setters are
		// visible to every later caller of get.
		return permanentGroup.get(metricKeyId);
	}
	
}
