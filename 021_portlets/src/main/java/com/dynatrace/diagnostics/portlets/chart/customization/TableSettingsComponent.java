/*
 * Reuses TableConfigurationComponent's table settings and adds an "Options" group under them. The
 * group holds one checkbox bound to the portlet config's show-absolute-values flag. The box reads
 * the flag when it is built and writes it back on every toggle.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;

import java.util.Arrays;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class TableSettingsComponent extends TableConfigurationComponent {

	private ChartPortletConfig config;

	/**
	 * The first constructor requires the data model config to be a ChartDataModelConfig, and takes the
	 * measure table configuration from it; the second edits the given table configuration.
	 */
	public TableSettingsComponent(ChartPortletConfig config, ContextHelpAreaComponent help) {
		// The single measure table configuration is wrapped in a one-element, fixed-size list for
		// the superclass.
		super(Arrays.asList(config.getDataModelConfig().getMeasureTableConfiguration()), help);
		this.config = config;
	}

	public TableSettingsComponent(ChartPortletConfig config, TableConfiguration<?> table, ContextHelpAreaComponent help) {
		super(table, help);
		this.config = config;
	}

	@Override
	public Composite createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Zero margins keep the superclass content flush with the container's edges.
		container.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());

		// The superclass control is built first, so the Options group always appears below it.
		super.createControl(container);

		Composite content = new Composite(container, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Group group = new Group(content, SWT.NONE);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		group.setLayout(new GridLayout(1, false));
		group.setText("Options");

		final Button button = new Button(group, SWT.CHECK);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.setText("Show absolute values for avg/min/max/sum columns");
		button.setSelection(config.isShowAbsoluteValues());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each toggle writes to the config at once. Nothing buffers the change or rolls it
				// back.
				config.setShowAbsoluteValues(button.getSelection());
			}
		});

		return container;
	}

}
