/*
 * Settings panel for a scheduled dashboard report: it builds a checkbox table of dashboards and a
 * destination directory field, and turns their state into ReportingTaskParams. The list `input` is
 * shared by everything here: the table controller returns it as model data, the asynchronous
 * server callback fills it, restoreSettings marks its records, checkbox clicks update them, and
 * getParameters and validate read it. createContent must run before getParameters or validate,
 * because it creates both `input` and `fileText`. Each edit, checkbox click and load completion
 * calls the dialog's validateAllComponents, so the dialog's error message tracks the current
 * state.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.reporting.job.DashboardReportDescriptor;
import com.dynatrace.diagnostics.server.shared.reporting.job.ReportingTaskParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * UI for entering scheduled report configurations.
 */
@SuppressWarnings("deprecation")
public class ReportingTaskSettingsComponent extends TaskSettingsComponent {

	/**
	 * Saved settings to show when editing an existing task; when null, restoreSettings leaves
	 * every checkbox cleared and the destination blank.
	 */
	private ReportingTaskParams params;
	private Text fileText;
	private ControlableTableComponent<TableRecord> table;
	private CommunicationManagerInterface communicationManager;
	/**
	 * One record per dashboard reported by the server, in the order received; empty until the
	 * server call returns.
	 */
	private List<TableRecord> input;

	public ReportingTaskSettingsComponent(CommunicationManagerInterface communicationManager,
			ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted,
			ReportingTaskParams params) {
		super(configDialog, isEditable, permissionGranted);
		this.params = params;
		this.communicationManager = communicationManager;
	}

	/**
	 * Create component contents.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite content = super.createContent(parent, contextHelp);
		Composite taskSettingsComposite = UiUtils.createComposite(content, SWT.NONE, 1, 0, 0,
				8, 8, GridData.FILL_BOTH);
		GridData data = (GridData) taskSettingsComposite.getLayoutData();
		data.horizontalSpan = 2;
		
		// The controller below returns this field, and the server callback appends to this same
		// list, so table.refresh shows the loaded rows without calling setInput again.
		input = new ArrayList<>();
		AvailableDashboardsTableConfig tableConfig = new AvailableDashboardsTableConfig();

		// Create dashboard table and destination field
		Composite compo = UiUtils.createComposite(taskSettingsComposite, SWT.NONE, 3, 0, 0,
				8, 8, GridData.FILL_BOTH);
		data = (GridData) compo.getLayoutData();
		data.horizontalSpan = 2;

		Label dashboardsLabel = new Label(compo, SWT.NONE);
		dashboardsLabel.setText("Dashboards:");
		data = new GridData();
		data.verticalAlignment = SWT.BEGINNING;
		dashboardsLabel.setLayoutData(data);
		
		table = new ControlableTableComponent<TableRecord>(compo, SWT.BORDER);
		table.createTable(tableConfig);
		table.setVirtualTableController(new ControlableTableController<TableRecord>(tableConfig,
				table.isSingleControlable()) {

			public List<TableRecord> getModelData() {
				return input;
			}

		});
		table.setInput(input);
		table.getTable().setLayoutData(
				GridDataFactory.fillDefaults().grab(true, true).span(2, 1)
						.create());
		
		Label fileLabel = new Label(compo, SWT.NONE);
		fileLabel.setText("Destination:");

		fileText = new Text(compo, SWT.BORDER);
		fileText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.span(2, 1).create());

		// Runs after any change to the text, including pastes, so validation sees the current text.
		fileText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				getConfigurationDialog().validateAllComponents();
			}

		});

		fileText.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				getConfigurationDialog().validateAllComponents();
			}

		});

		fileText.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Please specify a valid directory where server-side reports should be stored."));

		// At this point `input` is still empty, so validate skips the dashboard check and only
		// reports a blank destination.
		getConfigurationDialog().validateAllComponents();

		// The callback first adds every returned dashboard and only then calls restoreSettings,
		// which can only check records that already exist; refresh then redraws the rows and
		// validation runs again with the dashboard check active.
		communicationManager.getAvailableDashboardInfos(new UiSynchedCallListener<List<AbstractDashboardPartInfo>>(){
			@Override
			protected void handleReturnValueInUI(List<AbstractDashboardPartInfo> returnValue) {
				for (AbstractDashboardPartInfo dashboard : returnValue) {
					TableRecord record = new TableRecord(dashboard);
					input.add(record);
				}

				restoreSettings();
				table.refresh();
				getConfigurationDialog().validateAllComponents();
			}

			@Override
			public boolean showInDialog() {
				return false;
			}
		});

		return content;
	}

	/**
	 * Matches saved dashboards to loaded records by name and checks the matches. For example,
	 * saved names A and C with loaded dashboards A, B and C check A and C and leave B cleared. A
	 * saved name with no loaded dashboard is dropped and will not reappear in getParameters.
	 * Setting the path text fires the modify listener, which validates again.
	 */
	private void restoreSettings() {
		if (params != null) {
			if (params.getPath() != null) {
				fileText.setText(params.getPath().toString());
			}

			List<DashboardReportDescriptor> dashboardReportDescriptors = params.getDashboardReportDescriptors();
			// A set makes each lookup cheap and merges repeated saved names.
			Set<String> dashboards = new HashSet<>(dashboardReportDescriptors.size());

			for (DashboardReportDescriptor dashboardReportDescriptor : dashboardReportDescriptors) 
				dashboards.add(dashboardReportDescriptor.getDashboardName());

			for (TableRecord record : input) {
				if (dashboards.contains(record.getName())) {
					record.setEnabled(true);
				}
			}
		}
	}

