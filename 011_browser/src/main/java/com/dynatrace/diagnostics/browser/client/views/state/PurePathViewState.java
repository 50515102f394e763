/*
 * Holds everything needed to restore a PurePath analysis view: the selected page, which panes are
 * visible, the split weights, the three script-view filters and one nested state per sub-view. The
 * nested types form a small hierarchy. DetailsViewState is the shared base that detail panes
 * return from getState and receive in setState. StackView builds a StackViewState around a
 * TableConfigState and later casts it back. DetailsViewCompositeState groups the states of tabbed
 * detail panes, and ActivityViewState and ActivityTreeState also record selections.
 */
package com.dynatrace.diagnostics.browser.client.views.state;

import com.dynatrace.diagnostics.browser.client.views.ActivityPath;
import com.dynatrace.diagnostics.browser.client.views.purepath.JavaScriptView;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.Page;

import java.util.Collection;
import java.util.List;

public class PurePathViewState extends AnalysisViewState {    
    /**
     * the selected page
     */
    public Page page = null;    

    /**
     * All pane-visibility flags start as true in the constructor, so a fresh state shows every
     * pane.
     */
    public boolean showPaths;
        
    public boolean showDetails;
    public boolean showContributors;
    public boolean showStack;
    public boolean showSource;
    
        
    /**
     * Split weights stay null until something assigns them.
     */
    public int[] verticalWeights;        
    public int[] detailsWeights;
    
    /**
     * filters for the script view
     */
    public final JavaScriptView.JavaScriptFilter javaScriptFilter = new JavaScriptView.JavaScriptFilter();

    public final JavaScriptView.NetworkFilter networkFilter = new JavaScriptView.NetworkFilter();

    public final JavaScriptView.RenderingFilter renderingFilter = new JavaScriptView.RenderingFilter();
    
    /**
     * The nested sub-view states start as null and stay so until a view records its state.
     */
    public ActivityViewState activityViewConfiguration;
    
    public ActivityTreeState activityTreeConfiguration;
    public DetailsViewCompositeState contributorViewConfiguration;
    public StackViewState stackViewConfiguration;
    public SourceViewState sourceViewConfiguration;

    public PurePathViewState() {
        super();
        this.showPaths = true;
        this.showDetails = true;
        this.showContributors = true;
        this.showStack = true;
        this.showSource = true;
        this.activityViewConfiguration = null;
        this.activityTreeConfiguration = null;
        this.contributorViewConfiguration = null;
        this.stackViewConfiguration = null;
        this.sourceViewConfiguration = null;
    }
    
    
    public static class ActivityViewState extends ViewState {
        
        public final TableConfigState tableState;
        /**
         * Focus and selection are stored as ActivityPath lists, not as node references.
         */
        public final List<ActivityPath> focus;
        public final List<ActivityPath> selection;
        
        public ActivityViewState(TableConfigState tableState, List<ActivityPath> focus, List<ActivityPath> selection) {
            this.tableState = tableState;
            this.focus = focus;
            this.selection = selection;
        }
    }
    
    public static class ActivityTreeState extends ViewState {
        
        public final TableConfigState tableState;
        /**
         * The selection is kept as the node collection itself.
         */
        public final Collection<ActivityNode> selection;
        
        public ActivityTreeState(TableConfigState tableState, Collection<ActivityNode> selection) {
            this.tableState = tableState;
            this.selection = selection;
        }
      
    }
    
    /**
     * Empty base type, so a details pane can accept any state and cast it to its own subtype.
     */
    public static class DetailsViewState extends ViewState {
    }

    public static class ContributorViewState extends DetailsViewState {
        
        public final TableConfigState tableState;
        
        public ContributorViewState(TableConfigState tableState) {
            this.tableState = tableState;
        }
    }
    
    public static class DetailsViewCompositeState extends DetailsViewState {
        /**
         * selectedTab is meant as a position in viewStates, but nothing here checks that it lies
         * within the array.
         */
        public final int selectedTab;
        public final DetailsViewState[] viewStates;

        public DetailsViewCompositeState(int selectedTab, DetailsViewState[] viewStates) {
            this.selectedTab = selectedTab;
            this.viewStates = viewStates;
        }        
    }
    
    public static class StackViewState extends DetailsViewState {

        public final TableConfigState tableState;
        
        public StackViewState(TableConfigState tableState) {
            this.tableState = tableState;
        }        
    }
    
    public static class SourceViewState extends DetailsViewState {
    }
}
