package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpTaskSchedule;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * This interface represents a memory dump schedule
 * @see TaskSchedule
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class MemoryDumpTaskSchedule extends ResourceDumpTaskSchedule<MemoryDumpTaskParams, StringTaskResult> {

	/**
	 * Default constructor used for Mementos and Java Reflection 
	 */
	public MemoryDumpTaskSchedule() {
		// Excluded from the common serialization factory but still handled by the client-server
		// one.
		super();
	}
	
	/**
	 * Create a dump schedule with
	 * @param reference the schedule reference (e.g. created by a new schedule, or created by restoring)
	 * @param name the name of the execution system. The name is abstract to enable combining different execution pools with schedules, participants and tasks, and allowing scheduling different tasks on different execution pools. 
	 */
	public MemoryDumpTaskSchedule(ScheduleReference reference, String name) {
		super(reference);
		this.setExecutorId(name);
	}

	/**
	 * Create a dump schedule.
	 * @param name the name of the execution system. The name is abstract to enable combining different execution pools with schedules, participants and tasks, and allowing scheduling different tasks on different execution pools. 
	 */
	public MemoryDumpTaskSchedule(String name) {
		super();
		this.setExecutorId(name);
	}
	
	
	@Override
	public TaskScheduleInterface.ScheduleType getType() {	
		return TaskScheduleInterface.ScheduleType.memdump;
	}

	public TaskSchedule<MemoryDumpTaskParams, StringTaskResult> newInstance() {
		return new MemoryDumpTaskSchedule();
	}

	public void restoreParameterState(MementoInterface m, StatefulObjectCacheInterface c) {

		// If the child is missing, the current param stays as it is.
		MementoInterface dbi = m.getChild( MemoryDumpTaskParams.MEMENTO_TYPE_ID );
		if( dbi == null ) return;

		MemoryDumpTaskParams newParam = new MemoryDumpTaskParams();
		// The object returned by restoreObjectState is the one stored.
		newParam = c.restoreObjectState( dbi, newParam );	
		
		this.setParam( newParam );
		
	}

	public void saveParameterState(MementoInterface m, MementoCacheInterface c) {
		MemoryDumpTaskParams param = getParam();
		// Without a param no child is written, so a later restore leaves the param unset.
		if( param == null )return;

		c.addMementoChild( m, param );		
	}

	/**
	 * Can a local executor take this job?
	 * @param executorName The name of the executor
	 * @return boolean 
	 */
	public boolean matchesCustomLocalJobCenter(String executorName) {
		// Matches only when the executor name equals the string form of the dump type; a null
		// name, param or type all give false.
		if( executorName == null ) return false;
		MemoryDumpTaskParams param = this.getParam();
		if( param == null ) return false;
		MemoryDumpType type = param.getType();
		if( type == null ) return false;
		return executorName.equals(type.toString());
	}

	@Override
	public MemoryDumpTaskSchedule createInstanceForCopy() {
		// The copy starts blank; the executor ID and param are not set here.
		return new MemoryDumpTaskSchedule();
	}
	
	@Override
	public MemoryDumpTaskParams cloneParam() {
		// Throws NullPointerException if no param has been set.
		return (MemoryDumpTaskParams) getParam().clone();
	}

}
