package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import java.text.DecimalFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Server configuration page for repository retention durations per resolution, plus an estimate of
 * the storage they would use.
 */
public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * When null, the settings fields start at 0 with the first unit, and the checkbox stays
	 * unchecked.
	 */
	private RepositoryConfig mainRepositoryConfig = null;
	
	/**
	 * Always two decimals and at least one integer digit, with no grouping: 0 gives "0.00", 1234.5
	 * gives "1234.50".
	 */
	private static final DecimalFormat FORMAT_DECIMAL = new DecimalFormat("########0.00"); 
	
	// Disk space estimation settings
	private boolean serverIsConnected = false; // do not display wrong estimations if no server is connected
	/**
	 * Used as the initial measure count in the text field and in the "current" label.
	 */
	private long lastCurrentMeasureCount = 0; // measure count shown as the current one
	
	private UpdateDiskspaceValuesSelectionListener updateDiskspaceValuesSelectionListener = null;
	private UpdateDiskspaceValuesModifyListener updateDiskspaceValuesModifyListener = null;
	
	// server settings
	private Label highResolutionDurationSettingsLabel = null;
	private Text highResolutionDurationSettingsText = null;
	private Combo highResolutionDurationSettingsCombo = null;
	
	private Label midResolutionDurationSettingsLabel = null;
	private Text midResolutionDurationSettingsText = null;
	private Combo midResolutionDurationSettingsCombo = null;
	
	private Label lowResolutionDurationSettingsLabel = null;
	private Text lowResolutionDurationSettingsText = null;
	private Combo lowResolutionDurationSettingsCombo = null;
	private Button infiniteLowResDuration = null;

	// disk space estimation
	private Label selectDbmsCalculationLabel = null;
	private Combo selectDbmsCalculationCombo = null;
	
	private Label measureCountLabel = null;
	private Text measureCountText = null;
	private Label measureCountCurrentLabel = null;
	
	private Label highResolutionDurationLabel = null;
	private Text highResolutionDurationText = null;
	private Combo highResolutionDurationCombo = null;
	private Label highResolutionDurationWillConsumeLabel = null;
	private Label highResolutionDurationGBLabel = null;
	private Label highResolutionDurationUnitLabel = null;
	
	private Label midResolutionDurationLabel = null;
	private Text midResolutionDurationText = null;
	private Combo midResolutionDurationCombo = null;
	private Label midResolutionDurationWillConsumeLabel = null;
	private Label midResolutionDurationGBLabel = null;
	private Label midResolutionDurationUnitLabel = null;
	
	private Label lowResolutionDurationLabel = null;
	private Text lowResolutionDurationText = null;
	private Combo lowResolutionDurationCombo = null;
	private Label lowResolutionDurationWillConsumeLabel = null;
	private Label lowResolutionDurationGBLabel = null;
	private Label lowResolutionDurationUnitLabel = null;

	private Label sumResolutionDurationGBLabel = null;
	private Label sumResolutionDurationUnitLabel = null;
	
	/**
	 * Creates the storage settings and the storage usage estimation widgets.
	 * 
	 * @param parent the composite the groups are added to
	 * @param contextHelp the context help area
	 */
	private void createDiskspaceCompositeContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// The leading spaces reserve label width, because the layout sizes the label from its
		// initial text and later estimates can be longer than "0.00".
		String zero = "                    " + FORMAT_DECIMAL.format(0L);
		 
		GridData normalGridData = new GridData();
		normalGridData.widthHint = 50;
		
		GridData twoHorizonalSpanGridData = new GridData();
		twoHorizonalSpanGridData.horizontalSpan = 2;

		GridData threeHorizonalSpanGridData = new GridData();
		threeHorizonalSpanGridData.horizontalSpan = 3;
		
		GridData fourHorizonalSpanGridData = new GridData();
		fourHorizonalSpanGridData.horizontalSpan = 4;
		
		GridData fiveHorizonalSpanRightGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		fiveHorizonalSpanRightGridData.horizontalSpan = 5;

		Group settingsGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		settingsGroup.setText("Storage Settings");

		// Four columns per row: label, number, unit combo, and a fourth cell. That cell holds an
		// empty filler or, on the low row, the checkbox.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginHeight = 8;
		gridLayout.marginWidth = 8;
		gridLayout.verticalSpacing = 8;
		gridLayout.horizontalSpacing = 8;
		settingsGroup.setLayout(gridLayout);
		settingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		highResolutionDurationSettingsLabel = new Label(settingsGroup, SWT.NONE);
		highResolutionDurationSettingsLabel.setText("High Resolution Duration:");

		highResolutionDurationSettingsText = new Text(settingsGroup, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		highResolutionDurationSettingsCombo = new Combo(settingsGroup, SWT.READ_ONLY);
		initDurationCombo(highResolutionDurationSettingsCombo);
		if (mainRepositoryConfig != null) {
			highResolutionDurationSettingsCombo
					.select(getSelectionForValue(mainRepositoryConfig.getHighTimeDuration()));
			// Select the unit first: the conversion to the displayed number reads the unit from
			// this combo, so swapping the two calls would show the duration in the wrong unit.
			highResolutionDurationSettingsText
					.setText(Long.toString(convertDurationToHumanReadable(mainRepositoryConfig.getHighTimeDuration(),
							highResolutionDurationSettingsCombo)));
		} else {
			// With no config the row starts at 0 Days.
			highResolutionDurationSettingsText.setText("0");
			highResolutionDurationSettingsCombo.select(0);
		}
		highResolutionDurationSettingsText.setLayoutData(normalGridData);
		highResolutionDurationSettingsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Validation runs before parsing, so it also runs when the text is not a number.
				configDialog.validateAllComponents();
				// Empty text, "-" or any non-numeric input leaves the previously stored duration
				// unchanged.
				try {
					mainRepositoryConfig.setHighTimeDuration(convertDurationToMs(
							Long.parseLong(highResolutionDurationSettingsText.getText()), highResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});
		// A unit change reconverts the number already in the text field. Unparsable text keeps the
		// stored duration.
		highResolutionDurationSettingsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					mainRepositoryConfig.setHighTimeDuration(convertDurationToMs(
							Long.parseLong(highResolutionDurationSettingsText.getText()), highResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});

		// The filler takes the fourth column so the next label starts a new row.
		new Label(settingsGroup, SWT.NONE);
		
		midResolutionDurationSettingsLabel = new Label(settingsGroup, SWT.NONE);
		midResolutionDurationSettingsLabel.setText("Medium Resolution Duration:");

		midResolutionDurationSettingsText = new Text(settingsGroup, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		midResolutionDurationSettingsCombo = new Combo(settingsGroup, SWT.READ_ONLY);
		initDurationCombo(midResolutionDurationSettingsCombo);
		if (mainRepositoryConfig != null) {
			midResolutionDurationSettingsCombo.select(getSelectionForValue(mainRepositoryConfig.getMidTimeDuration()));
			midResolutionDurationSettingsText.setText(Long.toString(convertDurationToHumanReadable(
					mainRepositoryConfig.getMidTimeDuration(), midResolutionDurationSettingsCombo)));
		} else {
			midResolutionDurationSettingsText.setText("0");
			midResolutionDurationSettingsCombo.select(0);
		}
		midResolutionDurationSettingsText.setLayoutData(normalGridData);
		midResolutionDurationSettingsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				configDialog.validateAllComponents();
				try {
					mainRepositoryConfig.setMidTimeDuration(convertDurationToMs(
							Long.parseLong(midResolutionDurationSettingsText.getText()), midResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});
		midResolutionDurationSettingsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					mainRepositoryConfig.setMidTimeDuration(convertDurationToMs(
							Long.parseLong(midResolutionDurationSettingsText.getText()), midResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});

		new Label(settingsGroup, SWT.NONE);
		
		lowResolutionDurationSettingsLabel = new Label(settingsGroup, SWT.NONE);
		lowResolutionDurationSettingsLabel.setText("Low Resolution Duration:");

		lowResolutionDurationSettingsText = new Text(settingsGroup, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		lowResolutionDurationSettingsCombo = new Combo(settingsGroup, SWT.READ_ONLY);
		initDurationCombo(lowResolutionDurationSettingsCombo);
		if (mainRepositoryConfig != null) {
			lowResolutionDurationSettingsCombo.select(getSelectionForValue(mainRepositoryConfig.getLowTimeDuration()));
			// A negative low duration marks data that is never purged. It is shown as "-" instead
			// of a converted number.
			if (mainRepositoryConfig.getLowTimeDuration() < 0) {
				lowResolutionDurationSettingsText.setText("-");
			} else {
				lowResolutionDurationSettingsText
				.setText(Long.toString(convertDurationToHumanReadable(mainRepositoryConfig.getLowTimeDuration(),
						lowResolutionDurationSettingsCombo)));
			}
		} else {
			lowResolutionDurationSettingsText.setText("0");
			lowResolutionDurationSettingsCombo.select(0);
		}
		lowResolutionDurationSettingsText.setLayoutData(normalGridData);
		lowResolutionDurationSettingsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				configDialog.validateAllComponents();
				try {
					mainRepositoryConfig.setLowTimeDuration(convertDurationToMs(
							Long.parseLong(lowResolutionDurationSettingsText.getText()), lowResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});
		lowResolutionDurationSettingsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					mainRepositoryConfig.setLowTimeDuration(convertDurationToMs(
							Long.parseLong(lowResolutionDurationSettingsText.getText()), lowResolutionDurationSettingsCombo));
				} catch (NumberFormatException nfe) {
					// not a number, keep the previous duration
				}
			}
		});
		infiniteLowResDuration = new Button(settingsGroup, SWT.CHECK);

		infiniteLowResDuration.setText("Data in low resolution will never be purged from the repository");
		infiniteLowResDuration.setToolTipText("If box is unchecked data older than specified in low duration will be purged from repository");

		if (mainRepositoryConfig != null) {
			// The checkbox mirrors a negative low duration. Without a config it stays unchecked.
			infiniteLowResDuration.setSelection(mainRepositoryConfig.getLowTimeDuration() < 0);
		}
		infiniteLowResDuration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (infiniteLowResDuration.getSelection()) {
					mainRepositoryConfig.setLowTimeDuration(-1);
					// The config already holds -1 at this point. Setting the text fires the modify
					// listener, and "-" fails to parse there, so the -1 is kept.
					lowResolutionDurationSettingsText.setText("-");
				} else {
					// Setting the text fires the modify listener, which stores the new duration
					// using the unit selected in the combo at that moment. Index 3 is "Years" in
					// the order set by initDurationCombo.
					lowResolutionDurationSettingsText.setText(Long.toString(1));
					lowResolutionDurationSettingsCombo.select(3);
				}				
				configDialog.validateAllComponents();
				// Re-evaluates enabling so the low duration row follows the checkbox state.
				updateDiskspaceLabels();
			}
		});

		// ====================== disk space estimation frame =====================
		Group estCompFrame = new Group(parent, SWT.SHADOW_ETCHED_IN);
		estCompFrame.setText("Storage Memory Usage Estimation");

		// Six columns: label, number, unit, "will consume", value, unit. The DBMS row is 2 + 1 +
		// 3, the measure row is 1 + 1 + 4, and the sum row is 5 + 1.
		GridLayout diskSpaceCompLayout = new GridLayout(6, false);
		diskSpaceCompLayout.marginHeight = 8;
		diskSpaceCompLayout.marginWidth = 8;
		diskSpaceCompLayout.verticalSpacing = 8;
		diskSpaceCompLayout.horizontalSpacing = 8;
		estCompFrame.setLayout(diskSpaceCompLayout);
		estCompFrame.setLayoutData(new GridData(GridData.FILL_BOTH));

		selectDbmsCalculationLabel = new Label(estCompFrame, SWT.NONE);
		selectDbmsCalculationLabel.setText("DBMS for usage calculation:");
		selectDbmsCalculationLabel.setLayoutData(twoHorizonalSpanGridData);

		selectDbmsCalculationCombo = new Combo(estCompFrame, SWT.READ_ONLY);
		// Items follow the enum declaration order.
		for (RepositoryConfig.DBMS curDbms : RepositoryConfig.DBMS.values()) {
			selectDbmsCalculationCombo.add(curDbms.toString());
		}
		// The stored DBMS is preselected only while a server is connected. Otherwise the first
		// enum constant is shown. On a read-only combo, setText selects the matching item.
		if (serverIsConnected && mainRepositoryConfig != null) {
			selectDbmsCalculationCombo.setText(mainRepositoryConfig.getDBMS().toString());
		} else {
			selectDbmsCalculationCombo.select(0);
		}
		// The shared listener recalculates the estimate when the DBMS changes.
		selectDbmsCalculationCombo.addSelectionListener(updateDiskspaceValuesSelectionListener);

		new Label(estCompFrame, SWT.NONE).setLayoutData(threeHorizonalSpanGridData);

		measureCountLabel = new Label(estCompFrame, SWT.NONE);
		measureCountLabel.setText("Measure Count:");

		measureCountText = new Text(estCompFrame, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		measureCountText.setText(Long.toString(lastCurrentMeasureCount));
		measureCountText.setLayoutData(normalGridData);
		measureCountText.addModifyListener(updateDiskspaceValuesModifyListener);

		measureCountCurrentLabel = new Label(estCompFrame, SWT.NONE);
		// "##" prints the count as a whole number without grouping. The trailing spaces reserve
		// width for larger counts.
		measureCountCurrentLabel
				.setText(TextUtils.merge("(Current Measure Count: {0,number,##})",
						new Object[] { Long.valueOf(lastCurrentMeasureCount) }) + "          ");
		measureCountCurrentLabel.setLayoutData(fourHorizonalSpanGridData);

		highResolutionDurationLabel = new Label(estCompFrame, SWT.NONE);
		highResolutionDurationLabel.setText("High Resolution Duration:");

		highResolutionDurationText = new Text(estCompFrame, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		// The estimation defaults are 2 Weeks for high, 2 Months for medium and 1 Years for low,
		// independent of the stored settings.
		highResolutionDurationText.setText("2");
		highResolutionDurationText.setLayoutData(normalGridData);
		highResolutionDurationText.addModifyListener(updateDiskspaceValuesModifyListener);

		highResolutionDurationCombo = new Combo(estCompFrame, SWT.READ_ONLY);
		initDurationCombo(highResolutionDurationCombo);
		highResolutionDurationCombo.select(1);
		highResolutionDurationCombo.addSelectionListener(updateDiskspaceValuesSelectionListener);

		highResolutionDurationWillConsumeLabel = new Label(estCompFrame, SWT.NONE);
		highResolutionDurationWillConsumeLabel.setText("will consume");

		highResolutionDurationGBLabel = new Label(estCompFrame, SWT.RIGHT);
		highResolutionDurationGBLabel.setText(zero);

		highResolutionDurationUnitLabel = new Label(estCompFrame, SWT.NONE);
		highResolutionDurationUnitLabel.setText("GB");

		midResolutionDurationLabel = new Label(estCompFrame, SWT.NONE);
		midResolutionDurationLabel.setText("Medium Resolution Duration:");

		midResolutionDurationText = new Text(estCompFrame, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		midResolutionDurationText.setText("2");
		midResolutionDurationText.setLayoutData(normalGridData);
		midResolutionDurationText.addModifyListener(updateDiskspaceValuesModifyListener);

		midResolutionDurationCombo = new Combo(estCompFrame, SWT.READ_ONLY);
		initDurationCombo(midResolutionDurationCombo);
		midResolutionDurationCombo.select(2);
		midResolutionDurationCombo.addSelectionListener(updateDiskspaceValuesSelectionListener);

		midResolutionDurationWillConsumeLabel = new Label(estCompFrame, SWT.NONE);
		midResolutionDurationWillConsumeLabel.setText("will consume");

		midResolutionDurationGBLabel = new Label(estCompFrame, SWT.RIGHT);
		midResolutionDurationGBLabel.setText(zero);

		midResolutionDurationUnitLabel = new Label(estCompFrame, SWT.NONE);
		midResolutionDurationUnitLabel.setText("GB");

		lowResolutionDurationLabel = new Label(estCompFrame, SWT.NONE);
		lowResolutionDurationLabel.setText("Low Resolution Duration:");

		lowResolutionDurationText = new Text(estCompFrame, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
		lowResolutionDurationText.setText("1");
		lowResolutionDurationText.setLayoutData(normalGridData);
		lowResolutionDurationText.addModifyListener(updateDiskspaceValuesModifyListener);

		lowResolutionDurationCombo = new Combo(estCompFrame, SWT.READ_ONLY);
		initDurationCombo(lowResolutionDurationCombo);
		lowResolutionDurationCombo.select(3);
		lowResolutionDurationCombo.addSelectionListener(updateDiskspaceValuesSelectionListener);

		lowResolutionDurationWillConsumeLabel = new Label(estCompFrame, SWT.NONE);
		lowResolutionDurationWillConsumeLabel.setText("will consume");

		lowResolutionDurationGBLabel = new Label(estCompFrame, SWT.RIGHT);
		lowResolutionDurationGBLabel.setText(zero);

		lowResolutionDurationUnitLabel = new Label(estCompFrame, SWT.NONE);
		lowResolutionDurationUnitLabel.setText("GB");

		sumResolutionDurationGBLabel = new Label(estCompFrame, SWT.RIGHT);
		// This label spans five columns and is right-aligned, so it gets more padding to keep room
		// for the largest value.
		sumResolutionDurationGBLabel.setText("                                                  " + zero);
		sumResolutionDurationGBLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		sumResolutionDurationGBLabel.setLayoutData(fiveHorizonalSpanRightGridData);

		sumResolutionDurationUnitLabel = new Label(estCompFrame, SWT.NONE);
		sumResolutionDurationUnitLabel.setText("GB");
		sumResolutionDurationUnitLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		
		// Must run after every widget exists, since updateDiskspaceLabels touches all of them.
		updateDiskspaceLabels();
	}
	
	/**
	 * The item order fixes the indexes used by every select call in this class: 0 Days, 1 Weeks, 2
	 * Months, 3 Years. Reordering or inserting items changes what those calls and
	 * getSelectionForValue select.
	 */
	private void initDurationCombo(final Combo combo) {
		combo.add("Days");
		combo.add("Weeks");
		combo.add("Months");
		combo.add("Years");
	}
	
	/**
	 * Every widget is enabled only when the component is enabled and a server is connected. The
	 * low duration settings are also disabled while data is kept forever.
	 */
	private void updateDiskspaceLabels() {
		selectDbmsCalculationLabel.setEnabled(isEnabled && serverIsConnected);
		selectDbmsCalculationCombo.setEnabled(isEnabled && serverIsConnected);

		measureCountLabel.setEnabled(isEnabled && serverIsConnected);
		measureCountText.setEnabled(isEnabled && serverIsConnected);
		measureCountCurrentLabel.setEnabled(isEnabled && serverIsConnected);

		highResolutionDurationLabel.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationText.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationCombo.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationWillConsumeLabel.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationGBLabel.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationUnitLabel.setEnabled(isEnabled && serverIsConnected);

		midResolutionDurationLabel.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationText.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationCombo.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationWillConsumeLabel.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationGBLabel.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationUnitLabel.setEnabled(isEnabled && serverIsConnected);

		lowResolutionDurationLabel.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationText.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationCombo.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationWillConsumeLabel.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationGBLabel.setEnabled(isEnabled && serverIsConnected);
		lowResolutionDurationUnitLabel.setEnabled(isEnabled && serverIsConnected);

		sumResolutionDurationGBLabel.setEnabled(isEnabled && serverIsConnected);
		sumResolutionDurationUnitLabel.setEnabled(isEnabled && serverIsConnected);
		
		highResolutionDurationSettingsLabel.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationSettingsText.setEnabled(isEnabled && serverIsConnected);
		highResolutionDurationSettingsCombo.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationSettingsLabel.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationSettingsText.setEnabled(isEnabled && serverIsConnected);
		midResolutionDurationSettingsCombo.setEnabled(isEnabled && serverIsConnected);
		// While "never purged" is checked, the "-" in the low duration field cannot be edited.
		lowResolutionDurationSettingsLabel.setEnabled(isEnabled && serverIsConnected && !infiniteLowResDuration.getSelection());
		lowResolutionDurationSettingsText.setEnabled(isEnabled && serverIsConnected && !infiniteLowResDuration.getSelection());
		lowResolutionDurationSettingsCombo.setEnabled(isEnabled && serverIsConnected && !infiniteLowResDuration.getSelection());
		infiniteLowResDuration.setEnabled(isEnabled && serverIsConnected);
	}
	
}
