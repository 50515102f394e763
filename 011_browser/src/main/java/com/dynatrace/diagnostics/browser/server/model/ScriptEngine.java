/*
 * Holds the per-engine activity tree of a page being built: top-level activities, activities moved
 * under links as sub-paths, links by id, and activities recorded for error descriptions. A link
 * must be registered with addLink before resolveLink can attach a target to it; an unknown id is
 * only logged.
 */
package com.dynatrace.diagnostics.browser.server.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ScriptEngine {

	public int id;
	public long start;
	public long end;
	public PageInfo page;
	private List<Activity> children;
	private List<Activity> subPaths;
	private Map<Integer, Link> links;
	/**
	 * Keyed by description alone, so a second activity added with the same description replaces
	 * the earlier one.
	 */
	private Map<String, Activity> errorLocations = null;

	private ScriptEngine() {
	}

	public ScriptEngine(int id, long start) {
		this.id = id;
		this.start = start;
		this.end = -1;
		this.children = new ArrayList<Activity>();
		this.subPaths = new ArrayList<Activity>();
		this.links = new HashMap<Integer, Link>();
		this.errorLocations = new HashMap<String, Activity>();
	}

	public void clearErrorLocations() {
		errorLocations.clear();
	}

	public void addErrorLocation(String filename, String description, Activity activity) {
		errorLocations.put(description, activity);
	}

	public Activity getErrorLocation(String filename, String descripion) {
		return errorLocations.get(descripion);
	}

	public Activity getLatestActivityOfKind(ActivityKind kind) {
		// Scans from the end so that the most recently added activity of the kind is returned; the
		// result is null if none matches.
		for (int i = children.size() - 1; i >= 0; i--) {
			if (children.get(i).getKind() == kind) {
				return children.get(i);
			}
		}
		return null;
	}

	public void addActivity(Activity activity) {
		children.add(activity);
	}

	public void addLink(Link link) {
		links.put(link.getId(), link);
	}

	public void resolveLink(int id, Activity target) {
		Link link = links.get(id);
		if (link != null) {
			Activity rootOfLink = link.getRoot();
			Activity rootOfTarget = target.getRoot();
			// The target is moved only when it lives under a different root: it becomes a child of
			// the link, leaves the top-level list and is kept in subPaths.
			if (rootOfLink != rootOfTarget) {
				link.addChild(target);
				children.remove(target);
				subPaths.add(target);
			}
		} else {
			// link not found
			EventProcessor.log.warning("Link ID unknown: " + id);
		}
	}

	public List<Activity> getChildren() {
		return children;
	}

	public List<Activity> getSubPaths() {
		return subPaths;
	}

	public Link getLink(int id) {
		return links.get(id);
	}

	public ScriptEngine copy() {
		// The copy shares the same children, sub-path and link collections, so changes made
		// through either object are seen by both.
		ScriptEngine copy = new ScriptEngine();
		copy.id = this.id;
		copy.start = this.start;
		copy.end = this.end;
		copy.page = this.page;
		copy.children = this.children;
		copy.subPaths = this.subPaths;
		copy.links = this.links;
		return copy;
	}
}
