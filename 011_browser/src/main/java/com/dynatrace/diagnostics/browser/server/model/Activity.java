package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Node in a tree of activities. Ordering and equality depend only on start, end and kind.
 */
public abstract class Activity implements Comparable<Activity> {
	private static int idCnt = 0;

	/**
	 * Each instance takes the next value of a static counter that starts at 0.
	 */
	public final int activityID = idCnt++;
	
	private Activity parent;
	
	private List<Activity> children;
	
	private long start;
	
	private long end;
	
	/**
	 * -1 means not computed yet. Once computed, the value is cached and does not reflect children
	 * added later.
	 */
	private long instrumentationTime = -1;
	
	/**
	 * -1 means not computed yet. The cached value does not reflect children added later.
	 */
	private long internalDuration = -1;
	
	private final ActivityKind kind;
	
	/**
	 * Computed on the first getPaths call and never recomputed.
	 */
	private List<Activity> cachedPaths;
	
	protected Activity(ActivityKind kind) {
		assert kind != null;
		this.kind = kind;
		setStart(-1);
		setEnd(-1);
		// Shares the immutable empty list until the first child is added.
		children = Collections.emptyList();
	}
	
	public ActivityKind getKind() { return kind; }
	
	public void setParent(final Activity parent){
		this.parent = parent;
	}
	
	public Activity getParent(){ return this.parent; }
	
	public Activity getRoot() {
		if (this.parent == null) {
			return this;
		} else {
			return this.parent.getRoot();
		}
	}

	public List<Activity> getChildren() {
		return Collections.unmodifiableList(children);
	}
	
	/**
	 * Returns the live list, which may be the immutable empty list, so adding to it can throw.
	 */
	public List<Activity> getChildrenInternal() {
		return children;
	}
	
	public void addChild(final Activity activity){
		// Swap out the shared immutable empty list before the first add.
		if (children.size() == 0) {
			children = new ArrayList<Activity>(2);
		}
		children.add(activity);
		activity.setParent(this);
	}
	
	public void addChildToFront(final Activity activity){
		if (children.size() == 0) {
			children = new ArrayList<Activity>(2);
		}
		children.add(0, activity);
		activity.setParent(this);
	}
	
