/*
 * Keeps one table configuration for a schedules data model and keeps it registered as a
 * sub-config, swapping the registration whenever the table is replaced. The constructors choose
 * either a plain task-and-monitor table or, for the global case, a SchedulesOverviewTableConfig.
 * saveState writes a "scheduletable" child carrying a global flag taken from the table's runtime
 * type, then hands the table to the memento cache. restoreValidatedState reads that flag back,
 * uses it to build a default table if none is held, and restores the table from a single "table"
 * child.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsDataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.scheduling.ScheduledTaskAndMonitorsTableConfig;
import com.dynatrace.diagnostics.sdk.scheduling.SchedulesOverviewTableConfig;

public class SchedulesDataModelConfig extends DiagnosticsDataModelConfig {
	/**
	 * Assign this only through setSchedulesTableConfiguration so that the sub-config registration
	 * stays in step with the field.
	 */
	ScheduledTaskAndMonitorsTableConfig schedulesTableConfiguration;
	
	private String PROPERTY_SCHEDULE_TABLE = "scheduletable";
	private String ATTRIBUTE_SCHEDULE_TABLE_IS_GLOBAL = "global";
	
	/**
	 * Only restoreValidatedState sets this flag, so the constructors leave it false. Until state
	 * is restored, the lazy default in getSchedulesTableConfig is therefore the non-global table.
	 */
	private boolean isGlobal = false;
	
	public SchedulesDataModelConfig(ScheduledTaskAndMonitorsTableConfig tableConfiguration) {
		this.setSchedulesTableConfiguration(tableConfiguration);
	}
	
	/**
	 * The old table is removed from the sub-configs before it is replaced, so the parent never
	 * keeps a stale table. A null on either side is allowed, and a null new table leaves no
	 * sub-config registered.
	 */
	private void setSchedulesTableConfiguration(ScheduledTaskAndMonitorsTableConfig newTableConfig) {
		ScheduledTaskAndMonitorsTableConfig oldTableConfig = this.schedulesTableConfiguration;
		if(oldTableConfig != null) {
			this.removeSubConfig(oldTableConfig);
		}
		
		this.schedulesTableConfiguration = newTableConfig;
		if(newTableConfig != null) {
			this.addSubConfig(newTableConfig);
		}
	}
	
	/**
	 * Passing true picks the overview table but does not set isGlobal. saveState still records
	 * global because it derives the flag from the table type.
	 */
	public SchedulesDataModelConfig(boolean global) {
		if (global) {
			this.setSchedulesTableConfiguration(new SchedulesOverviewTableConfig());
		}
		else {
			this.setSchedulesTableConfiguration(new ScheduledTaskAndMonitorsTableConfig());
		}
	}
	
	public SchedulesDataModelConfig() {
		this.setSchedulesTableConfiguration(new ScheduledTaskAndMonitorsTableConfig());
	}

	public ScheduledTaskAndMonitorsTableConfig getSchedulesTableConfig() {
		// A table is created lazily only while the field is null, for example after construction
		// with null.
		if(this.schedulesTableConfiguration == null) {
			if (isGlobal) {
				this.setSchedulesTableConfiguration(new SchedulesOverviewTableConfig());
			}
			else {
				this.setSchedulesTableConfiguration(new ScheduledTaskAndMonitorsTableConfig());
			}
		}
		return schedulesTableConfiguration;
	}
	
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		MementoInterface scheduleTableTypeMemento = memento.getChild(PROPERTY_SCHEDULE_TABLE);
		// When there is no "scheduletable" child, the current state is left untouched.
		if(scheduleTableTypeMemento != null) {
			// A child without the attribute counts as global.
			this.isGlobal = scheduleTableTypeMemento.getBoolean(ATTRIBUTE_SCHEDULE_TABLE_IS_GLOBAL, true);
			
			MementoInterface[] tableConfigMementos = scheduleTableTypeMemento.getChildren("table"); //$NON-NLS-1$
			// Only exactly one "table" child is restored. With zero or several, the current table
			// is kept.
			if(tableConfigMementos != null && tableConfigMementos.length == 1) {
				// The current table, or a default built from the flag just read, is passed as the
				// restore target. Whatever restoreObjectState returns replaces it and is
				// registered again.
				this.setSchedulesTableConfiguration(statefulObjectCache.restoreObjectState(tableConfigMementos[0], 
					this.getSchedulesTableConfig()));
			}
		}
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		GenericMemento scheduleTableTypeMemento = new GenericMemento(PROPERTY_SCHEDULE_TABLE);
		// The flag is true only for a SchedulesOverviewTableConfig instance, and a null table
		// yields false.
		scheduleTableTypeMemento.putBoolean(ATTRIBUTE_SCHEDULE_TABLE_IS_GLOBAL, 
			this.schedulesTableConfiguration != null && this.schedulesTableConfiguration instanceof SchedulesOverviewTableConfig);
		memento.addChild(scheduleTableTypeMemento);
		
		mementoCache.addMementoChild(scheduleTableTypeMemento, this.schedulesTableConfiguration);
	}
}
