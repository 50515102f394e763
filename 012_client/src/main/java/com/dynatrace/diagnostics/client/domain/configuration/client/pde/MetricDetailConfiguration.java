/*
 * Edits a PdeMetric in place through a dialog. Name, unit and description are written into the
 * metric by widget listeners, and further sections are added depending on the metric's runtime
 * type. Monitor metrics get an editable key/value table backed directly by the metric's
 * configuration item list. JMX, PMI and PerfMon metrics get a type-specific configuration
 * component, fed by a placeholder measure that wraps a fresh measure config. Each edit calls
 * validateAllComponents, which reports the first problem it finds through setValidInput. On OK the
 * measure configs are applied to the metric before updateElement and the inherited okPressed run.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.JmxMeasureConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.PerfMonMeasureConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.PmiMeasureConfigurationComponent;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiMeasure;
import com.dynatrace.diagnostics.global.JmxMeasureConfig;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig.ConfigurationItem;
import com.dynatrace.diagnostics.global.PerfMonMeasureConfig;
import com.dynatrace.diagnostics.global.PmiMeasureConfig;
import com.dynatrace.diagnostics.pde.JmxMetric;
import com.dynatrace.diagnostics.pde.MonitorMetric;
import com.dynatrace.diagnostics.pde.PdeMetric;
import com.dynatrace.diagnostics.pde.PerfMonMetric;
import com.dynatrace.diagnostics.pde.PmiMetric;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Unit;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog which allows to configure details of a metric.
 * 
 */
public class MetricDetailConfiguration extends ConfigurationDialog {

	/**
	 * Initial dialog size in pixels (width 450, height 625), handed to the base dialog through
	 * getDefaultShellSize.
	 */
	private static final Point DEFAULT_SHELL_SIZE = new Point(450, 625);

	/** name of metric */
	private Text nameText;
	/** configured metric */
	private final PdeMetric metric;
	/** description of metric */
	private Text descriptionText;
	/** unit of metric */
	private Combo unitCombo;
	/** monitor metric configuration - table definition */
	private ControlableTableComponent<ConfigurationItem> metricPropertiesTable;
	/** monitor metric configuration - currently selected item */
	private MonitorMeasureConfig.ConfigurationItem selectedProperty;
	/** button to add a {@link ConfigurationItem}. */
	private Button addPropertyButton;
	/** to remove a {@link ConfigurationItem} */
	private Button delPropertyButton;
	/** jmx configuration */
	private JmxMeasureConfig jmxMeasureConfig;
	/**
	 * Created only for JMX metrics in createExtendedJmxMetricProperties. validateAllComponents
	 * calls validate on it whenever the metric is a JmxMetric.
	 */
	private JmxMeasureConfigurationComponent jmxConfigurationComponent;

	/** pmi configuration */
	private PmiMeasureConfig pmiMeasureConfig;
	/**
	 * Created only for PMI metrics. validateAllComponents calls validate on it whenever the metric
	 * is a PmiMetric.
	 */
	private PmiMeasureConfigurationComponent pmiConfigurationComponent;

	/** perfmon configuration */
	private PerfMonMeasureConfig perfMonMeasureConfig;
	/**
	 * Created only for PerfMon metrics. validateAllComponents calls validate on it whenever the
	 * metric is a PerfMonMetric.
	 */
	private PerfMonMeasureConfigurationComponent perfMonConfigurationComponent;

	/**
	 * The metric is not copied: every listener in the dialog writes straight into this object.
	 */
	public MetricDetailConfiguration(Shell parentShell, int style, PdeMetric metric) {
		super(parentShell, style);
		this.metric = metric;
	}

