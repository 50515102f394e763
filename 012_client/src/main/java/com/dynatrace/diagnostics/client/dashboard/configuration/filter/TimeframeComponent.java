package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.client.components.DateAndTimePicker;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.FilterEditorComponentModifyListener;
import com.dynatrace.diagnostics.client.domain.statistic.repository.chart.TimeframeCombo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/** 
 * A special custom component which can be used to define a timeframe.
 * 
 * Consists of: <br>
 * - A timeframe type Combo: can be used to define custom timeframes, predefined or relative ones. <br>
 * - Two {@link DateAndTimePicker}s for defining a custom timeframe. <br>
 * - A {@link Spinner} and a Combo for defining a relative offset timeframe. <br>
 */
public class TimeframeComponent {

	// widgets: content
	private Composite control;
	
	// widgets: time frame <type> selection
	private Label typeLabel;
	private TimeframeCombo timeframeCombo;

	// widgets: stack composite for swapping the specific timeframe labels into view
	private Label emptyLabel;
	private Composite labelStackComposite;
	private StackLayout labelStackLayout;
	private Label customTimeframeLabel;
	private Label offsetTimeframeLabel;

	// widgets: stack composite for swapping the specific timeframe controls into view
	private Composite pickerStackComposite;
	private StackLayout pickerStackLayout;
	private CustomTimeframeComposite customTimeframeComposite;
	private OffsetTimeframeComposite offsetTimeframeComposite;

	private final Set<FilterEditorComponentModifyListener> componentModifyListeners = new HashSet<FilterEditorComponentModifyListener>(0);

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent composite, the new component will be put in.
	 * @param initialTimeframe
	 *            the initial timeframe to display
	 * @param styleBackground
	 *            not used by this component
	 */
	public TimeframeComponent(Composite parent, LocationIndependentTimeframe initialTimeframe,boolean styleBackground) {
		// createContent must run first, because setTimeframe writes straight into the pickers,
		// spinner and combos it builds.
		createContent(parent,styleBackground);
		setTimeframe(initialTimeframe);
		updateStackLayouts();
	}

	/**
	 * Sets the given timeframe.
	 * 
	 * @param timeframe the timeframe to set
	 */
	public final void setTimeframe(final LocationIndependentTimeframe timeframe) {
		if (isCustomTimeframe(timeframe)) {
			CustomTimeframe customTimeframe = (CustomTimeframe) timeframe;
			customTimeframeComposite.getStartTimePicker().setDateAndTime(customTimeframe.getStartTime());
			customTimeframeComposite.getEndTimePicker().setDateAndTime(customTimeframe.getEndTime());
			timeframeCombo.setCustomModeSilent();
		} else if (isOffsetTimeframe(timeframe)) {
			OffsetTimeframe offsetTimeframe = (OffsetTimeframe) timeframe;
			OffsetTimeframe.OffsetUnit unit = offsetTimeframe.getUnit();
			long duration = offsetTimeframe.getDuration(unit);
			// The spinner only holds 1 to 9999 (set in OffsetTimeframeComposite), and the duration
			// is narrowed to int before it is shown.
			offsetTimeframeComposite.getSpinner().setSelection((int) duration);
			// The unit combo index equals the unit ordinal because createOffsetControl adds each
			// unit at its ordinal position. getTimeframe reads it back through fromOrd on the same
			// rule.
			offsetTimeframeComposite.getCombo().select(unit.ordinal());
			timeframeCombo.selectOffsetTimeframe();
		} else {
			// timeframe is neither a custom nor an offset one
			timeframeCombo.setDefaultSelectionByValue(timeframe);
			// reset custom
			long now = Calendar.getInstance().getTimeInMillis();
			customTimeframeComposite.getStartTimePicker().setDateAndTime(now);
			customTimeframeComposite.getEndTimePicker().setDateAndTime(now);
			// reset relative
			offsetTimeframeComposite.getSpinner().setSelection(5);
			offsetTimeframeComposite.getCombo().select(OffsetTimeframe.DEFAULT_UNIT.ordinal());
		}
		// select the given timeframe type
		int idx = timeframeCombo.getCombo().indexOf(timeframe.toString());
		timeframeCombo.getCombo().select(idx);
		// update the stack layouts
		updateStackLayouts();
	}

