/*
 * Pairs a method call record with a base record and a source record so its statistics can show
 * both sides together, with each of its ten counters a DifferentialStatCounter built from the
 * matching counters of the two records. createDifferential is the main factory: it takes identity
 * data from the base record when present, otherwise from the source, and returns null when both
 * records are null or that data is incomplete. Flags switch getMethodName between the base
 * record's name, the class name in long or short form, and the plain method name. Execution path
 * infos come from the base record whenever one is set.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Collection;

/**
 * method records having information about previous method records
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableMethodCallRecord extends MethodCallRecord implements DifferentiableRecord<MethodCallRecord>
{

	private static final long serialVersionUID = 1L;

	/**
	 * Either record may be null, but a record built by createDifferential has at least one of them
	 * set.
	 */
	private MethodCallRecord baseRecord = null;
	private MethodCallRecord sourceRecord = null;

	/**
	 * Display flags read only by getMethodName; isPackage takes precedence over isClass, and
	 * useShortClassName matters only when isClass is set and isPackage is not.
	 */
	private boolean isPackage = false;
	private boolean isClass = false;
	private boolean useShortClassName = false;

	/**
	 * creates an empty object
	 */
	protected DifferentiableMethodCallRecord()
	{
		super();
	}

	/**
	 * creates an initialized DifferentialMethodCallRecord
	 */
	protected DifferentiableMethodCallRecord(MethodCallRecord baseRecord, MethodCallRecord sourceRecord, String agentName,
											 MetaMethod metaMethod, String mapi, String[] api)
	{
		// Ten fresh counters, one per statistic, in the order the longer constructor expects.
		this(baseRecord, sourceRecord, agentName, metaMethod, mapi, api, new DifferentialStatCounter(), new DifferentialStatCounter(),
				new DifferentialStatCounter(), new DifferentialStatCounter(), new DifferentialStatCounter(),
				new DifferentialStatCounter(), new DifferentialStatCounter(), new DifferentialStatCounter(),
				new DifferentialStatCounter(), new DifferentialStatCounter());
	}

	/**
	 * creates an initialized DifferentialMethodCallRecord
	 */
	protected DifferentiableMethodCallRecord(MethodCallRecord baseRecord, MethodCallRecord sourceRecord, String agentName,
											 MetaMethod metaMethod, String mapi, String[] api,
											 DifferentialStatCounter counterCalls, DifferentialStatCounter counterExeTime,
											 DifferentialStatCounter counterTotalTime, DifferentialStatCounter counterExceptions,
											 DifferentialStatCounter counterExeCpuTime, DifferentialStatCounter counterTotalCpuTime,
											 DifferentialStatCounter counterSyncTime, DifferentialStatCounter counterWaitTime,
											 DifferentialStatCounter counterTotalSyncTime, DifferentialStatCounter counterTotalWaitTime)
	{
		// The counters are handed to MethodCallRecord, so the inherited getters return these
		// DifferentialStatCounter instances; DifferentiableClassMethodCallRecord.update relies on
		// that when it casts them.
		super(agentName, metaMethod, mapi, api, counterCalls, counterExeTime, counterTotalTime, counterExceptions, counterExeCpuTime,
				counterTotalCpuTime, counterSyncTime, counterWaitTime, counterTotalSyncTime, counterTotalWaitTime);

		this.baseRecord = baseRecord;
		this.sourceRecord = sourceRecord;
	}

	/**
	 * @param isClass the isClass to set
	 */
	public void setClass(boolean isClass)
	{
		this.isClass = isClass;
	}

	/**
	 * @param isPackage the isPackage to set
	 */
	public void setPackage(boolean isPackage)
	{
		this.isPackage = isPackage;
	}

	/**
	 * @param useShortClassName the useShortClassName to set
	 */
	public void setUseShortClassName(boolean useShortClassName)
	{
		this.useShortClassName = useShortClassName;
	}

	@Override
	public String getMethodName()
	{
		// With isPackage set the name comes from the base record, which then must not be null;
		// with isClass and useShortClassName set it is the meta method's short class name, and
		// with isClass alone the full class name.
		if (isPackage)
		{
			return baseRecord.getMethodName();
		}
		else
		{
			if (isClass)
			{
				if (useShortClassName)
				{
					return getMetaMethod().getShortClassName();
				}
				else
				{
					return getMetaMethod().getClassName();
				}
			}
			else
			{
				// Records with neither flag set keep the inherited method name.
				return super.getMethodName();
			}
		}
	}

	@Override
	public MethodCallRecord getBaseRecord()
	{
		return this.baseRecord;
	}

	@Override
	public MethodCallRecord getSourceRecord()
	{
		return this.sourceRecord;
	}

	public void setBaseRecord(MethodCallRecord record)
	{
		this.baseRecord = record;
	}

	public void setSourceRecord(MethodCallRecord record)
	{
		this.sourceRecord = record;
	}

	@Override
	public Collection<ExtendedPathIdentifier> getExecPathInfos()
	{
		// The base record's path infos take precedence; this method never consults the source
		// record.
		if (baseRecord != null)
		{
			return baseRecord.getExecPathInfos();
		}
		else
		{
			return super.getExecPathInfos();
		}

	}

	/**
	 * gets a string that can be used to key a hashmap
	 * 
	 * @param record
	 * @return
	 */
	public static Object getObjectKey(MethodCallRecord record)
	{
		// A null record gives a null key; a non-null record must have a meta method, or the key
		// cannot be built.
		if (record == null)
		{
			return null;
		}
		// Joins tech type, class name and the meta method's text with dots, so two records with
		// the same class and method but different tech types get different keys.
		return record.getTechType() + "." + record.getClassName() + "." + record.getMetaMethod().toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * creates a new differential method call record
	 * @param baseRecord
	 * @param sourceRecord
	 * @return
	 */
	public static DifferentiableMethodCallRecord createDifferential(MethodCallRecord baseRecord, MethodCallRecord sourceRecord)
	{

		// With both sides absent there is nothing to build, so no record is created.
		if ((baseRecord == null) && (sourceRecord == null))
		{
			return null;
		}
		String agentName = null;
		MetaMethod metaMethod = null;
		String mapi = null;
		String[] api = null;
		byte tech = 0;

		// Identity data comes from the base record when it exists; the source record supplies it
		// only when the base is null.
		if (baseRecord != null)
		{
			agentName = baseRecord.getAgentName();
			metaMethod = baseRecord.getMetaMethod();
			mapi = baseRecord.getMostSignificantApi();
			api = baseRecord.getApi();
			tech = baseRecord.getTechType();
		}
		else
		{
			agentName = sourceRecord.getAgentName();
			metaMethod = sourceRecord.getMetaMethod();
			mapi = sourceRecord.getMostSignificantApi();
			api = sourceRecord.getApi();
			tech = sourceRecord.getTechType();
		}

		// A record lacking agent name, meta method, most significant API or API list yields null
		// rather than a partly filled record.
		if ((agentName == null) || (metaMethod == null) || (mapi == null) || (api == null))
		{
			return null;
		}

		// Each counter pairs the base and source counters of one statistic, passing null for a
		// side that is absent.
		DifferentialStatCounter counterCalls = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCallCounter() : null,
				sourceRecord != null ? sourceRecord.getCallCounter() : null);

		DifferentialStatCounter counterExeTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterExeTime() : null,
				sourceRecord != null ? sourceRecord.getCounterExeTime() : null);

		DifferentialStatCounter counterTotalTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterTotalTime()
				: null, sourceRecord != null ? sourceRecord.getCounterTotalTime() : null);

		DifferentialStatCounter counterExceptions = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterExceptions()
				: null, sourceRecord != null ? sourceRecord.getCounterExceptions() : null);

		DifferentialStatCounter counterExeCpuTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterExeCpuTime()
				: null, sourceRecord != null ? sourceRecord.getCounterExeCpuTime() : null);

		DifferentialStatCounter counterTotalCpuTime = new DifferentialStatCounter(baseRecord != null ? baseRecord
				.getCounterTotalCpuTime() : null, sourceRecord != null ? sourceRecord.getCounterTotalCpuTime() : null);

		DifferentialStatCounter counterSyncTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterSyncTime()
				: null, sourceRecord != null ? sourceRecord.getCounterSyncTime() : null);

		DifferentialStatCounter counterWaitTime = new DifferentialStatCounter(baseRecord != null ? baseRecord.getCounterWaitTime()
				: null, sourceRecord != null ? sourceRecord.getCounterWaitTime() : null);

		DifferentialStatCounter counterTotalSyncTime = new DifferentialStatCounter(baseRecord != null ? baseRecord
				.getCounterTotalSyncTime() : null, sourceRecord != null ? sourceRecord.getCounterTotalSyncTime() : null);

		DifferentialStatCounter counterTotalWaitTime = new DifferentialStatCounter(baseRecord != null ? baseRecord
				.getCounterTotalWaitTime() : null, sourceRecord != null ? sourceRecord.getCounterTotalWaitTime() : null);

		DifferentiableMethodCallRecord dr = new DifferentiableMethodCallRecord(baseRecord, sourceRecord, agentName, metaMethod,
				mapi, api, counterCalls, counterExeTime, counterTotalTime, counterExceptions, counterExeCpuTime, counterTotalCpuTime,
				counterSyncTime, counterWaitTime, counterTotalSyncTime, counterTotalWaitTime);

		// The tech type is set separately because neither constructor takes it.
		dr.setTechType(tech);

		// Besides the agent name passed to the constructor, the source record's agent name is
		// added to the record's agent names.
		if (sourceRecord != null)
		{
			dr.addAgentName(sourceRecord.getAgentName());
		}

		return dr;
	}
}