	@Override
	protected Point getDefaultShellSize() {
		return DEFAULT_SHELL_SIZE;
	}

	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
	}

	@Override
	protected String getTitleText() {
		return "Plugin Configuration";
	}

	/**
	 * Each type-specific config is applied only when the metric has that type and initContent has
	 * built the config, so a null config is never passed on.
	 */
	@Override
	protected void okPressed() {
		if (metric instanceof JmxMetric && jmxMeasureConfig != null) {
			((JmxMetric) metric).updateFromMeasureConfig(jmxMeasureConfig);
		}
		if (metric instanceof PmiMetric && pmiMeasureConfig != null) {
			((PmiMetric) metric).updateFromMeasureConfig(pmiMeasureConfig);
		}
		if (metric instanceof PerfMonMetric && perfMonMeasureConfig != null) {
			((PerfMonMetric) metric).updateFromMeasureConfig(perfMonMeasureConfig);
		}
		// Runs after the type-specific updates, so it sees the metric with all edits applied.
		metric.updateElement();
		super.okPressed();
	}

	/**
	 * Creates the metric detail UI
	 * 
	 * @param parent
	 *            parent component
	 */
	@Override
	protected void initContent(Composite parent) {
		this.setTitle("Configure metric details");

		// A single-column composite with 8-pixel margins on each side that holds every section of
		// the dialog.
		Composite mainComposite = UiUtils.createComposite(parent, 0, 1, 8, 8, 8, 8, GridData.FILL_BOTH);

		// create common elements
		createDetails(mainComposite);

		// These checks are separate ifs, not else-ifs, so a metric that is an instance of several
		// of these types gets each matching section.
		if (metric instanceof MonitorMetric) {
			// create monitor metric specific elements
			createExtendedMonitorMetricProperties(mainComposite, (MonitorMetric) metric);
		}

		if (metric instanceof JmxMetric) {
			// create jmx metric specific elements
			createExtendedJmxMetricProperties(mainComposite, (JmxMetric) metric);
		}

		if (metric instanceof PmiMetric) {
			// create pmi metric specific elements
			createExtendedPmiMetricProperties(mainComposite, (PmiMetric) metric);
		}

		if (metric instanceof PerfMonMetric) {
			// create perfmon metric specific elements
			createExtendedPerfMonMetricProperties(mainComposite, (PerfMonMetric) metric);
		}
		// Must come last. createDetails builds the text fields that are dereferenced here. Setting
		// the name text also fires its modify listener, which calls validateAllComponents, and
		// that in turn needs any type-specific configuration component to exist already.
		updateControls();
	}

	private void createExtendedPerfMonMetricProperties(final Composite mainComposite, final PerfMonMetric perfMonMetric) {

		// The PerfMon component needs a measure bound to a metric reference, so a placeholder
		// group, metric and reference are built only to host the config.
		MetricGroup metricGroup = new MetricGroup();
		metricGroup.setExtensionPointId("dummyid");
		MetricGroupReference metricGroupReference = new MetricGroupReference("dummykeyid", metricGroup);

		Metric metric = new Metric(Unit.auto, Metric.Type.metric, AggrType.avg, false, "desc", PmiMeasure.class, true, false, true, false, BaselineTestMethod.NONE);

		MetricReference metricReference = new MetricReference("dummyname", metric, metricGroupReference);
		PerfMonMeasure perfMonMeasure = new PerfMonMeasure(metricReference);

		// A fresh config is attached to the placeholder measure and then filled from the metric.
		// okPressed applies this same object back to the metric.
		perfMonMeasureConfig = new PerfMonMeasureConfig();
		perfMonMeasure.setConfig(perfMonMeasureConfig);
		perfMonMetric.updateMeasureConfig(perfMonMeasureConfig);
		MeasureReference<PerfMonMeasureConfig> measureReference = new MeasureReference<PerfMonMeasureConfig>(perfMonMeasure);

		perfMonConfigurationComponent = new PerfMonMeasureConfigurationComponent(this, measureReference, metricReference);

		// Adds the PerfMon-specific widgets to the main composite, below the common details.
		perfMonConfigurationComponent.createSpecificContent(mainComposite, contextHelp, false);

	}

	private void createExtendedPmiMetricProperties(final Composite mainComposite, final PmiMetric pmiMetric) {

		// / for pmi configuration composite a dummy measure is needed
		// / construct a measure which holds the measure configuration for
		// pmi
		MetricGroup metricGroup = new MetricGroup();
		metricGroup.setExtensionPointId("dummyid");
		MetricGroupReference metricGroupReference = new MetricGroupReference("dummykeyid", metricGroup);

		Metric metric = new Metric(Unit.auto, Metric.Type.metric, AggrType.avg, false, "desc", PmiMeasure.class, true, false, true, false, BaselineTestMethod.NONE);

		MetricReference metricReference = new MetricReference("dummyname", metric, metricGroupReference);
		PmiMeasure pmiMeasure = new PmiMeasure(metricReference);

		// This config object is kept in a field so that okPressed can later apply the user's PMI
		// edits to the metric.
		pmiMeasureConfig = new PmiMeasureConfig();
		pmiMeasure.setConfig(pmiMeasureConfig);
		pmiMetric.updateMeasureConfig(pmiMeasureConfig);
		MeasureReference<PmiMeasureConfig> measureReference = new MeasureReference<PmiMeasureConfig>(pmiMeasure);

		pmiConfigurationComponent = new PmiMeasureConfigurationComponent(this, measureReference, metricReference);

		pmiConfigurationComponent.createSpecificContent(mainComposite, getContextHelpAreaComponent(), false);
	}

	private void createExtendedJmxMetricProperties(final Composite mainComposite, final JmxMetric jmxMetric) {

		// / for jmx configuration composite a dummy measure is needed
		// / construct a measure which holds the measure configuration for
		// jmx

		MetricGroup metricGroup = new MetricGroup();
		metricGroup.setExtensionPointId("dummyid");
		MetricGroupReference metricGroupReference = new MetricGroupReference("dummykeyid", metricGroup);

		Metric metric = new Metric(Unit.auto, Metric.Type.metric, AggrType.avg, false, "desc", JmxMeasure.class, true, false, true, false, BaselineTestMethod.NONE);

		MetricReference metricReference = new MetricReference("dummyname", metric, metricGroupReference);
		JmxMeasure jmxMeasure = new JmxMeasure(metricReference);

		// Filled from the metric before being attached to the placeholder measure. okPressed later
		// applies it back through updateFromMeasureConfig.
		jmxMeasureConfig = new JmxMeasureConfig();
		jmxMetric.updateMeasureConfig(jmxMeasureConfig);
		jmxMeasure.setConfig(jmxMeasureConfig);
		MeasureReference<JmxMeasureConfig> measureReference = new MeasureReference<JmxMeasureConfig>(jmxMeasure);

		jmxConfigurationComponent = new JmxMeasureConfigurationComponent(this, measureReference, metricReference);

		jmxConfigurationComponent.createSpecificContent(mainComposite, getContextHelpAreaComponent(), false);
	}

	/**
	 * The table edits the metric's own configuration item list. Add and Delete change that list
	 * directly, then refresh the table. The selected row is kept in selectedProperty so that
	 * Delete knows what to remove.
	 */
	private void createExtendedMonitorMetricProperties(final Composite mainComposite, final MonitorMetric monitorMetric) {

		Label nameLabel = new Label(mainComposite, SWT.NONE);
		nameLabel.setText("Metric properties: ");
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		// no margins for table composite
		Composite tableComposite = UiUtils.createComposite(mainComposite, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);

		final BaseModel<MonitorMeasureConfig.ConfigurationItem> dataModel = new BaseModel<>(monitorMetric.getConfigurationItems());

		metricPropertiesTable = new ControlableTableComponent<MonitorMeasureConfig.ConfigurationItem>(tableComposite, SWT.BORDER);
		metricPropertiesTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the configuration
		ExtendedPropertiesTableConfiguration tableConfiguration = new ExtendedPropertiesTableConfiguration();
		metricPropertiesTable.createTable(tableConfiguration, false);
		// The controller returns the live list each time it is asked, so a refresh shows additions
		// and removals. Sorting is off, so rows stay in list order.
		metricPropertiesTable.setVirtualTableController(new ControlableTableController<MonitorMeasureConfig.ConfigurationItem>(tableConfiguration, false) {

			private static final long serialVersionUID = -1450619949680729417L;

			@Override
			public List<MonitorMeasureConfig.ConfigurationItem> getModelData() {
				return monitorMetric.getConfigurationItems();
			}

			@Override
			public boolean isSortable() {
				return false;
			}
		});

		metricPropertiesTable.setInput(dataModel);

		// add the selection listener
		metricPropertiesTable.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {

				// On an empty selection the stored item is cleared. The Delete handler checks for
				// null before removing anything.
				if (metricPropertiesTable.getSelection().isEmpty()) {
					selectedProperty = null;
				} else {
					selectedProperty = metricPropertiesTable.getSelectedFirstItem();
					setHintBoxText("The optional metric properties define the metric in addition to the name.");
					updateControls();
				}
			}
		});

		// buttons
		Button[] buttons = UiUtils.createWrappingButtonBar(tableComposite, new String[] { "Add", "Delete" }, GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL, false);

		addPropertyButton = buttons[0];
		addPropertyButton.setImage(ImageManager.instance().getImage("add.gif"));
		addPropertyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The default key and value are numbered by the list size plus one. With two
				// items, the new row is mymetrickey3 / mymetricvalue3. After a deletion the number
				// can repeat an existing key, and validateAllComponents then reports it as a
				// duplicate.
				ConfigurationItem configurationItem = new ConfigurationItem("mymetrickey" + (monitorMetric.getConfigurationItems().size() + 1), "mymetricvalue"
						+ (monitorMetric.getConfigurationItems().size() + 1), false);
				monitorMetric.getConfigurationItems().add(configurationItem);
				metricPropertiesTable.refresh();
				// updateControls runs before validation, so the button state matches the list
				// before any error message is set.
				updateControls();
				validateAllComponents();
			}
		});

		delPropertyButton = buttons[1];
		delPropertyButton.setImage(ImageManager.instance().getImage("delete.gif"));
		// Starts disabled because nothing is selected yet. updateControls enables it once a row is
		// selected.
		delPropertyButton.setEnabled(false);
		delPropertyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedProperty == null) {
					return;
				}
				// The item is removed by object, not by row index. The selection is then cleared,
				// so a second click does nothing.
				monitorMetric.getConfigurationItems().remove(selectedProperty);
				selectedProperty = null;
				metricPropertiesTable.refresh();
				updateControls();
				validateAllComponents();
			}
		});
	}

	/**
	 * Update controls with data
	 */
	private void updateControls() {
		// Setting this text fires the name field's modify listener, which writes the name back to
		// the metric and revalidates the dialog.
		nameText.setText(metric.getName());

		String[] items = unitCombo.getItems();
		// Finds the combo entry whose text equals the metric's unit string. If none matches (for
		// example the none and count units, which are never added), the current selection is left
		// unchanged.
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(metric.getUnit())) {
				unitCombo.select(i);
				break;
			}
		}

		// an empty description is stored as null
		descriptionText.setText(metric.getDescription() != null ? metric.getDescription() : "");
		// The Delete button exists only for monitor metrics, so it is touched only in that case.
		if (metric instanceof MonitorMetric) {
			delPropertyButton.setEnabled(selectedProperty != null);
		}
	}

	/**
	 * Creates the metric details UI
	 * 
	 * @param mainComposite
	 *            parent component
	 */
	private void createDetails(Composite mainComposite) {

		// Layout data that stretches a control to the full width of its cell without growing
		// vertically.
		GridData fillh = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create();

		// group
		Group detailsGroup = new Group(mainComposite, SWT.NONE);
		GridData groupLayoutData = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create();
		// Two columns: each label sits to the left of its input control.
		GridLayout groupLayout = new GridLayout(2, false);
		detailsGroup.setLayout(groupLayout);
		detailsGroup.setLayoutData(groupLayoutData);
		detailsGroup.setText("Metric properties");

		// name of metric
		Label nameLabel = new Label(detailsGroup, SWT.NONE);
		nameLabel.setText("Name:");
		nameText = new Text(detailsGroup, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(fillh);
		nameText.addFocusListener(new HintFocusAdapter("The name of this metric."));
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The name is written to the metric on every keystroke, and validation runs each
				// time.
				metric.setName(nameText.getText());
				validateAllComponents();
			}
		});

		// unit
		Label unitLabel = new Label(detailsGroup, SWT.NONE);
		unitLabel.setText("Unit:");
		unitCombo = new Combo(detailsGroup, SWT.BORDER);
		unitCombo.setLayoutData(fillh);
		unitCombo.addFocusListener(new HintFocusAdapter("Select the unit for the measurements which metric will generate."));

		// Every unit except none and count is offered, in the order of Unit.values().
		for (Unit unit : Unit.values()) {
			if (unit == Unit.none || unit == Unit.count) {
				continue;
			}
			unitCombo.add(unit.toString());
		}
		unitCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only choosing from the list reaches the metric. Text typed into the editable
				// combo does not fire this listener.
				int selectionIndex = unitCombo.getSelectionIndex();
				String item = unitCombo.getItem(selectionIndex);

				metric.setUnit(item);
				validateAllComponents();
			}
		});

		// description
		Label descriptionLabel = new Label(detailsGroup, SWT.NONE);
		descriptionLabel.setText("Description: ");
		descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		// Same horizontal fill, but with a 60-pixel height hint so that several lines of the
		// description are visible.
		GridData fillh60 = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(-1, 60).create();

		descriptionText = new Text(detailsGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		descriptionText.setLayoutData(fillh60);

		descriptionText.addFocusListener(new HintFocusAdapter("Additional description about the purpose of this plugin."));

		descriptionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {

				// Empty text is stored as null. updateControls turns a null description back into
				// an empty string for display. No validation runs for the description.
				String newValue = (descriptionText.getText() != null && descriptionText.getText().length() > 0) ? descriptionText.getText() : null;
				metric.setDescription(newValue);
			}
		});

	}

	/**
	 * Validates complete content of dialog.
	 * 
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#validateAllComponents()
	 */
	@Override
	public void validateAllComponents() {
		// Clears any earlier error first. Checks then run in order (name, type-specific component,
		// monitor properties), and the first failure wins and returns.
		setValidInput(null);
		// Only an empty name fails here; a name made only of spaces passes.
		if (metric.getName().isEmpty()) {
			setValidInput("Please enter a name.");
			return;
		}

		String agentMetricValidation = null;
		// If the metric is an instance of several of these types, a later type's result overwrites
		// an earlier one's.
		if (metric instanceof JmxMetric) {
			agentMetricValidation = jmxConfigurationComponent.validate();
		}

		if (metric instanceof PmiMetric) {
			agentMetricValidation = pmiConfigurationComponent.validate();
		}

		if (metric instanceof PerfMonMetric) {
			agentMetricValidation = perfMonConfigurationComponent.validate();
		}

		if (agentMetricValidation != null) {
			setValidInput(agentMetricValidation);
			return;
		}

		if (metric instanceof MonitorMetric) {
			MonitorMetric montiorMetric = (MonitorMetric) metric;
			// Compares each item with every other item by identity, which takes quadratic time.
			// Keys are trimmed first, so " a" and "a" count as duplicates. For each item the
			// duplicate check comes before the empty-key check, so two blank keys report a
			// duplicate rather than a missing key.
			for (ConfigurationItem item : montiorMetric.getConfigurationItems()) {

				for (ConfigurationItem item2 : montiorMetric.getConfigurationItems()) {

					if (item != item2) {
						if (item.getKey().trim().equals(item2.getKey().trim())) {
							// The message shows the key untrimmed, as the user typed it.
							setValidInput(TextUtils.merge("Duplicate property key ''{0}''", new Object[] { item.getKey() }));
							return;
						}
					}
				}
				if (item.getKey().trim().isEmpty()) {
					setValidInput("Please enter a key.");
					return;
				}
				if (item.getValue().trim().isEmpty()) {
					setValidInput("Please enter a value.");
					return;
				}
			}
		}
	}

	/**
	 * Shows message for selected component in hint box.
	 */
	private class HintFocusAdapter extends FocusAdapter {

		private String msg;

		public HintFocusAdapter(String msg) {
			this.msg = msg;
		}

		/**
		 * Shows this field's own hint while it has focus, and a general hint once focus leaves.
		 */
		@Override
		public void focusGained(FocusEvent e) {
			setHintBoxText(msg);
		}

		@Override
		public void focusLost(FocusEvent e) {
			setHintBoxText("Configure the details of this property.");
		}
	}

	/**
	 * Configuration of table.
	 * 
	 * 
	 */
	private class ExtendedPropertiesTableConfiguration extends ControlableTableConfiguration<MonitorMeasureConfig.ConfigurationItem> {

		/**
		 * Column indexes match the order of the setColumn calls in initializeColumns: key first,
		 * then value.
		 */
		public static final int COLUMN_KEY = 0;
		public static final int COLUMN_VALUE = 1;

		@Override
		protected void initializeColumns() {
			setColumn("Key", 130, TableColumnComponent.ColumnFormat.None);
			setColumn("Value", 130, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(ConfigurationItem record, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_KEY:
				return record.getKey();
			case COLUMN_VALUE:
				return record.getValue();
			default:
				// Never reached for the two columns defined here.
				return "unknown column";
			}
		}

		@Override
		protected void initEditorControllers() {
			// Both columns are edited in place with plain text fields.
			setDefaultEditorController(COLUMN_KEY, new TextfieldController());
			setDefaultEditorController(COLUMN_VALUE, new TextfieldController());
		}

		@Override
		public void refreshEditorController(ConfigurationItem obj, Item item, Control control, int itemContolState, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_KEY:
				Text typeText = (Text) control;
				typeText.setText(obj.getKey());
				// state 1: the editor should receive the focus
				if (hasItemControlState(itemContolState, 1)) {
					typeText.setFocus();
				}
				break;
			case COLUMN_VALUE:
				typeText = (Text) control;
				typeText.setText(obj.getValue());
				break;
			default:
				break;
			}
		}

		@Override
		protected void styleEditorController(Control control, ControlEditor controlEditor, final Item item, int columnIndex) {
			// Stretches the editor to the full width of the cell.
			controlEditor.grabHorizontal = true;
			switch (columnIndex) {
			case COLUMN_KEY:
				final Text keyText = (Text) control;
				keyText.addModifyListener(new ModifyListener() {
					public void modifyText(final ModifyEvent e) {
						// Relies on the editor's data holding the row's ConfigurationItem. The
						// edit goes straight into that item in the metric's list, and the dialog
						// then revalidates so duplicate or empty keys show at once.
						ConfigurationItem configurationItem = (ConfigurationItem) keyText.getData();
						configurationItem.setKey(keyText.getText());
						validateAllComponents();
					}
				});
				break;
			case COLUMN_VALUE:
				final Text valueText = (Text) control;
				valueText.addModifyListener(new ModifyListener() {
					public void modifyText(final ModifyEvent e) {
						ConfigurationItem configurationItem = (ConfigurationItem) valueText.getData();
						// The value is written on every keystroke. A value made only of spaces is
						// reported as missing by validateAllComponents.
						configurationItem.setValue(valueText.getText());
						validateAllComponents();
					}
				});
				break;
			default:
				break;
			}

		}
	}

}
