/*
 * Carries the parameter of a task as an arbitrary memento tree. When saved, the parameter is the
 * only grandchild of a "param" child memento. Saving, restoring and cloning all pass the parameter
 * through copy, a recursive copy into GenericMemento objects. The schedule therefore holds a tree
 * separate from the memento it was read from or written into.
 */
package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.HashMap;

/**
 * A task of an executor that is not built in (e.g. a task plug-in): its settings travel as a
 * memento, which the executor reads.
 */
public class GenericTaskSchedule extends TaskSchedule<MementoInterface, StringTaskResult> {

	private static final String PARAM_KEY = "param";

	public GenericTaskSchedule() {
	}

	public GenericTaskSchedule(ScheduleReference reference) {
		super(reference);
	}

	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.generic;
	}

	@Override
	public TaskSchedule<MementoInterface, StringTaskResult> newInstance() {
		return new GenericTaskSchedule();
	}

	@Override
	public void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A missing holder, or one without children, gives a null parameter; only the first child
		// is taken and any further ones are ignored.
		MementoInterface holder = memento.getChild(PARAM_KEY);
		MementoInterface[] children = holder == null ? null : holder.getChildren();
		setParam(children == null || children.length == 0 ? null : copy(children[0]));
	}

	@Override
	public void saveParameterState(MementoInterface memento, MementoCacheInterface cache) {
		// With a null parameter no "param" child is written, and restoreParameterState reads that
		// absence back as null.
		if (getParam() != null) {
			memento.createChild(PARAM_KEY).addChild(copy(getParam()));
		}
	}

	@Override
	public MementoInterface cloneParam() {
		return getParam() == null ? null : copy(getParam());
	}

	/** A copy of the memento with its attributes and children. */
	private static MementoInterface copy(MementoInterface memento) {
		// Each level gets a fresh attribute map and recursively copied children, so later edits to
		// one tree do not show in the other.
		GenericMemento copy = new GenericMemento(memento.getType(), memento.getVersion());
		copy.setAttributes(new HashMap<String, String>(memento.getAttributes()));
		for (MementoInterface child : memento.getChildren()) {
			copy.addChild(copy(child));
		}
		return copy;
	}
}
