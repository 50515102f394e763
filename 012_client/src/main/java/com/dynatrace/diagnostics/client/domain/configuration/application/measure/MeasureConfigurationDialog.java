/*
 * A resizable, application-modal dialog that lets the user pick a metric from a filterable tree
 * and configure a measure for it in a panel beside the tree. Callers apply the optional setters
 * and then call openContent, which stores the configuration, reads the license status and opens
 * the dialog. createMenuBar builds the filter, the tree and one configuration component per metric
 * leaf, then picks a default leaf; initContent relies on that and renders the current component.
 * Selecting a node swaps the shown component through createMeasureConfigComponent, which
 * revalidates and updates the OK button. With a working subscription and no business-transaction
 * call, OK adds the measure to the subscription and keeps the dialog open; otherwise it closes
 * normally.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.MenuConfigurationDialog;
import com.dynatrace.diagnostics.client.util.MetricImageResolver;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterEvent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterEventListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog of the measure configuration.
 */
public class MeasureConfigurationDialog extends MenuConfigurationDialog {

    /**
     * Static, so one color is shared by every dialog instance; LabelProvider uses it as the
     * foreground of metric group rows.
     */
    private static final Color metricGroupNodeColor = new Color(null, 74, 64, 74);

	/* Component references */
    private EmptyMeasureConfigurationComponent emptyMeasureConfigurationComponent = null;
    /**
     * Parent composite handed to initContent; its child control is the current component's
     * content, which createMeasureConfigComponent replaces. It stays null until initContent runs,
     * and swaps are skipped while it is null.
     */
    protected Composite dialogContent = null;
    /**
     * Falls back to emptyMeasureConfigurationComponent, so it is non-null once createMenuBar has
     * run; the measure getters and validation delegate to it.
     */
    protected MeasureConfigurationComponent currentMeasureConfigComponent = null;

    /* Left side component references */
    private TreeComponent<Object> treeComponent = null;

    /* UI references */
    private TreeNode rootNode = null;
    /**
     * Leaf chosen by createRootNode as the initial selection; null when no leaf matched its rules.
     */
    private MeasureConfigTreeNode defaultSelectedNode = null;

    /**
     * Set in okPressed once a new measure has been added and never reset, so it reports whether
     * any add happened while the dialog was open.
     */
    private boolean addedMeasure = false;

    /* Via open arguments to be set configuration objects */
    protected MeasureSubscription workingMeasureSubscription = null;
    /**
     * Read by createRootNode while the tree is built, so openContent must have stored it before
     * the menu bar is created; a null collection cannot be iterated there.
     */
    private Collection<MetricGroupReference> metricGroups = null;
    /**
     * Used to look up the suggested measure for each metric leaf, so setDefaultMeasures must be
     * called before the dialog opens.
     */
    private Collection<MeasureReference<?>> defaultMeasures = null;
    private Collection<AgentGroupReference> agentGroupReferences = null;
    private ApplicationConfig applicationConfig = null;
    private CommunicationManagerInterface communicationManager;

    /**
     * Supplies the tree's viewer filters and the search text field that initContent attaches
     * context help to.
     */
    private MeasureFilterComponent measureFilterComponent = null;

    /**
     * Passed to every configuration component created in createRootNode, so it must be set before
     * the tree is built.
     */
    private Collection<AbstractNodeAttachment> nodeAttachments = null;

    /* Set from the license status; hides the business transaction metric group when not supported */
    private boolean isTransactionFeatureEnabled = true;
    /**
     * Passed to each configuration component when it is created.
     */
    private boolean isChartable = true;
    /**
     * When false, the groups keyed "dynaTrace Server" and "Server Performance" are left out of the
     * tree.
     */
    private boolean isServerMetricsSupported = false;
    /**
     * The default is overwritten by every openContent call; when false together with a working
     * subscription, the dialog runs in add mode (Add and Close buttons).
     */
    private boolean calledForBusinessTransaction = true;
    /**
     * Read only in createMenuBar: when false, the monitor metric filter is added to the tree
     * viewer.
     */
    private boolean showMonitorMetricGroups = false;
    /**
     * When false, groups that do not support file sessions are left out of the tree.
     */
    private boolean isRealtime = true;

