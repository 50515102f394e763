/*
 * Shows a modal SWT dialog that edits one TimeTableEntry of a schedule: when it first fires, how
 * it ends (by a date, after a count or a duration, or never), its repeat interval and unit, and
 * optional weekday and month filters. The static open methods build the dialog in add or edit
 * mode. initContent lays out the widgets, copies the entry's values into them and only then wires
 * the listeners. Those listeners rerun validateAllComponents, which reports the first failing rule
 * and enables OK only when every rule passes. okPressed writes the widget state into the entry
 * held by the schedule's modification copy of the TimeTable, adds or prunes WeeklyCalendar and
 * YearlyCalendar filters to match the chosen unit, and commits that copy through the
 * ScheduleReference.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry.EndByMode;
import com.dynatrace.diagnostics.scheduling.api.calendars.BaseCalendar;
import com.dynatrace.diagnostics.scheduling.api.calendars.WeeklyCalendar;
import com.dynatrace.diagnostics.scheduling.api.calendars.YearlyCalendar;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that maps a TimeTableEntry onto three groups of widgets: Start, End and Recurrence. The
 * widget fields are null until initContent runs. validateAllComponents, okPressed and every
 * listener dereference them, so none of these may run before the content and the button bar exist.
 */
public class TaskSchedulerRunEditDialog extends ConfigurationDialog {

    /**
     * Lower bound for the interval when the Seconds unit is chosen. The check applies only when
     * showSeconds is set and Seconds is selected.
     */
    private static final int MINIMAL_MONITOR_TASK_INTERVAL_SECONDS = 10;
    /**
     * Label handed to the validator for the 'End after' count field.
     */
    public static final String REPEAT_TEXT = "'End after'";
    /**
     * Label handed to the validator for the 'Every' interval field.
     */
    public static final String INTERVAL_TEXT = "'Every'";
    /**
     * Height used both as the shell's minimum height and as its default height.
     */
    private static final int SCHEDULE_DIALOG_HEIGHT = 690;
    private static final int SCHEDULE_DIALOG_WIDTH = 590;

    /**
     * Positions in endAfterCombo. They must follow the order of the add calls in initContent,
     * because okPressed maps the selected index back to an EndByMode through these constants.
     */
    public static final int INDEX_OCCURENCE = 0;
    public static final int INDEX_MINUTES = 1;
    public static final int INDEX_HOURS = 2;
    public static final int INDEX_DAYS = 3;
    public static final int INDEX_WEEKS = 4;
    public static final int INDEX_MONTHS = 5;
    public static final int INDEX_YEARS = 6;

    /**
     * Radio pairs that pick the start ('Start on' or 'Now') and radios that pick the end mode
     * ('End by', 'End after', 'Forever'). The listeners set these explicitly, so within each group
     * exactly one stays selected.
     */
    private Button startOnButton = null;
    private Button nowButton = null;
    private Button endByButton = null;
    private Button endAfterButton = null;
    private Button foreverButton = null;
    /**
     * Unit radios for the 'Every' interval. Only one is selected at a time. The selected unit
     * decides whether the day and month filters apply.
     */
    private Button minutesButton = null;
    /**
     * Created only when showSeconds is true and null otherwise. Every read of it is guarded by a
     * showSeconds check that comes first.
     */
    private Button secondsButton = null;
    private Button hoursButton = null;
    private Button daysButton = null;
    private Button weeksButton = null;
    private Button monthsButton = null;
    private Button yearsButton = null;

    /**
     * Weekday filter checkboxes. All start checked, then updateSelectedDays overwrites them from
     * an existing WeeklyCalendar. They are enabled only for sub-day units.
     */
    private Button mondayButton = null;
    private Button tuesdayButton = null;
    private Button wednesdayButton = null;
    private Button thursdayButton = null;
    private Button fridayButton = null;
    private Button saturdayButton = null;
    private Button sundayButton = null;

    /**
     * Month filter checkboxes. All start checked, then updateSelectedMonths overwrites them from
     * an existing YearlyCalendar. They are enabled for units up to weeks.
     */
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

    /**
     * Free-text numeric fields. They are parsed in validateAllComponents and again in okPressed,
     * so OK must stay disabled while they hold text that the validators reject.
     */
    private Text endAfterText = null;
    private Text everyText = null;

    /**
     * Row captions ('in' and 'on') that are greyed out together with the month and day checkboxes.
     */
    private Label inLabel = null;
    private Label onLabel = null;

    /**
     * Unit for 'End after'. It is read-only, so its selection index always falls in the INDEX_*
     * range once an item has been selected.
     */
    private Combo endAfterCombo = null;

    /**
     * Calendar and time pickers for the start and end instants. Their fields are interpreted in
     * currentTimeZone, both when they are loaded from the entry and when they are written back.
     */
    private DateTime startDate = null;
    private DateTime startTime = null;
    private DateTime endDate = null;
    private DateTime endTime = null;

    /**
     * When true, a Seconds unit radio is added and the recurrence layout grows from two rows of
     * units to three.
     */
    boolean showSeconds = false;

    /**
     * ADD appends the given entry to the time table on OK. EDIT looks up the matching entry in the
     * modification copy by timeTableEntryIndex.
     */
    private DialogMode dialogMode = DialogMode.EDIT;

    /**
     * Source of the read-only time table, used to find the entry's index, and of the modification
     * copy that okPressed fills and commits.
     */
    private ScheduleReference scheduleReference = null;

    /**
     * Entry shown in the dialog. In EDIT mode okPressed replaces this reference with the entry at
     * the same index in the modification copy before writing.
     */
    private TimeTableEntry timeTableEntry = null;
    /**
     * Position of timeTableEntry in the read-only includes list, or -1 when it is not there, as
     * for a new entry in ADD mode.
     */
    private int timeTableEntryIndex = 0;

    /**
     * Both validators accept 1 to Integer.MAX_VALUE. Text that does not parse is mapped to -1 so
     * that it fails the same range check.
     */
    private IntegerRangeValidator repeatValidator = null;
    private IntegerRangeValidator intervalValidator = null;

    private String dialogTitle;
    private String dialogMessage;

    /**
     * Time zone of the schedule. Every Calendar in this dialog is built in it, so the pickers show
     * and store wall-clock times of the schedule rather than of the client machine.
     */
    private TimeZone currentTimeZone = null;

