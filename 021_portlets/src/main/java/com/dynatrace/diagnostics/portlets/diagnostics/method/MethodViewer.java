/*
 * Shows method-call statistics in three linked trees, with callers above the methods and callees
 * below, and lets the user drill into the callers and callees of the selected methods. When
 * methods are double-clicked or analyzed, their class, method and agent names are stored as
 * caller/callee analyzer parameters in the portlet configuration, and the data provider is asked
 * to refresh. The provider's "callerCalleeModelChanged" event is then applied to the caller and
 * callee trees on the display thread. Private structure builders group records by class or by
 * package, summing their counters into aggregate nodes. The view mode chosen in the methods tree
 * is copied to the other two trees by label.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.CallerCalleeAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.CallerCalleeRecord;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.details.MethodsSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.diagnostics.AnalyticsPortletMetaMethodRecordSupportViewer;
import com.dynatrace.diagnostics.portlets.diagnostics.method.actions.ShowCallerCalleeAction;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.CompoundContent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.SortNotificationListener;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.FlatStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilderSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.MetaDataKeys;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

/**
 * Viewer that displays methods together with their callers and callees.
 */
public class MethodViewer extends AnalyticsPortletMetaMethodRecordSupportViewer<MethodCallRecord, MethodDataModelConfig, MethodModel, MethodDataProvider> {

	/**
	 * Package name used to group classes whose name has no dot, such as "Foo", in the package
	 * view.
	 */
	public static final String DEFAULT_PACKAGE_ID = "<default>";

	/**
	 * Details actions for the three context menus; each menu's show listener swaps in a new one
	 * built for the current selection, replacing the old one by its id.
	 */
	private AbstractAction methodsDetailsAction = null;
	private AbstractAction callersDetailsAction = null;
	private AbstractAction calleesDetailsAction = null;

	private AbstractAction analyzeCallerCalleeAction;
	
    /**
     * "Set as Method" actions of the caller and callee menus; each is enabled only when a
     * caller/callee record is selected and the caller/callee toggle is checked.
     */
    private AbstractAction setCallerAsBaseAction;
    private AbstractAction setCalleeAsBaseAction;
    
    /**
     * Toolbar toggle whose checked state also decides whether "Analyze Caller/Callee" and "Set as
     * Method" are enabled.
     */
    private ShowCallerCalleeAction showCallerCalleeAction;
    
    /**
     * All three trees are created in createContent; any method that touches them expects that to
     * have run already.
     */
    private TreeController<MethodCallRecord> callerTree;
	private TreeController<MethodCallRecord> calleeTree;
	private TreeController<MethodCallRecord> methodsTree;
	
	/**
	 * A single listener instance is shared by the caller and callee trees, so double-clicking in
	 * either tree does the same thing.
	 */
	private IDoubleClickListener callerCalleeDoubleClickListener = new CallerCalleeDoubleClickListener();
	
	/**
	 * The caller section is the first section of the nested content and the methods section is its
	 * second. The nested content sits in the outer content's first section, and the callee section
	 * is the outer content's second section.
	 */
	private CompoundContent.SectionComposite callerSection;
	private CompoundContent.SectionComposite methodsSection;
	private CompoundContent.SectionComposite calleeSection;
	private CompoundContent content;
	
	/**
	 * Registered on the data provider in createContent and removed in dispose.
	 */
	PropertyChangeListener callerCalleeModelChangedListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();