    /**
     * Last measure added by OK, kept so that validation shows the added message instead of
     * reporting that measure as a duplicate; validation clears it as soon as it sees any other
     * state.
     */
    private MeasureReference<?> previouslyAddedMeasureReference;

	/* Standard methods */

    public MeasureConfigurationDialog(Shell parentShell) {
        // The dialog can be resized and blocks input to every other window of the application
        // while open.
        super(parentShell, SWT.RESIZE | SWT.APPLICATION_MODAL);
        // Sets the inherited default menu bar width percentage to 45.
        defaultMenuBarWidthPercentage = 45;
    }

	@Override
    protected void createMenuBar(Composite parent) {
        // Holder for the left-hand side; the "Select Metric" group below holds the filter field
        // and the tree.
        Composite menuBarContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 1;
        layout.marginBottom = 0;
        layout.marginWidth = 4;
        layout.marginHeight = 0;
        layout.verticalSpacing = 4;
        layout.horizontalSpacing = 4;
        menuBarContent.setLayout(layout);

        Group group = new Group(menuBarContent, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setText("Select Metric");

        group.setLayout(new GridLayout(1, false));

        /* Create measure filter component */
        measureFilterComponent = new MeasureFilterComponent(new FilterEventListener() {
            // Every filter change refreshes the tree so that the viewer filters are applied again.
            @Override
            public boolean filterChanged(FilterEvent filterEvent) {
                // The refresh runs under a busy indicator, since refiltering a large tree can take
                // a moment.
                UiUtils.showBusyWhile(new Runnable() {
                    @Override
                    public void run() {
                        treeComponent.internalRefresh(true, true);
                    }
                });
                return true;
            }
        });
        measureFilterComponent.createControl(group);

        /* Create tree component */
        treeComponent = new TreeComponent<Object>(group, SWT.SINGLE | SWT.BORDER, new LabelProvider());
        treeComponent.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        // A JFace viewer shows an element only if every added filter accepts it, so the text, key,
        // empty-group and optional monitor filters combine as a logical AND.
        treeComponent.getTreeViewer().addFilter(measureFilterComponent.getTextPatternFilter());
        treeComponent.getTreeViewer().addFilter(measureFilterComponent.getKeyFilter());
        treeComponent.getTreeViewer().addFilter(measureFilterComponent.getEmptyMetricsGroupFilter());
        // The flag is checked only here, so setShowMonitorMetricGroups has no effect once the tree
        // exists.
        if (!showMonitorMetricGroups) {
            treeComponent.getTreeViewer().addFilter(measureFilterComponent.getMonitorMetricFilter());
        }

        // Shown whenever a selection has no configuration component of its own.
        emptyMeasureConfigurationComponent = new EmptyMeasureConfigurationComponent(this);

        // Invisible root; it must exist before createRootNode, which adds the group nodes to it.
        rootNode = new TreeNode("root", null);

        // Fills the tree and returns the leaf to preselect, which may be null.
        defaultSelectedNode = createRootNode(metricGroups);

        /* Add the calculated nodes to the tree */
        treeComponent.setInput(rootNode);

        /* Set selected tree node */
        if (defaultSelectedNode != null) {
            // The preselected leaf's component becomes the one initContent renders.
            treeComponent.setSelectedTreeNode(defaultSelectedNode);
            currentMeasureConfigComponent = defaultSelectedNode.getMeasureConfigurationComponent();
        }
        // Covers a null default leaf as well as a leaf whose component could not be created.
        if (currentMeasureConfigComponent == null) {
            currentMeasureConfigComponent = emptyMeasureConfigurationComponent;
        }

        /* Add listener */
        treeComponent.addSelectionChangedListener(new MeasureSelectionChangedListener());

        /* Set title */
        setTitle("Create a new Measure for your subscription");
    }

    /**
     * Builds the group and metric nodes under rootNode, attaches a configuration component to each
     * leaf and returns the leaf to preselect. Groups are visited in case-insensitive key order, so
     * with "Exceptions", "Logging" and "Methods" all matching, the Exceptions Count leaf is chosen
     * first, Logging Count then overrides it, and Methods Time is skipped because a flag is set;
     * the result is Logging Count. Methods Time is chosen only when neither count leaf matched
     * earlier. Returns null when nothing matches.
     */
    private MeasureConfigTreeNode createRootNode(Collection<MetricGroupReference> metricGroups) {
        boolean isMetricExceptionIncluded = false;
        boolean isMetricLoggingIncluded = false;
        MeasureConfigTreeNode leafToSelect = null;

        /*
         * sort the metric groups by the key id. this will result in a behavior in which all their metric groups in the tree dialog are alphabetically
         * sorted
         */
        TreeSet<MetricGroupReference> sortedMetricGroups = new TreeSet<MetricGroupReference>(new Comparator<MetricGroupReference>() {

            // Example: "Category5" and "category1" compare as "category5" and "category1", so
            // category1 sorts first.
            @Override
            public int compare(MetricGroupReference o1, MetricGroupReference o2) {
                /*
                 * We need to perform a case insensitive compare (which is why the toLowerCase is used), else Category5 will be listed before category1
                 */
                return o1.getKeyId().toLowerCase().compareTo(o2.getKeyId().toLowerCase());
            }
        });

        // Null entries are skipped before adding because the comparator calls getKeyId and would
        // throw a NullPointerException on them.
        for (MetricGroupReference group : metricGroups) {
            if (group == null) {
                continue;
            }
            sortedMetricGroups.add(group);
        }

        /* Show metric groups in root node */
        for (MetricGroupReference reference : sortedMetricGroups) {
            // Groups without a read-only data object are left out.
            MetricGroup group = reference.getDataObjectReadOnly();
            if (group == null) {
                continue;
            }
            // The Memory group is never offered in this dialog.
            if ("Memory".equals(reference.getKeyId())) {
                continue;
            }
            if (!isRealtime && !reference.isFileSessionSupported()) {
                continue;
            }
            if (!isServerMetricsSupported && "dynaTrace Server".equals(reference.getKeyId())) {
                continue;
            }
            if (!isServerMetricsSupported && "Server Performance".equals(reference.getKeyId())) {
                continue;
            }
            if (!isTransactionFeatureEnabled && "Business Transactions".equals(reference.getKeyId())) {
                continue;
            }

            /* Only the first metric of a group decides whether the whole group is shown */
            boolean isSupported = true;
            // An empty group never enters the loop and therefore counts as supported.
            // applicationConfig is dereferenced here, so it must be non-null whenever a group has
            // a metric.
            for (Iterator<MetricReference> valueIterator = reference.values().iterator(); valueIterator.hasNext();) {
                MetricReference metricReference = valueIterator.next();
                if (!metricReference.isTechnologyTypeSupported(applicationConfig.getTechnologyTypes())) {
                    isSupported = false;
                }
                break;
            }
            if (!isSupported) {
                continue;
            }

            // The children are read right after construction, so the group node supplies its own
            // metric leaves; each one is cast to MeasureConfigTreeNode below.
            TreeNode metricGroupTreeNode = new MetricGroupConfigTreeNode(reference);
            rootNode.addChild(metricGroupTreeNode);

            String metricGroupName = reference.getKeyId();

            /* Set measure to selected node in the treeView, if it is available */
            for (TreeNodeInterface child : metricGroupTreeNode.getChildren()) {
                MeasureConfigTreeNode measureConfigTreeNode = (MeasureConfigTreeNode) child;
                MetricReference metricReference = measureConfigTreeNode.getMetricReference();

                /* Get the measure which is suggested for the shown metric */
                MeasureReference<?> suggestedMeasureReference = MeasureConfigurationComponent.getSuggestedMeasure(metricReference, defaultMeasures);

                Measure<?> suggestedMeasure = null;
                if (suggestedMeasureReference != null) {
                    suggestedMeasure = suggestedMeasureReference.getMeasure();
                }

                // A leaf is preselected only when its suggested measure has the matching type and
                // the group and metric keys match one of the three rules.
                if (suggestedMeasure != null) {
                    if (suggestedMeasure instanceof ExceptionMeasure) {
                        if (metricGroupName.equals("Exceptions")
                                && metricReference.getKeyId().equals("Count")) {
                            leafToSelect = measureConfigTreeNode;
                            isMetricExceptionIncluded = true;
                        }
                    } else if (suggestedMeasure instanceof LoggingMeasure) {
                        if (metricGroupName.equals("Logging")
                                && metricReference.getKeyId().equals("Count")) {
                            leafToSelect = measureConfigTreeNode;
                            isMetricLoggingIncluded = true;
                        }
                    } else if (suggestedMeasure instanceof MethodMeasure) {
                        // The Methods Time leaf is only a fallback used when no exception or
                        // logging count leaf was selected in an earlier group.
                        if (isMetricExceptionIncluded == false && isMetricLoggingIncluded == false
                                && metricGroupName.equals("Methods")
                                && metricReference.getKeyId().equals("Time")) {
                            leafToSelect = measureConfigTreeNode;

                        }
                    }
                }

                /* Create measure config component for the given measure and metric */
                MeasureConfigurationComponent measureConfigurationComponent = MeasureConfigurationComponent
                        .getMeasureConfigurationComponentForMetric(this, suggestedMeasureReference, metricReference, communicationManager,
                                applicationConfig, isChartable);

                if (measureConfigurationComponent != null) {
                    // Stays null when there is no application config or no active profile.
                    String profileName = null;
                    if (applicationConfig != null && applicationConfig.getActiveProfileConfig() != null) {
                        profileName = applicationConfig.getActiveProfileConfig().getName();
                    }
                    measureConfigurationComponent.setInput(agentGroupReferences, profileName);
                    measureConfigurationComponent.setNodeAttachments(nodeAttachments);
                }
                // Stored even when null, so every leaf's component slot is initialised.
                measureConfigTreeNode.setMeasureConfigurationComponent(measureConfigurationComponent);
            }
        }

        return leafToSelect;
    }

    @Override
    protected Point getDefaultShellSize() {
        // Initial size in pixels: 940 wide and 610 high.
        return new Point(940, 610);
    }

    @Override
    protected Image getTitleImage() {
        return ImageManager.instance().getImage("dlg/measuresheader.gif");
    }

    @Override
    protected String getTitleText() {
        return "Measure Configuration";
    }

    @Override
    protected void initContent(Composite parent) {
        /* Add context help listener */
		treeComponent.getTree().addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("The selected metric constitutes the basis of a measure subscription."));
        measureFilterComponent.getSearchTextField().addFocusListener(
						contextHelp
								.getInstanceOfContextHelpListener("Perform a search within the currently selected Metrics."));

        // Kept so that later selections can replace the rendered component in this composite.
        dialogContent = parent;

        /* Create and input content */
        currentMeasureConfigComponent.createContent(dialogContent, getContextHelpAreaComponent());
        currentMeasureConfigComponent.setFocus();
        // Sets the initial message area state for the preselected metric.
        validateAllComponents();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Button state is set once the inherited buttons exist, because enableOkButton checks
        // okButton before touching it.
        enableOkButton(getSelectedMeasureReference());
    }

