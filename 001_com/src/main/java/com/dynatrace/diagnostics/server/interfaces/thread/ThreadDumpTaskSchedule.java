/*
 * Defines the thread dump kind of resource dump task schedule, typed with ThreadDumpTaskParams and
 * a string result. The constructors that take a login name record it as the executor id, while
 * newInstance and createInstanceForCopy return empty schedules. Parameters persist through
 * mementos: saveParameterState adds the parameter as a child memento, and restoreParameterState
 * reads it back from the child named ThreadDumpTaskParams.MEMENTO_TYPE_ID. A schedule saved
 * without a parameter therefore restores without one.
 */
package com.dynatrace.diagnostics.server.interfaces.thread;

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

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class ThreadDumpTaskSchedule extends ResourceDumpTaskSchedule<ThreadDumpTaskParams, StringTaskResult> {
    public ThreadDumpTaskSchedule() {
    }

    /**
     * Binds the schedule to an existing schedule reference in addition to setting the executor.
     */
    public ThreadDumpTaskSchedule(ScheduleReference ref, String loginName) {
        super(ref);
        setExecutorId(loginName);
    }

    public ThreadDumpTaskSchedule(String loginName) {
        setExecutorId(loginName);
    }

    @Override
    public TaskScheduleInterface.ScheduleType getType() {
        return TaskScheduleInterface.ScheduleType.threaddump;
    }

    public TaskSchedule<ThreadDumpTaskParams, StringTaskResult> newInstance() {
        return new ThreadDumpTaskSchedule();
    }

    /**
     * A memento without the child leaves the current parameter as it is. Otherwise the cache fills
     * a fresh ThreadDumpTaskParams from the child, and the object it returns becomes the
     * parameter.
     */
    public void restoreParameterState(final MementoInterface memento, final StatefulObjectCacheInterface objectCache) {
        final MementoInterface parameterChild = memento.getChild(ThreadDumpTaskParams.MEMENTO_TYPE_ID);
        if (parameterChild == null) {
            return;
        }
        setParam(objectCache.restoreObjectState(parameterChild, new ThreadDumpTaskParams()));
    }

    /**
     * A null parameter writes no child, which restoreParameterState then skips.
     */
    public void saveParameterState(final MementoInterface memento, final MementoCacheInterface mementoCache) {
        final ThreadDumpTaskParams parameter = getParam();
        if (parameter == null) {
            return;
        }
        mementoCache.addMementoChild(memento, parameter);
    }

    @Override
    public ThreadDumpTaskSchedule createInstanceForCopy() {
        return new ThreadDumpTaskSchedule();
    }

    @Override
    public ThreadDumpTaskParams cloneParam() {
        return (ThreadDumpTaskParams) getParam().clone();
    }
}
