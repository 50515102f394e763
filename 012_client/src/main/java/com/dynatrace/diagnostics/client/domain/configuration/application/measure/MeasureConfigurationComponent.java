/*
 * Builds the SWT editor for one measure of a metric and chooses which editor subclass fits a given
 * metric. Subclasses fill the Configuration and Details tabs through initTabs. This base class
 * builds the scroll wrapper, the name and description fields, the agent-group subscription table,
 * the color, unit and rate defaults, and the four threshold fields. Every widget listener writes
 * straight into the Measure held in the measure field and usually calls
 * configDialog.validateAllComponents, which asks validate for the parse flags and the measure's
 * state. setInput must run before createContent, because content building reads the agent groups,
 * profile name, communication manager and application config that setInput stores. The static
 * getMeasureConfigurationComponentForMetric picks the subclass from the metric group name, the
 * metric name or the metric's measure class, and creates a default MeasureReference when it is
 * given none.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.components.ComboBoxComponent;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.client.components.PropertySelectionAdapter;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.domain.configuration.application.DialogMode;
import com.dynatrace.diagnostics.client.domain.configuration.application.RenameReferenceObjectDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfilePreferencesDialog;
import com.dynatrace.diagnostics.client.util.StringLengthValidator;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EventStatisticsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PerfMonMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.PmiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ProcessPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.GarbageCollectionMeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MemoryPoolMeasureConfig;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.InternalStatus;
import com.dynatrace.diagnostics.sdk.PluginSchedule;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChangeListener;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChooser;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.Disposable;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Registers itself with the ColorChooser, so colorChanged receives each pick; dispose frees the
 * listed colors before the superclass teardown.
 */
public abstract class MeasureConfigurationComponent extends ConfigurationComponentWithLicense implements ColorChangeListener, Disposable {

	/**
	 * Created in createDisplayContent with this component as its ColorChangeListener.
	 */
	private ColorChooser colorChooser;

	/**
	 * measureReference and measure are kept as a pair: the constructor reads measure out of the
	 * reference and applyNewMeasure replaces both together, so widget listeners always write into
	 * the current pair.
	 */
	protected MeasureReference<?> measureReference = null;
	protected Measure<?> measure = null;
	protected MetricReference metricReference = null;
	protected Metric metric = null;
	/**
	 * These four parse flags are set by the threshold ModifyListeners: each turns false when its
	 * text is not empty and Double.parseDouble rejects it. validate checks them before anything
	 * else, so bad text blocks the dialog even though the measure keeps its last good value.
	 */
	boolean isThresholdUpperSevereValid = true;
	boolean isThresholdUpperWarningValid = true;
	boolean isThresholdLowerSevereValid = true;
	boolean isThresholdLowerWarningValid = true;

	private Text nameTextField = null;
	private Text descriptionTextField = null;
	/**
	 * Stays null until createContent has filled the name field, so validate skips the length check
	 * before then.
	 */
	private StringLengthValidator nameValidator = null;
	/**
	 * The threshold fields and their unit labels are null until createThresholdsContent runs, and
	 * refreshThresholds dereferences all of them. updateDpUnitCombo and the unit combo listener
	 * call refreshThresholds, so the thresholds content must be built before the display content.
	 */
	private Text usTextField = null;
	private Text uwTextField = null;
	private Text lsTextField = null;
	private Text lwTextField = null;
	/**
	 * Used as a marker inside sourceGroupUuids: its presence means the measure applies to all
	 * agent groups, and the All Agent Groups checkbox and the table's enabled state are both
	 * derived from it.
	 */
	private static final AgentGroupReference allAgentGroupConfig = ClientServerConstants.ALL_AGENT_GROUPS;
	/**
	 * Stored by setInput. createMeasureContent swaps a null value for an empty list, so the table
	 * then shows no rows.
	 */
	private Collection<AgentGroupReference> agentGroupReferences = null;
	private ApplicationConfig applicationConfig;
	private CommunicationManagerInterface communicationManager;
	private String profileName = null;
	private Label usUnit;
	private Label uwUnit;
	private Label lsUnit;
	private Label lwUnit;
	private Label measureInfoLabel;
	private Label profileInfoLabel;
	private Collection<AbstractNodeAttachment> nodeAttachments = null;
	/**
	 * The same Set object returned by measure.getSourceGroupReferences(). It is cleared and
	 * refilled in place, then handed back with setSourceGroupIds.
	 */
	private Set<AgentGroupReference> sourceGroupUuids = null;
	/**
	 * Built in createDisplayContent or supplied by a subclass through setDpUnitCombo;
	 * updateDpUnitCombo fills whichever one is set.
	 */
	private ComboBoxComponent<Unit> dpUnitCombo = null;
	/**
	 * Stays null when the metric is not agent based, because createMeasureContent returns before
	 * building the table.
	 */
	private ControlableTableComponent<AgentGroupSelection> agentGroupsComponent = null;

	protected TabFolder tabFolder;
	protected TabItem tabItemConfiguration;
	protected TabItem tabItemDetails;
	/**
	 * A LinkedHashSet, so rows, and the source groups rebuilt from them, keep the order of
	 * agentGroupReferences.
	 */
	private Set<AgentGroupSelection> agentGroups = null;
	private Button isTimeSeriesCheckBox = null;
	private Button allAgentsCheckBox = null;

	protected ScrolledComposite scrolledComposite = null;
	protected Composite configurationComposite = null;
	protected Composite detailsComposite = null;

	/**
	 * Only DialogMode.EDIT lets createMeasureContent add the rename button next to the name field.
	 */
	protected DialogMode dialogMode = DialogMode.ADD;

	/**
	 * Both references must be non-null, because their data objects are read at once.
	 * syncParentKeyId runs before any widget exists, so the reference starts with a consistent
	 * parent key.
	 */
	protected MeasureConfigurationComponent(ConfigurationDialog configDialog, MeasureReference<?> measureReference, MetricReference metricReference) {
		super(configDialog, true, true);
		this.metricReference = metricReference;
		metric = metricReference.getDataObjectReadOnly();
		this.measureReference = measureReference;
		measure = (Measure<?>) measureReference.getDataObjectReadOnly();
		this.measureReference.syncParentKeyId();
	}
	
	/**
	 * Leaves both references and both data objects null. A subclass using this constructor must
	 * set them before createContent, which dereferences measureReference and measure.
	 */
	protected MeasureConfigurationComponent(ConfigurationDialog configDialog) {
		super(configDialog, true, true);
	}
	
	/**
	 * Passes no communication manager or application config, so the rename button can never appear
	 * and the template-based branches of the factory cannot be served from this input.
	 */
	public void setInput(Collection<AgentGroupReference> agentGroupReferences, String profileName) {
		setInput(null, null, agentGroupReferences, profileName);
	}
	
	public void setInput(CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig, Collection<AgentGroupReference> agentGroupReferences, String profileName) {
		// For a non-monitor measure, a null group collection makes the whole call a no-op, so the
		// earlier manager, config and profile name also stay in place. A monitor measure, or no
		// measure at all, accepts null.
		if ((measure != null) && (!measure.getMeasureType().equals(MeasureType.MonitorMeasure))) {
			if (agentGroupReferences == null) {
				return;
			}
		}
		this.communicationManager = communicationManager;
		this.applicationConfig = applicationConfig;
		this.agentGroupReferences = agentGroupReferences;
		this.profileName = profileName;
	}