    @Override
    protected String getOkButtonLabel() {
        // In add mode OK adds the measure to the subscription and leaves the dialog open (see
        // okPressed), so the label reads "Add".
        if (workingMeasureSubscription != null && !calledForBusinessTransaction) {
            return "Add";
        } else {
            return super.getOkButtonLabel();
        }
    }

    @Override
    protected String getCancelButtonLabel() {
        // The matching cancel label in add mode is Close, because measures already added stay in
        // the subscription.
        if (workingMeasureSubscription != null && !calledForBusinessTransaction) {
            return IDialogConstants.CLOSE_LABEL;
        } else {
            return super.getCancelButtonLabel();
        }
    }

    /**
     * Disables OK when no measure is selected; with a working subscription, enables it only if
     * findMeasure finds no equal measure there, e.g. a measure already subscribed leaves OK
     * disabled. Without a subscription OK is enabled.
     */
    protected void enableOkButton(MeasureReference<?> measureToAdd) {
    	/* metric tree is incomplete */
        if (measureToAdd == null && okButton != null) {
            enableOkButton(false);
        } else if (workingMeasureSubscription != null) {
            /* Measure is already added, disable ok button */
            MeasureReference<?> existingMeasure = workingMeasureSubscription.findMeasure(measureToAdd);
            if (okButton != null) {
                enableOkButton(existingMeasure == null);
            }
        } else {
            enableOkButton(true);
        }
    }

