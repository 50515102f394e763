/*
 * Builds the SWT controls that edit the axis settings of one ChartConfiguration, and every widget
 * listener writes its change straight into that object, with no separate apply step. createControl
 * lays out a visibility group, then a titles group and a y-axis group; the y-axis group holds a
 * log-scale checkbox, a pin checkbox, upper and lower bound fields and an alignment slider. The
 * bound fields are kept as instance fields because one shared modify listener rereads both of them
 * through validateBounds whenever either changes. Pinning the axis also switches every series to a
 * fixed scale and remembers each old scale so that unpinning can restore it.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration.ChartBounds;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AxisSettingsComponent {

	private ChartConfiguration chartConfiguration;
	/**
	 * Set only by createPinYConfigArea, so both bound fields stay null until createControl has
	 * run, and validateBounds checks for that.
	 */
	private Text upperBoundText;
	private Text lowerBoundText;

	public AxisSettingsComponent(ChartConfiguration chartConfiguration) {
		this.chartConfiguration = chartConfiguration;
	}

	/**
	 * Grabs space in both directions of the parent's grid, puts the visibility group above the
	 * title and y-axis groups, and returns the composite; a second call would make the bound
	 * fields point at the second call's widgets.
	 */
	public Composite createControl(Composite parent){
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		main.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		
		createVisibilityGroup(main, chartConfiguration);
		createAxisTabContent(main, chartConfiguration); 
		
		return main;
	}
	
	private void createVisibilityGroup(Composite main,
			final ChartConfiguration chartConfiguration) {
	
		Group group = new Group(main, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setLayout(new GridLayout(1, false));
		group.setText("Axis Visibility");

		Composite component = UiUtils.createComposite(group, SWT.NONE, 1, 8, 8,
					8, 8, 1);

		Button showXAxis = new Button(component, SWT.CHECK);
		showXAxis.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));		
		showXAxis.setText("Show X-Axis");
		showXAxis.setSelection(chartConfiguration.isShowXAxis());
		showXAxis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chartConfiguration.setShowXAxis(((Button)e.widget).getSelection());
			}
		});
		
		Button showYAxis = new Button(component, SWT.CHECK);
		showYAxis.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));	
		showYAxis.setText("Show Y-Axis");
		showYAxis.setSelection(chartConfiguration.isShowYAxis());
		showYAxis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chartConfiguration.setShowYAxis(((Button)e.widget).getSelection());
			}
		});
	}



	/**
	 * Stacks two groups in one column: the titles group uses a two-column inner grid for its label
	 * and field pairs, and the y-axis group uses a one-column inner grid.
	 */
	private Composite createAxisTabContent(Composite parent, final ChartConfiguration chartConfiguration) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().create());
		composite.setLayoutData(GridDataFactory.fillDefaults().create());

		Group chartGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		chartGroup.setText("Axis Title");
		GridLayout layout = new GridLayout();
		chartGroup.setLayout(layout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL);
		chartGroup.setLayoutData(gridData);
		Composite component = UiUtils.createComposite(chartGroup, SWT.NONE, 2, false, 8, 8, 8,
			8, 1);
		
		Group pinYGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		pinYGroup.setText("Y-Axis Properties");
		pinYGroup.setLayout(layout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL);
		pinYGroup.setLayoutData(gridData);
		Composite pinYcomponent = UiUtils.createComposite(pinYGroup, SWT.NONE, 1, false, 8, 8, 8, 8, 1);
			
		createChartConfigArea(component, chartConfiguration);
		createPinYConfigArea(pinYcomponent, chartConfiguration);
		return composite;
	}

	private void createPinYConfigArea(Composite pinYGroup,
			final ChartConfiguration chartConfiguration) {
	
		// Unset bounds start as empty text rather than a number, so the fields show blank instead
		// of a default.
		ChartBounds yBounds = chartConfiguration.getYBounds();
		String lowerBound = yBounds.isLowerBoundSet() ? String.valueOf(yBounds.getLowerBound()) : "";
		String upperBound = yBounds.isUpperBoundSet() ? String.valueOf(yBounds.getUpperBound()) : "";

		
		Button button = new Button(pinYGroup, SWT.CHECK);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.setText("Logarithmic Y-Axis");
		button.setToolTipText("Replaces number axis with logarithmic axis.");
		button.setSelection(chartConfiguration.isLogXAxis());
		// This second setLayoutData replaces the GridData set a few lines above and makes the
		// checkbox span two columns.
		button.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				chartConfiguration.setLogXAxis(((Button)e.widget).getSelection());
			}
		});
		
		
		
		// Toggles only the enabled flag of the y bounds; the bound values are written by the text
		// fields' listener whether or not this box is checked.
		final Button check = new Button(pinYGroup, SWT.CHECK);
		check.setText("Pin Axis");
		check.setSelection(yBounds.isEnabled());
		check.setToolTipText("Pin Axis to specified lower/upper bound values.\n(Disables auto-scaling for all series)");
		check.addSelectionListener(new SelectionAdapter() {
			
			// Holds the saved autoscale flag and scale for each series, filled on pinning and read
			// on unpinning; it lives only as long as this listener, so if the box was already
			// checked when the page opened, nothing is saved and unchecking it leaves the series
			// unchanged.
			private Map<ChartSourceConfiguration,Pair> scaleSettings = new HashMap<ChartSourceConfiguration,Pair>();
			
			class Pair{
				boolean autoscale;
				Scale scale;
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked means pinning: each series, in position order, has its state saved and
				// is then forced to no autoscale and the power-0 scale. Unchecked means restoring:
				// only series with a saved entry are reset, so a series added after pinning keeps
				// its own values.
				boolean disableAutoScale = ((Button)e.widget).getSelection();
					List<ChartSourceConfiguration> chartSourceConfigurations = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();
					if(disableAutoScale){
						for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
							// save data
							Pair pair = new Pair();
							pair.autoscale = chartSourceConfiguration.isAutoscale();
							pair.scale = chartSourceConfiguration.getScale();
							scaleSettings.put(chartSourceConfiguration, pair);
						
							chartSourceConfiguration.setAutoscale(false);
							chartSourceConfiguration.setScale(Scales.getScaleForPower(0));
						}
					}else{
						for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
							Pair setting = scaleSettings.get(chartSourceConfiguration);
							if(setting != null){
								// restore data
								chartSourceConfiguration.setAutoscale(setting.autoscale);
								chartSourceConfiguration.setScale(setting.scale);
							}
						}
					}
					
				// The enabled flag is set only after the series loop and is read from the checkbox
				// itself.
				ChartBounds yBounds = chartConfiguration.getYBounds();
				yBounds.setEnabled(check.getSelection());
			}
		});
		check.setLayoutData(GridDataFactory.swtDefaults()
				.span(2, 1).create());
		
		
		// Any edit in either field rereads both texts and overwrites both stored bounds, so an
		// empty or non-numeric field is stored as NaN; for example, upper "100" with an empty
		// lower stores lower NaN and upper 100.0.
		ModifyListener modifyListener = new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				double[] bounds = validateBounds();
				ChartBounds yBounds = chartConfiguration.getYBounds();
				yBounds.setLowerBound(bounds[0]);
				yBounds.setUpperBound(bounds[1]);
			}
		};

		
		Composite composite = new Composite(pinYGroup, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().indent(16, -1).create());
		
		upperBoundText = createInputRow(composite, "Upper Bound", upperBound, modifyListener, "Set upper bound of y-axis.", true);
		upperBoundText.setTextLimit(18);
		// Replaces the fill-horizontal GridData from createInputRow with a fixed 75-pixel width
		// hint.
		upperBoundText.setLayoutData(GridDataFactory.fillDefaults().hint(75, -1).create());
		
		lowerBoundText = createInputRow(composite, "Lower Bound", lowerBound, modifyListener, "Set lower bound of y-axis.", true);
		lowerBoundText.setTextLimit(18);
		lowerBoundText.setLayoutData(GridDataFactory.fillDefaults().hint(75, -1).create());

		Label spacer = new Label(pinYGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
 		spacer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.create());
		
		
		Composite alignmentComposite = new Composite(pinYGroup, SWT.NONE);
		alignmentComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
		
		Label label = new Label(alignmentComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText("Alignment:");
		// A read-only mirror of the slider value: it is set from the slider once here and again on
		// every slider move.
		Text text = new Text(alignmentComposite, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
		text.setLayoutData(GridDataFactory.fillDefaults().hint(20, -1).align(SWT.FILL, SWT.CENTER).create());
		text.setEditable(false);
		text.setTextLimit(5);
		Label pxLabel = new Label(alignmentComposite, SWT.NONE);
		pxLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		pxLabel.setText("px");
		
		final org.eclipse.swt.widgets.Scale scale = new org.eclipse.swt.widgets.Scale(alignmentComposite, SWT.HORIZONTAL);
		scale.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The slider runs from the SWT default minimum of 0 up to 200 pixels in steps of 1, and it
		// starts at the stored alignment.
		scale.setMaximum(200);
		scale.setIncrement(1);
		scale.setSelection(chartConfiguration.getYAxisAlignment());
		text.setText(String.valueOf(scale.getSelection()));
		scale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				text.setText(String.valueOf(scale.getSelection()));
				chartConfiguration.setYAxisAlignment(scale.getSelection());
			}
		});
		
	}

	/**
	 * Returns {lower, upper}; a field that fails to parse, including an empty one, gives NaN, and
	 * while either field is still null both entries stay 0.0. For example, lower "-5" and upper
	 * "abc" give {-5.0, NaN}.
	 */
	private double[] validateBounds() {
		double[] bounds = new double[2];
		if(lowerBoundText != null && upperBoundText != null){
			String lowerText = lowerBoundText.getText();
			String upperText = upperBoundText.getText();
			
			try{
				bounds[0] = Double.parseDouble(lowerText);
			}catch (NumberFormatException e) {
				bounds[0] = Double.NaN;
			}
			
			try{
				bounds[1] = Double.parseDouble(upperText);
			}catch (NumberFormatException e) {
				bounds[1] = Double.NaN;
			}
		}
		
		return bounds;
	}

	private void createChartConfigArea(Composite configArea,
			final ChartConfiguration chartConfiguration) {
		
		Button showTitles =  new Button(configArea, SWT.CHECK);
 		showTitles.setLayoutData(GridDataFactory.fillDefaults()
				.span(2, 1).create());
		showTitles.setText("Show Axis Titles");
		showTitles.setToolTipText("Show axis titles. If no y-axis title is entered chart displays series unit if possible.");
		// One box stands for both titles: it starts checked only when both the x and y titles are
		// shown, and toggling it sets both flags to the same value.
		showTitles.setSelection(chartConfiguration.isShowXAxisTitle() && chartConfiguration.isShowYAxisTitle() );
 		showTitles.addSelectionListener(new SelectionAdapter() {
 			@Override
 			public void widgetSelected(SelectionEvent e) {
 				boolean selection = ((Button) e.widget).getSelection();
				chartConfiguration.setShowYAxisTitle(selection);
 				chartConfiguration.setShowXAxisTitle(selection);
 			}
 		});
 				     
	     
	        
		// Each keystroke writes the field's full text into the configuration at once.
		Text xAxisField = createInputRow(configArea, "X-Axis Title: ", chartConfiguration.getXAxisTitle(),
					new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							chartConfiguration.setXAxisTitle(((Text)e.getSource()).getText());
						}
					}, "This text is shown as axis designator in " +
						"the chart (optional).", false);
		xAxisField.setTextLimit(50);
		
		Text yAxisField = createInputRow(configArea, "Y-Axis Title: ", chartConfiguration.getYAxisTitle(),
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						chartConfiguration.setYAxisTitle(((Text)e.getSource()).getText());
					}
				}, "This text is shown as axis designator in " +
						"the chart (optional).", false);
		yAxisField.setTextLimit(50);
		
		// fixed width for both title text fields
		GridData gridData = new GridData();
		// The fixed 210-pixel width replaces the fill layout from createInputRow; each field gets
		// its own GridData because SWT layout data must not be shared between controls.
		gridData.widthHint = 210;
		xAxisField.setLayoutData(gridData);
		gridData = new GridData();
		gridData.widthHint = 210;
		yAxisField.setLayoutData(gridData);
		
	}
	
	/**
	 * Adds a label and then a text field; the callers pass two-column grids, so the pair sits on
	 * one row. A null default becomes empty text, numeric fields are right-aligned, and the
	 * listener is attached only after the initial text is set, so filling the field does not fire
	 * it.
	 */
	private Text createInputRow(Composite composite, String labelText,
			String defaultText, ModifyListener modifyListener, String hintText, boolean isNumerical) {

		Label label = new Label(composite, SWT.NONE);
		label.setText(labelText);

		Text text = new Text(composite,
				SWT.BORDER | (isNumerical ? SWT.RIGHT : SWT.NONE) );
		if (defaultText == null) {
			defaultText = "";
		}
		text.setText(defaultText);
		text.setToolTipText(hintText);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(gridData);
		if (modifyListener != null) {
			text.addModifyListener(modifyListener);
		}
		return text;
	}
	 
}
