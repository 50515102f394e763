/*
 * Provides a wizard page where the user edits a plugin's metric groups in an upper table and the
 * metrics of the selected group in a lower table. project.isAgentMetricGroupProject() decides
 * whether agent or monitor groups are used, and that check is repeated in the table model, the
 * actions, the button enablement and validateAllComponents. The fields selectedGroup and
 * selectedMetric are set by the two tables' selection listeners and by the actions, and they
 * decide which metrics the lower table lists and which buttons are enabled. Each change refreshes
 * the affected table and then calls validateAllComponents, which sets the error message and page
 * completion. setVisible needs the tables and item managers that createControl builds.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.pde.AgentMetricGroupExtension;
import com.dynatrace.diagnostics.pde.JmxMetric;
import com.dynatrace.diagnostics.pde.MonitorMetric;
import com.dynatrace.diagnostics.pde.MonitorMetricGroupExtension;
import com.dynatrace.diagnostics.pde.PdeMetric;
import com.dynatrace.diagnostics.pde.PdeMetricGroupExtension;
import com.dynatrace.diagnostics.pde.PerfMonMetric;
import com.dynatrace.diagnostics.pde.PluginProject;
import com.dynatrace.diagnostics.pde.PmiMetric;
import com.dynatrace.diagnostics.pde.RoleExtension;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationWizardPage;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;

/**
 * This page lets the user edit metric groups and their metrics. The upper table lists the metric groups, the lower
 * table the metrics of the selected group. The page ensures that each metric group has a unique id.
 * 
 * @see PdeMetricGroupExtension
 * @see PdeMetric
 * @see JmxMetric
 * @see PmiMetric
 */
public class MonitorMetricGroupConfigurationPage extends ConfigurationWizardPage {

	/**
	 * Plugin model being edited: it holds the metric group lists and roles, and it is the only
	 * place this page stores edits.
	 */
	private final PluginProject project;
	/**
	 * Kept so setVisible can switch the type column and push the changed configuration back into
	 * metricTable.
	 */
	private MetricTableConfiguration metricTableConfiguration;
	private VirtualTableComponent<PdeMetric> metricTable;
	private ControlableTableComponent<PdeMetricGroupExtension> metricGroupTable;
	/**
	 * Metric last selected in the lower table, or null; Edit and Delete act on it and are enabled
	 * only while it is set.
	 */
	private PdeMetric selectedMetric;

	/**
	 * These three actions are created by MetricTableItemManager.createActions and toggled by its
	 * setEnabled, so they are null until the item manager has created its actions.
	 */
	private NewJmxMetricAction jmxAddAction;
	private NewPmiMetricAction pmiAddAction;
	private NewPerfmonMetricAction perfmonAddAction;

	/**
	 * Group whose metrics the lower table shows; the metric table controller reads it on every
	 * refresh, so assign it before calling metricTable.refresh().
	 */
	private PdeMetricGroupExtension selectedGroup;
	private MetricTableItemManager metricTableItemManager;
	/**
	 * Monitor role id, recomputed on each setVisible(true); it prefixes generated group ids,
	 * becomes a new group's monitor id, gates the group Add button and selects Perfmon handling.
	 */
	private String roleId;
	private MetricGroupTableItemManager metricGroupTableItemManager;

	public MonitorMetricGroupConfigurationPage(String pageName, String title, ImageDescriptor titleImage, PluginProject project) {
		super(pageName, title, titleImage);
		this.project = project;
	}