	/* Validation methods */

    @Override
    public void validateAllComponents() {
        // Both messages are cleared first so that no message from an earlier selection survives
        // the checks below.
        setInfoMessage(null);
        setErrorMessage(null);

        MeasureReference<?> measureReference = getSelectedMeasureReference();
        // The measure just added is in the subscription and would fail the duplicate check below,
        // so it gets the added message instead.
        if (measureReference != null && measureReference.equals(previouslyAddedMeasureReference)) {
			setInfoMessage(TextUtils.merge("Added new Measure ''{0}'' to subscription. Create a new Measure.",
					new Object[]{measureReference.getKeyId()}));
            return;
        }

        // A selected measure that the subscription already holds is reported as an error and
        // blocks the remaining checks.
        if (workingMeasureSubscription != null && measureReference != null) {
            if (workingMeasureSubscription.findMeasure(measureReference) != null) {
				setErrorMessage(TextUtils
						.merge("Measure with name ''{0}'' is already subscribed, choose another Measure or enter unique name.",
								new Object[]{measureReference.getKeyId()}));
                previouslyAddedMeasureReference = null;
                return;
            }
        }

        // Cleared so that selecting the added measure again later produces the duplicate error
        // rather than the added message.
        previouslyAddedMeasureReference = null;

        /* Validate current component */
        if (!isComponentValid(currentMeasureConfigComponent)) {
            return;
        }

        /* Everything seems to be fine, so reset the message area */
        setValidInput(null);
    }

