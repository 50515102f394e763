/*
 * Builds an SWT settings panel that edits a PurePathViewConfiguration in place. createControl
 * stacks four groups in a one-column grid: General, Rulers, Mapping and Hierarchy. Each group is
 * filled from the configuration's current values. Every combo, checkbox and spinner writes
 * straight back into the shared config object from its listener or Property callback, so there is
 * no separate apply step. The only widget state kept in fields is the cell-height label and
 * spinner, which the cell-mapping checkbox enables and disables.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.DisplayValue;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.HierarchyRenderType;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.MappingType;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.ValueRenderSet;
import com.dynatrace.diagnostics.sdk.ui.utils.Property;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class PurePathViewConfigurationComponent {

	/**
	 * Shared with whatever reads the configuration; every control below writes its changes
	 * directly into this object.
	 */
	private PurePathViewConfiguration config;
	/**
	 * Assigned by createMappingConfiguration and null until that method has run; the cell-mapping
	 * checkbox callback toggles its enabled state.
	 */
	private Spinner cellHeight;
	private Label cellHeightLabel;

	public PurePathViewConfigurationComponent(PurePathViewConfiguration config) {
		this.config = config;
	}

	/**
	 * The label is created without layout data, so each caller sets its own to fit the parent's
	 * layout.
	 */
	public static Label createLabel(Composite parent, final String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	/**
	 * The groups are added in call order, so this order is their top-to-bottom order in the panel.
	 * Zero margins let the groups line up with the parent's edges, and the 5 px vertical spacing
	 * separates them.
	 */
	public Composite createControl(final Composite parent, final int style) {
		Composite content = new Composite(parent, style);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 5;
		content.setLayout(layout);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createGeneralConfiguration(content);
		createRulerConfiguration(content);
		createMappingConfiguration(content);
		createHierarchyRendererConfiguration(content);

		return content;
	}

	/**
	 * Two equal columns give one row per setting, with a label on the left and its control on the
	 * right. Each helper called here adds exactly two children, which keeps that pairing intact.
	 */
	private void createGeneralConfiguration(Composite parent) {
		Group general = new Group(parent, SWT.NONE);
		general.setText("General");
		general.setLayout(new GridLayout(2, true));
		general.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		createRendererSetConfiguration(general);

		createDisplayValueConfiguration(general);

		createLegendConfiguration(general);
	}

	private void createDisplayValueConfiguration(Composite parent) {
		Label label = createLabel(parent, "Display Value");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Combo valueSelector = new Combo(parent, SWT.READ_ONLY);
		// Only these six values are offered. An entry's array index is also its combo index, which
		// is how the listener maps a selection back to a DisplayValue.
		final DisplayValue[] supported = new DisplayValue[] { DisplayValue.API,
				DisplayValue.Exec, DisplayValue.ExecCPU, DisplayValue.Sync,
				DisplayValue.Wait, DisplayValue.Suspension };

		String[] values = new String[supported.length];
		// Defaults to the first entry. If the config holds a value outside this list, the combo
		// shows API but the config is not changed until the user picks an entry.
		int selected = 0;
		for (int i = 0; i < supported.length; i++) {
			values[i] = supported[i].getLocalizedString();
			if (supported[i] == config.getDisplayValue()) {
				selected = i;
			}
		}

		valueSelector.setItems(values);
		valueSelector.select(selected);
		valueSelector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selected = valueSelector.getSelectionIndex();
				config.setDisplayValue(supported[selected]);
			}
		});
	}

	private void createLegendConfiguration(Composite parent) {
		Label label = createLabel(parent, "Show Legend");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// The checkbox text is empty because the label in the left column already names the
		// setting.
		UiUtils.createCheckbox(parent, "", new Property<Boolean>() {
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

	private void createRulerConfiguration(Composite parent) {
		Group rulers = new Group(parent, SWT.NONE);
		rulers.setText("Rulers");
		rulers.setLayout(new GridLayout(2, true));
		rulers.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Each checkbox is bound to one boolean of the config through a Property adapter with
		// matching get and set.
		Button vertical = UiUtils.createCheckbox(rulers, "Vertical",
				new Property<Boolean>() {
					@Override
					public Boolean get() {
						return config.isVerticalRulerVisible();
					}
					@Override
					public void set(Boolean value) {
						config.setVerticalRulerVisible(value);
					}
				});
		vertical.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button horizontal = UiUtils.createCheckbox(rulers, "Horizontal",
				new Property<Boolean>() {
					@Override
					public Boolean get() {
						return config.isHorizontalRulerVisible();
					}
					@Override
					public void set(Boolean value) {
						config.setHorizontalRulerVisible(value);
					}
				});
		horizontal
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Created disabled, so it shows the current horizontal-ruler value but cannot be changed
		// from this panel.
		horizontal.setEnabled(false);

		Button synchronize = UiUtils.createCheckbox(rulers, "Synchronize",
				new Property<Boolean>() {
					@Override
					public Boolean get() {
						return config.isHorizontalRulerVisible();
					}
					@Override
					public void set(Boolean value) {
						config.setHorizontalRulerVisible(value);
					}
				});
		synchronize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		synchronize.setEnabled(false);
	}

	private void createMappingConfiguration(Composite parent) {
		Group mapping = new Group(parent, SWT.NONE);
		mapping.setText("Mapping");
		mapping.setLayout(new GridLayout(2, true));
		mapping.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// use aggregation checkbox and min height config
		Composite cellArea = UiUtils.createComposite(mapping, SWT.NONE, 4,
				true, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		((GridData) cellArea.getLayoutData()).horizontalSpan = 2;
		// cellArea has four equal columns and spans both columns of the Mapping group. The
		// checkbox takes two of those columns, and the height label and spinner take one each. The
		// cast above relies on UiUtils giving cellArea GridData.
		Button useCell = UiUtils.createCheckbox(cellArea,
				"Use Cell Mapping:", new Property<Boolean>() {
					@Override
					public Boolean get() {
						return config.useCellMapping();
					}
					@Override
					public void set(Boolean value) {
						// Besides storing the flag, this keeps the height label and spinner
						// enabled only while cell mapping is on. The null checks cover calls made
						// before those two fields are assigned below.
						config.setUseCellMapping(value);
						if (cellHeight != null)
							cellHeight.setEnabled(value);
						if (cellHeightLabel != null)
							cellHeightLabel.setEnabled(value);
					}
				});
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		layoutData.horizontalSpan = 2;
		useCell.setLayoutData(layoutData);

		cellHeightLabel = createLabel(cellArea, "Cell Height"
				+ " [px]:");
		// The initial enabled state is read from the config here rather than left to the checkbox
		// callback.
		cellHeightLabel.setEnabled(config.useCellMapping());
		cellHeight = new Spinner(cellArea, SWT.BORDER);
		// Arguments in order: selection, minimum 2, maximum 1000, no decimal digits, step 1, page
		// step 5. For example, a stored height of 12 starts the spinner at 12.
		cellHeight.setValues(config.getMinCellHeight(), 2, 1000, 0, 1, 5);
		cellHeight.setEnabled(config.useCellMapping());
		cellHeight.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Written on every spinner change, so the config follows the spinner value without
				// a separate save.
				config.setMinCellHeight(cellHeight.getSelection());
			}
		});

		// mapping type
		Label label = createLabel(mapping, "Mapping Type:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Combo mappingSelector = new Combo(mapping, SWT.READ_ONLY);

		// Items follow MappingType.values() order, so a combo index equals the enum ordinal. Both
		// the select call and the listener depend on this: ordinal 1 selects the second item, and
		// index 1 maps back to values()[1].
		String[] typeStrings = new String[MappingType.values().length];
		for (int i = 0; i < typeStrings.length; i++) {
			typeStrings[i] = MappingType.values()[i].toString();
		}

		mappingSelector.setItems(typeStrings);
		mappingSelector.select(config.getMappingType().ordinal());
		mappingSelector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selected = mappingSelector.getSelectionIndex();
				config.setMappingType(MappingType.values()[selected]);
			}
		});
	}

	private void createHierarchyRendererConfiguration(Composite parent) {
		Group hierarchy = new Group(parent, SWT.NONE);
		hierarchy.setText("Hierarchy");
		hierarchy.setLayout(new GridLayout(2, true));
		hierarchy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label label = createLabel(hierarchy, "Render Type:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Combo renderSelector = new Combo(hierarchy, SWT.READ_ONLY);

		// Uses the same ordinal-equals-index scheme as the mapping type combo.
		String[] typeStrings = new String[HierarchyRenderType.values().length];
		for (int i = 0; i < typeStrings.length; i++) {
			typeStrings[i] = HierarchyRenderType.values()[i].toString();
		}

		renderSelector.setItems(typeStrings);
		renderSelector.select(config.getHierarchyRendererType().ordinal());
		renderSelector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selected = renderSelector.getSelectionIndex();
				config.setHierarchyRendererType(HierarchyRenderType.values()[selected]);
			}
		});
	}

	private void createRendererSetConfiguration(Composite parent) {
		Label label = createLabel(parent, "Render Set");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Combo valueSelector = new Combo(parent, SWT.READ_ONLY);
		// Unlike the display value combo, this one offers every render set. The current set is
		// found by comparison, and index 0 is used if none matches.
		final ValueRenderSet[] supported = ValueRenderSet.values();

		String[] values = new String[supported.length];
		int selected = 0;
		for (int i = 0; i < supported.length; i++) {
			values[i] = supported[i].getLocalizedString();
			if (supported[i] == config.getValueRenderSet()) {
				selected = i;
			}
		}

		valueSelector.setItems(values);
		valueSelector.select(selected);
		valueSelector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selected = valueSelector.getSelectionIndex();
				config.setValueRenderSet(supported[selected]);
			}
		});
	}
}
