package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.DurationFormat;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Helpers to build and handle SWT controls: composites with a grid layout, button bars, check
 * boxes bound to a {@link Property}, recursive enabling, showing and hiding in a grid.
 */
public final class UiUtils {

	/** Text shown for a value that is missing. */
	public static final String NULL_VALUE = "-"; //$NON-NLS-1$

	private static final int DEFAULT_MARGIN = 5;
	private static final int DEFAULT_SPACING = 5;
	private static final int BUTTON_WIDTH = 90;

	private UiUtils() {
	}

	/**
	 * A composite with a grid layout of the given columns, margins and spacings, laid out in its
	 * parent's grid with the given {@link GridData} style.
	 */
	public static Composite createComposite(Composite parent, int style, int numColumns, int marginWidth, int marginHeight, int horizontalSpacing,
			int verticalSpacing, int gridDataStyle) {
		return createComposite(parent, style, numColumns, false, marginWidth, marginHeight, horizontalSpacing, verticalSpacing, gridDataStyle);
	}

	public static Composite createComposite(Composite parent, int style, int numColumns, boolean makeColumnsEqualWidth, int marginWidth,
			int marginHeight, int horizontalSpacing, int verticalSpacing, int gridDataStyle) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		composite.setLayout(layout);
		if (parent.getLayout() instanceof GridLayout) {
			composite.setLayoutData(new GridData(gridDataStyle));
		}
		return composite;
	}

	/** An empty row of the default height spanning one column. */
	public static Composite createCompositeSpace(Composite parent) {
		return createCompositeSpace(parent, 8, 1);
	}

	/** An empty composite of the given height spanning the given columns. */
	public static Composite createCompositeSpace(Composite parent, int height, int horizontalSpan) {
		Composite space = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = height;
		data.horizontalSpan = horizontalSpan;
		space.setLayoutData(data);
		return space;
	}

	public static GridLayout createDefaultGridLayout() {
		return createDefaultGridLayout(1);
	}

	public static GridLayout createDefaultGridLayout(int numColumns) {
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = DEFAULT_MARGIN;
		layout.marginHeight = DEFAULT_MARGIN;
		layout.horizontalSpacing = DEFAULT_SPACING;
		layout.verticalSpacing = DEFAULT_SPACING;
		return layout;
	}

	/** A one column grid layout without margins. */
	public static GridLayout createMinimumMarginGridLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}

	/**
	 * A row of push buttons, one per label, in label order.
	 * 
	 * @param gridDataStyle {@link GridData} style of the bar in its parent
	 * @param equalWidth whether all buttons get the same width (at least the default one)
	 */
	public static Button[] createButtonBar(Composite parent, String[] labels, int gridDataStyle, boolean equalWidth) {
		return createButtons(createBar(parent, labels.length, gridDataStyle, equalWidth), labels, equalWidth, SWT.DEFAULT);
	}

	/** Like {@link #createButtonBar(Composite, String[], int, boolean)}, the buttons one below the other. */
	public static Button[] createVerticalButtonBar(Composite parent, String[] labels, int gridDataStyle, boolean equalWidth) {
		return createButtons(createBar(parent, 1, gridDataStyle | GridData.VERTICAL_ALIGN_BEGINNING, equalWidth), labels, equalWidth, SWT.DEFAULT);
	}

	/** Vertical buttons of the given width. */
	public static Button[] createSmallVerticalButtonBar(Composite parent, String[] labels, int buttonWidth, boolean equalWidth) {
		return createButtons(createBar(parent, 1, GridData.VERTICAL_ALIGN_BEGINNING, equalWidth), labels, equalWidth, buttonWidth);
	}

	/** Buttons that wrap into further rows when the bar is too narrow. */
	public static Button[] createWrappingButtonBar(Composite parent, String[] labels, int gridDataStyle, boolean equalWidth) {
		Composite bar = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = true;
		layout.fill = equalWidth;
		layout.pack = !equalWidth;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		bar.setLayout(layout);
		if (parent.getLayout() instanceof GridLayout) {
			bar.setLayoutData(new GridData(gridDataStyle == SWT.NONE ? GridData.FILL_HORIZONTAL : gridDataStyle));
		}
		Button[] buttons = new Button[labels.length];
		for (int i = 0; i < labels.length; i++) {
			buttons[i] = new Button(bar, SWT.PUSH);
			buttons[i].setText(labels[i]);
		}
		return buttons;
	}

	private static Composite createBar(Composite parent, int numColumns, int gridDataStyle, boolean equalWidth) {
		Composite bar = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(numColumns, equalWidth);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		bar.setLayout(layout);
		if (parent.getLayout() instanceof GridLayout) {
			bar.setLayoutData(new GridData(gridDataStyle));
		}
		return bar;
	}

	private static Button[] createButtons(Composite bar, String[] labels, boolean equalWidth, int width) {
		Button[] buttons = new Button[labels.length];
		for (int i = 0; i < labels.length; i++) {
			buttons[i] = new Button(bar, SWT.PUSH);
			buttons[i].setText(labels[i]);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			if (width != SWT.DEFAULT) {
				data.widthHint = width;
			} else if (equalWidth) {
				data.widthHint = Math.max(BUTTON_WIDTH, buttons[i].computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			}
			buttons[i].setLayoutData(data);
		}
		return buttons;
	}

	public static Button createCheckButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(label);
		return button;
	}

	/** A check box that shows the property and sets it when clicked. */
	public static Button createCheckbox(Composite parent, String label, final Property<Boolean> property) {
		final Button button = createCheckButton(parent, label);
		Boolean value = property.get();
		button.setSelection(value != null && value.booleanValue());
		button.addListener(SWT.Selection, e -> property.set(Boolean.valueOf(button.getSelection())));
		return button;
	}

	/** Like {@link #createCheckbox(Composite, String, Property)}; the help area explains it while it has the focus. */
	public static Button createCheckbox(Composite parent, String label, ContextHelpAreaComponent contextHelp, String helpText, Property<Boolean> property) {
		Button button = createCheckbox(parent, label, property);
		if (contextHelp != null) {
			button.addFocusListener(contextHelp.getInstanceOfContextHelpListener(helpText));
		}
		return button;
	}

	/** Whether the widget exists and is not disposed. */
	public static boolean check(Widget widget) {
		return widget != null && !widget.isDisposed();
	}

	/** Whether the display exists and is not disposed. */
	public static boolean check(Display display) {
		return display != null && !display.isDisposed();
	}

	/** Whether the resource exists and is not disposed. */
	public static boolean check(Resource resource) {
		return resource != null && !resource.isDisposed();
	}

	public static boolean isDisposed(Widget widget) {
		return !check(widget);
	}

	/** Disposes the resource unless it is <code>null</code> or disposed already. */
	public static void dispose(Resource resource) {
		if (resource != null && !resource.isDisposed()) {
			resource.dispose();
		}
	}

	public static void dispose(Widget widget) {
		if (check(widget)) {
			widget.dispose();
		}
	}

	/** Disposes the children of the control, then the control. */
	public static void disposeControlRecursive(Control control) {
		if (!check(control)) {
			return;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				disposeControlRecursive(child);
			}
		}
		control.dispose();
	}

	/** The text, or {@link #NULL_VALUE} when it is <code>null</code> or empty. */
	public static String replaceEmpty(String text) {
		return replaceEmpty(text, NULL_VALUE);
	}

	public static String replaceEmpty(String text, String replacement) {
		return text == null || text.isEmpty() ? replacement : text;
	}

	public static void setEnabledRecursively(Control control, boolean enabled) {
		if (!check(control)) {
			return;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabledRecursively(child, enabled);
			}
		}
		control.setEnabled(enabled);
	}

	public static void setBackgroundRecursively(Control control, Color color) {
		if (!check(control)) {
			return;
		}
		control.setBackground(color);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setBackgroundRecursively(child, color);
			}
		}
	}

	/** Whether the control or one of its children has the focus. */
	public static boolean isFocusControlRecursively(Control control) {
		if (!check(control)) {
			return false;
		}
		if (control.isFocusControl()) {
			return true;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				if (isFocusControlRecursively(child)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Shows the control and gives it room in its parent's grid. */
	public static void show(Control control) {
		setVisibleInGrid(control, true);
	}

	/** Hides the control and takes its room in its parent's grid away. */
	public static void hide(Control control) {
		setVisibleInGrid(control, false);
	}

	private static void setVisibleInGrid(Control control, boolean visible) {
		if (!check(control)) {
			return;
		}
		Object data = control.getLayoutData();
		if (data instanceof GridData) {
			((GridData) data).exclude = !visible;
		}
		control.setVisible(visible);
		control.getParent().layout(true, true);
	}

	/** Sizes the control to its preferred size. */
	public static void resizeControl(Control control) {
		if (check(control)) {
			Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			control.setSize(size);
		}
	}

	/** Lays the control out again and then each of its parents up to the shell. */
	public static void relayoutBottomUp(Control control, boolean changed) {
		Control current = control;
		while (check(current)) {
			if (current instanceof Composite) {
				((Composite) current).layout(changed, true);
			}
			if (current.getParent() == null) {
				break;
			}
			current = current.getParent();
		}
	}

	/** Gives the tabs of the folder the background of the selected tab. */
	public static void styleTabBackground(CTabFolder tabFolder) {
		if (check(tabFolder)) {
			tabFolder.setSelectionBackground(tabFolder.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
	}

	/** Disposes the editor controls left in the cells of the table. */
	public static void removeCellEditors(Table table) {
		if (!check(table)) {
			return;
		}
		for (Control child : table.getChildren()) {
			child.dispose();
		}
	}

	/** Ctrl+A selects all rows of the viewer. */
	public static void enableSelectAllHotkey(final StructuredViewer viewer) {
		viewer.getControl().addListener(SWT.KeyDown, e -> {
			if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'a' || e.keyCode == 'A')) {
				Control control = viewer.getControl();
				if (control instanceof Table) {
					((Table) control).selectAll();
				} else if (control instanceof org.eclipse.swt.widgets.Tree) {
					((org.eclipse.swt.widgets.Tree) control).selectAll();
				}
				viewer.setSelection(viewer.getSelection());
			}
		});
	}

	/** Runs the runnable with the busy cursor shown. */
	public static void showBusyWhile(Runnable runnable) {
		BusyIndicator.showWhile(Display.getCurrent(), runnable);
	}

	/** A byte count as B, KB, MB or GB text. */
	public static String formatBytes(long bytes) {
		return new BytesFormatter().format(Long.valueOf(bytes));
	}

	/** A duration in seconds as days, hours, minutes and seconds. */
	public static String formatDuration(long seconds) {
		return DurationFormat.formatDuration(seconds);
	}

	/** The visibility of a method as shown in a table: Java words, .NET words for the assembly kinds. */
	public static String translateVisibility(MethodRule.VisibilityType visibility) {
		if (visibility == null) {
			return NULL_VALUE;
		}
		switch (visibility) {
		case publicType:
			return "public"; //$NON-NLS-1$
		case protectedType:
			return "protected"; //$NON-NLS-1$
		case privateType:
			return "private"; //$NON-NLS-1$
		case assemblyType:
			return "internal"; //$NON-NLS-1$
		case familyOrAssemblyType:
			return "protected internal"; //$NON-NLS-1$
		case familyAndAssemblyType:
			return "private protected"; //$NON-NLS-1$
		default:
			return "default"; //$NON-NLS-1$
		}
	}

	/** The visibility a method rule asks for, as offered in the rule's choice. */
	public static String translateVisibilityGroup(MethodRule.VisibilityType visibility) {
		return translateVisibility(visibility);
	}

	/** Which methods of a class hierarchy a method rule takes, as offered in the rule's choice. */
	public static String translateInstrType(MethodRule.InheritanceType inheritance) {
		if (inheritance == null) {
			return NULL_VALUE;
		}
		switch (inheritance) {
		case thisMethod:
			return "this method"; //$NON-NLS-1$
		case inheritedMethods:
			return "inherited methods"; //$NON-NLS-1$
		case superMethods:
			return "super methods"; //$NON-NLS-1$
		default:
			return "auto"; //$NON-NLS-1$
		}
	}

	/** A class as described in a help text: its full name and, where known, its source file. */
	public static String getDisplayStringForMetaClass(MetaClass metaClass) {
		if (metaClass.getSourceFileName() == null) {
			return metaClass.getName();
		}
		return metaClass.getName() + " (" + metaClass.getSourceFileName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Completes the records of try runs from the records of their schedules in the same
	 * collection: a try run is the record whose key id is {@link BaseConstants#TRY_NOW_PREFIX} and
	 * the key id of its schedule, in the same system profile. Where the try run has no
	 * description, schedule template label or time zone, it takes the schedule's.
	 */
	public static void updateTryRuns(Collection<TaskRecord> records) {
		Map<String, TaskRecord> schedules = new HashMap<String, TaskRecord>();
		for (TaskRecord record : records) {
			if (record.getKeyId() != null && !record.getKeyId().startsWith(BaseConstants.TRY_NOW_PREFIX)) {
				schedules.put(record.getSystemProfileId() + '\n' + record.getKeyId(), record);
			}
		}
		for (TaskRecord record : records) {
			if (record.getKeyId() == null || !record.getKeyId().startsWith(BaseConstants.TRY_NOW_PREFIX)) {
				continue;
			}
			TaskRecord schedule = schedules.get(record.getSystemProfileId() + '\n' + record.getKeyId().substring(BaseConstants.TRY_NOW_PREFIX.length()));
			if (schedule == null) {
				continue;
			}
			if (record.getDescription() == null || record.getDescription().isEmpty()) {
				record.setDescription(schedule.getDescription());
			}
			if (record.getScheduleTemplateLabel() == null) {
				record.setScheduleTemplateLabel(schedule.getScheduleTemplateLabel());
			}
			if (record.getTimeZoneId() == null) {
				record.setTimeZoneId(schedule.getTimeZoneId());
			}
		}
	}
}
