/*
 * Builds a differential EJB record from a base and a source EJBRecord. It holds three
 * DifferentialStatCounters: total, CPU total and execution. createDifferential accepts one side as
 * null, takes the method and EJB type from the base first, and keeps both originals. getObjectKey
 * gives the string used to match EJB records of the two sides.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * This class represents a differential EJBRecord object 
 *
 */

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableEJBRecord extends EJBRecord  implements DifferentiableRecord<EJBRecord> {

	private static final long serialVersionUID = 1L;

	// the original records
	private EJBRecord baseRecord = null;
	private EJBRecord sourceRecord = null;

	/**
	 * Private, so the counters and type byte can only be supplied through createDifferential.
	 */
	private DifferentiableEJBRecord(MetaMethod _metaMethod, byte _techType,
			DifferentialStatCounter _totalCounter,
			DifferentialStatCounter _cpuTotalCounter,
			DifferentialStatCounter _execCounter)
	{
		super(_metaMethod, _techType, _totalCounter, _cpuTotalCounter, _execCounter);
	}
	
	public DifferentiableEJBRecord()
	{
		super();
	}

	public EJBRecord getBaseRecord()
	{
		return this.baseRecord;
	}
	
	public EJBRecord getSourceRecord()
	{
		return this.sourceRecord;
	}
	
	public void setBaseRecord(EJBRecord baseRecord)
	{
		this.baseRecord = baseRecord;
	}
	
	public void setSourceRecord(EJBRecord sourceRecord)
	{
		this.sourceRecord = sourceRecord;
	}

	
	public static Object getObjectKey(EJBRecord ejbRecord)
	{
		// The key joins tech type, class name, the method's string form and the EJB type, for
		// example "3.C.m(),1". A null record gives a null key.
		return (ejbRecord == null) ? null
								   : ejbRecord.getTechType()  + "."
									 + ejbRecord.getMetaMethod().getClassName() + "."
									 + ejbRecord.getMetaMethod().toString() + ","
									 + ejbRecord.getType();
	}
	
	public static DifferentiableEJBRecord createDifferential(EJBRecord baseEJBRecord, EJBRecord sourceEJBRecord)
	{

		if (baseEJBRecord == null && sourceEJBRecord == null) return null;
				
		MetaMethod metaMethod = null;
		// -1 survives only if neither branch below runs, which the early return rules out.
		byte ejbType = -1;
		
		// The base is preferred; source values are used only when the base is null.
		if (baseEJBRecord != null) {
			metaMethod = baseEJBRecord.getMetaMethod();
			ejbType = baseEJBRecord.getType();
		}
		else if (sourceEJBRecord != null) {
			metaMethod = sourceEJBRecord.getMetaMethod();
			ejbType = sourceEJBRecord.getType();
		}

		// For each counter, the absent side contributes null.
		DifferentialStatCounter totalStatCounter = new DifferentialStatCounter((baseEJBRecord != null ? baseEJBRecord.getCounterTotal() : null),
																				  (sourceEJBRecord != null ? sourceEJBRecord.getCounterTotal() : null));
		DifferentialStatCounter cpuTotalStatCounter = new DifferentialStatCounter((baseEJBRecord != null ? baseEJBRecord.getCounterCpuTotal() : null),
																				  (sourceEJBRecord != null ? sourceEJBRecord.getCounterCpuTotal() : null));
		DifferentialStatCounter execStatCounter = new DifferentialStatCounter((baseEJBRecord != null ? baseEJBRecord.getCounterExec() : null),
																				  (sourceEJBRecord != null ? sourceEJBRecord.getCounterExec() : null));

		DifferentiableEJBRecord ejbRecord = new DifferentiableEJBRecord(	metaMethod,
																			ejbType,
																			totalStatCounter,
																			cpuTotalStatCounter,
																			execStatCounter);
		// The originals are attached after construction so the getters can return them.
		ejbRecord.setBaseRecord(baseEJBRecord);
		ejbRecord.setSourceRecord(sourceEJBRecord);
		
		return ejbRecord;
	}
	

}
