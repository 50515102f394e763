/*
 * Keeps a SashForm that holds a chart and a data control in step with the display option and
 * weights stored in a SashSettingsConfig. The config is the source of truth: the "#" key and the
 * toggle action only write a new option into it. DisplayOptionListener reacts to "displayoption"
 * changes on the UI thread: it maximizes the chart or the table, or shows both with the saved
 * weights, and refreshes the toggle action's checked state. While both controls are visible,
 * resizing the data control copies the current sash weights back into the config. The listener is
 * unregistered when the sash form is disposed.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.portlets.chart.action.ChartMenus;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;

/**
 * Helps with the display mode and the related context menu when
 * displaying the data as a chart and the same data as a table
 *
 */
public class ChartDisplayModeManager {

	/**
	 * The parent sash form
	 */
	private SashForm sashForm;
	/**
	 * The data dataControl, which usually is a table, placed within the sash form 
	 */
	private Control dataControl; 
	
	/**
	 * Shared state: it holds the display option and the sash weights that this class reads and
	 * writes.
	 */
	private SashSettingsConfig sashConfig;
	
	private DisplayOptionListener displayOptionListener;
	
	private AbstractAction toggleTableVisibilityAction;
	
	private ChartContainer chartControl;
	
	private final class DisplayOptionListener implements PropertyChangeListener {
		private final SashForm sash;

