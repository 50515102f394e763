/*
 * Lets the user design the configurable properties of a plugin project in a wizard page. The
 * constructor builds a PluginTypeConfig working copy from the project and gives each property a
 * preview value taken from its default. createControl shows that config in a table with Move Up,
 * Move Down, Add, Edit and Delete buttons; each handler edits the shared config and the
 * selectedPluginProperty field, then refreshes the table and either recomputes button state or
 * revalidates. Display order numbers decide the row order, and the config is written back to the
 * project by savePluginProjectChanges, which dispose calls.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.sdk.types.AbstractValueType;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.domain.configuration.application.PluginPropertyTableComponent;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationWizardPage;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class PluginPropertyConfigurationPage extends ConfigurationWizardPage {
	
	private PluginPropertyTableComponent pluginPropertyTableComponent;
	private PluginTypeConfig pluginTypeConfig;
	private Button upPropertyButton;
	private Button downPropertyButton;
	private Button delPropertyButton;
	/**
	 * The first selected table row, or null when nothing is selected; the button handlers act on
	 * it and updateDetailsView derives button enablement from it.
	 */
	private PluginPropertyTypeConfig selectedPluginProperty;
	private final PluginProject project;
	private Button addPropertyButton;
	private Button editPropertyButton;
	
	public PluginPropertyConfigurationPage(String pageName, String title,
			ImageDescriptor titleImage, PluginProject project) {
		super(pageName, title, titleImage);
		
		this.project = project;
		// Every handler on this page edits this one working copy; the project only sees the
		// changes when savePluginProjectChanges runs.
		this.pluginTypeConfig = this.project.generatePluginTypeConfig(null);
		
		//fill default values for preview
		Collection<PluginPropertyTypeConfig> pluginPropertyConfigs = this.pluginTypeConfig.getPluginPropertyConfigs();
		for (PluginPropertyTypeConfig pluginPropertyTypeConfig : pluginPropertyConfigs) {
			
			Object defaultValue = pluginPropertyTypeConfig.getDefaultValue();
			// A property without its own default falls back to the default of its value type, when
			// that type is an AbstractValueType.
			if (null == defaultValue && pluginPropertyTypeConfig.getValueType() instanceof AbstractValueType) {
				defaultValue = ((AbstractValueType<?>) pluginPropertyTypeConfig.getValueType()).getDefaultValue();
			}
			// The preview value is kept as a string, so a default such as the number 5 becomes
			// "5"; with no default at all the value is cleared.
			if (null == defaultValue) {
				pluginPropertyTypeConfig.setValue(null);
			} else {
				pluginPropertyTypeConfig.setValue(defaultValue.toString());
			}
		}
		
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {
			// Adds a sample property when the page is shown with no properties. This uses the
			// table component that createControl creates, so createControl must run before the
			// page is made visible.
			if (this.pluginTypeConfig.getPluginPropertyConfigs().size() == 0) {
				PluginPropertyTypeConfig pluginProperty = new PluginPropertyTypeConfig(null, null);
				pluginProperty.setKey("myProperty");
				pluginProperty.setType("string");
				pluginProperty.setDefaultValue("default");
				pluginProperty.setLabel("My property");
				pluginProperty.setDescription("My property description ...");
				
				this.pluginTypeConfig.addPluginPropertyConfig(pluginProperty);
				this.pluginPropertyTableComponent.refresh();
			}
		}
	}
	
	public void savePluginProjectChanges() {
		if (pluginTypeConfig != null) {
			// Copies the edited property configs from the working copy back into the project.
			project.updatePluginProperties(pluginTypeConfig);
		}
	}
	
	@Override
	public void dispose() {
		// Saving comes before super.dispose, so the project receives the edits whenever the page
		// is disposed.
		savePluginProjectChanges();
		super.dispose();
	}
	
	public void createControl(Composite parent) {
		Group mainGroup = new Group(parent, SWT.NONE);
		GridData groupLayoutData = GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create();
		GridLayout groupLayout = new GridLayout(1, false);
		groupLayout.marginWidth = 8;
		groupLayout.marginHeight = 8;
		groupLayout.verticalSpacing = 8;
		groupLayout.horizontalSpacing = 8;
		mainGroup.setLayout(groupLayout);
		mainGroup.setLayoutData(groupLayoutData);
		
		// The table is bound to the same pluginTypeConfig object. The callback sends its hint text
		// to this page's hint box.
		pluginPropertyTableComponent = new PluginPropertyTableComponent(mainGroup, SWT.BORDER, pluginTypeConfig, PluginPropertyTableComponent.Mode.design, new PluginPropertyTableComponent.HintTextCallback() {
			@Override
			public void setHintText(String text) {
				setHintBoxText(text);
			}
		});
		pluginPropertyTableComponent.refresh();
		
		pluginPropertyTableComponent.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				editSelectedProperty();
			}
		});
		
		pluginPropertyTableComponent.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent e) {
				
				// Both branches call updateDetailsView, so button enablement follows each
				// selection change, including a cleared one.
				if (pluginPropertyTableComponent.getSelection().isEmpty()) {
					selectedPluginProperty = null;
					updateDetailsView();
				} else {
					selectedPluginProperty = pluginPropertyTableComponent.getSelectedFirstItem();
					updateDetailsView();
				}
			}
		});
		
		// The handlers below depend on the order of these labels, which gives indexes 0 to 4.
		Button[] buttons = UiUtils.createWrappingButtonBar(mainGroup, new String[] { "Move Up", "Move Down", "Add", "Edit", "Delete" }, 640, false);
		upPropertyButton = buttons[0];
		upPropertyButton.setImage(ImageManager.instance().getImage("arrowup_green.gif"));
		upPropertyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedPluginProperty == null) {
					return;
				}
				
				// Swaps display order numbers with the row directly above. For example, if the
				// selected row has 3 and another row has 2, that row becomes 3 and the selected
				// row becomes 2. If no row has the number one lower, only the selected row is
				// decremented and the button is disabled.
				PluginPropertyTypeConfig upperProperty = null;
				for (PluginPropertyTypeConfig property : pluginTypeConfig.getPluginPropertyConfigs()) {
					if (selectedPluginProperty.getDisplayOrderNumber() - 1 == property.getDisplayOrderNumber()) {
						upperProperty = property;
						break;
					}
				}
				
				if (upperProperty != null) {
					upperProperty.setDisplayOrderNumber(upperProperty.getDisplayOrderNumber() + 1);
				} else {
					upPropertyButton.setEnabled(false);
				}
				
				selectedPluginProperty.setDisplayOrderNumber(selectedPluginProperty.getDisplayOrderNumber() - 1);
				pluginPropertyTableComponent.refresh();
				updateDetailsView();
			}
		});
		// Nothing is selected yet, so the move buttons start out disabled.
		upPropertyButton.setEnabled(false);
		
		downPropertyButton = buttons[1];
		downPropertyButton.setImage(ImageManager.instance().getImage("arrowdown_red.gif"));
		downPropertyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedPluginProperty == null) {
					return;
				}
				
				// Mirrors Move Up. The row whose number is one higher is decremented while the
				// selected row is incremented; for example 4 and 5 become 5 and 4.
				PluginPropertyTypeConfig lowerProperty = null;
				for (PluginPropertyTypeConfig property : pluginTypeConfig.getPluginPropertyConfigs()) {
					if (selectedPluginProperty.getDisplayOrderNumber() + 1 == property.getDisplayOrderNumber()) {
						lowerProperty = property;
						break;
					}
				}
				
				if (lowerProperty != null) {
					lowerProperty.setDisplayOrderNumber(lowerProperty.getDisplayOrderNumber() - 1);
				} else {
					downPropertyButton.setEnabled(false);
				}
				
				selectedPluginProperty.setDisplayOrderNumber(selectedPluginProperty.getDisplayOrderNumber() + 1);
				pluginPropertyTableComponent.refresh();
				updateDetailsView();
			}
		});
		downPropertyButton.setEnabled(false);
		
		// add property button
		addPropertyButton = buttons[2];
		addPropertyButton.setImage(ImageManager.instance().getImage("add.gif"));
		addPropertyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Starting at 0 means an empty list gives the key myProperty0 and display order 1.
				// With orders 1, 2 and 4 the key becomes myProperty4 and the order 5. The key
				// suffix uses the maximum before it is incremented.
				int displayOrderNumber = 0;
				// find property with highest display order number
				for (PluginPropertyTypeConfig pluginProperty: pluginTypeConfig.getPluginPropertyConfigs()) {
					if(pluginProperty.getDisplayOrderNumber() > displayOrderNumber) {
						displayOrderNumber = pluginProperty.getDisplayOrderNumber();
					}
				}
				PluginPropertyTypeConfig pluginProperty = new PluginPropertyTypeConfig(null, null);
				pluginProperty.setKey("myProperty" + displayOrderNumber);
				pluginProperty.setType("string");
				pluginProperty.setDefaultValue("default");
				pluginProperty.setLabel("My property");
				pluginProperty.setDescription("My property description ...");
				// put new one at the end of list
				displayOrderNumber++;
				pluginProperty.setDisplayOrderNumber(displayOrderNumber);
				
				pluginTypeConfig.addPluginPropertyConfig(pluginProperty);

				pluginPropertyTableComponent.refresh();
				// Revalidates because the generated key can repeat an existing key, for example
				// one the user set by hand.
				validateAllComponents();
			}
		});
		
		editPropertyButton = buttons[3];
		editPropertyButton.setImage(ImageManager.instance().getImage("edit.gif"));
		editPropertyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editSelectedProperty();
			}
		});
		editPropertyButton.setEnabled(false);
		
		delPropertyButton = buttons[4];
		delPropertyButton.setImage(ImageManager.instance().getImage("delete.gif"));
		delPropertyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (selectedPluginProperty == null) {
					return;
				}
				// The property is removed before its key is stripped from the visibility of every
				// remaining property.
				pluginTypeConfig.removePluginPropertyConfig(selectedPluginProperty);
				
				// The removed property's key is still needed here, so the selection is cleared
				// only afterwards: no remaining property is shown depending on it any more.
				for (PluginPropertyTypeConfig remaining : pluginTypeConfig.getPluginPropertyConfigs()) {
					remaining.getVisibility().remove(selectedPluginProperty.getKey());
				}
				
				selectedPluginProperty = null;
				pluginPropertyTableComponent.refresh();
				validateAllComponents();
			}
		});
		
		delPropertyButton.setEnabled(false);
		// With no selection yet, this disables the Delete and Edit buttons as well.
		updateDetailsView();
		
		// Sets the initial page completion and error state from the properties loaded in the
		// constructor.
		validateAllComponents();
		
		this.setControl(mainGroup);
	}
	
	private void editSelectedProperty() {
		
		if (selectedPluginProperty == null)
			return;
		
		// The dialog edits a copy made through a memento, so Cancel leaves the selected property
		// unchanged. Only OK copies the edited state back.
		PluginPropertyTypeConfig copiedProperty = new PluginPropertyTypeConfig(null, null);
		MementoInterface memento = selectedPluginProperty.saveState();
		copiedProperty.restoreState(memento);
		
		final PluginPropertyDetailConfiguration typeConfig = new PluginPropertyDetailConfiguration(Client.getShell(), SWT.RESIZE | SWT.APPLICATION_MODAL, copiedProperty);
		if (Window.OK == typeConfig.open()) {
			memento = copiedProperty.saveState();
			selectedPluginProperty.restoreState(memento);
		}
		// Refresh and validation run whether the dialog was confirmed or cancelled.
		pluginPropertyTableComponent.refresh();
		validateAllComponents();
		
	}
	
	protected String getDefaultHintText() {
		return "Configure the properties which may be set for every instance of this plugin.";
	}
	
	private void updateDetailsView() {
		
		// All four buttons follow the selection; the checks below can then disable Move Up or Move
		// Down.
		boolean enabled = selectedPluginProperty != null;
		
		delPropertyButton.setEnabled(enabled);
		editPropertyButton.setEnabled(enabled);
		
		upPropertyButton.setEnabled(enabled);
		downPropertyButton.setEnabled(enabled);
		
		if (!enabled) {
			return;
		}
		
		// Finds the smallest and largest display order numbers. With orders 1 to 3 and the row
		// with 1 selected, Move Up is disabled. With a single property both move buttons are
		// disabled.
		int minDisplayOrder = Integer.MAX_VALUE;
		int maxDisplayOrder = Integer.MIN_VALUE;
		for (PluginPropertyTypeConfig property : pluginTypeConfig.getPluginPropertyConfigs()) {
			if (property.getDisplayOrderNumber() < minDisplayOrder) {
				minDisplayOrder = property.getDisplayOrderNumber();
			}
			if (property.getDisplayOrderNumber() > maxDisplayOrder) {
				maxDisplayOrder = property.getDisplayOrderNumber();
			}
		}
		
		if (minDisplayOrder == selectedPluginProperty.getDisplayOrderNumber()) {
			upPropertyButton.setEnabled(false);
		}
		
		if (maxDisplayOrder == selectedPluginProperty.getDisplayOrderNumber()) {
			downPropertyButton.setEnabled(false);
		}
	}
	
	public void validateAllComponents() {
		
		// The page stays incomplete unless every check passes. Clearing the error first stops a
		// message from an earlier run from remaining.
		setPageComplete(false);
		setErrorMessage(null);
		
		for (PluginPropertyTypeConfig pluginProperty1 : pluginTypeConfig.getPluginPropertyConfigs()) {
			
			// The first property that fails a check stops validation, and only one message is
			// shown. A property's label is checked before its key.
			if (pluginProperty1.getLabel().length() == 0) {
				setErrorMessage("Please enter a label for all properties.");
				return;
			}
			
			if (pluginProperty1.getKey().length() == 0) {
				setErrorMessage("Please enter a key.");
				return;
			}
			
			// Compares every pair of properties. The identity check keeps a property from matching
			// itself, so the first key that appears twice is reported.
			for (PluginPropertyTypeConfig pluginProperty2 : pluginTypeConfig.getPluginPropertyConfigs()) {
				if (pluginProperty1 != pluginProperty2 && pluginProperty1.getKey().equals(pluginProperty2.getKey())) {
					setErrorMessage(TextUtils.merge("Duplicate property key ''{0}''", new Object[] { pluginProperty1.getKey() }));
					return;
				}
			}
		}
		
		// Reached only when all properties have a label, a non-empty key and a unique key; an
		// empty list also completes the page.
		setPageComplete(true);
	}
	
}