	/**
	 * Returns a new custom or offset timeframe built from the pickers if one of those types is selected, the
	 * selected timeframe otherwise.
	 * 
	 * @return the current timeframe
	 */
	public LocationIndependentTimeframe getTimeframe() {
		// For custom and offset types the combo entry only marks the type. The actual values come
		// from the widgets, and a new object is built on every call.
		LocationIndependentTimeframe selectedTimeframe = timeframeCombo.getSelection();
		if (isCustomTimeframe(selectedTimeframe)) {
			// set new custom timeframe
			long start = customTimeframeComposite.getStartTimePicker().getCurrentTimestamp();
			long end = customTimeframeComposite.getEndTimePicker().getCurrentTimestamp();
			return new CustomTimeframe(start, end);
		}

		if (isOffsetTimeframe(selectedTimeframe)) {
			// set new relative timeframe
			OffsetTimeframe.OffsetUnit selectedUnit = OffsetTimeframe.OffsetUnit.fromOrd(offsetTimeframeComposite.getCombo().getSelectionIndex());
			// The spinner minimum is 1, so an offset duration is never zero or negative.
			long selectedDuration = offsetTimeframeComposite.getSpinner().getSelection();
			return new OffsetTimeframe(selectedDuration, selectedUnit);
		}
		return selectedTimeframe;
	}

	/**
	 * Null gives false, so a missing selection falls through to the plain-timeframe path.
	 */
	private boolean isCustomTimeframe(LocationIndependentTimeframe timeframe) {
		return timeframe != null && timeframe.getTimeframeType() == LocationIndependentTimeframe.TimeframeType.CustomTimeframe;
	}

	private boolean isOffsetTimeframe(LocationIndependentTimeframe timeframe) {
		return timeframe != null && timeframe.getTimeframeType() == LocationIndependentTimeframe.TimeframeType.OffsetTimeframe;
	}

	/**
	 * Add a filter modify listener.
	 * 
	 * @param listener
	 */
	public void addComponentModifyListener(FilterEditorComponentModifyListener listener) {
		// The set is a HashSet, so a listener added twice is still notified once, and notification
		// order is not fixed.
		componentModifyListeners.add(listener);
	}

	/**
	 * Removes a filter modify listener.
	 * 
	 * @param listener
	 */
	public void removeComponentModifyListener(FilterEditorComponentModifyListener listener) {
		componentModifyListeners.remove(listener);
	}

	/**
	 * Fired on type selection, on either date picker change, on spinner modify and on unit
	 * selection.
	 */
	private void componentModified() {
		for (FilterEditorComponentModifyListener listener : componentModifyListeners) {
			listener.filterEditorComponentModified();
		}
	}

