/*
 * Edits one chart series' color, aggregation type, display rate, scale and unit in a dialog. The
 * dialog reads a SeriesConfiguratorState to fill a SeriesPropertiesComponent, and an inner
 * listener writes every user change straight back into that same state object. Pressing Apply
 * hands the state to each registered SeriesConfiguratorListener. The state is shared by reference,
 * so a caller holding it sees edits as they are made, not only after Apply.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.chart.SeriesPropertiesComponent;
import com.dynatrace.diagnostics.sdk.ui.components.chart.SeriesPropertiesComponentListener;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.Scale;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SeriesConfigurator extends ConfigurationDialog {

	private static final Point DEFAULT_SHELL_SIZE = new Point(700, 350);

	/**
	 * Listeners called on Apply in the order they were added; a listener added twice is called
	 * twice.
	 */
	private final Collection<SeriesConfiguratorListener> seriesConfiguratorListeners = new ArrayList<SeriesConfiguratorListener>(1);
	/**
	 * The object the dialog reads and mutates; never null after construction.
	 */
	private final SeriesConfiguratorState seriesConfiguratorState;

	public SeriesConfigurator(final Shell parentShell, final SeriesConfiguratorState seriesConfiguratorState) {
		super(parentShell, SWT.NONE);

		// A null state falls back to a fresh SeriesConfiguratorState with its defaults, so the
		// rest of the dialog needs no null checks.
		if (seriesConfiguratorState != null) {
			this.seriesConfiguratorState = seriesConfiguratorState;
		} else {
			this.seriesConfiguratorState = new SeriesConfiguratorState();
		}

		// No SWT modal flag is set here, so the shell is modeless and can be resized, maximized
		// and closed from its title bar.
		setShellStyle(SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
	}

	public SeriesConfiguratorState getSeriesConfiguratorState() {
		return seriesConfiguratorState;
	}

	public void addSeriesConfigurationListener(final SeriesConfiguratorListener seriesConfiguratorListener) {
		seriesConfiguratorListeners.add(seriesConfiguratorListener);
	}

	@Override
	protected void configureShellStyle(final Shell shell) {
		super.configureShellStyle(shell);
		setBlockOnOpen(false);
		setTitle(getTitleText());
	}

	protected Point getDefaultShellSize() {
		return DEFAULT_SHELL_SIZE;
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/chartheader.gif");
	}

	@Override
	protected String getTitleText() {
		return "Series Configurator";
	}

	@Override
	protected String getOkButtonLabel() {
		return "Apply";
	}

	@Override
	protected String getCancelButtonLabel() {
		return "Close";
	}

	/**
	 * Builds the editor, seeds each combo with the state's allowed values plus the current pick
	 * and the color chooser with the current color, then registers the listener that copies edits
	 * back.
	 */
	protected void initContent(final Composite parent) {
		final SeriesPropertiesComponent seriesPropertiesComponent = new SeriesPropertiesComponent();
		seriesPropertiesComponent.create(parent);

		seriesPropertiesComponent.updateAggregationTypeComboItems(seriesConfiguratorState.getPossibleAggregationTypes(),
				seriesConfiguratorState.getAggregationType());
		seriesPropertiesComponent.updateColorChooserRgbColor(seriesConfiguratorState.getRgbColor());
		seriesPropertiesComponent.updateRateComboItems(seriesConfiguratorState.getPossibleDisplayRates(), 
				seriesConfiguratorState.getDisplayRate());
		seriesPropertiesComponent.updateScaleComboItems(seriesConfiguratorState.getPossibleScales(), 
				seriesConfiguratorState.getScale());
		seriesPropertiesComponent.updateUnitComboItems(seriesConfiguratorState.getPossibleDisplayableUnits(),
				seriesConfiguratorState.getDisplayableUnit());

		// Registered only after seeding, so every later notification from the component lands in
		// seriesConfiguratorState.
		seriesPropertiesComponent.addSeriesPropertiesComponentListener(new InternalSeriesPropertiesComponentListener());
	}

	@Override
	protected void okPressed() {
		for (final SeriesConfiguratorListener seriesConfiguratorListener : seriesConfiguratorListeners) {
			seriesConfiguratorListener.okPressed(seriesConfiguratorState);
		}
	}
	
	@Override
	public void validateAllComponents() {
	}

	/**
	 * Maps each component notification onto the matching setter of the shared state; values are
	 * stored exactly as the component reports them.
	 */
	private class InternalSeriesPropertiesComponentListener implements SeriesPropertiesComponentListener {
		public void notifyAggregationTypeChanged(final AggregationType aggregationType) {
			seriesConfiguratorState.setAggregationType(aggregationType);
		}

		public void notifyScaleChanged(final Scale scale) {
			seriesConfiguratorState.setScale(scale);
		}

		public void notifyDisplayRateChanged(final DisplayRate displayRate) {
			seriesConfiguratorState.setDisplayRate(displayRate);
		}

		public void notifyUnitChanged(final DisplayableUnit displayableUnit) {
			seriesConfiguratorState.setDisplayableUnit(displayableUnit);
		}

		public void notifyColorChanged(final Color color) {
			// The SWT Color is reduced to its RGB value and turned into an RgbColor through
			// ColorManager, because the state keeps RgbColor rather than SWT colors.
			seriesConfiguratorState.setRgbColor(ColorManager.getInstance().getRgbColor(color.getRGB()));
		}

		public void notifyOverrideChanged(boolean overridden) {
		}
	}


}