    /**
     * Private constructor; callers go through openAddSchedule or openModifySchedule. It only
     * stores its arguments and computes the entry index. Widgets are created later by initContent.
     */
    private TaskSchedulerRunEditDialog(final String dialogTitle, final String dialogMessage, ScheduleReference scheduleReference,
            TimeTableEntry timeTableEntry, final DialogMode dialogMode, boolean showSeconds) {
        super(com.dynatrace.diagnostics.client.Client.getShell(), SWT.RESIZE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);

        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;

        this.dialogMode = dialogMode;
        this.scheduleReference = scheduleReference;

        // -1 stays in place when the loop below finds no match.
        this.timeTableEntryIndex = -1;
        this.timeTableEntry = timeTableEntry;
        int i = 0;
        // Compares by reference, not equals, so only the very object stored in the read-only table
        // counts as a match. Example: with includes [a, b, c] and the entry being b, the index
        // becomes 1. okPressed relies on the modification copy listing its entries in the same
        // order.
        for (TimeTableEntry tte : this.scheduleReference.getDataObjectReadOnly().getIncludes()) {
            if (tte == this.timeTableEntry) {
                this.timeTableEntryIndex = i;
                break;
            }
            i++;
        }

        this.showSeconds = showSeconds;
        // The zone ID comes from the modification copy of the time table, so a zone already
        // changed there is used for display.
        this.currentTimeZone = TimeZone.getTimeZone(scheduleReference.getNewDataObjectForModification().getTimeZone());

        // A minimum of 1 means 0 or a negative count or interval is rejected.
        repeatValidator = new IntegerRangeValidator(REPEAT_TEXT, 1, Integer.MAX_VALUE);
        intervalValidator = new IntegerRangeValidator(INTERVAL_TEXT, 1, Integer.MAX_VALUE);
    }

    /**
     * Checks the rules in a fixed order and stops at the first failure. It shows that message
     * through setValidInput and disables OK. Only when all checks pass does it clear the message
     * and enable OK. Because okButton is dereferenced, this must not be called before
     * createButtonsForButtonBar has created the button.
     */
    @Override
    public void validateAllComponents() {
        String errorMessage = null;
        // Builds start and end instants from the picker fields. Only the fields that are passed
        // are set, so the millisecond field keeps the value of the moment getInstance was called.
        Calendar startCal = Calendar.getInstance(currentTimeZone);
        startCal.set(startDate.getYear(), startDate.getMonth(), startDate.getDay(),
                startTime.getHours(), startTime.getMinutes(), startTime.getSeconds());
        Calendar endCal = Calendar.getInstance(currentTimeZone);
        endCal.set(endDate.getYear(), endDate.getMonth(), endDate.getDay(), endTime.getHours(), endTime.getMinutes(), endTime.getSeconds());
        Calendar nowCal = Calendar.getInstance(currentTimeZone);
        // todayCal is the start of the current day, at 00:00:00, in the schedule's zone. It is
        // used for the 'not in the past' check further down.
        Calendar todayCal = Calendar.getInstance(currentTimeZone);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        // validate start date/time & end date/time
        if ((startOnButton.getSelection() && endByButton.getSelection() && startCal.getTimeInMillis() >= endCal.getTimeInMillis())
                || (nowButton.getSelection() && endByButton.getSelection() && nowCal.getTimeInMillis() >= endCal.getTimeInMillis())) {
            // Reached when 'End by' is chosen and the end is not strictly after the start. The
            // start is the picked one for 'Start on' or the current moment for 'Now'. Example: a
            // start of 10:00 and an end of 10:00 on the same day fails, because equality counts as
            // invalid.
            setValidInput("Start date and time can not be after end date and time.");
            okButton.setEnabled(false);
            return;
        }

        // validate 'end after'
        if (endAfterButton.getSelection()) {
            // Runs only for 'End after'. With 'End by' or 'Forever', the count text is ignored
            // even when it is not a number.
            try {
                errorMessage = repeatValidator.isValid(Integer.parseInt(endAfterText.getText()));
            } catch (NumberFormatException nfe) {
                // Empty or non-numeric text, or a number beyond int range, becomes -1 so that the
                // validator returns its range error.
                errorMessage = repeatValidator.isValid(-1);
            }
            if (errorMessage != null) {
                setValidInput(errorMessage);
                okButton.setEnabled(false);
                return;
            }
        }

        // validate 'every'
        try {
            // The interval is always checked, whatever end mode is chosen. It uses int parsing, so
            // any value that passes also fits the Long.parseLong used later.
            errorMessage = intervalValidator.isValid(Integer.parseInt(everyText.getText()));
        } catch (NumberFormatException nfe) {
            errorMessage = intervalValidator.isValid(-1);
        }
        if (errorMessage != null) {
            setValidInput(errorMessage);
            okButton.setEnabled(false);
            return;
        }
        // validate monitor task interval
        if (showSeconds && secondsButton.getSelection() && Long.parseLong(everyText.getText()) < MINIMAL_MONITOR_TASK_INTERVAL_SECONDS) {
            // This check comes after the interval check, which guarantees that Long.parseLong
            // succeeds here. Example: 5 with Seconds fails, while 10 passes.
            setValidInput("Minimal task interval is 10 seconds.");
            okButton.setEnabled(false);
            return;
        }

        // validate start date
        if (startOnButton.getSelection() && todayCal.getTimeInMillis() >= startCal.getTimeInMillis()) {
            // Compares against midnight, not against the current time, so any start later than
            // 00:00:00 of today passes. Only dates before today, or exactly midnight today, fail.
            setValidInput("Start date can not be in the past.");
            okButton.setEnabled(false);
            return;
        }

        // validate selected days
        if (shouldEnableDays() && !mondayButton.getSelection() && !tuesdayButton.getSelection()
                && !wednesdayButton.getSelection() && !thursdayButton.getSelection()
                && !fridayButton.getSelection() && !saturdayButton.getSelection()
                && !sundayButton.getSelection()) {
            // Days are required only while the day filter is active, meaning a seconds, minutes or
            // hours unit is chosen. Disabled checkboxes are not checked.
            setValidInput("Select a day.");
            okButton.setEnabled(false);
            return;
        }

        // validate selected months
        if (shouldEnableMonths() && !januaryButton.getSelection() && !februaryButton.getSelection()
                && !marchButton.getSelection() && !aprilButton.getSelection()
                && !mayButton.getSelection() && !juneButton.getSelection()
                && !julyButton.getSelection() && !augustButton.getSelection()
                && !septemberButton.getSelection() && !octoberButton.getSelection()
                && !novemberButton.getSelection() && !decemberButton.getSelection()) {
            // Same rule for months, which applies for units from seconds up to weeks.
            setValidInput("Select a month.");
            okButton.setEnabled(false);
            return;
        }

        // All rules passed, so the message area is cleared and OK becomes clickable.
        setValidInput(null);
        okButton.setEnabled(true);
    }

