/*
 * Builds a differential API record that pairs a base and a source ApiRecord and holds five timing
 * counters: execution, CPU, synchronization, wait and suspension time. Each counter is a
 * DifferentialStatCounter made from the matching counters of the two sides. createDifferential is
 * the entry point; it accepts one side as null, takes the API name from whichever side is present,
 * and keeps both originals for later lookup. getObjectKey gives the string used to match API
 * records of the two sides.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * This class represents a differential ApiRecord object 
 *
 */

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableApiRecord extends ApiRecord implements DifferentiableRecord<ApiRecord> {

	private static final long serialVersionUID = 1L;

	// the original records
	private ApiRecord baseRecord = null;
	/**
	 * Both originals stay null when the object is built through the public no-arg constructor;
	 * only createDifferential sets them.
	 */
	private ApiRecord sourceRecord = null;

	/**
	 * Private, so the differential counters can only be supplied through createDifferential.
	 */
	private DifferentiableApiRecord(String mostSignificandApi, DifferentialStatCounter exeTimeStatCounter, DifferentialStatCounter exeCpuTimeStatCounter, DifferentialStatCounter syncTimeStatCounter, DifferentialStatCounter waitTimeStatCounter, DifferentialStatCounter susTimeStatCoutner)
	{
		super(mostSignificandApi, exeTimeStatCounter, exeCpuTimeStatCounter, syncTimeStatCounter, waitTimeStatCounter, susTimeStatCoutner);
	}
	
	public DifferentiableApiRecord()
	{
		super();
	}

	public ApiRecord getBaseRecord()
	{
		return this.baseRecord;
	}
	
	public ApiRecord getSourceRecord()
	{
		return this.sourceRecord;
	}
	
	public void setBaseRecord(ApiRecord baseRecord)
	{
		this.baseRecord = baseRecord;
	}
	
	public void setSourceRecord(ApiRecord sourceRecord)
	{
		this.sourceRecord = sourceRecord;
	}

	public static Object getObjectKey(ApiRecord apiRecord)
	{
		// The key is the tech type, a dot, then the API name, so tech type 3 with API "X" gives
		// "3.X". A null record gives a null key.
		return (apiRecord == null) ? null : apiRecord.getTechType() + "." + apiRecord.getMostSignificantApi();
	}
	
	public static DifferentiableApiRecord createDifferential(ApiRecord baseApiRecord, ApiRecord sourceApiRecord)
	{

		// With neither side present there is nothing to compare, so null is returned instead of an
		// empty record.
		if (baseApiRecord == null && sourceApiRecord == null) return null;
				
		String mostSignificandApi = null;
		
		if (baseApiRecord != null) {
			mostSignificandApi = baseApiRecord.getMostSignificantApi();
		}
		// Source is checked after base, so when both exist the source's API name replaces the
		// base's.
		if (sourceApiRecord != null) {
			mostSignificandApi = sourceApiRecord.getMostSignificantApi();
		}

		// For each counter, the absent side contributes null.
		DifferentialStatCounter exeTimeStatCounter = new DifferentialStatCounter((baseApiRecord != null ? baseApiRecord.getCounterExeTime() : null),
																				 (sourceApiRecord != null ? sourceApiRecord.getCounterExeTime() : null));
		DifferentialStatCounter exeCpuTimeStatCounter = new DifferentialStatCounter((baseApiRecord != null ? baseApiRecord.getCounterExeCpuTime() : null),
																				 (sourceApiRecord != null ? sourceApiRecord.getCounterExeCpuTime() : null));
		DifferentialStatCounter syncTimeStatCounter = new DifferentialStatCounter((baseApiRecord != null ? baseApiRecord.getCounterSyncTime() : null),
																				 (sourceApiRecord != null ? sourceApiRecord.getCounterSyncTime() : null));
		DifferentialStatCounter waitTimeStatCounter = new DifferentialStatCounter((baseApiRecord != null ? baseApiRecord.getCounterWaitTime() : null),
																				 (sourceApiRecord != null ? sourceApiRecord.getCounterWaitTime() : null));
		DifferentialStatCounter susTimeStatCoutner = new DifferentialStatCounter((baseApiRecord != null ? baseApiRecord.getCounterSuspensionTime() : null),
																				 (sourceApiRecord != null ? sourceApiRecord.getCounterSuspensionTime() : null));

		DifferentiableApiRecord apiRecord = new DifferentiableApiRecord(	mostSignificandApi,
																			exeTimeStatCounter,
																			exeCpuTimeStatCounter,
																			syncTimeStatCounter,
																			waitTimeStatCounter,
																			susTimeStatCoutner);
		// The originals are attached after construction so getBaseRecord and getSourceRecord can
		// return them.
		apiRecord.setBaseRecord(baseApiRecord);
		apiRecord.setSourceRecord(sourceApiRecord);
		
		return apiRecord;
	}
}
