/*
 * Represents a rendering step, carrying details text, an id, an optional task id and an optional
 * native instrumentation rule. createMotherActivity builds a grouping "mother" node whose getPaths
 * flattens its subtree instead of using the base behaviour. Display names join the details and, in
 * getName only, the task id.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.instrumentation.rules.NativeInstrumentationRule;
import com.dynatrace.diagnostics.browser.server.metadata.Api;

import java.util.ArrayList;
import java.util.List;

public class RenderActivity extends Activity {

	private final String details;
	private final long id;
	private final boolean isMother;
	private final int taskId;
	private final NativeInstrumentationRule instrumentationRule;
		
	public RenderActivity(String details, long id, NativeInstrumentationRule rule) {
		// Ordinary activities are never mothers and have task id -1, so no task number is shown in
		// their names.
		this(details, id, false, -1, rule);
	}
	
	protected RenderActivity(String details, long id, boolean isMother, int taskid, NativeInstrumentationRule rule) {
		super(ActivityKind.RENDERING);
		this.details = details;
		this.id = id;
		this.isMother = isMother;
		this.taskId = taskid;
		this.instrumentationRule = rule;
	}
	
	public static RenderActivity createMotherActivity() {
		return new RenderActivity("Rendering activities", 0, true, -1, null);
	}
	
	@Override
	public List<Activity> getPaths() {
		if (!isMother)
			return super.getPaths();
		List<Activity> res = new ArrayList<Activity>();
		findRenderPaths(res);
		return res;
	}
	
	/**
	 * Pre-order walk that descends only into RenderActivity children. Example: children A (a
	 * RenderActivity with child B) and C give [A, B, C]; children of C are not visited unless C is
	 * a RenderActivity.
	 */
	private void findRenderPaths(List<Activity> res) {
		List<Activity> children = getChildrenInternal();
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			Activity child = children.get(i);
			res.add(child);
			if (child instanceof RenderActivity)
				((RenderActivity)child).findRenderPaths(res);
		}
	}
	
	@Override
	public long getTotalExecutionDuration() {
		long res = 0;
		for (Activity activity : getChildrenInternal()) {
			long d = activity.getDuration();
			if (d > 0)
				res += activity.getDuration();
		}
		return res;
	}

	@Override
	public String getName() {
		StringBuilder sb = new StringBuilder();

		sb.append("Rendering (");
		sb.append(details);
		if (taskId >= 0) {
			sb.append(" #");
			sb.append(taskId);
		}
		sb.append(")");
		
		return sb.toString();
	}

	@Override
	public String getAggregatedName(List<Activity> activities) {
		StringBuilder sb = new StringBuilder();

		sb.append("Rendering (");
		sb.append(details);
		sb.append(")");
		
		return sb.toString();
	}

	@Override
	public String getDetails() {
		return details;
	}
	
	@Override
	public Api getAPI() {
		return Api.NONE;
	}
	
	public long getId() {
		return id;
	}
	
	public int getTaskId() {
		return taskId;
	}
	
	public boolean isMother() {
		return isMother;
	}

	public NativeInstrumentationRule getInstrumentationRule() {
		return instrumentationRule;
	}
	
	@Override
	public void toString(StringBuilder sb, String indent) {
		sb.append(indent);
		sb.append("Activity { kind = ");
		sb.append(getKind());
		sb.append(", enter = ");
		sb.append(getStart());
		sb.append(", exit = ");
		sb.append(getEnd());
		sb.append(", id = ");
		sb.append(id);
		sb.append(", taskId = ");
		sb.append(taskId);
		// The startLink flag is printed only when a rule is present.
		if (this.instrumentationRule != null) {
			sb.append(", startLink = ");
			sb.append(instrumentationRule.isStartLink());
		}
		sb.append(" }");
		for (Activity activity : getChildren()) {
			sb.append("\n");
			activity.toString(sb, indent + "  ");
		}
	}

}