    /**
     * Builds the three groups inside a two-column group. Start and End sit side by side, and
     * Recurrence spans both columns below them. The widgets are preloaded from timeTableEntry.
     * Listeners are attached only at the end, because Text.setText fires modify events and the
     * endAfterText listener would otherwise select 'End after' and call validateAllComponents
     * before okButton exists.
     */
    protected void initContent(Composite parent) {
        // The minimum size equals the default size from getDefaultShellSize, so the dialog cannot
        // be shrunk below its initial size.
        getShell().setMinimumSize(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT);

        // Content Group
        Composite scheduledTaskComposite = UiUtils.createComposite(parent, SWT.NONE,
                1, 0, 0, 0, 0, GridData.FILL_BOTH);

        // Two columns: the Start and End groups take one cell each, and recurrenceGroup spans
        // both.
        Group globalScheduleGroup = new Group(scheduledTaskComposite, SWT.SHADOW_ETCHED_IN);
        globalScheduleGroup.setText("Schedule Run");
        GridLayout globalScheduleGroupLayout = new GridLayout(2, false);
        globalScheduleGroupLayout.marginHeight = 4;
        globalScheduleGroupLayout.marginWidth = 4;
        globalScheduleGroupLayout.verticalSpacing = 4;
        globalScheduleGroupLayout.horizontalSpacing = 4;
        globalScheduleGroup.setLayout(globalScheduleGroupLayout);
        GridData globalScheduleGroupLayoutData = new GridData(GridData.FILL_BOTH);
        globalScheduleGroup.setLayoutData(globalScheduleGroupLayoutData);

        Group startGroup = new Group(globalScheduleGroup, SWT.SHADOW_ETCHED_IN);
        startGroup.setText("Start");
        GridLayout startGroupLayout = new GridLayout();
        startGroupLayout.marginHeight = 4;
        startGroupLayout.marginWidth = 4;
        startGroupLayout.verticalSpacing = 4;
        startGroupLayout.horizontalSpacing = 4;
        startGroup.setLayout(startGroupLayout);
        GridData startGroupLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        startGroupLayoutData.verticalAlignment = GridData.FILL;
        startGroup.setLayoutData(startGroupLayoutData);

        // Two columns: the 'Start on' radio sits beside the calendar, and the time picker and
        // 'Now' each span the full row.
        Composite startCalenderComposite = UiUtils.createComposite(startGroup, SWT.NONE,
                2, 0, 0, 4, 4, GridData.BEGINNING);

        startOnButton = new Button(startCalenderComposite, SWT.RADIO);
        startOnButton.setText("Start on");
        GridData startOnButtonLayoutData = new GridData();
        startOnButtonLayoutData.verticalAlignment = GridData.BEGINNING;
        startOnButton.setLayoutData(startOnButtonLayoutData);
        // A first fire time of 0 means 'Now'. Any other value selects 'Start on' and is loaded
        // into the pickers below.
        startOnButton.setSelection(timeTableEntry.getFirstFireTime() != 0);

        startDate = new DateTime(startCalenderComposite, SWT.CALENDAR);
        GridData startDateLayoutData = new GridData();
        startDateLayoutData.grabExcessHorizontalSpace = true;
        startDateLayoutData.horizontalAlignment = GridData.END;
        startDate.setLayoutData(startDateLayoutData);
        startTime = new DateTime(startCalenderComposite, SWT.TIME);
        GridData startTimeDataLayoutData = new GridData();
        startTimeDataLayoutData.grabExcessHorizontalSpace = true;
        startTimeDataLayoutData.horizontalSpan = 2;
        startTimeDataLayoutData.horizontalAlignment = GridData.END;
        startTime.setLayoutData(startTimeDataLayoutData);

        // The milliseconds of the first fire time are split into picker fields in the schedule's
        // zone. Month values are zero-based in both Calendar and DateTime, so they pass through
        // unchanged. When the value is 0, the pickers keep their own default of the current date
        // and time.
        if (timeTableEntry.getFirstFireTime() != 0) {
            Calendar c = Calendar.getInstance(currentTimeZone);
            c.setTimeInMillis(timeTableEntry.getFirstFireTime());
            startDate.setYear(c.get(Calendar.YEAR));
            startDate.setMonth(c.get(Calendar.MONTH));
            startDate.setDay(c.get(Calendar.DAY_OF_MONTH));
            startTime.setHours(c.get(Calendar.HOUR_OF_DAY));
            startTime.setMinutes(c.get(Calendar.MINUTE));
            startTime.setSeconds(c.get(Calendar.SECOND));
        }

        nowButton = new Button(startCalenderComposite, SWT.RADIO);
        nowButton.setText("Now");
        GridData nowButtonLayoutData = new GridData(GridData.FILL_BOTH);
        nowButtonLayoutData.horizontalSpan = 2;
        nowButton.setLayoutData(nowButtonLayoutData);
        // This is the complement of startOnButton, so exactly one start radio is selected.
        nowButton.setSelection(timeTableEntry.getFirstFireTime() == 0);

        Group endGroup = new Group(globalScheduleGroup, SWT.SHADOW_ETCHED_IN);
        endGroup.setText("End");
        GridLayout endGroupLayout = new GridLayout();
        endGroupLayout.marginHeight = 4;
        endGroupLayout.marginWidth = 4;
        endGroupLayout.verticalSpacing = 4;
        endGroupLayout.horizontalSpacing = 4;
        endGroup.setLayout(endGroupLayout);
        GridData endGroupLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        endGroup.setLayoutData(endGroupLayoutData);

        // Three columns: radio, input and unit combo. The end date spans two cells and the end
        // time spans the whole row.
        Composite endByCalenderComposite = UiUtils.createComposite(endGroup, SWT.NONE,
                3, 0, 0, 4, 4, GridData.BEGINNING);

        endByButton = new Button(endByCalenderComposite, SWT.RADIO);
        endByButton.setText("End by");
        GridData endByButtonLayoutData = new GridData();
        endByButtonLayoutData.verticalAlignment = GridData.BEGINNING;
        endByButton.setLayoutData(endByButtonLayoutData);
        // The three end radios are derived from the same two fields. 'End after' is selected for
        // any mode other than date. With date mode, a nonzero last fire time selects 'End by' and
        // 0 selects 'Forever'. So exactly one of them is on.
        endByButton.setSelection(timeTableEntry.getLastFireTime() != 0
                && timeTableEntry.getEndByMode() == TimeTableEntry.EndByMode.date);
        // by
        endDate = new DateTime(endByCalenderComposite, SWT.CALENDAR);
        GridData endDateLayoutData = new GridData();
        endDateLayoutData.grabExcessHorizontalSpace = true;
        endDateLayoutData.horizontalAlignment = GridData.END;
        endDateLayoutData.horizontalSpan = 2;
        endDate.setLayoutData(endDateLayoutData);
        endTime = new DateTime(endByCalenderComposite, SWT.TIME);
        GridData endTimeLayoutData = new GridData();
        endTimeLayoutData.grabExcessHorizontalSpace = true;
        endTimeLayoutData.horizontalAlignment = GridData.END;
        endTimeLayoutData.horizontalSpan = 3;
        endTime.setLayoutData(endTimeLayoutData);
        // The stored end instant is shown when it is set. Otherwise the pickers default to
        // tomorrow at 12:00:00 in the schedule's zone.
        if (timeTableEntry.getLastFireTime() != 0) {
            Calendar c = Calendar.getInstance(currentTimeZone);
            c.setTimeInMillis(timeTableEntry.getLastFireTime());
            endDate.setYear(c.get(Calendar.YEAR));
            endDate.setMonth(c.get(Calendar.MONTH));
            endDate.setDay(c.get(Calendar.DAY_OF_MONTH));
            endTime.setHours(c.get(Calendar.HOUR_OF_DAY));
            endTime.setMinutes(c.get(Calendar.MINUTE));
            endTime.setSeconds(c.get(Calendar.SECOND));
        } else {
            // Adding one day through Calendar rolls over month and year ends. For example, 31
            // December becomes 1 January of the next year.
            Calendar c = Calendar.getInstance(currentTimeZone);
            c.add(Calendar.DAY_OF_MONTH, 1);
            endDate.setYear(c.get(Calendar.YEAR));
            endDate.setMonth(c.get(Calendar.MONTH));
            endDate.setDay(c.get(Calendar.DAY_OF_MONTH));
            endTime.setHours(12);
            endTime.setMinutes(0);
            endTime.setSeconds(0);
        }
        // after
        endAfterButton = new Button(endByCalenderComposite, SWT.RADIO);
        endAfterButton.setText("End after");
        // True for every mode except date, which matches the rule used for the other two end
        // radios.
        endAfterButton.setSelection(timeTableEntry.getEndByMode() != TimeTableEntry.EndByMode.date);
        endAfterText = new Text(endByCalenderComposite, SWT.SINGLE | SWT.BORDER);
        GridData endAfterTextLayoutData = new GridData();
        endAfterTextLayoutData.grabExcessHorizontalSpace = true;
        endAfterTextLayoutData.horizontalAlignment = GridData.END;
        endAfterTextLayoutData.widthHint = 50;
        endAfterText.setLayoutData(endAfterTextLayoutData);

        // -1 is the stored value for 'no count', as written by okPressed when 'End after' is not
        // chosen. It is shown as 1 so that the field still passes validation when the user
        // switches to 'End after'.
        if (timeTableEntry.getRepeatCount() == -1) {
            endAfterText.setText(Integer.toString(1));
        } else {
            endAfterText.setText(Integer.toString(timeTableEntry.getRepeatCount()));
        }
        // end after combo
        endAfterCombo = new Combo(endByCalenderComposite, SWT.READ_ONLY);
        // The seven items below must keep the order of the INDEX_* constants.
        GridData endAfterComboLayoutData = new GridData(GridData.FILL_BOTH);
        endAfterComboLayoutData.widthHint = 100;
        endAfterCombo.setLayoutData(endAfterComboLayoutData);
        endAfterCombo.add("occurrences");
        endAfterCombo.add("minutes");
        endAfterCombo.add("hours");
        endAfterCombo.add("days");
        endAfterCombo.add("weeks");
        endAfterCombo.add("monts");
        endAfterCombo.add("years");
        // Maps the stored end mode to a combo index. Date mode, along with any other value, falls
        // back to occurrences, so the combo always has a selection when okPressed reads it.
        EndByMode endByMode = timeTableEntry.getEndByMode();
        if (endByMode == EndByMode.occurrences) {
            endAfterCombo.select(INDEX_OCCURENCE);
        } else if (endByMode == EndByMode.minutes) {
            endAfterCombo.select(INDEX_MINUTES);
        } else if (endByMode == EndByMode.hours) {
            endAfterCombo.select(INDEX_HOURS);
        } else if (endByMode == EndByMode.days) {
            endAfterCombo.select(INDEX_DAYS);
        } else if (endByMode == EndByMode.weeks) {
            endAfterCombo.select(INDEX_WEEKS);
        } else if (endByMode == EndByMode.months) {
            endAfterCombo.select(INDEX_MONTHS);
        } else if (endByMode == EndByMode.years) {
            endAfterCombo.select(INDEX_YEARS);
        } else {
            endAfterCombo.select(INDEX_OCCURENCE);
        }

        // forever
        foreverButton = new Button(endByCalenderComposite, SWT.RADIO);
        foreverButton.setText("Forever");
        GridData foreverButtonLayoutData = new GridData(GridData.FILL_BOTH);
        foreverButtonLayoutData.horizontalSpan = 3;
        foreverButton.setLayoutData(foreverButtonLayoutData);
        // Selected only for date mode with no last fire time. okPressed writes exactly this pair
        // back when 'Forever' is chosen.
        foreverButton.setSelection(timeTableEntry.getLastFireTime() == 0 && timeTableEntry.getEndByMode() == EndByMode.date);

        // Recurrence
        Group recurrenceGroup = new Group(globalScheduleGroup, SWT.SHADOW_ETCHED_IN);
        recurrenceGroup.setText("Recurrence");
        GridLayout recurrenceGroupLayout = new GridLayout();
        recurrenceGroupLayout.marginHeight = 8;
        recurrenceGroupLayout.marginWidth = 8;
        recurrenceGroupLayout.verticalSpacing = 4;
        recurrenceGroupLayout.horizontalSpacing = 8;
        recurrenceGroup.setLayout(recurrenceGroupLayout);
        GridData recurrenceGroupLayoutData = new GridData(GridData.FILL_BOTH);
        recurrenceGroupLayoutData.horizontalSpan = 2;
        recurrenceGroup.setLayoutData(recurrenceGroupLayoutData);

        // Five columns per row: caption, then either the interval field plus three unit radios, or
        // four checkboxes.
        Composite recurrenceCenteredComposite = UiUtils.createComposite(recurrenceGroup, SWT.NONE, 5, true, 0, 0, 4, 4, GridData.BEGINNING);
        GridData recurrenceCenteredCompositeLayoutData = new GridData();
        recurrenceCenteredCompositeLayoutData.grabExcessHorizontalSpace = true;
        recurrenceCenteredCompositeLayoutData.horizontalAlignment = GridData.BEGINNING;
        recurrenceCenteredCompositeLayoutData.verticalAlignment = GridData.BEGINNING;
        recurrenceCenteredComposite.setLayoutData(recurrenceCenteredCompositeLayoutData);
        Label everyLabel = new Label(recurrenceCenteredComposite, SWT.NONE);
        everyLabel.setText("Every    ");
        GridData everyLabelDataLayoutData = new GridData();
        // The caption and text field span as many rows as the unit radios need. Six radios in the
        // three remaining columns take two rows, and seven take three: 3, 3 and 1.
        if (showSeconds) {
            everyLabelDataLayoutData.verticalSpan = 3;
        } else {
            everyLabelDataLayoutData.verticalSpan = 2;
        }
        everyLabelDataLayoutData.horizontalAlignment = GridData.END;
        everyLabel.setLayoutData(everyLabelDataLayoutData);
        everyText = new Text(recurrenceCenteredComposite, SWT.SINGLE | SWT.BORDER);
        GridData everyTextLayoutData = new GridData();
        if (showSeconds) {
            everyTextLayoutData.verticalSpan = 3;
        } else {
            everyTextLayoutData.verticalSpan = 2;
        }
        everyTextLayoutData.widthHint = 50;
        everyText.setLayoutData(everyTextLayoutData);
        // The stored interval is shown as is. validateAllComponents later rejects it if it is
        // below 1.
        everyText.setText(Long.toString(timeTableEntry.getRepeatInterval()));

        // every's parameters
        if (showSeconds) {
            secondsButton = new Button(recurrenceCenteredComposite, SWT.RADIO);
            secondsButton.setText("Seconds");
        }
        minutesButton = new Button(recurrenceCenteredComposite, SWT.RADIO);
        minutesButton.setText("Minutes");
        hoursButton = new Button(recurrenceCenteredComposite, SWT.RADIO);
        hoursButton.setText("Hours");
        daysButton = new Button(recurrenceCenteredComposite, SWT.RADIO);
        daysButton.setText("Days");
        weeksButton = new Button(recurrenceCenteredComposite, SWT.RADIO);
        weeksButton.setText("Weeks");
        monthsButton = new Button(recurrenceCenteredComposite, SWT.RADIO);
        monthsButton.setText("Months");
        yearsButton = new Button(recurrenceCenteredComposite, SWT.RADIO);
        yearsButton.setText("Years");

        // An empty spacer spanning all five columns with a height of 6 pixels, which separates the
        // unit block from the weekday block.
        Label separationLabel = new Label(recurrenceCenteredComposite, SWT.NONE);
        GridData separationLabelLayoutData = new GridData();
        separationLabelLayoutData.horizontalSpan = 5;
        separationLabelLayoutData.heightHint = 6;
        separationLabel.setLayoutData(separationLabelLayoutData);

        // The caption spans two rows because seven weekdays in four columns fill one row of 4 and
        // one of 3. The empty Label after Sunday fills the eighth cell, so the next spacer starts
        // on a fresh row.
        onLabel = new Label(recurrenceCenteredComposite, SWT.NONE);
        onLabel.setText("on    ");
        GridData onLabelLayoutData = new GridData();
        onLabelLayoutData.verticalSpan = 2;
        onLabelLayoutData.horizontalAlignment = GridData.END;
        onLabel.setLayoutData(onLabelLayoutData);

        // on
        mondayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        mondayButton.setText("Monday");
        // Defaults to checked; updateSelectedDays replaces these values when the entry has a
        // WeeklyCalendar.
        mondayButton.setSelection(true);
        tuesdayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        tuesdayButton.setText("Tuesday");
        tuesdayButton.setSelection(true);
        wednesdayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        wednesdayButton.setText("Wednesday");
        wednesdayButton.setSelection(true);
        thursdayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        thursdayButton.setText("Thursday");
        thursdayButton.setSelection(true);
        fridayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        fridayButton.setText("Friday");
        fridayButton.setSelection(true);
        saturdayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        saturdayButton.setText("Saturday");
        saturdayButton.setSelection(true);
        sundayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        sundayButton.setText("Sunday");
        sundayButton.setSelection(true);

        // fills the remaining cell of the row
        new Label(recurrenceCenteredComposite, SWT.NONE);

        separationLabel = new Label(recurrenceCenteredComposite, SWT.NONE);
        separationLabelLayoutData = new GridData();
        separationLabelLayoutData.horizontalSpan = 5;
        separationLabelLayoutData.heightHint = 6;
        separationLabel.setLayoutData(separationLabelLayoutData);

        // in 
        inLabel = new Label(recurrenceCenteredComposite, SWT.NONE);
        // A fresh GridData is needed, because each control must have its own layout data. Twelve
        // months in four columns take three rows, so the caption spans three.
        onLabelLayoutData = new GridData();
        inLabel.setText("in    ");
        onLabelLayoutData.verticalSpan = 3;
        onLabelLayoutData.horizontalAlignment = GridData.END;
        inLabel.setLayoutData(onLabelLayoutData);

        januaryButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        januaryButton.setText("January");
        // Defaults to checked; updateSelectedMonths replaces these values when the entry has a
        // YearlyCalendar.
        januaryButton.setSelection(true);
        februaryButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        februaryButton.setText("February");
        februaryButton.setSelection(true);
        marchButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        marchButton.setText("March");
        marchButton.setSelection(true);
        aprilButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        aprilButton.setText("April");
        aprilButton.setSelection(true);
        mayButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        mayButton.setText("May");
        mayButton.setSelection(true);
        juneButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        juneButton.setText("June");
        juneButton.setSelection(true);
        julyButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        julyButton.setText("July");
        julyButton.setSelection(true);
        augustButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        augustButton.setText("August");
        augustButton.setSelection(true);
        septemberButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        septemberButton.setText("September");
        septemberButton.setSelection(true);
        octoberButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        octoberButton.setText("October");
        octoberButton.setSelection(true);
        novemberButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        novemberButton.setText("November");
        novemberButton.setSelection(true);
        decemberButton = new Button(recurrenceCenteredComposite, SWT.CHECK);
        decemberButton.setText("December");
        decemberButton.setSelection(true);

        // The unit radios must be selected before the enable checks, because shouldEnableDays and
        // shouldEnableMonths read them.
        selectRecurrenceModeButton(timeTableEntry.getRecurrenceMode());
        setDaysEnabled(shouldEnableDays());
        setMonthsEnabled(shouldEnableMonths());

        // The cast assumes that getCalendars returns an ArrayList of BaseCalendar. Other calendar
        // types in the list are skipped.
        @SuppressWarnings("unchecked")
        ArrayList<BaseCalendar> calendars = (ArrayList<BaseCalendar>) timeTableEntry.getCalendars();
        // Any WeeklyCalendar sets the day checkboxes and any YearlyCalendar sets the month
        // checkboxes. If several of one kind exist, the last one wins.
        if (calendars != null && !calendars.isEmpty()) {
            for (int i = 0; i < calendars.size(); i++) {
                BaseCalendar bc = calendars.get(i);
                if (bc instanceof WeeklyCalendar) {
                    updateSelectedDays((WeeklyCalendar) bc);
                } else if (bc instanceof YearlyCalendar) {
                    updateSelectedMonths((YearlyCalendar) bc);
                }
            }
        }

        // Wired only after all initial values are set, so that loading the widgets does not
        // trigger validation or the radio-forcing listeners.
        attachListeners();

        // The longer message becomes the title-area text, while getTitleText supplies dialogTitle.
        setTitle(dialogMessage);
        setHintBoxText("Configure when the Task should be executed.");
    }