	/* Setters */

    public void setDefaultMeasures(Collection<MeasureReference<?>> defaultMeasures) {
        this.defaultMeasures = defaultMeasures;
    }

    public void setWorkingMeasureSubscription(MeasureSubscription workingMeasureSubscription) {
        // A non-null subscription puts the dialog in add mode unless openContent is called for a
        // business transaction.
        this.workingMeasureSubscription = workingMeasureSubscription;
    }

    public int openContent(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig,
            Collection<MetricGroupReference> metricGroups, Collection<AgentGroupReference> agentGroupReferences, boolean isRealtime) {
        // Delegates with calledForBusinessTransaction set to false, so a working subscription
        // enables add mode.
        return openContent(communicationManager, applicationConfig, metricGroups, agentGroupReferences, false, isRealtime);
    }

    public int openContent(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig, Collection<MetricGroupReference> metricGroups,
            Collection<AgentGroupReference> agentGroupReferences, boolean calledForBusinessTransaction, boolean isRealtime) {
        this.communicationManager = communicationManager;
        this.applicationConfig = applicationConfig;
        this.metricGroups = metricGroups;
        this.agentGroupReferences = agentGroupReferences;
        this.calledForBusinessTransaction = calledForBusinessTransaction;

        // communicationManager is dereferenced here and must not be null. A null license status
        // keeps the previous flag value, true by default.
        LicenseResult licenseStatus = communicationManager.getLicenseStatus();
        if (licenseStatus != null) {
            isTransactionFeatureEnabled = licenseStatus.isBtmSupported();
        }

        this.isRealtime = isRealtime;
        // Returns the value from open(); every field above is stored first because building the
        // tree reads them.
        return open();
    }

	/* Getters */

    public Measure<?> getSelectedMeasure() {
        // Delegates to the shown component, which may be the empty component.
        return currentMeasureConfigComponent.getMeasure();
    }

    public MeasureReference<?> getSelectedMeasureReference() {
        return currentMeasureConfigComponent.getMeasureReference();
    }

    /**
     * Returns TRUE, if a Measure was added to the subscription
     *
     * @return TRUE, if a Measure was added to the subscription
     */
    public boolean isMeasureAdded() {
        return addedMeasure;
    }

	/* Utility methods */