	/**
	 * Creates the content for the tab folder, "Configuration" and "Details".
	 */
	protected Composite initTabs(Composite parent, final ContextHelpAreaComponent contextHelp) {

		GridLayout measureGridLayout = null;
		
		// The outer composite holds a "Measure" group with 4-pixel margins and spacing, and the
		// tab folder sits inside that group.
		Composite measureComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, SWT.NONE, GridData.FILL_BOTH);
		Group measureGroup = new Group(measureComposite, SWT.SHADOW_ETCHED_IN);
		measureGroup.setText("Measure");
		measureGridLayout = new GridLayout();
		measureGridLayout.marginHeight = 4;
		measureGridLayout.marginWidth = 4;
		measureGridLayout.verticalSpacing = 4;
		measureGridLayout.horizontalSpacing = 4;
		measureGroup.setLayout(measureGridLayout);
		measureGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.tabFolder = new TabFolder(measureGroup, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The hint is chosen by comparing tab text, so these strings must match the texts set on
		// the two TabItems below or the hint will not change.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TabItem selectedItem = ((TabItem)event.item);
				if (selectedItem.getText().equals("Configuration")) {
					setHintBoxText("Configure general measure attributes.");
				} else {
					if (selectedItem.getText().equals("Details")) {
						setHintBoxText("Configure measure details (thresholds, charting).");
					}
				}
			}
		});
		this.tabItemConfiguration = new TabItem(tabFolder, SWT.NONE);
		this.tabItemConfiguration.setText("Configuration");
		// The tab composites are children of the tab folder and are bound with setControl only
		// after the subclass has filled them. calcMinScrollableSize later measures both.
		this.configurationComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 0, 0, 4, SWT.NONE, GridData.FILL_BOTH);
		createConfigurationContent(this.configurationComposite, contextHelp);
		this.tabItemConfiguration.setControl(this.configurationComposite);

		this.tabItemDetails = new TabItem(tabFolder, SWT.NONE);
		this.tabItemDetails.setText("Details");
		this.detailsComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 0, 0, 4, SWT.NONE, GridData.FILL_BOTH);
		createDetailsContent(this.detailsComposite, contextHelp);
		this.tabItemDetails.setControl(this.detailsComposite);

		// Returns the caller's parent, not the new measure composite.
		return parent;
	}

	/**
	 * Package-private hook that fills the Configuration tab; initTabs ignores the returned
	 * composite.
	 */
	abstract Composite createConfigurationContent(Composite parent, ContextHelpAreaComponent contextHelp);

	/**
	 * Package-private hook that fills the Details tab, typically using createThresholdsContent and
	 * createDisplayContent.
	 */
	abstract void createDetailsContent(Composite parent, ContextHelpAreaComponent contextHelp);
	
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Wraps all content in a ScrolledComposite that expands in both directions; its content
		// composite is sized with setMinSize below, so scroll bars appear only when the dialog is
		// smaller than that.
		Composite content = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 1, 0, 0, GridData.FILL_BOTH);
		scrolledComposite = new ScrolledComposite(content, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrolledComposite.setLayout(new GridLayout());
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		Composite composite = UiUtils.createComposite(scrolledComposite, SWT.NONE, 1, 0, 0, 4, 4, GridData.FILL_BOTH);
			
		scrolledComposite.setContent(composite);
		
		// Subclass overrides are expected to build the tabs through initTabs, because the size
		// computation next dereferences configurationComposite and detailsComposite.
		createMeasureContent(composite, contextHelp);
		
		Point size = calcMinScrollableSize();
		size.y += 72; // add some non-content space
		scrolledComposite.setMinSize(size);
		
		// The info labels are set again after the subclass content is built, in case the subclass
		// changed the reference or profile on the way.
		measureInfoLabel.setText(getMeasureInfo(measureReference));
		
		// setText fires the name ModifyListener, which writes the same key back and also sets the
		// parent key to it, then revalidates.
		nameTextField.setText(measureReference.getKeyId());
		// A registered reference cannot be renamed here; in EDIT mode its name is changed only
		// through the rename button.
		nameTextField.setEnabled(isEnabled && isEditable && permissionGranted && !measureReference.isRegistered());
		// The 500 limit matches setTextLimit(500) on the name field, so validate's length check
		// matters only for names set from elsewhere.
		nameValidator = new StringLengthValidator("Measure Name", null, 500);
		
		profileInfoLabel.setText(getProfileInfo());
		// Fires the description listener, which stores the display description back as the
		// measure's description.
		descriptionTextField.setText(measure.getDisplayDescription());
		
		return content;
	}
	
	/**
	 * Prefers each tab's natural size (-1 is SWT.DEFAULT) and takes the larger value per axis, so
	 * either tab fits without scrolling. Example: configuration 400x300 and details 350x500 give
	 * 400x500. The Point from the configuration tab is modified and returned.
	 */
	protected Point calcMinScrollableSize() {
		Point configurationSize = this.configurationComposite.computeSize(-1, -1);
		Point detailsSize = this.detailsComposite.computeSize(-1, -1);
		Point size = configurationSize;
		size.x = Math.max(configurationSize.x, detailsSize.x);
		size.y = Math.max(configurationSize.y, detailsSize.y);
		return size;
	}
	
	/**
	 * Always builds the subscription group with profile, group/measure, name and description. Only
	 * agent-based metrics, or a null metric, also get the general attributes and the agent-group
	 * table.
	 */
	protected Composite createMeasureContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		
		Group subscriptionGroup = new Group(parent, SWT.NONE);
		subscriptionGroup.setLayout(new GridLayout(2, false));
		subscriptionGroup.setText("Subscription");
		subscriptionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label profileLabel = new Label(subscriptionGroup, SWT.NONE);
		profileLabel.setText("System Profile:");
		profileInfoLabel = new Label(subscriptionGroup, SWT.NONE);
		profileInfoLabel.setText(getProfileInfo());

		Label groupMeasureLabel = new Label(subscriptionGroup, SWT.NONE);
		groupMeasureLabel.setText("Group/Measure:");
		measureInfoLabel = new Label(subscriptionGroup, SWT.NONE);
		measureInfoLabel.setText(getMeasureInfo(measureReference));
		
		Label nameLabel = new Label(subscriptionGroup, SWT.NONE);
		nameLabel.setText("Measure Name:");
		Composite textContent = UiUtils.createComposite(subscriptionGroup, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		nameTextField = new Text(textContent, SWT.BORDER | SWT.SINGLE);
		// An empty key is replaced by the reference's display name before the ModifyListener is
		// attached, so this change triggers no validation.
		if ((measureReference.getKeyId() == null) || (measureReference.getKeyId().length() == 0)) {
			measureReference.setKeyId(measureReference.getDisplayName(1));
			nameTextField.selectAll();
		}
		// Kept final so the rename Runnable can detach and reattach this same listener. Each
		// keystroke sets the key and the parent key to the typed text and revalidates the dialog.
		final ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				measureReference.setKeyId(nameTextField.getText());
				measureReference.setParentKeyId(measureReference.getKeyId());
				configDialog.validateAllComponents();
			}
		};
		nameTextField.addModifyListener(modifyListener);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		nameTextField.setLayoutData(data);
		nameTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify a name for this measure."));
		nameTextField.setTextLimit(500);
		nameTextField.selectAll();
		// The rename button needs EDIT mode, a ServerCommunicationManager and an application
		// config; setInput(agentGroupReferences, profileName) supplies neither of the last two.
		if ((dialogMode == DialogMode.EDIT) &&
		    (communicationManager != null) && (communicationManager instanceof ServerCommunicationManager) &&
		    (applicationConfig != null)) {
			SystemProfilePreferencesDialog.addRenameButton(textContent, measureReference, new Runnable() {
				public void run() {
					RenameReferenceObjectDialog.openContent(configDialog.getShell(), (ServerCommunicationManager) communicationManager, applicationConfig, measureReference, null);
					// The listener is detached so that showing the renamed key does not count as a
					// user edit; the parent key is synced by hand instead.
					nameTextField.removeModifyListener(modifyListener);
					nameTextField.setText(measureReference.getKeyId());
					measureReference.setParentKeyId(measureReference.getKeyId());
					nameTextField.addModifyListener(modifyListener);
				}
			});
		}
		
		Label descriptionLabel = new Label(subscriptionGroup, SWT.NONE);
		descriptionLabel.setText("Description:");
		descriptionTextField = new Text(subscriptionGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		descriptionTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The description has no validation and no revalidation call; each change goes
				// straight into the measure.
				measure.setDescription(descriptionTextField.getText());
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 60;
		descriptionTextField.setLayoutData(data);
		descriptionTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter a description for this measure."));

		// Returning here leaves agentGroupsComponent, isTimeSeriesCheckBox and allAgentsCheckBox
		// null; enableAgentGroupsComponent and validate check for that.
		if ((metric != null) && (!metric.isAgentBased())) {
			return parent;
		}
		
		Group generalGroup = new Group(parent, SWT.NONE);
		generalGroup.setLayout(new GridLayout(1, false));
		generalGroup.setText("General Attributes");
		generalGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button isAggregatedCheckBox = new Button(generalGroup, SWT.CHECK);
		isAggregatedCheckBox.setText("Create Dynamic Measures");
		// The checkbox is the inverse of the flag: checked means the measure is not aggregated, so
		// a dynamic measure is generated for each matching agent.
		isAggregatedCheckBox.setSelection(!measure.isAggregated());
		isAggregatedCheckBox.setLayoutData(new GridData(GridData.FILL_BOTH));
		isAggregatedCheckBox.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				setHintBoxText("For each connected Agent matching the selected Agent Groups a Dynamic Measure will be generated.");
			}

			public void focusLost(FocusEvent event) {
			}
		});
		isAggregatedCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				// Stores the inverted selection, then lets updateTimeSeriesCheckBox force and lock
				// the time-series option when the measure becomes aggregated.
				measure.setAggregated(!((Button)event.getSource()).getSelection());
				updateTimeSeriesCheckBox(measure.isAggregated());
			}
		});
		this.isTimeSeriesCheckBox = new Button(generalGroup, SWT.CHECK);
		this.isTimeSeriesCheckBox.setText("Generate Aggregated Timeseries");
		this.isTimeSeriesCheckBox.setSelection(measure.isTimeSeries());
		this.isTimeSeriesCheckBox.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.isTimeSeriesCheckBox.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				setHintBoxText("Generate aggregated value for usage in Incidents configuration, Business Transaction Mapping and Charting.");
			}
			public void focusLost(FocusEvent event) {
			}
		});
		this.isTimeSeriesCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			public void widgetSelected(SelectionEvent event) {
				measure.setTimeSeries(((Button)event.getSource()).getSelection());
			}
		});

		agentGroups = new LinkedHashSet<AgentGroupSelection>();
		// Must not be null: contains is called on it for every row and for the All Agent Groups
		// checkbox.
		this.sourceGroupUuids = measure.getSourceGroupReferences();
		if (agentGroupReferences == null) {
			agentGroupReferences = new ArrayList<AgentGroupReference>(0);
		}
		for (AgentGroupReference agentGroupConfig : agentGroupReferences) {
			// A row starts checked when its reference is already a source group, which depends on
			// AgentGroupReference equality within the set.
			AgentGroupSelection agentGroupSelection = new AgentGroupSelection(agentGroupConfig, sourceGroupUuids.contains(agentGroupConfig), getDisplayStringForAgentGroupConfig(agentGroupConfig));
			agentGroups.add(agentGroupSelection);
		}

		Group agentsGroup = new Group(parent, SWT.NONE);
		agentsGroup.setLayout(new GridLayout(1, false));
		agentsGroup.setText("Measure Subscription");
		agentsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite agentGroupTableComposite = UiUtils.createComposite(agentsGroup, SWT.NONE, 1, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
		final BaseModel<AgentGroupSelection> agentGroupModel = new BaseModel<AgentGroupSelection>(agentGroups);
		final AgentGroupsTableConfig agentGroupsTableConfig = new AgentGroupsTableConfig();
		// Each row checkbox click, plain or default, rebuilds the source groups from all checked
		// rows and revalidates, so "at least one group" is checked at once.
		agentGroupsTableConfig.addCheckBoxListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				widgetDefaultSelected(event);
			}
			public void widgetDefaultSelected(SelectionEvent event) {
				setSourceGroupsFromRows();
				configDialog.validateAllComponents();
			}
		});
		allAgentsCheckBox = new Button(agentGroupTableComposite, SWT.CHECK);
		allAgentsCheckBox.setText("All Agent Groups");
		// Starts checked exactly when the all-groups marker is in the measure's source set.
		allAgentsCheckBox.setSelection(sourceGroupUuids.contains(MeasureConfigurationComponent.allAgentGroupConfig));
		allAgentsCheckBox.setLayoutData(new GridData(GridData.FILL_BOTH));
		allAgentsCheckBox.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				setHintBoxText("Measure is available for all agent groups");
			}

			public void focusLost(FocusEvent event) {
			}
		});
		allAgentsCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			public void widgetSelected(SelectionEvent event) {
				if (((Button)event.getSource()).getSelection()) {
					// Checking replaces every selected group with the single marker. Unchecking
					// rebuilds from the rows, whose check states were kept, so earlier choices
					// return. Example: rows A checked and B unchecked give the set {A}.
					sourceGroupUuids.clear();
					sourceGroupUuids.add(MeasureConfigurationComponent.allAgentGroupConfig);
					measure.setSourceGroupIds(sourceGroupUuids);
					enableAgentGroupsComponent(false);
				} else {
					setSourceGroupsFromRows();
					enableAgentGroupsComponent(true);
				}
			}
		});
		agentGroupsComponent = new ControlableTableComponent<AgentGroupSelection>(agentGroupTableComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 0;
		data.heightHint = 100;
		data.widthHint = 300;
		// The table is not sortable, so row positions stay in the LinkedHashSet order used by
		// setSourceGroupsFromRows.
		agentGroupsComponent.setVirtualTableController(new ControlableTableController<AgentGroupSelection>(agentGroupsTableConfig, agentGroupsComponent.isSingleControlable()) {
			public List<AgentGroupSelection> getModelData() {
				return agentGroupModel.getData();
			}
			public void notifyFocusControlChanged(String hintText) {
				contextHelp.setText(hintText);
			}
			public boolean isSortable() {
				return false;
			}
		});
		agentGroupsComponent.getTable().setLayoutData(data);
		// The table is created from its config before the model is set, and the item manager is
		// attached last to supply the Select all and Deselect all menu actions.
		agentGroupsComponent.createTable(agentGroupsTableConfig);
		agentGroupsComponent.setInput(agentGroupModel);
		agentGroupsComponent.setItemManager(new AgentGroupsTableItemManager());
		// While the all-groups marker is present the table is disabled; this call also runs a
		// validation pass.
		enableAgentGroupsComponent(!sourceGroupUuids.contains(MeasureConfigurationComponent.allAgentGroupConfig));
		agentGroupsComponent.getTable().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Measure is available for the selected agent groups"));

		// Runs last because it may force the time-series flag on and lock its checkbox for
		// aggregated measures.
		updateTimeSeriesCheckBox(measure.isAggregated());
		return parent;
	}

	/**
	 * A no-op for metrics that are not agent based. The revalidation matters because validate's
	 * "at least one group" rule depends on the All Agent Groups checkbox.
	 */
	private void enableAgentGroupsComponent(boolean enabled) {
		if (agentGroupsComponent == null)
			return;
		agentGroupsComponent.setEnabled(enabled);
		configDialog.validateAllComponents();
	}

	/**
	 * An aggregated measure always has time series on, and its checkbox is locked. Turning
	 * aggregation off only unlocks the checkbox and keeps the current time-series value.
	 */
	private void updateTimeSeriesCheckBox(boolean isAggregated) {
		if (isAggregated) {
			measure.setTimeSeries(true);
			this.isTimeSeriesCheckBox.setSelection(true);
			this.isTimeSeriesCheckBox.setEnabled(false);
		} else {
			this.isTimeSeriesCheckBox.setEnabled(true);
		}
	}

	/**
	 * Each color in this list is disposed in dispose before the superclass is disposed.
	 */
	private List<Color> disposableColors = new ArrayList<Color>(); 
	
	/**
	 * Lays out the Color, Unit and Rate groups side by side in a three-column composite. It calls
	 * updateDpUnitCombo, which refreshes the threshold fields, so createThresholdsContent must
	 * already have run.
	 */
	protected Composite createDisplayContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		GridData data = null;

		Group displayGroup = new Group(parent, SWT.NONE);
		displayGroup.setText("Display Defaults");
		displayGroup.setLayout(new GridLayout(1, false));
		displayGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite optionsContent = UiUtils.createComposite(displayGroup, SWT.NONE, 3, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);

		/* Color */
		Group colorGroup = new Group(optionsContent, SWT.NONE);
		colorGroup.setText("Color");
		colorGroup.setLayout(new GridLayout(1, false));
		colorGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The chooser starts from the measure's stored RgbColor, converted channel by channel into
		// an SWT RGB.
		colorChooser = new ColorChooser(new RGB(this.measure.getRgbColor().getRed(), this.measure.getRgbColor().getGreen(), this.measure.getRgbColor().getBlue()), colorGroup);
		colorChooser.addColorChangeListener(this);
		colorChooser.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Choose the default measure color."));
		// This 80-pixel hint is applied to the unit combo created below, not to the color chooser.
		data = new GridData(SWT.BEGINNING);
		data.widthHint = 80;

		/* Unit */
		Group unitGroup = new Group(optionsContent, SWT.NONE);
		unitGroup.setText("Unit");
		unitGroup.setLayout(new GridLayout(2, false));
		unitGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label dpUnitLabel = new Label(unitGroup, SWT.NONE);
		dpUnitLabel.setText("Unit");
		dpUnitCombo = new ComboBoxComponent<Unit>(unitGroup, SWT.READ_ONLY);
		dpUnitCombo.setLayoutData(data);

		// unit is the metric's storage unit in which thresholds are saved; displayUnit is the unit
		// the thresholds are shown and typed in.
		Unit unit = this.measure.getMetric().getUnit();
		Unit displayUnit = this.measure.getDisplayUnit();
		
		updateDpUnitCombo(unit, displayUnit);
		
		dpUnitCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter Display Unit for this measure"));
		dpUnitCombo.addPropertySelectionListener(new PropertySelectionAdapter<String, Unit>() {
			@Override
			public void widgetSelected(String key, Unit value) {
				// Only the display unit changes; stored thresholds are shown again in the new
				// unit. Those setText calls fire the field listeners, which parse the shown text
				// and write it back through valueDisplay2Persistence.
				MeasureConfigurationComponent.this.measure.setDisplayUnit(value);
				MeasureConfigurationComponent.this.refreshThresholds();
			}
		});

		/* Rate */
		Group rateGroup = new Group(optionsContent, SWT.NONE);
		rateGroup.setText("Rate");
		rateGroup.setLayout(new GridLayout(2, false));
		rateGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label dpRateLabel = new Label(rateGroup, SWT.NONE);
		dpRateLabel.setText("Rate:");
		ComboBoxComponent<Rate> dpRateCombo = new ComboBoxComponent<Rate>(rateGroup, SWT.READ_ONLY);
		data = new GridData(SWT.BEGINNING);
		data.widthHint = 70;
		dpRateCombo.setLayoutData(data);

		Rate rate = this.measure.getRate();
		
		// Every Rate value is offered, keyed by its stringify text, and the measure's current rate
		// is preselected.
		for (Rate curRate : Rate.values())
			dpRateCombo.add(curRate.stringify(), curRate);
		
		dpRateCombo.refresh();
		
		dpRateCombo.setDefaultSelectionByValue(rate);
		
		dpRateCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter Display Rate for this measure"));
		dpRateCombo.addPropertySelectionListener(new PropertySelectionAdapter<String, Rate>() {
			@Override
			public void widgetSelected(String key, Rate value) {
				MeasureConfigurationComponent.this.measure.setRate(value);
			}
		});
		// For a measure that does not support rates the combo stays visible with its selection but
		// is disabled.
		boolean isRateSupported = this.measure.isRateSupported();
		dpRateCombo.getCombo().setEnabled(isRateSupported);
		return parent;
	}

	/**
	 * Offers only the display units UnitConverter deems fitting for the storage unit, selects the
	 * given display unit and redraws the thresholds in it. The threshold fields must exist
	 * already.
	 */
	protected void updateDpUnitCombo(Unit unit, Unit displayUnit) {
		Set<?> fittingDpUnits = UnitConverter.getFittingDisplayUnits(unit);
		dpUnitCombo.clear();
		for (Object fittingDpUnit : fittingDpUnits) {
			Unit _fittingDpUnit = (Unit) fittingDpUnit;
			dpUnitCombo.add(_fittingDpUnit.getDisplayString(), _fittingDpUnit);
		}
		dpUnitCombo.refresh();
		dpUnitCombo.setDefaultSelectionByValue(displayUnit);
		refreshThresholds();
	}

	/**
	 * Called by the ColorChooser; stores the channels of the SWT RGB as the measure's RgbColor.
	 */
	public void colorChanged(RGB color) {
		measure.setRgbColor(new RgbColor(color.red, color.green, color.blue));
	}

	@Override
	public void dispose() {
		if (disposableColors != null) {
			for (Color disposableColor : disposableColors) { 
				disposableColor.dispose();
			}
		}
		super.dispose();
	}
	
	/**
	 * Builds four rows, each with an icon, a caption, a text field and a unit label, in a
	 * four-column grid. The rows run upper severe, upper warning, lower warning, lower severe.
	 * Each field shows the stored threshold in the display unit, or nothing when it is undefined.
	 * Each edit writes the value back in the storage unit.
	 */
	protected Composite createThresholdsContent(Composite parent, final ContextHelpAreaComponent contextHelp) {
		String value = null;
		double dValue = 0;
		GridData data = null;

		Group thresholdsGroup = new Group(parent, SWT.NONE);
		thresholdsGroup.setLayout(UiUtils.createDefaultGridLayout(1));
		thresholdsGroup.setText("Thresholds");
		data = new GridData(GridData.FILL_HORIZONTAL);
		thresholdsGroup.setLayoutData(data);

		Composite compThresholdValues = new Composite(thresholdsGroup, SWT.NONE);
		compThresholdValues.setLayout(UiUtils.createDefaultGridLayout(4));
		data = new GridData(GridData.FILL_HORIZONTAL);
		compThresholdValues.setLayoutData(data);

		new Label(compThresholdValues, SWT.NONE).setImage(ImageManager.instance().getImage("threshold_upper_severe.gif"));
		new Label(compThresholdValues, SWT.NONE).setText("Upper Severe:");
		this.usTextField = new Text(compThresholdValues, SWT.RIGHT | SWT.SINGLE | SWT.BORDER);
		// The value is converted even when the threshold is undefined, but it is shown only when
		// Thresholds.isThresholdUndef is false.
		dValue = valuePersistence2Display(measure, measure.getThresholdUpperSevere());
		value = Thresholds.isThresholdUndef(measure.getThresholdUpperSevere()) ? "" : formatUnitDependent(dValue);
		this.usTextField.setText(value);
		this.usTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Empty text stores NaN, meaning no threshold. Text such as "abc" throws
					// NumberFormatException: the stored value keeps its last good value and the
					// flag goes false, so validate reports "Please enter a valid number." Text
					// "2.5" is parsed to 2.5, converted from the display unit to the metric unit,
					// and stored.
					measure.setThresholdUpperSevere((usTextField.getText().length() == 0) ? Double.NaN : valueDisplay2Persistence(measure, Double.parseDouble(usTextField.getText())));
					isThresholdUpperSevereValid = true;
				} catch (NumberFormatException ex) {
					isThresholdUpperSevereValid = false;
				}
				configDialog.validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = 100;
		this.usTextField.setLayoutData(data);
		this.usTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If the inserted value is greater than or equal to the measurement a upper severe threshold is thrown."));
		this.usUnit = new Label(compThresholdValues, SWT.NONE);
		this.usUnit.setText(measure.getDisplayUnit().getDisplayString());
		
		new Label(compThresholdValues, SWT.NONE).setImage(ImageManager.instance().getImage("threshold_upper_warning.gif"));
		new Label(compThresholdValues, SWT.NONE).setText("Upper Warning:");
		this.uwTextField = new Text(compThresholdValues, SWT.RIGHT | SWT.SINGLE | SWT.BORDER);
		dValue = valuePersistence2Display(measure, measure.getThresholdUpperWarning());
		value = Thresholds.isThresholdUndef(measure.getThresholdUpperWarning()) ? "" : formatUnitDependent(dValue);
		this.uwTextField.setText(value);
		this.uwTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					measure.setThresholdUpperWarning((uwTextField.getText().length() == 0) ? Double.NaN : valueDisplay2Persistence(measure, Double.parseDouble(uwTextField.getText())));
					isThresholdUpperWarningValid = true;
				} catch (NumberFormatException ex) {
					isThresholdUpperWarningValid = false;
				}
				configDialog.validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = 100;
		this.uwTextField.setLayoutData(data);
		this.uwTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If the inserted value is greater than or equal to the measurement a upper warning threshold is thrown."));
		this.uwUnit = new Label(compThresholdValues, SWT.NONE);
		this.uwUnit.setText(measure.getDisplayUnit().getDisplayString());

		new Label(compThresholdValues, SWT.NONE).setImage(ImageManager.instance().getImage("threshold_lower_warning.gif"));
		new Label(compThresholdValues, SWT.NONE).setText("Lower Warning:");
		this.lwTextField = new Text(compThresholdValues, SWT.RIGHT | SWT.SINGLE | SWT.BORDER);
		dValue = valuePersistence2Display(measure, measure.getThresholdLowerWarning());
		value = Thresholds.isThresholdUndef(measure.getThresholdLowerWarning()) ? "" : formatUnitDependent(dValue);
		this.lwTextField.setText(value);
		this.lwTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					measure.setThresholdLowerWarning((lwTextField.getText().length() == 0) ? Double.NaN : valueDisplay2Persistence(measure, Double.parseDouble(lwTextField.getText())));
					isThresholdLowerWarningValid = true;
				} catch (NumberFormatException ex) {
					isThresholdLowerWarningValid = false;
				}
				configDialog.validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = 100;
		this.lwTextField.setLayoutData(data);
		this.lwTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If the inserted value is lower than or equal to the measurement a lower warning threshold is thrown."));
		this.lwUnit = new Label(compThresholdValues, SWT.NONE);
		this.lwUnit.setText(measure.getDisplayUnit().getDisplayString());

		new Label(compThresholdValues, SWT.NONE).setImage(ImageManager.instance().getImage("threshold_lower_severe.gif"));
		new Label(compThresholdValues, SWT.NONE).setText("Lower Severe:");
		this.lsTextField = new Text(compThresholdValues, SWT.RIGHT | SWT.SINGLE | SWT.BORDER);
		dValue = valuePersistence2Display(measure, measure.getThresholdLowerSevere());
		value = Thresholds.isThresholdUndef(measure.getThresholdLowerSevere()) ? "" : formatUnitDependent(dValue);
		this.lsTextField.setText(value);
		this.lsTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					measure.setThresholdLowerSevere((lsTextField.getText().length() == 0) ? Double.NaN : valueDisplay2Persistence(measure, Double.parseDouble(lsTextField.getText())));
					isThresholdLowerSevereValid = true;
				} catch (NumberFormatException ex) {
					isThresholdLowerSevereValid = false;
				}
				configDialog.validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = 100;
		this.lsTextField.setLayoutData(data);
		this.lsTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If the inserted value is lower than or equal to the measurement a lower severe threshold is thrown."));
		this.lsUnit = new Label(compThresholdValues, SWT.NONE);
		this.lsUnit.setText(measure.getDisplayUnit().getDisplayString());

		// Sets the same texts again and packs the unit labels, so they take their natural width.
		refreshThresholds();
		
		// Returns the new thresholds group rather than the parent.
		return thresholdsGroup;
	}

	/**
	 * Rewrites all four fields from the stored thresholds in the current display unit and resizes
	 * the unit labels to their new text. Each setText fires the field's listener, which writes the
	 * parsed value back and revalidates.
	 */
	private void refreshThresholds() {
		double dValue;
		String value;

		dValue = valuePersistence2Display(measure, measure.getThresholdUpperSevere());
		value = Thresholds.isThresholdUndef(measure.getThresholdUpperSevere()) ? "" : formatUnitDependent(dValue);
		this.usTextField.setText(value);
		this.usUnit.setText(measure.getDisplayUnit().getDisplayString());
		this.usUnit.pack();
		
		dValue = valuePersistence2Display(measure, measure.getThresholdUpperWarning());
		value = Thresholds.isThresholdUndef(measure.getThresholdUpperWarning()) ? "" : formatUnitDependent(dValue);
		this.uwTextField.setText(value);
		this.uwUnit.setText(measure.getDisplayUnit().getDisplayString());
		this.uwUnit.pack();

		dValue = valuePersistence2Display(measure, measure.getThresholdLowerSevere());
		value = Thresholds.isThresholdUndef(measure.getThresholdLowerSevere()) ? "" : formatUnitDependent(dValue);
		this.lsTextField.setText(value);
		this.lsUnit.setText(measure.getDisplayUnit().getDisplayString());
		this.lsUnit.pack();

		dValue = valuePersistence2Display(measure, measure.getThresholdLowerWarning());
		value = Thresholds.isThresholdUndef(measure.getThresholdLowerWarning()) ? "" : formatUnitDependent(dValue);
		this.lwTextField.setText(value);
		this.lwUnit.setText(measure.getDisplayUnit().getDisplayString());
		this.lwUnit.pack();
	}
	
	/**
	 * Converts a typed display value into the metric's storage unit; with no metric on the measure
	 * the value passes through unchanged.
	 */
	private double valueDisplay2Persistence(Measure<?> newMeasure, Double displayValue) {
		if (newMeasure.getMetric() == null)
			return displayValue;
		Unit unit = newMeasure.getMetric().getUnit();
		return UnitConverter.convertDisplayUnitToUnit(newMeasure.getDisplayUnit(), unit, displayValue);
	}

	/**
	 * The reverse of valueDisplay2Persistence: converts a stored value into the measure's display
	 * unit, passing it through unchanged when there is no metric.
	 */
	private double valuePersistence2Display(Measure<?> newMeasure, Double persistenceValue) {
		if (newMeasure.getMetric() == null)
			return persistenceValue;
		Unit unit = newMeasure.getMetric().getUnit();
		return UnitConverter.convertUnitToDisplayUnit(unit, newMeasure.getDisplayUnit(), persistenceValue);
	}
	
	/**
	 * Changes only the four unit labels, never the field values. A null unit falls back to the
	 * metric's unit, and with no metric the labels stay as they are.
	 */
	public void updateUnitLabels(Unit unit) {
		if (unit != null) {
			usUnit.setText(unit.getDisplayString());
			uwUnit.setText(unit.getDisplayString());
			lsUnit.setText(unit.getDisplayString());
			lwUnit.setText(unit.getDisplayString());
		} else {
			if (metric == null) return;
			usUnit.setText(metric.getUnit().getDisplayString());
			uwUnit.setText(metric.getUnit().getDisplayString());
			lsUnit.setText(metric.getUnit().getDisplayString());
			lwUnit.setText(metric.getUnit().getDisplayString());
		}
	}
	
	/**
	 * Later edits go to a clone of the reference, because every listener reads the measure field
	 * rather than a captured object. metric and metricReference are not replaced.
	 */
	public void applyNewMeasure() {
		measureReference = measureReference.clone();
		measure = measureReference.getMeasure();
	}
	
	/**
	 * The all-groups marker is matched by identity first and then by key, so an equal reference
	 * with another identity also shows as "<all-agents>".
	 */
	private String getDisplayStringForAgentGroupConfig(AgentGroupReference agentGroup) {
		if (agentGroup == allAgentGroupConfig)
			return "<all-agents>";
		if (agentGroup.getKeyId().equals(ClientServerConstants.ALL_AGENT_GROUPS.getKeyId()))
			return "<all-agents>";
		return agentGroup.getKeyId();
	}

	/**
	 * @see ConfigurationComponent#setFocus()
	 */
	@Override
	public void setFocus() {
		// Needs createContent to have run, because nameTextField is null until then.
		this.nameTextField.forceFocus();
	}
	
	@Override
	public String validate() {
		if (this.isThresholdUpperSevereValid == false)
			return "Please enter a valid number.";
		if (this.isThresholdUpperWarningValid == false)
			return "Please enter a valid number.";
		if (this.isThresholdLowerSevereValid == false)
			return "Please enter a valid number.";
		if (this.isThresholdLowerWarningValid == false)
			return "Please enter a valid number.";
		// Without a measure only the superclass rules apply.
		if (this.measure == null)
			return super.validate();
		if (!Measure.checkMeasureThresholdsValidity(this.measure))
			return "Please enter valid upper and lower thresholds";
		if ((this.measureReference.getKeyId() == null) || (this.measureReference.getKeyId().length() == 0))
			return "Please specify a valid measure name.";
		if (this.nameValidator != null) {
			String errMsg = nameValidator.isValid(measureReference.getKeyId());
			if (errMsg != null)
				return errMsg;
		}
		// Only agent-based metrics have the checkbox. An empty source set counts only while All
		// Agent Groups is unchecked; Deselect all reaches this state.
		if ((allAgentsCheckBox != null) && (this.sourceGroupUuids != null) && (!allAgentsCheckBox.getSelection()) && (this.sourceGroupUuids.isEmpty())) {
			return "Please select at least one Agent Group.";
		}
		return super.validate();
	}

	public Measure<?> getMeasure() {
		return this.measure;
	}
	
	public MeasureReference<?> getMeasureReference() {
		return measureReference;
	}

	public MetricReference getMetricReference() {
		return metricReference;
	}

	/**
	 * Returns null when the component was built without a metric reference.
	 */
	public MetricGroupReference getMetricGroupReference() {
		if (this.metricReference != null) {
			return this.metricReference.getMetricGroupReference();
		}
		return null;
	}

	public String getMetricGroupName() {
		// Only the metric reference is checked for null; its metric group reference is
		// dereferenced directly.
		if (this.metricReference != null) {
			return this.metricReference.getMetricGroupReference().getKeyId();
		}
		return null;
	}

	/**
	 * Builds an editor for a new measure reference that reuses this component's dialog and metric.
	 * It passes no communication manager or application config and sets chartable to true.
	 */
	protected MeasureConfigurationComponent getMeasureConfigurationComponentForMetric(MeasureConfigurationComponent measureConfigurationComponent, MeasureReference<?> newMeasureReference) { 	
		ConfigurationDialog configurationDialog = measureConfigurationComponent.getConfigurationDialog();
		MetricReference localMetricReference = measureConfigurationComponent.getMetricReference();
		return getMeasureConfigurationComponentForMetric(configurationDialog, newMeasureReference, localMetricReference, null, null, true);
	}
	
	/**
	 * The branches are separate if statements, not an else-if chain. The first branch that matches
	 * a null reference creates it, and every later matching branch builds a component around that
	 * reference, so the last match decides the class. Example: group "Messaging" with no reference
	 * creates a JmsMeasure and returns a MessageMeasureConfigurationComponent. A metric matching
	 * no branch gets a plain Measure and a DefaultMeasureConfigurationComponent.
	 */
	public static MeasureConfigurationComponent getMeasureConfigurationComponentForMetric(ConfigurationDialog configurationDialog, MeasureReference<?> measureReference, MetricReference metricReference, CommunicationManagerInterface communicationManager, ApplicationConfig applicationConfig, boolean isChartable) { 
		String metricGroupName = metricReference.getMetricGroupReference().getKeyId();
		String metricName = metricReference.getKeyId();
		MeasureConfigurationComponent measureConfigurationComponent = null;
		Metric metric = metricReference.getDataObjectReadOnly();

		if (metricGroupName.equals("Remoting") || metricGroupName.equals("Methods")) {
			if (measureReference == null) {
				// Method and remoting metrics both get a MethodMeasure with empty arguments. The
				// editor also receives the session data for live lookups.
				MethodMeasure methodMeasure = new MethodMeasure(metricReference, null, null, (List<String>) null);
				methodMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<MethodMeasure>(methodMeasure);
			}
			MethodMeasureConfigurationComponent methodMeasureConfigurationComponent = new MethodMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
			methodMeasureConfigurationComponent.setRealtimeSessionData(communicationManager, applicationConfig);
			measureConfigurationComponent = methodMeasureConfigurationComponent;
		}

		if (metricGroupName.equals("API Breakdown")) {
			if (measureReference == null) {
				ApiMeasure apiMeasure = new ApiMeasure(metricReference, null);
				apiMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<ApiMeasure>(apiMeasure);
			}
			measureConfigurationComponent = new ApiMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		// The two memory pool metrics get a MemoryPoolMeasure with a fresh default config under
		// either the virtual machine group or the server group.
		if ((metricGroupName.equals("Java Virtual Machine") && (metricName.equals("Memory Pool") || metricName.equals("Memory Pool Utilization"))) 
			  ||
			 (metricGroupName.equals("dynaTrace Server") && (metricName.equals("Memory Pool") || metricName.equals("Memory Pool Utilization")))) {
			if (measureReference == null) {
				MemoryPoolMeasure memoryPoolMeasure = new MemoryPoolMeasure(metricReference, new MemoryPoolMeasureConfig());
				memoryPoolMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<MemoryPoolMeasure>(memoryPoolMeasure);
			}
			measureConfigurationComponent = new MemoryPoolMeasureConfigurationComponent(configurationDialog, measureReference, metricReference); 
		}

		// This branch and the next three build the measure from a template that the application
		// config's metric group factory supplies, so applicationConfig must not be null when no
		// reference is given. A template measure of the right class is reused as is, without the
		// chartable flag; otherwise a new measure is made under the template's key. With no
		// template, no component is made here and the default branch at the end applies.
		if ((metric != null) && (metric.getMeasureClass().equals(PmiMeasure.class))) {
			if (measureReference == null) {
				MeasureReference<?> r = (MeasureReference<?>) applicationConfig.getMetricGroupFactory().getMeasureTemplate(metricReference);
				if (r != null) {
					Measure<?> m = (Measure<?>) r.getDataObjectReadOnly();
					Measure<?> measure;
					if ((m != null) && (m instanceof PmiMeasure)) {
						measure = m;
					} else {
						measure = new PmiMeasure(metricReference);
						measure.setChartable(isChartable);
					}
					measureReference = new MeasureReference<Measure<?>>(r.getKeyId(), measure);
				}
			}
			if (measureReference != null)
				measureConfigurationComponent = new PmiMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if ((metric != null) && (metric.getMeasureClass().equals(PerfMonMeasure.class))) {
			if (measureReference == null) {
				MeasureReference<?> r = (MeasureReference<?>) applicationConfig.getMetricGroupFactory().getMeasureTemplate(metricReference);
				if (r != null) {
					Measure<?> m = (Measure<?>) r.getDataObjectReadOnly();
					Measure<?> measure;
					if ((m != null) && (m instanceof PerfMonMeasure)) {
						measure = m;
					} else {
						measure = new PerfMonMeasure(metricReference);
						measure.setChartable(isChartable);
					}
					measureReference = new MeasureReference<Measure<?>>(r.getKeyId(), measure);
				}
			}
			if (measureReference != null)
				measureConfigurationComponent = new PerfMonMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if ((metric != null) && (metric.getMeasureClass().equals(JmxMeasure.class))) {
			if (measureReference == null) {
				MeasureReference<?> r = (MeasureReference<?>) applicationConfig.getMetricGroupFactory().getMeasureTemplate(metricReference);
				if (r != null) {
					Measure<?> m = (Measure<?>) r.getDataObjectReadOnly();
					Measure<?> measure;
					if ((m != null) && (m instanceof JmxMeasure)) {
						measure = m;
					} else {
						measure = new JmxMeasure(metricReference);
						measure.setChartable(isChartable);
					}
					measureReference = new MeasureReference<Measure<?>>(r.getKeyId(), measure);
				}
			}
			if (measureReference != null)
				measureConfigurationComponent = new JmxMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if ((metric != null) && (metric.getMeasureClass().equals(MonitorMeasure.class))) {
			// The metric group is fetched only to act as a guard: when it is null, no schedules
			// are matched.
			MetricGroup metricGroup = metricReference.getMetricGroupReference().getDataObjectReadOnly();
			if (measureReference == null) {
				MeasureReference<?> r = (MeasureReference<?>) applicationConfig.getMetricGroupFactory().getMeasureTemplate(metricReference);
				if (r != null) {
					Measure<?> m = (Measure<?>) r.getDataObjectReadOnly();
					Measure<?> measure;
					if ((m != null) && (m instanceof MonitorMeasure)) {
						measure = m;
					} else {
						measure = new MonitorMeasure(metricReference);
						measure.setChartable(isChartable);
					}
					measureReference = new MeasureReference<Measure<?>>(r.getKeyId(), measure);
				}
			}
			
			// Gathers the schedules of the monitor plugin executor whose plugin config role key
			// equals the group's monitor plugin id. applicationConfig is read here even when a
			// reference was passed in, so it must be non-null for monitor metrics. The list may be
			// empty.
			ArrayList<TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus>> matchingMonitorSchedules = new ArrayList<TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus>>();
			Collection<TaskScheduleReference<?, ?>> taskSchedules = applicationConfig.getTaskScheduleContainer();
			for (TaskScheduleReference<?, ?> taskSchedule : taskSchedules) {
				TaskSchedule<?, ? extends TaskResult> schedule = (TaskSchedule<?, ? extends TaskResult>) taskSchedule.getDataObjectReadOnly();
				if (schedule.getExecutorId().equals("MonitorPluginExecutor")) {
					if (schedule instanceof PluginSchedule) {
						Object param = schedule.getParam();
						if (param instanceof AbstractPluginScheduleConfig) {
							AbstractPluginScheduleConfig pluginScheduleConfig = (AbstractPluginScheduleConfig) param;
							if ((metricGroup != null) && (pluginScheduleConfig.getPluginConfig().getRoleKey().equals(metricReference.getMetricGroupReference().getMonitorPluginId())))
								matchingMonitorSchedules.add((TaskScheduleReference<AbstractPluginScheduleConfig, InternalStatus>) taskSchedule);
						}
					}
				}
			}
			if (measureReference != null)
				measureConfigurationComponent = new MonitorMeasureConfigurationComponent(configurationDialog, measureReference, metricReference, matchingMonitorSchedules);
		}

		if (metricGroupName.equals("dynaTrace Server") && metricName.equals("Event Statistics")) {
			if (measureReference == null) {
				// A new event statistics measure starts at 0 with the value type "sent".
				EventStatisticsMeasure eventStatisticsMeasure = new EventStatisticsMeasure(metricReference, 0, EventStatisticsMeasure.ValueType.sent);
				eventStatisticsMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<EventStatisticsMeasure>(eventStatisticsMeasure);
			}
			measureConfigurationComponent = new EventStatisticsMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		// Both garbage collection metrics, activations and collection time, get a
		// GarbageCollectionMeasure with a fresh default config and the same editor.
		if (metricGroupName.equals("Java Virtual Machine") && metricName.equals("Specific GC Activations")) {
			if (measureReference == null) {
				GarbageCollectionMeasure garbageCollectionMeasure = new GarbageCollectionMeasure(metricReference, new GarbageCollectionMeasureConfig()); 
				garbageCollectionMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<GarbageCollectionMeasure>(garbageCollectionMeasure);
			}
			measureConfigurationComponent = new GarbageCollectionMeasureConfigurationComponent(configurationDialog, measureReference, metricReference); 
		}
		
		if (metricGroupName.equals("Java Virtual Machine") && metricName.equals("Specific GC Collection Time")) {
			if (measureReference == null) {
				GarbageCollectionMeasure garbageCollectionMeasure = new GarbageCollectionMeasure(metricReference, new GarbageCollectionMeasureConfig());
				garbageCollectionMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<GarbageCollectionMeasure>(garbageCollectionMeasure);
			}
			measureConfigurationComponent = new GarbageCollectionMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if (metricGroupName.equals("Messaging")) {			
			if (measureReference == null) {
				JmsMeasure jmsMeasure = new JmsMeasure(metricReference, null);
				jmsMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<JmsMeasure>(jmsMeasure);
			}
			measureConfigurationComponent = new MessageMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if (metricGroupName.equals("Database")) {
			if (measureReference == null) {
				JdbcMeasure jdbcMeasure = new JdbcMeasure(metricReference, null);
				jdbcMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<JdbcMeasure>(jdbcMeasure);
			}
			measureConfigurationComponent = new DatabaseMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if (metricGroupName.equals("Web Services")) {
			if (measureReference == null) {
				WebServiceMeasure webServiceMeasure = new WebServiceMeasure(metricReference, null, null);
				webServiceMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<WebServiceMeasure>(webServiceMeasure);
			}
			measureConfigurationComponent = new WebServiceMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);			
		}

		if (metricGroupName.equals("Web Requests")) {
			if (measureReference == null) {
				WebrequestMeasure webrequestMeasure = new WebrequestMeasure(metricReference, null, null);
				webrequestMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<WebrequestMeasure>(webrequestMeasure);
			}
			measureConfigurationComponent = new WebrequestMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if (metricGroupName.equals("Naming Services")) {
			if (measureReference == null) {
				JndiMeasure jndiMeasure = new JndiMeasure(metricReference, null);
				jndiMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<JndiMeasure>(jndiMeasure);
			}
			measureConfigurationComponent = new NamingServiceMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if (metricGroupName.equals("PurePaths")) {
			if (measureReference == null) {
				Measure<MeasureConfig> measure = new Measure<MeasureConfig>(metricReference);
				measure.setChartable(isChartable);
				measureReference = new MeasureReference<Measure<MeasureConfig>>(measure);
			}
			measureConfigurationComponent = new PurePathMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if (metricGroupName.equals("Exceptions")) {
			if (measureReference == null) {
				ExceptionMeasure exceptionMeasure = new ExceptionMeasure(metricReference, null);
				exceptionMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<ExceptionMeasure>(exceptionMeasure);
			}
			ExceptionMeasureConfigurationComponent exceptionMeasureConfigurationComponent = new ExceptionMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
			exceptionMeasureConfigurationComponent.setRealtimeSessionData(communicationManager, applicationConfig);
			measureConfigurationComponent = exceptionMeasureConfigurationComponent;
		}

		if (metricGroupName.equals("Logging")) {
			if (measureReference == null) {
				LoggingMeasure loggingMeasure = new LoggingMeasure(metricReference, null); 
				loggingMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<LoggingMeasure>(loggingMeasure);
			}
			measureConfigurationComponent = new LoggingMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
		}

		if (metricGroupName.equals("Business Transactions")) {
			if (measureReference == null) {
				TransactionMeasure transactionMeasure = new TransactionMeasure(metricReference, null); 
				transactionMeasure.setChartable(isChartable);
				measureReference = new MeasureReference<TransactionMeasure>(transactionMeasure);
			}
			// Business transaction editors get only the application config as session data, not
			// the communication manager.
			measureConfigurationComponent = new TransactionMeasureConfigurationComponent(configurationDialog, measureReference, metricReference);
			((TransactionMeasureConfigurationComponent)measureConfigurationComponent).setRealtimeSessionData(applicationConfig);
		}
		
		// Process performance and availability metrics only receive a reference here, with no
		// chartable flag and no editor. The default branch below supplies the editor and keeps
		// this reference.
		if (metricGroupName.equals("Process Performance")) {
			if (measureReference == null) {
				ProcessPerformanceMeasure procesPerformanceMeasure = new ProcessPerformanceMeasure(metricReference);
				measureReference = new MeasureReference<ProcessPerformanceMeasure>(procesPerformanceMeasure);
			}
		}
		
		if (metricGroupName.equals("Availability")) {
			if (measureReference == null) {
				Measure<MeasureConfig> measure = new Measure<MeasureConfig>(metricReference);
				measureReference = new MeasureReference<Measure<MeasureConfig>>(measure);
			}
		}

		// The fallback used when no branch produced an editor, including template branches that
		// found no template.
		if (measureConfigurationComponent == null) {
			if (measureReference == null) {
				Measure<MeasureConfig> measure = new Measure<MeasureConfig>(metricReference);
				measure.setChartable(isChartable);
				measureReference = new MeasureReference<Measure<MeasureConfig>>(measure);
			}
			measureConfigurationComponent = new DefaultMeasureConfigurationComponent(configurationDialog, measureReference, metricReference); 
		}

		return measureConfigurationComponent;
	}

	/**
	 * Returns the first default measure whose own metric reference equals the given one, skipping
	 * entries with no measure. Returns null for a null collection or when nothing matches.
	 */
	public static MeasureReference<?> getSuggestedMeasure(MetricReference metricReference, Collection<MeasureReference<?>> defaultMeasures) {
		if (defaultMeasures == null)
			return null;
		for (MeasureReference<?> defaultMeasureReference : defaultMeasures) {
			Measure<?> defaultMeasure = defaultMeasureReference.getMeasure();
			if (defaultMeasure == null)
				continue;
			MetricReference defaultMetricReference = defaultMeasure.getMetricReference();
			if ((metricReference.equals(defaultMetricReference))) {
				return defaultMeasureReference;
			}
		}
		return null;
	}

	public void setNodeAttachments(Collection<AbstractNodeAttachment> nodeAttachments) {
		this.nodeAttachments = nodeAttachments;
	}
	
	/**
	 * When none were set, a new empty list is returned each time and is not stored, so adding to
	 * it has no effect.
	 */
	public Collection<AbstractNodeAttachment> getNodeAttachments() {
		return (this.nodeAttachments != null) ?
			   this.nodeAttachments :
			   new ArrayList<AbstractNodeAttachment>(0);
	}

	/**
	 * Chooses the format from the metric's storage unit, not from the display unit. ms, percent
	 * and kilobytes use Double.toString, so 1.5 shows as "1.5" and 100 as "100.0". number, bytes,
	 * ns and occurrences use the integer table format. Any other unit, or a missing metric, uses
	 * Double.toString.
	 */
	protected String formatUnitDependent(double value) {
		if (metric == null) return Double.toString(value);
		switch (metric.getUnit()) {
			case ms:
			case percent:
			case kilobytes: {
				return Double.toString(value);
			}
			case number:
			case bytes:
			case ns:
			case occurrences: {
				return VirtualTableComponent.FORMAT_INTEGER.format(value);
			}
		}
		return Double.toString(value);
	}

	/**
	 * Lets a subclass install its own unit combo, which updateDpUnitCombo then fills.
	 */
	protected void setDpUnitCombo(ComboBoxComponent<Unit> dpUnitCombo) {
		this.dpUnitCombo = dpUnitCombo;
	}

	protected ComboBoxComponent<Unit> getDpUnitCombo() {
		return this.dpUnitCombo;
	}

	/**
	 * A null profile name shows as an empty label.
	 */
	private String getProfileInfo() {
		if (profileName != null) {
			return profileName;
		}
		return "";
	}
	
	/**
	 * Shows "group - metric" from the reference's key ids; for example group "Database" and metric
	 * key "X" give "Database - X". A null reference shows as an empty label.
	 */
	private String getMeasureInfo(MeasureReference<?> measureReference) {
		if (measureReference == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		buf.append(measureReference.getMetricGroupKeyId())
			.append(" - ")
			.append(measureReference.getMetricKeyId());
		return buf.toString();
	}
	
	protected Text getNameTextField() {
		return nameTextField;
	}

	/**
	 * Sets the measure's source groups to the groups of all checked rows, in row order.
	 */
	private void setSourceGroupsFromRows() {
		// Clearing also drops the all-groups marker. The set shared with the measure is refilled
		// and passed back. Example: rows A checked, B unchecked and C checked give {A, C}.
		sourceGroupUuids.clear();
		for (AgentGroupSelection agentGroupSelection : agentGroups) {
			if (agentGroupSelection.isSelected())
				sourceGroupUuids.add(agentGroupSelection.getAgentGroup());
		}
		measure.setSourceGroupIds(sourceGroupUuids);
	}

	/**
	 * Leaves the source set alone while All Agent Groups is checked, so the marker survives a bulk
	 * row change, and always revalidates.
	 */
	private void rebuildSourceGroupsFromRows() {
		if ((allAgentsCheckBox != null) && !allAgentsCheckBox.getSelection()) {
			setSourceGroupsFromRows();
		}
		configDialog.validateAllComponents();
	}
	
	/**
	 * Supplies the table's context menu, which holds the Select all and Deselect all actions.
	 */
	protected class AgentGroupsTableItemManager extends TableItemManager {
		protected SelectAllAction selectAllAction = new SelectAllAction();
		protected DeselectAllAction deselectAllAction = new DeselectAllAction();

		public IAction[] getContextMenuActions() {
			return new IAction[] {selectAllAction, deselectAllAction};
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			// The actions are enabled only when the table asks for it and the whole component is
			// enabled.
			isEnabled = isEnabled && MeasureConfigurationComponent.this.isEnabled;
			selectAllAction.setEnabled(isEnabled);
			deselectAllAction.setEnabled(isEnabled);
		}
	}
	
	/**
	 * Checks every row, redraws the table and rebuilds the source groups unless All Agent Groups
	 * is checked.
	 */
	private class SelectAllAction extends AbstractAction {
		public SelectAllAction() {
			super("Select all");
		}

		@Override
		public void run() {
			if (agentGroups == null)
				return;
			for (AgentGroupSelection agentGroupSelection : agentGroups) {
				agentGroupSelection.setSelected(true);
			}
			MeasureConfigurationComponent.this.agentGroupsComponent.refresh();
			rebuildSourceGroupsFromRows();
		}
	}

	/**
	 * Unchecks every row. With All Agent Groups unchecked this leaves the source set empty, and
	 * validate then asks for at least one group.
	 */
	private class DeselectAllAction extends AbstractAction {
		public DeselectAllAction() {
			super("Deselect all");
		}

		@Override
		public void run() {
			if (agentGroups == null)
				return;
			for (AgentGroupSelection agentGroupSelection : agentGroups) {
				agentGroupSelection.setSelected(false);
			}
			MeasureConfigurationComponent.this.agentGroupsComponent.refresh();
			rebuildSourceGroupsFromRows();
		}
	}
}