    /**
     * Connects each widget to a listener that first forces the matching radio, or updates which
     * filters are enabled, and then revalidates. Typing or picking a value therefore also selects
     * the mode it belongs to.
     */
    private void attachListeners() {
        startOnButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both start radios are set explicitly, so the pair stays consistent even though
                // the date pickers share their composite.
                startOnButton.setSelection(true);
                nowButton.setSelection(false);
                validateAllComponents();
            }
        });
        nowButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                startOnButton.setSelection(false);
                nowButton.setSelection(true);
                validateAllComponents();
            }
        });
        // Each flag triple selects one end radio and clears the other two. The text field and
        // combo use the 'End after' triple, so using them switches the mode to 'End after'.
        endByButton.addSelectionListener(new EndModeSelectionListener(false, true, false));
        endAfterButton.addSelectionListener(new EndModeSelectionListener(true, false, false));
        // On a Text control this fires on the default selection, the Enter key, which
        // widgetDefaultSelected forwards to widgetSelected.
        endAfterText.addSelectionListener(new EndModeSelectionListener(true, false, false));
        // Any edit of the count, including deleting it, selects 'End after' before validating.
        endAfterText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                endAfterButton.setSelection(true);
                endByButton.setSelection(false);
                foreverButton.setSelection(false);
                validateAllComponents();
            }
        });
        endAfterCombo.addSelectionListener(new EndModeSelectionListener(true, false, false));
        foreverButton.addSelectionListener(new EndModeSelectionListener(false, false, true));

        // Revalidates on every keystroke, so OK follows the field's current content.
        everyText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validateAllComponents();
            }
        });

        // Only attached when showSeconds is set, because secondsButton is null otherwise.
        if (showSeconds) {
            secondsButton.addSelectionListener(new EnableDaysMonthsSelectionListener());
        }
        minutesButton.addSelectionListener(new EnableDaysMonthsSelectionListener());
        hoursButton.addSelectionListener(new EnableDaysMonthsSelectionListener());
        daysButton.addSelectionListener(new EnableDaysMonthsSelectionListener());
        weeksButton.addSelectionListener(new EnableDaysMonthsSelectionListener());
        monthsButton.addSelectionListener(new EnableDaysMonthsSelectionListener());
        yearsButton.addSelectionListener(new EnableDaysMonthsSelectionListener());

        // Picking a start date or time selects 'Start on'.
        startDate.addSelectionListener(new ValidationStartSelectionListener());
        startTime.addSelectionListener(new ValidationStartSelectionListener());
        // Picking an end date or time selects 'End by'.
        endDate.addSelectionListener(new ValidationEndSelectionListener());
        endTime.addSelectionListener(new ValidationEndSelectionListener());

        // Checkbox changes only need revalidation, for the 'Select a day' and 'Select a month'
        // rules.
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
     * The flag array is indexed by Calendar day constants, which run from SUNDAY = 1 to SATURDAY =
     * 7, so it needs at least 8 entries. A checkbox is checked when its day is not excluded.
     */
    private void updateSelectedDays(WeeklyCalendar weeklyCalendar) {
        boolean[] daysExcluded = weeklyCalendar.getDaysExcluded();
        mondayButton.setSelection(!daysExcluded[Calendar.MONDAY]);
        tuesdayButton.setSelection(!daysExcluded[Calendar.TUESDAY]);
        wednesdayButton.setSelection(!daysExcluded[Calendar.WEDNESDAY]);
        thursdayButton.setSelection(!daysExcluded[Calendar.THURSDAY]);
        fridayButton.setSelection(!daysExcluded[Calendar.FRIDAY]);
        saturdayButton.setSelection(!daysExcluded[Calendar.SATURDAY]);
        sundayButton.setSelection(!daysExcluded[Calendar.SUNDAY]);
    }

    /**
     * The flag array is indexed by Calendar month constants, which run from JANUARY = 0 to
     * DECEMBER = 11. A checkbox is checked when its month is not excluded.
     */
    private void updateSelectedMonths(YearlyCalendar yearlyCalendar) {
        boolean[] monthsExcluded = yearlyCalendar.getMonthsExcluded();
        januaryButton.setSelection(!monthsExcluded[Calendar.JANUARY]);
        februaryButton.setSelection(!monthsExcluded[Calendar.FEBRUARY]);
        marchButton.setSelection(!monthsExcluded[Calendar.MARCH]);
        aprilButton.setSelection(!monthsExcluded[Calendar.APRIL]);
        mayButton.setSelection(!monthsExcluded[Calendar.MAY]);
        juneButton.setSelection(!monthsExcluded[Calendar.JUNE]);
        julyButton.setSelection(!monthsExcluded[Calendar.JULY]);
        augustButton.setSelection(!monthsExcluded[Calendar.AUGUST]);
        septemberButton.setSelection(!monthsExcluded[Calendar.SEPTEMBER]);
        octoberButton.setSelection(!monthsExcluded[Calendar.OCTOBER]);
        novemberButton.setSelection(!monthsExcluded[Calendar.NOVEMBER]);
        decemberButton.setSelection(!monthsExcluded[Calendar.DECEMBER]);
    }

    /**
     * The inverse of updateSelectedDays: each unchecked weekday is marked as excluded in the given
     * calendar.
     */
    private void setSelectedDays(WeeklyCalendar weeklyCalendar) {
        weeklyCalendar.setDayExcluded(Calendar.MONDAY, !mondayButton.getSelection());
        weeklyCalendar.setDayExcluded(Calendar.TUESDAY, !tuesdayButton.getSelection());
        weeklyCalendar.setDayExcluded(Calendar.WEDNESDAY, !wednesdayButton.getSelection());
        weeklyCalendar.setDayExcluded(Calendar.THURSDAY, !thursdayButton.getSelection());
        weeklyCalendar.setDayExcluded(Calendar.FRIDAY, !fridayButton.getSelection());
        weeklyCalendar.setDayExcluded(Calendar.SATURDAY, !saturdayButton.getSelection());
        weeklyCalendar.setDayExcluded(Calendar.SUNDAY, !sundayButton.getSelection());
    }

    /**
     * The inverse of updateSelectedMonths: each unchecked month is marked as excluded in the given
     * calendar.
     */
    private void setSelectedMonths(YearlyCalendar yearlyCalendar) {
        yearlyCalendar.setMonthExcluded(Calendar.JANUARY, !januaryButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.FEBRUARY, !februaryButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.MARCH, !marchButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.APRIL, !aprilButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.MAY, !mayButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.JUNE, !juneButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.JULY, !julyButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.AUGUST, !augustButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.SEPTEMBER, !septemberButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.OCTOBER, !octoberButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.NOVEMBER, !novemberButton.getSelection());
        yearlyCalendar.setMonthExcluded(Calendar.DECEMBER, !decemberButton.getSelection());
    }

    /**
     * Selects the radio that matches the stored mode. If the mode is seconds while showSeconds is
     * false, no unit radio ends up selected.
     */
    private void selectRecurrenceModeButton(TimeTableEntry.RecurrenceMode recurrenceMode) {
        if (showSeconds) {
            secondsButton.setSelection(recurrenceMode == TimeTableEntry.RecurrenceMode.seconds);
        }
        minutesButton.setSelection(recurrenceMode == TimeTableEntry.RecurrenceMode.minutes);
        hoursButton.setSelection(recurrenceMode == TimeTableEntry.RecurrenceMode.hours);
        daysButton.setSelection(recurrenceMode == TimeTableEntry.RecurrenceMode.days);
        weeksButton.setSelection(recurrenceMode == TimeTableEntry.RecurrenceMode.weeks);
        monthsButton.setSelection(recurrenceMode == TimeTableEntry.RecurrenceMode.months);
        yearsButton.setSelection(recurrenceMode == TimeTableEntry.RecurrenceMode.years);
    }

    /**
     * The weekday filter is meaningful only for units shorter than a day: seconds, minutes or
     * hours. For days and longer it is off.
     */
    private boolean shouldEnableDays() {
        if (minutesButton.getSelection()
                || hoursButton.getSelection()
                || (showSeconds && secondsButton.getSelection())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The month filter applies for units from seconds up to weeks. For months and years it is off.
     */
    private boolean shouldEnableMonths() {
        if ((showSeconds && secondsButton.getSelection())
                || minutesButton.getSelection()
                || hoursButton.getSelection()
                || daysButton.getSelection()
                || weeksButton.getSelection()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Greys out the seven weekday checkboxes together with their caption. Their checked state is
     * kept.
     */
    private void setDaysEnabled(boolean daysEnabled) {
        mondayButton.setEnabled(daysEnabled);
        tuesdayButton.setEnabled(daysEnabled);
        wednesdayButton.setEnabled(daysEnabled);
        thursdayButton.setEnabled(daysEnabled);
        fridayButton.setEnabled(daysEnabled);
        saturdayButton.setEnabled(daysEnabled);
        sundayButton.setEnabled(daysEnabled);
        onLabel.setEnabled(daysEnabled);
    }

    /**
     * Greys out the twelve month checkboxes together with their caption. Their checked state is
     * kept.
     */
    private void setMonthsEnabled(boolean monthsEnabled) {
        januaryButton.setEnabled(monthsEnabled);
        februaryButton.setEnabled(monthsEnabled);
        marchButton.setEnabled(monthsEnabled);
        aprilButton.setEnabled(monthsEnabled);
        mayButton.setEnabled(monthsEnabled);
        juneButton.setEnabled(monthsEnabled);
        julyButton.setEnabled(monthsEnabled);
        augustButton.setEnabled(monthsEnabled);
        septemberButton.setEnabled(monthsEnabled);
        octoberButton.setEnabled(monthsEnabled);
        novemberButton.setEnabled(monthsEnabled);
        decemberButton.setEnabled(monthsEnabled);
        inLabel.setEnabled(monthsEnabled);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // okButton must exist before validateAllComponents runs, because that method toggles it.
        okButton = createButton(parent, OK, getOkButtonLabel(), true);
        enableOkButton(true);
        createButton(parent, CANCEL, getCancelButtonLabel(), false);

        // Runs the first validation pass, so OK is disabled right away if the loaded entry breaks
        // a rule, for example a start date in the past.
        validateAllComponents();
    }

    /**
     * Opens the dialog in ADD mode, where okPressed appends timeTableEntry to the table. It blocks
     * until the dialog closes.
     */
    public static boolean openAddSchedule(final ScheduleReference scheduleReference, TimeTableEntry timeTableEntry, boolean showSeconds) {
        String title = "Schedule Run Editor";
        String message = "Add a new Schedule Run";

        final TaskSchedulerRunEditDialog validationEditDialog = new TaskSchedulerRunEditDialog(title, message, scheduleReference, timeTableEntry, DialogMode.ADD, showSeconds);
        // Returns true when the dialog was closed in any way other than OK, and false after OK.
        if (validationEditDialog.open() != OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as openAddSchedule but in EDIT mode, where the entry is located by its index in the
     * table.
     */
    public static boolean openModifySchedule(final ScheduleReference scheduleReference, TimeTableEntry timeTableEntry, boolean showSeconds) {
        String title = "Schedule Run Editor";
        String message = "Edit existing Schedule Run";

        final TaskSchedulerRunEditDialog validationEditDialog = new TaskSchedulerRunEditDialog(title, message, scheduleReference, timeTableEntry, DialogMode.EDIT, showSeconds);
        if (validationEditDialog.open() != OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches the minimum size set in initContent.
     */
    protected Point getDefaultShellSize() {
        return new Point(SCHEDULE_DIALOG_WIDTH, SCHEDULE_DIALOG_HEIGHT);
    }

    /**
     * The header image is loaded through the shared ImageManager.
     */
    protected Image getTitleImage() {
        return ImageManager.instance().getImage("dlg/measuresheader.gif");
    }

    /**
     * The window title is the dialogTitle; the message is shown through setTitle in initContent.
     */
    @Override
    protected String getTitleText() {
        return dialogTitle;
    }

    /**
     * Writes every widget value into the entry, then rebuilds its calendar filters and commits the
     * table. Parsing of the text fields relies on OK being enabled only after
     * validateAllComponents has accepted them.
     */
    @Override
    public void okPressed() {
        // All edits go to this modification copy, which is committed at the end.
        TimeTable timeTable = scheduleReference.getNewDataObjectForModification();
        // In ADD mode the dialog's own entry object is appended first and then filled in below
        // through the same reference.
        if (dialogMode == DialogMode.ADD) {
            timeTable.addInclude(timeTableEntry);
        } else {
            // In EDIT mode the entry at the same index in the modification copy is the one
            // changed, not the read-only instance that was passed in.
            timeTableEntry = timeTable.getIncludes().get(timeTableEntryIndex);
        }

        // start
        Calendar c = Calendar.getInstance(currentTimeZone);
        // The picked start is always written first. 'Now' then overwrites it with 0, the value
        // that initContent reads as 'Now'.
        c.set(startDate.getYear(), startDate.getMonth(), startDate.getDay(),
                startTime.getHours(), startTime.getMinutes(), startTime.getSeconds());
        timeTableEntry.setFirstFireTime(c.getTimeInMillis());
        if (nowButton.getSelection()) {
            timeTableEntry.setFirstFireTime(0);
        }

        // end
        c = Calendar.getInstance(currentTimeZone);
        // The end instant is stored for every end mode. Only 'Forever' clears it to 0 further
        // down.
        c.set(endDate.getYear(), endDate.getMonth(), endDate.getDay(), endTime.getHours(), endTime.getMinutes(), endTime.getSeconds());
        timeTableEntry.setLastFireTime(c.getTimeInMillis());
        // Only 'End after' stores a count. The other modes store -1.
        if (endAfterButton.getSelection()) {
            timeTableEntry.setRepeatCount(Integer.parseInt(endAfterText.getText()));
        } else {
            timeTableEntry.setRepeatCount(-1);
        }
        // Sets the mode from the combo first. 'End by' and 'Forever' then override it with date,
        // so the combo value survives only with 'End after'. Example: combo 'hours' with 'End by'
        // selected ends up as date.
        switch (endAfterCombo.getSelectionIndex()) {
        case INDEX_OCCURENCE:
            timeTableEntry.setEndByMode(EndByMode.occurrences);
            break;
        case INDEX_MINUTES:
            timeTableEntry.setEndByMode(EndByMode.minutes);
            break;
        case INDEX_HOURS:
            timeTableEntry.setEndByMode(EndByMode.hours);
            break;
        case INDEX_DAYS:
            timeTableEntry.setEndByMode(EndByMode.days);
            break;
        case INDEX_WEEKS:
            timeTableEntry.setEndByMode(EndByMode.weeks);
            break;
        case INDEX_MONTHS:
            timeTableEntry.setEndByMode(EndByMode.months);
            break;
        case INDEX_YEARS:
            timeTableEntry.setEndByMode(EndByMode.years);
            break;
        default:
            timeTableEntry.setEndByMode(EndByMode.date);
            break;
        }
        // 'End by' keeps the last fire time written above and marks the mode as date.
        if (endByButton.getSelection()) {
            timeTableEntry.setEndByMode(EndByMode.date);
        }
        // 'Forever' is stored as date mode with a last fire time of 0, the pair that initContent
        // turns back into the 'Forever' radio.
        if (foreverButton.getSelection()) {
            timeTableEntry.setLastFireTime(0);
            timeTableEntry.setEndByMode(EndByMode.date);
        }

        // every
        timeTableEntry.setRepeatInterval(Long.parseLong(everyText.getText()));
        // The first selected unit wins. If no unit radio is selected, the entry keeps its previous
        // recurrence mode.
        if (showSeconds && secondsButton.getSelection()) {
            timeTableEntry.setRecurrenceMode(TimeTableEntry.RecurrenceMode.seconds);
        } else if (minutesButton.getSelection()) {
            timeTableEntry.setRecurrenceMode(TimeTableEntry.RecurrenceMode.minutes);
        } else if (hoursButton.getSelection()) {
            timeTableEntry.setRecurrenceMode(TimeTableEntry.RecurrenceMode.hours);
        } else if (daysButton.getSelection()) {
            timeTableEntry.setRecurrenceMode(TimeTableEntry.RecurrenceMode.days);
        } else if (weeksButton.getSelection()) {
            timeTableEntry.setRecurrenceMode(TimeTableEntry.RecurrenceMode.weeks);
        } else if (monthsButton.getSelection()) {
            timeTableEntry.setRecurrenceMode(TimeTableEntry.RecurrenceMode.months);
        } else if (yearsButton.getSelection()) {
            timeTableEntry.setRecurrenceMode(TimeTableEntry.RecurrenceMode.years);
        }

        // calendars
        @SuppressWarnings("unchecked")
        ArrayList<BaseCalendar> calendars = (ArrayList<BaseCalendar>) timeTableEntry.getCalendars();
        // These flags record whether a calendar of each kind already exists, so that the blocks
        // after the loop add only the missing kinds.
        boolean weekDetected = false;
        boolean monthDetected = false;
        if (calendars != null && !calendars.isEmpty()) {
            // Removals are deferred to a second pass so that indices stay valid while the list is
            // scanned.
            boolean[] deleteCal = new boolean[calendars.size()];
            for (int i = 0; i < calendars.size(); i++) {
                BaseCalendar bc = calendars.get(i);
                if (bc instanceof WeeklyCalendar) {
                    // An existing weekly filter is updated while days apply and marked for removal
                    // otherwise. The same applies to yearly filters and months. Example: [Weekly,
                    // Yearly] with the Days unit drops Weekly, because days are off, and updates
                    // Yearly, because months are on.
                    if (shouldEnableDays()) {
                        setSelectedDays((WeeklyCalendar) bc);
                        deleteCal[i] = false;
                    } else {
                        deleteCal[i] = true;
                    }
                    weekDetected = true;
                } else if (bc instanceof YearlyCalendar) {
                    if (shouldEnableMonths()) {
                        setSelectedMonths((YearlyCalendar) bc);
                        deleteCal[i] = false;
                    } else {
                        deleteCal[i] = true;
                    }
                    monthDetected = true;
                }
            }
            // Removes from the end backwards, so removing one item does not shift the positions of
            // the ones still to be removed.
            for (int i = (deleteCal.length - 1); i > -1; i--) {
                if (deleteCal[i]) {
                    calendars.remove(i);
                }
            }
        }
        // A new WeeklyCalendar is added only when the filter applies and none existed. If one
        // existed but was removed, the filter does not apply, so nothing is added.
        if (!weekDetected && shouldEnableDays()) {
            WeeklyCalendar w = new WeeklyCalendar();
            setSelectedDays(w);
            timeTableEntry.addCalendar(w);
        }
        // The same rule for the YearlyCalendar and the month filter.
        if (!monthDetected && shouldEnableMonths()) {
            YearlyCalendar y = new YearlyCalendar();
            setSelectedMonths(y);
            timeTableEntry.addCalendar(y);
        }

        // Commits the modified table before super.okPressed closes the dialog.
        scheduleReference.commitNewDataObject(timeTable);
        super.okPressed();
    }

    /**
     * Shared by the start date and time pickers: any pick there selects 'Start on' and
     * revalidates.
     */
    private class ValidationStartSelectionListener implements SelectionListener {
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            startOnButton.setSelection(true);
            nowButton.setSelection(false);
            validateAllComponents();
        }
    }

    /**
     * Shared by the end date and time pickers: any pick there selects 'End by', clears the other
     * two end radios and revalidates.
     */
    private class ValidationEndSelectionListener implements SelectionListener {
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            endByButton.setSelection(true);
            endAfterButton.setSelection(false);
            foreverButton.setSelection(false);
            validateAllComponents();
        }
    }

    /**
     * Sets the three end radios to fixed values, so that one listener class serves the radios, the
     * count field and the unit combo.
     */
    private class EndModeSelectionListener implements SelectionListener {
        /**
         * The desired selection state for 'End after', 'End by' and 'Forever'. Exactly one should
         * be true.
         */
        private boolean endAfter, endBy, forever;

        public EndModeSelectionListener(boolean endAfter, boolean endBy, boolean forever) {
            this.endAfter = endAfter;
            this.endBy = endBy;
            this.forever = forever;
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        /**
         * All three radios are set on every event. This keeps them mutually exclusive even when
         * the event comes from the text field or the combo.
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            endAfterButton.setSelection(endAfter);
            endByButton.setSelection(endBy);
            foreverButton.setSelection(forever);
            validateAllComponents();
        }
    }

    /**
     * Attached to every unit radio. It recomputes which filters apply, greys the others out and
     * revalidates, because the day and month rules depend on the chosen unit.
     */
    private class EnableDaysMonthsSelectionListener implements SelectionListener {
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            setDaysEnabled(shouldEnableDays());
            setMonthsEnabled(shouldEnableMonths());
            validateAllComponents();
        }
    }

    /**
     * Only revalidates. It is used by the weekday and month checkboxes.
     */
    private class ValidationSelectionListener implements SelectionListener {
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            validateAllComponents();
        }
    }
}
