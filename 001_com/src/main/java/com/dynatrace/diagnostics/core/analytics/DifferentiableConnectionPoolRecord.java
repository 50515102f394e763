/*
 * Builds a differential connection-pool record from a base and a source ConnectionPoolRecord. It
 * holds one DifferentialStatCounter per pool counter, plus a difference and a percentage for the
 * transaction count. createDifferential copies identity fields from whichever side exists, base
 * first. It then fills the database-record map and the agent-record map by pairing the children of
 * both sides by key in diffRecords. Agent children are diffed through createDifferential again, so
 * the tree below a pool is diffed recursively until a level has no agent records. Two
 * DifferenceProvider constants tell diffRecords how to key and diff each child type.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a differential ConnectionPoolRecord object.
 * It provides collections for differential DatabaseRecord & ConnectionPoolRecord objects 
 *
 */

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableConnectionPoolRecord extends ConnectionPoolRecord implements DifferentiableRecord<ConnectionPoolRecord>, DifferentialErrorwareRecord<ConnectionPoolRecord> 
{

	/**
	 * Original base side. It is null when only the source had this pool; createDifferential never
	 * leaves both this and sourceRecord null.
	 */
	private ConnectionPoolRecord baseRecord;
	/**
	 * Original source side. It is null when only the base had this pool.
	 */
	private ConnectionPoolRecord sourceRecord;
	/**
	 * Percentage change of the transaction count, as passed in by createDifferential. It stays 0.0
	 * for objects built with the no-arg constructor.
	 */
	private double totalPurePathCountPct;
	
	public DifferentiableConnectionPoolRecord() {};
	
	/**
	 * The counters are set first, then the identity fields and tech type are copied from other,
	 * which must be non-null. initSubRecords is called only after all of these are in place.
	 */
	public DifferentiableConnectionPoolRecord(ConnectionPoolRecord other,
			int totalTransactionCount,
			double transactionCountPercentage,
			DifferentialStatCounter poolOccupationStatCounter,
			DifferentialStatCounter connectionAcquisitionStatCounter,
			DifferentialStatCounter execStatCounter, DifferentialStatCounter execCpuStatCounter, DifferentialStatCounter prepareStatCounter, 
			DifferentialStatCounter prepareCpuStatCounter, DifferentialStatCounter executionsPerPurePathStatCounter, DifferentialStatCounter responseTimePerPurePathStatCounter, DifferentialStatCounter totalResponseTimeStatCounter) {
		super();
		
		this.totalPurePathCountPct = transactionCountPercentage;
		
		setTotalTransactionCount(totalTransactionCount);
		setPoolOccupationCounter(poolOccupationStatCounter);
		setConnectionAcquisitionCounter(connectionAcquisitionStatCounter);
		setExecCounter(execStatCounter);
		setExecCpuCounter(execCpuStatCounter);
		setPrepareCounter(prepareStatCounter);
		setPrepareCpuCounter(prepareCpuStatCounter);
		setExecutionsPerPPCounter(executionsPerPurePathStatCounter);
		setResponseTimePerPPCounter(responseTimePerPurePathStatCounter);
		setTotalResponseTimeStatCounter(totalResponseTimeStatCounter);
		
		// Identity comes from the single template record alone, so the differential carries the
		// connection identity of that one side.
		this.agentName = other.agentName;
		this.dbHost = other.dbHost;
		this.dbName = other.dbName;
		this.dbType = other.dbType;
		this.poolName = other.poolName;
		this.path = other.path;
		this.poolSize = other.poolSize;
		this.type = other.type;
		this.url = other.url;
		this.username = other.username;
		this.poolUsername = other.poolUsername;
		this.setAgentTechType(other.getTechType());
		
		initSubRecords();
	}

	public ConnectionPoolRecord getBaseRecord() {
		return baseRecord;
	}
	
	public ConnectionPoolRecord getSourceRecord() {
		return sourceRecord;
	}
	
	public double getTotalPurePathCountPct() {
		return totalPurePathCountPct;
	}

	public void setBaseRecord(ConnectionPoolRecord baseRecord) {
		this.baseRecord = baseRecord;
	}
	
	public void setSourceRecord(ConnectionPoolRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}

	/**
	 * Builds the key that pairs pool records of the two sides. It combines URL, agent name, pool
	 * name, both user names, database name, host and type, an optional path, and a nested key of
	 * tech type and record type. A null record gives a null key.
	 */
	public static Object getObjectKey(ConnectionPoolRecordInterface connectionPoolRecord)
	{
		if (connectionPoolRecord == null)
		{
			return null;
		}
		
		// the path is part of the key except for record types 5 and 7
		String path = null;
		// For types 5 and 7 the path stays null, so two records of those types that differ only in
		// path get the same key.
		if ((connectionPoolRecord.getType() != 5) &&
			(connectionPoolRecord.getType() != 7)) {
			path = connectionPoolRecord.getPath();
		}
		
		return new GenericKeyProvider.GenericKey()
					.with(connectionPoolRecord.getUrl(),
						  connectionPoolRecord.getAgentName(),
						  connectionPoolRecord.getPoolName(),
						  connectionPoolRecord.getUsername(),
						  connectionPoolRecord.getPoolUsername(),
						  connectionPoolRecord.getDbName(),
						  connectionPoolRecord.getDbHost(),
						  connectionPoolRecord.getDbType(),
						  path,
						  new GenericKeyProvider.IntKey().with(connectionPoolRecord.getTechType(), connectionPoolRecord.getType()));
	}

	/**
	 * Creates a differential ConnectionPoolRecord object from the given parameters.<p>
	 * 
	 * The following example shows how this function can be called:<BR>
	 * <pre>
	 *     ConnectionPoolRecord baseConnectionPoolRecord = ...
	 *     ConnectionPoolRecord sourceConnectionPoolRecord = ...
	 *     DifferentiableConnectionPoolRecord differential = 
	 *         DifferentiableConnectionPoolRecord.createDifferential(baseConnectionPoolRecord, sourceConnectionPoolRecord);
	 * </pre>
	 * @param baseConnectionPoolRecord is the base ConnectionPoolRecord object (A)
	 * @param sourceConnectionPoolRecord is the source ConnectionPoolRecord object (B)
	 * @return The calculated differential record
	 */
	public static DifferentiableConnectionPoolRecord createDifferential(ConnectionPoolRecord baseConnectionPoolRecord, ConnectionPoolRecord sourceConnectionPoolRecord)
	{
		//
		// If A & B are null the resulting differential is null
		if (baseConnectionPoolRecord == null && sourceConnectionPoolRecord == null) return null;
		
		//
		// Calculate all differential stat counters
		int totalTransactionCount = 0;
		// One branch below runs depending on which sides exist, and -1 is passed in place of the
		// absent side's count. For example, with a base count of 10 and no source, the first
		// branch passes 10 and -1.
		double totalPurePathCountPct = 0.0;
		if (baseConnectionPoolRecord != null && sourceConnectionPoolRecord == null) {
			
			// The result of computeDifference is narrowed to int by the cast before it is stored.
			totalTransactionCount = (int) DifferentialStatCounter.computeDifference(baseConnectionPoolRecord.getTotalTransactionCount(), -1);
			totalPurePathCountPct = DifferentialStatCounter.computePercentage(totalTransactionCount, baseConnectionPoolRecord.getTotalTransactionCount(), -1);
		}
		else if (baseConnectionPoolRecord == null && sourceConnectionPoolRecord != null) {

			totalTransactionCount = (int) DifferentialStatCounter.computeDifference(-1, sourceConnectionPoolRecord.getTotalTransactionCount());
			totalPurePathCountPct = DifferentialStatCounter.computePercentage(totalTransactionCount, -1, sourceConnectionPoolRecord.getTotalTransactionCount());
		}
		else if (baseConnectionPoolRecord != null && sourceConnectionPoolRecord != null) {
			
			totalTransactionCount = (int) DifferentialStatCounter.computeDifference(baseConnectionPoolRecord.getTotalTransactionCount(), sourceConnectionPoolRecord.getTotalTransactionCount());
			 totalPurePathCountPct = DifferentialStatCounter.computePercentage(totalTransactionCount, baseConnectionPoolRecord.getTotalTransactionCount(), sourceConnectionPoolRecord.getTotalTransactionCount());
		}

		// Each counter pairs the matching counters of both sides, with null for an absent side.
		DifferentialStatCounter poolOccupationStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getPoolOccupationCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getPoolOccupationCounter() : null));		
		DifferentialStatCounter connectionAcquisitionStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getConnectionAcquisitionCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getConnectionAcquisitionCounter() : null));		
		
		DifferentialStatCounter execStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getExecCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getExecCounter() : null));
		DifferentialStatCounter execCpuStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getExecCpuCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getExecCpuCounter() : null));
		DifferentialStatCounter prepareStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getPrepareCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getPrepareCounter() : null));
		DifferentialStatCounter prepareCpuStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getPrepareCpuCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getPrepareCpuCounter() : null));
		DifferentialStatCounter executionsPerPurePathStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getExecutionsPerPPCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getExecutionsPerPPCounter() : null));
		DifferentialStatCounter responseTimePerPurePathStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getResponseTimePerPPCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getResponseTimePerPPCounter() : null));
		DifferentialStatCounter totalResponseTimeStatCounter = new DifferentialStatCounter((baseConnectionPoolRecord != null ? baseConnectionPoolRecord.getTotalResponseTimeStatCounter() : null),
																							(sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord.getTotalResponseTimeStatCounter() : null));
		
		
		// The template for identity fields is the base when present, otherwise the source. The
		// early return above guarantees one of them exists; the assert only restates this when
		// assertions are enabled.
		ConnectionPoolRecord templateConnectionPoolRecord = (baseConnectionPoolRecord != null ? baseConnectionPoolRecord 
							 												 : (sourceConnectionPoolRecord != null ? sourceConnectionPoolRecord 
							 												 									   : null));
		assert templateConnectionPoolRecord != null;

		//
		// Now we have all required data for a differential ConnectionPoolRecord 
		DifferentiableConnectionPoolRecord connectionPoolRecord = new DifferentiableConnectionPoolRecord(	templateConnectionPoolRecord,
																											totalTransactionCount,
																											totalPurePathCountPct,
																											poolOccupationStatCounter,
																											connectionAcquisitionStatCounter,
																											execStatCounter, 
																											execCpuStatCounter, 
																											prepareStatCounter, 
																											prepareCpuStatCounter, 
																											executionsPerPurePathStatCounter, 
																											responseTimePerPurePathStatCounter, 
																											totalResponseTimeStatCounter
																											);
		// The originals must be set before the child diffs below, because those diffs read them
		// back through getBaseRecord and getSourceRecord.
		connectionPoolRecord.setBaseRecord(baseConnectionPoolRecord);
		connectionPoolRecord.setSourceRecord(sourceConnectionPoolRecord);
		
		//
		// Initialize the database differential records and all agent differential records
		diffDatabaseRecords(connectionPoolRecord);
		// Agent diffing calls createDifferential for each agent pair, so the recursion goes one
		// level deeper for each nesting of agent records.
		diffAgentRecords(connectionPoolRecord);

		return connectionPoolRecord;
	}
	
	/**
	 * This static method initializes the database records map of differentialPoolRecord object 
	 */	
	private static void diffDatabaseRecords(DifferentiableConnectionPoolRecord differentialPoolRecord) {
		
		// A missing side or a missing map yields an empty collection, so every record of the other
		// side is diffed against null.
		Collection<DatabaseRecord> baseDatabaseRecords = collectDatabaseRecords(differentialPoolRecord.getBaseRecord());
		Collection<DatabaseRecord> sourceDatabaseRecords = collectDatabaseRecords(differentialPoolRecord.getSourceRecord());
		
		Collection<DifferentiableRecord<DatabaseRecord>> diffedDatabaseRecords = diffRecords(baseDatabaseRecords, sourceDatabaseRecords,
				databaseDifferenceProvider);
		for (DifferentiableRecord<DatabaseRecord> differentialDbRecord : diffedDatabaseRecords) {
			DifferentiableDatabaseRecord differential = (DifferentiableDatabaseRecord) differentialDbRecord;
			// Entries are stored under StatementKey.make of the differential itself, not under the
			// diffing key used for pairing.
			Object key = StatementKey.make(differential);
			differentialPoolRecord.getDatabaseRecords().put(key, differential);
		}

	}
	
	/**
	 * Difference provider for database records
	 */	
	private static final DifferenceProvider<DatabaseRecord> databaseDifferenceProvider = new DifferenceProvider<DatabaseRecord>() {

		// Database children are diffed by DifferentiableDatabaseRecord, so they pair by its key,
		// which adds SQL and bind data to the pool key.
		public DifferentiableRecord<DatabaseRecord> calculateRecordDifferential(DatabaseRecord baseRecord, DatabaseRecord sourceRecord) {
			return DifferentiableDatabaseRecord.createDifferential(baseRecord, sourceRecord);
		}

		public Object getObjectKeyForDiffing(DatabaseRecord record) {
			return DifferentiableDatabaseRecord.getObjectKey(record);
		}
	};
	
	/**
	 * This static method initializes the agent records map of differentialPoolRecord object 
	 */	
	private static void diffAgentRecords(DifferentiableConnectionPoolRecord recordDifferential) {
		
		Collection<ConnectionPoolRecord> baseAgentRecords = collectAgentRecords(recordDifferential.getBaseRecord());
		Collection<ConnectionPoolRecord> sourceAgentRecords = collectAgentRecords(recordDifferential.getSourceRecord());
		
		// Agent records are paired by getObjectKey of this class, through
		// connectionPoolDifferenceProvider.
		Collection<DifferentiableRecord<ConnectionPoolRecord>> diffedAgentRecords = diffRecords(baseAgentRecords, sourceAgentRecords, connectionPoolDifferenceProvider);
		for (DifferentiableRecord<ConnectionPoolRecord> agentRecord : diffedAgentRecords) {
			DifferentiableConnectionPoolRecord cpr = (DifferentiableConnectionPoolRecord) agentRecord;
			// Each agent differential is stored under its agent name, which the constructor copied
			// from the template side.
			recordDifferential.getAgentRecords().put(cpr.getAgentName(), cpr);
		}
	}

	/**
	 * Difference provider for agent connection pool records
	 */		
	private static final DifferenceProvider<ConnectionPoolRecord> connectionPoolDifferenceProvider = new DifferenceProvider<ConnectionPoolRecord>() {

		public DifferentiableRecord<ConnectionPoolRecord> calculateRecordDifferential(ConnectionPoolRecord baseRecord, ConnectionPoolRecord sourceRecord) {
			// This calls back into createDifferential, which makes agent diffing recursive.
			return DifferentiableConnectionPoolRecord.createDifferential(baseRecord, sourceRecord);
		}

		public Object getObjectKeyForDiffing(ConnectionPoolRecord record) {
			return DifferentiableConnectionPoolRecord.getObjectKey(record);
		}
	};
	
	/**
	 * Returns the values view of the record's agent map, or an empty list when the record or its
	 * map is null.
	 */
	private static Collection<ConnectionPoolRecord> collectAgentRecords(ConnectionPoolRecord record) {
		if(record != null && record.getAgentRecords() != null) {
			return record.getAgentRecords().values();
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * Same null handling as collectAgentRecords, but over the database-record map.
	 */
	private static Collection<DatabaseRecord> collectDatabaseRecords(ConnectionPoolRecord record) {
		if(record != null && record.getDatabaseRecords() != null) {
			return record.getDatabaseRecords().values();
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * Pairs base and source records by the provider's key and returns one differential per source
	 * record plus one per base record left unmatched. Source-side results come first, in source
	 * iteration order. Base-only results follow in HashMap iteration order, which is unspecified.
	 */
	private static <T extends Record> Collection<DifferentiableRecord<T>> diffRecords(Collection<T> baseRecords, Collection<T> sourceRecords, DifferenceProvider<T> differenceProvider) {
		Map<Object, T> key2base = new HashMap<Object, T>();
		for (T baseRecord : baseRecords) {
			Object baseKey = differenceProvider.getObjectKeyForDiffing(baseRecord);
			// If two base records share a key, the later put replaces the earlier one, so only the
			// last of them is paired or emitted.
			key2base.put(baseKey, baseRecord);
		}

		List<DifferentiableRecord<T>> diffedRecords = new ArrayList<DifferentiableRecord<T>>();

		for (T baseRecord : sourceRecords) {
			Object baseKey = differenceProvider.getObjectKeyForDiffing(baseRecord);
			// In this loop the value taken from key2base is the base-side record and the loop
			// variable is the source-side record. remove is used instead of get so a matched base
			// record is not emitted again as unmatched. A second source record with the same key
			// then finds null and is diffed as source-only.
			T sourceRecord = key2base.remove(baseKey);

			// The record from key2base is passed first as the base and the record from
			// sourceRecords second as the source; with no match the base argument is null.
			DifferentiableRecord<T> diffedRecord = differenceProvider.calculateRecordDifferential(sourceRecord, baseRecord);
			// carry the tech type of the original record over to the differential record
			if (baseRecord instanceof BaseRecord) {
				diffedRecord.setTechType(((BaseRecord)baseRecord).getTechType());
			}
			diffedRecords.add(diffedRecord);
		}

		// Whatever remains in the map had no source match, so each such record is diffed with a
		// null source.
		for (T record : key2base.values()) {
			DifferentiableRecord<T> diffedRecord = differenceProvider.calculateRecordDifferential(record, null);
			// carry the tech type of the original record over to the differential record
			if (record instanceof BaseRecord) {
				diffedRecord.setTechType(((BaseRecord)record).getTechType());
			}
			diffedRecords.add(diffedRecord);
		}

		return diffedRecords;
	}
}
