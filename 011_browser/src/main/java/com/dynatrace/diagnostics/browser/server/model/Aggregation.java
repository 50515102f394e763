/*
 * Builds merged activity trees and contributor lists out of recorded activity trees. A KeyProvider
 * maps each activity to a key, and activities with equal keys under the same merged parent are
 * combined into one AggregationNode. aggregate() merges the input, sorts every level by summed
 * duration and turns the result into ActivityNode trees. getContributors() goes the other way: it
 * walks existing ActivityNode trees and groups every node by key into ContributorNode entries,
 * ordered by internal duration. copy() turns activity trees into ActivityNode trees one to one,
 * with no merging.
 */
package com.dynatrace.diagnostics.browser.server.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Aggregates activity trees and computes their contributors.
 */
public class Aggregation {

	/**
	 * Value key made of kind, transformation and name, where kind and name may be null; two
	 * activities merge only when all three are equal.
	 */
	private static class Key {
		
		private final ActivityKind kind;
		private final int transformation;
		private final String name;

		public Key(ActivityKind kind, int transformation, String name) {
			super();
			this.kind = kind;
			this.transformation = transformation;
			this.name = name;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hashes the same three fields that equals compares, with null fields counted as 0, so
			// equal keys always land in the same hash bucket.
			result = prime * result + ((kind == null) ? 0 : kind.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + transformation;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Compares exact classes, so only another Key instance can be equal.
			if (getClass() != obj.getClass())
				return false;
			Key other = (Key) obj;
			if (kind == null) {
				if (other.kind != null)
					return false;
			} else if (!kind.equals(other.kind))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (transformation != other.transformation)
				return false;
			return true;
		}

		
	}
	
	/**
	 * The returned object is used as a HashMap or LinkedHashMap key, so it needs consistent equals
	 * and hashCode; activities whose keys are equal are merged together.
	 */
	public static interface KeyProvider {
		
		Object getKey(Activity a);
		
	}
	
	/**
	 * Picks key fields per kind: a JavaScript call uses its transformation and argument string,
	 * DOM and error activities use their name, rendering uses its details, and a link uses its
	 * link kind. Any other kind keeps transformation 0 and a null name, so all activities of such
	 * a kind under one parent collapse into a single node.
	 */
	public static KeyProvider DEFAULT_KEY_PROVIDER = new KeyProvider() {
		
		@Override
		public Object getKey(Activity a) {
			
			ActivityKind kind = a.getKind();
			
			int transformation = 0;
			String name = null;
			
			if (kind == ActivityKind.JAVASCRIPT_CALL) {
				// The cast holds because a FunctionCall is created with kind JAVASCRIPT_CALL;
				// another class carrying that kind would throw ClassCastException here.
				FunctionCall call = (FunctionCall) a;
				transformation = call.getTransformation();
				
				name = call.getArgumentString();
			}
	
			if (kind == ActivityKind.JAVASCRIPT_DOM_CALL ||
				kind == ActivityKind.JAVASCRIPT_DOM_GET ||
				kind == ActivityKind.JAVASCRIPT_DOM_SET ||
				kind == ActivityKind.JAVASCRIPT_ERROR) {
				name = a.getName();
			}
			
			if (kind == ActivityKind.RENDERING) {
				name = a.getDetails();
			}
			
			if (kind == ActivityKind.LINK) {
				// Links differ only by link kind; the name stays null, so links of the same link
				// kind merge.
				Link link = (Link) a;
				transformation = link.getLinkKind();
			}
			
			return new Key(kind, transformation, name);
		}

	};
	
	/**
	 * Node of the merged tree: activities holds every occurrence merged here, children keeps
	 * first-seen order, and childrenMap indexes those same child nodes by key, so both collections
	 * must always change together.
	 */
	private static class AggregationNode {
		
		private final ArrayList<Activity> activities = new ArrayList<>(4);
		private final ArrayList<AggregationNode> children = new ArrayList<>(4);
		private final Map<Object, AggregationNode> childrenMap = new HashMap<Object, Aggregation.AggregationNode>();
		
		public AggregationNode() {
			
		}
		
		public void addActivity(Activity a) {
			activities.add(a);
		}
		
		/**
		 * Returns the existing child for the activity's key, or appends a new one, and records the
		 * activity in it; the first occurrence of a key fixes the child's position until sorting.
		 */
		public AggregationNode putActivity(Activity child, KeyProvider provider) {
			
			Object key = provider.getKey(child);
			AggregationNode node = childrenMap.get(key);
			
			if (node == null) {
				node = new AggregationNode();
				
				children.add(node);
				childrenMap.put(key,  node);
			}
			
			node.addActivity(child);
			
			return node;
		}

		
		/**
		 * Computes the total duration of all activities that were aggregated here.
		 */
		private long getDuration() {

			long res = 0;
			
			for (int i = 0, numActivities = activities.size(); i < numActivities; i++) {
				Activity activity = activities.get(i);
				res += activity.getDuration();
			}
			
			return res;
		}
		
		/**
		 * Sorts children at this level and then recursively below, so the same comparator orders
		 * the whole tree.
		 */
		public void sort(Comparator<AggregationNode> comparator) {
			Collections.sort(children, comparator);

			for (int i = 0, numChildren = children.size(); i < numChildren; i++) {
				AggregationNode child = children.get(i);
				child.sort(comparator);
			}
		}
		