		private DisplayOptionListener(SashForm sashForm) {
			super();
			this.sash = sashForm;
		}

		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			// Calling getDisplay on a disposed widget would throw, so events that arrive after
			// disposal are ignored.
			if (sash.isDisposed()) return;
			// syncExec runs the update on the UI thread and blocks the caller until it finishes,
			// because the config change may be fired from another thread.
			sash.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					final String propertyName = event.getPropertyName();
					if ("displayoption".equals(propertyName)) {
						final SashSettingsConfig.DisplayOption newValue = (SashSettingsConfig.DisplayOption) event.getNewValue();
						updateSash(newValue);
					}
					updateToggleTableVisibilityAction();
				}
			});
		}
	}
	
	public ChartDisplayModeManager(
			final SashForm sashForm, ChartContainer chart,
			final Control dataControl, 
			final SashSettingsConfig sashConfig,
			ActionKeyBinder actionKeyBinder)
	{
		this.sashForm = sashForm;
		this.dataControl=dataControl;
		this.chartControl = chart;
		this.sashConfig = sashConfig;
		
		// Both controls must be direct children of the sash, because maximizing and weights apply
		// only to its children.
		if (chart.getParent()!=sashForm) throw new IllegalArgumentException();
		if (dataControl.getParent()!=sashForm) throw new IllegalArgumentException();
		// Removing the listener on dispose keeps the config from notifying a manager whose widgets
		// are gone.
		sashForm.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				handleSashFormDispose();
			}
		});
		
		registerTableSizeListener();
		sashConfig.addPropertyChangeListener("displayoption", getDisplayOptionListener());
		updateSash(sashConfig.getDisplayOption());
		// The weights are applied after the option, whatever that option is.
		sashForm.setWeights(sashConfig.getWeights());
		
		// The "#" key toggles the display mode through the same path as the toggle action.
		actionKeyBinder.registerAction(new Action(){
			@Override
			public void run() {
				toggleDisplayMode();
			}
		}, Action.findKeyCode("#"));
	}
	
	/**
	 * Toggles between showing the table and the chart widgets  
	 */
	public void toggleDisplayMode() {
		toggleDisplayMode(sashConfig.getDisplayOption());
	}
	
	public IMenuManager createContextMenu() {

		return ChartMenus.createDisplayOptionMenu(sashConfig);
	}
	
	public AbstractAction getToggleTableVisibilityAction() {
		// Created lazily. Until it exists, updateToggleTableVisibilityAction does nothing, so the
		// call below sets its initial checked state.
		if (toggleTableVisibilityAction == null) {
			toggleTableVisibilityAction = new AbstractAction() {

				@Override
				public void run() {
					toggleDisplayMode();
				}
			};
			
			toggleTableVisibilityAction.setText("Toggle Measure Table visibility");
			toggleTableVisibilityAction.setToolTipText("Toggle Measure Table visibility");
			toggleTableVisibilityAction.setImage("toggle_details.png");
			
			updateToggleTableVisibilityAction();
		}
		return toggleTableVisibilityAction;
	}
	
	private void registerTableSizeListener() {
		dataControl.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Weights are saved only in split mode, because while one control is maximized the
				// sash does not show the split the user chose.
				if (sashConfig.getDisplayOption()!=SashSettingsConfig.DisplayOption.CHART_AND_TABLE) {
					return;
				}
				final int[] weights = sashForm.getWeights();
				sashConfig.setWeights(weights);
			}
		});
	}

	/**
	 * Shows or hides the table
	 * @param displayOption
	 */
	private void updateSash(SashSettingsConfig.DisplayOption displayOption) {
		//configure the sash here
		if (displayOption==SashSettingsConfig.DisplayOption.CHART_AND_TABLE) {
			final int[] weights = sashConfig.getWeights();
			if (weights.length==2 && weights[0]>0 && weights[1]>0 ) {
				showChartAndTable();
			} else {
				applyDisplayOption(displayOption);
			}
		} else {
			applyDisplayOption(displayOption);
		}
	}

	private void applyDisplayOption(
			SashSettingsConfig.DisplayOption displayOption) {
		switch (displayOption) {
		case CHART_AND_TABLE:
			showChartAndTable();
			break;
		case CHART:
			showChartOnly();
			break;
		case TABLE:
			showTableOnly();
			break;
		}
	}

	private void showChartAndTable() {
		// Clearing the maximized control makes both children visible again before the saved
		// weights are applied.
		sashForm.setMaximizedControl(null);
		sashForm.setWeights(sashConfig.getWeights());
	}

	private void showChartOnly() {
		sashForm.setMaximizedControl(chartControl);
	}

	private void showTableOnly() {
		sashForm.setMaximizedControl(dataControl);
	}

	/**
	 * Example: CHART_AND_TABLE becomes CHART, and both CHART and TABLE become CHART_AND_TABLE. The
	 * sash itself changes only when the listener receives the config's property change.
	 */
	private void toggleDisplayMode(SashSettingsConfig.DisplayOption currentDisplayOption) {
		switch (currentDisplayOption) {
		case CHART_AND_TABLE:
			sashConfig.setDisplayOption(SashSettingsConfig.DisplayOption.CHART);
			break;
		case CHART:
			sashConfig.setDisplayOption(SashSettingsConfig.DisplayOption.CHART_AND_TABLE);
			break;
		case TABLE:
			sashConfig.setDisplayOption(SashSettingsConfig.DisplayOption.CHART_AND_TABLE);
			break;
		}
	}

	private void updateToggleTableVisibilityAction() {
		if (toggleTableVisibilityAction != null) {
			final SashSettingsConfig.DisplayOption displayOption = sashConfig.getDisplayOption();
			// The action is checked only when the table is shown beside the chart. TABLE-only mode
			// shows it unchecked.
			toggleTableVisibilityAction.setChecked(SashSettingsConfig.DisplayOption.CHART_AND_TABLE == displayOption);
		}
	}
	
	private PropertyChangeListener getDisplayOptionListener() {
		// A single cached instance ensures that the removal at dispose passes the same object that
		// was added; a new instance would not be removed.
		if (displayOptionListener == null) {
			displayOptionListener = new DisplayOptionListener(sashForm);
		}
		return displayOptionListener;
	}
	
	private void handleSashFormDispose() {
		sashConfig.removePropertyChangeListener("displayoption", getDisplayOptionListener());
	}

	/**
	 * Applies the given theme to the widgets managed by this instance
	 * 
	 * @param theme
	 */
	public void applyTheme(AbstractTheme theme) {
		// sashForm is set in the constructor; the theme is applied to it and to all its children.
		if (sashForm!=null) {
			theme.applyToRecursively(sashForm);
		}
	}
}