	/**
	 * Creates the layout for the upper group list and the lower metric list.
	 */
	@Override
	public void createControl(Composite parent) {
		// The outer composite has one column, so the groups box sits above the metrics box and
		// each grabs space in both directions.
		final Composite composite = UiUtils.createComposite(parent, SWT.NONE, 1, false, 8, 8, 8, 8,
				GridData.FILL_BOTH);

		GridLayout groupLayout2 = new GridLayout(3, false);
		groupLayout2.marginHeight = 8;
		groupLayout2.marginWidth = 8;
		groupLayout2.verticalSpacing = 8;
		groupLayout2.horizontalSpacing = 8;

		GridLayout groupLayout1 = new GridLayout(1, false);
		groupLayout1.marginHeight = 8;
		groupLayout1.marginWidth = 8;
		groupLayout1.verticalSpacing = 8;
		groupLayout1.horizontalSpacing = 8;

		Group metricGroupsGroup = new Group(composite, SWT.NONE);
		metricGroupsGroup.setText("Metric groups");
		metricGroupsGroup.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		metricGroupsGroup.setLayout(groupLayout1);

		// Both Group widgets are given the same groupLayout1 instance.
		Group metricsGroup = new Group(composite, SWT.NONE);
		metricsGroup.setText("Metrics");
		metricsGroup.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		metricsGroup.setLayout(groupLayout1);

		createMetricGroupTable(metricGroupsGroup);
		createMetricTable(metricsGroup);

		// Render page with the given layout
		setControl(composite);
	}

	@Override
	public void setVisible(boolean visible) {
		// The rest runs only when the page is shown, so it reflects changes made on earlier wizard
		// pages.
		super.setVisible(visible);

		if (visible) {
			// Reset first so that a non-monitor project with no monitor role leaves roleId null,
			// which disables the group Add button.
			roleId = null;
			if (project.isMonitorMetricGroupProject()) {
				roleId = project.getRoleId();
				metricGroupTableItemManager.setEnabled(true);
			} else {
				// Every role is scanned and there is no break, so if several roles use the monitor
				// extension point the last one wins.
				for (RoleExtension role : project.getPluginXml().getRoles()) {
					if ("com.dynatrace.diagnostics.pdk.monitor".equals(role.getPoint())) {
						roleId = role.getId();
					}
				}
			}

			// Monitor groups are preferred for the initial selection, except in agent projects;
			// agent groups are used otherwise.
			if (!project.isAgentMetricGroupProject() && project.getMonitorMetricGroupExtensions().size() > 0) {
				// The first group is selected so that the lower table has content at once; with no
				// groups selectedGroup is null and the metric table stays empty.
				selectedGroup = project.getMonitorMetricGroupExtensions().get(0);
				metricGroupTable.setSelectedItem(selectedGroup);
			} else if (project.getPluginXml().getAgentMetricGroupExtensions().size() > 0) {
				selectedGroup = project.getPluginXml().getAgentMetricGroupExtensions().get(0);
				metricGroupTable.setSelectedItem(selectedGroup);
			} else {
				selectedGroup = null;
			}

			// The Type column is visible only in agent projects, where a group can mix JMX, PMI
			// and Perfmon metrics.
			metricTableConfiguration.showTypeColumn(project.isAgentMetricGroupProject());
			metricTable.updateTableConfiguration(metricTableConfiguration);

			// Recomputes button states now that roleId and selectedGroup are known.
			metricGroupTableItemManager.setEnabled(true);
			metricTableItemManager.setEnabled(true);

			metricGroupTable.refresh();
			metricTable.refresh();

			// Validation runs last, after both tables show current data, so the message matches
			// what the user sees.
			validateAllComponents();
		}
	}

