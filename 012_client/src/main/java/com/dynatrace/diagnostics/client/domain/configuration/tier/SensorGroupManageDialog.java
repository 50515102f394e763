/*
 * Shows the sensor group configs whose technology type matches the application's, and lets the
 * user add, edit, delete, copy and paste them. The constructor keeps the caller's list itself, so
 * every add, delete and paste changes that list directly. The table never reads that list. It
 * reads sensorGroupFiltered, a subset that is rebuilt after each change, and only then is the
 * table refreshed. Actions created by the inner item manager call the dialog's add, edit and
 * delete methods, or hand a copy or paste adapter to the shared CopyAction and PasteAction. The
 * copy adapter picks a clipboard transfer from the item's technology type. The paste adapter reads
 * both transfers, drops configs of another technology, and renames the rest so they do not clash
 * with existing names.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.portlets.dnd.DotNetSensorGroupTransfer;
import com.dynatrace.diagnostics.portlets.dnd.JavaSensorGroupTransfer;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class SensorGroupManageDialog extends ConfigurationDialog {

	private Logger										log								= Logger.getLogger(SensorGroupManageDialog.class.getName());
	/**
	 * The caller's list, not a copy: addSensorGroup, deleteSensorGroup and pasteCopyDataSet all
	 * change it directly.
	 */
	private List<SensorGroupConfig>						sensorGroupConfigs;																	// server
																																			// data
	protected ControlableTableComponent<SensorGroupConfig>	sensorGroupTable					= null;
	protected ApplicationConfig							applicationConfig					= null;

	/**
	 * The rows the table shows. The same list object is cleared and refilled in place, because the
	 * table controller returns this reference from getModelData.
	 */
	protected List<SensorGroupConfig>						sensorGroupFiltered					= new ArrayList<SensorGroupConfig>();

	public SensorGroupManageDialog(Shell parentShell, List<SensorGroupConfig> sensorGroupConfigs, ApplicationConfig applicationConfig) {
		super(parentShell, SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.sensorGroupConfigs = sensorGroupConfigs;
		this.applicationConfig = applicationConfig;
	}

	protected Point getDefaultShellSize() {
		return new Point(540, 450);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}

	protected String getTitleText() {
		return "Sensor Group Management";
	}

	/**
	 * Rebuilds the shown subset in the full list's order, keeping only configs whose technology
	 * type matches the application's under matchesTechType. Every change to sensorGroupConfigs
	 * must be followed by this call and then a table refresh, or the table shows stale rows.
	 */
	protected void refreshFilteredSensorGroupList() {
		sensorGroupFiltered.clear();
		for (SensorGroupConfig sensorGroupConfig : sensorGroupConfigs) {
			if (applicationConfig.getTechnologyType().matchesTechType(sensorGroupConfig.getTechnologyType())) {
				sensorGroupFiltered.add(sensorGroupConfig);
			}
		}
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#initContent(org.eclipse.swt.widgets.Composite)
	 */
	protected void initContent(Composite parent) {

		setTitle("Manage Sensor Groups");
		setHintBoxText("Manage Sensor Groups.");

		Group sensorGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		sensorGroup.setText("Sensor Groups");
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		layout.horizontalSpacing = 0;
		sensorGroup.setLayout(layout);
		sensorGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Filled before the controller is attached, so the first call to getModelData already
		// returns the matching rows.
		refreshFilteredSensorGroupList();

		// Table Sensor Groups
		SensorGroupTableConfig sensorGroupConfig = new SensorGroupTableConfig();
		sensorGroupTable = new ControlableTableComponent<SensorGroupConfig>(sensorGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		sensorGroupTable.createTable(sensorGroupConfig);

		// The controller hands the table the filtered list, not the full one. Sorting is enabled,
		// and the single-control flag is taken from the table component.
		sensorGroupTable.setVirtualTableController(new ControlableTableController<SensorGroupConfig>(sensorGroupConfig,
				sensorGroupTable.isSingleControlable()) {
			@Override
			public List<SensorGroupConfig> getModelData() {
				return sensorGroupFiltered;
			}

			@Override
			public ControlableTableConfiguration<SensorGroupConfig> getControlableTableConfiguration() {
				return sensorGroupConfig;
			}

			@Override
			public boolean isSortable() {
				return true;
			}
		});

		sensorGroupTable.getTable().addFocusListener(
				contextHelp
						.getInstanceOfContextHelpListener("Add, edit and delete the available Sensor Groups. Additionally, this dialog enables you to copy and paste Sensor Groups."));

		// add data
		sensorGroupTable.setInput(sensorGroupConfigs);

		// Table Controls
		SensorGroupsItemManager itemManager = new SensorGroupsItemManager();
		// The button bar is built inside the same group, below the table. The item manager is then
		// registered so the table can use its actions.
		itemManager.createButtonBar(sensorGroup);
		sensorGroupTable.setItemManager(itemManager);
	}

	protected boolean hasSelection() {
		return sensorGroupTable.getSelectionCount() > 0;
	}

	protected boolean hasMultiSelect() {
		return sensorGroupTable.getSelectionCount() > 1;
	}

	protected void addSensorGroup() {
		SensorGroupConfigurationDialog dlg = new SensorGroupConfigurationDialog(getShell(), applicationConfig);
		int returnVal = dlg.open();
		// Only a return value other than -1 and 1 adds the new config. The list and table are
		// refreshed on every outcome.
		if (returnVal != -1 && returnVal != 1) {
			sensorGroupConfigs.add(dlg.getSensorGroupConfig());
		}
		refreshFilteredSensorGroupList();
		sensorGroupTable.refresh();
	}

	/**
	 * Nothing from the dialog is written back here, and the filtered list is not rebuilt. The
	 * table is only redrawn over the same objects.
	 */
	protected void editSensorGroup() {
		SensorGroupConfigurationDialog dlg = new SensorGroupConfigurationDialog(getShell(), applicationConfig,
				sensorGroupTable.getSelectedFirstItem());
		dlg.open();
		sensorGroupTable.refresh();
	}

	protected void deleteSensorGroup() {
		// Each selected config is removed from the full list with List.remove, which drops only
		// the first element equal to it.
		for (SensorGroupConfig selection : sensorGroupTable.getSelectedItems()) {
			sensorGroupConfigs.remove(selection);
		}
		refreshFilteredSensorGroupList();
		sensorGroupTable.refresh();
	}

	/**
	 * Serves copy requests for one fixed list of configs, taken when the copy action ran.
	 */
	public class SensorGroupCopyAdapter extends CopyDataAdapter {

		private List<SensorGroupConfig>	sensorGroupConfigLst	= null;

		public SensorGroupCopyAdapter(List<SensorGroupConfig> sensorGroupConfigLst) {
			this.sensorGroupConfigLst = sensorGroupConfigLst;
		}

		/**
		 * @see com.dynatrace.diagnostics.client.core.base.CopyDataAdapter#getSupportedCopyTransfers()
		 */
		public Transfer[] getSupportedCopyTransfers() {
			// A single java or dotnet config offers only its own transfer. Any other case, such as
			// two or more items or one item of another type, offers both transfers.
			if (sensorGroupConfigLst.size() == 1) {
				SensorGroupConfig sensorGroupConfig = sensorGroupConfigLst.get(0);
				if (ClientServerConstants.TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()) == ClientServerConstants.TechnologyType.java) {
					return new Transfer[] { JavaSensorGroupTransfer.getInstance() };
				} else if (ClientServerConstants.TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()) == ClientServerConstants.TechnologyType.dotnet) {
					return new Transfer[] { DotNetSensorGroupTransfer.getInstance() };
				}
			}
			return new Transfer[] { JavaSensorGroupTransfer.getInstance(), DotNetSensorGroupTransfer.getInstance() };
		}

		/**
		 * @see com.dynatrace.diagnostics.client.core.base.CopyDataAdapter#getDefaultTransferForCopy()
		 */
		public Transfer getDefaultTransferForCopy() {
			// Java is the default transfer even when the copied config is a dotnet one.
			return JavaSensorGroupTransfer.getInstance();
		}

		/**
		 * @see com.dynatrace.diagnostics.client.core.base.CopyDataAdapter#isCopyOptionEnabled()
		 */
		public boolean isCopyOptionEnabled() {
			// A null or empty list reports copy as unavailable, and provideCopyDataSet then
			// returns without touching the clipboard.
			return sensorGroupConfigLst != null && !sensorGroupConfigLst.isEmpty();
		}

		/**
		 * @see com.dynatrace.diagnostics.client.core.base.CopyDataAdapter#provideCopyDataSet(com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder)
		 */
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			if (!isCopyOptionEnabled()) {
				return;
			}
			// Data reaches the clipboard only when exactly one config is held and its type maps to
			// java or dotnet. The one-element list is sent under that type's transfer.
			if (sensorGroupConfigLst.size() == 1) {
				SensorGroupConfig sensorGroupConfig = sensorGroupConfigLst.get(0);
				if (ClientServerConstants.TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()) == ClientServerConstants.TechnologyType.java) {
					clipboardFeeder.sendToClipboard(sensorGroupConfigLst, JavaSensorGroupTransfer.getInstance());
				} else if (ClientServerConstants.TechnologyType.fromAgentTechType(sensorGroupConfig.getTechnologyType()) == ClientServerConstants.TechnologyType.dotnet) {
					clipboardFeeder.sendToClipboard(sensorGroupConfigLst, DotNetSensorGroupTransfer.getInstance());
				}
			}
		}
	}

	public class SensorGroupPasteAdapter extends PasteDataAdapter {

		/**
		 * @see com.dynatrace.diagnostics.client.core.base.PasteDataAdapter#getSupportedPasteTransfers()
		 */
		public Transfer[] getSupportedPasteTransfers() {
			// Paste accepts the transfer that matches the application's technology type, both
			// transfers for javadotnet, and none for any other type.
			if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.java) {
				return new Transfer[] { JavaSensorGroupTransfer.getInstance() };
			} else if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.dotnet) {
				return new Transfer[] { DotNetSensorGroupTransfer.getInstance() };
			} else if (applicationConfig.getTechnologyType() == ClientServerConstants.TechnologyType.javadotnet) {
				return new Transfer[] { JavaSensorGroupTransfer.getInstance(), DotNetSensorGroupTransfer.getInstance() };
			}
			return new Transfer[] {};
		}

		/**
		 * @see com.dynatrace.diagnostics.client.core.base.PasteDataAdapter#isPasteOptionEnabled()
		 */
		public boolean isPasteOptionEnabled() {
			// Always true, so the enabled state of the paste action is left to
			// PasteAction.isPasteable, as called in setEnabled.
			return true;
		}

		/**
		 * @see com.dynatrace.diagnostics.client.core.base.PasteDataAdapter#paste(com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor)
		 */
		public void paste(ClipboardAccessor clipboardAccessor) {
			// Both transfers are read whatever the application's type, and either result may be
			// null. Configs of the wrong technology are dropped later, in pasteCopyDataSet.
			Collection<SensorGroupConfig> pastedJavaConfigs = clipboardAccessor.receive(SensorGroupConfig.class, JavaSensorGroupTransfer.getInstance());
			Collection<SensorGroupConfig> pastedDotNetConfigs = clipboardAccessor.receive(SensorGroupConfig.class,
					DotNetSensorGroupTransfer.getInstance());

			Collection<SensorGroupConfig> mergedConfigs = new ArrayList<SensorGroupConfig>();
			if (pastedJavaConfigs != null) {
				mergedConfigs.addAll(pastedJavaConfigs);
			}
			if (pastedDotNetConfigs != null) {
				mergedConfigs.addAll(pastedDotNetConfigs);
			}
			if (!mergedConfigs.isEmpty()) {
				pasteCopyDataSet(mergedConfigs);
			}
		}

		/**
		 * Adds each pasted config that matches the application's technology to the full list, with
		 * a new key and a name that is not yet used. Afterwards it refreshes the view and selects
		 * the pasted configs.
		 */
		public void pasteCopyDataSet(Collection<SensorGroupConfig> pastedConfigs) {
			try {
				for (SensorGroupConfig cfg : pastedConfigs) {

					if (!applicationConfig.getTechnologyType().matchesTechType(cfg.getTechnologyType())) {
						continue;
					}

					// A new key keeps the pasted copy from sharing its key with the config it came
					// from.
					cfg.generateNewKey();
					String name = cfg.getApi();
					int reuseIndex = 1;
					String newName = name;
					// Example: if "A" is taken, the name becomes "Copy of A", then "Copy of A
					// (2)", "Copy of A (3)" and so on. A name that already starts with "Copy of "
					// goes straight to the numbered form, so "Copy of A" becomes "Copy of A (2)".
					while (nameIsAlreadyUsed(newName)) {
						if (!name.startsWith("Copy of ")) {
							name = "Copy of " + name;
							newName = name;
						} else {
							reuseIndex++;
							newName = name + " (" + reuseIndex + ")";
						}
					}
					cfg.setApi(newName);
					// The config is added before the next one is named, so later configs in the
					// same paste are checked against the names just given.
					sensorGroupConfigs.add(cfg);
				}
				refreshFilteredSensorGroupList();
				sensorGroupTable.refresh();
				// The selection is built from every pasted config, including any that the
				// technology check skipped.
				sensorGroupTable.setSelection(new ArrayList<SensorGroupConfig>(pastedConfigs));
			} catch (Exception e) {
				// Any exception from the loop or the refresh ends the paste here. Configs added
				// before the failure stay in the list.
				log.log(Level.WARNING, "Cannot handle paste data: no base rule list available");
			}
		}

		/**
		 * A linear scan over the full list, not the filtered one, using exact, case-sensitive
		 * equality on the name.
		 */
		protected boolean nameIsAlreadyUsed(String name) {
			for (SensorGroupConfig sensorGroupConfig : sensorGroupConfigs) {
				if (name.equals(sensorGroupConfig.getApi())) {
					return true;
				}
			}
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#validateAllComponents()
	 */
	public void validateAllComponents() {
	}

	/**
	 * Builds the dialog's five actions and decides where each appears and when it is enabled.
	 */
	protected class SensorGroupsItemManager extends TableItemManager {

		/**
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#createActions()
		 */
		public void createActions() {
			// These fields are inherited from TableItemManager. The add, edit and delete actions
			// are cast to ButtonBarAction in getButtonBarActions, so they must extend
			// AbstractButtonBarAction.
			defaultAddAction = new SensorGroupAddAction();
			defaultEditAction = new SensorGroupEditAction();
			defaultDeleteAction = new SensorGroupDeleteAction();

			defaultCopyAction = new SensorGroupCopyAction();
			defaultPasteAction = new SensorGroupPasteAction();
		}

		/**
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#getButtonBarActions()
		 */
		public ButtonBarAction[] getButtonBarActions() {
			// Copy and paste are left off the button bar and appear only in the context menu.
			return new ButtonBarAction[] { (ButtonBarAction) defaultAddAction, (ButtonBarAction) defaultEditAction, (ButtonBarAction) defaultDeleteAction };
		}

		/**
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#getContextMenuActions()
		 */
		public IAction[] getContextMenuActions() {
			return new IAction[] { defaultAddAction, null, defaultCopyAction, defaultPasteAction, null, defaultDeleteAction };
		}

		/**
		 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager#setEnabled(boolean)
		 */
		public void setEnabled(boolean isEnabled) {
			// Selection state comes from the outer dialog's table.
			boolean hasSelection = SensorGroupManageDialog.this.hasSelection();
			boolean hasMultiSelect = SensorGroupManageDialog.this.hasMultiSelect();

			// Paste does not depend on isEnabled or on the selection, only on whether the
			// clipboard holds something the paste adapter accepts.
			defaultPasteAction.setEnabled(PasteAction.instance().isPasteable(new SensorGroupPasteAdapter()));

			defaultAddAction.setEnabled(true);
			// Edit needs exactly one selected row, because editSensorGroup opens only the first
			// selected item.
			defaultEditAction.setEnabled(isEnabled && hasSelection && !hasMultiSelect);
			defaultCopyAction.setEnabled(isEnabled && hasSelection);
			defaultDeleteAction.setEnabled(isEnabled && hasSelection);
		}

		/**
		 * A common base for the dialog's actions, passing the label and the optional image name on
		 * to AbstractButtonBarAction.
		 */
		protected abstract class SensorGroupConfigurationAction extends AbstractButtonBarAction {

			protected SensorGroupConfigurationAction(String text) {
				super(text);
			}

			protected SensorGroupConfigurationAction(String text, String image) {
				super(text, image);
			}
		}

		private class SensorGroupAddAction extends SensorGroupConfigurationAction {

			public SensorGroupAddAction() {
				super("Add...", "add.gif");
				// Add needs no selection and is also set to enabled again in every setEnabled
				// call.
				setEnabled(true);
			}

			public void run() {
				addSensorGroup();
			}
		}

		private class SensorGroupEditAction extends SensorGroupConfigurationAction {

			public SensorGroupEditAction() {
				super("Edit...", "edit.gif");
			}

			public void run() {
				editSensorGroup();
			}
		}

		private class SensorGroupCopyAction extends SensorGroupConfigurationAction {

			public SensorGroupCopyAction() {
				super("Copy", "copy.gif");
				setAccelerator(Action.convertAccelerator("CTRL+C"));
			}

			public void run() {
				// The selection is copied into a new list, so the adapter keeps its own snapshot.
				// The capacity of 1 only sets the starting size.
				List<SensorGroupConfig> sensorGroupConfigList = new ArrayList<SensorGroupConfig>(1);
				sensorGroupConfigList.addAll(sensorGroupTable.getSelectedItems());
				CopyAction.instance().copyToClipboard(new SensorGroupCopyAdapter(sensorGroupConfigList));
			}
		}

		private class SensorGroupPasteAction extends SensorGroupConfigurationAction {

			public SensorGroupPasteAction() {
				super("Paste", "paste.gif");
				setAccelerator(Action.convertAccelerator("CTRL+V"));
				setEnabled(true);
			}

			public void run() {
				// A new paste adapter is made for each paste. It reads the dialog's
				// applicationConfig and full list at that moment.
				PasteAction.instance().pasteFromClipboard(new SensorGroupPasteAdapter());
			}
		}

		private class SensorGroupDeleteAction extends SensorGroupConfigurationAction {
			public SensorGroupDeleteAction() {
				super("Delete", "delete.gif");
				// The Delete key triggers this action, which removes every selected row without
				// asking first.
				setAccelerator(Action.findKeyCode("DELETE"));
			}

			public void run() {
				deleteSensorGroup();
			}
		}
	}

}