	@Override
	public Object getParameters() {
		// Leading and trailing spaces are removed, so " /reports " is stored as "/reports".
		File output = new File(fileText.getText().trim());
		// Only checked records become descriptors, in table order; each descriptor holds just the
		// dashboard name.
		List<DashboardReportDescriptor> descriptors = new ArrayList<>(0);

		for (TableRecord record : input)
			if (record.isEnabled())
				descriptors.add(new DashboardReportDescriptor(record.getName()));

		return new ReportingTaskParams(descriptors, output);
	}

	@Override
	public String validate() {
		// Scans until it finds the first checked record.
		boolean atLeastOneEnabled = false;

		for (TableRecord record : input) {
			if (record.isEnabled()) {
				atLeastOneEnabled = true;
				break;
			}
		}

		// When the table is empty, no dashboard selection is required and only the directory must
		// be filled. With three records and none checked, the dashboard message is returned even
		// if the directory is blank; with one checked and a blank directory, the directory message
		// is returned.
		if (input.isEmpty() || atLeastOneEnabled) {
			String text = fileText.getText().trim();
			if (text.length() == 0)
				return "No report directory specified.";

			return null; //success
		}

		return "Please select at least one Dashboard for a scheduled report.";
	}

	/**
	 * Table row for one dashboard. It starts unchecked, and its name and description are read from
	 * the wrapped dashboard on each call.
	 */
	private static class TableRecord {
		private AbstractDashboardPartInfo dashboard;
		private boolean enabled = false;

		public TableRecord(AbstractDashboardPartInfo dashboard) {
			this.dashboard = dashboard;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public String getName() {
			return dashboard.getName();
		}
		
		public String getDescription() {
			return dashboard.getDescription();
		}

	}

	/**
	 * Describes the table's three columns and how each row's values are shown, sorted and edited.
	 */
	private class AvailableDashboardsTableConfig extends ControlableTableConfiguration<TableRecord> {
		public static final String TABLE_NAME = "Available Dashboards Table";

