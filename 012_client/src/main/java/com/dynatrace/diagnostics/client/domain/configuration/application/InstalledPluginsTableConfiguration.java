/*
 * Configures the installed-plugins table for BundleNode rows, with columns for name, types, an
 * active checkbox, install state and support level. Text values come from getValueForColumn and
 * icons from getColumnImage. The Active column uses a CheckBoxController. Its button is refreshed
 * from the row's node. When clicked, the button sends a cloned node with the new active flag to
 * the owning InstalledPluginSection through updateConfig. hasActiveState decides for each row
 * whether the checkbox is shown.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.domain.configuration.server.InstalledPluginSection;
import com.dynatrace.diagnostics.client.domain.configuration.server.InstalledPluginSection.BundleNode;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;

import java.util.HashSet;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

public class InstalledPluginsTableConfiguration extends ControlableTableConfiguration<BundleNode>{
	
	/**
	 * These indices must match the order of the setColumn calls in initializeColumns. COLUMN_STATE
	 * is the column titled Active, and COLUMN_INSTALL_STATE is the one titled State.
	 */
	public final static int COLUMN_NAME = 0;
	public final static int COLUMN_TYPE = 1;
	public static final int COLUMN_STATE = 2;
	public static final int COLUMN_INSTALL_STATE = 3;
	public static final int COLUMN_SUPPORT = 4;
	private InstalledPluginSection section;
	
	/**
	 * Static images built once when the class loads; of the methods here, only the static
	 * resolveImage returns them.
	 */
	private static Image IMG_CERTIFIED = new TableImage("certified", "plugin_certified.png", 0).getImage();
	private static Image IMG_SUPPORTED = new TableImage("supported", "plugin_supported.png", 1).getImage();
	private static Image IMG_UNKNOWN = new TableImage("", "plugin_unsupported.png", 2).getImage();
	private static Image IMG_ERROR = new TableImage("", "error.gif", 3).getImage();
	private static Image IMG_RESOLVED = new TableImage("", "complete.gif", 4).getImage();	
	/**
	 * When false, the active checkboxes are shown disabled, so they cannot be toggled.
	 */
	boolean enableActiveStateManipulaton = true;
	
	/**
	 * Constructor for InstalledPluginsTableConfiguration
	 * @param section the section from which it is configured
	 */
	public InstalledPluginsTableConfiguration(InstalledPluginSection section, boolean enableActiveStateManipulation) {
		this.section = section;
		this.enableActiveStateManipulaton = enableActiveStateManipulation;
	}

	@Override
	public Object getValueForColumn(BundleNode baseConfig, int columnIndex) {
		if (columnIndex == COLUMN_NAME) {
			return baseConfig.getName();			
		}
		if (columnIndex == COLUMN_TYPE){
			return baseConfig.getTypes();
		}
		if(columnIndex == COLUMN_STATE){
			// Rows that can be activated give their boolean active flag; all other rows give the
			// string z.
			if(hasActiveState(baseConfig.getRepresentingPluginConfig())){
				return baseConfig.isActive();							
			} 
			return "z";
		}
		return "";
	}
	
	/**
	 * Returns the image contained in the module. Checks the specific install/resolve image as well as the support level image
	 * @param config the bundle node to get the image for
	 * @param columnIndex the column index
	 * @return the relevant image
	 */
	public static Image resolveImage(BundleNode config, int columnIndex){
		// Gives the resolved image only for an install state that is non-null and resolved; a null
		// state counts as an error.
		if(columnIndex == COLUMN_INSTALL_STATE){
			BundleInstallState installState = config.getBundleInstallState();
			if (installState != null && installState.isResolved()) {
				return IMG_RESOLVED;
			}
			return IMG_ERROR;
		}
		if(columnIndex == COLUMN_SUPPORT){
			// A missing representing plugin config or a null support level gives the unknown
			// image.
			PluginTypeConfig pluginConfig = config.getRepresentingPluginConfig();
			String supportLevel = pluginConfig != null ? pluginConfig.getSupportLevel() : null;
			if("certified".equals(supportLevel)){
				return IMG_CERTIFIED;
			}
			if("supported".equals(supportLevel)){
				return IMG_SUPPORTED;
			}
			return IMG_UNKNOWN;
		}
		return null;
	}
	
	@Override
	public Image getColumnImage(Object baseObj, int columnIndex) {
		// Makes the same decisions as resolveImage but uses images from ImageManager. For install
		// state it shows complete.gif when resolved and error.gif otherwise. For support it shows
		// main_s.gif for certified, complete.gif for supported, and help.gif for anything else,
		// including a missing plugin config.
		if ((columnIndex == COLUMN_INSTALL_STATE) && (baseObj instanceof BundleNode)) {
			BundleNode config = (BundleNode) baseObj;
			BundleInstallState installState = config.getBundleInstallState();
			if(installState == null){
				return ImageManager.instance().getImage("error.gif");
			} 
			if (installState.isResolved()) {
				return ImageManager.instance().getImage("complete.gif");
			}
			return ImageManager.instance().getImage("error.gif");
		} else if ((columnIndex == COLUMN_SUPPORT) && (baseObj instanceof BundleNode)) {
			BundleNode config = (BundleNode) baseObj;
			PluginTypeConfig pluginConfig = config.getRepresentingPluginConfig();
			String supportLevel = pluginConfig != null ? pluginConfig.getSupportLevel() : null;
			if("certified".equals(supportLevel)){
				return ImageManager.instance().getImage("main_s.gif");
			}
			if("supported".equals(supportLevel)){
				return ImageManager.instance().getImage("complete.gif");
			}
			return ImageManager.instance().getImage("help.gif");
		} 
		return null;
	}
	

	@Override
	protected void initializeTable() {
		// The table name is taken from getInternalTablename, which subclasses can override because
		// it is protected.
		setTableParameters(getInternalTablename(), 0);
	}

	protected String getInternalTablename() {
		return "InstalledPlugins";
	}

	protected void initializeColumns() {
		setColumn("Name", 250, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("Types", 220, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("Active", 50, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("State", 50, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("Support level", 85, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
	}
	
	@Override
	protected void initEditorControllers() {
		// Only the Active column gets an editor control, which is a checkbox.
		setDefaultEditorController(COLUMN_STATE, new CheckBoxController());
	}
	
	@Override
	public void refreshEditorController(BundleNode obj, Item item, Control control, int itemContolState, int columnIndex) {
		if(columnIndex == COLUMN_STATE){
			// The control is the checkbox from the CheckBoxController, and its data is expected to
			// be the row's BundleNode.
			Button button = (Button)control;	
			button.setEnabled(enableActiveStateManipulaton);
			BundleNode config = (BundleNode) button.getData();
			button.setSelection(config.isActive());		
			// The checkbox mirrors the node's active flag but is hidden for modules that have no
			// active state.
			button.setVisible(hasActiveState(config.getRepresentingPluginConfig()));
		}
		
	}
		
	
	/**
	 * Checks whether the module has an active state
	 * @param representingPluginConfig the plugin config of the module
	 * @return Whether the module can be activated or deactivated
	 */
	private boolean hasActiveState(PluginTypeConfig representingPluginConfig) {
		// A module without a plugin config has no active state; a module with no role set, or with
		// a role count other than one, does have one.
		if (representingPluginConfig == null) {
			return false;
		}
		HashSet<PluginRole> pluginRoles = representingPluginConfig.getPluginRoles();
		if ((pluginRoles==null)||(pluginRoles.size()!=1)){
			return true;
		}
		
		// With exactly one role, the types 16, 32 and 64 rule out an active state. A single role
		// of type 16 gives false, while roles {16, 8} give true because the count is two.
		int type = pluginRoles.iterator().next().getType();
		if(type==16)
			return false;
		if(type==64){
			return false;
		}
		if(type==32){
			return false;
		}		
		return true;
	}

	protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
		if (columnIndex==COLUMN_STATE){			
			Button button = (Button)control;
			button.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e) {
					// A default selection is handled the same way as a normal click.
					widgetSelected(e);
				}
				public void widgetSelected(SelectionEvent e) {
					Button source = (Button) e.getSource();		
					BundleNode oldConfig = (BundleNode) source.getData();
					// The old node is cloned rather than changed in place, so updateConfig
					// receives the previous plugin config alongside the one that carries the new
					// active flag.
					BundleNode newConfig = (BundleNode) oldConfig.clone();
					newConfig.setActive(button.getSelection());
					section.updateConfig(oldConfig.getRepresentingPluginConfig(), newConfig.getRepresentingPluginConfig());
				}
			});
		} 				
	}

	
}
