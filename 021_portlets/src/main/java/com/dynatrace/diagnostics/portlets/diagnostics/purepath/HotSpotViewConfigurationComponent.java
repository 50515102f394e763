/*
 * Builds the SWT settings panel for the hot spot view: a "General" group with three check boxes
 * and a "Display Value" group with one radio button per supported value. Every control reads its
 * first state from the PurePathViewConfiguration given to the constructor and writes straight back
 * into it. A click therefore changes that shared object at once, and nothing is kept to apply
 * later. The returned composite sets GridData, so its parent needs a GridLayout.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.DisplayValue;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.HierarchyRenderType;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.ValueRenderSet;
import com.dynatrace.diagnostics.sdk.ui.utils.Property;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class HotSpotViewConfigurationComponent {
	private PurePathViewConfiguration config;

	public HotSpotViewConfigurationComponent(PurePathViewConfiguration config) {
		this.config = config;
	}

	/**
	 * The group fills the parent's width and holds numCols columns of independent width, 10 pixels
	 * apart.
	 */
	private static Group createGroup(Composite parent, String text, int numCols) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(numCols, false);
		layout.horizontalSpacing = 10;
		group.setLayout(layout);
		return group;
	}

	private static Button createRadioButton(Composite parent, String text, boolean selected, SelectionListener listener) {
		Button radio = new Button(parent, SWT.RADIO);
		radio.setText(text);
		radio.setSelection(selected);
		radio.addSelectionListener(listener);
		return radio;
	}

	/**
	 * Stacks the general group above the display value group, with no outer margins and 5 pixels
	 * between them.
	 */
	public Composite createControl(Composite parent, int style) {
		Composite content = new Composite(parent, style);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 5;
		content.setLayout(layout);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		createGeneralConfiguration(content);
		createDisplayValueConfiguration(content);
		
		return content;
	}
	
	private void createGeneralConfiguration(Composite parent) {
		Group general = createGroup(parent, "General", 1);
		createLegendConfiguration(general);
		createColoringConfiguration(general);
		createHierarchyRendererConfiguration(general);
	}

	private Button createDisplayValueAction(Composite parent, final DisplayValue value) {
		// The radio starts selected when its value equals the configuration's current display
		// value.
		Button radio = createRadioButton(parent, value.getLocalizedString(), config.getDisplayValue() == value, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// we'll skip deselect
				if (!((Button)e.widget).getSelection()) return;
				config.setDisplayValue(value);
			}
		});
		return radio;
	}
	
	private void createDisplayValueConfiguration(Composite parent) {
		// Five columns for the five supported values put all the radio buttons on one row.
		Group displayValues = createGroup(parent, "Display Value", 5);
		
		DisplayValue[] supported = new DisplayValue[] {
				DisplayValue.Exec,
				DisplayValue.ExecCPU,
				DisplayValue.Sync,
				DisplayValue.Wait,
				DisplayValue.Suspension};
		
		for (DisplayValue value : supported) {
			createDisplayValueAction(displayValues, value);
		}
	}
	
	private void createLegendConfiguration(final Composite parent) {
		// The Property ties the check box to the legend flag of the shared configuration.
		UiUtils.createCheckbox(parent, "Show Legend", new Property<Boolean>() {
			@Override
			public Boolean get() {
				return config.isLegendVisible();
			}
			@Override
			public void set(Boolean value) {
				config.setLegendVisible(value); 
			}
		});
	}
	
	private void createColoringConfiguration(final Composite parent) {
		UiUtils.createCheckbox(parent, "Color by APIs", new Property<Boolean>() {
			@Override
			public Boolean get() {
				// Reported as checked exactly when the render set is APIColoring.
				return config.getValueRenderSet() == ValueRenderSet.APIColoring;
			}
			@Override
			public void set(Boolean value) {
				// Only checking the box writes a value; clearing it leaves the current render set
				// as it is.
				if (value) config.setValueRenderSet(ValueRenderSet.APIColoring);
			}
			
		});
	}
	
	private void createHierarchyRendererConfiguration(Composite parent) {
		UiUtils.createCheckbox(parent, "API Call Hierarchy", new Property<Boolean>() {
			@Override
			public Boolean get() {
				return config.getHierarchyRendererType() == HierarchyRenderType.APICallHierarchy;
			}
			@Override
			public void set(Boolean value) {
				// Both states write a renderer type: checked selects APICallHierarchy and
				// unchecked selects None.
				if (value) {
					config.setHierarchyRendererType(HierarchyRenderType.APICallHierarchy);
				} else {
					config.setHierarchyRendererType(HierarchyRenderType.None);
				}
			}
		});
	}
}
