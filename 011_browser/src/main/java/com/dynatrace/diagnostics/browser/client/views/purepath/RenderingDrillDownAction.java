/*
 * Finds the render activities behind the tree's current selection whose native instrumentation
 * rule fits the link direction set at construction. run collects every such activity and hands the
 * list, together with the direction flag, to the JavaScript view for drill-down. eval applies the
 * same filter but only reports whether any match exists. Both methods read the selection afresh on
 * each call and share the ruleMatches test.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.sdk.tree.TreeView;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.NativeInstrumentationRule;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.RenderActivity;
import com.dynatrace.diagnostics.browser.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Representation of action for drilling down into rendering tasks
 * of the activities selected in the tree.
 */
public class RenderingDrillDownAction implements Runnable, Function.Function0<Boolean> {

    private final TreeView<ActivityNode> tree;
    private final JavaScriptView javaScriptView;
    /**
     * Picks the direction. When false, activities whose rule is a start link are accepted; when
     * true, those whose rule is an end link are accepted. The same flag is passed on to the view.
     */
    private final boolean startLink;

    public RenderingDrillDownAction(TreeView<ActivityNode> tree, JavaScriptView javaScriptView, boolean startLink) {
        this.tree = tree;
        this.javaScriptView = javaScriptView;
        this.startLink = startLink;
    }

    /**
     * @return <code>true</code> if script can be drilled down using actual configuration
     * <code>false</code> otherwise
     */
    private boolean ruleMatches(final NativeInstrumentationRule rule) {
        // A null rule never matches. For example, with startLink true, a rule whose isEndLink is
        // true matches whatever isStartLink returns.
        return rule != null && ((!this.startLink && rule.isStartLink()) || (this.startLink && rule.isEndLink()));
    }

    @Override
    public void run() {
        Collection<ActivityNode> selection = tree.getSelectedObjects();
        // An empty selection skips the view call entirely. A non-empty selection with no matching
        // activity still calls the view, with an empty list.
        if (selection.size() > 0) {
            List<RenderActivity> scheduled = new ArrayList<RenderActivity>();
            // Activities are added in selection order, then in activity order. An activity
            // reachable from two selected nodes is added twice.
            for (ActivityNode node : selection) {
                for (Activity activity : node.getActivities()) {
                    if (activity instanceof RenderActivity) {
                        RenderActivity renderActivity = (RenderActivity) activity;
                        NativeInstrumentationRule rule = renderActivity.getInstrumentationRule();
                        if (ruleMatches(rule)) {
                            scheduled.add(renderActivity);
                        }
                    }
                }
            }
            javaScriptView.drillDownIntoRenderingTasks(scheduled, this.startLink);
        }
    }

    @Override
    public Boolean eval() {
        Collection<ActivityNode> selection = tree.getSelectedObjects();
        for (ActivityNode node : selection) {
            for (Activity activity : node.getActivities()) {
                if (activity instanceof RenderActivity) {
                    RenderActivity renderActivity = (RenderActivity) activity;
                    NativeInstrumentationRule rule = renderActivity.getInstrumentationRule();
                    if (ruleMatches(rule)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