			// Only this event is handled; the work is posted to the display thread because the
			// runner sets the source models of SWT trees.
			if (propertyName == "callerCalleeModelChanged") {
				controller.runInDisplayThread(callerCalleeModelChangedRunner, true); 
			}
		}
	};
	
	/**
	 * Does nothing once the client has stopped running, so a late event cannot reach trees that
	 * may already be torn down.
	 */
	private Runnable callerCalleeModelChangedRunner = new Runnable() {
		
		@Override
		public void run() {
			if (!ClientUtils.isRunning()) return;
			callerCalleeModelChanged();
		}
	};

	/**
	 * After the caller table configuration finishes restoring its state, the restored columns are
	 * pushed into the caller tree's renderer. updateTableConfiguration picks the renderer by
	 * identity.
	 */
	protected StatefulObjectChangeListener callerTableConfigChangeListener = new StatefulObjectChangeAdapter() {

		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			controller.runInDisplayThread(new Runnable() {

				@Override
				public void run() {
					updateTableConfiguration(getCallerTableConfig());
				}

			}, true);
		}

	};

	/**
	 * Same as the caller listener, but for the callee table configuration and the callee tree.
	 */
	protected StatefulObjectChangeListener calleeTableConfigChangeListener = new StatefulObjectChangeAdapter() {

		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			controller.runInDisplayThread(new Runnable() {

				@Override
				public void run() {
					updateTableConfiguration(getCalleeTableConfig());
				}

			}, true);
		}

	};

	public MethodViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
		
		// The toggle starts in the visibility state stored in the portlet configuration.
		showCallerCalleeAction = new ShowCallerCalleeAction(this, isCallerCalleVisible());
	}
	
	/**
	 * Dispatches by reference identity: the callee and caller configurations go to their own
	 * renderers, and any other configuration, such as the methods table's, goes to the superclass.
	 */
	@Override
	protected void updateTableConfiguration(TableConfiguration<MethodCallRecord> tableConfiguration) {
		if (tableConfiguration == getCalleeTableConfig()) {
			calleeTree.getRenderer().updateTableConfiguration(tableConfiguration);
		}
		else if (tableConfiguration == getCallerTableConfig()) {
			callerTree.getRenderer().updateTableConfiguration(tableConfiguration);
		}
		else {
			super.updateTableConfiguration(tableConfiguration);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		// Adds the caller/callee toggle and the methods tree's view-mode selector; methodsTree is
		// assigned in createContent, which must run first.
		super.extendToolbar(toolBar);
		
		toolBar.add(showCallerCalleeAction);
		toolBar.add(new Separator());
		methodsTree.addViewModeToToolbar(toolBar);
	}

	/**
	 * Showing only enables the sections and loads no data; a later analysis fills them. Hiding
	 * also clears both models and refreshes the trees, so stale callers and callees do not
	 * reappear when the sections are shown again.
	 */
	public void showCallerCalleeComponents(boolean show) {
		if (show) {
			calleeSection.setEnabled(true);
			callerSection.setEnabled(true);
		}
		else {
			calleeSection.setEnabled(false);
			callerSection.setEnabled(false);
			getDataProvider().getCalleeDataModel().clear();
			getDataProvider().getCallerDataModel().clear();
			callerTree.refresh();
			calleeTree.refresh();
			setFocus();
		}
	}
	
	/**
	 * Both getters read from the current data model configuration on each call instead of caching
	 * it, so they stay in step if the provider's configuration object changes.
	 */
	private MethodTableConfig getCallerTableConfig() {
		return getDataProvider().getDataModelConfig().getCallerTableConfig();
	}

	private MethodTableConfig getCalleeTableConfig() {
		return getDataProvider().getDataModelConfig().getCalleeTableConfig();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createContent(Composite parent) {
		MethodPortletConfig config = (MethodPortletConfig) getPortletConfig();

		// Registered first so that caller/callee results arriving while the controls are being
		// built still reach callerCalleeModelChangedListener.
		getDataProvider().addPropertyChangeListener(callerCalleeModelChangedListener);

		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				// Pressing help opens the manual for this portlet's type id.
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});

		// Outer vertical split: its first section holds the caller and methods trees, and its
		// second section holds the callee tree.
		content = new CompoundContent(
				parent, 
				CompoundContent.LayoutOrientation.Vertical, 
				config.getContentConfig());
		
		// Nested vertical split inside the outer first section: callers above, methods below.
		CompoundContent callerAndMethodsContent = new CompoundContent(
				content.getFirstSection(), 
				CompoundContent.LayoutOrientation.Vertical, 
				config.getCalleeAndMethodsContentConfig());
		
		TableConfiguration<MethodCallRecord> tableConfiguration = getTableConfiguration();
		String viewMode = tableConfiguration.getViewMode();
		MethodTableConfig callerTableConfig = getCallerTableConfig();
		// Listening for restored caller column settings; removed again in dispose.
		callerTableConfig.addStatefulObjectChangeListener(callerTableConfigChangeListener);
		
		callerSection = callerAndMethodsContent.getFirstSection();
		// The caller tree aggregates with expanded=true, so its package and class nodes open by
		// default, unlike the methods tree.
		callerTree = new TreeController<MethodCallRecord>(callerTableConfig, false, false);
		callerTree.createControl(callerSection, SWT.NONE, false);

		// implicitly active
		((Tree) callerTree.getControl()).getColumn(0).setText("Caller");
		callerTree.getRenderer().addDoubleClickListener(callerCalleeDoubleClickListener);
		// Builders are looked up later by label. The three trees register builders with the same
		// labels, so a view mode picked in the methods tree can be found in the other two.
		callerTree.addTreeStructureBuilder(new PackageStructureBuilder(true));
		callerTree.addTreeStructureBuilder(new ClassStructureBuilder(true));
		callerTree.addTreeStructureBuilder(new FlatStructureBuilder<MethodCallRecord>(){
            @Override
            public String getLabel() {
                return "Classic Method only View";
            }

            @Override
            public ImageReference getImage() {
                return ImageManager.instance().getImageReference("methods_co.gif");
            }
        });
		
		// Each tree is registered as filterable against the same data provider and gets its own
		// summary tooltip bound to its own table configuration.
		registerFilterableControl(callerTree.getControl(), getDataProvider());
		SummaryTooltip.setTooltip(
				(VirtualRendererInterface) callerTree.getRenderer(), 
				callerTableConfig, 
				new MethodsSummaryDetailsProvider());
		
		methodsSection = callerAndMethodsContent.getSecondSection();
		
		// The methods tree uses the portlet's main table configuration, and that configuration
		// reports restores to the inherited tableConfigChangeListener.
		tableConfiguration.addStatefulObjectChangeListener(tableConfigChangeListener);
		methodsTree = new TreeController<MethodCallRecord>(tableConfiguration, false, false);
		
		methodsTree.createControl(methodsSection, SWT.NONE, false);
		// Stores the JFace viewer and the name "Methods" on the control under the metadata keys,
		// so code given only the control can look them up.
		methodsTree.getControl().setData(MetaDataKeys.DTviewer.name(), methodsTree.getViewer());

		methodsTree.getControl().setData(MetaDataKeys.DTname.name(), "Methods");

		methodsTree.getRenderer().addSortNotificationListener(new SortNotificationListener() {
			@Override
			public void preSortEvent() {
				// we do nothing here
			}

			@Override
			public void postSortEvent() {
				// After each sort of the methods tree, its sort settings are copied into the data
				// provider's sorter, so the provider's model order follows what the user sorted.
				getDataProvider().getDataModelSorter().setSortParameters(methodsTree.getTableConfiguration());
			}
		});
		
		methodsTree.addTreeStructureBuilder(new PackageStructureBuilder());
		methodsTree.addTreeStructureBuilder(new ClassStructureBuilder());
		methodsTree.addTreeStructureBuilder(new FlatStructureBuilder<MethodCallRecord>(){
            @Override
            public String getLabel() {
                return "Classic Method only View";
            }

            @Override
            public ImageReference getImage() {
                return ImageManager.instance().getImageReference("methods_co.gif");
            }
        });
		
		// Keeps the three trees on the same view mode by activating, in the caller and callee
		// trees, the builder whose label matches the one chosen here. This listener reads
		// calleeTree, so the methods tree's initial view mode is activated only after all three
		// trees are built.
		methodsTree.addTreeStructureBuilderSelectionListener(new TreeStructureBuilderSelectionListener() {
			@Override
			public void selectionChanged(TreeStructureBuilder<?> treeStructureBuilder) {
				String label = treeStructureBuilder.getLabel();

				TreeStructureBuilder<MethodCallRecord> callerStructureBuilder = callerTree.getTreeStructureBuilder(label);
				callerTree.activateTreeStructureBuilder(callerStructureBuilder);

				TreeStructureBuilder<MethodCallRecord> calleeStructureBuilder = calleeTree.getTreeStructureBuilder(label);
				calleeTree.activateTreeStructureBuilder(calleeStructureBuilder);
			}
		});
		
		
		registerFilterableControl(methodsTree.getControl(), getDataProvider());
		SummaryTooltip.setTooltip(
				(VirtualRendererInterface) methodsTree.getRenderer(), 
				tableConfiguration, 
				new MethodsSummaryDetailsProvider());
		
		// The viewer's selection is the methods tree's selection, not that of the caller or callee
		// tree.
		setSelectionProvider(methodsTree.getRenderer().getSelectionProvider());
		methodsTree.getRenderer().addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Double-clicking a method runs the caller/callee analysis for every method
				// selected in the methods tree.
				methodTreeDoubleClicked();
			}
		});

		// The callee tree is built like the caller tree, but in the outer content's second
		// section.
		MethodTableConfig calleeTableConfig = getCalleeTableConfig();
		calleeTableConfig.addStatefulObjectChangeListener(calleeTableConfigChangeListener);
		
		// calleeSection is a whole section of the outer content, while callerSection is a section
		// of the nested one, as isCallerCalleVisible reflects.
		calleeSection = content.getSecondSection();
		calleeTree = new TreeController<MethodCallRecord>(calleeTableConfig, false, false);
		calleeTree.createControl(calleeSection, SWT.NONE, false);

		// implicitly active
		((Tree) calleeTree.getControl()).getColumn(0).setText("Callee");
		calleeTree.getRenderer().addDoubleClickListener(callerCalleeDoubleClickListener);
		calleeTree.addTreeStructureBuilder(new PackageStructureBuilder(true));
		calleeTree.addTreeStructureBuilder(new ClassStructureBuilder(true));
		calleeTree.addTreeStructureBuilder(new FlatStructureBuilder<MethodCallRecord>(){
            @Override
            public String getLabel() {
                return "Classic Method only View";
            }

            @Override
            public ImageReference getImage() {
                return ImageManager.instance().getImageReference("methods_co.gif");
            }
        });

		registerFilterableControl(calleeTree.getControl(), getDataProvider());
		SummaryTooltip.setTooltip(
				(VirtualRendererInterface) calleeTree.getRenderer(), 
				calleeTableConfig, 
				new MethodsSummaryDetailsProvider());
		
		
		//activate the view mode of 'methodsTree'
		methodsTree.activateTreeStructureBuilder(methodsTree.getTreeStructureBuilder(viewMode));
		
		//after all trees are initialized we continue with the visibility-property
		showCallerCalleeComponents(isCallerCalleVisible());
		
		// reset the dirty flag of the portlet configuration since it has been changed internally
        getPortletConfig().setDeepDirty(false);
	}

	/**
	 * Event listener for double click events on the caller/callee treeViewer. 
	 */
	private class CallerCalleeDoubleClickListener implements IDoubleClickListener {

		@Override
		public void doubleClick(DoubleClickEvent event) {
			// Only the selection is passed on; the handler looks at its first element.
			callerCalleeTreeDoubleClicked(event.getSelection());
		}
		
	}

	/**
	 * Only the first selected element counts. It must be a tree node, and only data whose class is
	 * exactly CallerCalleeRecord is acted on; aggregate package or class rows are ignored.
	 */
	private void callerCalleeTreeDoubleClicked(ISelection selection) {
		
		StructuredSelection structuredSelection = (StructuredSelection)selection;
		TreeNodeInterface node = (TreeNodeInterface)structuredSelection.getFirstElement();
		Object data = node.getData();
		if (data.getClass() == CallerCalleeRecord.class) {
			CallerCalleeRecord record = (CallerCalleeRecord)data;
			setCallerCalleeAsSelectedMethod(record);
		}
	}
	
	
	/**
	* This is fired when an element has been selected, which will display (or update) details for a given element
	*/
	private void methodTreeDoubleClicked() {
		// Collects the real method records under the methods tree selection, without duplicates;
		// see getSelectedMethodCalls.
		Collection<MethodCallRecord> selectedMethods= getSelectedMethodCalls();

		// An empty selection clears the caller/callee model instead of running an analysis.
		if (selectedMethods.isEmpty()) {
			getDataProvider().clearCallerCalleeDataModel();
		}
		else {
			// The parameters hold one entry per selected record, identified by class name, method
			// name and agent name.
			CallerCalleeAnalyzerParameters parameters = new CallerCalleeAnalyzerParameters(selectedMethods.size());
			
			for (MethodCallRecord selectedMethodRecord : selectedMethods) {
				parameters.add(
						selectedMethodRecord.getClassName(), 
						selectedMethodRecord.getMethodName(), 
						selectedMethodRecord.getAgentName());
			}
			
            ((MethodPortletConfig) getPortletConfig()).setCallerCalleeAnalyzerParamters(parameters);
			
			// The parameters are stored even when the caller/callee sections are hidden, but data
			// is fetched only while they are visible.
			if (isCallerCalleVisible()) {
				getDataProvider().refreshCallerCalleeModel();
			}	
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void dataModelChanged() {
		// Feeds the new data into the methods tree, then reruns the analysis for the current
		// selection so the caller and callee trees match the new data.
		MethodModel dataModel = getDataModel();
		methodsTree.setSourceModel(dataModel.getData());
		this.methodTreeDoubleClicked();
	}

	/**
	 * Returns the data model.
	 * @return the methods data model
	 */
	public MethodModel getDataModel() {
		return getDataProvider().getDataModel();
	}
	
	/**
	 * True only when both the outer second section (callees) and the nested first section
	 * (callers) are enabled. If either one is disabled, the caller/callee feature counts as
	 * hidden.
	 */
	public boolean isCallerCalleVisible() {
	    MethodPortletConfig portletConfig = (MethodPortletConfig) getPortletConfig();
	    return portletConfig.getContentConfig().isSecondSectionEnabled()
	            && portletConfig.getCalleeAndMethodsContentConfig().isFirstSectionEnabled();
	}

	@Override
	public void dispose() {
		// Unregisters the listeners added in createContent, reading the configurations again
		// through the data provider.
		super.dispose();
		
		getDataProvider().removePropertyChangeListener(callerCalleeModelChangedListener);
	
		getCalleeTableConfig().removeStatefulObjectChangeListener(calleeTableConfigChangeListener);
		getCallerTableConfig().removeStatefulObjectChangeListener(callerTableConfigChangeListener);
	}

	@Override
	public void createContextMenu(MenuManager menuManager) {
	}
	
	@Override
    public void createContextMenus(ContextMenuFactory factory) {
		// Each of the three trees gets its own context menu from the factory; after that, renderer
		// is set to the methods tree's renderer, so shared actions such as copy act on the methods
		// tree.
		createContextMenuMethods(factory.createContextMenu());
		createContextMenuCallers(factory.createContextMenu());
		createContextMenuCallees(factory.createContextMenu());

		// make the default trees share contextHelp/portlet action/copy&paste actions
		this.renderer = methodsTree.getRenderer();
    }

	/**
	 * Adds the default context actions of the given tree to the menu.
	 */
	@Override
	public void addViewerContextMenus(MenuManager menuManager, Object context) {
		super.addViewerContextMenus(menuManager, context);
		
		@SuppressWarnings("unchecked")
		TreeController<MethodCallRecord> treeController = (TreeController<MethodCallRecord>)context;
		treeController.getRenderer().addDefaultContextActions(menuManager);
		menuManager.add(new Separator());
    }
	
	@Override
	public void addExcelExportContextMenu(MenuManager menuManager) {
	}

	private void createContextMenuMethods(MenuManager menuManager) {
		// Runs the same analysis as double-clicking in the methods tree.
		analyzeCallerCalleeAction = new AbstractAction("Analyze Caller/Callee") {
			
			@Override
			public void run() {
				methodTreeDoubleClicked();
			}
		};
		
		// create details action
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager arg0) {
				// Enabled state is worked out each time the menu opens, so it follows the toggle's
				// current checked state.
				analyzeCallerCalleeAction.setEnabled(showCallerCalleeAction.isChecked());
				
				// The old action's id is needed to find and replace its menu item with the details
				// action for the current selection.
				AbstractAction oldDetailsAction = methodsDetailsAction;

				// get the currently selected tree node
				MethodCallRecord selectedItem = methodsTree.getRenderer().getSelectedFirstItem();

				// create a details action for the newly selected tree node
				MethodViewer.this.methodsDetailsAction = PortletsActivator.getActionService().createDetailsAction(
						new MethodsSummaryDetailsProvider(), selectedItem, 
						methodsTree.getTableConfiguration());

				menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(methodsDetailsAction));
				MethodViewer.this.methodsDetailsAction.checkEnabledState(selectedItem);
			}
		});
		
		menuManager.add(analyzeCallerCalleeAction);

		// The initial details action, built for whatever is selected when the menu is built; the
		// show listener replaces it before each display.
		methodsDetailsAction = PortletsActivator.getActionService().createDetailsAction(
				new MethodsSummaryDetailsProvider(), methodsTree.getRenderer().getSelectedFirstItem(), 
				methodsTree.getTableConfiguration());
		menuManager.add(methodsDetailsAction);

		menuManager.add(new Separator());
		// The SWT menu is created here and attached to the methods tree control; the default-item
		// code at the end depends on this.
		methodsTree.getControl().setMenu(menuManager.createContextMenu(methodsTree.getControl()));
		createContextMenu(menuManager, methodsTree);

		menuManager.add(new Separator());
		
		AbstractAction copyAction = PortletsActivator.getActionService().getCopyAction();
		menuManager.add(copyAction);
		
		menuManager.add(new Separator());
		// A second show listener updates the copy action's enabled state each time the menu opens.
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				copyAction.checkEnabledState(MethodViewer.this);
			}
		});
		
		Menu menu = menuManager.getMenu();
		// Item 0 is the first action added, which makes "Analyze Caller/Callee" the default. The
		// menu exists only after createContextMenu above, and holds its items once updated.
		menuManager.updateAll(true);
		menu.setDefaultItem(menu.getItem(0));
	}
	
	private void createContextMenuCallers(MenuManager menuManager) {
		// "Set as Method" behaves like a double-click on the caller tree's current selection.
		setCallerAsBaseAction = new AbstractAction("Set as Method") {
			
			@Override
			public void run() {
                callerCalleeTreeDoubleClicked(callerTree.getRenderer().getSelectionProvider().getSelection());
			}
		};
		
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager arg0) {
				// Enabled only when a node is selected, its data's class is exactly
				// CallerCalleeRecord, and the caller/callee toggle is checked.
				boolean enabled = false;
				
                TreeNodeInterface node = callerTree.getViewer().getSelectedNode();
                if (node != null) {
	                Object data = node.getData();
	                enabled = (data.getClass() == CallerCalleeRecord.class && showCallerCalleeAction.isChecked());
                }
                else {
                    enabled = false;
                }
                
                setCallerAsBaseAction.setEnabled(enabled);

				// As in the methods menu, a new details action for the selected caller replaces
				// the old one each time the menu opens.
				AbstractAction oldDetailsAction = callersDetailsAction;

				// get the currently selected tree node
				MethodCallRecord selectedItem = callerTree.getRenderer().getSelectedFirstItem();

				// create a details action for the newly selected tree node
				callersDetailsAction = PortletsActivator.getActionService().createDetailsAction(
						new MethodsSummaryDetailsProvider(), selectedItem, 
						callerTree.getTableConfiguration());

				menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(callersDetailsAction));
				callersDetailsAction.checkEnabledState(selectedItem);
			}
		});
		
		// Added first, so it becomes item 0 and the default item set at the end of this method.
		menuManager.add(setCallerAsBaseAction);

		callersDetailsAction = PortletsActivator.getActionService().createDetailsAction(
				new MethodsSummaryDetailsProvider(), callerTree.getRenderer().getSelectedFirstItem(), 
				callerTree.getTableConfiguration());
		menuManager.add(callersDetailsAction);

		menuManager.add(new Separator());

		// The menu is attached to the caller tree control before the shared entries are added
		// through createContextMenu.
		callerTree.getControl().setMenu(menuManager.createContextMenu(callerTree.getControl()));
		createContextMenu(menuManager, callerTree);
		
		Menu menu = menuManager.getMenu();
		// The default item is the first action added, "Set as Method". It depends on the menu
		// having been created above and updated.
		menuManager.updateAll(true);
		menu.setDefaultItem(menu.getItem(0));
	}
	
	
	private void createContextMenuCallees(MenuManager menuManager) {
		// Mirrors the caller menu for the callee tree: same label, same enabling rule, and its own
		// details action.
		setCalleeAsBaseAction = new AbstractAction("Set as Method") {
			
			@Override
			public void run() {
                callerCalleeTreeDoubleClicked(calleeTree.getRenderer().getSelectionProvider().getSelection());
			}
		};
		
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager arg0) {
				boolean enabled = false;
				
                // Same rule as the caller menu: a CallerCalleeRecord must be selected and the
                // toggle checked.
                TreeNodeInterface node = calleeTree.getViewer().getSelectedNode();
                if (node != null) {
	                Object data = node.getData();
	                enabled = (data.getClass() == CallerCalleeRecord.class && showCallerCalleeAction.isChecked());
                }
                else {
                    enabled = false;
                }
                
				setCalleeAsBaseAction.setEnabled(enabled);

				AbstractAction oldDetailsAction = calleesDetailsAction;

				// get the currently selected tree node
				MethodCallRecord selectedItem = calleeTree.getRenderer().getSelectedFirstItem();

				// create a details action for the newly selected tree node
				calleesDetailsAction = PortletsActivator.getActionService().createDetailsAction(
						new MethodsSummaryDetailsProvider(), selectedItem, 
						calleeTree.getTableConfiguration());

				menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(calleesDetailsAction));
				calleesDetailsAction.checkEnabledState(selectedItem);
			}
		});
		
		// First entry, so item 0 and the default item of the callee menu.
		menuManager.add(setCalleeAsBaseAction);

		calleesDetailsAction = PortletsActivator.getActionService().createDetailsAction(
				new MethodsSummaryDetailsProvider(), calleeTree.getRenderer().getSelectedFirstItem(), 
				calleeTree.getTableConfiguration());
		menuManager.add(calleesDetailsAction);

		menuManager.add(new Separator());

		calleeTree.getControl().setMenu(menuManager.createContextMenu(calleeTree.getControl()));
		createContextMenu(menuManager, calleeTree);
		
		Menu menu = menuManager.getMenu();
		// The default item is the first action added, "Set as Method". It depends on the menu
		// having been created above and updated.
		menuManager.updateAll(true);
		menu.setDefaultItem(menu.getItem(0));
	}
	
	/**
	 * Always reads from the methods tree, whichever tree has focus.
	 */
	private Collection<MethodCallRecord> getSelectedMethodCalls() {
		return getSelectedMethodCalls(methodsTree);
	}
	
	private Collection<MethodCallRecord> getSelectedMethodCalls(TreeController<MethodCallRecord> tree) {
		// An identity map drops records reached twice, for example a method selected together with
		// its class node, without relying on equals.
		Map<MethodCallRecord, MethodCallRecord> selectedMethodCalls = new IdentityHashMap<MethodCallRecord, MethodCallRecord>();
		
		Collection<TreeNodeInterface> selectedNodes = tree.getSelectedNodes();

		for (TreeNodeInterface selectedNode : selectedNodes) {
			MethodCallRecord methodCallRecord = getRealMethodCallRecord(selectedNode);
			if (methodCallRecord != null) {
				selectedMethodCalls.put(methodCallRecord, methodCallRecord);
			}
			
			// The nodes reached by iterating a selected node are also collected. Selecting a
			// package or class row thus yields the method records under it, while the aggregate
			// row itself gives null and is skipped.
			for (TreeNodeInterface node : selectedNode) {
				methodCallRecord = getRealMethodCallRecord(node);
				if (methodCallRecord != null) {
					selectedMethodCalls.put(methodCallRecord, methodCallRecord);
				}
			}
		}
		
		// Returns the map's values view, in no defined order.
		return selectedMethodCalls.values();
	}

	/**
	 * Exact class checks are used on purpose: aggregate package and class records, and other
	 * subclasses, give null. For a differentiable record the base record is returned, which may
	 * itself be null.
	 */
	private MethodCallRecord getRealMethodCallRecord(TreeNodeInterface node) {
		Object data = node.getData();
		if (data.getClass() == MethodCallRecord.class) {
			return (MethodCallRecord)data;
		}
		
		if (data.getClass() == DifferentiableMethodCallRecord.class) {
			DifferentiableMethodCallRecord differentiableMethodCallRecord = (DifferentiableMethodCallRecord) data;
			
			return differentiableMethodCallRecord.getBaseRecord();
		}
		
		return null;
	}

	@Override
	protected Collection<MethodCallRecord> getSelectedRecords() {
        // The tree with keyboard focus decides which selection is used; if neither the caller nor
        // the callee tree has focus, the methods tree is used.
        TreeController<MethodCallRecord> activeControl = null;
        
        if (callerTree.getControl().isFocusControl()) {
            activeControl = callerTree;
        }
        else if (calleeTree.getControl().isFocusControl()) {
            activeControl = calleeTree;
        }
        else {
            activeControl = methodsTree;
        }

    	return getSelectedMethodCalls(activeControl);
	}
	
	@Override
	protected List<MethodCallRecord> getSelection() {
		// Copies into a new list so callers can change it without touching the collected values.
		Collection<MethodCallRecord> selectedObjects = getSelectedMethodCalls();
		
		return new ArrayList<MethodCallRecord>(selectedObjects);
	}
	
	@Override
	protected LocationIndependentTimeframe getTimeFrame(Collection<?> selectedRecords) {
		// The argument is ignored here; the timeframe comes from the methods tree selection and is
		// passed on only in the fallback.
		List<MethodCallRecord> selection = getSelection();
		
		if (selection != null && !selection.isEmpty()) {
			// Starting values are sentinels: tfStart shrinks to the earliest path start and tfEnd
			// grows to the latest path end.
			long tfStart = Long.MAX_VALUE;
			long tfEnd = -1;
			boolean pending = false;
			
			for (MethodCallRecord methodCallRecord : selection) {
				Collection<ExtendedPathIdentifier> execPathInfos = methodCallRecord.getExecPathInfos();
				
				for (ExtendedPathIdentifier extendedPathIdentifier : execPathInfos) {
					long start = extendedPathIdentifier.getStartTime();
					long end = extendedPathIdentifier.getEndTime();
					
					// A path whose end equals its start counts as still running. Example: paths
					// (100,200) and (150,150) give tfStart=100, tfEnd=200 and pending=true.
					if (end == start) {
						pending = true;
					}
					tfStart = Math.min(start, tfStart);
					tfEnd = Math.max(tfEnd, end);
				}
			}
			
			// With no pending path, the frame spans the earliest start to the latest end, so paths
			// (100,200) and (150,300) give 100 to 300.
			if (Long.MAX_VALUE != tfStart && tfEnd != -1 && !pending) {
				return Timeframes.createTimeFrame(tfStart, tfEnd, 300000L);
			}
			else if (Long.MAX_VALUE != tfStart && pending) {
			   // With a pending path, the frame runs to the current time instead of the latest
			   // recorded end; the example above gives 100 to now.
			   return Timeframes.createTimeFrame(tfStart, TimeProvider.currentTimeMillis(), 300000L);
			}
		}
		
		// Reached when nothing is selected or the selected records carry no execution paths,
		// because tfStart then stays at Long.MAX_VALUE.
		return super.getTimeFrame(selectedRecords);
	}
	
	/**
	 * Sets the given caller/callee object as selected method.
	 * @param callerCallee the methodCallRecord that has been selected in caller/callee view
	 */
	private void setCallerCalleeAsSelectedMethod(MethodCallRecord callerCallee) {
		
		// Looks up the methods model's own instance equal to the caller/callee record, so the
		// methods tree can select an object it actually holds.
		List<MethodCallRecord> data = getDataModel().getData();
		
		MethodCallRecord methodCallRecord = null;
		
		for (MethodCallRecord record : data) {
			if (record.equals(callerCallee)) {
				methodCallRecord = record;
				break;
			}
		}
		
		// A caller or callee that is not in the methods data changes nothing.
		if (methodCallRecord == null) {
			return;
		}
		
		// Forcing focus onto the methods tree also makes getSelectedRecords use the methods tree
		// afterwards.
		methodsTree.setSelectedObject(methodCallRecord);
		methodsTree.getControl().forceFocus();
		
		// Reruns the analysis so the chosen method's own callers and callees replace the current
		// ones.
		methodTreeDoubleClicked();
	}
	
	/**
	 * Called when the caller/callee model has changed.
	 */
	private void callerCalleeModelChanged() {
		// Both trees are reloaded together from the provider's current caller and callee models
		// whenever the change event fires.
		MethodModel callerDataModel = getDataProvider().getCallerDataModel();
		MethodModel calleeDataModel = getDataProvider().getCalleeDataModel();
		
		callerTree.setSourceModel(callerDataModel.getData());
		calleeTree.setSourceModel(calleeDataModel.getData());
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void applyTheme(AbstractTheme theme) {
		super.applyTheme(theme);
		// Applies the theme recursively from the parent of the outer content, covering all three
		// trees.
		theme.applyToRecursively(content.getParent());
	}

	/**
	 * Groups the filtered records by full class name. Each class gets an aggregate node whose
	 * counters are the sum of its methods, with one child node per method record.
	 */
	private class ClassStructureBuilder extends AbstractTreeStructureBuilder<MethodCallRecord> {

        /**
         * Whether newly created aggregate nodes start expanded; the caller and callee trees pass
         * true.
         */
        protected boolean expanded = false;

        ClassStructureBuilder() {
        }

        ClassStructureBuilder(boolean expanded) {
            this.expanded = expanded;
        }

		@Override
		public void build(
				Collection<MethodCallRecord> all,
				Collection<MethodCallRecord> filtered,
				TreeNodeInterface root,
				TreeNodeFactory<MethodCallRecord> treeNodeFactory) {

			// Keyed by the full class name, so a class's methods always join the same node.
			Map<String, TreeNodeInterface> classNodes = new HashMap<String, TreeNodeInterface>();
			
			boolean hasDiffRecord = false;
			
			for (MethodCallRecord methodCallRecord : filtered) {
				// Exact class check; a record counts as differentiable only if its class is
				// exactly DifferentiableMethodCallRecord.
				boolean isDiffRecord = methodCallRecord.getClass() == DifferentiableMethodCallRecord.class;
				
				hasDiffRecord |= isDiffRecord;
				
				String className = methodCallRecord.getClassName();
				
				TreeNodeInterface classNode = classNodes.get(className);
				
				// The first record of a class sets up the aggregate with a new record built from
				// it; the counters themselves are added by add below, for every record including
				// this one.
				if (classNode == null) {
					Object classRecord = null;
					
					if (isDiffRecord) {
						classRecord = new DifferentiableClassMethodCallRecord((DifferentiableMethodCallRecord)methodCallRecord);
					}
					else {
						classRecord = new ClassMethodCallRecord(methodCallRecord);
					}
					
					// Uses the raw factory type because aggregate records are created from a
					// single method record, and the generic createNode signature takes a
					// MethodCallRecord.
					classNode = ((TreeNodeFactory) treeNodeFactory).createNode(classRecord);
					classNode.setExpanded(expanded);
					
					classNodes.put(className, classNode);
					root.addChild(classNode);
				}
                else {
                    // For later methods of an existing class, their API is merged into the
                    // aggregate.
                    final MethodCallRecord mcr = (MethodCallRecord)classNode.getData();
                    mcr.mergeApi(methodCallRecord.getApi());
                }
	
				// Adds this method's agent and counters into the class aggregate, dispatching on
				// whether the method is differentiable.
				add(classNode.getData(), methodCallRecord);
				
				TreeNodeInterface methodNode = treeNodeFactory.createNode(methodCallRecord);
				classNode.addChild(methodNode);
			}
			
			// The cast assumes that if any filtered record is differentiable, all are, so every
			// class node holds a differentiable aggregate; update is then called once per
			// aggregate after all of its methods have been added.
			if (hasDiffRecord) {
				for (TreeNodeInterface node : classNodes.values()) {
					DifferentiableClassMethodCallRecord record = (DifferentiableClassMethodCallRecord) node.getData();
	
					record.update();
				}
			}
		}

		@Override
		public int[] getColumnIndicesToHide() {
			// Aggregated views hide the table column at index 3.
			return new int[] { 3 };
		}

		@Override
		public String getLabel() {
			return "Aggregate into Classes";
		}

		@Override
		public ImageReference getImage() {
			return ImageManager.instance().getImageReference("class_obj.gif");
		}
	}
	
	/**
	 * Adds a package level above the class level. Package and class aggregates both collect every
	 * method's counters, so a package total equals the sum of its classes.
	 */
	private class PackageStructureBuilder extends ClassStructureBuilder {

        PackageStructureBuilder() {
        }

        PackageStructureBuilder(boolean expanded) {
           super(expanded);
        }

        @Override
		public void build(
				Collection<MethodCallRecord> all,
				Collection<MethodCallRecord> filtered,
				TreeNodeInterface root,
				TreeNodeFactory<MethodCallRecord> treeNodeFactory) {

			// Packages are keyed by package name, while classes are keyed by full class name, so
			// same-named classes in different packages stay apart.
			Map<String, TreeNodeInterface> packageNodes = new HashMap<String, TreeNodeInterface>();
			Map<String, TreeNodeInterface> classNodes = new HashMap<String, TreeNodeInterface>();
			
			boolean hasDiffRecord = false;
			
			for (MethodCallRecord methodCallRecord : filtered) {
				boolean isDiffRecord = methodCallRecord.getClass() == DifferentiableMethodCallRecord.class;
				
				hasDiffRecord |= isDiffRecord;
				
				String packageName = null;
				String simpleClassName = null;
				
				String className = methodCallRecord.getClassName();
				// Splits at the last dot: "a.b.Foo" gives package "a.b" and class label "Foo".
				int lastIndex = className.lastIndexOf('.');
				
				if (lastIndex != -1) {
					packageName = className.substring(0, lastIndex);
					simpleClassName = className.substring(lastIndex + 1, className.length());
				}
				else {
					// A class name without a dot, such as "Foo", goes under "<default>" and keeps
					// its full name as its label.
					packageName = DEFAULT_PACKAGE_ID;
					simpleClassName = className;
				}
				
				// The first record of a package sets up the package aggregate; later records only
				// merge their API into it.
				TreeNodeInterface packageNode = packageNodes.get(packageName);
				if (packageNode == null) {
					Object packageRecord = null;
					
					if (isDiffRecord) {
						packageRecord = new DifferentiablePackageMethodCallRecord((DifferentiableMethodCallRecord)methodCallRecord, packageName);
					}
					else {
						packageRecord = new PackageMethodCallRecord(methodCallRecord, packageName);
					}
					
					packageNode = ((TreeNodeFactory) treeNodeFactory).createNode(packageRecord);
					packageNode.setExpanded(expanded);
					
					packageNodes.put(packageName, packageNode);
					root.addChild(packageNode);
				}
                else {
                    final MethodCallRecord mcr = (MethodCallRecord)packageNode.getData();
                    mcr.mergeApi(methodCallRecord.getApi());
                }

				// Package counters are added here, separately from the class counters below, so
				// each level keeps its own running totals.
				add(packageNode.getData(), methodCallRecord);
				
				// A new class node is attached under its package node, not under the root.
				TreeNodeInterface classNode = classNodes.get(className);
	
				if (classNode == null) {
					Object classRecord = null;
					
					if (isDiffRecord) {
						classRecord = new DifferentiableClassMethodCallRecord((DifferentiableMethodCallRecord)methodCallRecord, simpleClassName);
					}
					else {
						classRecord = new ClassMethodCallRecord(methodCallRecord, simpleClassName);
					}
					
					classNode = ((TreeNodeFactory) treeNodeFactory).createNode(classRecord);
					classNode.setExpanded(expanded);
					
					classNodes.put(className, classNode);
					packageNode.addChild(classNode);
				}
                else {
                    final MethodCallRecord mcr = (MethodCallRecord)classNode.getData();
                    mcr.mergeApi(methodCallRecord.getApi());
                }

				// Adds the same method into the class aggregate as well.
				add(classNode.getData(), methodCallRecord);
				
				TreeNodeInterface methodNode = treeNodeFactory.createNode(methodCallRecord);
				classNode.addChild(methodNode);
			}
			
			// Same assumption as in the class builder: when any record is differentiable, every
			// aggregate is differentiable; classes are updated before packages.
			if (hasDiffRecord) {
				for (TreeNodeInterface node : classNodes.values()) {
					DifferentiableClassMethodCallRecord record = (DifferentiableClassMethodCallRecord) node.getData();
	
					record.update();
				}
				for (TreeNodeInterface node : packageNodes.values()) {
					DifferentiablePackageMethodCallRecord record = (DifferentiablePackageMethodCallRecord) node.getData();
					
					record.update();
				}
			}
		}
		
		@Override
		public int[] getColumnIndicesToHide() {
			return new int[] { 3 };
		}

		@Override
		public String getLabel() {
			return "Aggregate into Packages";
		}

		@Override
		public ImageReference getImage() {
			return ImageManager.instance().getImageReference("package_obj.gif");
		}
	}
	
	/**
	 * Chooses the overload by the method's runtime class; the aggregate record is cast to match,
	 * so both must be of the same kind.
	 */
	private static void add(Object record, MethodCallRecord method) {
		if (method.getClass() == DifferentiableMethodCallRecord.class) {
			add((DifferentiableMethodCallRecord) record, (DifferentiableMethodCallRecord) method);
		}
		else {
			add((MethodCallRecord) record, method);
		}
	}
	
	/**
	 * A differentiable record pairs a base record and a source record; each one present is added
	 * into the matching side of the aggregate, and a missing side is skipped.
	 */
	private static void add(DifferentiableMethodCallRecord record, DifferentiableMethodCallRecord method) {
		if (method.getBaseRecord() != null) {
			add(record.getBaseRecord(), method.getBaseRecord());
		}
		if (method.getSourceRecord() != null) {
			add(record.getSourceRecord(), method.getSourceRecord());
		}
	}
	
	/**
	 * Adds the method's agent name into the aggregate's agents and sums all ten counters into the
	 * aggregate's counters.
	 */
	private static void add(MethodCallRecord record, MethodCallRecord method) {
		record.addAgentName(method.getAgentName());

		// Each add goes into the aggregate's own counter objects, so totals build up over every
		// method added to it.
		record.getCallCounter().add(method.getCallCounter());
		record.getCounterExceptions().add(method.getCounterExceptions());
		record.getCounterTotalTime().add(method.getCounterTotalTime());
		record.getCounterExeTime().add(method.getCounterExeTime());
		record.getCounterExeCpuTime().add(method.getCounterExeCpuTime());
		record.getCounterTotalCpuTime().add(method.getCounterTotalCpuTime());
		record.getCounterSyncTime().add(method.getCounterSyncTime());
		record.getCounterWaitTime().add(method.getCounterWaitTime());
		record.getCounterTotalSyncTime().add(method.getCounterTotalSyncTime());
		record.getCounterTotalWaitTime().add(method.getCounterTotalWaitTime());
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			AnalyticsPortletConfig<MethodCallRecord, MethodDataModelConfig> configuration,
			ContextHelpAreaComponent contextHelp) {
		// The "Columns" page edits the methods, caller and callee table configurations together;
		// other pages go to the superclass.
		if (pageName.equals("Columns")) {
            List<TableConfiguration<?>> tableConfigs = new ArrayList<TableConfiguration<?>>(3);
            MethodDataModelConfig dataModelConfig = configuration.getDataModelConfig();
            // The list order, methods then caller then callee, is the order handed to the
            // configuration component.
            tableConfigs.add(dataModelConfig.getTableConfiguration());
            tableConfigs.add(dataModelConfig.getCallerTableConfig());
            tableConfigs.add(dataModelConfig.getCalleeTableConfig());
            TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfigs, contextHelp);
            return tableConfigurationComponent.createControl(parent);
        }
		
		return super.createCustomizeControls(pageName, parent, configuration, contextHelp);
	}

	@Override
	public boolean isCopyOptionEnabled() {
		// Copy is always offered; the copy action still checks its enabled state each time a menu
		// opens.
		return true;
	}

	
	
	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
		// paste dataSet into the clipboard
		VirtualRendererInterface<?> visibleTable = getRenderer();
		TextTransfer textTransfer = TextTransfer.getInstance();
		// The two arrays pair up by index: plain-text copy data goes with the text transfer, and
		// the XML spreadsheet goes with the spreadsheet transfer. Both come from the current
		// renderer, which is the methods tree's once createContextMenus has run.
		XMLSpreadsheetTransfer spreadsheetTransfer = XMLSpreadsheetTransfer.getInstance();

		// pass the copy text and the spreadsheet data to the clipboard
		clipboardFeeder.sendToClipboard(
				new Object[] {visibleTable.getCopyData(), XMLSpreadSheetHelper.createXMLSpreadSheet(visibleTable) },
				new Transfer[] { textTransfer, spreadsheetTransfer });
		
	}
}
