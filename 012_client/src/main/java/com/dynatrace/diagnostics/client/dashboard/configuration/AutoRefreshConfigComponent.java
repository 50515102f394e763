/*
 * Builds an SWT group that lets the user choose between manual refresh and automatic refresh every
 * N units, writing each change straight into the given AutoRefreshConfigInterface. The constructor
 * only stores the configuration. createControl must run before setEnabled, because it creates the
 * radio buttons, spinner and combo that every other method uses. setAutomatic keeps the radio
 * pair, the interval widgets and the configuration's enabled flag in step, and
 * updateRefreshSpinnerMinimum raises the spinner's lower bound while the unit is seconds.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.RefreshUnit;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.AutoRefreshConfigInterface;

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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;

/**
 * Auto refresh panel, that is used to edit the auto refresh properties.
 * 
 */
public class AutoRefreshConfigComponent {

	/**
	 * Labels are looked up by RefreshUnit ordinal, so their order must match the enum's
	 * declaration order; an enum with more than four constants would throw
	 * ArrayIndexOutOfBoundsException while the combo is filled.
	 */
	private static final String[] REFRESH_UNIT_NAMES = {"seconds", "minutes", "hours", "days"};
	/**
	 * Spinner lower bound while the unit is seconds, so the shortest automatic interval is 10
	 * seconds rather than 1.
	 */
	protected static final int MIN_REFRESH_TIME_SECONDS = 10;
	/**
	 * Spinner lower bound for every unit other than seconds, so 1 minute, 1 hour or 1 day is
	 * allowed.
	 */
	protected static final int MIN_REFRESH_TIME_DEFAULT = 1;
	
	private AutoRefreshConfigInterface autoRefreshConfig;
	private Button manualRadioButton, autoRadioButton;
	private Spinner refreshSpinner;
	private Combo refreshUnitCombo;
	
	/**
	 * Creates auto refresh panel to set auto refresh properties specified in <code>config</code>
	 * 
	 * @param config - The properties to edit.
	 */
	public AutoRefreshConfigComponent(AutoRefreshConfigInterface config) {
		
		this.autoRefreshConfig = config;
	}
	
	/**
	 * Shared by both radio listeners and by createControl, so the selected radio, the enabled
	 * state of the interval widgets and the configuration's flag always change together.
	 */
	private void setAutomatic(boolean enabled) {
		
		manualRadioButton.setSelection(!enabled);
		autoRadioButton.setSelection(enabled);
		refreshSpinner.setEnabled(enabled);
		refreshUnitCombo.setEnabled(enabled);
		
		autoRefreshConfig.setEnabled(enabled);
	}
	
	/**
	 * Creates the refresh group with the manual and automatic refresh controls.
	 * 
	 * @param parent - The parent composite.
	 * @return The created group.
	 */
	public Control createControl(Composite parent) {
		
		Group group = new Group(parent, 4);
		group.setText("Refresh");
		GridData groupLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		groupLayoutData.horizontalSpan = 2;		
		group.setLayoutData(groupLayoutData);
		group.setLayout(new GridLayout(3, false));
		
		createManualRefreshPanel(group); 
		createAutomaticRefreshPanel(group);  
		
		// Runs only after both panels exist, because setAutomatic touches all four widgets; it
		// also selects the right radio button from the stored flag.
		setAutomatic(autoRefreshConfig.isEnabled());
		
		return group;
	}


	private void createManualRefreshPanel(Composite parent) {
		
		manualRadioButton = new Button(parent, SWT.RADIO);
		manualRadioButton.setText("Manual");
		manualRadioButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				setAutomatic(false);
			}
		});
		GridData data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		data.horizontalSpan = 3;		
		manualRadioButton.setLayoutData(data);
	}

	private void createAutomaticRefreshPanel(Composite parent) {
		
		autoRadioButton = new Button(parent, SWT.RADIO);
		autoRadioButton.setText("Automatically every");
		
		refreshSpinner = new Spinner(parent, SWT.BORDER);
		// Temporary bound so the stored time can be shown; updateRefreshSpinnerMinimum sets the
		// real bound once the unit is known.
		refreshSpinner.setMinimum(1);
		// Set before the modify listener is attached, so showing the stored value does not write
		// it back.
		refreshSpinner.setSelection(autoRefreshConfig.getRefreshTime());
		refreshSpinner.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				
				// Fires on every text change, so the configuration follows each keystroke or arrow
				// click, not only a confirmed value.
				autoRefreshConfig.setRefreshTime(refreshSpinner.getSelection());
			}
		});
		
		refreshUnitCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		refreshUnitCombo.addSelectionListener(new SelectionAdapter() {
		
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				// Maps the combo index back to the enum; this works because the loop below inserts
				// each unit at its own ordinal position.
				RefreshUnit newUnit = RefreshUnit.values()[refreshUnitCombo.getSelectionIndex()];
				autoRefreshConfig.setUnit(newUnit);
				
				// Switching from minutes to seconds raises the minimum from 1 to 10, and switching
				// back lowers it again.
				updateRefreshSpinnerMinimum();
			}
		});
		
		for (RefreshUnit unit : RefreshUnit.values()) {
			
			int i = unit.ordinal();
			refreshUnitCombo.add(REFRESH_UNIT_NAMES[i], i);
		}		
		RefreshUnit selectedUnit = autoRefreshConfig.getUnit();
		// A programmatic select sends no selection event, so the listener above does not run here
		// and the minimum is set explicitly on the next line.
		refreshUnitCombo.select(selectedUnit.ordinal());

		updateRefreshSpinnerMinimum();
		
		autoRadioButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				setAutomatic(true);
			}
		});
	}

	/**
	 * Reads the unit from the combo rather than from the configuration, so it must run after the
	 * combo has a selection.
	 */
	private void updateRefreshSpinnerMinimum() {
		
		int selectionIndex = refreshUnitCombo.getSelectionIndex();
		if (selectionIndex == RefreshUnit.SECONDS.ordinal()) {
			refreshSpinner.setMinimum(MIN_REFRESH_TIME_SECONDS);
		} else {
			refreshSpinner.setMinimum(MIN_REFRESH_TIME_DEFAULT);
		}
	}
	
	/**
	 * Enables or disables all controls of this component.
	 * 
	 * @param enabled - <code>true</code> to enable the controls.
	 */
	public void setEnabled(boolean enabled) {
		
		// Re-enabling restores the interval widgets only if automatic refresh is on, so a manual
		// setting keeps them greyed out.
		if (enabled) {
			
			manualRadioButton.setEnabled(true);
			autoRadioButton.setEnabled(true);
			refreshSpinner.setEnabled(autoRefreshConfig.isEnabled());
			refreshUnitCombo.setEnabled(autoRefreshConfig.isEnabled());
			
		} else {
			
			manualRadioButton.setEnabled(false);
			autoRadioButton.setEnabled(false);
			refreshSpinner.setEnabled(false);
			refreshUnitCombo.setEnabled(false);
		}
	}
}