    private void createMeasureConfigComponent(MeasureConfigurationComponent measureConfigurationComponent) {
        // Swaps are ignored before initContent has stored the content area and after it has been
        // disposed.
        if (dialogContent == null || dialogContent.isDisposed())
            return;

        Control[] child = dialogContent.getChildren();

        // The swap runs only while the content area holds at most one child, the current
        // component's control.
        if (child.length > 1) {
            return;
        }

        /* Dispose old component */
        currentMeasureConfigComponent.dispose();

        /* Set new component */
        currentMeasureConfigComponent = measureConfigurationComponent;
        if (currentMeasureConfigComponent == null) {
            currentMeasureConfigComponent = emptyMeasureConfigurationComponent;
        }
        // The old control is disposed and replaced by the new component's content, then layout is
        // redone so the new controls are sized.
        child[0].dispose();
        child[0] = currentMeasureConfigComponent.createContent(dialogContent, getContextHelpAreaComponent());
        dialogContent.layout(true);

        // Validation and the OK state are recomputed for the newly shown measure.
        validateAllComponents();
        enableOkButton(getSelectedMeasureReference());
    }

	/* Dialog methods */

    @Override
    protected void okPressed() {
        // Add mode: the measure is added to the subscription and the dialog stays open; otherwise
        // the inherited OK handling closes it.
        if (workingMeasureSubscription != null && !calledForBusinessTransaction) {
            MeasureReference<?> measureReference = currentMeasureConfigComponent.getMeasureReference();
            if (measureReference != null) {
                // Recorded before the component is rebuilt, so the validation that follows can
                // recognise an equal reference and show the added message rather than a duplicate
                // error.
                previouslyAddedMeasureReference = measureReference;

                // Duplicates are detected here by secondary key, whereas validation and
                // enableOkButton use findMeasure; when a match exists nothing is added, but the
                // component is still refreshed.
                MeasureReference<?> existingMeasure = workingMeasureSubscription.getMeasureBySecondaryKey(measureReference);
                if (existingMeasure == null) {
                    /* Add a new Measure to the subscription */
                    measureReference.setRuntimeId(0);
                    workingMeasureSubscription.add(measureReference);
					setInfoMessage(TextUtils.merge(
							"Added new Measure ''{0}'' to subscription. Create a new Measure.",
							new Object[]{measureReference.getKeyId()}));
                    // Stays true even if later adds are skipped as duplicates.
                    addedMeasure = true;
                }

                /* Apply the now created "new" Measure to the MeasureConfigurationComponent */
                currentMeasureConfigComponent.applyNewMeasure();
                /* Force reevaluation of validation */
                createMeasureConfigComponent(currentMeasureConfigComponent);
            }

            /* Ensure that current select Measure becomes disabled */
            enableOkButton(false);
        } else {
            super.okPressed();
        }
    }

    /**
     * Expands all TreeNodes in the given SelectionTreeComponent.
     *
     * @param treeComponent
     *            The TreeComponent to expand
     * @param setToTop
     *            True to scroll to the very top after expansions.
     */
    public static void expandMeasureTree(final TreeComponent<Object> treeComponent, final boolean setToTop) {
        // Redraw is switched off while the tree refreshes and expands so that it repaints once
        // instead of once per expanded node.
        UiUtils.showBusyWhile(new Runnable() {

            @Override
            public void run() {
                treeComponent.disableRedraw();
                treeComponent.refresh();
                treeComponent.expandAll();
                treeComponent.enableRedraw();
                // SWT returns null from getVerticalBar when the tree has no vertical scroll bar,
                // hence the checks before scrolling to the top.
                if (setToTop && treeComponent.getTree().getVerticalBar() != null && !treeComponent.getTree().getVerticalBar().isDisposed()) {
                    treeComponent.getTree().getVerticalBar().setSelection(0);
                }
            }
        });
    }

	/**
	 * Shows the selected node's configuration component and updates the context help text.
	 */
	private class MeasureSelectionChangedListener implements ISelectionChangedListener {

