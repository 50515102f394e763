/*
 * Builds a differential SQL-statement record from a base and a source DatabaseRecord.
 * createDifferential chooses the SQL text and bind data, and computes the differences and
 * percentages for rows returned and transaction count. It also builds seven
 * DifferentialStatCounters and then copies connection fields from the source, or from the base
 * when there is no source. getObjectKey combines statement identity with the connection-pool key;
 * DifferentiableConnectionPoolRecord uses it to pair statements. getExecPathInfos prefers the base
 * record's path infos.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Collection;

/**
 * This class represents a differential DatabaseRecord object
 *
 */

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableDatabaseRecord extends DatabaseRecord implements DifferentiableRecord<DatabaseRecord>, DifferentialErrorwareRecord<DatabaseRecord>
{

	/**
	 * Serialization version identifier for this class.
	 */
	private static final long serialVersionUID = 1L;
	
	// the original base & source objects
	private DatabaseRecord baseRecord = null;
	private DatabaseRecord sourceRecord = null;
	
	/**
	 * Percentage change of rows returned, set by the constructor; setRowsReturnedPct can overwrite
	 * it later.
	 */
	private double rowsReturnedPct = 0.0;
	/**
	 * Percentage change of the transaction count, as computed in createDifferential.
	 */
	private double totalPurePathCountPct;
	
	/**
	 * The counters and row count are set before initSql. Connection fields are not set here;
	 * createDifferential fills them through copyConnectionInfo after construction.
	 */
	private DifferentiableDatabaseRecord(	int totalTransactionCount,
											double totalPurePathCountPct,
											String sql,
											String bindKeys[],
											String bindValues[],
											DifferentialStatCounter execStatCounter,
											DifferentialStatCounter execCpuStatCounter, 
											DifferentialStatCounter prepareStatCounter,
											DifferentialStatCounter prepareCpuStatCounter, 
											DifferentialStatCounter executionsPerPurePathStatCounter, 
											DifferentialStatCounter responseTimePerPurePathStatCounter, 
											DifferentialStatCounter totalResponseTimeStatCounter,
											int rowsReturned, double rowsReturnedPct) {
		
		super();
		
		setTotalTransactionCount(totalTransactionCount);
		setExecCounter(execStatCounter);
		setExecCpuCounter(execCpuStatCounter);
		setPrepareCounter(prepareStatCounter);
		setPrepareCpuCounter(prepareCpuStatCounter);
		setExecutionsPerPPCounter(executionsPerPurePathStatCounter);
		setResponseTimePerPPCounter(responseTimePerPurePathStatCounter);
		setTotalResponseTimeStatCounter(totalResponseTimeStatCounter);
		setRowsReturned(rowsReturned);

		this.totalPurePathCountPct = totalPurePathCountPct;
		this.rowsReturnedPct = rowsReturnedPct;
		initSql(sql, bindKeys, bindValues);
	}

	public DatabaseRecord getBaseRecord() {
		return this.baseRecord;
	}
	
	public DatabaseRecord getSourceRecord() {
		return this.sourceRecord;
	}

	public void setBaseRecord(DatabaseRecord baseRecord) {
		this.baseRecord = baseRecord;
	}
	
	public void setSourceRecord(DatabaseRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}
	
	public double getRowsReturnedPct() {
		return this.rowsReturnedPct;
	}
	
	public double getTotalPurePathCountPct() {
		return totalPurePathCountPct;
	}
	
	@Override
	public Collection<ExtendedPathIdentifier> getExecPathInfos() {
		// prefer the path infos of the base record if there is one
		if(baseRecord != null) {
			return baseRecord.getExecPathInfos();
		} else {
			// Without a base, this returns what DatabaseRecord holds for this object itself; the
			// source record's path infos are not consulted.
			return super.getExecPathInfos();
		}
	}

	/**
	 * Returns the diffing key of the given record
	 * @param dbRecord
	 * @return The unique key for the provided record (null if the provided record is also null)
	 */
	public static Object getObjectKey(DatabaseRecord dbRecord)
	{
		if (dbRecord == null)
		{
			return null;
		}

		// Records are matched through this key on SQL text, bind keys, bind values and the
		// connection-pool key. The bind arrays are each wrapped in their own key. The pool key
		// applies because the DatabaseRecord is passed as a ConnectionPoolRecordInterface.
		return new GenericKeyProvider.GenericKey()
					.with(dbRecord.getSql(),
						  new GenericKeyProvider.GenericKey().withArray(dbRecord.getBindKeys()),
						  new GenericKeyProvider.GenericKey().withArray(dbRecord.getBindValues()),
						  DifferentiableConnectionPoolRecord.getObjectKey(dbRecord)
						 );
	}
	
	/**
	 * Creates a differential DatabaseRecord object from the given parameters.<p>
	 * 
	 * The following example shows how this function can be called:<BR>
	 * <pre>
	 *     DatabaseRecord baseDatabaseRecord = ...
	 *     DatabaseRecord sourceDatabaseRecord = ...
	 *     DifferentiableDatabaseRecord differential = 
	 *         DifferentiableDatabaseRecord.createDifferential(baseDatabaseRecord, sourceDatabaseRecord);
	 * </pre>
	 * @param baseDatabaseRecord is the base DatabaseRecord object (A)
	 * @param sourceDatabaseRecord is the source DatabaseRecord object (B)
	 * @return The calculated differential record
	 */
	public static DifferentiableDatabaseRecord createDifferential(DatabaseRecord baseDatabaseRecord, DatabaseRecord sourceDatabaseRecord)
	{

		//
		// If A & B are null the resulting differential is null
		if (baseDatabaseRecord == null && sourceDatabaseRecord == null) return null;
		
		// Create first all required attributes which can not be calculated
		int totalTransactionCount = 0;
		// Everything starts at zero or null. Since the both-null case has already returned,
		// exactly one branch below runs.
		double totalPurePathCountPct = 0.0;
		String sql = null;
		String bindKeys[] = null;
		String bindValues[] = null;
		int rowsReturned = 0;
		double rowsReturnedPct = 0.0;
		
		// Initialize the database part and the total rows returned
		if (baseDatabaseRecord != null && sourceDatabaseRecord != null) {
			
			// When both sides exist, the SQL comes from the base but the bind keys and values come
			// from the source.
			sql = baseDatabaseRecord.getSql();
			bindKeys = sourceDatabaseRecord.getBindKeys();
			bindValues = sourceDatabaseRecord.getBindValues();
			rowsReturned = (int) DifferentialStatCounter.computeDifference(baseDatabaseRecord.getRowsReturned(), sourceDatabaseRecord.getRowsReturned());
			rowsReturnedPct = DifferentialStatCounter.computePercentage(rowsReturned, baseDatabaseRecord.getRowsReturned(), sourceDatabaseRecord.getRowsReturned());
			totalTransactionCount = (int) DifferentialStatCounter.computeDifference(baseDatabaseRecord.getTotalTransactionCount(), sourceDatabaseRecord.getTotalTransactionCount());
			totalPurePathCountPct = DifferentialStatCounter.computePercentage(totalTransactionCount, 
																			  baseDatabaseRecord.getTotalTransactionCount(), 
																			  sourceDatabaseRecord.getTotalTransactionCount());
		}
		else if (baseDatabaseRecord == null && sourceDatabaseRecord != null) {
			
				sql = sourceDatabaseRecord.getSql();
				bindKeys = sourceDatabaseRecord.getBindKeys();
				bindValues = sourceDatabaseRecord.getBindValues();
				// Source-only: -1 is passed in place of the base count. For example, a source with
				// 20 rows passes -1 and 20.
				rowsReturned = (int) DifferentialStatCounter.computeDifference(-1, sourceDatabaseRecord.getRowsReturned());
				rowsReturnedPct = DifferentialStatCounter.computePercentage(rowsReturned, -1, sourceDatabaseRecord.getRowsReturned());
				totalTransactionCount = (int) DifferentialStatCounter.computeDifference(-1, sourceDatabaseRecord.getTotalTransactionCount());
				totalPurePathCountPct = DifferentialStatCounter.computePercentage(totalTransactionCount, -1, sourceDatabaseRecord.getTotalTransactionCount());
		}
		else if (baseDatabaseRecord != null) {
			
			// Base-only case, reached because the source is null here; -1 is passed in place of
			// the source count.
			sql = baseDatabaseRecord.getSql();
			bindKeys = baseDatabaseRecord.getBindKeys();
			bindValues = baseDatabaseRecord.getBindValues();
			rowsReturned = (int) DifferentialStatCounter.computeDifference(baseDatabaseRecord.getRowsReturned(), -1);
			rowsReturnedPct = DifferentialStatCounter.computePercentage(rowsReturned, baseDatabaseRecord.getRowsReturned(), -1);
			totalTransactionCount = (int) DifferentialStatCounter.computeDifference(baseDatabaseRecord.getTotalTransactionCount(), -1);
			totalPurePathCountPct = DifferentialStatCounter.computePercentage(totalTransactionCount,  baseDatabaseRecord.getTotalTransactionCount(), -1);
		}
			
		// Each of the seven counters pairs the matching counters of both sides, with null for an
		// absent side.
		DifferentialStatCounter execStatCounter = new DifferentialStatCounter((baseDatabaseRecord != null ? baseDatabaseRecord.getExecCounter() : null),
																				  (sourceDatabaseRecord != null ? sourceDatabaseRecord.getExecCounter() : null));
		DifferentialStatCounter execCpuStatCounter = new DifferentialStatCounter((baseDatabaseRecord != null ? baseDatabaseRecord.getExecCpuCounter() : null),
				  																	(sourceDatabaseRecord != null ? sourceDatabaseRecord.getExecCpuCounter() : null));
		DifferentialStatCounter prepareStatCounter = new DifferentialStatCounter((baseDatabaseRecord != null ? baseDatabaseRecord.getPrepareCounter() : null),
				  																	(sourceDatabaseRecord != null ? sourceDatabaseRecord.getPrepareCounter() : null));
		DifferentialStatCounter prepareCpuStatCounter = new DifferentialStatCounter((baseDatabaseRecord != null ? baseDatabaseRecord.getPrepareCpuCounter() : null),
				  																	(sourceDatabaseRecord != null ? sourceDatabaseRecord.getPrepareCpuCounter() : null));
		DifferentialStatCounter executionsPerPurePathStatCounter = new DifferentialStatCounter((baseDatabaseRecord != null ? baseDatabaseRecord.getExecutionsPerPPCounter() : null),
																								   (sourceDatabaseRecord != null ? sourceDatabaseRecord.getExecutionsPerPPCounter() : null));
		DifferentialStatCounter responseTimePerPurePathStatCounter = new DifferentialStatCounter((baseDatabaseRecord != null ? baseDatabaseRecord.getResponseTimePerPPCounter() : null),
																									  (sourceDatabaseRecord != null ? sourceDatabaseRecord.getResponseTimePerPPCounter() : null));
		DifferentialStatCounter totalResponseTimeStatCounter = new DifferentialStatCounter((baseDatabaseRecord != null ? baseDatabaseRecord.getTotalResponseTimeStatCounter() : null),
																								  (sourceDatabaseRecord != null ? sourceDatabaseRecord.getTotalResponseTimeStatCounter() : null));

		//
		// Now we have all required data for a differential DatabaseRecord 
		DifferentiableDatabaseRecord databaseRecord = new DifferentiableDatabaseRecord(totalTransactionCount,
																							totalPurePathCountPct,
																							sql, bindKeys, bindValues,
																							execStatCounter, 
																							execCpuStatCounter, 
																							prepareStatCounter,
																							prepareCpuStatCounter, 
																							executionsPerPurePathStatCounter, 
																							responseTimePerPurePathStatCounter, 
																							totalResponseTimeStatCounter,
																							rowsReturned, rowsReturnedPct);
		// The originals are attached so getBaseRecord, getSourceRecord and getExecPathInfos can
		// reach them.
		databaseRecord.setBaseRecord(baseDatabaseRecord);
		databaseRecord.setSourceRecord(sourceDatabaseRecord);

		//
		// Copy the last remaining connection information
		if (sourceDatabaseRecord == null) {
			copyConnectionInfo(databaseRecord, baseDatabaseRecord);
		} else {
			copyConnectionInfo(databaseRecord, sourceDatabaseRecord);
		}
		
		return databaseRecord;
	}
	
	/**
	 * Copies connection identity from sourceRecord, which must be non-null. The copied fields
	 * include every field that DifferentiableConnectionPoolRecord.getObjectKey reads, so the
	 * differential gets the same pool key as the record it copied from.
	 */
	private static void copyConnectionInfo(DatabaseRecord record, DatabaseRecord sourceRecord)
	{
		record.setPath(sourceRecord.getPath());
		record.setType(sourceRecord.getType());
		record.setUrl(sourceRecord.getUrl());
		record.setUsername(sourceRecord.getUsername());
		record.setPoolUsername(sourceRecord.getPoolUsername());
		record.setAgentName(sourceRecord.getAgentName());
		record.setAgentTechType(sourceRecord.getTechType());

		record.setDbHost(sourceRecord.getDbHost());
		record.setDbName(sourceRecord.getDbName());
		record.setDbType(sourceRecord.getDbType());
		
		record.setPoolName(sourceRecord.getPoolName());
		record.setPoolSize(sourceRecord.getPoolSize());
	}
	
	/**
	 * Overwrites the percentage that was computed at construction.
	 */
	public void setRowsReturnedPct(double rowsReturnedPct) {
		this.rowsReturnedPct = rowsReturnedPct;
	}
}
