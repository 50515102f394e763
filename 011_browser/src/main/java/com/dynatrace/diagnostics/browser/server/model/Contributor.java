package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.client.views.ActivityPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contributors represent the top time-consuming activities. Baseline is the internal duration of an activity, thereby
 * subtracting all time-consuming callees from the execution time - for reference, total duration is also provided.
 * For aggregated metrics, activities are reduced to their names and paths, aggregating all execution occurrences during
 * the selected time span
 * 
 */
public class Contributor {

	private final List<Activity> activities = new ArrayList<Activity>();
	
	private long internalDuration;
	private long totalDuration;
	private long numInvocations;
	private long totalExecTime = 0;

	/**
	 * Internal duration is always added, skipping negative values. Total duration is added only
	 * for non-recursive occurrences, so nested time is not counted twice. For example, f at 100
	 * containing a recursive f at 60 gives a total of 100, not 160.
	 */
	public void addActivity(Activity activity, boolean recursive) {
		activities.add(activity);

		if (activity.getInternalDuration() >= 0)
			internalDuration += activity.getInternalDuration();

		// only positive durations of non-recursive occurrences count towards the total duration
		if (!recursive && activity.getDuration() > 0)
			totalDuration += activity.getDuration();

		numInvocations += activity.getNumInvocations();
	}
	
	public Activity getPrototype() {
		return activities.get(0).getPrototype();
	}
	
	/**
	 * A total of 0 means "not computed", so a real sum of 0 is recomputed on every call.
	 * Activities added after the first non-zero result are not included.
	 */
	public long getTotalExecutionTime() {
		if (totalExecTime == 0) {
			// sum up the total execution durations along the paths of all activities
			for (Activity act : activities)
				totalExecTime += new ActivityPath(act).getTotalExecutionDuration();
		}
		return totalExecTime;
	}
	
	public List<Activity> getActivities() {
		return Collections.unmodifiableList(activities);
	}
	
	public long getInternalDuration() {
		return internalDuration;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public long getNumInvocations() {
		return numInvocations;
	}

	public String getName() {
		// Name for a list of contributions must be aggregated
		if (activities.size() > 1)
			return getPrototype().getAggregatedName(activities);
		// Just use the name of the single contribution for regular metrics
		return getPrototype().getName();
	}
	
	/**
	 * Requires numInvocations > 0, because long division by zero throws ArithmeticException. The
	 * result is truncated.
	 */
	public long getAverageInternalDuration() {
		return internalDuration / numInvocations;
	}

	public long getAverageTotalDuration() {
		return totalDuration / numInvocations;
	}
	
	/**
	 * The result excludes the root, network and instrumentation subtrees, sorted by internal
	 * duration descending. Tie order follows HashMap iteration, so it is unspecified.
	 */
	public static List<Contributor> getContributors(Activity activity) {

		Map<Object, Contributor> map = new HashMap<Object, Contributor>();
		// Holds the keys of non-recursive ancestors on the current path.
		Set<Object> stack = new HashSet<Object>();
		
		getContributors(activity, map, stack);
		
		ArrayList<Contributor> res = new ArrayList<>(map.values());
		
		// sort by internal duration, descending
		Collections.sort(res, new Comparator<Contributor>() {

			@Override
			public int compare(Contributor o1, Contributor o2) {
				if (o1.internalDuration < o2.internalDuration)
					return 1;
				else if (o1.internalDuration > o2.internalDuration)
					return -1;
				return 0;
			}
		});
		
		return res;
	}

	private static void getContributors(Activity activity, Map<Object, Contributor> map, Set<Object> stack) {

		ActivityKind kind = activity.getKind();
		
		if (kind == ActivityKind.NETWORK)	// Network activities and their children do not count as contributors.
			return;
											
		if (kind == ActivityKind.JAVASCRIPT_INSTRUMENTATION)	// Same holds for instrumentation activities
			return;
		
		Object activityKey = Aggregation.DEFAULT_KEY_PROVIDER.getKey(activity);
		
		// some activities can be encountered more than once in the stack;
		// distinguishing recursive and non-recursive occurrences is the key here (unless for a mix of both, the total
		// duration will be off. Internal durations are nevertheless correct.)
		boolean isRecursive = false;

		if (activity.getKind() == ActivityKind.LINK) {
			// Reset the stack when following a link, so that entries below it are not counted as recursive
			stack = new HashSet<Object>();
		} else
			isRecursive = stack.contains(activityKey);
		
		if (activity.getKind() == ActivityKind.RENDERING && ((RenderActivity)activity).isMother())
			// do not add mother rendering activities
			;
		else {
			Contributor c = map.get(activityKey);
			if (c == null) {
				// A root still gets a Contributor that is never stored, so its children are
				// traversed all the same.
				c = new Contributor();
				
				// the root activity is not listed as a contributor
				if (activity.getKind() != ActivityKind.ROOT)
					map.put(activityKey, c);
			}
		
			c.addActivity(activity, isRecursive);
		}
		
		// Only the first occurrence of a key on the path adds it, and that same occurrence removes
		// it after its children.
		if (!isRecursive)
			stack.add(activityKey);

		List<Activity> children = activity.getChildrenInternal();

		for (int i = 0, numChildren = children.size(); i < numChildren; i++) {
			Activity child = children.get(i);

			// Descend one level deeper
			getContributors(child, map, stack);
		}		

		if (!isRecursive)
			stack.remove(activityKey);
	}
}
