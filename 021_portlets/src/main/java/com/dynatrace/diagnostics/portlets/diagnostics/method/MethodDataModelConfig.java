/*
 * Extends an analytics data model configuration with two method tables, one for callers and one
 * for callees, each created and registered as a sub-configuration when first requested. Saving
 * writes both tables under "caller" and "callee" child mementos. Restoring reads a "table" child
 * under each of those names and skips any part that is absent.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

/**
 * Configuration for caller and callee method records.
 */
public class MethodDataModelConfig extends AnalyticsDataModelConfig<MethodCallRecord>
{
	/**
	 * Child memento names; saveState and restoreState must use the same keys, or saved table state
	 * would not be found again.
	 */
	private static final String CALLER_SUB_MEMENTO = "caller";
	private static final String CALLEE_SUB_MEMENTO = "callee";

	private MethodTableConfig callerTableConfig;
	private MethodTableConfig calleeTableConfig;

	/**
	 * Create method data model from given config.
	 * 
	 * @param dataModelConfig
	 */
	public MethodDataModelConfig(TableConfiguration<MethodCallRecord> dataModelConfig)
	{
		super(dataModelConfig);
	}

	/**
	 * Returns table configuration for callee's records.
	 * 
	 * @return table configuration for callee's records
	 */
	public final MethodTableConfig getCalleeTableConfig()
	{
		// The table is created on the first call only, so addSubConfig runs once per table and
		// later calls reuse the same instance.
		if (calleeTableConfig == null)
		{
			this.calleeTableConfig = new MethodTableConfig()
			{
				@Override
				protected void initializeTable()
				{
					super.initializeTable();
					// Called after the inherited setup, so these table parameters are applied
					// last.
					setTableParameters("Callee", 0);
				}
			};
			addSubConfig(calleeTableConfig);
		}
		return calleeTableConfig;
	}

	/**
	 * Returns table configuration for caller's records.
	 * 
	 * @return table configuration for caller's records
	 */
	public final MethodTableConfig getCallerTableConfig()
	{
		if (callerTableConfig == null)
		{
			this.callerTableConfig = new MethodTableConfig()
			{
				@Override
				protected void initializeTable()
				{
					super.initializeTable();
					setTableParameters("Caller", 0);
				}
			};
			addSubConfig(callerTableConfig);
		}
		return callerTableConfig;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache)
	{
		super.saveState(memento, cache);

		MementoInterface caller = memento.createChild(CALLER_SUB_MEMENTO);
		// Calling the getters here creates the table configs if they were never requested, so both
		// children are always written.
		cache.addMementoChild(caller, getCallerTableConfig());

		MementoInterface callee = memento.createChild(CALLEE_SUB_MEMENTO);
		cache.addMementoChild(callee, getCalleeTableConfig());
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException
	{
		super.restoreState(memento, cache);

		MementoInterface caller = memento.getChild(CALLER_SUB_MEMENTO);
		if (caller != null)
		{
			// A missing caller entry or missing "table" child leaves the caller table in its
			// current state.
			MementoInterface tableMemento = caller.getChild("table");
			if (tableMemento != null)
			{
				getCallerTableConfig().restoreState(tableMemento);
			}
		}

		MementoInterface callee = memento.getChild(CALLEE_SUB_MEMENTO);
		if (callee != null)
		{
			MementoInterface tableMemento = callee.getChild("table");
			if (tableMemento != null)
			{
				getCalleeTableConfig().restoreState(tableMemento);
			}
		}
	}
}
