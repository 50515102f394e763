/*
 * Builds an SWT panel for picking four chart colors stored in a ChartColorsConfig. createControl
 * adds one row per color and records each ColorChooser in colorChoosers. Chooser edits and Reset
 * clicks write straight into the config the field holds when they fire, while applyChanges copies
 * every chooser's current color into a config the caller passes in. applyChanges does nothing
 * until createControl has filled the map, and disposeControl needs createControl to have run
 * first.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig.ChartColor;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChangeListener;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChooser;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ColorSettingsComponent {

	//data
	private ChartColorsConfig config;

	//ui
	private Map<ChartColorsConfig.ChartColor, ColorChooser> colorChoosers = new HashMap<ChartColorsConfig.ChartColor, ColorChooser>();
	private Composite content;

	public ChartColorsConfig getConfig() {
		return config;
	}

	/**
	 * Swapping the config after createControl redirects later edits and resets, because the
	 * listeners read this field when they fire, but the choosers keep the colors they were built
	 * with.
	 */
	public void setConfig(final ChartColorsConfig config) {
		this.config = config;
	}

	public ColorSettingsComponent(final ChartColorsConfig config) {
		this.config = config;
	}

	public Composite createControl(final Composite parent) {

		content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		Group group = new Group(content, SWT.NONE);
		group.setText("Colors");
		group.setLayout(new GridLayout(3, false));
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);

		colorChoosers.put(ChartColorsConfig.ChartColor.OUTER_BACK_COLOR, createColorRow(group, "Outer Background", ChartColor.OUTER_BACK_COLOR));
		colorChoosers.put(ChartColorsConfig.ChartColor.INNER_BACK_COLOR, createColorRow(group, "Inner Background", ChartColor.INNER_BACK_COLOR));
		colorChoosers.put(ChartColorsConfig.ChartColor.GRIDLINE_COLOR, createColorRow(group, "Gridlines", ChartColor.GRIDLINE_COLOR));
		colorChoosers.put(ChartColorsConfig.ChartColor.CAPTION_COLOR, createColorRow(group, "Captions", ChartColor.CAPTION_COLOR));
		return content;
	}

	/**
	 * Adds three cells, the label, the chooser and a Reset button, matching the group's
	 * three-column grid. A color the config lacks reaches the chooser as null.
	 */
	private ColorChooser createColorRow(final Composite group, final String label, final ChartColor ID) {

		Label lblFore = new Label(group, SWT.NONE);
		lblFore.setText(label);
		final ColorManager colorMan = ColorManager.getInstance();
		final RgbColor color = config.getColor(ID);
		final RGB rgb;
		if (color == null) {
			rgb = null;
		} else {
			rgb = new RGB(color.getRed(), color.getGreen(), color.getBlue());
		}
		final ColorChooser colorChooser = new ColorChooser(rgb, group);
		final ChartColor uid = ID;
		GridData data = new GridData(GridData.BEGINNING);
		colorChooser.getButton().setLayoutData(data);
		colorChooser.addColorChangeListener(new ColorChangeListener() {

			public void colorChanged(final RGB rgb) {
				RgbColor color = colorMan.getRgbColor(rgb);
				ColorSettingsComponent.this.config.putColor(uid, color);
			}
		});
		final Button resetBtn = new Button(group, SWT.NONE);
		resetBtn.setText("Reset");
		resetBtn.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clears the chooser and removes the config entry rather than storing a color.
				colorChooser.setRGB(null);
				ColorSettingsComponent.this.config.removeColor(uid);
			}
		});
		return colorChooser;
	}

	/**
	 * Writes into the passed config, which shadows the field. Reset rows are put too, with
	 * whatever getColorAsRgbColor returns for a cleared chooser.
	 */
	public void applyChanges(ChartColorsConfig config) {

		for (ChartColor colorID : colorChoosers.keySet()) {
			ColorChooser colorChooser = colorChoosers.get(colorID);
			RgbColor color = colorChooser.getColorAsRgbColor();
			config.putColor(colorID, color);
		}
	}

	/**
	 * Throws NullPointerException unless createControl has set content.
	 */
	public void disposeControl() {
		content.dispose();
	}

}
