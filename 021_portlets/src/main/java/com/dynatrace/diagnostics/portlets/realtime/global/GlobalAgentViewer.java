/*
 * Builds the global agent portlet view: an agent table in the upper section and, below it, a tab
 * folder with agent properties and deployed sensors. Most table building, toolbar view modes,
 * context menus and copy support are handed to one AgentViewComponent built in the constructor.
 * createContent must run before the toolbar, theme and data-change hooks, because it sets the
 * sections and the details action that they use. Data model changes refresh the agent tree only
 * while its control is still alive.
 */
package com.dynatrace.diagnostics.portlets.realtime.global;

import com.dynatrace.diagnostics.portlets.DetailsViewer;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.realtime.AgentViewComponent;
import com.dynatrace.diagnostics.portlets.realtime.global.actions.ShowDetailsAction;
import com.dynatrace.diagnostics.portlets.realtime.model.AgentModel;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.AgentTableConfig;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.DeployedSensorTableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.CompoundContentConfig;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.CompoundContent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GlobalAgentViewer extends DiagnosticsPortletViewer<GlobalAgentPortletConfig, GlobalAgentDataProvider> implements DetailsViewer, CopySupportingInterface {

	/**
	 * Serves both as the only customize page name and as the key checked in
	 * createCustomizeControls.
	 */
	private static final String CUSTOMIZE_TITLE_TABLES = "Columns";

	private AgentViewComponent agentViewComponent;
	private CTabFolder detailsFolder;
	private IAction showDetailsAction;
	private CompoundContent.SectionComposite mainSection;
	private CompoundContent.SectionComposite detailsSection;
	/**
	 * Field initializers run after super() and before the constructor body, so both table configs
	 * are already set when the AgentViewComponent is built.
	 */
	private AgentTableConfig agentTableConfiguration = getPortletConfig().getDataModelConfig().getAgentTableConfiguration();
	private DeployedSensorTableConfig deployedSensorTableConfig = getDataProvider().getDeployedSensorTableConfig();

	public GlobalAgentViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
		// One component serves both tables and all copy and menu calls, with this viewer passed as
		// its details viewer.
		agentViewComponent = new AgentViewComponent(getDataProvider(), portlet.getConfig().getSourceReference(), agentTableConfiguration, deployedSensorTableConfig, controller, this);
	}

	@Override
	public void showDetails(boolean show) {
		// Enables or disables the details section and also stores the choice in the portlet
		// config, so it is kept with the portlet's settings.
		detailsSection.setEnabled(show);
		getPortletConfig().setShowDetails(show);
	}

	@Override
	public void createContent(Composite parent) {
		// F1 or another help request on the portlet opens the manual page chosen by the portlet
		// type id.
		parent.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});

		CompoundContentConfig contentConfig = getPortletConfig().getContentConfig();
		// The vertical compound layout gives a first section (agent table) and a second section
		// (details), whose enabled state comes from the stored content config.
		CompoundContent content = new CompoundContent(parent, CompoundContent.LayoutOrientation.Vertical, contentConfig);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mainSection = content.getFirstSection();

		Composite agentComposite = UiUtils.createComposite(mainSection, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		agentViewComponent.createAgentTable(agentComposite);

		detailsSection = content.getSecondSection();
		detailsFolder = new CTabFolder(detailsSection, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		detailsFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		detailsFolder.setBorderVisible(true);

		detailsFolder.setSimple(false);
		UiUtils.styleTabBackground(detailsFolder);

		CTabItem tabItemAgent = new CTabItem(detailsFolder, SWT.NONE);
		tabItemAgent.setText(" Agent Properties ");

		CTabItem tabItemMethods = new CTabItem(detailsFolder, SWT.NONE);
		tabItemMethods.setText(" Deployed Sensors ");

		// Tab 0 is the Agent Properties tab, since it was created first.
		detailsFolder.setSelection(0);
		Control agentDetailsControl = agentViewComponent.createAgentPropertiesTable(detailsFolder);
		tabItemAgent.setControl(agentDetailsControl);
		Control deployedSensorsControl = agentViewComponent.createDeployedSensorsTable(detailsFolder);
		tabItemMethods.setControl(deployedSensorsControl);

		// Ties each table control to its data model so that filtering applies to the right table.
		registerFilterableControl(agentViewComponent.getAgentControl(), getDataProvider().getAgentModel());
		registerFilterableControl(agentViewComponent.getDeployedSensorsControl(), getDataProvider().getDeployedSensorsModel());

		// create actions
		showDetailsAction = new ShowDetailsAction(this, contentConfig.isSecondSectionEnabled());

		// The dirty flags are cleared only after the tables are built, so setup itself is not
		// reported as a pending change.
		agentTableConfiguration.setDeepDirty(false);
		deployedSensorTableConfig.setDeepDirty(false);
	}

	@Override
	public void setFocus() {
		agentViewComponent.setFocus();
	}

	@Override
	protected void configChanged(PropertyChangeEvent event) {
	}

	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		agentViewComponent.createContextMenu(factory);
	}

	@Override
	public String[] getCustomizePageNames() {
		// Exactly one customize page is offered.
		return new String[] { CUSTOMIZE_TITLE_TABLES };
	}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent, GlobalAgentPortletConfig configuration, ContextHelpAreaComponent contextHelp) {
		if (pageName.equals(CUSTOMIZE_TITLE_TABLES)) {
			AgentTableConfig agentsTableConfiguration = configuration.getDataModelConfig().getAgentTableConfiguration();
			DeployedSensorTableConfig deployedSensorTableConfig = configuration.getDataModelConfig().getDeployedSensorTableConfig();
			ArrayList<TableConfiguration<?>> tableConfigs = new ArrayList<TableConfiguration<?>>(2);
			tableConfigs.add(agentsTableConfiguration);
			tableConfigs.add(deployedSensorTableConfig);
			TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfigs, contextHelp);
			return tableConfigurationComponent.createControl(parent);
		}
		return null;
	}
	
	@Override
	protected void dataModelChanged() {
		AgentModel newAgentModel = getDataProvider().getDataModel();
		Control control = agentViewComponent.getAgentControl();		
		// The data provider can report changes after the widgets are disposed; updating a disposed
		// tree would fail in SWT, so such updates are skipped.
		if (!control.isDisposed()) {
			agentViewComponent.updateAgentTree(newAgentModel);
		}
	}

	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		AbstractAction[] viewModeActions = agentViewComponent.getViewModeActions();
		for (AbstractAction action : viewModeActions) {
			toolBar.add(action);
		}
		// A separator is added only when there are view mode actions, so the details toggle never
		// follows an empty group.
		if (viewModeActions.length > 0) {
			toolBar.add(new Separator());
		}
		// showDetailsAction is created in createContent, so the toolbar has to be extended after
		// the content exists.
		toolBar.add(showDetailsAction);
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		// The theme is applied from the parent of the main section, the compound content, so it
		// reaches both sections.
		theme.applyToRecursively(mainSection.getParent());
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		// Every copy call goes to the component, which knows which table holds the selection.
		return agentViewComponent.getSupportedCopyTransfers();
	}

	@Override
	public boolean isCopyOptionEnabled() {
		return agentViewComponent.isCopyOptionEnabled();
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
		agentViewComponent.provideCopyDataSet(clipboardFeeder);
	}

}
