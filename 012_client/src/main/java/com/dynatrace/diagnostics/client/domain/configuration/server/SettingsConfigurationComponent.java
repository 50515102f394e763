/*
 * Builds the settings page for one server: a self-monitoring switch, a limit on measurements per
 * PurePath, the Time Series Center size in hours, the total VM memory split into heap and perm,
 * and read-only server facts. setInput passes the server's configuration to
 * setSettingsConfigurationData, which stores it, derives the memory bounds, substitutes defaults
 * for missing objects and clamps the initial sizes. createContent reads those fields to build the
 * widgets, so it must run after setInput. Its listeners write edits straight back into
 * serverConfig and serverMemoryConfig and then call configDialog.validateAllComponents, which
 * leads to validate; setFocus relies on the widgets createContent made.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.shared.ClientServerConfig;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

/**
 * Settings configuration component class is responsible for providing GUI for
 * setting memory and buffers sizes for dynaTrace server
 * 
 */
@SuppressWarnings("restriction")
public class SettingsConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * Set to maxNodesText at the end of createContent and used by setFocus, so it is null until
	 * the content has been built.
	 */
	private Control focusedControl = null;

	/**
	 * The memory validator is built in setSettingsConfigurationData rather than here, because its
	 * upper bound depends on the server's physical memory.
	 */
	private IntegerRangeValidator maxNodesValidator = null;
	private IntegerRangeValidator tscSizeValidator = null;
	private IntegerRangeValidator memoryRangeValidator = null;

	/**
	 * Widgets created by createContent; tscSizeText stays null for an embedded server, whose Time
	 * Series Center row is never built.
	 */
	private Text maxNodesText = null;
	private Text tscSizeText = null;
	private Scale memoryScale = null;
	private Text customMemory = null;

    /** The original input retrieved from the server */
	private ServerConfig serverConfig = null;
	
	// the step resolution by which we adapt the total VM memory
	private int jumpFactor = 32;
	
	/**
	 * Lower limits in MB; field initializers run in order, so minMem is 448 + 64 = 512, the lower
	 * end of both the scale and the total-memory validator.
	 */
	private int minHeap = 448;
	private int minPerm = 64;
	private int minMem = minHeap + minPerm;
	/**
	 * Default cap; setSettingsConfigurationData replaces it with a value derived from the server's
	 * physical memory.
	 */
	private int maxMem = 1664;
	private ServerMemoryConfig serverMemoryConfig;
	/**
	 * setInput never leaves this null, so createContent and the green-zone checks can call it
	 * directly.
	 */
	private ServerInformation serverInformation = null;
	/**
	 * Overwritten in createContent with the server's stored buffer size; 8640 is 24 hours at 360
	 * buffer units per hour.
	 */
	private int initialTscBufferSize = 8640; //24 hours
	/**
	 * Converts between buffer units and the hours shown: 3600 units / 360 = 10 hours, and 12 hours
	 * * 360 = 4320 units.
	 */
	private int humanReadableConversionFactor = 360; //buffer units per hour

	/**
	 * Cells of the heap/perm hint table; updateMemoryHints rewrites and recolors the two
	 * current-value labels after each memory change.
	 */
	private Label heapLabelValue;
	private Label permLabelValue;
	private Label recommendedHeapLabelValue;
	private Label recommendedPermLabelValue;

	/**
	 * Creates new SettingsConfigurationComponent object
	 *
	 * @param parentDialog
	 *            - parent dialog with settings configuration
	 */
	public SettingsConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable, boolean permissionGranted) {
		// The node limit accepts 0 to 10,000,000 and the Time Series Center size 1 to 24 hours.
		super(parentDialog, isEditable, permissionGranted);
		maxNodesValidator = new IntegerRangeValidator("Max. measurements per PurePath", 0, 10000000);
		tscSizeValidator = new IntegerRangeValidator("Time Series Center size", 1, 24);
	}

	/**
	 * Editing this page needs the server-configuration write permission.
	 */
	protected Permission[] getRequiredPermissions() {
		return new Permission[] { Permission.WriteServerConfig };
	}

	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * A null input passes null configurations on, which setSettingsConfigurationData replaces with
	 * defaults.
	 */
	public void setInput(ServerPreferencesSet input) {
		super.setInput(input);
		ServerConfig serverConfiguration = null;
		ServerMemoryConfig serverMemoryConfig = null;
		if (input != null) {
			this.serverInformation = input.getServerInformation();
			serverConfiguration = input.getServerConfiguration();
			serverMemoryConfig = input.getServerMemoryConfig();
		}
		// Only replaced when input is non-null, so a null input keeps any earlier server
		// information; a fresh object covers the case where none was ever supplied.
		if (this.serverInformation == null) {
			this.serverInformation = new ServerInformation();
		}
		setSettingsConfigurationData(serverConfiguration, serverMemoryConfig);
	}

	/**
	 * Sets data for this configuration component
	 *
	 * @param serverConfig -
	 *            server settings
	 * @param serverMemoryConfig -
	 *            server memory settings
	 */
	public void setSettingsConfigurationData(ServerConfig serverConfig, ServerMemoryConfig serverMemoryConfig) {
		this.serverMemoryConfig = serverMemoryConfig;
		// The page is enabled only when it is editable, the permission is granted and the memory
		// configuration was supplied; the same test is repeated below for the server
		// configuration.
		setEnabled(isEnabled && permissionGranted && serverMemoryConfig != null);
		
		// A 64-bit VM may use all physical memory; otherwise the cap is 1664 MB or the physical
		// memory if smaller. With 4096 MB physical, a 32-bit VM gets 1664 and a 64-bit VM 4096.
		if ((serverMemoryConfig != null) && serverMemoryConfig.is64BitVM()) {
			maxMem = (int) this.serverInformation.getAvailablePysicalMemory();
		} else {
			maxMem = Math.min((int) this.serverInformation.getAvailablePysicalMemory(), 1664);
		}

		// Built after maxMem is known, so the validator's range matches the scale's range.
		memoryRangeValidator = new IntegerRangeValidator("Total", minMem, maxMem);
		
		this.serverConfig = serverConfig;
		setEnabled(isEnabled && permissionGranted && (serverConfig != null));
		
		// Defaults stand in for missing objects so createContent can read from both without null
		// checks; the listeners then write into these defaults.
		if (serverConfig == null) {
			this.serverConfig = new ClientServerConfig();
		}
		if (serverMemoryConfig == null) {
			this.serverMemoryConfig = new ServerMemoryConfig();
		}

		// An initial heap below 448 MB or above the maximum heap is reset to 448; for example 256
		// becomes 448, and 2048 with a 1024 maximum also becomes 448.
		if ((this.serverMemoryConfig.getInitHeap() < 448) || (this.serverMemoryConfig.getInitHeap() > this.serverMemoryConfig.getMaxHeap())) {
			this.serverMemoryConfig.setInitHeap(448);
		}
		// Same rule for the initial perm size, with 64 MB as the reset value.
		if ((this.serverMemoryConfig.getInitPerm() < 64) || (this.serverMemoryConfig.getInitPerm() > this.serverMemoryConfig.getMaxPerm())) {
			this.serverMemoryConfig.setInitPerm(64);
		}
	}

	/**
	 * @see com.dynatrace.diagnostics.client.communication.configuration.
	 *      AbstractServerConfigurationComponent#createContent(org.eclipse.swt.widgets.Composite, ContextHelpAreaComponent)
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		GridData data = null;
		GridLayout layout = null;

		// One-column outer composite; the settings, memory and information groups stack vertically
		// inside it.
		Composite settingsContent = UiUtils.createComposite(parent, SWT.NULL, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		// Group "Server Settings"
		Group settingsGroup = new Group(settingsContent, SWT.SHADOW_ETCHED_IN);
		settingsGroup.setText("Server Settings");

		// Three columns per row: label, input field, and a unit label or empty placeholder.
		layout = new GridLayout(3, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		settingsGroup.setLayout(layout);
		settingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//Self-Monitoring on/off
		final Button selfMonitoringCheckbox = new Button(settingsGroup, SWT.CHECK);
		selfMonitoringCheckbox.setText("Enable Self-Monitoring");
		// Follows isEditable rather than isEnabled like the other inputs, and each toggle writes
		// straight into serverConfig without triggering validation.
		selfMonitoringCheckbox.setEnabled(isEditable);
		selfMonitoringCheckbox.setSelection(serverConfig.isSelfMonitoringEnabled());
		GridData selfMonitoringGrid = new GridData();
		selfMonitoringGrid.horizontalSpan = 3;
		selfMonitoringCheckbox.setLayoutData(selfMonitoringGrid);
		selfMonitoringCheckbox.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection is handled the same way as a normal selection.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = selfMonitoringCheckbox.getSelection();
				serverConfig.setSelfMonitoringEnabled(selected);
			}
		});
		selfMonitoringCheckbox.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Self-Monitoring stores dynaTrace Server Measures to the repository " +
				"and allows to configure the dynaTrace Server System Profile."));
		
		
		// label for Max No. Nodes parameter
		Label maxNodesLabel = new Label(settingsGroup, SWT.NULL);
		maxNodesLabel.setText("Max. measurements per PurePath:");
		maxNodesLabel.setEnabled(isEnabled);

		maxNodesText = new Text(settingsGroup, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		maxNodesText.setEnabled(isEnabled);
		maxNodesText.setText(Integer.toString(serverConfig.getMaxNodesPerPath())); // filling with Max. No. Nodes parameter
		data = new GridData();
		data.widthHint = 60;
		maxNodesText.setLayoutData(data);
		// Each keystroke parses the text; anything unparsable stores -1, which lies outside the
		// validator's 0..10,000,000 range, so validate reports an error for input such as "abc".
		maxNodesText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					serverConfig.setMaxNodesPerPath(Integer.parseInt(maxNodesText.getText()));
				} catch (Exception ex) {
					serverConfig.setMaxNodesPerPath(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		maxNodesText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("Defines the max. size of " +
				"the number of measurements of a single {0} (default value: 100000)." , new Object[] { "PurePath" })));

		// Fills the third column so the next row starts at the label column.
		new Label(settingsGroup, SWT.NULL); // placeholder cell

		// For an embedded server this row is skipped entirely, so tscSizeText stays null.
		if (!isEmbeddedServer()) { // don't display any TimeSeriesCenter settings in case of embedded server
			// label for Period parameter
			Label timeSeriesCenterSizeLabel = new Label(settingsGroup, SWT.NULL);
			timeSeriesCenterSizeLabel.setText("Time Series Center size:");
			timeSeriesCenterSizeLabel.setEnabled(isEnabled);
			tscSizeText = new Text(settingsGroup, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
			tscSizeText.setEnabled(isEnabled);
			//convert the tsc buffer size into human readable hours
			//eg 3600 --> 10h
			initialTscBufferSize = serverConfig.getTimeSeriesBufferSize();
			// Integer division truncates: 8640 units show as 24, but 3700 units show as 10.
			String tscHours = new Integer(initialTscBufferSize / humanReadableConversionFactor).toString();
			tscSizeText.setText(tscHours); // filling with Period parameter
			data = new GridData();
			data.widthHint = 60;
			tscSizeText.setLayoutData(data);
			tscSizeText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					try {
						// The hours typed are converted back to buffer units, so "12" stores 4320;
						// unparsable text stores -1, which validate turns into 0 hours and
						// rejects.
						serverConfig.setTimeSeriesBufferSize(Integer.parseInt(tscSizeText.getText()) * humanReadableConversionFactor);
						System.out.println(serverConfig.getTimeSeriesBufferSize());
					} catch (Exception ex) {
						serverConfig.setTimeSeriesBufferSize(-1);
					}
					configDialog.validateAllComponents();
				}
			});
			tscSizeText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("Defines the size of the memory available for the Time Series Center (default value: 24h). " +
					"Note: Changes require a restart of the {0}." , new Object[] { Version.getServerName() })));
	
			// Unit label in the third column of the row.
			Label daysLabel = new Label(settingsGroup, SWT.NULL); // unit label
			daysLabel.setText("hours");
			daysLabel.setEnabled(isEnabled);
		}

		// Group "Server Memory Settings"
		Group memoryGroup = new Group(settingsContent, SWT.SHADOW_ETCHED_IN);
		memoryGroup.setText("Server Memory Settings");

		layout = new GridLayout(3, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		memoryGroup.setLayout(layout);
		memoryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// label for Memory parameter
		Label servermemoryLabel = new Label(memoryGroup, SWT.NULL);
		servermemoryLabel.setText("Total:");
		// The memory controls are enabled only when the server's ini file exists, since otherwise
		// the settings cannot be applied.
		servermemoryLabel.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());

		customMemory = new Text(memoryGroup, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		data = new GridData();
		data.widthHint = 60;
		// Read-only: its text is written by the scale listener, and that write triggers the modify
		// listener below.
		customMemory.setEditable(false);
		customMemory.setLayoutData(data);
		customMemory.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		// Set before the modify listener is added, so building the page does not alter the memory
		// configuration.
		customMemory.setText(Integer.toString(serverMemoryConfig.getMaxHeap() + serverMemoryConfig.getMaxPerm()));
		customMemory.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("Defines the maximum memory size of the {0} VM. " +
				"Note: Changes require a restart of the {1}. This settings do not apply if the {2} was started with a shellscript.", 
				new Object[] { Version.getServerName(),Version.getServerName(),Version.getServerName() })));
		// Applies a total only when it lies between minMem and maxMem. On a Sun VM the total is
		// split into heap and perm, and each initial size is lowered if it now exceeds its
		// maximum; on other VMs the whole total becomes the heap. For example 1024 MB on a 32-bit
		// Sun VM gives 128 MB perm and 896 MB heap.
		customMemory.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					String custom = customMemory.getText();
					if ((custom != null) && (custom.length() > 0)) {
						int value = Integer.valueOf(custom);
						if ((value >= minMem) && (value <= maxMem)) {
							// Keeps the scale in step with the text; memoryScale is created later
							// in this method, but this listener only runs after that.
							memoryScale.setSelection(value);							
							if (serverMemoryConfig.isSunVM()) {
								int maxHeap = getMaxHeap(value);
								serverMemoryConfig.setMaxHeap(maxHeap);
								if (serverMemoryConfig.getInitHeap() > maxHeap) {
									serverMemoryConfig.setInitHeap(maxHeap);
								}
								
								int maxPerm = getMaxPerm(value);
								serverMemoryConfig.setMaxPerm(maxPerm);
								if (serverMemoryConfig.getInitPerm() > maxPerm) {
									serverMemoryConfig.setInitPerm(maxPerm);
								}
							} else {
								serverMemoryConfig.setMaxHeap(value);
								if (serverMemoryConfig.getInitHeap() > value) {
									serverMemoryConfig.setInitHeap(value);
								}
							}
						}
					}
					// Validation runs on every change, including totals outside the range and
					// unparsable text.
					configDialog.validateAllComponents();
				} catch (NumberFormatException nfe) {
					configDialog.validateAllComponents();
				}
			}
		});

		Label mbLabel = new Label(memoryGroup, SWT.NULL); // value memory
		mbLabel.setText("MB");
		mbLabel.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());

		// Shared width for the scale row and the warning text.
		int width = 300 + 60;
		
		Composite memoryComposite = UiUtils.createComposite(memoryGroup, SWT.NULL, 3, 0, 0, 8, 8, GridData.HORIZONTAL_ALIGN_BEGINNING);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 3;
		data.widthHint = width;
		memoryComposite.setLayoutData(data);

		Label memoryScaleMinLabel = new Label(memoryComposite, SWT.NULL); // minimum value from memory scale
		memoryScaleMinLabel.setText(minMem + "MB");
		memoryScaleMinLabel.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());

		memoryScale = new Scale(memoryComposite, SWT.HORIZONTAL);
		// An SWT Scale ignores a minimum that is not below its current maximum (initially 100), so
		// the maximum is set before the minimum of 512.
		memoryScale.setMaximum(maxMem);
		memoryScale.setMinimum(minMem);
		// The increment matches jumpFactor, so arrow-key steps land on the same 32 MB grid the
		// listener rounds to.
		memoryScale.setIncrement(32);
		memoryScale.setPageIncrement(128);
		memoryScale.setSelection(serverMemoryConfig.getMaxHeap() + serverMemoryConfig.getMaxPerm());
		memoryScale.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		memoryScale.setLayoutData(data);
		memoryScale.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("Defines the maximum memory size of the {0} VM. " +
				"Note: Changes require a restart of the {1}. This settings do not apply if the {2} was started with a shellscript.", 
				new Object[] { Version.getServerName(),Version.getServerName(),Version.getServerName() })));
		memoryScale.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				int value = memoryScale.getSelection();
				// Rounds down to a multiple of 32 MB, so a drag to 1000 becomes 992. Setting the
				// text then runs the modify listener, which updates heap and perm before
				// updateMemoryHints reads them.
				int newValue = (value / jumpFactor) * jumpFactor;
				memoryScale.setSelection(newValue);
				customMemory.setText(Integer.toString(memoryScale.getSelection()));

				updateMemoryHints();
			}
		});

		Label memoryScaleMaxLabel = new Label(memoryComposite, SWT.NULL); // maximum value from memory scale
		memoryScaleMaxLabel.setText(maxMem + "MB");
		memoryScaleMaxLabel.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		
		// The warning appears only when no ini file exists and the client is connected, that is,
		// when the server really was started without one.
		if (!serverMemoryConfig.getIniFileExists() && (input != null) && input.getServerCommunicationManager().isConnected()) {
			Composite iniFileWarningComposite = UiUtils.createComposite(memoryGroup, SWT.NULL, 2, 0, 0, 8, 8, GridData.HORIZONTAL_ALIGN_BEGINNING);
			data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			data.horizontalSpan = 3;
			data.widthHint = width;
			iniFileWarningComposite.setLayoutData(data);

			Label noIniFileImageLabel = new Label(iniFileWarningComposite, SWT.WRAP);
			noIniFileImageLabel.setImage(ImageManager.instance().getImage("warning.gif"));

			Label noIniFileTextLabel = new Label(iniFileWarningComposite, SWT.WRAP);
			noIniFileTextLabel.setText(TextUtils.merge("Memory Settings cannot be changed since the {0} was started via command line.", new Object[] { Version.getServerName() }));
			data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			data.widthHint = width - 30;
			noIniFileTextLabel.setLayoutData(data);
		}

		// Vertical gap before the hint table.
		UiUtils.createCompositeSpace(memoryGroup, 10, 3);
		
		Composite memoryHintsComposite = UiUtils.createComposite(memoryGroup, SWT.NULL, 3, 0, 0, 8, 8, GridData.HORIZONTAL_ALIGN_BEGINNING);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 3;
		memoryHintsComposite.setLayoutData(data);
		
		// This one layout object is shared by the header and value cells of the heap and perm
		// columns, giving each a 90-pixel, right-aligned cell.
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.widthHint = 90;
		
		// The table has three columns: row title, heap and perm, with an empty cell in the
		// top-left corner.
		new Label(memoryHintsComposite, SWT.NULL); // empty corner cell
		
		Label heapHeader = new Label(memoryHintsComposite, SWT.CENTER);
		heapHeader.setText("Heap");
		heapHeader.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		heapHeader.setLayoutData(data);
		
		Label permHeader = new Label(memoryHintsComposite, SWT.CENTER);
		permHeader.setText("Perm");
		permHeader.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		permHeader.setLayoutData(data);
		
		Label current = new Label(memoryHintsComposite, SWT.NULL); // current label
		current.setText("Current:");
		current.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		
		heapLabelValue = new Label(memoryHintsComposite, SWT.RIGHT); // heap current value
		heapLabelValue.setText(serverMemoryConfig.getMaxHeap() + " " + "MB");
		heapLabelValue.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		heapLabelValue.setLayoutData(data);
		
		permLabelValue = new Label(memoryHintsComposite, SWT.RIGHT); // perm current value
		permLabelValue.setText(serverMemoryConfig.getMaxPerm() + " " + "MB");
		permLabelValue.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		permLabelValue.setLayoutData(data);
		
		Label recommended = new Label(memoryHintsComposite, SWT.NULL); // recommended label
		recommended.setText("Recommended:");
		recommended.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		
		// This local shadows the field minHeap; the lower bounds 768 and 1024 are the same ones
		// heapMemorySettingsInGreenZone checks against.
		int minHeap = serverMemoryConfig.isSunVM() ? 768 : 1024;
		// The backend heap of the server's memory category is its recommended heap.
		// A single number is shown when the lower bound equals the server's recommendation,
		// otherwise a range such as "768 - 1536".
		String recommendedHeap = (minHeap == serverInformation.getMemoryCategory().getBackendHeapInMB()) ? Integer.toString(minHeap)
				: minHeap + " - " + serverInformation.getMemoryCategory().getBackendHeapInMB();
		recommendedHeapLabelValue = new Label(memoryHintsComposite, SWT.RIGHT); // heap recommended value
		recommendedHeapLabelValue.setText(recommendedHeap + " " + "MB");
		recommendedHeapLabelValue.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		recommendedHeapLabelValue.setLayoutData(data);
		
		// This local shadows the field minPerm. A non-Sun VM has no recommended perm minimum. The
		// server recommends no perm size, so its current one is the upper end.
		int minPerm = serverMemoryConfig.isSunVM() ? 128 : 0;
		String recommendedPerm = (minPerm == serverInformation.getPermMemory()) ? Integer.toString(minPerm)
				: minPerm + " - " + serverInformation.getPermMemory();
		recommendedPermLabelValue = new Label(memoryHintsComposite, SWT.RIGHT); // perm recommended value
		recommendedPermLabelValue.setText(recommendedPerm + " " + "MB");
		recommendedPermLabelValue.setEnabled(isEnabled && serverMemoryConfig.getIniFileExists());
		recommendedPermLabelValue.setLayoutData(data);
		
		// Colors the current values once so the initial state already shows whether it is in
		// range.
		updateMemoryHints();

		focusedControl = maxNodesText;

		// The event-statistics switch exists only when the page is enabled and the client runs in
		// debug mode.
		if (isEnabled && Client.isDebugMode()) {
			UiUtils.createCompositeSpace(memoryGroup);

			final Button enableEventStatisticsButton = new Button(memoryGroup, SWT.CHECK);
			data = new GridData();
			data.horizontalSpan = 3;
			enableEventStatisticsButton.setLayoutData(data);
			enableEventStatisticsButton.setText("Enable Capturing of Event Statistics");
			enableEventStatisticsButton.setSelection(serverConfig.isEnableEventStatisticsMetrics());
			enableEventStatisticsButton.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					serverConfig.setEnableEventStatisticsMetrics(enableEventStatisticsButton.getSelection());
				}
			});
			enableEventStatisticsButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enables measurement sent, skipped and " +
					"average size of specific events (e.g. method entry, method exit)."));
		}

		// group "Server Information"
		Group aboutGroup = new Group(settingsContent, SWT.SHADOW_ETCHED_IN);
		aboutGroup.setText("Server Information");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		aboutGroup.setLayout(layout);
		aboutGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Version
		Label serverVersionLabel = new Label(aboutGroup, SWT.NULL);
		serverVersionLabel.setText("Version: ");
		serverVersionLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		serverVersionLabel.setEnabled(isEnabled);
		Label serverVersionText = new Label(aboutGroup, SWT.SHADOW_IN);
		// Each server fact is read inside a try block, so a failing getter shows "-" instead of
		// breaking the page.
		try {
			serverVersionText.setText(serverInformation.getVersion());
		} catch (Exception e) {
			serverVersionText.setText("-");
		}
		serverVersionText.setEnabled(isEnabled);
		
		Label serverBuildDateLabel = new Label(aboutGroup, SWT.NULL);
		serverBuildDateLabel.setText("Build Date: ");
		serverBuildDateLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		serverBuildDateLabel.setEnabled(isEnabled);
		Label serverBuildDateText = new Label(aboutGroup, SWT.SHADOW_IN);
		try {
			serverBuildDateText.setText(serverInformation.getBuildDate());
		} catch (Exception e) {
			serverBuildDateText.setText("-");
		}
		serverBuildDateText.setEnabled(isEnabled);

		// Platform
		Label serverPlatformLabel = new Label(aboutGroup, SWT.NULL);
		serverPlatformLabel.setText("Platform: ");
		serverPlatformLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		serverPlatformLabel.setEnabled(isEnabled);
		Label serverPlatformText = new Label(aboutGroup, SWT.SHADOW_IN);
		try {
			serverPlatformText.setText(serverInformation.getPlatform());
		} catch (Exception e) {
			serverPlatformText.setText("-");
		}
		serverPlatformText.setEnabled(isEnabled);

		Label spacer = new Label(aboutGroup, SWT.NULL);
		data = new GridData ();
		data.horizontalSpan = 2;
		data.heightHint = 4;
		spacer.setLayoutData(data);
		// Heap Memory
		Label serverHeapLabel = new Label(aboutGroup, SWT.NULL);
		serverHeapLabel.setText("Heap Memory: ");
		serverHeapLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		serverHeapLabel.setEnabled(isEnabled);
		Label serverHeapText = new Label(aboutGroup, SWT.SHADOW_IN);
		try {
			long size = serverInformation.getHeapMemory();
			// A size of zero or less also shows "-".
			serverHeapText.setText(size > 0 ? Long.toString(size) + "MB" : "-");
		} catch (Exception e) {
			serverHeapText.setText("-");
		}
		serverHeapText.setEnabled(isEnabled);
		//Permanent Memory
		Label serverPermLabel = new Label(aboutGroup, SWT.NULL);
		serverPermLabel.setText("Perm Memory: ");
		serverPermLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		serverPermLabel.setEnabled(isEnabled);
		Label serverPermText = new Label(aboutGroup, SWT.SHADOW_IN);
		try {
			long size = serverInformation.getPermMemory();
			serverPermText.setText(size > 0 ? Long.toString(size) + "MB" : "-");
		} catch (Exception e) {
			serverPermText.setText("-");
		}
		serverPermText.setEnabled(isEnabled);

		Label availablePysicalMemoryLabel = new Label(aboutGroup, SWT.NULL);
		availablePysicalMemoryLabel.setText("Physical Memory: ");
		availablePysicalMemoryLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		availablePysicalMemoryLabel.setEnabled(isEnabled);
		Label availablePysicalMemoryText = new Label(aboutGroup, SWT.SHADOW_IN);
		try {
			long size = serverInformation.getAvailablePysicalMemory();
			availablePysicalMemoryText.setText(size > 0 ? Long.toString(size) + "MB" : "-");
		} catch (Exception e) {
			availablePysicalMemoryText.setText("-");
		}
		availablePysicalMemoryText.setEnabled(isEnabled);

		// Validates once after building, so the dialog reflects the initial values before any
		// edit.
		configDialog.validateAllComponents();
		return settingsContent;
	}

	/**
	 * Rewrites the current heap and perm labels from serverMemoryConfig and colors each dark green
	 * inside its recommended range or red outside it. The parent is laid out again because the new
	 * text may need a different width.
	 */
	private void updateMemoryHints() {
		heapLabelValue.setText(serverMemoryConfig.getMaxHeap() + " " + "MB");
		if (heapMemorySettingsInGreenZone()) {
			heapLabelValue.setForeground(heapLabelValue.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
		} else {
			heapLabelValue.setForeground(heapLabelValue.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		permLabelValue.setText(serverMemoryConfig.getMaxPerm() + " " + "MB");
		if (permMemorySettingsInGreenZone()) {
			permLabelValue.setForeground(permLabelValue.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
		} else {
			permLabelValue.setForeground(permLabelValue.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		permLabelValue.getParent().layout(true, true);
	}

	/**
	 * Uses a 10 MB tolerance at both ends: a Sun VM needs more than 758 MB and other VMs more than
	 * 1014 MB, and the heap must stay below the backend heap plus 10. With a 1536 MB backend heap
	 * on a Sun VM, 896 is green and 1600 is red.
	 */
	private boolean heapMemorySettingsInGreenZone() {
		boolean ok = true;
		 if (serverMemoryConfig.isSunVM()) {
			 ok = ok && (serverMemoryConfig.getMaxHeap() > (768 - 10));
		 } else {
			 ok = ok && (serverMemoryConfig.getMaxHeap() > (1024 - 10));
		 }
		 ok = ok && (serverMemoryConfig.getMaxHeap() < serverInformation.getMemoryCategory().getBackendHeapInMB() + 10);

		 return ok;
	}

	/**
	 * Only a Sun VM is checked; its perm must exceed 118 MB and stay below the server's perm
	 * memory plus 10, and on other VMs the perm always counts as green.
	 */
	private boolean permMemorySettingsInGreenZone() {
		boolean ok = true;
		if (serverMemoryConfig.isSunVM()) {
			ok = ok && (serverMemoryConfig.getMaxPerm() > (128 - 10));
			ok = ok && (serverMemoryConfig.getMaxPerm() < serverInformation.getPermMemory() + 10);
		}
		return ok;
	}

	/**
	 * On a Sun VM the heap is the total minus the perm from getMaxPerm, so 4096 MB on a 64-bit VM
	 * gives 4096 - 256 = 3840.
	 */
	private int getMaxHeap(int totalMemory) {
		if (!serverMemoryConfig.isSunVM()) {
			return totalMemory;
		}
		
		return totalMemory - getMaxPerm(totalMemory);
	}

	/**
	 * Picks a perm size by total memory, with 10 MB of tolerance. A 64-bit VM gets 512 above 4598,
	 * 256 above 1398, 128 above 886 and 64 otherwise; a 32-bit VM gets 256 above 1398, 128 above
	 * 886 and 64 otherwise. Non-Sun VMs get 0, leaving the whole total to the heap.
	 */
	private int getMaxPerm(int totalMemory) {
		if (!serverMemoryConfig.isSunVM()) {
			return 0;
		} else {
			int permSize = 64;
			if (this.serverMemoryConfig.is64BitVM()) {
				if ((totalMemory + 10) > 8704) {
					permSize = 512;
				} else if ((totalMemory + 10) > 6656) {
					permSize = 512;
				} else if ((totalMemory + 10) > 4608) {
					permSize = 512;
				} else if ((totalMemory + 10) > 2304) {
					permSize = 256;
				} else if ((totalMemory + 10) > 1408) {
					permSize = 256;
				} else if ((totalMemory + 10) > 896) {
					permSize = 128;
				}
			} else {
				if ((totalMemory + 10) > 1408) {
					permSize = 256;
				} else if ((totalMemory + 10) > 896) {
					permSize = 128;
				}
			}
			return permSize;
		}
	}

	/**
	 * Validates configuration data
	 */
	@Override
	public String validate() {
		// A disabled page reports no error, so it never blocks the dialog.
		if (!isEnabled) {
			return null;
		}
		String errorMessage = null;
		// Checks run in order (total memory, Time Series Center hours, node limit) and the first
		// message found is returned. The memory check is skipped for an embedded server or when
		// the text field is gone.
		if (!isEmbeddedServer && (customMemory != null) && !customMemory.isDisposed()) {
			String memory = customMemory.getText();
			if (memory != null) {
				// The field is read-only and is filled only with integers, so its text is a whole
				// number in MB checked against minMem..maxMem.
				errorMessage = memoryRangeValidator.isValid(Integer.parseInt(memory));
			}
			if (errorMessage != null) {
				return errorMessage;
			}
		}
		// Runs even for an embedded server and checks the stored buffer size in hours: 8640 gives
		// 24 and passes, while -1 gives 0 and fails.
		errorMessage = tscSizeValidator.isValid((serverConfig.getTimeSeriesBufferSize()) /  humanReadableConversionFactor);
		if (errorMessage != null) {
			return errorMessage;
		}
		// A null result means every check passed.
		errorMessage = maxNodesValidator.isValid(serverConfig.getMaxNodesPerPath());
		return errorMessage;
	}

	/**
	 * Sets focus on the first control of settings component
	 */
	public void setFocus() {
		// A missing permission is reported before a missing connection, and only after both checks
		// pass does focus go to the field saved by createContent.
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change server settings.");
			return;
		}
		
		if (!isEnabled) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[] { Version.getServerName() }));
			return;
		}
		
		focusedControl.forceFocus();
	}
}
