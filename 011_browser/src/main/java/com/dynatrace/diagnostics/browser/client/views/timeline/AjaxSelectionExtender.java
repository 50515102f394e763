/*
 * Widens a timeline selection to whole activity trees. Every selected Activity is mapped to its
 * root, and repeated roots collapse in a set. Each root then contributes its paths, or its direct
 * children when the root is a rendering activity. Non-Activity items in the input are dropped.
 */
package com.dynatrace.diagnostics.browser.client.views.timeline;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.timeline.component.SelectionExtender;

import java.util.HashSet;
import java.util.Set;

public class AjaxSelectionExtender implements SelectionExtender {

	@Override
	@SuppressWarnings("rawtypes")
	public Set<Object> extendSelection(Set<Object> in) {
		Set<Object> res = new HashSet();
		Set<Activity> roots = new HashSet();
		for (Object o : in) {
			if (o instanceof Activity) {
				Activity activity = (Activity) o;
				Activity root = activity.getRoot();
				roots.add(root);
			} 
		}

		for (Activity root : roots) {
			if (root.getKind() == ActivityKind.RENDERING) {
				for (Activity path : root.getChildren()) {
					res.add(path);
				}
			} else {
				for (Activity path : root.getPaths()) {
					res.add(path);
				}
			}
		}

		return res;
	}
}