	private void createMetricGroupTable(Composite composite) {
		// The model list starts empty; the rows come from the controller's getModelData, not from
		// this BaseModel.
		BaseModel<PdeMetricGroupExtension> dataModel = new BaseModel<PdeMetricGroupExtension>(new ArrayList<PdeMetricGroupExtension>());

		metricGroupTable = new ControlableTableComponent<>(composite, SWT.BORDER | SWT.FULL_SELECTION);
		metricGroupTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		MetricGroupTableConfiguration metricGroupTableConfiguration = new MetricGroupTableConfiguration();
		metricGroupTable.createTable(metricGroupTableConfiguration, false);

		metricGroupTableItemManager = new MetricGroupTableItemManager();
		metricGroupTable.setItemManager(metricGroupTableItemManager);
		metricGroupTable.setVirtualTableController(new ControlableTableController<PdeMetricGroupExtension>(metricGroupTableConfiguration, false) {

			private static final long serialVersionUID = -1450619949680729417L;

			// Returns a copy of the agent or monitor group list, picked by the same project check
			// that validateAllComponents uses, so the table cannot change the plugin's list.
			@Override
			public List<PdeMetricGroupExtension> getModelData() {
				if (project.isAgentMetricGroupProject()) {
					return new ArrayList<PdeMetricGroupExtension>(project.getPluginXml().getAgentMetricGroupExtensions());
				} else {
					return new ArrayList<PdeMetricGroupExtension>(project.getPluginXml().getMonitorMetricGroupExtensions());
				}
			}

			// Sorting is off, so rows stay in the order of the plugin's group list and a newly
			// added group appears last.
			@Override
			public boolean isSortable() {
				return false;
			}
		});

		metricGroupTable.setInput(dataModel);
		metricGroupTable.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				// An empty selection clears selectedGroup, so the refresh that follows shows no
				// metrics.
				if (metricGroupTable.getSelection().isEmpty()) {
					selectedGroup = null;
					metricTable.refresh();
				} else {
					selectedGroup = metricGroupTable.getSelectedFirstItem();
					setHintBoxText("You can add or modify metrics for this group in the lower table.");
					metricTable.refresh();

					// Re-evaluates both button bars, because the Delete group and the metric Add
					// actions depend on selectedGroup.
					metricGroupTableItemManager.setEnabled(true);
					metricTableItemManager.setEnabled(true);
				}
			}
		});

		metricGroupTableItemManager.createButtonBar(composite);
	}

	/**
	 * This action opens up a {@link MetricDetailConfiguration} dialog allowing the selected metric to be modified.
	 */
	private void editSelectedMetric() {

		if (selectedMetric == null) {
			return;
		}

		// The dialog edits a clone, so cancelling leaves the selected metric unchanged.
		PdeMetric clonedMetric = selectedMetric.clone();

		if (clonedMetric != null) {
			// With the Perfmon monitor role, a plain MonitorMetric is handed to the dialog as a
			// PerfMonMetric built from it.
			if (isPerfmonMetricGroup() && clonedMetric instanceof MonitorMetric) {
				clonedMetric = new PerfMonMetric((MonitorMetric) clonedMetric);
			}

			MetricDetailConfiguration metricConfig = new MetricDetailConfiguration(Client.getShell(), SWT.APPLICATION_MODAL | SWT.RESIZE, clonedMetric);
			// open() returning 0 is the accept path; only then is the clone's copy method applied
			// to selectedMetric, after which the table and validation are refreshed.
			if (0 == metricConfig.open()) {
				clonedMetric.copy(selectedMetric);
				metricTable.refresh();
				validateAllComponents();
			}
		}
	}

	private void createMetricTable(Composite composite) {
		BaseModel<PdeMetric> dataModel = new BaseModel<>(new ArrayList<PdeMetric>());

		metricTable = new VirtualTableComponent<>(composite, SWT.BORDER);
		metricTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		metricTableConfiguration = new MetricTableConfiguration();
		metricTableItemManager = new MetricTableItemManager();
		metricTable.setItemManager(metricTableItemManager);

		metricTable.setVirtualTableController(new VirtualTableController<PdeMetric>(metricTableConfiguration) {

			private static final long serialVersionUID = -8285074708340876769L;

			// Reads selectedGroup at each refresh and returns a copy of its metrics, or an empty
			// list when no group is selected.
			@Override
			public List<PdeMetric> getModelData() {
				if (selectedGroup == null) {
					return new ArrayList<PdeMetric>();
				} else {
					return new ArrayList<PdeMetric>(selectedGroup.getMetrics());
				}
			}
		});
		metricTable.getTableViewer().setInput(dataModel);
		metricTable.createTable(metricTableConfiguration);
		metricTable.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				// A metric counts as selected only while a group is selected too; its description
				// then becomes the hint text.
				if (!metricTable.getSelection().isEmpty() && selectedGroup != null) {
					selectedMetric = metricTable.getSelectedFirstItem();
					setHintBoxText(selectedMetric.getDescription());
				} else {
					selectedMetric = null;
					setHintBoxText("Add or select a metric group to modify it.");
				}
				// Edit and Delete follow selectedMetric, so enablement is recomputed after every
				// selection change.
				metricTableItemManager.setEnabled(true);
			}
		});

		metricTableItemManager.createButtonBar(composite);
	}

	/**
	 * @return "Add or select a metric group to modify it."
	 */
	@Override
	protected String getDefaultHintText() {
		return "Add or select a metric group to modify it.";
	}

	/**
	 * Completes the page only if at least one metric group exists and every group has a name, a valid id and
	 * uniquely named, valid metrics.
	 */
	public void validateAllComponents() {
		// The page starts incomplete with its messages cleared; each check below returns at the
		// first failure, so only one error shows at a time.
		setPageComplete(false);
		setErrorMessage(null);
		setMessage(null);

		List<? extends PdeMetricGroupExtension> pdeMetricGroupExtensions;
		// The same agent or monitor choice as the group table, so only the groups the user sees
		// are validated.
		if (project.isAgentMetricGroupProject()) {
			pdeMetricGroupExtensions = project.getPluginXml().getAgentMetricGroupExtensions();
		} else {
			pdeMetricGroupExtensions = project.getPluginXml().getMonitorMetricGroupExtensions();
		}

		if (pdeMetricGroupExtensions.isEmpty()) {
			setErrorMessage("Please add a metric group.");
			// The null check covers calls made before createMetricTable has run; without groups
			// the metric table is disabled, since there is nothing to add metrics to.
			if (metricTable != null) {
				metricTable.setEnabled(false);
			}
			return;
		}

		for (PdeMetricGroupExtension metricGroup : pdeMetricGroupExtensions) {
			if (metricTable != null) {
				metricTable.setEnabled(true);
			}
			// Order of the checks per group: at least one metric, then a non-empty name, then a
			// non-empty id, then the id pattern, then each metric.
			if (metricGroup.getMetrics().isEmpty()) {
				setErrorMessage(TextUtils.merge("Please add metrics for group {0}.", new Object[] { metricGroup.getName() }));
				return;
			} else if (metricGroup.getName().isEmpty()) {
				setErrorMessage("Please enter a name.");
				return;
			} else if (metricGroup.getId().isEmpty()) {
				setErrorMessage("Please enter a valid ID.");
				return;
			}

			// The id needs at least two dot-separated parts, and the first part must be lower
			// case; for example "com.example_1.Group" matches, while "Com.x" (upper-case start)
			// and "com" (no dot) fail.
			Pattern idPattern = Pattern.compile("^[a-z][a-z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+$");
			if (!idPattern.matcher(metricGroup.getId()).matches()) {
				setErrorMessage("Please enter a valid ID.");
				return;
			}

			// Each metric's name is compared against all others in the same group by identity and
			// name, so the first duplicate found is reported, e.g. two metrics named "MyMetric2".
			for (PdeMetric metric : metricGroup.getMetrics()) {
				if (metric.getName() != null && !metric.getName().isEmpty()) {
					for (PdeMetric m : metricGroup.getMetrics()) {
						if (metric != m && metric.getName().equals(m.getName())) {
							setErrorMessage(TextUtils.merge("Duplicate metric name \'\'{0}\'\'", new Object[] { metric.getName() }));
							return;
						}
					}
				} else {
					setErrorMessage("Please enter a name for all metrics.");
					return;
				}

				// For the Perfmon role each metric is checked as a PerfMonMetric built from it,
				// the same conversion editSelectedMetric applies before the dialog.
				if (isPerfmonMetricGroup()) {
					metric = new PerfMonMetric((MonitorMetric) metric);
				}
				if (!metric.isValid()) {
					setErrorMessage(TextUtils.merge("Please complete configuration of metric {0}.", new Object[] { metric.getName() }));
					return;
				}
			}
		}

		// Reached only when there is at least one group and every group and metric passed.
		setPageComplete(true);
	}

	/**
	 * Handles the shown columns for the metric table. If the currently edited plugin is not an agent plugin, the type
	 * column will be hidden.
	 */
	private class MetricTableConfiguration extends TableConfiguration<PdeMetric> {

		/**
		 * Column indices follow the order in which initializeColumns adds the columns.
		 */
		public static final int COLUMN_NAME = 0;
		public static final int COLUMN_UNIT = 1;
		public static final int COLUMN_TYPE = 2;

		@Override
		protected void initializeColumns() {
			setColumn("Name", 250, TableColumnComponent.ColumnFormat.None);
			setColumn("Unit", 150, TableColumnComponent.ColumnFormat.None);
			setColumn("Type", 80, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(PdeMetric record, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_NAME:
					return record.getName();
				case COLUMN_UNIT:
					return record.getUnit();
				case COLUMN_TYPE:
					// The instanceof chain is tried in the order JMX, PMI, Perfmon, and any other
					// metric is shown as "Monitor".
					if (record instanceof JmxMetric) {
						return "JMX";
					} else if (record instanceof PmiMetric) {
						return "PMI";
					} else if (record instanceof PerfMonMetric) {
						return "Perfmon";
					} else {
						return "Monitor";
					}
			}
			return "unknown column";
		}

		/**
		 * Hides or shows the type column, depending on the boolean provided. This method is called by
		 * {@link MonitorMetricGroupConfigurationPage#setVisible(boolean)} and the metric table should be refreshed
		 * afterwards with its updateTableConfiguration method.
		 */
		protected void showTypeColumn(boolean show) {
			// Only hides or shows the column; the table picks the change up through
			// updateTableConfiguration.
			getColumnAt(COLUMN_TYPE).setHidden(!show);
		}
	}

	private class MetricGroupTableConfiguration extends ControlableTableConfiguration<PdeMetricGroupExtension> {

		public static final int COLUMN_ID = 0;
		public static final int COLUMN_NAME = 1;

		@Override
		protected void initializeColumns() {
			setColumn("id", 250, TableColumnComponent.ColumnFormat.None);
			setColumn("Name", 150, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		protected void initEditorControllers() {
			// Both columns are edited in place with text fields, whose listeners are attached in
			// styleEditorController.
			setDefaultEditorController(COLUMN_ID, new TextfieldController());
			setDefaultEditorController(COLUMN_NAME, new TextfieldController());
		}

		@Override
		public void refreshEditorController(PdeMetricGroupExtension obj, Item item, Control control, int itemContolState, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_ID:
					Text typeText = (Text) control;
					// Loads the group's current value into the editor each time the row's controls
					// are refreshed.
					typeText.setText(obj.getId());

					// focus the id field of a newly added row
					if (hasItemControlState(itemContolState, 1)) {
						typeText.setFocus();
					}
					break;
				case COLUMN_NAME:
					typeText = (Text) control;
					typeText.setText(obj.getName());
					break;
			}
		}

		@Override
		protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
			controlEditor.grabHorizontal = true;

			switch (columnIndex) {
				case COLUMN_ID: {
					final Text typeText = (Text) control;
					typeText.addModifyListener(new ModifyListener() {

						@Override
						public void modifyText(ModifyEvent e) {
							// The Text's data holds the group of its row, and that group is the
							// one updated here.
							PdeMetricGroupExtension metricGroup = (PdeMetricGroupExtension) typeText.getData();

							// There mustn't be a duplicate group id, so prohibit that without throwing an error.
							for (MonitorMetricGroupExtension group : project.getPluginXml().getMonitorMetricGroupExtensions()) {
								validateDuplicateId(group, metricGroup, typeText);
							}
							for (AgentMetricGroupExtension group : project.getPluginXml().getAgentMetricGroupExtensions()) {
								validateDuplicateId(group, metricGroup, typeText);
							}

							// If validateDuplicateId reset the field, the text equals the group's
							// old id again, so this keeps the previous id.
							metricGroup.setId(typeText.getText());
							// Each keystroke revalidates, so errors and page completion follow the
							// typing.
							validateAllComponents();
						}
					});
					break;
				}
				case COLUMN_NAME: {
					final Text typeText = (Text) control;
					typeText.addModifyListener(new ModifyListener() {

						@Override
						public void modifyText(ModifyEvent e) {
							// Names need not be unique; they are only written back and then
							// validated for being non-empty.
							PdeMetricGroupExtension monitorMetric = (PdeMetricGroupExtension) typeText.getData();
							monitorMetric.setName(typeText.getText());
							validateAllComponents();
						}
					});
					break;
				}
			}
		}

		@Override
		public Object getValueForColumn(PdeMetricGroupExtension record, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_ID:
				return record.getId();
			case COLUMN_NAME:
				return record.getName();
			}

			// Only reached for an index other than the two defined columns.
			return "unknown column";
		}

	}

	/**
	 * Compares the typed text with another group's id and skips the group itself; on a clash the
	 * field is set back to the edited group's current id and the caret is put back where it was.
	 */
	private void validateDuplicateId(PdeMetricGroupExtension existingGroup, PdeMetricGroupExtension editedGroup, final Text typeText) {
		if (editedGroup != existingGroup) {
			if (typeText.getText().equals(existingGroup.getId())) {
				// Save position of caret
				int pos = typeText.getCaretPosition();
				// Reset the text
				typeText.setText(editedGroup.getId());
				// Restore position
				typeText.setSelection(pos);
				setMessage("Input was ignored because this metric group id already exists.", IMessageProvider.WARNING);
			}
		}
	}

	/**
	 * Creates an agent or monitor group, depending on the project kind, with a free generated id,
	 * adds it to the plugin and selects it.
	 */
	private class AddMetricGroupAction extends AbstractButtonBarAction {

		public AddMetricGroupAction() {
			super("Add", "add.gif");
		}

		@Override
		public void run() {
			PdeMetricGroupExtension pdeMetricGroup;
			if (project.isAgentMetricGroupProject()) {
				AgentMetricGroupExtension metricGroup = new AgentMetricGroupExtension();
				findAndSetNextId(metricGroup, null, project.getPluginXml().getAgentMetricGroupExtensions());
				project.getPluginXml().addAgentMetricGroup(metricGroup);
				pdeMetricGroup = metricGroup;
			} else {
				MonitorMetricGroupExtension metricGroup = new MonitorMetricGroupExtension();
				if (project.isAgentMetricGroupProject()) {
					findAndSetNextId(metricGroup, null, project.getPluginXml().getMonitorMetricGroupExtensions());
				} else {
					findAndSetNextId(metricGroup, roleId, project.getPluginXml().getMonitorMetricGroupExtensions());
				}
				// Monitor groups are bound to the current roleId, which the Add button requires to
				// be non-blank in non-agent projects.
				metricGroup.setMonitorId(roleId);
				// The name is counted before the group is added and replaces the name set by
				// findAndSetNextId; with two groups it becomes "My Monitor Metric Group3".
				metricGroup.setName("My Monitor Metric Group" + (project.getPluginXml().getMonitorMetricGroupExtensions().size() + 1));
				project.getPluginXml().addMonitorMetricGroup(metricGroup);
				pdeMetricGroup = metricGroup;
			}

			selectedMetric = null;

			// The table is refreshed before selection so the new row exists; selectedGroup is then
			// set so the lower table shows its empty metric list.
			metricGroupTable.refresh();
			metricGroupTable.setSelectedItem(pdeMetricGroup);
			selectedGroup = pdeMetricGroup;
			metricTableItemManager.setEnabled(true);
			metricTable.refresh();

			validateAllComponents();
		}

		/**
		 * Starts one past the current group count and counts up until an id is free; with prefix
		 * "p", two groups and "p.metricgroup3" already taken, it tries 3, then sets
		 * "p.metricgroup4" and the name "My Metric Group4". A null prefix uses the fixed
		 * "com.mycompany.mymetricgroup" base. The loop stops only once setId gives the group a
		 * non-null id, and it expects every listed group to have one.
		 */
		private void findAndSetNextId(PdeMetricGroupExtension metricGroup, String prefix, List<? extends PdeMetricGroupExtension> pdeMetricGroupExtensions) {
			int suffix = pdeMetricGroupExtensions.size();
			while (metricGroup.getId() == null) {
				suffix++;
				String id = (prefix != null ? (prefix + ".metricgroup") : "com.mycompany.mymetricgroup") + suffix;
				boolean duplicateFound = false;
				for (PdeMetricGroupExtension ext : pdeMetricGroupExtensions) {
					if (ext.getId().equals(id)) {
						duplicateFound = true;
						break;
					}
				}

				if (!duplicateFound) {
					metricGroup.setId(id);
					metricGroup.setName("My Metric Group" + suffix);
				}
			}
		}
	}

	private class DeleteMetricGroupAction extends AbstractButtonBarAction {

		public DeleteMetricGroupAction() {
			super("Delete", "delete.gif");
		}

		@Override
		public void run() {
			if (selectedGroup == null) {
				return;
			}
			// The group is removed from the list that matches its runtime type.
			if (selectedGroup instanceof MonitorMetricGroupExtension) {
				project.getPluginXml().removeMonitorMetricGroup((MonitorMetricGroupExtension) selectedGroup);
			}
			if (selectedGroup instanceof AgentMetricGroupExtension) {
				project.getPluginXml().removeAgentMetricGroup((AgentMetricGroupExtension) selectedGroup);
			}
			// Clearing the selection empties the metric table and disables Delete until another
			// group is picked.
			selectedGroup = null;
			metricGroupTable.refresh();
			metricTable.refresh();

			metricGroupTableItemManager.setEnabled(true);
			metricTableItemManager.setEnabled(true);

			validateAllComponents();
		}
	}

	private class NewJmxMetricAction extends AbstractButtonBarAction {

		public NewJmxMetricAction() {
			super("Add JMX", "add.gif");
		}

		@Override
		public void run() {
			if (selectedGroup != null) {
				JmxMetric metric = new JmxMetric();
				// The default name counts the group's metrics before adding, so a group with two
				// metrics gets "MyMetric3"; the unit is "ms".
				metric.setName("MyMetric" + (selectedGroup.getMetrics().size() + 1));
				metric.setUnit("ms");
				metric.setDescription("My metric description ...");
				selectedGroup.addMetric(metric);
			}
			// Refresh and validation run even when no group is selected.
			metricTable.refresh();
			validateAllComponents();
		}
	}

	private class NewPmiMetricAction extends AbstractButtonBarAction {

		public NewPmiMetricAction() {
			super("Add PMI", "add.gif");
		}

		@Override
		public void run() {
			if (selectedGroup != null) {
				PmiMetric metric = new PmiMetric();
				metric.setName("MyMetric" + (selectedGroup.getMetrics().size() + 1));
				metric.setUnit("ms");
				metric.setDescription("My metric description ...");
				selectedGroup.addMetric(metric);
			}
			metricTable.refresh();
			validateAllComponents();
		}
	}

	private class NewPerfmonMetricAction extends AbstractButtonBarAction {

		public NewPerfmonMetricAction() {
			super("Add Perfmon", "add.gif");
		}

		@Override
		public void run() {
			if (selectedGroup != null) {
				PerfMonMetric metric = new PerfMonMetric();
				metric.setName("MyMetric" + (selectedGroup.getMetrics().size() + 1));
				metric.setUnit("ms");
				metric.setDescription("My metric description ...");
				selectedGroup.addMetric(metric);
			}
			metricTable.refresh();
			validateAllComponents();
		}
	}

	/**
	 * The plain monitor-metric Add, the only add action that setEnabled can enable in non-agent
	 * projects.
	 */
	private class NewMonitorMetricAction extends AbstractButtonBarAction {

		public NewMonitorMetricAction() {
			super("Add", "add.gif");
		}

		@Override
		public void run() {
			if (selectedGroup != null) {
				MonitorMetric metric = new MonitorMetric();
				metric.setName("MyMetric" + (selectedGroup.getMetrics().size() + 1));
				metric.setUnit("ms");
				metric.setDescription("My metric description ...");
				selectedGroup.addMetric(metric);
			}
			metricTable.refresh();
			validateAllComponents();
		}
	}

	private class DeleteMetricAction extends AbstractButtonBarAction {

		public DeleteMetricAction() {
			super("Delete", "delete.gif");
		}

		@Override
		public void run() {
			// Both a metric and its group are needed, since the metric is removed from
			// selectedGroup.
			if (selectedMetric == null || selectedGroup == null) {
				return;
			}
			selectedGroup.removeMetric(selectedMetric);
			selectedMetric = null;
			metricTable.refresh();
			validateAllComponents();
		}
	}

	/**
	 * Also used as the double-click action of the metric table.
	 */
	private class EditMetricAction extends AbstractButtonBarAction {

		public EditMetricAction() {
			super("Edit", "edit.gif");
		}

		@Override
		public void run() {
			if (selectedMetric != null) {
				editSelectedMetric();
			}
			metricTable.refresh();
			validateAllComponents();
		}
	}

	private class MetricGroupTableItemManager extends TableItemManager {

		@Override
		public void setEnabled(boolean isEnabled) {

			// Add needs an agent project or a non-blank roleId, because monitor groups take roleId
			// as their monitor id and id prefix; Delete needs a selected group.
			defaultAddAction.setEnabled(isEnabled && (project.isAgentMetricGroupProject() || (roleId != null && !roleId.trim().isEmpty())));
			defaultDeleteAction.setEnabled(isEnabled && selectedGroup != null);
		}

		@Override
		public void createActions() {
			// Fills the inherited action fields that setEnabled and the menus read.
			defaultAddAction = new AddMetricGroupAction();
			defaultDeleteAction = new DeleteMetricGroupAction();
		}

		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] { defaultAddAction, defaultDeleteAction, };
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] { (ButtonBarAction) defaultAddAction, (ButtonBarAction) defaultDeleteAction, };
		}
	}

	private class MetricTableItemManager extends TableItemManager {

		@Override
		public void setEnabled(boolean isEnabled) {

			// The JMX, PMI and Perfmon adds are active only in agent projects and the plain Add
			// only in other projects; enabling each add also needs a selected group.
			jmxAddAction.setEnabled(isEnabled && selectedGroup != null && project.isAgentMetricGroupProject());
			jmxAddAction.setActive(isEnabled && project.isAgentMetricGroupProject());

			pmiAddAction.setEnabled(isEnabled && selectedGroup != null && project.isAgentMetricGroupProject());
			pmiAddAction.setActive(isEnabled && project.isAgentMetricGroupProject());

			perfmonAddAction.setEnabled(isEnabled && selectedGroup != null && project.isAgentMetricGroupProject());
			perfmonAddAction.setActive(isEnabled && project.isAgentMetricGroupProject());

			defaultAddAction.setEnabled(isEnabled && selectedGroup != null && !project.isAgentMetricGroupProject());
			((ButtonBarAction) defaultAddAction).setActive(isEnabled && !project.isAgentMetricGroupProject());

			// Edit and Delete are enabled only while a metric is selected.
			defaultEditAction.setEnabled(isEnabled && selectedMetric != null);
			defaultDeleteAction.setEnabled(isEnabled && selectedMetric != null);
		}

		@Override
		public void createActions() {
			// The three typed add actions go into page fields, and the other three into the
			// inherited default fields.
			jmxAddAction = new NewJmxMetricAction();
			pmiAddAction = new NewPmiMetricAction();
			perfmonAddAction = new NewPerfmonMetricAction();

			defaultAddAction = new NewMonitorMetricAction();
			defaultEditAction = new EditMetricAction();
			defaultDeleteAction = new DeleteMetricAction();
		}

		@Override
		public IAction getDoubleClickAction() {
			return defaultEditAction;
		}

		@Override
		public IAction[] getContextMenuActions() {
			return new IAction[] { jmxAddAction, pmiAddAction, perfmonAddAction, defaultAddAction, defaultEditAction, defaultDeleteAction, };
		}

		@Override
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] { jmxAddAction, pmiAddAction, perfmonAddAction, (ButtonBarAction) defaultAddAction,
					(ButtonBarAction) defaultEditAction, (ButtonBarAction) defaultDeleteAction, };

		}
	}

	/**
	 * True only when roleId equals the fixed Perfmon monitor role id; it makes editing and
	 * validation treat metrics as PerfMonMetric.
	 */
	private boolean isPerfmonMetricGroup() {
		return roleId != null && roleId.equals("com.dynatrace.diagnostics.plugins.PerfPluginMonitor");
	}
}
