package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * The schedule of a monitor or task plugin. The executor tells which: the monitor plugin
 * executor runs monitors, any other plugin executor tasks. The parameter is the plugin's
 * schedule config, saved with the name of its class.
 */
public class PluginSchedule extends TaskSchedule<AbstractPluginScheduleConfig, TaskResult> {

	public static final String MONITOR_EXECUTOR_ID = "MonitorPluginExecutor";
	public static final String TASK_EXECUTOR_ID = "TaskPluginExecutor";

	private static final String PARAM_CLASS_KEY = "paramclass";

	public PluginSchedule() {
	}

	public PluginSchedule(String executorId) {
		setExecutorId(executorId);
	}

	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return MONITOR_EXECUTOR_ID.equals(getExecutorId()) ? TaskScheduleInterface.ScheduleType.pluginmonitor
				: TaskScheduleInterface.ScheduleType.plugintask;
	}

	@Override
	public TaskSchedule<AbstractPluginScheduleConfig, TaskResult> newInstance() {
		return new PluginSchedule(getExecutorId());
	}

	@Override
	public void saveParameterState(MementoInterface memento, MementoCacheInterface cache) {
		AbstractPluginScheduleConfig param = getParam();
		if (param instanceof StatefulObjectInterface) {
			memento.putString(PARAM_CLASS_KEY, param.getClass().getName());
			cache.addMementoChild(memento, (StatefulObjectInterface) param);
		}
	}

	/**
	 * Restores the parameter into a new instance of the saved config class; a memento without
	 * parameter keeps the current one.
	 *
	 * @throws IllegalArgumentException if the saved class is no plugin schedule config
	 */
	@Override
	public void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		String className = memento.getString(PARAM_CLASS_KEY, null);
		if (className == null) {
			return;
		}
		AbstractPluginScheduleConfig param;
		try {
			param = Class.forName(className).asSubclass(AbstractPluginScheduleConfig.class).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IllegalArgumentException("no plugin schedule config: " + className, e);
		}
		StatefulObjectInterface stateful = (StatefulObjectInterface) param;
		MementoInterface child = memento.getChild(stateful.getMementoTypeId());
		if (child != null) {
			cache.restoreObjectState(child, stateful);
			setParam(param);
		}
	}

	@Override
	public AbstractPluginScheduleConfig cloneParam() {
		AbstractPluginScheduleConfig param = getParam();
		if (param instanceof StatefulObjectInterface) {
			return (AbstractPluginScheduleConfig) copyOf((StatefulObjectInterface) param);
		}
		return param;
	}

	private static StatefulObjectInterface copyOf(StatefulObjectInterface param) {
		if (param instanceof com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject) {
			return ((com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject) param).clone();
		}
		return param;
	}

	@Override
	protected PluginSchedule createInstanceForCopy() {
		return new PluginSchedule(getExecutorId());
	}
}
