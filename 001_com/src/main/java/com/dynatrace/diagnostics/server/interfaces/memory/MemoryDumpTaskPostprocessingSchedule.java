package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.scheduling.api.ResourceDumpTaskResult;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpTaskSchedule;

/**
 * Specifies a special scheduling for memory dump post processing.
 * Usually executed on a shared remote dump server.
 */
public class MemoryDumpTaskPostprocessingSchedule extends
		ResourceDumpTaskSchedule<MemoryDumpPostProcessingTaskParams, ResourceDumpTaskResult> {

	/**
	 * Default constructor used for Mementos and Java Reflection 
	 */
	public MemoryDumpTaskPostprocessingSchedule() {
		super();
	}
	
	/**
	 * Create a dump schedule with
	 * @param reference the schedule reference (e.g. created by a new schedule, or created by restoring)
	 * @param name the name of the execution system. The name is abstract to enable combining different execution pools with schedules, participants and tasks, and allowing scheduling different tasks on different execution pools. 
	 */
	public MemoryDumpTaskPostprocessingSchedule(ScheduleReference reference, String name) {
		super(reference);
		this.setExecutorId(name);
	}

	/**
	 * Create a dump schedule.
	 * @param name the name of the execution system. The name is abstract to enable combining different execution pools with schedules, participants and tasks, and allowing scheduling different tasks on different execution pools. 
	 */
	public MemoryDumpTaskPostprocessingSchedule(String name) {
		super();
		this.setExecutorId(name);
	}
	
	
	@Override
	public TaskScheduleInterface.ScheduleType getType() {	
		// Same schedule type as MemoryDumpTaskSchedule.
		return TaskScheduleInterface.ScheduleType.memdump;
	}

	public TaskSchedule<MemoryDumpPostProcessingTaskParams, ResourceDumpTaskResult> newInstance() {
		return new MemoryDumpTaskPostprocessingSchedule();
	}

	public void restoreParameterState(MementoInterface m, StatefulObjectCacheInterface c) {

		// The child is looked up under the MemoryDumpTaskParams memento ID; if it is missing, the
		// current param stays as it is.
		MementoInterface dbi = m.getChild( MemoryDumpTaskParams.MEMENTO_TYPE_ID );
		if( dbi == null ) return;

		MemoryDumpPostProcessingTaskParams newParam = new MemoryDumpPostProcessingTaskParams();
		// The object returned by restoreObjectState is the one stored, not necessarily the local
		// instance.
		newParam = c.restoreObjectState( dbi, newParam );	
		
		this.setParam( newParam );
		
	}

	public void saveParameterState(MementoInterface m, MementoCacheInterface c) {
		MemoryDumpPostProcessingTaskParams param = getParam();
		// Without a param no child is written, so a later restore finds none and leaves the param
		// unset.
		if( param == null )return;

		c.addMementoChild( m, param );		
	}

	@Override
	public MemoryDumpTaskPostprocessingSchedule createInstanceForCopy() {
		// The copy starts blank; the executor ID and param are not carried over here.
		return new MemoryDumpTaskPostprocessingSchedule();
	}
	
	@Override
	public MemoryDumpPostProcessingTaskParams cloneParam() {
		return null;
	}

}
