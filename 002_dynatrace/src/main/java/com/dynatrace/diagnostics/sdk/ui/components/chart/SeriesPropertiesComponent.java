/*
 * Builds a two-column grid of labelled controls: a color chooser with a measure-color check box,
 * four PropertyCombo instances and an override check box. create must run before any update or
 * getter, since they all use the controls it makes. User actions reach the listeners through the
 * controls' own listeners; the update methods set the controls and then notify on their own when
 * notifyNonUI is on, because SWT fires no Selection event for programmatic changes.
 */
package com.dynatrace.diagnostics.sdk.ui.components.chart;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChooser;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The display properties of chart series: color (or the measure's own color), aggregation, rate,
 * unit, scale, and whether they override the measure's settings. Each property is a read-only
 * combo filled by its update method; a combo without items is disabled. Changes made by the user
 * are told to the listeners; changes made by the update methods too, unless
 * {@link #setNotifyNonUI(boolean)} turned that off.
 */
public class SeriesPropertiesComponent {

	private final List<SeriesPropertiesComponentListener> listeners = new ArrayList<SeriesPropertiesComponentListener>();
	/**
	 * On by default, so update methods echo their values to the listeners; turning it off lets a
	 * caller fill the controls quietly.
	 */
	private boolean notifyNonUI = true;

	private ColorChooser colorChooser;
	private Button measureColorButton;
	private PropertyCombo<AggregationType> aggregationCombo;
	private PropertyCombo<DisplayRate> rateCombo;
	private PropertyCombo<DisplayableUnit> unitCombo;
	private PropertyCombo<Scale> scaleCombo;
	private Button overrideButton;

	/** A read-only combo over the items of one property, shown by their names. */
	private class PropertyCombo<T> {
		private final Combo combo;
		/**
		 * Parallel to the combo's entries: entry i shows name.apply(items.get(i)), so a combo
		 * index maps straight to an item.
		 */
		private final List<T> items = new ArrayList<T>();
		private final Function<T, String> name;
		/**
		 * Which listener method this property calls, e.g. notifyUnitChanged for the unit combo.
		 */
		private final BiConsumer<SeriesPropertiesComponentListener, T> notification;

		PropertyCombo(Composite parent, String label, Function<T, String> name,
				BiConsumer<SeriesPropertiesComponentListener, T> notification) {
			this.name = name;
			this.notification = notification;
			new Label(parent, SWT.NONE).setText(label);
			combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Starts disabled; update enables it once it has at least one item.
			combo.setEnabled(false);
			combo.addListener(SWT.Selection, e -> {
				T selection = getSelection();
				// A selection event with no valid index yields null, which is not passed on.
				if (selection != null) {
					notifyChanged(selection);
				}
			});
		}

		void notifyChanged(T item) {
			for (SeriesPropertiesComponentListener listener : getListeners()) {
				notification.accept(listener, item);
			}
		}

		void update(Collection<? extends T> newItems, T selection) {
			// Both are cleared together to keep item indexes matching combo indexes.
			items.clear();
			combo.removeAll();
			if (newItems != null) {
				for (T item : newItems) {
					items.add(item);
					combo.add(name.apply(item));
				}
			}
			// Looks the selection up by equals in the new items: items [A, B, C] with selection B
			// select index 1; a selection not among them leaves the combo unselected and nothing
			// is notified.
			int index = selection == null ? -1 : items.indexOf(selection);
			if (index >= 0) {
				combo.select(index);
			}
			// An empty or null collection leaves the combo empty and disabled.
			combo.setEnabled(!items.isEmpty());
			// combo.select fires no Selection event, so this is the only notification of a
			// programmatic change; it is sent only when a selection was found and notifyNonUI is
			// on.
			if (notifyNonUI && index >= 0) {
				notifyChanged(items.get(index));
			}
		}

		T getSelection() {
			int index = combo.getSelectionIndex();
			// Returns null for no selection (-1) or an index past the items.
			return index < 0 || index >= items.size() ? null : items.get(index);
		}
	}

	public void setNotifyNonUI(boolean notifyNonUI) {
		this.notifyNonUI = notifyNonUI;
	}

	public void addSeriesPropertiesComponentListener(SeriesPropertiesComponentListener listener) {
		listeners.add(listener);
	}

	public void removeSeriesPropertiesComponentListener(SeriesPropertiesComponentListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A copy, so a listener may add or remove listeners while being notified without breaking the
	 * loop.
	 */
	private List<SeriesPropertiesComponentListener> getListeners() {
		return new ArrayList<SeriesPropertiesComponentListener>(listeners);
	}

	/** Creates the controls in the parent. */
	public void create(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		// Two columns: each label takes the first and its control the second, which PropertyCombo
		// keeps by adding a label then a combo.
		main.setLayout(new GridLayout(2, false));
		main.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		new Label(main, SWT.NONE).setText("Color:");
		Composite colorComposite = new Composite(main, SWT.NONE);
		GridLayout colorLayout = new GridLayout(2, false);
		colorLayout.marginWidth = 0;
		colorLayout.marginHeight = 0;
		colorComposite.setLayout(colorLayout);
		// Starts at mid gray until updateColorChooserRgbColor sets a color.
		colorChooser = new ColorChooser(new RGB(128, 128, 128), colorComposite);
		colorChooser.addColorChangeListener(rgb -> {
			// Picking a color in the chooser means a custom color, so the measure-color box is
			// unticked before the change is told.
			measureColorButton.setSelection(false);
			notifyColorChanged();
		});
		measureColorButton = new Button(colorComposite, SWT.CHECK);
		measureColorButton.setText("Measure color");
		measureColorButton.addListener(SWT.Selection, e -> notifyColorChanged());

		// The combos are added in this order, so the rows read aggregation, rate, unit, scale.
		aggregationCombo = new PropertyCombo<AggregationType>(main, "Aggregation:", AggregationType::getName,
				SeriesPropertiesComponentListener::notifyAggregationTypeChanged);
		rateCombo = new PropertyCombo<DisplayRate>(main, "Rate:", DisplayRate::getName,
				SeriesPropertiesComponentListener::notifyDisplayRateChanged);
		unitCombo = new PropertyCombo<DisplayableUnit>(main, "Unit:", DisplayableUnit::getName,
				SeriesPropertiesComponentListener::notifyUnitChanged);
		scaleCombo = new PropertyCombo<Scale>(main, "Scale:", Scale::getName,
				SeriesPropertiesComponentListener::notifyScaleChanged);

		overrideButton = new Button(main, SWT.CHECK);
		overrideButton.setText("Override the measure settings");
		// Spans both columns, as the check box has no label of its own.
		overrideButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		overrideButton.addListener(SWT.Selection, e -> notifyOverrideChanged());
	}

	private void notifyColorChanged() {
		RgbColor rgbColor = getColorChooserSelection();
		for (SeriesPropertiesComponentListener listener : getListeners()) {
			// Null tells listeners to use the measure's own color; otherwise ColorManager turns
			// the RGB into an SWT color.
			listener.notifyColorChanged(rgbColor == null ? null : ColorManager.getInstance().getSwtColor(rgbColor));
		}
	}

	private void notifyOverrideChanged() {
		boolean override = overrideButton.getSelection();
		for (SeriesPropertiesComponentListener listener : getListeners()) {
			listener.notifyOverrideChanged(override);
		}
	}

	/** Shows the color; null shows that the measure's own color is used. */
	public void updateColorChooserRgbColor(RgbColor rgbColor) {
		// Programmatic setSelection fires no event, so the check box does not notify here; the
		// branch below does.
		measureColorButton.setSelection(rgbColor == null);
		// With null the chooser keeps its last color, so unticking the box later shows that color
		// again.
		if (rgbColor != null) {
			colorChooser.setRGB(new RGB(rgbColor.getRed(), rgbColor.getGreen(), rgbColor.getBlue()));
		}
		if (notifyNonUI) {
			notifyColorChanged();
		}
	}

	public void updateAggregationTypeComboItems(Collection<? extends AggregationType> aggregationTypes, AggregationType selection) {
		aggregationCombo.update(aggregationTypes, selection);
	}

	public void updateRateComboItems(Collection<? extends DisplayRate> rates, DisplayRate selection) {
		rateCombo.update(rates, selection);
	}

	public void updateUnitComboItems(Collection<? extends DisplayableUnit> units, DisplayableUnit selection) {
		unitCombo.update(units, selection);
	}

	public void updateScaleComboItems(Collection<? extends Scale> scales, Scale selection) {
		scaleCombo.update(scales, selection);
	}

	public void updateOverrideSetting(boolean override) {
		overrideButton.setSelection(override);
		if (notifyNonUI) {
			notifyOverrideChanged();
		}
	}

	/** @return the chosen color; null while the measure's own color is used */
	public RgbColor getColorChooserSelection() {
		return measureColorButton.getSelection() ? null : colorChooser.getColorAsRgbColor();
	}

	/** @return the chosen aggregation; null if none is chosen */
	public AggregationType getAggregationTypeComboSelection() {
		return aggregationCombo.getSelection();
	}

	public DisplayRate getRateComboSelection() {
		return rateCombo.getSelection();
	}

	public DisplayableUnit getUnitComboSelection() {
		return unitCombo.getSelection();
	}

	public Scale getScaleComboSelection() {
		return scaleCombo.getSelection();
	}

	public boolean getOverrideSetting() {
		return overrideButton.getSelection();
	}
}
