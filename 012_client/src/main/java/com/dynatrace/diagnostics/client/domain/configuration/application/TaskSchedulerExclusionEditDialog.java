/*
 * Provides a modal SWT dialog that edits one exclusion entry of a schedule's time table. The entry
 * can exclude always, one whole day, or a from-to interval, and the interval can be narrowed by
 * weekday and month check boxes. initContent builds the widgets and fills them from the entry's
 * fire times and its weekly and yearly calendars. attachListeners routes every radio, date and
 * check box change into validateAllComponents, which toggles the day and month groups and the OK
 * button. okPressed writes the choices back into the entry, reconciles its calendar list and
 * commits the time table, interpreting all times in the time table's own time zone.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.calendars.BaseCalendar;
import com.dynatrace.diagnostics.scheduling.api.calendars.WeeklyCalendar;
import com.dynatrace.diagnostics.scheduling.api.calendars.YearlyCalendar;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class TaskSchedulerExclusionEditDialog extends ConfigurationDialog
{
	private static final int SCHEDULE_DIALOG_HEIGHT = 560;
	private static final int SCHEDULE_DIALOG_WIDTH = 520;
	private String dialogTitle;
	private String dialogMessage;
	/**
	 * Decides in okPressed whether the entry is added to the time table (ADD) or is already part
	 * of it (EDIT); the constructor always overwrites this default.
	 */
	private DialogMode dialogMode = DialogMode.EDIT;
	
	private Button excludeAlwaysButton = null;
	private Button excludeOnButton = null;
	private Button excludeFromToButton = null;
	
	private Button mondayButton = null;
	private Button tuesdayButton = null;
	private Button wednesdayButton = null;
	private Button thursdayButton = null;
	private Button fridayButton = null;
	private Button saturdayButton = null;
	private Button sundayButton = null;

	private Button januaryButton = null;
	private Button februaryButton = null;
	private Button marchButton = null;
	private Button aprilButton = null;
	private Button mayButton = null;
	private Button juneButton = null;
	private Button julyButton = null;
	private Button augustButton = null;
	private Button septemberButton = null;
	private Button octoberButton = null;
	private Button novemberButton = null;
	private Button decemberButton = null;
	
	private Label onLabel = null;
	private Label inLabel = null;

	private DateTime fromDate = null;  
	private DateTime fromTime = null;  
	private DateTime toDate = null;  
	private DateTime toTime = null;  
		
	/**
	 * Supplies the time table being changed, both for reading its time zone and for the final
	 * commit in okPressed.
	 */
	private ScheduleReference scheduleReference = null;
	/**
	 * Edited in place; first and last fire times of 0 together mean "exclude always", and its
	 * calendars hold the weekday and month flags.
	 */
	private TimeTableEntry timeTableEntry = null;

	/**
	 * Every Calendar built from or pushed into the date widgets uses this zone, so the widgets
	 * show wall-clock times of the schedule rather than of the client machine.
	 */
	private TimeZone currentTimeZone = null;
	
	
	/**
	 * Private, so instances come only from openAddSchedule and openModifySchedule;
	 * scheduleReference must be non-null because the time zone id is read from its time table
	 * right away.
	 */
	private TaskSchedulerExclusionEditDialog(String dialogTitle, String dialogMessage, ScheduleReference scheduleReference, TimeTableEntry timeTableEntry, DialogMode dialogMode)
	{
		super(Client.getShell(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.dialogMode = dialogMode;
		this.scheduleReference = scheduleReference;
		this.timeTableEntry = timeTableEntry;
		this.currentTimeZone = TimeZone.getTimeZone(scheduleReference.getNewDataObjectForModification().getTimeZone());
	}
	
	
	/**
	 * Re-syncs the day and month groups, then checks the rules in order and stops at the first
	 * failure, which shows a message and disables OK; passing every rule clears the message and
	 * enables OK. It uses okButton, so it can only run once createButtonsForButtonBar has created
	 * that button.
	 */
	@Override
	public void validateAllComponents() 
	{
		setDaysEnabled(shouldEnableDays());
		setMonthsEnabled(shouldEnableMonths());
		
		// SWT DateTime months are 0-based like Calendar months, so the widget values go straight
		// into set without conversion.
		Calendar start = Calendar.getInstance(currentTimeZone);
		start.set(fromDate.getYear(), fromDate.getMonth(), fromDate.getDay(), fromTime.getHours(), fromTime.getMinutes(), fromTime.getSeconds());
		
		Calendar end = Calendar.getInstance(currentTimeZone);
		end.set(toDate.getYear(), toDate.getMonth(), toDate.getDay(), toTime.getHours(), toTime.getMinutes(), toTime.getSeconds());
		
		// Midnight of today in the schedule's zone; comparing against it lets any time today pass
		// the "on" check. For example, a start of today at 09:00 passes, while yesterday at 23:59
		// is earlier than this midnight and fails.
		Calendar today = Calendar.getInstance(currentTimeZone);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MILLISECOND, 0);

		// Equal start and end are rejected as well, so a from-to range of 10:00 to 10:00 on the
		// same day keeps OK disabled.
		if (excludeFromToButton.getSelection() && (start.getTimeInMillis() >= end.getTimeInMillis())) 
		{
			setValidInput("Start date and time can not be after end date and time.");
			okButton.setEnabled(false);
			return;
		} 
		
		if (excludeOnButton.getSelection() && (today.getTimeInMillis() > start.getTimeInMillis())) 
		{
			setValidInput("On date can not be in the past.");
			okButton.setEnabled(false);
			return;
		}

		// The day check runs only while the day group is enabled, so boxes in a disabled group are
		// ignored even if none is checked.
		if (shouldEnableDays()) 
		{
			if (!mondayButton.getSelection() && 
				!tuesdayButton.getSelection() && 
				!wednesdayButton.getSelection() && 
				!thursdayButton.getSelection() && 
				!fridayButton.getSelection() && 
				!saturdayButton.getSelection() && 
				!sundayButton.getSelection()) 
			{
				setValidInput("Select a day.");
				okButton.setEnabled(false);
				return;
			}
		}
		
		if (shouldEnableMonths()) 
		{
			if (!januaryButton.getSelection() && 
				!februaryButton.getSelection() && 
				!marchButton.getSelection() && 
				!aprilButton.getSelection() && 
				!mayButton.getSelection() && 
				!juneButton.getSelection() && 
				!julyButton.getSelection() && 
				!augustButton.getSelection() && 
			 	!septemberButton.getSelection() && 
				!octoberButton.getSelection() && 
			 	!novemberButton.getSelection() && 
				!decemberButton.getSelection()) 
			{
				setValidInput("Select a month.");
				okButton.setEnabled(false);
				return;
			}
		}
		
		setValidInput(null);
		okButton.setEnabled(true);
	}	

	
	/**
	 * Lays out a three-column group holding the radio buttons, the from date and time, and the to
	 * date and time, followed by a recurrence grid that spans all three columns. Widgets are
	 * filled from timeTableEntry before the listeners are attached, and the final setDaysEnabled
	 * and setMonthsEnabled calls leave both groups matching the loaded mode.
	 */
	@Override
	protected void initContent(Composite parent) 
	{
		getShell().setMinimumSize(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT);
		
		Composite scheduledTaskComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 4, GridData.FILL_BOTH);

		Group globalScheduleGroup = new Group(scheduledTaskComposite, SWT.SHADOW_ETCHED_IN);
		globalScheduleGroup.setText("Schedule Exclusion");
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 8;
		globalScheduleGroup.setLayout(layout);

		GridData layoutData;
		layoutData = new GridData(GridData.FILL_BOTH);
		globalScheduleGroup.setLayoutData(layoutData);

		Composite radioComposite = UiUtils.createComposite(globalScheduleGroup, SWT.NONE, 1, 0, 0, 4, 4, SWT.BEGINNING);

		excludeAlwaysButton = new Button(radioComposite, SWT.RADIO);
		excludeAlwaysButton.setText("Exclude always");
		// Both fire times of 0 is the same encoding that okPressed writes for "exclude always".
		excludeAlwaysButton.setSelection(timeTableEntry.getFirstFireTime() == 0 && timeTableEntry.getLastFireTime() == 0);

		excludeOnButton = new Button(radioComposite, SWT.RADIO);
		excludeOnButton.setText("Exclude on");

		excludeFromToButton = new Button(radioComposite, SWT.RADIO);
		excludeFromToButton.setText("Exclude from - to");	

		// Only an entry with both fire times set can be an "on" or a from-to exclusion, so only
		// then is one of those two radios chosen.
		if (timeTableEntry.getFirstFireTime() != 0 && timeTableEntry.getLastFireTime() != 0) 
		{
			Calendar first = Calendar.getInstance(currentTimeZone);
			first.setTimeInMillis(timeTableEntry.getFirstFireTime());
			
			Calendar last = Calendar.getInstance(currentTimeZone);
			last.setTimeInMillis(timeTableEntry.getLastFireTime());

			// Adding one calendar day, rather than a fixed count of milliseconds, matches how
			// okPressed builds an "on" range, so a day made shorter or longer by a daylight saving
			// change still reads back as an "on" exclusion.
			Calendar day = Calendar.getInstance(currentTimeZone);
			day.setTimeInMillis(timeTableEntry.getFirstFireTime());
			day.add(Calendar.DATE, 1);

			// a range covering exactly one whole day from midnight is shown as a single "on" day
			if (last.compareTo(day) == 0 && first.get(Calendar.HOUR_OF_DAY) == 0 && first.get(Calendar.MINUTE) == 0 && first.get(Calendar.SECOND) == 0) 
			{
				excludeOnButton.setSelection(true);
				excludeFromToButton.setSelection(false);
			}
			else 
			{
				excludeOnButton.setSelection(false);
				excludeFromToButton.setSelection(true);
			}
		}
		
		Composite fromCalenderComposite = UiUtils.createComposite(globalScheduleGroup, SWT.NONE, 1, 0, 0, 4, 4, SWT.BEGINNING);

		fromDate = new DateTime(fromCalenderComposite, SWT.CALENDAR);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.END;
		fromDate.setLayoutData(layoutData);		
		// The "on" mode uses only a date, so the from date is enabled for "on" and from-to, while
		// the from time is enabled for from-to alone.
		fromDate.setEnabled(excludeFromToButton.getSelection() || excludeOnButton.getSelection());

		fromTime = new DateTime(fromCalenderComposite, SWT.TIME);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.END;
		fromTime.setLayoutData(layoutData);
		fromTime.setEnabled(excludeFromToButton.getSelection());

		// With no first fire time the from widgets keep whatever value they were created with.
		if (timeTableEntry.getFirstFireTime() != 0) 
		{
			Calendar calendar = Calendar.getInstance(currentTimeZone);
			calendar.setTimeInMillis(timeTableEntry.getFirstFireTime());
			
			fromDate.setYear(calendar.get(Calendar.YEAR));
			fromDate.setMonth(calendar.get(Calendar.MONTH));
			fromDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));

			fromTime.setHours(calendar.get(Calendar.HOUR_OF_DAY));
			fromTime.setMinutes(calendar.get(Calendar.MINUTE));
			fromTime.setSeconds(calendar.get(Calendar.SECOND));
		}

		Composite toCalenderComposite = UiUtils.createComposite(globalScheduleGroup, SWT.NONE, 1, 0, 0, 4, 4, SWT.BEGINNING);

		toDate = new DateTime(toCalenderComposite, SWT.CALENDAR);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.END;
		toDate.setLayoutData(layoutData);
		toDate.setEnabled(excludeFromToButton.getSelection());

		toTime = new DateTime(toCalenderComposite, SWT.TIME);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.END;
		toTime.setLayoutData(layoutData);	
		toTime.setEnabled(excludeFromToButton.getSelection());
	
		if (timeTableEntry.getLastFireTime() != 0) 
		{
			Calendar calendar = Calendar.getInstance(currentTimeZone);
			calendar.setTimeInMillis(timeTableEntry.getLastFireTime());
			
			toDate.setYear(calendar.get(Calendar.YEAR));
			toDate.setMonth(calendar.get(Calendar.MONTH));
			toDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));

			toTime.setHours(calendar.get(Calendar.HOUR_OF_DAY));
			toTime.setMinutes(calendar.get(Calendar.MINUTE));	
			toTime.setSeconds(calendar.get(Calendar.SECOND));
		}
		else 
		{
			// With no last fire time the to side defaults to tomorrow at 12:00:00 in the
			// schedule's zone, so switching to from-to starts with an end in the future.
			Calendar calendar = Calendar.getInstance(currentTimeZone);
			calendar.add(Calendar.DATE, 1);
			
			toDate.setYear(calendar.get(Calendar.YEAR));
			toDate.setMonth(calendar.get(Calendar.MONTH));
			toDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));

			toTime.setHours(12);
			toTime.setMinutes(0);
			toTime.setSeconds(0);
		}
		
		// Five equal-width columns: the first holds the "on" and "in" labels and the other four
		// hold check boxes, giving day rows Monday to Thursday and Friday to Sunday, and month
		// rows of four.
		Composite recurrenceCenteredComposite = UiUtils.createComposite(globalScheduleGroup, SWT.NONE, 5, true, 0, 0, 4, 4, SWT.BEGINNING);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.BEGINNING;
		layoutData.verticalAlignment = SWT.BEGINNING;
		layoutData.horizontalSpan = 3;
		recurrenceCenteredComposite.setLayoutData(layoutData);

		// Empty spacer spanning the whole row with a height hint of 6, adding a gap above the
		// weekday rows.
		Label label = new Label(recurrenceCenteredComposite, SWT.NONE);
		layoutData = new GridData();
		layoutData.horizontalSpan = 5;
		layoutData.heightHint = 6;
		label.setLayoutData(layoutData);

		onLabel = new Label(recurrenceCenteredComposite, SWT.NONE);
		onLabel.setText("on    ");
		layoutData = new GridData();
		// Spans both weekday rows so the seven day boxes take columns two to five in each row.
		layoutData.verticalSpan = 2;
		layoutData.horizontalAlignment = SWT.END;
		onLabel.setLayoutData(layoutData);

		mondayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		mondayButton.setText("Monday");

		tuesdayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		tuesdayButton.setText("Tuesday");

		wednesdayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		wednesdayButton.setText("Wednesday");

		thursdayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		thursdayButton.setText("Thursday");

		fridayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		fridayButton.setText("Friday");

		saturdayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		saturdayButton.setText("Saturday");

		sundayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		sundayButton.setText("Sunday");

		// Fills the fifth cell of the second weekday row, so the spacer below begins on a new row.
		new Label(recurrenceCenteredComposite, SWT.NONE);
		
		Label label3 = new Label(recurrenceCenteredComposite, SWT.NONE);
		layoutData = new GridData();
		layoutData.horizontalSpan = 5;
		layoutData.heightHint = 6;
		label3.setLayoutData(layoutData);

		inLabel = new Label(recurrenceCenteredComposite, SWT.NONE);
		layoutData = new GridData();
		inLabel.setText("in    ");
		// Spans three rows to sit beside the three rows of four month boxes.
		layoutData.verticalSpan = 3;
		layoutData.horizontalAlignment = SWT.END;
		inLabel.setLayoutData(layoutData);

		januaryButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		januaryButton.setText("January");
	
		februaryButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		februaryButton.setText("February");
	
		marchButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		marchButton.setText("March");
	
		aprilButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		aprilButton.setText("April");
	
		mayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		mayButton.setText("May");
	
		juneButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		juneButton.setText("June");
	
		julyButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		julyButton.setText("July");
	
		augustButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		augustButton.setText("August");
	
		septemberButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		septemberButton.setText("September");
	
		octoberButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		octoberButton.setText("October");
	
		novemberButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		novemberButton.setText("November");
	
		decemberButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
		decemberButton.setText("December");

		setDaysEnabled(shouldEnableDays());
		setMonthsEnabled(shouldEnableMonths());

		// The cast requires getCalendars to return an ArrayList or null; any other List type
		// throws a ClassCastException here. Only weekly and yearly calendars are read, and if
		// several of one kind exist, the last one's flags are what the boxes show.
		ArrayList<BaseCalendar> calendars = (ArrayList<BaseCalendar>)timeTableEntry.getCalendars();
		if (calendars != null && !calendars.isEmpty()) 
		{
			for (int i = 0; i < calendars.size(); i++) {
				BaseCalendar calendar = calendars.get(i);
				if (calendar instanceof WeeklyCalendar) 
					updateSelectedDays((WeeklyCalendar)calendar);
				else if (calendar instanceof YearlyCalendar) 
					updateSelectedMonths((YearlyCalendar)calendar);
			}
		}
	
		// Attached only after every widget exists, because the handlers read and change all of
		// them.
		attachListeners();
		setDaysEnabled(shouldEnableDays());
		setMonthsEnabled(shouldEnableMonths());

		setTitle(dialogMessage);
		setHintBoxText("Configure when the Task should not be executed.");
	}
	
	
	/**
	 * Each radio gets an ExcludeTimeSelectionListener fixed to its own mode. Each date and time
	 * widget gets a ValidationSelectionListener plus a second listener that moves the radio choice
	 * to match the edited field. Every day and month box triggers a full validation.
	 */
	private void attachListeners()
	{	
		excludeAlwaysButton.addSelectionListener(new ExcludeTimeSelectionListener(true, false, false));
		excludeOnButton.addSelectionListener(new ExcludeTimeSelectionListener(false, true, false));
		excludeFromToButton.addSelectionListener(new ExcludeTimeSelectionListener(false, false, true));

		fromDate.addSelectionListener(new ValidationSelectionListener());
		fromTime.addSelectionListener(new ValidationSelectionListener());

		toDate.addSelectionListener(new ValidationSelectionListener());
		toTime.addSelectionListener(new ValidationSelectionListener());

		fromDate.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }

			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Picking a from date while not in from-to mode means a single day, so the mode
				// switches to "on". The day and month groups are disabled, as shouldEnableDays and
				// shouldEnableMonths return false in that mode, and validation runs again.
				if (!excludeFromToButton.getSelection()) 
				{
					excludeAlwaysButton.setSelection(false);
					excludeOnButton.setSelection(true);
					excludeFromToButton.setSelection(false);
					setDaysEnabled(false);
					setMonthsEnabled(false);	
					validateAllComponents();
				}
			}
		});

		fromTime.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }

			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				if (!excludeFromToButton.getSelection()) 
				{
					excludeAlwaysButton.setSelection(false);
					excludeOnButton.setSelection(true);
					excludeFromToButton.setSelection(false);
				}
			}
		});

		// toDate and toTime are enabled only in from-to mode, so editing either one confirms
		// from-to as the selected radio.
		toDate.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }

			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				excludeAlwaysButton.setSelection(false);
				excludeOnButton.setSelection(false);
				excludeFromToButton.setSelection(true);
			}
		});

		toTime.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }

			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				excludeAlwaysButton.setSelection(false);
				excludeOnButton.setSelection(false);
				excludeFromToButton.setSelection(true);
			}
		});

		mondayButton.addSelectionListener(new ValidationSelectionListener());
		tuesdayButton.addSelectionListener(new ValidationSelectionListener());
		wednesdayButton.addSelectionListener(new ValidationSelectionListener());
		thursdayButton.addSelectionListener(new ValidationSelectionListener());
		fridayButton.addSelectionListener(new ValidationSelectionListener());
		saturdayButton.addSelectionListener(new ValidationSelectionListener());
		sundayButton.addSelectionListener(new ValidationSelectionListener());

		januaryButton.addSelectionListener(new ValidationSelectionListener());
		februaryButton.addSelectionListener(new ValidationSelectionListener());
		marchButton.addSelectionListener(new ValidationSelectionListener());
		aprilButton.addSelectionListener(new ValidationSelectionListener());
		mayButton.addSelectionListener(new ValidationSelectionListener());
		juneButton.addSelectionListener(new ValidationSelectionListener());
		julyButton.addSelectionListener(new ValidationSelectionListener());
		augustButton.addSelectionListener(new ValidationSelectionListener());
		septemberButton.addSelectionListener(new ValidationSelectionListener());
		octoberButton.addSelectionListener(new ValidationSelectionListener());
		novemberButton.addSelectionListener(new ValidationSelectionListener());
		decemberButton.addSelectionListener(new ValidationSelectionListener());
	}
	
	
	/**
	 * The "on" label is toggled with the boxes so the whole group greys out together.
	 */
	private void setDaysEnabled(boolean enabled)
	{
		mondayButton.setEnabled(enabled);
		tuesdayButton.setEnabled(enabled);
		wednesdayButton.setEnabled(enabled);
		thursdayButton.setEnabled(enabled);
		fridayButton.setEnabled(enabled);
		saturdayButton.setEnabled(enabled);
		sundayButton.setEnabled(enabled);		
		onLabel.setEnabled(enabled);
	}


	/**
	 * The "in" label is toggled with the boxes so the whole group greys out together.
	 */
	private void setMonthsEnabled(boolean enabled)
	{
		januaryButton.setEnabled(enabled);
		februaryButton.setEnabled(enabled);
		marchButton.setEnabled(enabled);
		aprilButton.setEnabled(enabled);
		mayButton.setEnabled(enabled);
		juneButton.setEnabled(enabled);
		julyButton.setEnabled(enabled);
		augustButton.setEnabled(enabled);
		septemberButton.setEnabled(enabled);
		octoberButton.setEnabled(enabled);
		novemberButton.setEnabled(enabled);
		decemberButton.setEnabled(enabled);	
		inLabel.setEnabled(enabled);
	}
	

	/**
	 * The array is indexed by Calendar day constants, SUNDAY 1 through SATURDAY 7, so it needs at
	 * least 8 entries; a true flag means the day is excluded and shows as a checked box.
	 */
	private void updateSelectedDays(WeeklyCalendar calendar)
	{	
		boolean[] excludedDays = calendar.getDaysExcluded();			
		mondayButton.setSelection(excludedDays[Calendar.MONDAY]);
		tuesdayButton.setSelection(excludedDays[Calendar.TUESDAY]);
		wednesdayButton.setSelection(excludedDays[Calendar.WEDNESDAY]);
		thursdayButton.setSelection(excludedDays[Calendar.THURSDAY]);
		fridayButton.setSelection(excludedDays[Calendar.FRIDAY]);
		saturdayButton.setSelection(excludedDays[Calendar.SATURDAY]);
		sundayButton.setSelection(excludedDays[Calendar.SUNDAY]);		
	}
	
	
	/**
	 * The array is indexed by Calendar month constants, JANUARY 0 through DECEMBER 11, so it needs
	 * at least 12 entries; a true flag means the month is excluded.
	 */
	private void updateSelectedMonths(YearlyCalendar calendar)
	{	
		boolean[] excludedMonths = calendar.getMonthsExcluded();		
		januaryButton.setSelection(excludedMonths[Calendar.JANUARY]);
		februaryButton.setSelection(excludedMonths[Calendar.FEBRUARY]);
		marchButton.setSelection(excludedMonths[Calendar.MARCH]);
		aprilButton.setSelection(excludedMonths[Calendar.APRIL]);	
		mayButton.setSelection(excludedMonths[Calendar.MAY]);
		juneButton.setSelection(excludedMonths[Calendar.JUNE]);
		julyButton.setSelection(excludedMonths[Calendar.JULY]);
		augustButton.setSelection(excludedMonths[Calendar.AUGUST]);
		septemberButton.setSelection(excludedMonths[Calendar.SEPTEMBER]);
		octoberButton.setSelection(excludedMonths[Calendar.OCTOBER]);
		novemberButton.setSelection(excludedMonths[Calendar.NOVEMBER]);
		decemberButton.setSelection(excludedMonths[Calendar.DECEMBER]);
	}
	
	
	/**
	 * The inverse of updateSelectedDays: all seven flags are written, so unchecking a box clears
	 * an exclusion the calendar held before.
	 */
	private void setSelectedDays(WeeklyCalendar calendar)
	{	
		calendar.setDayExcluded(Calendar.MONDAY, mondayButton.getSelection());
		calendar.setDayExcluded(Calendar.TUESDAY, tuesdayButton.getSelection());
		calendar.setDayExcluded(Calendar.WEDNESDAY, wednesdayButton.getSelection());
		calendar.setDayExcluded(Calendar.THURSDAY, thursdayButton.getSelection());
		calendar.setDayExcluded(Calendar.FRIDAY, fridayButton.getSelection());
		calendar.setDayExcluded(Calendar.SATURDAY, saturdayButton.getSelection());
		calendar.setDayExcluded(Calendar.SUNDAY, sundayButton.getSelection());		
	}
	
	
	/**
	 * The inverse of updateSelectedMonths: all twelve flags are written, so unchecked boxes clear
	 * earlier month exclusions.
	 */
	private void setSelectedMonths(YearlyCalendar calendar)
	{	
		calendar.setMonthExcluded(Calendar.JANUARY, januaryButton.getSelection());
		calendar.setMonthExcluded(Calendar.FEBRUARY, februaryButton.getSelection());
		calendar.setMonthExcluded(Calendar.MARCH, marchButton.getSelection());
		calendar.setMonthExcluded(Calendar.APRIL, aprilButton.getSelection());	
		calendar.setMonthExcluded(Calendar.MAY, mayButton.getSelection());
		calendar.setMonthExcluded(Calendar.JUNE, juneButton.getSelection());
		calendar.setMonthExcluded(Calendar.JULY, julyButton.getSelection());
		calendar.setMonthExcluded(Calendar.AUGUST, augustButton.getSelection());
		calendar.setMonthExcluded(Calendar.SEPTEMBER, septemberButton.getSelection());
		calendar.setMonthExcluded(Calendar.OCTOBER, octoberButton.getSelection());
		calendar.setMonthExcluded(Calendar.NOVEMBER, novemberButton.getSelection());
		calendar.setMonthExcluded(Calendar.DECEMBER, decemberButton.getSelection());
	}
			
	
	/**
	 * "on" disables the group and "always" enables it. From-to enables it only when the two dates
	 * differ in day, month or year, because a range inside a single date leaves no weekday to
	 * choose, and times are ignored. A same day number in different months still differs through
	 * the month test, and with no radio selected the result is false.
	 */
	private boolean shouldEnableDays()
	{
		if (excludeOnButton.getSelection()) 
		{
			return false;
		}
		else if (excludeAlwaysButton.getSelection()) 
		{
			return true;
		}
		else if (excludeFromToButton.getSelection() && 
				(fromDate.getDay() != toDate.getDay() || 
				fromDate.getMonth() != toDate.getMonth() || 
				fromDate.getYear() != toDate.getYear())) 
		{
			return true;
		}
		return false;
	}

	
	/**
	 * From-to enables months only when month or year differ. For example, the 3rd to the 20th of
	 * one month gives false, while the 31st of one month to the 1st of the next gives true. "on"
	 * always gives false and "always" always gives true.
	 */
	private boolean shouldEnableMonths()
	{
		if (excludeOnButton.getSelection()) 
		{
			return false;
		} 
		else if (excludeAlwaysButton.getSelection()) 
		{
			return true;
		}
		else if (excludeFromToButton.getSelection() && 
				(fromDate.getMonth() != toDate.getMonth() || 
				fromDate.getYear() != toDate.getYear())) 
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Creates the inherited okButton field before validateAllComponents runs, because validation
	 * enables or disables that button. The initial enableOkButton(true) is then overridden by the
	 * result of validating the loaded entry.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		okButton = createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), true);
		enableOkButton(true);
		createButton(parent, IDialogConstants.CANCEL_ID, getCancelButtonLabel(), false);
		validateAllComponents();
	}

	
	/**
	 * Each instance is built with exactly one of its three flags true and sets all three radios
	 * from them. It enables the times and to date only for from-to and the from date for "on" or
	 * from-to, then re-syncs the groups and validates.
	 */
	private class ExcludeTimeSelectionListener implements SelectionListener
	{
		private boolean always;
		private boolean on;
		private boolean fromTo;

		public ExcludeTimeSelectionListener(boolean always, boolean on, boolean fromTo) {
			this.always = always;
			this.on = on;
			this.fromTo = fromTo;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }

		@Override
		public void widgetSelected(SelectionEvent e) 
		{
			excludeAlwaysButton.setSelection(always);
			excludeOnButton.setSelection(on);
			excludeFromToButton.setSelection(fromTo);
			fromTime.setEnabled(fromTo);
			toTime.setEnabled(fromTo);
			fromDate.setEnabled(fromTo || on);
			toDate.setEnabled(fromTo);
			setDaysEnabled(shouldEnableDays());
			setMonthsEnabled(shouldEnableMonths()); 
			validateAllComponents();
		}
	}
	

	/**
	 * Any change re-runs the whole validation; default selection is treated the same as a normal
	 * selection.
	 */
	private class ValidationSelectionListener implements SelectionListener
	{
		@Override
		public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }

		@Override
		public void widgetSelected(SelectionEvent e) { validateAllComponents(); }
	}
	

	/**
	 * Opens the dialog in ADD mode; this class changes the time table only in okPressed, so the
	 * passed entry is attached to it only when OK is pressed.
	 */
	public static boolean openAddSchedule(ScheduleReference scheduleReference, TimeTableEntry timeTableEntry)
	{
		String dialogTitle = "Schedule Exclusion Editor";
		String dialogMessage = "Add a new Schedule Exclusion";
		TaskSchedulerExclusionEditDialog dialog = new TaskSchedulerExclusionEditDialog(dialogTitle, dialogMessage, scheduleReference, timeTableEntry, DialogMode.ADD);
		int open = dialog.open();
		if (open != IDialogConstants.OK_ID) 
			return true;
		return false;
	}
	
	
	/**
	 * Opens the dialog in EDIT mode; the entry is assumed to be already in the time table, so
	 * okPressed changes it in place without adding it.
	 */
	public static boolean openModifySchedule(ScheduleReference scheduleReference, TimeTableEntry timeTableEntry)
	{
		String dialogTitle = "Schedule Exclusion Editor";
		String dialogMessage = "Edit existing Schedule Exclusion";
		TaskSchedulerExclusionEditDialog dialog = new TaskSchedulerExclusionEditDialog(dialogTitle, dialogMessage, scheduleReference, timeTableEntry, DialogMode.EDIT);
		int open = dialog.open();
		if (open != IDialogConstants.OK_ID) 
			return true;
		return false;
	}
	
	
	/**
	 * Equal to the minimum size set in initContent, so the dialog opens at the smallest size it
	 * allows.
	 */
	@Override
	protected Point getDefaultShellSize() 
	{
		return new Point(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT);
	}
	

	@Override
	protected Image getTitleImage() 
	{
		return ImageManager.instance().getImage("dlg/measuresheader.gif");
	}


	/**
	 * The title bar shows dialogTitle, while initContent passes dialogMessage to setTitle for the
	 * header area.
	 */
	@Override
	protected String getTitleText() {
		return dialogTitle;
	}

	
	/**
	 * Writes the chosen mode into the entry's fire times, reconciles its weekly and yearly
	 * calendars with the enabled groups, and commits the time table. In ADD mode the entry is
	 * added first; the later changes go to that same object.
	 */
	@Override
	public void okPressed() 
	{	
		TimeTable timeTable = scheduleReference.getNewDataObjectForModification();
		if (dialogMode == DialogMode.ADD) 
			timeTable.addExclude(timeTableEntry);
		
		if (excludeAlwaysButton.getSelection()) 
		{
			timeTableEntry.setFirstFireTime(0L);
			timeTableEntry.setLastFireTime(0L);
		} 
		else if (excludeOnButton.getSelection()) 
		{
			// The "on" range runs from midnight to the next midnight with milliseconds cleared, so
			// it matches the exact comparison in initContent. For example, choosing some day
			// stores that day at 00:00:00.000 as the first fire time and the next day at
			// 00:00:00.000 as the last.
			Calendar start = Calendar.getInstance(currentTimeZone);
			start.set(fromDate.getYear(), fromDate.getMonth(), fromDate.getDay(), 0, 0, 0);
			start.set(Calendar.MILLISECOND, 0);
			
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DATE, 1);

			timeTableEntry.setFirstFireTime(start.getTimeInMillis());
			timeTableEntry.setLastFireTime(end.getTimeInMillis());
		} 
		else if (excludeFromToButton.getSelection()) 
		{
			// The from-to range takes all time fields from the widgets and is read in the
			// schedule's zone, like in validateAllComponents.
			Calendar start = Calendar.getInstance(currentTimeZone);
			start.set(fromDate.getYear(), fromDate.getMonth(), fromDate.getDay(), fromTime.getHours(), fromTime.getMinutes(), fromTime.getSeconds());
			
			Calendar end = Calendar.getInstance(currentTimeZone);
			end.set(toDate.getYear(), toDate.getMonth(), toDate.getDay(), toTime.getHours(), toTime.getMinutes(), toTime.getSeconds());

			timeTableEntry.setFirstFireTime(start.getTimeInMillis());
			timeTableEntry.setLastFireTime(end.getTimeInMillis());
		}
		
		ArrayList<BaseCalendar> calendars = (ArrayList<BaseCalendar>) timeTableEntry.getCalendars();

		// These record whether a weekly or yearly calendar already existed, even one marked for
		// removal, so that no second calendar of that kind is created below.
		boolean updatedDays = false;
		boolean updatedMonths = false;
		
		if (calendars != null && !calendars.isEmpty()) 
		{
			// Removal flags are collected first because removing inside the forward loop would
			// shift the indices of the calendars not yet visited. For example, an entry with a
			// weekly calendar switched to "on" gets its weekly calendar removed and no new one
			// added.
			boolean[] delete = new boolean[calendars.size()];
			for (int i = 0; i < calendars.size(); i++) 
			{
				BaseCalendar calendar = calendars.get(i);
				if (calendar instanceof WeeklyCalendar) 
				{
					if (shouldEnableDays()) 
					{
						setSelectedDays((WeeklyCalendar)calendar);
						delete[i] = false;
					}
					else 
					{
						delete[i] = true;
					}
					updatedDays = true;
				}
				else if (calendar instanceof YearlyCalendar) 
				{
					if (shouldEnableMonths()) 
					{
						setSelectedMonths((YearlyCalendar)calendar);
						delete[i] = false;
					}
					else 
					{
						delete[i] = true;
					}
					updatedMonths = true;
				}
			}
			
			// remove from the end so the remaining indices stay valid
			for (int i = delete.length - 1; i > -1; i--)
				if (delete[i]) 
					calendars.remove(i);
		}
		
		// Adds a weekly calendar only when none existed and the day group is enabled, for example
		// after switching from "on" to "always".
		if (!updatedDays && shouldEnableDays()) 
		{
			WeeklyCalendar weeklyCalendar = new WeeklyCalendar();
			setSelectedDays(weeklyCalendar);
			timeTableEntry.addCalendar(weeklyCalendar);
		}
		
		// Adds a yearly calendar only when none existed and the month group is enabled.
		if (!updatedMonths && shouldEnableMonths()) 
		{
			YearlyCalendar yearlyCalendar = new YearlyCalendar();
			setSelectedMonths(yearlyCalendar);
			timeTableEntry.addCalendar(yearlyCalendar);
		}

		// The commit comes after every change to the entry and before the base-class OK handling
		// runs.
		scheduleReference.commitNewDataObject(timeTable);

		super.okPressed();
	}
}