		/**
		 * These indexes follow the order of the setColumn calls in initializeColumns; reordering
		 * one without the other would mismatch the columns.
		 */
		public static final int COLUMN_INCLUDE		= 0;
		public static final int COLUMN_NAME			= 1;
		public static final int COLUMN_DESCRIPTION	= 2;
		
		public static final String COLUMN_HEADER_INCLUDE		= "Include";
		public static final String COLUMN_HEADER_NAME			= "Dashboard";
		public static final String COLUMN_HEADER_DESCRIPTION	= "Description";

		private static final String HINT_SELECT = "Select to show source within IDE";
		
		protected void initializeTable() {
			setTableParameters(TABLE_NAME, 1);
		}

		@Override
		protected void initializeColumns() {
			setColumn(COLUMN_HEADER_INCLUDE, 30, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
			setColumn(COLUMN_HEADER_NAME, 200, TableColumnComponent.ColumnFormat.None);
			setColumn(COLUMN_HEADER_DESCRIPTION, 200, TableColumnComponent.ColumnFormat.None);
			
		}

		@Override
		public Object getValueForColumn(TableRecord record, int columnIndex) {
			switch (columnIndex) {
				// The include column yields a Boolean; any index outside the three columns yields
				// a placeholder string.
				case COLUMN_INCLUDE:	return record.isEnabled();
				case COLUMN_NAME:		return record.getName();
				case COLUMN_DESCRIPTION:return record.getDescription();
			default:
				return "unknown column";
			}
		}

		public Object getValueForColumnUntyped(Object obj, int columnIndex) {
			return getValueForColumn((TableRecord) obj, columnIndex);
		}

		@Override
		public int compare(TableRecord r1, TableRecord r2, int columnIndex) {
			// Sorts by checkbox state, name or description; an unknown column treats all rows as
			// equal.
			switch (columnIndex) {
			case COLUMN_INCLUDE:
				return CompareUtils.compareBoolean(r1.isEnabled(), r2.isEnabled());
			case COLUMN_NAME:
				return CompareUtils.compareString(r1.getName(), r2.getName());
			case COLUMN_DESCRIPTION:
				return CompareUtils.compareString(r1.getDescription(), r2.getDescription());
			}
			return 0;
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		protected void initEditorControllers() {
			// Only the include column gets an editor control, a checkbox.
			setDefaultEditorController(COLUMN_INCLUDE, new CheckBoxController());

		}

		@Override
		public void refreshEditorController(TableRecord record, Item item, Control control, int itemContolState,
				int columnIndex) {
			// The cast relies on the checkbox being the only editor controller registered, on the
			// include column.
			Button button = (Button) control;

			switch (columnIndex) {
			case COLUMN_INCLUDE:
				// Copies the record's state into the checkbox, so selections made by
				// restoreSettings appear after table.refresh.
				button.setSelection(record.isEnabled());
				button.setVisible(true);
				break;
			}
		}

		protected void styleEditorController(final Control control, ControlEditor editor, Item item, int columnIndex) {
			final Button button = (Button) control;

			switch (columnIndex) {
			case COLUMN_INCLUDE:
				// Copies the checkbox state into the record on every selection and re-validates, so
				// the error about selecting a dashboard appears or clears right away.
				// getParameters() and validate() read only the record, not the button.
				button.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						// Reads the row record attached to the button as its data, so the click
						// updates the right dashboard.
						TableRecord record = (TableRecord) button.getData();
						boolean selection = button.getSelection();
						record.setEnabled(selection);
						getConfigurationDialog().validateAllComponents();
					}

				});
				editor.horizontalAlignment = SWT.CENTER;
				// Matches the checkbox background to its row so the control blends into the table.
				button.setBackground(((TableItem) item).getBackground());
				break;
			}
		}

		/**
		 * Only the include column has a hint; the other columns return null.
		 */
		public String getEditorControllerHintText(Control control, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_INCLUDE:
				return HINT_SELECT;
			}
			return null;
		}

	}
}