	public long getSize() {
		long res = 1;
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			Activity child = children.get(i);
			
			res += child.getSize();
		}
		return res;
	}
	
	public static class ActivityStats {
		public int numTimerInvocations;
		public int numRequests;
		public int numErrors;
	}
	
	/**
	 * @return the timers, requests and errors counted over this activity's tree
	 */
	public ActivityStats getStats() {
		ActivityStats res = new ActivityStats();
		getActivityDetails(res);
		return res;
	}

	private void getActivityDetails(ActivityStats res) {
		if (kind == ActivityKind.LINK) {
			Link link = (Link)this;
			// link kind 50 denotes a network request
			if (link.getLinkKind() == 50) {
				res.numRequests++;
			} else {
				res.numTimerInvocations++;
			}
		}
		if (kind == ActivityKind.JAVASCRIPT_ERROR) {
			res.numErrors++;
		}
		
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			Activity child = children.get(i);
			child.getActivityDetails(res);
		}
	}
	
	/**
	 * Start of the function represented by this JavaScript activity.
	 * @param start
	 */
	public void setStart(final long start){
		this.start = start;
	}
	
	public long getStart() { return start; }
	
	/**
	 * End of the function represented by this JavaScript activity.
	 * @param end
	 */
	public void setEnd(final long end){
		// An end before start is clamped to start + 1, giving a duration of 1. For example, start
		// 100 and end 90 store end 101. An end <= 0 is stored unchanged.
		if (end > 0 && end < start){
			EventProcessor.log.warning("End of activity is before start of activity (QueryPerformanceCounter may not work properly on this machine)");
			this.end = start + 1;
		} else {
			this.end = end;
		}
	}
	
	public long getEnd() { return end; }
	
	/**
	 * Total duration of the activity (fn is charged for sub activities like 
	 * called functions).
	 * @return
	 */
	public long getDuration(){
		// -1 in either timestamp marks it as unset.
		if (this.getStart() != -1 && this.getEnd() != -1){
			return this.getEnd() - this.getStart();
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Self time of the activity (fn is only charged for its own cost).
	 * @return
	 */
	public long getInternalDuration() {
		// Own span minus each timed child's span. For example, 0..100 with children 10..30 and
		// 40..50 gives 70. Only a computed result is cached; unset timestamps return -1 each time.
		if (internalDuration == -1) {
			if (getStart() != -1 && getEnd() != -1) {
				internalDuration = getEnd() - getStart();
				int numChildren = children.size();
				for (int i = 0; i < numChildren; i++) {
					Activity child = children.get(i);
					if (child.getStart() != -1 && child.getEnd() != -1) {
						internalDuration -= child.getEnd() - child.getStart(); 
					}
				}
			} else {
				return -1;
			}
		}
		return internalDuration;
	}
	
	/**
	 * Short name for this activity
	 * @return
	 */
	public String getName(){
		return ActivityKind.getName(this.getKind());
	}
	
	/**
	 * Short name for this activity. Can be used if this activity is a root 
	 * activity of a set of activities to be aggregated. If not overriden in
	 * subclasses, it just returns getName() of the first activity in
	 * the list of activities given.
	 * @param activities
	 * @return
	 */
	public String getAggregatedName(List<Activity> activities){ 
		// Precondition: the list is non-empty, and its first element supplies the name.
		assert activities != null && activities.size() > 0;
		return activities.get(0).getName(); 
	}
	
	/**
	 * String representation of details about this activity
	 * @return
	 */
	public String getDetails(){
		return null;
	}
	
	/**
	 * The executed JavaScript function (null if the activity is not a call to a
	 * function)
	 */
	public MetaFunction getFunction() {
		return null;
	}
	
	/**
	 * Number of invocations of underlying function.
	 * @return
	 */
	public int getNumInvocations() {
		return 1;
	}
	
	/**
	 * Returns total number of invocations in subtree including myself. 
	 * @return
	 */
	public int getTotalNumInvocations() {
		int res = getNumInvocations();
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			Activity child = children.get(i);
			res += child.getTotalNumInvocations();
		}
		return res;
	}
	
	/**
	 * Returns number of transformations (aggregated invocations).
	 */
	public int getTransformation() {
		return 0;
	}
	
	/**
	 * True if activity subtree contains an activity in activities.
	 * @param activities
	 * @return
	 */
	public boolean containsTreeAnyOf(final Set<Activity> activities){
		if (activities.contains(this)) {
			return true;
		} else {
			for (Activity child : getChildrenInternal()) {
				if (child.containsTreeAnyOf(activities)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * True if activity subtree contains an activity matching any of the filters
	 * supplied.
	 * @param predicates
	 * @return
	 */
	public boolean hasTreeAnyOf(final Set<ActivityPredicate> predicates){
		for (ActivityPredicate predicate : predicates) {
			if (predicate.matches(this)){
				return true;
			}
		}
		for (Activity child : getChildrenInternal()) {
			if (child.hasTreeAnyOf(predicates)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The result is this activity plus every descendant whose parent is a LINK, in depth-first
	 * order.
	 */
	public List<Activity> getPaths() {
		if (cachedPaths == null) {
			List<Activity> paths = new ArrayList<Activity>();
			paths.add(this);
			findPaths(paths);
			cachedPaths = paths;
		}
		return cachedPaths;
	}
	
	private void findPaths(List<Activity> res) {
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			Activity child = children.get(i);
			// Only children of link activities start a new path, but the walk still descends
			// through every child.
			if (this.kind == ActivityKind.LINK) {
				res.add(child);
			}
			child.findPaths(res);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toString(sb, "");
		return sb.toString();
	}
	
	public void toString(StringBuilder sb, String indent) {
		sb.append(indent);
		sb.append("Activity { kind = ");
		sb.append(getKind());
		sb.append(", enter = ");
		sb.append(getStart());
		sb.append(", exit = ");
		sb.append(getEnd());
		sb.append(" }");
		for (Activity activity : children) {
			sb.append("\n");
			activity.toString(sb, indent + "  ");
		}
	}
	
	public Activity getPrototype() { return this; }
	
	/**
	 * Measures from this start to the latest end anywhere in the subtree, so asynchronous children
	 * extend it.
	 */
	public long getTotalRunningDuration() {
		long start = getStart();
		long end = getLastTimestamp();
		if (start == -1 || end == -1) {
			return -1;
		} else {
			return end - start;
		}
	}
	
	private long getLastTimestamp() {
		long res = getEnd();
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			Activity child = children.get(i);
			res = Math.max(res, child.getLastTimestamp());
		}
		return res;
	}
	
	/**
	 * Sums the positive durations of non-network path roots, then subtracts instrumentation time.
	 */
	public long getTotalExecutionDuration() {
		long res = 0;
		for (Activity activity : getPaths()) {
			if (activity.getKind() != ActivityKind.NETWORK) {
				long d = activity.getDuration();
				if (d > 0) {
					res += activity.getDuration();	
				}
			}
		}
		return res - getInstrumentationTime();
	}
	
	public long getInstrumentationTime() {
		// Instrumentation activities report their own duration, which is not cached. Other
		// activities sum their children once and cache the result.
		if (kind == ActivityKind.JAVASCRIPT_INSTRUMENTATION) {
			return getDuration();
		} else if (instrumentationTime == -1) {
			long res = 0;
			int numChildren = children.size();
			for (int i = 0; i < numChildren; i++) {
				Activity child = children.get(i);
				res += child.getInstrumentationTime();
			}
			instrumentationTime = res;
		}
		return instrumentationTime;
	}
	
	public abstract Api getAPI();
	
	/**
	 * Depth 0 drops all children. Depth 1 keeps direct children but clears theirs.
	 */
	public void limitDepth(int depth) {
		if (depth > 0) {
			List<Activity> c = children;
			int numChildren = c.size();
			for (int i = 0; i < numChildren; i++) {
				Activity child = c.get(i);
				child.limitDepth(depth - 1);	
			}
		} else {
			children = Collections.emptyList();
		}
	}
	
	/**
	 * Returns distinct APIs from the whole subtree in sorted order, or an immutable empty list.
	 */
	public List<Api> getAPIs() {
		Set<Api> apis = new HashSet<Api>();
		getAPIs(apis);
		if (apis.size() == 0) {
			return Collections.emptyList();
		} else {
			List<Api> res = new ArrayList<Api>(apis);
			Collections.sort(res);
			return res;
		}
	}
	
	private void getAPIs(final Set<Api> apis) {
		Api api = getAPI();
		if (api != null) {
			apis.add(api);
		}
		int numChildren = children.size();
		for (int i = 0; i < numChildren; i++) {
			Activity child = children.get(i);
			child.getAPIs(apis);
		}
	}
	
	/**
	 * CPU time used for execution or -1 if no such value exists.
	 */
	public long getCpuTime() {
		return -1;
	}
	
	/**
	 * Sum of CPU time of all non-network activities.
	 */
	public long getTotalCpuTime() {
		// Returns -1 only when no non-network path activity reports CPU time. Reported zeros give
		// 0.
		long res = 0;
		boolean isValid = false;
		for (Activity activity : getPaths()) {
			if (activity.getKind() != ActivityKind.NETWORK) {
				long cpuTime = activity.getCpuTime();
				if (cpuTime != -1) {
					isValid = true;
					res += cpuTime;
				}
			}
		}
		return isValid ? res : -1;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Activity) {
			// Equality follows compareTo, so distinct instances with the same start, end and kind
			// are equal.
			return compareTo((Activity)obj) == 0;
		} else {
			return false;
		}
	}
	
	@Override
	public int compareTo(Activity o) {
		if (this == o) {
			return 0;
		} else if (this.getStart() != o.getStart()) {
			return Long.valueOf(this.getStart()).compareTo(o.getStart());
		} else if (this.getEnd() != o.getEnd()) {
			return Long.valueOf(this.getEnd()).compareTo(o.getEnd());
		} else if (getKind() != o.getKind()) {
			return getKind().compareTo(o.getKind());
		} else {
			return 0;
		}
	}
	
	public static MetaFunction getFunctionFromScriptParsing(Activity activity) {
		List<Activity> execs = activity.getChildren();
		// Only a parsing activity with exactly two children, the second an execution, yields a
		// function.
		if (execs.size() == 2) {
			Activity exec = execs.get(1); // Get the JS execution for the script.
			if (exec.getKind() == ActivityKind.JAVASCRIPT_EXECUTION) {
				return getFunctionFromScriptExecution(exec);
			}			
		}
		return null;
	}
	
	public static MetaFunction getFunctionFromScriptExecution(Activity exec) {
		// Get the function activity for the function that are defined by the given script.
		List<Activity> scripts = exec.getChildren();
		// Only an execution with exactly one child yields that child's function.
		if (scripts.size() == 1) {
			Activity script = scripts.get(0);
			MetaFunction function = script.getFunction();
			if (function != null) {
				return function;
			}
		}
		return null;
	}
}
