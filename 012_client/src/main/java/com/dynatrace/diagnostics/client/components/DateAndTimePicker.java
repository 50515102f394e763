package com.dynatrace.diagnostics.client.components;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Composite made of an optional label, a date field, a calendar drop-down button and a time field.
 * Timestamps are to the minute in the default time zone.
 */
public class DateAndTimePicker extends Composite {

	private Label label;
	private DateTime datePicker;
	private DateTime timePicker;
	private ToolItem calendarButton;

	private List<DateAndTimeChangedListener> dateAndTimeChangedListeners = new ArrayList<DateAndTimeChangedListener>();

	/**
	 * Creates a new {@link DateAndTimePicker}.
	 *
	 * @param parent
	 *            Parent.
	 * @param style
	 *            SWT style.
	 * @param title
	 *            Label title.
	 * @param labelFont
	 *            Label font.
	 * @param labelColor
	 *            Label foreground color.
	 */
	public DateAndTimePicker(Composite parent, int style, String title, Font labelFont, Color labelColor) {
		// The label exists only when a title is given, so getLabel() returns null otherwise.
		this(parent, style, labelFont, labelColor, title != null);
		if (title != null) {
			getLabel().setText(title);
		}
	}

	/**
	 * Constructor without label.
	 * Creates a new {@link DateAndTimePicker}.
	 *
	 * @param parent
	 *            Parent.
	 * @param style
	 *            SWT style.
	 */
	public DateAndTimePicker(Composite parent, int style) {
		// A null title means this picker has no label.
		this(parent, style, null, null, null);
	}

	/**
	 * Creates a new {@link DateAndTimePicker}.
	 *
	 * @param parent
	 *            Parent.
	 * @param style
	 *            SWT style.
	 * @param labelText
	 *            Label title.
	 */
	public DateAndTimePicker(Composite parent, int style, String labelText) {
		this(parent, style, labelText, null, null);
	}

	/**
	 * Creates a new {@link DateAndTimePicker}.
	 *
	 * @param parent
	 *            Parent.
	 * @param style
	 *            SWT style.
	 * @param labelFont
	 *            Label font.
	 * @param labelColor
	 *            Label foreground color.
	 */
	public DateAndTimePicker(Composite parent, int style, Font labelFont, Color labelColor) {
		// Always creates a label, but with no text.
		this(parent, style, labelFont, labelColor, true);
	}