	/**
	 *  Create the components of this widget. 
	 * 
	 * @param parent the parent of this widget.
	 * @param styleBackground not used
	 */
	private void createContent(Composite parent,boolean styleBackground) {
		// create content composite
		this.control = new Composite(parent, SWT.NONE);
		// Two columns: each row is a label cell and a control cell (type label plus combo, then
		// label stack plus picker stack).
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginWidth = 5;
		this.control.setLayout(layout);

		// create type label and combo
		this.typeLabel = new Label(this.control, SWT.NONE);
		this.typeLabel.setText("Type:");
		this.timeframeCombo = new TimeframeCombo(this.control, SWT.BORDER);
		this.timeframeCombo.getCombo().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Enter in the combo is handled like a normal selection.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateStackLayouts();
				componentModified();
			}
		});

		// stack for 'switchable' labels (from, last, ...)
		this.labelStackComposite = new Composite(this.control, SWT.NONE);

		this.labelStackLayout = new StackLayout();
		this.labelStackLayout.marginHeight = 0;
		this.labelStackLayout.marginWidth = 0;
		this.labelStackComposite.setLayout(this.labelStackLayout);

		// The empty label is the top control of both stacks when the type is neither custom nor
		// offset. It is not a child of the picker stack, so then no picker child is shown.
		this.emptyLabel = new Label(this.labelStackComposite, SWT.NONE); // empty
		this.customTimeframeLabel = new Label(this.labelStackComposite, SWT.NONE);

		this.customTimeframeLabel.setText("From:");

		this.offsetTimeframeLabel = new Label(this.labelStackComposite, SWT.NONE);
		this.offsetTimeframeLabel.setText("Last:");

		// composite for multiple timeframes (custom, last x h/d/...)
		this.pickerStackComposite = new Composite(this.control, SWT.NONE);
		this.pickerStackLayout = new StackLayout();
		this.pickerStackLayout.marginHeight = 0;
		this.pickerStackLayout.marginWidth = 0;
		this.pickerStackComposite.setLayout(this.pickerStackLayout);

		// custom timeframe and its listeners
		this.customTimeframeComposite = createCustomControl(this.pickerStackComposite, SWT.NONE);
		this.customTimeframeComposite.getStartTimePicker().addDateAndTimeChangedListener(new DateAndTimePicker.DateAndTimeChangedListener() {
			@Override
			public void dateAndTimeChanged(long newTimestamp) {
				componentModified();
			}
		});
		this.customTimeframeComposite.getEndTimePicker().addDateAndTimeChangedListener(new DateAndTimePicker.DateAndTimeChangedListener() {
			@Override
			public void dateAndTimeChanged(long newTimestamp) {
				componentModified();
			}
		});

		// last x hours/days/... and it's listeners
		this.offsetTimeframeComposite = createOffsetControl(this.pickerStackComposite, SWT.NONE);
		this.offsetTimeframeComposite.getSpinner().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				componentModified();
			}
		});
		this.offsetTimeframeComposite.getCombo().addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				componentModified();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/**
	 * Enable/disable this component.
	 * 
	 * @param enabled
	 *            whether this group of components should be enabled.
	 */
	public void setEnabled(boolean enabled) {
		this.typeLabel.setEnabled(enabled);
		this.timeframeCombo.getCombo().setEnabled(enabled);
		this.customTimeframeLabel.setEnabled(enabled);
		this.customTimeframeComposite.setEnabled(enabled);
		this.offsetTimeframeLabel.setEnabled(enabled);
		this.offsetTimeframeComposite.setEnabled(enabled);
	}

	/**
	 * Updates the StackLayouts after selection has changed to show the correct controls.
	 */
	private void updateStackLayouts() {
		// Both stacks default to the empty label. At most one of the two checks below can match.
		Control newLabel = this.emptyLabel;
		Control newPicker = this.emptyLabel;
		LocationIndependentTimeframe selectedTimeframe = this.timeframeCombo.getSelection();
		if (isCustomTimeframe(selectedTimeframe)) {
			newLabel = this.customTimeframeLabel;
			newPicker = this.customTimeframeComposite;
		}
		if (isOffsetTimeframe(selectedTimeframe)) {
			newLabel = this.offsetTimeframeLabel;
			newPicker = this.offsetTimeframeComposite;
		}

		// set label
		this.labelStackLayout.topControl = newLabel;
		// layout() is needed so the StackLayout applies the new topControl.
		this.labelStackComposite.layout();

		// set picker
		this.pickerStackLayout.topControl = newPicker;
		this.pickerStackComposite.layout();
	}

	private CustomTimeframeComposite createCustomControl(Composite parent, int style) {
		return new CustomTimeframeComposite(parent, style);
	}

	private OffsetTimeframeComposite createOffsetControl(Composite parent, int style) {
		OffsetTimeframeComposite component = new OffsetTimeframeComposite(parent, style);
		Spinner spinner = component.getSpinner();
		Combo combo = component.getCombo();

		for (OffsetTimeframe.OffsetUnit unit : OffsetTimeframe.OffsetUnit.values()) {
			int ord = unit.ordinal();
			// Inserting at the ordinal keeps combo index and unit ordinal equal, which
			// setTimeframe and getTimeframe rely on.
			combo.add(unit.getUnit(), ord);
		}
		// These start values match the reset in setTimeframe; keep the two in step.
		spinner.setSelection(5);
		combo.select(OffsetTimeframe.DEFAULT_UNIT.ordinal());
		return component;
	}

	private static class CustomTimeframeComposite extends Composite {
		private DateAndTimePicker startTimePicker;
		private DateAndTimePicker endTimePicker;

		public CustomTimeframeComposite(Composite parent, int style) {
			super(parent, style);

			GridLayout layout = new GridLayout(2, true);
			layout.marginWidth = 0;
			layout.horizontalSpacing = 2;
			setLayout(layout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

			this.startTimePicker = new DateAndTimePicker(this, SWT.NONE, null);
			// The start picker gets no caption; its "From:" comes from the label stack beside it.
			this.endTimePicker = new DateAndTimePicker(this, SWT.NONE, "To");
		}

		public DateAndTimePicker getStartTimePicker() {
			return this.startTimePicker;
		}

		public DateAndTimePicker getEndTimePicker() {
			return this.endTimePicker;
		}

		@Override
		public void setEnabled(boolean enabled) {
			// Only the two pickers are toggled, not the composite itself.
			this.startTimePicker.setEnabled(enabled);
			this.endTimePicker.setEnabled(enabled);
		}
	}

	private static class OffsetTimeframeComposite extends Composite {
		private Spinner spinner;
		private Combo combo;
		
		public OffsetTimeframeComposite(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginWidth = 0;
			// The default vertical margin plus 5 pixels.
			gridLayout.marginHeight = gridLayout.marginHeight + 5;
			
			setLayout(gridLayout);
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			
			// Spinner for value.
			this.spinner  = new Spinner(this, SWT.BORDER);
			this.spinner.setMinimum(1);
			this.spinner.setMaximum(9999);
			this.spinner.setPageIncrement(10);

			// Combo for units.
			this.combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		}
		
		public Spinner getSpinner() {
			return spinner;
		}
		
		public Combo getCombo() {
			return combo;
		}

		@Override
		public void setEnabled(boolean enabled) {
			this.spinner.setEnabled(enabled);
			this.combo.setEnabled(enabled);
		}
		
	
	}
	
}