		/**
		 * Builds the ActivityNode from all merged activities and attaches converted children in
		 * their current, sorted order.
		 */
		public ActivityNode toActivityNode() {
			
			ActivityNode root = new ActivityNode(activities);
			
			for (int i = 0, numChildren = children.size(); i < numChildren; i++) {
				AggregationNode child = children.get(i);
				
				root.addChild(child.toActivityNode());
			}
			
			return root;
		}
		
	}
	
	public static List<ActivityNode> aggregate(List<Activity> activities, KeyProvider provider) {

		// Synthetic root that never receives an activity itself; only its children are returned.
		AggregationNode root = new AggregationNode();
		
		// aggregate all events by key
		for (Activity activity : activities) {
			// Top-level activities merge by key first, then their descendants merge beneath the
			// merged node, so children of separate same-key parents combine. Example: two
			// top-level calls of f, each calling g, give one f node with 2 activities and one g
			// node with 2 activities.
			AggregationNode childNode = root.putActivity(activity, provider);
			
			// and merge children (this will recursively merge the whole tree)
			aggregate(childNode, activity, provider);
		}
		
		// sort aggregated children by duration

		root.sort(new Comparator<Aggregation.AggregationNode>() {
			// Orders by summed duration, largest first, recomputing the sum on every comparison;
			// Collections.sort is stable, so equal durations keep first-seen order.
			@Override
			public int compare(Aggregation.AggregationNode o1, Aggregation.AggregationNode o2) {
				long d1 = o1.getDuration();
				long d2 = o2.getDuration();
				if (d1 > d2)
					return -1;
				if (d1 < d2)
					return 1;
				return 0;
			}
		});
		
		// create actual ActivityTree
		ActivityNode rootNode = root.toActivityNode();
		// The synthetic root is dropped, which is why each returned node is detached from it and
		// gets its statistics computed here.
		List<ActivityNode> res = rootNode.getChildren();
		
		for (ActivityNode n : res) {
			// calculate statistics for root nodes
			n.calculateStatistics();
			
			// and mark as having no parent
			n.setParent(null);
		}
		
		return res;
	}

	/**
	 * Walks the original activity's children, not merged ones, and puts each into the merged child
	 * of the given node.
	 */
	private static void aggregate(AggregationNode node, Activity activity, KeyProvider provider) {

		List<Activity> children = activity.getChildrenInternal();
		
		for (int i = 0, numChildren = children.size(); i < numChildren; i++) {	// iterate over original, unmerged list
			Activity child = children.get(i);
			
			AggregationNode childNode = node.putActivity(child, provider);
			
			aggregate(childNode, child, provider);
		}

	}
	
	public static List<ContributorNode> getContributors(ActivityNode activity, KeyProvider provider) {
		
		// Wraps the single node in a one-element list and reuses the collection overload.
		return getContributors(Arrays.asList(activity), provider);
	}	

	public static List<ContributorNode> getContributors(Collection<ActivityNode> activities, KeyProvider provider) {
		
		// LinkedHashMap keeps first-seen order, which the stable sort below preserves for
		// contributors with equal internal duration.
		Map<Object, ContributorNode> map = new LinkedHashMap<Object, ContributorNode>();
		
		for (ActivityNode activity : activities) {
			getContributors(activity, map, provider);
		}
		
		ArrayList<ContributorNode> res = new ArrayList<>(map.values());
		
		// sort by internal duration, descending
		Collections.sort(res, new Comparator<ContributorNode>() {

			@Override
			public int compare(ContributorNode o1, ContributorNode o2) {
				if (o1.getInternalDuration() < o2.getInternalDuration())
					return 1;
				else if (o1.getInternalDuration() > o2.getInternalDuration())
					return -1;
				return 0;
			}
		});
		
		return res;
	}	

	private static void getContributors(ActivityNode activity, Map<Object, ContributorNode> map, KeyProvider provider) {

		// Keys by the node's prototype activity; the starting node and every descendant are added,
		// so a node and a nested node with the same key feed the same contributor.
		Object activityKey = provider.getKey(activity.getPrototype());
		
		ContributorNode c = map.get(activityKey);
		if (c == null) {
			c = new ContributorNode();
			map.put(activityKey, c);
		}
	
		c.addActivity(activity);
		
		// add children (recursively)
		for (ActivityNode child : activity.getChildren()) {
			getContributors(child, map, provider);
		}
	}
	
	/**
	 * Copies each top-level activity into an ActivityNode tree of the same shape, computing
	 * statistics only on the top-level copies.
	 */
	public static List<ActivityNode> copy(List<Activity> activities) {
		List<ActivityNode> res = new ArrayList<>();
		
		for (Activity activity : activities) {
			ActivityNode node = copy(activity);
			node.calculateStatistics();
			res.add(node);
		}
		
		return res;
	}

	private static ActivityNode copy(Activity activity) {

		ActivityNode node = new ActivityNode(activity);
		
		// Recurses over getChildren(), unlike the merge walk, which reads getChildrenInternal().
		for (Activity child : activity.getChildren()) {
			ActivityNode childNode = copy(child);
			
			node.addChild(childNode);
		}
		
		return node;
	}
	
}