		@Override
        public void selectionChanged(SelectionChangedEvent event) {
			// A single-selection tree, so the first element is the only one; an empty selection
			// yields null.
			TreeNodeInterface node = (TreeNodeInterface) ((IStructuredSelection) event
					.getSelection()).getFirstElement();
            MeasureConfigurationComponent measureConfigurationComponent = null;
            if (node != null) {
                // The node's data is expected to be its configuration component; a null node
                // leaves the empty component to be shown.
                measureConfigurationComponent = (MeasureConfigurationComponent) node.getData();
            }

            /* Show new component */
            createMeasureConfigComponent(measureConfigurationComponent);
			// An empty selection keeps the current help text.
			if (!event.getSelection().isEmpty()) {
				if (((StructuredSelection) event.getSelection())
								.getFirstElement() instanceof MeasureTreeNode) {
					MeasureTreeNode measureTreeNode = (MeasureTreeNode) ((StructuredSelection) event
							.getSelection()).getFirstElement();

	                String name = measureTreeNode.getKeyId();
	                String description = measureTreeNode.getKeyDescription();
	                // The description must be non-null; an empty one shows just the name.
	                if (description.length() > 0) {
	                    getContextHelpAreaComponent().setText(name + ": " + description);
	                } else {
	                    getContextHelpAreaComponent().setText(name);
	                }
					// Set after the component swap, so it replaces any info message that
					// validation set there.
					setInfoMessage("Create a new Measure.");
	            } else {
					// Nodes other than metric leaves, such as group nodes, show the general help
					// text.
					getContextHelpAreaComponent()
							.setText(
									"The selected metric constitutes the basis of a measure subscription.");
	            }
			}
        }
    }

    /**
     * Group nodes are drawn bold in metricGroupNodeColor with a group icon; metric nodes get a
     * metric icon; every other element uses the tree's defaults.
     */
    private class LabelProvider implements ILabelProvider, IFontProvider, IColorProvider {

        @Override
        public void addListener(ILabelProviderListener listener) {
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
        }

        @Override
        public void dispose() {
        }

        /**
         * No property change ever requires a label update.
         */
        @Override
        public boolean isLabelProperty(Object element, String property) {

            return false;
        }

        @Override
        public Color getBackground(Object object) {
            return null;
        }

        @Override
        public Image getImage(Object object) {
            if (object instanceof MetricGroupTreeNode) {
                // The group image comes from ImageManager.createImage, while metric images are
                // returned directly by the resolver.
                ImageReference imageReference = MetricImageResolver.getImageForMetricGroup(((MetricGroupTreeNode) object).getMetricGroupReference());
                return ImageManager.instance().createImage(imageReference);
            } else if (object instanceof MeasureTreeNode) {
                return MetricImageResolver.getImageForMetric(((MeasureTreeNode) object).getMetricReference());
            }

            return null;
        }

        @Override
        public String getText(Object object) {
            // Every tree element must implement TreeNodeInterface, or this cast fails.
            return ((TreeNodeInterface) object).getName();
        }

        @Override
        public Font getFont(Object element) {
            // Returning null for other elements keeps the tree's default font.
            if (element instanceof MetricGroupConfigTreeNode)
                return ClientConstants.FONT_SYSTEM_BOLD;

            return null;
        }

        @Override
        public Color getForeground(Object object) {
            if (object instanceof MetricGroupConfigTreeNode) {
                return metricGroupNodeColor;
            }

            return null;
        }
    }

    public void setNodeAttachments(Collection<AbstractNodeAttachment> nodeAttachments) {
        // Must be called before the dialog opens, because the components receive it when the tree
        // is built.
        this.nodeAttachments = nodeAttachments;
    }

    public void setChartable(boolean isChartable) {
        // Read only when components are created, so it must be set before the dialog opens.
        this.isChartable = isChartable;
    }

    public void setServerMetricsSupported(boolean isServerMetricsSupported) {
        // Read only while the tree is built, so it must be set before the dialog opens.
        this.isServerMetricsSupported = isServerMetricsSupported;
    }

	public void setShowMonitorMetricGroups(boolean showMonitorMetricGroups) {
		// Has an effect only before the dialog opens, since createMenuBar checks it once.
		this.showMonitorMetricGroups = showMonitorMetricGroups;
    }

    public boolean isShowMonitorMetricGroups() {
        return showMonitorMetricGroups;
    }
}