	/**
	 * Creates a new {@link DateAndTimePicker}.
	 *
	 * @param parent
	 *            Parent.
	 * @param style
	 *            SWT style.
	 */
	public DateAndTimePicker(Composite parent, int style, Font labelFont, Color labelColor, boolean addLabel) {

		// super
		super(parent, style);

		// layout
		GridLayout layout = new GridLayout(addLabel ? 4 : 3, false);
		// The column count matches the children in order: label, date, calendar button composite,
		// time. Without the label there are three columns.
		layout.marginWidth = 0;
		setLayout(layout);

		// label
		if (addLabel) {
			label = new Label(this, SWT.NONE);
			label.setFont(labelFont);
			label.setForeground(labelColor);
			label.setLayoutData(new GridData());
		}

		// date picker
		datePicker = new DateTime(this, SWT.DATE | SWT.MEDIUM | SWT.BORDER);
		datePicker.setLayoutData(new GridData());
		datePicker.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				notifyDateAndTimeChangedListeners();
			}
		});

		// drop-down button
		Composite calendarButtonComposite = UiUtils.createComposite(this, SWT.NONE, 1, 0, 0, 0, 0, 4);
		ToolBar calendarToolBar = new ToolBar(calendarButtonComposite, SWT.FLAT);
		calendarButton = new ToolItem(calendarToolBar, SWT.PUSH);
		calendarButton.setImage(ImageManager.instance().getImage("date.gif"));
		calendarButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openCalendar();
			}
		});
		calendarToolBar.pack();

		// time picker
		timePicker = new DateTime(this, SWT.TIME | SWT.SHORT | SWT.BORDER);
		timePicker.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		timePicker.setLayoutData(new GridData());
		timePicker.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				notifyDateAndTimeChangedListeners();
			}
		});
		// keep the time picker at the vertical position and height of the date picker
		timePicker.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				// Only y and height are copied from the date picker; x and width keep the time
				// picker's own layout.
				Rectangle workingBounds = timePicker.getBounds();
				Rectangle sourceBounds = datePicker.getBounds();
				workingBounds.y = sourceBounds.y;
				workingBounds.height = sourceBounds.height;
				timePicker.setBounds(workingBounds);
			}

			@Override
			public void controlMoved(ControlEvent e) {
			}
		});

	}

	/**
	 * Sets the date and time.
	 *
	 * @param timestamp Timestamp.
	 */
	public void setDateAndTime(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		// Calendar and SWT DateTime both number months from zero, so the value passes through
		// unchanged.
		datePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		timePicker.setHours(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinutes(cal.get(Calendar.MINUTE));
		// Seconds are dropped and getCurrentTimestamp ignores them too, so 10:15:42 round-trips as
		// 10:15:00.
		timePicker.setSeconds(0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (label != null)
			label.setEnabled(enabled);
		// The calendar button is disabled as well, so the popup cannot be opened while the picker
		// is disabled.
		timePicker.setEnabled(enabled);
		datePicker.setEnabled(enabled);
		calendarButton.setEnabled(enabled);
	}

	/**
	 * Returns the label.
	 *
	 * @return The label.
	 */
	public Label getLabel() {
		return label;
	}

	/**
	 * Returns the date picker.
	 *
	 * @return The date picker.
	 */
	public DateTime getDatePicker() {
		return datePicker;
	}

	/**
	 * Returns the time picker.
	 *
	 * @return The time picker.
	 */
	public DateTime getTimePicker() {
		return timePicker;
	}

	public Date getTime() {
	    Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds. Without it, the current time's milliseconds from
        // getInstance would remain in the result, because set() does not reset that field.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(), 
                         timePicker.getHours(), timePicker.getMinutes(), 0);
        return new Date(calendar.getTimeInMillis());
    }
	
	
	public long getCurrentTimestamp() {
		Calendar calendar = Calendar.getInstance();
		// After clear() the unset seconds are zero, so this returns the same instant as getTime().
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(), 
		                 timePicker.getHours(), timePicker.getMinutes());
		return calendar.getTimeInMillis();
	}

	/**
	 * Adds a date and time changed listener.
	 *
	 * @param dateAndTimeChangedListener Listener to add.
	 */
	public void addDateAndTimeChangedListener(DateAndTimeChangedListener dateAndTimeChangedListener) {
		dateAndTimeChangedListeners.add(dateAndTimeChangedListener);
	}

	/**
	 * Notifies the date and time changed listeners.
	 */
	public void notifyDateAndTimeChangedListeners() {
		// Computed once, so every listener gets the same value.
		final long newDate = getCurrentTimestamp();
		for (DateAndTimeChangedListener dateAndTimeChangedListener : dateAndTimeChangedListeners) {
			dateAndTimeChangedListener.dateAndTimeChanged(newDate);
		}
	}

	private void openCalendar() {

		final Shell shell = new Shell(Client.getShell(), SWT.APPLICATION_MODAL);
		GridLayout shellLayout = new GridLayout(2, false);
		shellLayout.marginWidth = 4;
		shellLayout.marginHeight = 4;
		shellLayout.verticalSpacing = 4;
		shellLayout.horizontalSpacing = 4;
		shell.setLayout(shellLayout);

		final DateTime calendar = new DateTime(shell, SWT.CALENDAR);
		// The popup starts at the date currently in the date picker.
		calendar.setDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay());
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.verticalAlignment = SWT.BEGINNING;
		calendar.setLayoutData(gridData);

		final Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText("  Cancel  ");
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.END;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		cancelButton.setLayoutData(gridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.setVisible(false);
				shell.dispose();
			}
		});

		final Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText("     OK     ");
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.END;
		okButton.setLayoutData(gridData);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the date is copied back; the time is untouched.
				datePicker.setDate(calendar.getYear(), calendar.getMonth(), calendar.getDay());
				notifyDateAndTimeChangedListeners();
				shell.setVisible(false);
				shell.dispose();
			}
		});
		shell.setDefaultButton(okButton);

		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				calendar.dispose();
				cancelButton.dispose();
				okButton.dispose();
			}
		});

		// position and show the shell
		Rectangle datePickerBounds = datePicker.getBounds();
		// Mapped to display coordinates so the popup opens at the date picker's position.
		datePickerBounds = Client.getShell().getDisplay().map(datePicker, null, datePickerBounds);
		// pack() first so the shell's preferred size is known when its bounds are set.
		shell.pack();
		shell.setBounds(datePickerBounds.x, datePickerBounds.y, shell.getBounds().width, shell.getBounds().height);
		shell.setVisible(true);

	}

	@Override
	public void dispose() {
		super.dispose();
		datePicker.dispose();
		timePicker.dispose();
		if (label != null)
			label.dispose();
		// After dispose, adding a listener or notifying listeners throws NullPointerException
		// because the list is gone.
		dateAndTimeChangedListeners = null;
	}

	@Override
	public boolean isDisposed() {
		// Reports disposed as soon as either picker is disposed, even if the composite itself is
		// not.
		if (datePicker != null && datePicker.isDisposed())
			return true;
		if (timePicker != null && timePicker.isDisposed())
			return true;
		return super.isDisposed();
	}

	/**
	 * Listener receiving timestamp of selected date + time if the user changes either
	 * date or time in the date picker.
	 *
	 */
	public interface DateAndTimeChangedListener {
		void dateAndTimeChanged(long timestamp);
	}

}
