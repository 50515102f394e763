/*
 * Builds an SWT group where the user either picks a chart resolution on a slider or ticks
 * automatic resolution, and writes each choice straight into the chart configuration held by the
 * portlet config. The resolutions offered depend on the timeframe found in the filter config, and
 * the list is reversed before its indices become slider positions. Slider position N always stands
 * for list entry N. The slider listener stores the entry under the thumb. The checkbox listener
 * stores the auto constant or the entry currently shown, and enables or greys out the slider row.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

/**
 * Settings component for the chart resolution.
 * 
 */
public class ResolutionSettingsComponent {

	/**
	 * The object both listeners mutate. It is read from the portlet's data model config once, in
	 * the constructor.
	 */
	private ChartConfiguration chartConfiguration;
	private ChartPortletConfig configuration;

	public ResolutionSettingsComponent(ChartPortletConfig configuration) {
		this.chartConfiguration = configuration.getDataModelConfig().getChartConfiguration();
		this.configuration = configuration;
	}

	/**
	 * Each call builds a new set of widgets, and every set writes into the same chart
	 * configuration.
	 */
	public Composite createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		main.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());

		addResolutionGroup(main, configuration, chartConfiguration);
		return main;
	}

	/**
	 * The chartConfiguration parameter shadows the field. The only caller passes the field itself.
	 */
	private void addResolutionGroup(Composite main, ChartPortletConfig configuraton, final ChartConfiguration chartConfiguration) {
		Group group = new Group(main, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setLayout(new GridLayout(1, false));
		group.setText("Chart Resolution");
		final Button autoresButton = new Button(group, SWT.CHECK);
		autoresButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		autoresButton.setText("Auto Resolution");
		autoresButton.setToolTipText("In automatic mode an appropriate resolution will be calculated from visible timeframe");
		// The box starts ticked only when the stored resolution is the very same object as the
		// auto constant, since == compares identity.
		autoresButton.setSelection(ChartResolutions.CHART_RESOLUTION_AUTO == chartConfiguration.getResolution());

		final Composite scaleCompo = new Composite(group, SWT.NONE);
		scaleCompo.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(true).create());
		scaleCompo.setLayoutData(GridDataFactory.fillDefaults().create());
		// Disabling the composite blocks input to its children. The recursive call at the end of
		// the method also makes them look disabled.
		scaleCompo.setEnabled(!autoresButton.getSelection());
		final Scale scale = new Scale(scaleCompo, SWT.HORIZONTAL);
		// The slider spans all three columns, so the Low, current-name and High labels in the next
		// row sit under its left end, centre and right end.
		scale.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

		Label low = new Label(scaleCompo, SWT.NONE);
		low.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		low.setText("Low");
		final Label res = new Label(scaleCompo, SWT.NONE);

		res.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		// set font style of the resolution label to be italic
		FontData fontData = res.getFont().getFontData()[0];
		fontData.setStyle(SWT.ITALIC);
		// An SWT Font holds an OS resource, so this italic copy must be disposed. The dispose
		// listener ties its lifetime to the label.
		final Font font = new Font(res.getDisplay(), fontData);
		res.setFont(font);
		res.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Guards against disposing a font that is already gone.
				if (!font.isDisposed()) {
					font.dispose();
				}
			}
		});

		Label high = new Label(scaleCompo, SWT.NONE);
		high.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		high.setText("High");

		LocationIndependentTimeframe timeFrame = getTimeFrame(configuraton.getFilterConfig());

		// Copied into a new list, so the addAll and reverse below never change the list that
		// ChartResolutions returns.
		final List<ChartResolution> chartResolutions = new ArrayList<ChartResolution>(
			ChartResolutions.getAllowedChartResolutions(timeFrame.getDuration()));

		// Falls back to every known resolution when the timeframe's duration allows none, so the
		// slider is not built over an empty list.
		if (chartResolutions.isEmpty()) {
			chartResolutions.addAll(ChartResolutions.getChartResolutions());
		}
		// After reversal the last entry of the original list sits at position 0, the Low end. For
		// example, [A, B, C] becomes [C, B, A], and C is shown at the left.
		Collections.reverse(chartResolutions);
		ChartResolution resolution = DatasetUtils.getResolution(chartConfiguration, timeFrame);

		// The resolution currently in effect is looked up among the offered ones. When it is not
		// offered for this timeframe, the index is -1 and the recommended resolution is used
		// instead.
		int selectedResolutionIndex = chartResolutions.indexOf(resolution);
		final ChartResolution recommendedChartResolution = ChartResolutions.getRecommendedChartResolution(timeFrame.getDuration());
		if (selectedResolutionIndex < 0) {
			selectedResolutionIndex = chartResolutions.indexOf(recommendedChartResolution);
		}
		// The initial position is kept here. Re-ticking auto always returns to this position, not
		// to the last one the user chose.
		final int selectedIndex = selectedResolutionIndex;
		final ChartResolution chartResolution = chartResolutions.get(selectedResolutionIndex);
		res.setText(chartResolution.getName());

		// The maximum is size - 1 and the minimum is SWT's default of 0, so positions map one to
		// one onto list indices. For example, 5 resolutions give positions 0 to 4.
		scale.setMaximum(chartResolutions.size() - 1);
		// Arrow keys and paging both move one step, so every resolution can be reached from the
		// keyboard.
		scale.setIncrement(1);
		scale.setPageIncrement(1);
		scale.setSelection(selectedResolutionIndex);

		scale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Scale scale = (Scale) e.widget;
				int selection = scale.getSelection();
				if (chartResolutions.size() <= selection) {
					// ignore a selection beyond the available resolutions
					return;
				}
				ChartResolution chartResolution = chartResolutions.get(selection);
				// Moving the slider writes the new resolution into the configuration at once.
				chartConfiguration.setResolution(chartResolution);
				res.setText(chartResolution.getName());
				// The name's width changes with its text, so the label is resized and the row laid
				// out again.
				res.pack();

				scaleCompo.layout();
			}
		});

		autoresButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button) e.widget;
				boolean autoRes = btn.getSelection();
				scaleCompo.setEnabled(!autoRes);
				// Both calls are needed: the first blocks input to the row, the second greys out
				// each child.
				UiUtils.setEnabledRecursively(scaleCompo, !autoRes);
				if (autoRes) {
					// Ticking auto stores the auto constant. The name and thumb are reset to the
					// position computed when the control was built.
					chartConfiguration.setResolution(ChartResolutions.CHART_RESOLUTION_AUTO);
					res.setText(chartResolutions.get(selectedIndex).getName());
					scale.setSelection(selectedIndex);
				} else {
					// Unchecking auto stores the resolution at the position the scale currently
					// shows.
					chartConfiguration.setResolution(chartResolutions.get(scale.getSelection()));
				}
			}
		});
		// Applies the initial enabled state to every child, to match the checkbox.
		UiUtils.setEnabledRecursively(scaleCompo, !autoresButton.getSelection());
	}

	/**
	 * Returns the filter's timeframe. When the filter has no timeframe criterion, or its timeframe
	 * is a DiagnoseTimeframe, it returns the default chart timeframe.
	 */
	private LocationIndependentTimeframe getTimeFrame(FilterConfigInterface filterConfig) {
		TimeframeFilterCriterion criterion = filterConfig.getCriterion(TimeframeFilterCriterion.class);
		if (criterion == null) {
			return Timeframes.getDefaultChartTimeframe();
		} else if (criterion.getTimeframe() instanceof DiagnoseTimeframe) {
			// we can't use DiagnoseTimeframe for chart - use default timeframe
			return Timeframes.getDefaultChartTimeframe();
		} else {
			return criterion.getTimeframe();
		}
	}

}
