/*
 * Extends a message dialog with two date-and-time pickers that write directly into the timeframe
 * passed to the constructor. The "from" picker sets the start time and the "to" picker the end
 * time. The timeframe changes in place while the user edits, not only when a button is pressed.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.components.DateAndTimePicker;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows two date and time pickers to adjust the start and end of a timeframe.
 */
public class DateAndTimeDialog extends MessageDialog {

	private DateAndTimePicker fromPicker;
	private DateAndTimePicker toPicker;
	private Timeframe timeframe;

	public DateAndTimeDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
			final Timeframe timeframe) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
		this.timeframe = timeframe;
	}

	/**
	 * Once the pickers exist, their current timestamps are copied into the timeframe, so it
	 * matches the pickers even if the user changes nothing.
	 */
	protected Control createCustomArea(Composite parent) {
		Composite area = UiUtils.createComposite(parent, SWT.NONE, 2, 0, 0, 0, 2, 1808);

		fromPicker = new DateAndTimePicker(area, SWT.NONE, "from");
		fromPicker.addDateAndTimeChangedListener(new DateAndTimePicker.DateAndTimeChangedListener() {
			@Override
			public void dateAndTimeChanged(long timestamp) {
				timeframe.setStartTime(timestamp);
			}
		});
		toPicker = new DateAndTimePicker(area, SWT.NONE, "to");
		toPicker.addDateAndTimeChangedListener(new DateAndTimePicker.DateAndTimeChangedListener() {
			@Override
			public void dateAndTimeChanged(long timestamp) {
				timeframe.setEndTime(timestamp);
			}
		});

		timeframe.setStartTime(fromPicker.getCurrentTimestamp());
		timeframe.setEndTime(toPicker.getCurrentTimestamp());

		return area;
	}

	/**
	 * Both pickers are null until createCustomArea has run.
	 */
	public DateAndTimePicker getFromPicker() {
		return fromPicker;
	}

	public DateAndTimePicker getToPicker() {
		return toPicker;
	}

}
