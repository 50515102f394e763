/*
 * Builds a call-tree node that groups one or more Activities sharing a position in the tree, using
 * the first activity as the prototype for name, kind, API and function. Nodes are linked with
 * addChild, then calculateStatistics is run on the root to fill counts and timings bottom-up. The
 * statistics getters only return meaningful values after that call. Several values use -1 to mean
 * unavailable.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * A ActivityNode represents a node in a call tree containing a set of JavaScript 
 * Activity Nodes.
 */
public class ActivityNode {
	
	private ActivityNode parent;
	private final List<ActivityNode> children;
	private final List<Activity> activities;
	
	/**
	 * These counters and times stay zero until calculateStatistics fills them.
	 */
	private int invocations;
	private int totalSynchronousInvocations;
	private int totalInvocations;
	private long internalTime;
	private long duration;
	private long totalExecutionTime;
	private long start;
	private long end;
	
	/**
	 * Stays -1 until setRelativeOffset is called; this class never sets it itself.
	 */
	private long relativeOffset = -1;
	
	/**
	 * Leaves activities null, so methods that read the prototype or the activity list cannot be
	 * used on this node.
	 */
	public ActivityNode() {
		children = new ArrayList<ActivityNode>();
		activities = null;
	}
	
	/**
	 * Copies only the activity list; children, parent and statistics start empty.
	 */
	public ActivityNode(final ActivityNode node) {
		children = new ArrayList<ActivityNode>();
		activities = new ArrayList<Activity>(node.activities);
	}
	
	/**
	 * The list is stored as given, so later changes by the caller show up in this node.
	 */
	public ActivityNode(final List<Activity> activities) {
		children = new ArrayList<ActivityNode>();
		this.activities = activities;
	}
	
	public ActivityNode(final Activity activity) {
		children = new ArrayList<ActivityNode>();
		activities = new ArrayList<Activity>(1);
		activities.add(activity);
	}
	
	public void addChild(final ActivityNode child){
		children.add(child);
		// Sets the back link so getParent matches the tree built here.
		child.parent = this;
	}
	
	/**
	 * Access the children of this node.
	 * @return
	 */
	public List<ActivityNode> getChildren(){
		// Returns the live list; adding to it directly skips setting the child's parent.
		return children;
	}
	
	/**
	 * Access the list of activities resulting in this node.
	 * @return
	 */
	public List<Activity> getActivities(){
		return activities;
	}
	
	/**
	 * Access the prototypical JavaScript Activity for this node.
	 * @return
	 */
	public Activity getPrototype(){ return activities.get(0); }
	
	public String getName() {
		if (activities.size() > 1) {
			return getPrototype().getAggregatedName(activities);
		} else {
			return getPrototype().getName();
		}
	}

	public ActivityKind getKind() { return getPrototype().getKind(); }

	public Api getAPI() { return getPrototype().getAPI(); }
	
	public ActivityNode getParent(){ return parent; }
	
	public void setParent(final ActivityNode parent){ this.parent = parent; }
	
	/**
	 * Calculate statistics about this node and its sub tree (in-place).
	 */
	public void calculateStatistics() {
		invocations = activities.size();
		totalInvocations = invocations;
		// LINK nodes are asynchronous, so they count no synchronous invocations of their own.
		totalSynchronousInvocations = getKind() != ActivityKind.LINK ? totalInvocations : 0;
		duration = 0;
		int numActivities = activities.size();
		// Sentinels, with unset (negative) timestamps skipped: activities at 10..30 and 15..40
		// give duration 45, start 10, end 40.
		start = Integer.MAX_VALUE;
		end = -1;
		for (int i = 0; i < numActivities; i++) {
			Activity activity = activities.get(i);
			long activityDuration = activity.getDuration();
			if (activityDuration > 0) {
				duration += activityDuration;	
			}
			long activityStart = activity.getStart();
			if (activityStart >= 0) {
				start = Math.min(start, activityStart);
			}
			long activityEnd = activity.getEnd();
			if (activityEnd >= 0) {
				end = Math.max(end, activityEnd);
			}
		}
		// Self time is the summed duration minus each non-LINK child's duration, e.g. 45 minus
		// children of 20 and 5 gives 20.
		internalTime = duration;
		totalExecutionTime = 0;
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			ActivityNode child = children.get(i);
			child.calculateStatistics();
			if (child.getKind() != ActivityKind.LINK) {
				totalSynchronousInvocations += child.totalSynchronousInvocations;
				internalTime -= child.duration;
			}
			if (child.getKind() != ActivityKind.NETWORK) {
				totalExecutionTime += child.totalExecutionTime; 
			}
			totalInvocations += child.totalInvocations;
			// Children can extend end but never start.
			if (child.end >= 0) {
				end = Math.max(end, child.end);	
			}
		}
		// LINK and rendering-mother nodes report -1 for duration and self time; NETWORK nodes
		// report -1 execution time; any other node adds its self time, e.g. 20 plus children's 30
		// gives 50.
		if (getKind() == ActivityKind.LINK || isRenderingMother()) {
			internalTime = -1;
			duration = -1;
		} else  if (getKind() == ActivityKind.NETWORK) {
			totalExecutionTime = -1;
		} else {
			totalExecutionTime += internalTime;
		}
	}
	
	private boolean isRenderingMother() {
		if (getKind() == ActivityKind.RENDERING) {
			// Requires every RENDERING prototype to be a RenderActivity, or the cast throws.
			RenderActivity r = (RenderActivity)getPrototype();
			return r.isMother();
		} else {
			return false;
		}
	}
	
	public int getNumInvocations() {
		return invocations;
	}

	public int getTotalNumInvocations() {
		return totalInvocations;
	}
	
	public int getTotalSynchronousInvocations() {
		return totalSynchronousInvocations;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public long getInternalDuration() {
		return internalTime;	
	}
	
	public long getTotalExecutionTime() {
		return totalExecutionTime;
	}
	
	public long getTotalRunningTime() {
		// Only a node with at most one invocation has a running time; aggregated nodes return -1.
		if (start != Integer.MAX_VALUE && end != -1 && invocations <= 1) {
			return end - start;
		} else {
			return -1;
		}
	}
	
	public long getStart() {
		if (activities.size() == 1) {
			return getPrototype().getStart(); 
		} else {
			return -1;
		}
	}
	
	public void setRelativeOffset(long relativeOffset) {
		this.relativeOffset = relativeOffset;
	}
	
	public long getRelativeOffset() {
		return relativeOffset;
	}
	
	public long getStartOfFirstActivity() {
		long res = Integer.MAX_VALUE;
		for (Activity activity : activities) {
			long start = activity.getStart();
			if (start != -1) {
				res = Math.min(res, start);	
			}
		}
		// Returns -1 when no activity has a start.
		return res == Integer.MAX_VALUE ? -1 : res;
	}
	
	public MetaFunction getFunction() {
		Activity prototype = getPrototype();
		// A single parsing or execution activity finds its function through its child activities;
		// any other node uses the prototype's own function.
		if (prototype.getKind() == ActivityKind.JAVASCRIPT_PARSING && activities.size() == 1) {
			return Activity.getFunctionFromScriptParsing(prototype);
		} else if (prototype.getKind() == ActivityKind.JAVASCRIPT_EXECUTION && activities.size() == 1) {
			return Activity.getFunctionFromScriptExecution(prototype);
		} else {
			return prototype.getFunction();	
		}
	}

}
