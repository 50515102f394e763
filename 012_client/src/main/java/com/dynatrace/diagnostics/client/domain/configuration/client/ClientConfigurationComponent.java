/*
 * Builds the client settings page of a configuration dialog: a heap size field backed by the
 * client's ini file parser, option checkboxes, buttons that reset stored window and dialog
 * preferences, and a client mode combo shown when any mode is visible. setClientConfigurationData
 * has to run before createContent, because updateValues reads both clientConfig and parser.
 * Checkbox changes go into clientConfig at once, while the heap value and client mode are only
 * held in fields and applied in okButtonPressed. The mx field is shared by the text listener,
 * validate, updateValues and okButtonPressed.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.ClientMode;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.preferences.ClientPreferenceStore;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.IniFileParser;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ClientConfigurationComponent extends ConfigurationComponent {
    private ClientConfig clientConfig;
	private Text mxText;
	/**
	 * Heap size as text, either loaded by updateValues or as last typed; validate checks it and
	 * okButtonPressed parses it.
	 */
	private String mx;	
	private Button restoreButton;
	private Button filterRequiredButton;
	/**
	 * This and the next two checkboxes exist only outside viewer mode and stay null otherwise,
	 * which is why updateValues tests them for null.
	 */
	private Button checkForPluginsButton;
	private Button notifiyDashboardChangesButton;
	private Button statusLineDashboardLocation;
	private IntegerRangeValidator mxValidator;
	/**
	 * Set by the heap text listener; okButtonPressed only writes the ini value and shows the
	 * restart notice when this is true.
	 */
	private boolean memorySettingsChanged;
	private boolean visualSettingsChanged;
	private boolean clientModeSettingsChanged;
	private IniFileParser parser;

	/**
	 * Starts as the running mode, so the combo preselects it and okButtonPressed has a valid mode
	 * even if the combo is never built.
	 */
	private ClientMode selectedClientMode = Client.getClientMode();

	protected ClientConfigurationComponent(ConfigurationDialog configDialog) {
		super(configDialog, true, true);

		// Accepts heap sizes from 256 to 1664, the unit shown next to the field being MB.
		mxValidator = new IntegerRangeValidator("max. Heap Memory", 256, 1664);
	}
	
	public void setClientConfigurationData(ClientConfig clientConfig) {
	    this.clientConfig = clientConfig;
		// The parser is the source of the current heap value in updateValues and the target of
		// setXmx on OK.
		parser = Client.getIniFileManager();
	}
	
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		GridData data = null;
		GridLayout layout = null;
		Composite clientContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 4, 0, GridData.FILL_BOTH);
		
		Group displayGroup = new Group(clientContent, SWT.SHADOW_ETCHED_IN);
		displayGroup.setText("dynaTrace Client Settings");
		layout = new GridLayout(3, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		displayGroup.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		displayGroup.setLayoutData(gd);

		
		final Label mxLabel = new Label(displayGroup, SWT.NONE);
		mxLabel.setText(TextUtils.merge("{0} max. heap memory", new Object[] { Version.getClientName() }) + ":");
		// The label and the field follow the inherited isEnabled flag, so both are greyed out
		// together.
		mxLabel.setEnabled(isEnabled);
		mxText = new Text(displayGroup, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
		mxText.setEnabled(isEnabled);
		data = new GridData();
		data.widthHint = 40;
		mxText.setLayoutData(data);
		mxText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("Defines the max. size of the heap of the dynaTrace Client VM (default value: 512MB). Note: Changes require a restart of the {0}.", new Object[] { Version.getClientName() })));
		final Label mbLabel = new Label(displayGroup, SWT.NONE);
		mbLabel.setText("MB");
		configDialog.validateAllComponents();
		
		Group defaultsGroup = new Group(clientContent, SWT.SHADOW_ETCHED_IN);
		defaultsGroup.setText("Options");
		GridLayout defaultsLayout = new GridLayout(1, false);
		defaultsLayout.marginHeight = 8;
		defaultsLayout.marginWidth = 8;
		defaultsLayout.verticalSpacing = 4;
		defaultsLayout.horizontalSpacing = 4;
		defaultsGroup.setLayout(defaultsLayout);
		defaultsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Each checkbox writes its state into clientConfig as soon as it is toggled, not on OK.
		filterRequiredButton = new Button(defaultsGroup, SWT.CHECK);
		filterRequiredButton.setLayoutData(new GridData());
		filterRequiredButton.setText(" Show Filter on large sessions");
		filterRequiredButton.addSelectionListener(new SelectionListener() {
			// Default selection is routed to widgetSelected so both kinds of selection event
			// update the config the same way.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
			    ClientConfigurationComponent.this.clientConfig.setFilterRequiredOnLargeSessions(filterRequiredButton.getSelection());
			}
		});
		filterRequiredButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("For sessions that contain several GB of data it is recommended to limit the number of {0} that will be analyzed", new Object[] { "PurePaths" })));
	
		// In viewer mode the plugin, dashboard notification and status line options are never
		// created.
		if(!ClientUtils.isViewerMode()) {
			checkForPluginsButton = new Button(defaultsGroup, SWT.CHECK);
			checkForPluginsButton.setLayoutData(new GridData());
			checkForPluginsButton.setText(" Check for Plugin updates on server");
			checkForPluginsButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
				public void widgetSelected(SelectionEvent e) {
				    ClientConfigurationComponent.this.clientConfig.setCheckForPlugins(checkForPluginsButton.getSelection());
				}
			});
			checkForPluginsButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Plugins on the server might have been updated while you have logged in the last time. It is recommended to keep the versions of your plugins on the client synchronous to the versions on the server."));
		
			notifiyDashboardChangesButton = new Button(defaultsGroup, SWT.CHECK);
			notifiyDashboardChangesButton.setLayoutData(new GridData());
			notifiyDashboardChangesButton.setText(" Notify when opened Dashboards have changed");
			notifiyDashboardChangesButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
				public void widgetSelected(SelectionEvent e) {
				    ClientConfigurationComponent.this.clientConfig.setEventNotificationEnabled(notifiyDashboardChangesButton.getSelection());
				}
			});
			notifiyDashboardChangesButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Notification dialog will be shown when an opened Dashboard has been changed on server-side."));
		
			statusLineDashboardLocation = new Button(defaultsGroup, SWT.CHECK);
			statusLineDashboardLocation.setLayoutData(new GridData());
			statusLineDashboardLocation.setText(" Use dashboard location as single datasource for status line");
			statusLineDashboardLocation.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
				public void widgetSelected(SelectionEvent e) {
				    ClientConfigurationComponent.this.clientConfig.setUseDashboardLocationForStatusLine(statusLineDashboardLocation.getSelection());
				}
			});
			statusLineDashboardLocation.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If checked the statusline displays only the status of the source of the active dashboard. If current active dashboard is offline all connected servers are taken as datasources."));
		
		}		
		
		restoreButton = new Button(defaultsGroup, SWT.NONE);
		restoreButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL));
		restoreButton.setText("Restore Defaults");
		restoreButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				boolean confirmed = MessageDialog.openConfirm(Client.getShell(), "Options", "Do you really want to restore defaults?");
				if (!confirmed) return;
				
				// Default values come from a fresh ClientConfig whose state is copied into the
				// existing object, so the instance held by this page keeps its identity.
				ClientConfig defaults = new ClientConfig();
				MementoInterface defaultState = defaults.saveState();
				ClientConfigurationComponent.this.clientConfig.restoreState(defaultState);
				// Marked dirty after restoring, then updateValues pushes the restored values into
				// the checkboxes.
				ClientConfigurationComponent.this.clientConfig.setDirty(true);
				
				// updateValues reloads the heap from the parser rather than from the defaults, and
				// because the modify listener is registered by now, the setText in it marks the
				// heap as changed.
				updateValues();
				
			}
		});
		restoreButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Restore layout and size of client windows to default values"));
		
		Group dialogsGroup = new Group(clientContent, SWT.SHADOW_ETCHED_IN);
		dialogsGroup.setText("Dialogs");
		GridLayout dialogsLayout = new GridLayout(1, false);
		dialogsLayout.marginHeight = 8;
		dialogsLayout.marginWidth = 8;
		dialogsLayout.verticalSpacing = 4;
		dialogsLayout.horizontalSpacing = 4;
		dialogsGroup.setLayout(dialogsLayout);
		dialogsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		

		// The returned array follows the label order: index 0 resets layouts, index 1 resets
		// warnings.
		Button[] buttons = UiUtils.createButtonBar(dialogsGroup, new String[] {
				"Reset Dialog Layouts",
				"Reset Warning Dialogs"
		}, SWT.PUSH, true);
		Button resetLayoutButton = buttons[0];
		// Right-aligns the button's grandparent composite, which moves the whole button bar to the
		// end of the row.
		resetLayoutButton.getParent().getParent().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL));
		resetLayoutButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				if (DialogCenter.openConfirmDialog("The layout and size of all client windows will be reset to default values.\n" +
						"Do you want to continue and restore the defaults?") == SWT.YES) {
					ClientPreferenceStore prefStore = Client.getPreferenceStore();
					for (String preference : prefStore.preferenceNames()) {
						// Keys are matched by substring anywhere in the name, so a key such as
						// "editor.window.width" is reset as well; matching keys go back to their
						// defaults and the store is saved once after the loop.
						if (preference.contains("sidebarwidth") || preference.contains("sidebarpin") || preference.contains("sidebarvis") ||
								preference.contains(".window.width") || preference.contains(".window.height") ||
								preference.contains(".window.x") || preference.contains(".window.y") ||
								preference.contains(".column.width.percentage")) {
							prefStore.setToDefault(preference);
						}
					}
					prefStore.save();
				}
			}
		});
		
		Button resetWarningsButton = buttons[1];
		resetWarningsButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				if (DialogCenter.openConfirmDialog("Do you really want to reset all warnings?") == SWT.YES) {
					ClientPreferenceStore prefStore = Client.getPreferenceStore();
					for (String preference : prefStore.preferenceNames()) {
						// Every key starting with "dialog.dontshowagain" or
						// "dialog.rememberdecision" is reset, which brings back suppressed
						// warnings and forgets remembered answers.
						if (preference.startsWith("dialog.dontshowagain"))
							prefStore.setToDefault(preference);
						else if (preference.startsWith("dialog.rememberdecision"))
							prefStore.setToDefault(preference);
						else if (preference.startsWith("dialog.rememberdecision.decision"))
							prefStore.setToDefault(preference);
					}
					prefStore.save();
				}				
			}
		});
		
		// The mode group is only built when at least one mode is visible; otherwise the mode never
		// changes from this page.
		ClientMode[] visibleClientModes = ClientMode.getClientModesVisibleInUI();
		
		if(visibleClientModes.length > 0)
		{
		
			Group modeGroup = new Group(clientContent, SWT.SHADOW_ETCHED_IN);
			modeGroup.setText("Client User Interface");
			GridLayout modeLayout = new GridLayout(2, false);
			modeLayout.marginHeight = 8;
			modeLayout.marginWidth = 8;
			modeLayout.verticalSpacing = 4;
			modeLayout.horizontalSpacing = 4;
			modeGroup.setLayout(modeLayout);
			modeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			new Label(modeGroup, SWT.NONE).setText("Client Mode:");
			final ComboComponent<ClientMode> comboMode = new ComboComponent<ClientMode>(modeGroup, SWT.DROP_DOWN | SWT.READ_ONLY, false);
			
			for (ClientMode clientMode : visibleClientModes) {
				comboMode.addItem(clientMode, clientMode.getLabel());
			}
			
			// The default selection is set before applyItemSet so the current mode shows as
			// selected when the items are applied.
			comboMode.setDefaultSelection(selectedClientMode);
			comboMode.applyItemSet();			
			
			comboMode.addSelectionListener(new SelectionAdapter() {			
				public void widgetSelected(SelectionEvent e) {					
					// The choice is only recorded here; Client.setClientMode runs in
					// okButtonPressed.
					selectedClientMode = comboMode.getSelection();
					clientModeSettingsChanged = true;
				}
			});
					
		}

		// Widgets are filled before the modify listener is attached, so loading the initial heap
		// value does not count as a user change.
		updateValues();
		mxText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				mx = mxText.getText();
				memorySettingsChanged = true;
				// Every edit of the heap field revalidates the whole dialog, so an out-of-range
				// value is reported while typing.
				configDialog.validateAllComponents();				
			}
		});
		configDialog.validateAllComponents();
		return clientContent;
	}
	
	public String validate() {
		// Only the heap field is validated; a non-null result is the error text, and either way
		// the validator's result is returned unchanged.
		String errorMessage = mxValidator.isValid(mx);
		if (errorMessage != null) return errorMessage;
		
		return errorMessage;
	}
	
	private void updateValues() {
		// A negative value from the parser counts as no heap setting and falls back to 512; for
		// example -1 shows "512", while 1024 shows "1024".
		int mxInt = parser.getXmx();
		if(mxInt < 0) mx = "512";
		else mx = Integer.toString(mxInt);
		mxText.setText(mx);
		
		// The filter checkbox always exists, so unlike the others it needs no null check.
		filterRequiredButton.setSelection(clientConfig.isFilterRequiredOnLargeSessions());
		if(checkForPluginsButton != null)
		{			
			checkForPluginsButton.setSelection(clientConfig.isCheckForPlugins());
		}
		if(notifiyDashboardChangesButton != null) {
			notifiyDashboardChangesButton.setSelection(clientConfig.isEventNotificationEnabled());
		}

		if (statusLineDashboardLocation != null) {
			statusLineDashboardLocation.setSelection(clientConfig.isUseDashboardLocationForStatusLineComponent());
		}


	}

	public void setFocus() {
		// Without permission the hint explains why settings can't be changed and the regular hint
		// is skipped.
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change user settings.");
			return;
		}
		setHintBoxText(TextUtils.merge("Configure {0} settings.", new Object[] { Version.getClientName() }));
	}
	
	/**
	 * A heap change wins over the visual settings notice, and the client mode is applied
	 * whenever it changed.
	 */
	public void okButtonPressed() {
		if (memorySettingsChanged) {
			// Relies on validate having accepted mx, since parseInt throws on non-numeric text;
			// for example "1024" leads to setXmx(1024).
			parser.setXmx(Integer.parseInt(mx));
			// "clientmemory" is the key under which the user's "don't show again" choice for this
			// notice is stored.
			DialogCenter.openDontShowAgainInformationDialog(Client.getShell(), "clientmemory",
					"Memory Settings", TextUtils.merge("Please note that the memory settings will only take effect after {0} is restarted.", new Object[] { Version.getClientName() }));
			
		} else if (visualSettingsChanged) {
			DialogCenter.openDontShowAgainInformationDialog(Client.getShell(), "visuals",
					" Font/Symbol Size Changed",
					TextUtils.merge("Please note that the font and symbol settings changes will only take effect after {0} is restarted.", new Object[] { Version.getClientName() }));
		}
		if (clientModeSettingsChanged) {
			Client.setClientMode(selectedClientMode);
		}
	}

	/**
	 * No config class is supplied for this page.
	 */
	protected Class<?> getConfigClass() {
		return null;
	}
}
