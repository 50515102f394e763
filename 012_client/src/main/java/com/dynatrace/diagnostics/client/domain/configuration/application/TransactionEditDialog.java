/*
 * Provides a modal dialog that edits one business transaction: its name, its description, its list
 * of evaluate, filter and group data entries, and the measure that charts the transaction. The one
 * data list held by the transaction config feeds three tables, and each table's content provider
 * keeps only the entries of its own function type. The static openAddTransaction and
 * openEditTransaction build the dialog, block in open() and return the reference, or null on
 * cancel. Text, combo and table listeners write straight into the shared config and measure fields
 * and then rerun validateAllComponents, which enables or disables OK. okPressed repeats the
 * structural checks and puts the dialog's result measure first among the transaction's measure
 * references.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasurePropertiesDialog;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChangeListener;
import com.dynatrace.diagnostics.sdk.ui.components.ColorChooser;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface.FunctionType;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.Disposable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Registers itself as the color chooser's listener, so a picked color lands in the result measure,
 * and as Disposable so dispose() can release the colors kept in disposableColors.
 */
public class TransactionEditDialog extends ConfigurationDialog implements ColorChangeListener, Disposable {

	/**
	 * Used as the shell's minimum height in initContent and as the default height in
	 * getDefaultShellSize, so the dialog can never start or shrink below it.
	 */
	private static final int TRANSACTION_DIALOG_HEIGHT = 760;
	private static final int TRANSACTION_DIALOG_WIDTH = 640;
	/**
	 * Width hint shared by all four threshold text fields, so the two columns of the thresholds
	 * grid line up.
	 */
	private static final int THRESHOLD_TEXTBOX_WIDTH = 100;

	private String dialogTitle;
	private String dialogMessage;
	/**
	 * Edits go straight into this object: description, thresholds and the data list. In edit mode
	 * it belongs to a clone of the caller's reference, so nothing reaches the caller before OK.
	 */
	private TransactionConfig transactionConfig;
	private TransactionConfigReference transactionConfigReference;

	private Group groupData;
	/**
	 * Slot numbers for the three tables and their action arrays. The evaluate slot is 0, and
	 * editTransactionData tests for that literal value.
	 */
	private static final int TRANSACTION_DATA_FILTER_IDX = 1;
	private static final int TRANSACTION_DATA_EVALUATE_IDX = 0;
	private static final int TRANSACTION_DATA_GROUP_IDX = 2;
	/**
	 * Length of every per-slot array. It must stay one more than the highest slot index, or the
	 * creation loops index past the arrays.
	 */
	private static final int TRANSACTION_DATA_LENGTH = 3;
	/**
	 * All three viewers get the same list as input, and each content provider filters it down to
	 * one function type.
	 */
	private TableViewer[] transactionsTable = new TableViewer[TRANSACTION_DATA_LENGTH];;

	private AddTransactionDataAction[] addTransactionDataAction = new AddTransactionDataAction[TRANSACTION_DATA_LENGTH];
	private EditTransactionDataAction[] editTransactionDataAction = new EditTransactionDataAction[TRANSACTION_DATA_LENGTH];
	private DeleteTransactionDataAction[] deleteTransactionDataAction = new DeleteTransactionDataAction[TRANSACTION_DATA_LENGTH];
	/**
	 * Built only for the group slot in createTransactionButtons, so they stay null until the group
	 * section exists.
	 */
	private MoveUpAction moveUpAction;
	private MoveDownAction moveDownAction;
	private Text transactionNameTextField = null;
	/**
	 * ADD or EDIT. EDIT skips the duplicate-name check while the name still equals origName and is
	 * the only mode that offers the rename button.
	 */
	private DialogMode dialogMode = DialogMode.EDIT;

	/**
	 * When true in ADD mode, open() schedules a filter-add dialog, so creating a transaction
	 * starts right in defining a filter.
	 */
	private boolean provideNewMeasure = false;

	private boolean isRealtime = true;

	/**
	 * The index of each entry must match CONCAT_OPTION_AND and CONCAT_OPTION_OR, because the
	 * concat combo's selection index is turned into the enum by those constants.
	 */
	private static final String[] CONCAT_OPTIONS_LIST = {
		ConcatenatorType.and.toString(), ConcatenatorType.or.toString()
	};
	private static final int CONCAT_OPTION_AND = 0;
	private static final int CONCAT_OPTION_OR = 1;

	/**
	 * Full list of aggregation options. The selection is matched by text, not by position, so the
	 * order only affects what the user sees.
	 */
	private static final String[] AGGREGATION_OPTIONS_LIST = {
		AggregatorType.count.toString(), AggregatorType.avg.toString(), AggregatorType.sum.toString(), AggregatorType.max.toString(), AggregatorType.min.toString(), AggregatorType.last.toString()
	};

	private CommunicationManagerInterface communicationManager;

	private SystemProfilePreferencesSet systemProfilePreferencesSet;

	private ApplicationProfileConfig profileConfig = null;
	/**
	 * Last row selected in any of the three tables. Edit, delete and move actions in every table
	 * all read this one field.
	 */
	private TransactionDataConfig selectedTransactionDataConfig = null;
	private Collection<MetricGroupReference> availableMetricGroups = null;
	private Collection<AgentGroupReference> agentGroups = null;
	private ApplicationConfig applicationConfig = null;
	private Collection<MeasureReference<?>> defaultMeasures = null;
	private Collection<AbstractNodeAttachment> nodeAttachments = null;

	private Text upperSevereText = null;
	private Text upperWarningText = null;
	private Text lowerSevereText = null;
	private Text lowerWarningText = null;
	private Label upperSevereUnitLabel = null;
	private Label upperWarningUnitLabel = null;
	private Label lowerSevereUnitLabel = null;
	private Label lowerWarningUnitLabel = null;

	private TabFolder tabFolder = null;
	private TabItem tabItemTransaction = null;
	private TabItem tabItemMeasure = null;

	/**
	 * The measure shown and edited on the Measure Definition tab. The constructor sets it, and
	 * adding or editing the evaluate entry replaces it.
	 */
	private MeasureReference<?> transactionMeasureReference = null;
	private Measure<?> transactionMeasure = null;
	private Metric transactionMetric = null;
	private MetricReference transactionMetricReference = null;

	private ColorChooser colorChooser;

	private ComboComponent<Unit> dpUnitCombo = null;
	private ComboComponent<Rate> dpRateCombo;

	/**
	 * Colors in this list are disposed by dispose().
	 */
	private List<Color> disposableColors = new ArrayList<Color>();

	/**
	 * Set by the four threshold modify listeners after each parse attempt and read by
	 * validateAllComponents. A false value blocks OK until that field parses again.
	 */
	boolean isThresholdUpperSevereValid = true;
	boolean isThresholdUpperWarningValid = true;
	boolean isThresholdLowerSevereValid = true;
	boolean isThresholdLowerWarningValid = true;

	/**
	 * Key id at the time the name field was built. It lets EDIT mode keep its own name without the
	 * duplicate check finding the transaction's own entry.
	 */
	private String origName = null;


	/**
	 * super.open() blocks in the modal event loop, so the asyncExec runnable only runs once the
	 * dialog and its tables exist. This is the point where addTransactionData can open its nested
	 * dialog and refresh the filter table.
	 */
	@Override
	public int open() {
		Client.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (dialogMode == DialogMode.ADD && provideNewMeasure) {
					addTransactionData(TRANSACTION_DATA_FILTER_IDX, provideNewMeasure);
				}
			}
		});
		return super.open();
	}

	/**
	 * Private; reached only through openAddTransaction and openEditTransaction. It reads the
	 * config from the reference and works out the result measure before any widget is built.
	 */
	private TransactionEditDialog(String title, String message,
			TransactionConfigReference transactionConfigReference, CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet, ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups, Collection<AgentGroupReference> agentGroups,
			ApplicationProfileConfig profileConfig, DialogMode mode,
			Collection<MeasureReference<?>> defaultMeasures, Collection<AbstractNodeAttachment> nodeAttachments,
			boolean provideNewMeasure, boolean isRealtime) {
		super(Client.getShell(), SWT.TITLE | SWT.BORDER | SWT.RESIZE
				| SWT.APPLICATION_MODAL);

		this.dialogTitle = title;
		this.dialogMessage = message;

		this.transactionConfigReference = transactionConfigReference;
		this.transactionConfig = (TransactionConfig) transactionConfigReference.getDataObjectReadOnly();

		this.communicationManager = communicationManager;
		this.systemProfilePreferencesSet = systemProfilePreferencesSet;

		this.profileConfig = profileConfig;
		this.availableMetricGroups = availableMetricGroups;
		this.agentGroups = agentGroups;
		this.applicationConfig = applicationConfig;

		this.defaultMeasures = defaultMeasures;
		this.nodeAttachments = nodeAttachments;

		this.dialogMode = mode;

		this.provideNewMeasure = provideNewMeasure;
		this.isRealtime = isRealtime;

		// The dialog shows the first result measure of the transaction.
		transactionMeasureReference = transactionConfig.getMeasureReferences() == null || transactionConfig.getMeasureReferences().isEmpty()
				? null : (MeasureReference<?>) transactionConfig.getMeasureReferences().get(0);
		transactionMeasure = transactionMeasureReference == null ? null : (Measure<?>) transactionMeasureReference.getMeasure();

		if (transactionMeasure != null) {
			transactionMetric = transactionMeasure.getMetric();
			transactionMetricReference = transactionMeasure.getMetricReference();

			// Resets the metric's unit from the measure's display unit, so the later conversions
			// between stored and displayed threshold values start from matching units.
			transactionMetric.setUnit(UnitConverter.displayUnitToUnit(transactionMeasure.getDisplayUnit()));

		} else {

			// No result measure yet: a new metric, measure and references are built. Their display
			// unit, thresholds and unit are seeded from a clone of the evaluate entry's measure,
			// so the measure tab opens in the same units and limits as the evaluation.
			Measure<?> evaluationMeasure = getEvaluationMeasure();

			transactionMetric = new Metric();
			transactionMetric.setDefaultThreshold();
			transactionMetricReference = new MetricReference(transactionMetric);

			transactionMeasure = new Measure(transactionMetricReference);
			transactionMeasureReference = new MeasureReference(transactionMeasure);

			if (evaluationMeasure != null) {
				transactionMeasure.setDisplayUnit(evaluationMeasure.getDisplayUnit());
				transactionMeasure.setThreshold(evaluationMeasure.getThresholds());
				if (evaluationMeasure.getMetric() != null) {
					transactionMetric.setUnit(evaluationMeasure.getMetric().getUnit());
				}
			}
		}
	}

	/**
	 * Walks the data list in order, skips null entries, and returns a clone of the first evaluate
	 * entry's measure, or null when there is none. The caller gets a clone rather than the entry's
	 * own measure object.
	 */
	private Measure<?> getEvaluationMeasure() {
		for (TransactionDataConfigInterface transactionDataConfigEntry : transactionConfig.getTransactionDataConfigs()) {
			TransactionDataConfig transactionDataConfig = (TransactionDataConfig) transactionDataConfigEntry;
			if (transactionDataConfig == null) {
				continue;
			}
			if (transactionDataConfig.getFunction() == TransactionDataConfig.FunctionType.evaluate) {
				return ((Measure<?>) transactionDataConfig.getMeasure()).clone();
			}
		}
		return null;
	}

	/**
	 * Order matters. A duplicate or empty name returns early. A valid name is written into the
	 * reference on every keystroke. Any bad threshold then overrides the name message.
	 * validateFunctionCombos runs last, so its message wins when everything else passes.
	 */
	@Override
	public void validateAllComponents() {
		// Runs on every name keystroke, on every threshold edit and after every table refresh, so
		// each step below either returns early or leaves a message and OK state for the next step
		// to override.
		setTitle("Configure Business Transaction.");

		String newName = transactionNameTextField.getText();
		if (newName != null && newName.trim().length() > 0) {
			// The comparison uses exact equals with no trimming, so "Orders" and "Orders " count
			// as different names even though both pass the blank check above.
			if (dialogMode != DialogMode.EDIT || !newName.equals(origName)) {
				for (TransactionConfigReference transactionConfigReference : applicationConfig.getTransactionConfigs()) {
					if (transactionConfigReference.getKeyId().equals(newName)) {
						setValidInput("Please enter a name for this Business Transaction. The name '" + newName + "'" + " is already in use.");
						setOkButtonEnabledStateQuietly(false);
						return;
					}
				}
			}
			
			setValidInput(null);
			setOkButtonEnabledStateQuietly(true);
			// validateTransactionConfig's return value is not used here; okPressed calls it again
			// and stops on false.
			transactionConfigReference.setKeyId(newName);
			
			validateTransactionConfig();
		} else {
			setValidInput("Please enter a name for this Business Transaction. ");
			setOkButtonEnabledStateQuietly(false);
			return;
		}

		// The four threshold fields are checked in a fixed order and all give the same message, so
		// the message does not say which field holds the bad text.
		if (!isThresholdUpperSevereValid) {
			setValidInput("Please enter a valid number.");
			setOkButtonEnabledStateQuietly(false);
			return;
		}
		if (!isThresholdUpperWarningValid) {
			setValidInput("Please enter a valid number.");
			setOkButtonEnabledStateQuietly(false);
			return;
		}
		if (!isThresholdLowerSevereValid) {
			setValidInput("Please enter a valid number.");
			setOkButtonEnabledStateQuietly(false);
			return;
		}
		if (!isThresholdLowerWarningValid) {
			setValidInput("Please enter a valid number.");
			setOkButtonEnabledStateQuietly(false);
			return;
		}

		// Runs only after all four fields have parsed, so it sees the values the listeners last
		// stored in transactionMeasure.
		if (!Measure.checkMeasureThresholdsValidity(transactionMeasure)) {
			setValidInput("Please enter valid upper and lower thresholds");
			setOkButtonEnabledStateQuietly(false);
			return;
		}

		validateFunctionCombos();

	}

	/**
	 * Empty text skips parsing and counts as valid. Otherwise Double.parseDouble decides: "1e3"
	 * returns the text and restores dialogMessage, while "abc" shows a warning, disables OK and
	 * returns null.
	 */
	private String validateThresholdValue(ModifyEvent e) {
		String retString = ((Text) e.getSource()).getText();
		if (!retString.equals("")) {
			try {
				Double.parseDouble(retString);
			} catch (Exception ex) {
				setMessage("Please enter a valid number. ", IMessageProvider.WARNING);
				setOkButtonEnabledStateQuietly(false);
				return null;
			}
		}
		setMessage(dialogMessage);
		setOkButtonEnabledStateQuietly(true);
		return retString;
	}

	/**
	 * Fails on a null config, a null data list or an empty one. On success it clears the message
	 * and resets the title, which later checks may overwrite.
	 */
	private boolean validateTransactionConfig() {
		if (transactionConfig == null || transactionConfig.getTransactionDataConfigs() == null || transactionConfig.getTransactionDataConfigs().isEmpty()) {
			setMessage("Please select filters, evaluations, ...", IMessageProvider.WARNING);
			setOkButtonEnabledStateQuietly(false);
			return false;
		}

		setMessage("");
		setTitle("Configure Business Transaction.");
		setOkButtonEnabledStateQuietly(true);

		return true;
	}

	/**
	 * Counts rows in all three tables by the text of column 0, which
	 * refreshTransactionsTableDetails fills with the function name. Two evaluations fail at once,
	 * no evaluation with two or more filters fails, and an evaluation with neither filter nor
	 * group fails. For example, one evaluate and two group rows pass, and zero evaluate with two
	 * filter rows fails.
	 */
	private boolean validateFunctionCombos() {
		String selectionToCheck;
		int countEvaluation = 0;
		int countFilter = 0;
		int countGroup = 0;
		for (int idx = 0; idx < TRANSACTION_DATA_LENGTH; idx++) {
			for (TableItem item : transactionsTable[idx].getTable().getItems()) {
				selectionToCheck = item.getText();
				if (selectionToCheck.equals(FunctionType.evaluate.toString())) {
					countEvaluation++;
					if (countEvaluation > 1) {
						setMessage("Please select only one evaluation function per Transaction. ", IMessageProvider.WARNING);
						setOkButtonEnabledStateQuietly(false);
						return false;
					}
				} else if (selectionToCheck.equals(FunctionType.filter.toString())) {
					countFilter++;
				} else if (selectionToCheck.equals(FunctionType.group.toString())) {
					countGroup++;
				}
			}
		}

		if (countEvaluation == 0 && countFilter > 1) {
			setMessage("Please do not define more than one filter function without evaluation function", IMessageProvider.WARNING);
			setOkButtonEnabledStateQuietly(false);
			return false;
		}
		if (countEvaluation != 0 && countGroup == 0 && countFilter == 0) {
			setMessage("At least one filter or group function is required in a Business Transaction", IMessageProvider.WARNING);
			setOkButtonEnabledStateQuietly(false);
			return false;
		}
		setMessage(dialogMessage);
		setOkButtonEnabledStateQuietly(true);
		return true;
	}

	/**
	 * Validation already runs while the content is built, before the button bar exists. While
	 * okButton is null the call does nothing, and createButtonsForButtonBar reruns validation once
	 * it is set.
	 */
	public void setOkButtonEnabledStateQuietly(boolean enabled) {
		if (okButton != null) {
			enableOkButton(enabled);
		}
	}

	/**
	 * The transaction tab is built first because createMeasureContent refreshes the three tables
	 * and enables their actions, and those tables and actions only exist after
	 * createTransactionContent.
	 */
	protected void initContent(final Composite parent) {
		final Composite topComposite = parent;

		getShell().setMinimumSize(TRANSACTION_DIALOG_WIDTH, TRANSACTION_DIALOG_HEIGHT);

		final Composite btmComposite = UiUtils.createComposite(topComposite, SWT.NULL, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		final Group btmGroup = new Group(btmComposite, SWT.SHADOW_ETCHED_IN);
		btmGroup.setText("Business Transaction");
		GridLayout glayout = new org.eclipse.swt.layout.GridLayout(2, false);
		glayout.marginHeight = 4;
		glayout.marginWidth = 4;
		glayout.verticalSpacing = 4;
		glayout.horizontalSpacing = 4;
		btmGroup.setLayout(glayout);
		btmGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		tabFolder = new TabFolder(btmGroup, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Chooses the hint by comparing tab text, so renaming either tab label below also requires
		// changing these strings.
		tabFolder.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				TabItem selectedItem = (TabItem) event.item;
				if (selectedItem.getText().equals("Transaction Definition")) {
					setHintBoxText("Configure Business Transaction by defining filters, groups and evaluation measures.");
				} else if (selectedItem.getText().equals("Measure Definition")) {
					setHintBoxText("Configure the measure representing the Business Transaction for charting.");
				}
			}
		});

		tabItemTransaction = new TabItem(tabFolder, SWT.NULL);
		tabItemTransaction.setText("Transaction Definition");
		Composite transactionComposite = createTransactionContent(tabFolder);
		tabItemTransaction.setControl(transactionComposite);

		tabItemMeasure = new TabItem(tabFolder, SWT.NULL);
		tabItemMeasure.setText("Measure Definition");
		Composite measureComposite = createMeasureContent(tabFolder);
		tabItemMeasure.setControl(measureComposite);

		setMessage(dialogMessage);
		setHintBoxText("Configure Business Transaction.");
	}

	private Composite createTransactionContent(Composite parent) {
		GridData data = null;

		Composite content = UiUtils.createComposite(parent, SWT.NULL, 1, 4, 4, 4, 0, GridData.FILL_BOTH);

		//
		// General
		//
		Group groupGeneral = new Group(content, SWT.SHADOW_ETCHED_IN);
		groupGeneral.setText("General");
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		groupGeneral.setLayout(layout);
		groupGeneral.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// name
		Label transactionNameLabel = new Label(groupGeneral, SWT.NONE);
		transactionNameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		transactionNameLabel.setText("Name:");
		
		Composite textContent = UiUtils.createComposite(groupGeneral, SWT.NULL, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);
		
		transactionNameTextField = new Text(textContent, SWT.BORDER | SWT.SINGLE);

		// A new transaction has no key id yet, so the field starts empty and origName stays null,
		// which only matters in EDIT mode.
		if (transactionConfigReference.getKeyId() != null) {
			transactionNameTextField.setText(transactionConfigReference.getKeyId());
			origName = transactionConfigReference.getKeyId();
		}

		// Kept in a local variable so the rename runnable can detach it while it writes the
		// renamed key back into the field.
		ModifyListener modifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validateAllComponents();
			}
		};
		
		transactionNameTextField.addModifyListener(modifyListener);
		transactionNameTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the name for this Business Transaction."));

		data = new GridData(GridData.FILL_HORIZONTAL);
		transactionNameTextField.setLayoutData(data);
		// A registered reference cannot be renamed by typing; the rename button added below is the
		// only way to change its key.
		transactionNameTextField.setEnabled(!transactionConfigReference.isRegistered());
		
		// The rename button needs a server communication manager and the application config, and
		// it is offered only in EDIT mode.
		if (dialogMode == DialogMode.EDIT && communicationManager != null && communicationManager instanceof ServerCommunicationManager && applicationConfig != null) {
			SystemProfilePreferencesDialog.addRenameButton(textContent, transactionConfigReference, new Runnable() {
				
				@Override
				public void run() {

					// Collects every key id in the application config, this transaction's own key
					// included, and hands the set to the rename dialog.
					Set<String> existingTransactionKeyIds = new HashSet<String>();
					
					TransactionConfigContainer transactionConfigs = applicationConfig.getTransactionConfigs();
					for (TransactionConfigReference transactionConfigReference : transactionConfigs) {
						existingTransactionKeyIds.add(transactionConfigReference.getKeyId());
					}
					
					RenameReferenceObjectDialog.openContent(getShell(), (ServerCommunicationManager) communicationManager, applicationConfig, transactionConfigReference, existingTransactionKeyIds);
					// Detaching the listener keeps this setText from running
					// validateAllComponents, which would otherwise write the field text back into
					// the key id during the programmatic update.
					transactionNameTextField.removeModifyListener(modifyListener);
					transactionNameTextField.setText(transactionConfigReference.getKeyId());
					transactionNameTextField.addModifyListener(modifyListener);
				}
			});
		}


		// description
		Label descLabel;
		Text descTextField;
		descLabel = new Label(groupGeneral, SWT.NONE);
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		descLabel.setText("Description:");
		descTextField = new Text(groupGeneral, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		if (transactionConfig.getDescription() != null) {
			descTextField.setText(transactionConfig.getDescription());
		}
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 40;
		descTextField.setLayoutData(data);
		// Writes the description into the config on every keystroke with no validation, so any
		// text, including empty, is kept.
		descTextField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				transactionConfig.setDescription(descTextField.getText());
			}
		});
		descTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the description for this Business Transaction."));

		//
		// Transactions (Filters/Evaluations)
		//
		groupData = new Group(content, SWT.SHADOW_ETCHED_IN);
		groupData.setText("Verification");
		
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		groupData.setLayout(layout);
		groupData.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Sections are built in slot order, which puts evaluation first, then filter, then group.
		for (int transactionDataIdx = 0; transactionDataIdx < TRANSACTION_DATA_LENGTH; transactionDataIdx++) {
			manageTransactionData(groupData, transactionDataIdx);
		}

		return content;
	}

	/**
	 * Builds the thresholds grid, the color chooser and the unit and rate combos, all bound to
	 * transactionMeasure. The six-column grid holds a header row of spacer, severe header, spacer
	 * spanning two columns, warning header and spacer, then two rows of label, text and unit label
	 * twice.
	 */
	private Composite createMeasureContent(Composite parent) {
		Label label;
		String value = null;
		double dValue = 0;
		GridData data = null;

		Composite content = UiUtils.createComposite(parent, SWT.NULL, 1, 4, 4, 4, 0, GridData.FILL_BOTH);

		//
		// THRESHOLDS
		//
		Group thresholdsGroup = new Group(content, SWT.NULL);
		thresholdsGroup.setLayout(UiUtils.createDefaultGridLayout());
		thresholdsGroup.setText("Thresholds");
		data = new GridData(GridData.FILL_HORIZONTAL);
		thresholdsGroup.setLayoutData(data);

		Composite compThresholdValues = new Composite(thresholdsGroup, SWT.NULL);
		compThresholdValues.setLayout(new GridLayout(6, false));
		compThresholdValues.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite spacer1 = UiUtils.createComposite(compThresholdValues, SWT.NULL, 1, 0, 0, 0, 0, GridData.HORIZONTAL_ALIGN_CENTER);
		GridData spacer1GridData = (GridData) spacer1.getLayoutData();
		spacer1GridData.heightHint = 0;
		spacer1GridData.widthHint = 0;

		Composite severeComposite = UiUtils.createComposite(compThresholdValues, SWT.NULL, 2, 0, 0, 4, 4, GridData.HORIZONTAL_ALIGN_CENTER);
		
		Composite spacer2 = UiUtils.createComposite(compThresholdValues, SWT.NULL, 1, 0, 0, 0, 0, GridData.HORIZONTAL_ALIGN_CENTER);
		GridData spacer2GridData = (GridData) spacer2.getLayoutData();
		spacer2GridData.horizontalSpan = 2;
		spacer2GridData.heightHint = 0;
		spacer2GridData.widthHint = 0;
		
		Composite warningComposite = UiUtils.createComposite(compThresholdValues, SWT.NULL, 2, 0, 0, 4, 4, GridData.HORIZONTAL_ALIGN_CENTER);
		
		Composite spacer3 = UiUtils.createComposite(compThresholdValues, SWT.NULL, 1, 0, 0, 0, 0, GridData.HORIZONTAL_ALIGN_CENTER);
		GridData spacer3GridData = (GridData) spacer3.getLayoutData();
		spacer3GridData.heightHint = 0;
		spacer3GridData.widthHint = 0;
		
		label = new Label(severeComposite, SWT.NONE);
		label.setImage(ImageManager.instance().getImage("incident_severe.png"));
		label = new Label(severeComposite, SWT.NONE);
		label.setText(" Severe");

		label = new Label(warningComposite, SWT.NONE);
		label.setImage(ImageManager.instance().getImage("incident_warning.png"));
		label = new Label(warningComposite, SWT.NONE);
		label.setText(" Warning");

		// UPPER THRESHOLDS
		label = new Label(compThresholdValues, SWT.NONE);
		label.setText("Upper:");
		upperSevereText = new Text(compThresholdValues, SWT.BORDER | SWT.SINGLE);
		// The stored value is converted into the display unit before formatting, and an undefined
		// threshold is shown as an empty field rather than a number.
		dValue = valuePersistence2Display(transactionMeasure, transactionMeasure.getThresholdUpperSevere());
		value = Thresholds.isThresholdUndef(transactionMeasure.getThresholdUpperSevere()) ? "" : formatUnitDependent(transactionMetric, dValue);
		upperSevereText.setText(value);
		upperSevereText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				try {
					// Empty text stores NaN, and parsed text is converted back from the display
					// unit before it is stored in the measure and mirrored into the config. A
					// parse failure keeps the earlier stored value and only clears the validity
					// flag.
					transactionMeasure.setThresholdUpperSevere(upperSevereText.getText().length() == 0 ? Double.NaN : valueDisplay2Persistence(transactionMeasure, Double.parseDouble(upperSevereText.getText())));
					transactionConfig.setUpperSevereThreshold(transactionMeasure.getThresholdUpperSevere());
					isThresholdUpperSevereValid = true;
				} catch (NumberFormatException ex) {
					isThresholdUpperSevereValid = false;
				}
				validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = THRESHOLD_TEXTBOX_WIDTH;
		upperSevereText.setLayoutData(data);
		upperSevereText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If the inserted value is greater than or equal to the measurement a upper severe threshold is thrown."));
		upperSevereUnitLabel = new Label(compThresholdValues, SWT.NONE);
		upperSevereUnitLabel.setText(transactionMeasure.getDisplayUnit().toString());
		label = new Label(compThresholdValues, SWT.NONE);
		label.setText("    Upper:");
		upperWarningText = new Text(compThresholdValues, SWT.BORDER | SWT.SINGLE);
		dValue = valuePersistence2Display(transactionMeasure, transactionMeasure.getThresholdUpperWarning());
		value = Thresholds.isThresholdUndef(transactionMeasure.getThresholdUpperWarning()) ? "" : formatUnitDependent(transactionMetric, dValue);
		upperWarningText.setText(value);
		upperWarningText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				try {
					transactionMeasure.setThresholdUpperWarning(upperWarningText.getText().length() == 0 ? Double.NaN : valueDisplay2Persistence(transactionMeasure, Double.parseDouble(upperWarningText.getText())));
					transactionConfig.setUpperWarningThreshold(transactionMeasure.getThresholdUpperWarning());
					isThresholdUpperWarningValid = true;
				} catch (NumberFormatException ex) {
					isThresholdUpperWarningValid = false;
				}
				validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = THRESHOLD_TEXTBOX_WIDTH;
		upperWarningText.setLayoutData(data);
		upperWarningText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If the inserted value is greater than or equal to the measurement a upper warning threshold is thrown."));
		upperWarningUnitLabel = new Label(compThresholdValues, SWT.NONE);
		upperWarningUnitLabel.setText(transactionMeasure.getDisplayUnit().toString());

		// LOWER THRESHOLDS
		label = new Label(compThresholdValues, SWT.NONE);
		label.setText("Lower:");
		lowerSevereText = new Text(compThresholdValues, SWT.BORDER | SWT.SINGLE);
		dValue = valuePersistence2Display(transactionMeasure, transactionMeasure.getThresholdLowerSevere());
		value = Thresholds.isThresholdUndef(transactionMeasure.getThresholdLowerSevere()) ? "" : formatUnitDependent(transactionMetric, dValue);
		lowerSevereText.setText(value);
		lowerSevereText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				try {
					transactionMeasure.setThresholdLowerSevere(lowerSevereText.getText().length() == 0 ? Double.NaN : valueDisplay2Persistence(transactionMeasure, Double.parseDouble(lowerSevereText.getText())));
					transactionConfig.setLowerSevereThreshold(transactionMeasure.getThresholdLowerSevere());
					isThresholdLowerSevereValid = true;
				} catch (NumberFormatException ex) {
					isThresholdLowerSevereValid = false;
				}
				validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = THRESHOLD_TEXTBOX_WIDTH;
		lowerSevereText.setLayoutData(data);
		lowerSevereText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If the inserted value is lower than or equal to the measurement a lower severe threshold is thrown."));
		lowerSevereUnitLabel = new Label(compThresholdValues, SWT.NONE);
		lowerSevereUnitLabel.setText(transactionMeasure.getDisplayUnit().toString());
		label = new Label(compThresholdValues, SWT.NONE);
		label.setText("    Lower:");
		lowerWarningText = new Text(compThresholdValues, SWT.BORDER | SWT.SINGLE);
		dValue = valuePersistence2Display(transactionMeasure, transactionMeasure.getThresholdLowerWarning());
		value = Thresholds.isThresholdUndef(transactionMeasure.getThresholdLowerWarning()) ? "" : formatUnitDependent(transactionMetric, dValue);
		lowerWarningText.setText(value);
		lowerWarningText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				try {
					transactionMeasure.setThresholdLowerWarning(lowerWarningText.getText().length() == 0 ? Double.NaN : valueDisplay2Persistence(transactionMeasure, Double.parseDouble(lowerWarningText.getText())));
					transactionConfig.setLowerWarningThreshold(transactionMeasure.getThresholdLowerWarning());
					isThresholdLowerWarningValid = true;
				} catch (NumberFormatException ex) {
					isThresholdLowerWarningValid = false;
				}
				validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = THRESHOLD_TEXTBOX_WIDTH;
		lowerWarningText.setLayoutData(data);
		lowerWarningText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("If the inserted value is lower than or equal to the measurement a lower warning threshold is thrown."));
		lowerWarningUnitLabel = new Label(compThresholdValues, SWT.NONE);
		lowerWarningUnitLabel.setText(transactionMeasure.getDisplayUnit().toString());

		// Runs once all four text fields and unit labels exist, since it rewrites every one of
		// them.
		refreshThresholds(transactionMeasure);

		// Refreshes each table's row editors and the enabled state of its actions now that both
		// tabs have been built.
		for (int transactionDataIdx = 0; transactionDataIdx < TRANSACTION_DATA_LENGTH; transactionDataIdx++) {
			refreshTransactionsTableDetails(transactionDataIdx);
			enableTransactionActions(transactionDataIdx);
		}

		//
		// Display defaults
		//
		Group displayGroup = new Group(content, SWT.NULL);
		displayGroup.setText("Display Defaults");
		displayGroup.setLayout(new GridLayout(1, false));
		displayGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite optionsContent = UiUtils.createComposite(displayGroup, SWT.NULL, 3, 0, 0, 0, 4, GridData.FILL_HORIZONTAL);

		// Color
		Group colorGroup = new Group(optionsContent, SWT.NULL);
		colorGroup.setText("Color");
		colorGroup.setLayout(new GridLayout(1, false));
		colorGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Starts the chooser from the measure's stored color, and colorChanged writes every later
		// pick back into the same measure.
		colorChooser = new ColorChooser(new RGB(transactionMeasure.getRgbColor().getRed(), transactionMeasure.getRgbColor().getGreen(), transactionMeasure.getRgbColor().getBlue()), colorGroup);
		colorChooser.addColorChangeListener(this);
		colorChooser.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Choose the default measure color."));

		// This width hint is used by the unit combo below; the rate combo gets its own.
		data = new GridData(SWT.BEGINNING);
		data.widthHint = 80;

		// Unit
		Group unitGroup = new Group(optionsContent, SWT.NULL);
		unitGroup.setText("Unit");
		unitGroup.setLayout(new GridLayout(2, false));
		unitGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label dpUnitLabel = new Label(unitGroup, SWT.NONE);
		dpUnitLabel.setText("Unit");

		dpUnitCombo = new ComboComponent(unitGroup, SWT.NONE, false);
		dpUnitCombo.getComboComponent().setLayoutData(data);
		Unit unit = transactionMetric.getUnit();
		Unit displayUnit = transactionMeasure.getDisplayUnit();
		// Fills the combo with the display units that fit the metric's unit and then refreshes the
		// thresholds to match.
		updateDpUnitCombo(unit, displayUnit);
		dpUnitCombo.getComboComponent().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter Display Unit for this measure"));
		// Changing the display unit rewrites the threshold fields in the new unit. Those setText
		// calls fire the threshold listeners, which convert the shown values back and store them
		// again.
		dpUnitCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				transactionMeasure.setDisplayUnit(dpUnitCombo.getSelection());
				refreshThresholds(transactionMeasure);
			}
		});

		// Period
		Group periodGroup = new Group(optionsContent, SWT.NULL);
		periodGroup.setText("Rate");
		periodGroup.setLayout(new GridLayout(2, false));
		periodGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label dpPeriodLabel = new Label(periodGroup, SWT.NONE);
		dpPeriodLabel.setText("Rate");

		dpRateCombo = new ComboComponent(periodGroup, SWT.READ_ONLY, false);

		data = new GridData(SWT.BEGINNING);
		data.widthHint = 70;

		dpRateCombo.getComboComponent().setLayoutData(data);

		Rate period = transactionMeasure.getRate();

		// Lists every Rate value, but the combo is enabled only when isRateEnabled allows it.
		for (Rate curRate : Rate.values()) {
			dpRateCombo.addItem(curRate, curRate.stringify());
		}

		dpRateCombo.applyItemSet();
		dpRateCombo.setSelection(period);
		dpRateCombo.setEnabled(isRateEnabled());
		dpRateCombo.getComboComponent().addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter Display Rate for this measure"));
		dpRateCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				transactionMeasure.setRate(dpRateCombo.getSelection());
			}
		});

		return content;
	}

	/**
	 * False when there is no evaluate entry, when its measure has no metric, or when that metric's
	 * rate support is anything other than all.
	 */
	private boolean isRateEnabled() {
		Measure<?> evaluationMeasure = getEvaluationMeasure();

		return evaluationMeasure != null && evaluationMeasure.getMetric() != null
				&& evaluationMeasure.getMetric().getRateSupport() == RateSupport.all;
	}

	/**
	 * Builds one collapsible section per slot: a table with four columns, its selection,
	 * double-click, key and context-menu listeners, and its button bar. Captions and visible
	 * columns depend on the slot.
	 */
	private void manageTransactionData(Composite content, final int idx) {
		String verificationCaption = "Transaction Data";
		String sectionCaption = "";
		switch (idx) {
			case TRANSACTION_DATA_EVALUATE_IDX:
				verificationCaption = "Evaluation";
				sectionCaption = "Evaluation Criterion";
				break;
			case TRANSACTION_DATA_FILTER_IDX:
				verificationCaption = "Filter";
				sectionCaption = "Filter Criteria";
				break;
			case TRANSACTION_DATA_GROUP_IDX:
				verificationCaption = "Group";
				sectionCaption = "Grouping Criteria";
				break;
		}
		
		Section section = new Section(content, Section.EXPANDED | Section.TWISTIE);
		section.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		section.setText(sectionCaption);
		section.setBackground(null);
		
		Composite dataComposite = UiUtils.createComposite(section, SWT.NULL, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
		dataComposite.setBackground(null);
		section.setClient(dataComposite);
		
		transactionsTable[idx] = new TableViewer(dataComposite, SWT.SINGLE
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		transactionsTable[idx]
				.setContentProvider(new TransactionTableContentProvider(idx));
		transactionsTable[idx].setLabelProvider(new TransactionTableLabelProvider());
		transactionsTable[idx].addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// nothing to do without a selection
				if (((TableViewer) event.getSource()).getTable().getSelection() == null) {
					return;
				}

				if (((StructuredSelection) event.getSelection()) == null) {
					return;
				}
				try {
					// Selecting a row in any table overwrites the shared selection, so a later
					// edit or delete in another table acts on whichever row was selected last.
					selectedTransactionDataConfig = (TransactionDataConfig) ((StructuredSelection) event.getSelection()).getFirstElement();
					if (selectedTransactionDataConfig != null) {
						Measure measure = (Measure) selectedTransactionDataConfig.getMeasure();
						if (measure != null) {
							contextHelp.setText(measure.getDisplayDescription());
						}
					}
				} catch (Exception e) {
					// the context help is optional
				}
				// Only this table's actions are re-enabled here, from the shared selection.
				enableTransactionActions(idx);
			}
		});
		transactionsTable[idx].addDoubleClickListener(new IDoubleClickListener() {

			// The edit action is enabled only while a row is selected, so double-clicking empty
			// table space does nothing.
			public void doubleClick(DoubleClickEvent event) {
				if (editTransactionDataAction[idx].isEnabled()) {
					editTransactionDataAction[idx].run();
				}
			}
		});

		transactionsTable[idx].getTable().setHeaderVisible(true);
		transactionsTable[idx].getTable().setLinesVisible(true);
		TableColumn col = null;
		// columns
		// function column
		col = new TableColumn(transactionsTable[idx].getTable(), SWT.LEFT);
		col.setText("Function");
		col.setWidth(0); // this is indeed the column with the Function type,
			// but we need it included for data handling, yet we also
			// need it not be visible

		col.setResizable(false);

		// verification column
		col = new TableColumn(transactionsTable[idx].getTable(), SWT.LEFT);
		// Column 1 shows the measure key supplied by the label provider, under a caption that
		// depends on the slot.
		col.setText(verificationCaption);
		col.setWidth(400);
		// aggregation column
		col = new TableColumn(transactionsTable[idx].getTable(), SWT.LEFT);
		col.setText("Aggregate");
		if (idx == TRANSACTION_DATA_GROUP_IDX) {
			col.setWidth(0); // group does not need aggregation
			col.setResizable(false);
		} else {
			col.setWidth(100);
			col.setResizable(true);
		}
		// concat column
		col = new TableColumn(transactionsTable[idx].getTable(), SWT.LEFT);
		col.setText("Logic");
		if (idx != TRANSACTION_DATA_FILTER_IDX) {
			// we need the column visible only for 'filter'
			col.setWidth(0);
			col.setResizable(false);
		} else {
			col.setWidth(100);
			col.setResizable(true);
		}

		// The evaluation table takes no extra vertical space, while the filter and group tables
		// grow to fill their sections.
		transactionsTable[idx].setInput(transactionConfig.getTransactionDataConfigs());
		if (idx == TRANSACTION_DATA_EVALUATE_IDX) {
			transactionsTable[idx].getTable().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		} else {
			transactionsTable[idx].getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		
		// keystrokes
		transactionsTable[idx].getTable().addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// MOD1+E edits and DEL deletes, except in the evaluation table, which has no delete
				// action. Ctrl+arrow reorders, and only in the group table, the only one with move
				// actions.
				if (e.stateMask == SWT.MOD1 && e.keyCode == 'e') {
					editTransactionDataAction[idx].run();
				} else if (e.keyCode == SWT.DEL && idx != TRANSACTION_DATA_EVALUATE_IDX) {
					deleteTransactionDataAction[idx].run();
				} else if (idx == TRANSACTION_DATA_GROUP_IDX && e.stateMask == SWT.CTRL) {
					if (e.keyCode == SWT.ARROW_DOWN) {
						moveDownAction.run();
					} else if (e.keyCode == SWT.ARROW_UP) {
						moveUpAction.run();
					}
				}
			}
		});

		// Must run before the menu is assembled, because it creates the action objects the menu
		// adds.
		createTransactionButtons(dataComposite, idx);

		//right-click context menu
		MenuManager menuConditionManager = new MenuManager();

		menuConditionManager.add(new Separator());
		menuConditionManager.add(addTransactionDataAction[idx]);
		menuConditionManager.add(editTransactionDataAction[idx]);
		// Delete appears only for group and filter, because the evaluation slot never gets a
		// delete action and its array entry stays null.
		if (idx == TRANSACTION_DATA_GROUP_IDX || idx == TRANSACTION_DATA_FILTER_IDX) {
			menuConditionManager.add(deleteTransactionDataAction[idx]);
		}
		menuConditionManager.add(new Separator());
		if (idx == TRANSACTION_DATA_GROUP_IDX) {
			menuConditionManager.add(new Separator());
			menuConditionManager.add(moveUpAction);
			menuConditionManager.add(moveDownAction);
			menuConditionManager.add(new Separator());
		}

		// Builds a fresh menu control from the manager on each right mouse release.
		transactionsTable[idx].getTable().addMouseListener(new MouseAdapter() {

			public void mouseUp(MouseEvent mouseEvent) {
				if (mouseEvent.button != 3) {
					return;
				}

				menuConditionManager.createContextMenu(transactionsTable[idx].getControl()).setVisible(true);
			}
		});
	}

	/**
	 * Rebuilds the in-cell combos for every row of one table. Old editors are removed first,
	 * because each call creates new ones and they would otherwise pile up. Column 0 gets the
	 * function name, which validateFunctionCombos counts, so validation runs again at the end.
	 */
	private void refreshTransactionsTableDetails(int idx) {
		UiUtils.removeCellEditors(transactionsTable[idx].getTable());

		boolean isEvaluation = false;

		int curIdx = -1;
		int lastIdx = transactionsTable[idx].getTable().getItemCount() - 1;

		for (TableItem item : transactionsTable[idx].getTable().getItems()) {
			curIdx++;
			TransactionDataConfig config = (TransactionDataConfig) item.getData();
			if (!isEvaluation) {
				if (config.getFunction() == FunctionType.evaluate) {
					isEvaluation = true;
				}
			}

			item.setText(config.getFunction().toString());

			// only for non group tables we will need the aggregation and
			// "and/or"
			if (idx != TRANSACTION_DATA_GROUP_IDX) {
				// aggregation setup
				TableEditor aggregationEditor = new TableEditor(transactionsTable[idx].getTable());
				final CCombo aggregationCombo = new CCombo(transactionsTable[idx].getTable(), SWT.DROP_DOWN | SWT.READ_ONLY);

				fillAggregationCombo(aggregationCombo, config);

				aggregationCombo.pack();
				Point queryRowsSize = aggregationCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				aggregationEditor.minimumHeight = queryRowsSize.y - 4;
				aggregationEditor.minimumWidth = queryRowsSize.x;
				aggregationEditor.horizontalAlignment = SWT.LEFT;
				aggregationEditor.grabHorizontal = true;
				aggregationEditor.setEditor(aggregationCombo, item, 2);

				// The row's config is stored on the combo, and the selection listener reads it
				// back from there.
				aggregationCombo.setData(config);
				aggregationCombo.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						CCombo combo = (CCombo) e.getSource();
						TransactionDataConfig config = (TransactionDataConfig) combo.getData();
						setAggregationComboSelection(config, combo.getSelectionIndex(), combo);
					}
				});
				aggregationCombo.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils.merge("Select the aggregation type for the measurements per {0} (count, avg, sum, max, min, last).", new Object[] {
					"PurePath"
				})));
				// Preselects the entry whose text matches the row's current aggregation.
				aggregationCombo.select(getAggregationComboSelection(config, aggregationCombo));
				aggregationCombo.setBackground(transactionsTable[idx].getTable().getBackground());
				aggregationCombo.setVisible(true);
				
				// and/or setup - only for filter
				if (idx == TRANSACTION_DATA_FILTER_IDX) {
					TableEditor concatEditor = new TableEditor(transactionsTable[idx].getTable());
					final CCombo concatCombo = new CCombo(transactionsTable[idx].getTable(), SWT.DROP_DOWN | SWT.READ_ONLY);
					concatCombo.setItems(CONCAT_OPTIONS_LIST);
					concatCombo.pack();
					queryRowsSize = concatCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					concatEditor.minimumHeight = queryRowsSize.y - 4;
					concatEditor.minimumWidth = queryRowsSize.x;
					concatEditor.horizontalAlignment = SWT.LEFT;
					concatEditor.grabHorizontal = true;
					concatEditor.setEditor(concatCombo, item, 3);

					concatCombo.setData(config);
					concatCombo.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							CCombo combo = (CCombo) e.getSource();
							TransactionDataConfig config = (TransactionDataConfig) combo.getData();
							setConcatComboSelection(config, combo.getSelectionIndex());
						}
					});
					concatCombo.select(getConcatComboSelection(config));
					concatCombo.setBackground(transactionsTable[idx].getTable().getBackground());
					// A logic operator only links a filter row to the one after it, so the last
					// row hides its combo. With three filter rows, rows 0 and 1 show it and row 2
					// does not.
					concatCombo.setVisible(curIdx != lastIdx);
				}
			}
		}
		validateAllComponents();
	}

	/**
	 * Chooses which aggregations a row may offer. With no config or measure, or when the measure
	 * matches 31, the full list is used. Otherwise each matching flag adds the option paired with
	 * it here, in the order count, avg, sum, max, min, and last is always appended. A measure
	 * matching only 1 and 8 offers avg, sum and last.
	 */
	private void fillAggregationCombo(final CCombo aggregationCombo, TransactionDataConfig config) {
		if (config == null || config.getMeasure() == null) {
			aggregationCombo.setItems(AGGREGATION_OPTIONS_LIST);
		} else {
			Measure<?> measure = (Measure<?>) config.getMeasure();
			if (measure.isDisplayAggrMatch(31)) {
				aggregationCombo.setItems(AGGREGATION_OPTIONS_LIST);
			} else {
				aggregationCombo.removeAll();
				if (measure.isDisplayAggrMatch(16)) {
					aggregationCombo.add(AggregatorType.count.toString());
				}
				if (measure.isDisplayAggrMatch(1)) {
					aggregationCombo.add(AggregatorType.avg.toString());
				}
				if (measure.isDisplayAggrMatch(8)) {
					aggregationCombo.add(AggregatorType.sum.toString());
				}
				if (measure.isDisplayAggrMatch(2)) {
					aggregationCombo.add(AggregatorType.max.toString());
				}
				if (measure.isDisplayAggrMatch(4)) {
					aggregationCombo.add(AggregatorType.min.toString());
				}
				aggregationCombo.add(AggregatorType.last.toString());
			}
		}
	}

	/**
	 * Starts from an empty config. If the first subscribed measure keyed "PurePaths" / "PurePath
	 * Duration" exists, an evaluate entry averaging it is added first. The dialog edits this new
	 * reference directly, and the method returns it only on OK with a non-empty key, which
	 * validation wrote from the name field.
	 */
	public static TransactionConfigReference openAddTransaction(
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroups,
			ApplicationProfileConfig profileConfig,
			Collection<MeasureReference<?>> defaultMeasures,
			Collection<AbstractNodeAttachment> nodeAttachments,
			boolean provideNewMeasure, boolean isRealtime) {

		String dialogTitle = "Business Transaction Editor";
		String dialogMessage = "Add a new Transaction";

		TransactionConfig transactionConfig = new TransactionConfig();

		TransactionDataConfig defDataConfig = null;
		for (MeasureReferenceInterface<?> measureReference : applicationConfig.getMeasureSubscription()) {
			if (measureReference.getMetricGroupKeyId().equals("PurePaths")
					&& measureReference.getMetricKeyId().equals("PurePath Duration")) {
				defDataConfig = new TransactionDataConfig();
				defDataConfig.setAggregation(AggregatorType.avg);
				defDataConfig.setFunction(FunctionType.evaluate);
				defDataConfig.setMeasureReference(measureReference);
				break;
			}
		}

		// Without such a subscription the list starts empty, and OK stays disabled until entries
		// are added.
		if (defDataConfig != null) {
			transactionConfig.getTransactionDataConfigs().add(defDataConfig);
		}

		TransactionConfigReference transactionConfigReference = new TransactionConfigReference(transactionConfig);

		TransactionEditDialog dialog = new TransactionEditDialog(dialogTitle, dialogMessage, transactionConfigReference, communicationManager,
				systemProfilePreferencesSet,
				applicationConfig, availableMetricGroups, agentGroups, profileConfig, DialogMode.ADD, defaultMeasures,
				nodeAttachments, provideNewMeasure, isRealtime);
		int retCode = dialog.open();

		if (retCode != Window.OK) {
			return null;
		}

		if ((transactionConfigReference.getKeyId() == null) || (transactionConfigReference.getKeyId().length() == 0)) {
			return null;
		}

		return transactionConfigReference;
	}

	/**
	 * On OK the clone's data object and key are committed into the caller's reference, which is
	 * returned. On cancel it returns null and the caller's reference is left untouched.
	 */
	public static TransactionConfigReference openEditTransaction(
			TransactionConfigReference transactionConfigReference,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			ApplicationConfig applicationConfig,
			Collection<MetricGroupReference> availableMetricGroups,
			Collection<AgentGroupReference> agentGroups,
			ApplicationProfileConfig profileConfig, boolean isRealtime) {

		// Work on a clean copy
		TransactionConfigReference clone = transactionConfigReference.clone();

		String dialogTitle = "Business Transaction Editor";
		String dialogMessage = "Edit existing Transaction";
		TransactionEditDialog dialog = new TransactionEditDialog(dialogTitle, dialogMessage, clone, communicationManager,
				systemProfilePreferencesSet,
				applicationConfig, availableMetricGroups, agentGroups, profileConfig, DialogMode.EDIT, null, null, false, isRealtime);

		int retCode = dialog.open();

		if (retCode != Window.OK) {
			return null;
		}

		transactionConfigReference.commitNewDataObject(clone.getDataObjectReadOnly());
		transactionConfigReference.setKeyId(clone.getKeyId());

		return transactionConfigReference;
	}

	/**
	 * Ignores its input argument and reads the config's current list on each refresh. This lets
	 * the table pick up the new list that setElements installs. It returns null when the list is
	 * null.
	 */
	private class TransactionTableContentProvider implements
			IStructuredContentProvider {

		int idx;

		public TransactionTableContentProvider(int idx) {
			this.idx = idx;
		}

		public Object[] getElements(Object inputElement) {
			if (transactionConfig.getTransactionDataConfigs() == null) {
				return null;
			}
			List<TransactionDataConfig> filtered = new ArrayList<TransactionDataConfig>(0);
			for (TransactionDataConfigInterface configEntry : transactionConfig.getTransactionDataConfigs()) {
				TransactionDataConfig config = (TransactionDataConfig) configEntry;
				switch (idx) {
					case TRANSACTION_DATA_EVALUATE_IDX:
						if (config.getFunction() == FunctionType.evaluate) {
							filtered.add(config);
						}
						break;
					case TRANSACTION_DATA_FILTER_IDX:
						if (config.getFunction() == FunctionType.filter) {
							filtered.add(config);
						}
						break;
					case TRANSACTION_DATA_GROUP_IDX:
						if (config.getFunction() == FunctionType.group) {
							filtered.add(config);
						}
						break;
				}
			}
			return filtered.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class TransactionTableLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public TransactionTableLabelProvider() {
			super();
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Only column 1 gets label text: the key id of the entry's measure reference, or an empty
		 * string when the entry has none.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element == null) {
				return "";
			}
			TransactionDataConfig config = (TransactionDataConfig) element;
			switch (columnIndex) {
				case 0: // Handled by FunctionType, not visible to the user
				case 2: // Handled by Editor, not Label
				case 3: // Handled by Editor, not Label
					break;
				case 1:
					if (config.getMeasureReference() == null) {
						return "";
					} else {
						return config.getMeasureReference().getKeyId();
					}
			}
			return "";
		}

		public Image getImage(Object element) {
			return null;
		}
	}
	
	/**
	 * Button positions must match the action constructors below. Group gets five buttons including
	 * the two move actions, filter gets three, and evaluation gets only select and edit, so its
	 * delete slot stays null.
	 */
	protected void createTransactionButtons(Composite parent, final int idx) {
		Button[] buttons = null;
		if (idx == TRANSACTION_DATA_GROUP_IDX) {
			buttons = UiUtils.createSmallVerticalButtonBar(parent, new String[] {
				"Add...", "Edit...", "Delete", "Higher Priority", "Lower Priority"
			}, TRANSACTION_DIALOG_WIDTH, false);
		} else if (idx == TRANSACTION_DATA_FILTER_IDX) {
			buttons = UiUtils.createSmallVerticalButtonBar(parent, new String[] {
				"Add...", "Edit...", "Delete"
			}, TRANSACTION_DIALOG_WIDTH, false);
		} else if (idx == TRANSACTION_DATA_EVALUATE_IDX) {
			buttons = UiUtils.createSmallVerticalButtonBar(parent, new String[] {
				"Select...", "Edit..."
			}, 768, true);
		}

		if (idx == TRANSACTION_DATA_GROUP_IDX) {
			addTransactionDataAction[idx] = new AddTransactionDataAction(buttons[0], idx, buttons[0].getToolTipText());
			editTransactionDataAction[idx] = new EditTransactionDataAction(buttons[1], idx, buttons[1].getToolTipText());
			deleteTransactionDataAction[idx] = new DeleteTransactionDataAction(buttons[2], idx, buttons[2].getToolTipText());
			moveUpAction = new MoveUpAction(buttons[3], buttons[3].getToolTipText());
			moveDownAction = new MoveDownAction(buttons[4], buttons[4].getToolTipText());
		} else if (idx == TRANSACTION_DATA_FILTER_IDX) {
			addTransactionDataAction[idx] = new AddTransactionDataAction(buttons[0], idx, buttons[0].getToolTipText());
			editTransactionDataAction[idx] = new EditTransactionDataAction(buttons[1], idx, buttons[1].getToolTipText());
			deleteTransactionDataAction[idx] = new DeleteTransactionDataAction(buttons[2], idx, buttons[2].getToolTipText());
		} else if (idx == TRANSACTION_DATA_EVALUATE_IDX) {
			addTransactionDataAction[idx] = new AddTransactionDataAction(buttons[0], idx, buttons[0].getToolTipText());
			buttons[0].setImage(ImageManager.instance().getImage("hotspots.gif"));
			editTransactionDataAction[idx] = new EditTransactionDataAction(buttons[1], idx, buttons[1].getToolTipText());
		}
	}

	/**
	 * Ties one button to this action through the button's data and its selection listener.
	 * setEnabled keeps the button's enabled state in step with the action unless the button is
	 * already disposed. The add, delete and move actions below follow the same pattern.
	 */
	public class EditTransactionDataAction extends Action {
		Button button = null;
		int idx;

		private EditTransactionDataAction(Button button, int idx, String text) {
			super(text);
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("edit.gif"));
			this.setId(getClass().getName());

			this.button = button;
			button.setImage(ImageManager.instance().getImage("edit.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((Action) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			this.idx = idx;
		}

		public void run() {
			editTransactionData(idx);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * run() opens the add dialog for this action's slot and never asks for a new measure.
	 */
	public class AddTransactionDataAction extends Action {
		Button button = null;
		int idx;

		private AddTransactionDataAction(Button button, int idx, String text) {
			super(text);
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif"));
			this.setId(getClass().getName());

			this.button = button;
			button.setImage(ImageManager.instance().getImage("add.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((Action) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			this.idx = idx;
		}

		public void run() {
			addTransactionData(idx, false);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * run() removes whichever row was last selected in any table from the shared list.
	 */
	public class DeleteTransactionDataAction extends Action {
		Button button = null;
		int idx;

		private DeleteTransactionDataAction(Button button, int idx, String text) {
			super(text);
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif"));
			this.setId(getClass().getName());

			this.button = button;
			button.setImage(ImageManager.instance().getImage("delete.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((Action) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			this.idx = idx;
		}

		public void run() {
			deleteTransactionData(idx);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * Edits the measure of the last selected row on a clone. Any return other than -1 or CANCEL
	 * commits the clone's measure into the original reference, copies a changed key, and adds or
	 * replaces the measure in the application config. The table is refreshed even after a cancel.
	 */
	private void editTransactionData(int idx) {
		if (selectedTransactionDataConfig == null) {
			return;
		}

		MeasureReferenceInterface<?> measureReference = selectedTransactionDataConfig.getMeasureReference();
		if (measureReference == null) {
			return;
		}

		// Make clean copy
		MeasureReference<?> measureReferenceClone = (MeasureReference<?>) measureReference.clone();

		MeasurePropertiesDialog measurePropertiesDialog = new MeasurePropertiesDialog(getShell());
		int returnVal = measurePropertiesDialog.openContent(communicationManager, applicationConfig, measureReferenceClone, agentGroups);

		if (returnVal != -1 && returnVal != Window.CANCEL) {
			Measure<?> measureClone = measureReferenceClone.getMeasure();
			if (measureClone != null) {
				measureReference.commitNewDataObjectUntyped(measureClone);
				if (!measureReference.getKeyId().equals(measureReferenceClone.getKeyId())) {
					measureReference.setKeyId(measureReferenceClone.getKeyId());
				}

				selectedTransactionDataConfig.setMeasureReference(measureReference);
				applicationConfig.addOrReplaceMeasure(measureReference);

				// idx == 0 is of type evaluate only, and thus dangerous with
				// more than 1 measure edit should really be ONLY such
				// definition
				if (idx != -1) {
					// For the evaluate slot the edited measure becomes the dialog's result
					// measure. The unit and rate combos are refilled, and updateDpUnitCombo
					// refreshes the threshold fields from it.
					if (idx == 0) {
						transactionMeasure = measureClone;
						transactionMetric = transactionMeasure.getMetric();
						transactionMetricReference = transactionMeasure.getMetricReference();

						updateDpUnitCombo(transactionMetric.getUnit(), transactionMeasure.getDisplayUnit());
						updateRateCombo(transactionMeasure);
					}
				}
			}
		}

		transactionsTable[idx].refresh();
		refreshTransactionsTableDetails(idx);
	}

	/**
	 * Re-evaluates whether rates apply from the current evaluate entry, then selects the measure's
	 * rate.
	 */
	private void updateRateCombo(Measure<?> measure) {
		dpRateCombo.setEnabled(isRateEnabled());
		dpRateCombo.setSelection(measure.getRate());
	}

	/**
	 * Opens the data-entry dialog for the function of this slot and allows charting only for
	 * evaluate. A null result means the user cancelled, and nothing changes.
	 */
	private void addTransactionData(int idx, boolean provideNewMeasure) {
		TransactionDataConfig transactionDataConfig = null;
		boolean isChartable = false;

		if (idx == TRANSACTION_DATA_EVALUATE_IDX) {
			isChartable = true;
		}

		FunctionType function = transactionDataIdx2FunctionType(idx);

		transactionDataConfig = TransactionDataEditDialog.openAddTransactionData(communicationManager, systemProfilePreferencesSet, applicationConfig, availableMetricGroups, agentGroups,
				profileConfig, defaultMeasures, nodeAttachments, provideNewMeasure, isChartable, function, isRealtime);

		if (transactionDataConfig == null) {
			return;
		}

		// we will now check for existence of a measure with "evaluate"
		// operator, as we want to keep it as the first one always as if it is
		// an existing one, if a new addition is of another type, we don't want
		// to add it after that existing one, rather replace this one and put
		// this one to be the first item
		// only evaluate idx == 0 should be replaced on positing in the table of
		// course
		// idxof==-1 means not found, idxof!=-1 means found
		int idxof = -1;
		for (TransactionDataConfigInterface curDataEntry : transactionConfig.getTransactionDataConfigs()) {
			TransactionDataConfig curData = (TransactionDataConfig) curDataEntry;
			if (curData.getFunction() == TransactionDataConfig.FunctionType.evaluate) {
				idxof = transactionConfig.getTransactionDataConfigs().indexOf(curData);
				break;
			}
		}

		// Replaces in place only when adding in the evaluation table and an evaluate entry already
		// exists. With [filter, evaluate, group], a new evaluate replaces index 1, while a new
		// filter is appended at index 3.
		if ((idxof != -1) && (idx == TRANSACTION_DATA_EVALUATE_IDX)) {
			transactionConfig.getTransactionDataConfigs().set(idxof, transactionDataConfig);
			// The new evaluate entry's measure, cloned, becomes the result measure, and the
			// existing result reference is updated to it so okPressed stores the new one.
			transactionMeasure = ((Measure<?>) transactionDataConfig.getMeasure()).clone();
			if (transactionMeasure != null) {
				// keep the evaluate reference up to date
				if (transactionMeasureReference != null) {
					transactionMeasureReference.commitNewDataObjectUntyped(transactionMeasure);
				}
				transactionMetric = transactionMeasure.getMetric();
				transactionMetricReference = transactionMeasure.getMetricReference();

				updateRateCombo(transactionMeasure);
				updateDpUnitCombo(transactionMetric.getUnit(), transactionMeasure.getDisplayUnit());
			}
		} else {
			transactionConfig.getTransactionDataConfigs().add(transactionDataConfig);
		}
		// we may have a problem with what was refreshed if we changed a non
		// evaluate to evaluate causing the replacement, so we will nonetheless
		// refresh by convention (dialog)
		int idxRefresh = functionType2TransactionDataIndex(transactionDataConfig.getFunction());
		transactionsTable[idxRefresh].refresh();
		refreshTransactionsTableDetails(idxRefresh);
	}

	/**
	 * Does nothing without a config, a selection or a data list. Otherwise it removes the shared
	 * selection from the list and refreshes this slot's table.
	 */
	private void deleteTransactionData(int idx) {
		if (transactionConfig == null) {
			return;
		}
		if (selectedTransactionDataConfig == null) {
			return;
		}
		if (transactionConfig.getTransactionDataConfigs() == null) {
			return;
		}

		transactionConfig.getTransactionDataConfigs().remove(selectedTransactionDataConfig);

		transactionsTable[idx].refresh();
		refreshTransactionsTableDetails(idx);
	}

	/**
	 * Finds the item whose text equals the row's aggregation. With items [count, avg, sum, max,
	 * min, last] and avg it returns 1. With no match or a null config it returns the item count.
	 */
	private int getAggregationComboSelection(TransactionDataConfig transactionDataConfig, CCombo combo) {
		if (transactionDataConfig == null) {
			return combo.getItemCount();
		}
		String aggr = transactionDataConfig.getAggregation().toString();
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItems()[i].equals(aggr)) {
				return i;
			}
		}
		return combo.getItemCount();
	}

	/**
	 * Converts the chosen item text with AggregatorType.valueOf. Anything it throws, for example
	 * for index -1, is swallowed and the aggregation stays as it was.
	 */
	private void setAggregationComboSelection(TransactionDataConfig transactionDataConfig, int index, CCombo combo) {
		if (transactionDataConfig == null) {
			return;
		}
		try {
			transactionDataConfig.setAggregation(AggregatorType.valueOf(combo.getItem(index)));
		} catch (Throwable t) {
			// nothing happens here - not a legitimate aggregator
		}
	}

	/**
	 * Maps and to 0 and or to 1. Any other value and a null config fall back to the and entry.
	 */
	private int getConcatComboSelection(TransactionDataConfig transactionDataConfig) {
		if (transactionDataConfig == null) {
			return CONCAT_OPTION_AND;
		}
		switch (transactionDataConfig.getConcatenator()) {
			case and:
				return CONCAT_OPTION_AND;
			case or:
				return CONCAT_OPTION_OR;
			default:
				return CONCAT_OPTION_AND;
		}
	}

	/**
	 * Indices other than the two option constants, such as -1, leave the concatenator unchanged.
	 */
	private void setConcatComboSelection(TransactionDataConfig transactionDataConfig, int index) {
		if (transactionDataConfig == null) {
			return;
		}
		switch (index) {
			case CONCAT_OPTION_AND:
				transactionDataConfig.setConcatenator(ConcatenatorType.and);
				break;
			case CONCAT_OPTION_OR:
				transactionDataConfig.setConcatenator(ConcatenatorType.or);
				break;
		}
	}

	/**
	 * Add is always enabled. Edit, and delete and move where this slot has them, follow whether
	 * any row is selected in any table, since the selection field is shared.
	 */
	private void enableTransactionActions(int idx) {
		boolean isSelected = (selectedTransactionDataConfig != null);
		addTransactionDataAction[idx].setEnabled(true);
		editTransactionDataAction[idx].setEnabled(isSelected);
		if (idx == TRANSACTION_DATA_GROUP_IDX || idx == TRANSACTION_DATA_FILTER_IDX) {
			deleteTransactionDataAction[idx].setEnabled(isSelected);
		}
		if (idx == TRANSACTION_DATA_GROUP_IDX) {
			moveUpAction.setEnabled(isSelected);
			moveDownAction.setEnabled(isSelected);
		}
	}

	/**
	 * Only forwards to refreshThresholds.
	 */
	private void updateThresholdUnitComponents(final Measure<?> measure) {
		refreshThresholds(measure);
	}

	/**
	 * An unknown slot falls back to filter.
	 */
	private TransactionDataConfig.FunctionType transactionDataIdx2FunctionType(int idx) {
		switch (idx) {
			case TRANSACTION_DATA_EVALUATE_IDX:
				return FunctionType.evaluate;
			case TRANSACTION_DATA_FILTER_IDX:
				return FunctionType.filter;
			case TRANSACTION_DATA_GROUP_IDX:
				return FunctionType.group;
		}
		return FunctionType.filter;
	}

	/**
	 * Inverse of transactionDataIdx2FunctionType; an unmatched value maps to the filter slot.
	 */
	private int functionType2TransactionDataIndex(TransactionDataConfig.FunctionType function) {
		switch (function) {
			case filter:
				return TRANSACTION_DATA_FILTER_IDX;
			case evaluate:
				return TRANSACTION_DATA_EVALUATE_IDX;
			case group:
				return TRANSACTION_DATA_GROUP_IDX;
		}
		return TRANSACTION_DATA_FILTER_IDX;
	}

	/**
	 * Validates once okButton exists, so OK starts out in the state the initial input calls for.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validateAllComponents();
	}

	/**
	 * Lists, one per tab-indented line, the display names of filter entries whose measure has no
	 * active threshold. It also turns on time series for every measure that lacks it, before
	 * asking, so that change stays even if the user answers no. It returns the user's answer, or
	 * true when nothing was listed.
	 */
	private boolean checkFiltersThreshold(TransactionConfig transactionConfig) {
		StringBuilder buf = new StringBuilder();
		for (TransactionDataConfigInterface dataConfigEntry : transactionConfig.getTransactionDataConfigs()) {
			TransactionDataConfig dataConfig = (TransactionDataConfig) dataConfigEntry;
			if (dataConfig == null) {
				continue;
			}
			if (dataConfig.getFunction() == TransactionDataConfig.FunctionType.filter) {
				if (!dataConfig.getMeasure().isThresholdActive()) {
					buf.append("\t").append(dataConfig.getMeasureReference().getDisplayName()).append("\n");
				}
			}
			if (!dataConfig.getMeasure().isTimeSeries()) {
				Client.logInfo("adding aggregated time series to " + dataConfig.getMeasureReference().getDisplayName());
				dataConfig.getMeasure().setTimeSeries(true);
			}
		}
		if (buf.length() > 0) {
			return MessageDialog.openQuestion(getShell(), null,
					"No threshold(s) are defined for the following filter measure(s):\n" + buf.toString()
					+ "If you continue, these filter measures will be skipped from evaluation.\n" + "Do you want to continue?");
		}
		return true;
	}

	@Override
	protected void okPressed() {
		// Repeats the structural checks here because validateAllComponents can leave OK enabled
		// after some of their warnings. The order is data present, then function counts, then the
		// filter-threshold question.
		if (!validateTransactionConfig()) {
			return;
		}
		if (!validateFunctionCombos()) {
			return;
		}

		if (!checkFiltersThreshold(transactionConfig)) {
			return;
		}

		// The result measure of the dialog stands first among the transaction's result measures.
		if (transactionMeasureReference != null) {
			// Works on a copy of the list and writes it back. [A, B] becomes [result, B], and an
			// empty list becomes [result].
			List<MeasureReferenceInterface<?>> measureReferences = new ArrayList<MeasureReferenceInterface<?>>(transactionConfig.getMeasureReferences());
			if (measureReferences.isEmpty()) {
				measureReferences.add(transactionMeasureReference);
			} else {
				measureReferences.set(0, transactionMeasureReference);
			}
			transactionConfig.setMeasureReferences(measureReferences);
		}
		super.okPressed();
	}

	/**
	 * Same size as the minimum set in initContent, so the dialog opens at its smallest allowed
	 * size.
	 */
	protected Point getDefaultShellSize() {
		return new Point(TRANSACTION_DIALOG_WIDTH, TRANSACTION_DIALOG_HEIGHT);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}

	protected String getTitleText() {
		return dialogTitle;
	}

	/**
	 * Same button-binding pattern as the edit action, with no slot because only the group table
	 * moves rows.
	 */
	public class MoveDownAction extends Action {
		Button button = null;

		private MoveDownAction(Button button, String text) {
			super(text);
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("arrowdown_red.gif"));
			this.setId(getClass().getName());

			this.button = button;
			button.setImage(ImageManager.instance().getImage("arrowdown_red.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((Action) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			moveDownGroup();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	public class MoveUpAction extends Action {
		Button button = null;

		private MoveUpAction(Button button, String text) {
			super(text);
			this.setImageDescriptor(ImageManager.instance().getImageDescriptor("arrowup_green.gif"));
			this.setId(getClass().getName());

			this.button = button;
			button.setImage(ImageManager.instance().getImage("arrowup_green.gif"));
			button.setData(this);
			button.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.getSource();
					((Action) button.getData()).run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		public void run() {
			moveUpGroup();
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * Only group entries may be reordered; any other selection is ignored.
	 */
	private void moveUpGroup() {
		if (selectedTransactionDataConfig == null) {
			return;
		}

		if (selectedTransactionDataConfig.getFunction() != TransactionDataConfig.FunctionType.group) {
			return;
		}

		up();
	}

	private void moveDownGroup() {
		if (selectedTransactionDataConfig == null) {
			return;
		}

		if (selectedTransactionDataConfig.getFunction() != TransactionDataConfig.FunctionType.group) {
			return;
		}

		down();
	}

	/**
	 * canMoveUp is checked first, so a selection already at the top leaves the list and table as
	 * they are.
	 */
	private void moveUp(List<?> toMoveUp) {
		if (!canMoveUp()) {
			return;
		}

		if (toMoveUp.size() > 0) {
			setElements(moveUp(transactionConfig.getTransactionDataConfigs(), toMoveUp));
			transactionsTable[TRANSACTION_DATA_GROUP_IDX].reveal(toMoveUp.get(0));
		}
	}

	private void moveDown(List<?> toMoveDown) {
		if (!canMoveDown()) {
			return;
		}

		if (toMoveDown.size() > 0) {
			// Moving down reuses moveUp on the reversed list and reverses the result. For [a, b,
			// c], moving b down gives [c, b, a], then [b, c, a], then [a, c, b].
			setElements(reverse(moveUp(reverse(transactionConfig.getTransactionDataConfigs()), toMoveDown)));
			transactionsTable[TRANSACTION_DATA_GROUP_IDX].reveal(toMoveDown.get(toMoveDown.size() - 1));
		}
	}

	private List reverse(List list) {
		List reverse = new ArrayList(list.size());
		for (int i = list.size() - 1; i >= 0; i--) {
			reverse.add(list.get(i));
		}
		return reverse;
	}

	private void up() {
		moveUp(getSelectedElements());
	}

	private void down() {
		moveDown(getSelectedElements());
	}

	/**
	 * True as soon as some selected index differs from its position in a block starting at 0.
	 * Selection {0, 1} gives false and {0, 2} gives true.
	 */
	private boolean canMoveUp() {
		int[] indc = transactionsTable[TRANSACTION_DATA_GROUP_IDX].getTable().getSelectionIndices();
		for (int i = 0; i < indc.length; i++) {
			if (indc[i] != i) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares selected indices from the end against positions counted down from the last index of
	 * the whole data list. With five entries, {3, 4} gives false and {2} gives true.
	 */
	private boolean canMoveDown() {
		int[] indc = transactionsTable[TRANSACTION_DATA_GROUP_IDX].getTable().getSelectionIndices();
		int k = transactionConfig.getTransactionDataConfigs().size() - 1;
		for (int i = indc.length - 1; i >= 0; i--, k--) {
			if (indc[i] != k) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the group table's structured selection in iteration order; the table is
	 * single-select, so the result holds at most one element.
	 */
	private List getSelectedElements() {
		List result = new ArrayList();
		ISelection selection = transactionsTable[TRANSACTION_DATA_GROUP_IDX].getSelection();

		if (selection instanceof IStructuredSelection) {
			Iterator iter = ((IStructuredSelection) selection).iterator();
			while (iter.hasNext()) {
				result.add(iter.next());
			}
		}
		return result;
	}

	/**
	 * Each unselected element is held back as floating and emitted after the next one, so each
	 * selected element moves ahead of the unselected element before it. For [a, b, c] moving c: a
	 * floats, b pushes out a, c is added, and b follows at the end, giving [a, c, b].
	 */
	private List moveUp(final List elements, final List<?> move) {
		int nElements = elements.size();
		List res = new ArrayList(nElements);
		Object floating = null;
		for (int i = 0; i < nElements; i++) {
			Object curr = elements.get(i);
			if (move.contains(curr)) {
				res.add(curr);
			} else {
				if (floating != null) {
					res.add(floating);
				}
				floating = curr;
			}
		}
		if (floating != null) {
			res.add(floating);
		}
		return res;
	}

	/**
	 * Installs a new list copied from the given elements and refreshes only the group table, whose
	 * provider reads the config's list on refresh.
	 */
	private void setElements(Collection elements) {
		transactionConfig.setTransactionDataConfigs(new ArrayList<TransactionDataConfigInterface>(elements));
		transactionsTable[TRANSACTION_DATA_GROUP_IDX].refresh();
	}

	/**
	 * Stores the picked color in the result measure as an RgbColor with the same red, green and
	 * blue components.
	 */
	public void colorChanged(RGB color) {
		transactionMeasure.setRgbColor(new RgbColor(color.red, color.green, color.blue));
	}

	/**
	 * Offers only the display units that UnitConverter reports as fitting the metric's unit. The
	 * default is forced to kilobytes or ms when the metric unit is one of those, and otherwise is
	 * the measure's current display unit. Thresholds are refreshed at the end to match.
	 */
	private void updateDpUnitCombo(Unit unit, Unit displayUnit) {
		Set<Unit> fittingDpUnits = UnitConverter.getFittingDisplayUnits(unit);
		dpUnitCombo.removeAll();
		for (Unit fittingDpUnit : fittingDpUnits) {
			dpUnitCombo.addItem(fittingDpUnit, fittingDpUnit.toString());
		}
		if (Unit.kilobytes.equals(unit)) {
			dpUnitCombo.setDefaultSelection(Unit.kilobytes);
		} else if (Unit.ms.equals(unit)) {
			dpUnitCombo.setDefaultSelection(Unit.ms);
		} else {
			dpUnitCombo.setDefaultSelection(displayUnit);
		}

		dpUnitCombo.applyItemSet();

		refreshThresholds(transactionMeasure);
	}

	/**
	 * Rewrites all four threshold fields and unit labels from the given measure. Each setText
	 * fires its modify listener, which parses the value and stores it again. The pack calls resize
	 * each label to fit its new unit text.
	 */
	private void refreshThresholds(Measure<?> measure) {
		String value = null;
		double dValue = 0;

		dValue = valuePersistence2Display(measure, measure.getThresholdUpperSevere());
		Metric metric = measure.getMetric();
		value = Thresholds.isThresholdUndef(measure.getThresholdUpperSevere()) ? "" : formatUnitDependent(metric, dValue);
		upperSevereText.setText(value);
		upperSevereUnitLabel.setText(measure.getDisplayUnit().toString());
		upperSevereUnitLabel.pack();

		dValue = valuePersistence2Display(measure, measure.getThresholdUpperWarning());
		value = Thresholds.isThresholdUndef(measure.getThresholdUpperWarning()) ? "" : formatUnitDependent(metric, dValue);
		upperWarningText.setText(value);
		upperWarningUnitLabel.setText(measure.getDisplayUnit().toString());
		upperWarningUnitLabel.pack();

		dValue = valuePersistence2Display(measure, measure.getThresholdLowerSevere());
		value = Thresholds.isThresholdUndef(measure.getThresholdLowerSevere()) ? "" : formatUnitDependent(metric, dValue);
		lowerSevereText.setText(value);
		lowerSevereUnitLabel.setText(measure.getDisplayUnit().toString());
		lowerSevereUnitLabel.pack();

		dValue = valuePersistence2Display(measure, measure.getThresholdLowerWarning());
		value = Thresholds.isThresholdUndef(measure.getThresholdLowerWarning()) ? "" : formatUnitDependent(metric, dValue);
		lowerWarningText.setText(value);
		lowerWarningUnitLabel.setText(measure.getDisplayUnit().toString());
		lowerWarningUnitLabel.pack();
	}

	/**
	 * Converts a typed value from the measure's display unit into its metric unit for storage.
	 */
	private double valueDisplay2Persistence(final Measure<?> newMeasure, final Double displayValue) {
		Unit unit = newMeasure.getMetric().getUnit();
		return UnitConverter.convertDisplayUnitToUnit(newMeasure.getDisplayUnit(), unit, displayValue);
	}

	/**
	 * Converts a stored value from the metric unit into the measure's display unit for the text
	 * fields.
	 */
	private double valuePersistence2Display(final Measure<?> newMeasure, final Double persistenceValue) {
		Unit unit = newMeasure.getMetric().getUnit();
		return UnitConverter.convertUnitToDisplayUnit(unit, newMeasure.getDisplayUnit(), persistenceValue);
	}

	/**
	 * A non-null unit is shown on all four labels; otherwise the measure's metric unit is used.
	 */
	public void updateUnitLabels(final Measure<?> measure, Unit unit) {
		if (unit != null) {
			upperSevereUnitLabel.setText(unit.toString());
			upperWarningUnitLabel.setText(unit.toString());
			lowerSevereUnitLabel.setText(unit.toString());
			lowerWarningUnitLabel.setText(unit.toString());
		} else {
			Metric metric = measure.getMetric();
			upperSevereUnitLabel.setText(metric.getUnit().toString());
			upperWarningUnitLabel.setText(metric.getUnit().toString());
			lowerSevereUnitLabel.setText(metric.getUnit().toString());
			lowerWarningUnitLabel.setText(metric.getUnit().toString());
		}
	}

	/**
	 * Builds a flag word from five booleans: index 0 adds 1, index 1 adds 2, index 2 adds 4, index
	 * 3 adds 8 and index 4 adds 16. {true, false, true, false, false} gives 1 | 4 = 5.
	 */
	private void updateMeasureDisplayAggrs(boolean[] isAggrs) {
		int displayAggregations = 0;
		if (isAggrs[0]) {
			displayAggregations |= 1;
		}
		if (isAggrs[1]) {
			displayAggregations |= 2;
		}
		if (isAggrs[2]) {
			displayAggregations |= 4;
		}
		if (isAggrs[3]) {
			displayAggregations |= 8;
		}
		if (isAggrs[4]) {
			displayAggregations |= 0x10;
		}

		transactionMeasure.setDisplayAggregations(displayAggregations);
	}

	/**
	 * Disposes each color collected in disposableColors.
	 */
	public void dispose() {
		if (disposableColors != null) {
			for (Color disposableColor : disposableColors) {
				disposableColor.dispose();
			}
		}
	}
	
	/**
	 * ms, percent, kilobytes and any unit not listed use Double.toString, so 2.5 shows as "2.5"
	 * and 3 as "3.0". number, bytes, ns and occurrences go through the table component's integer
	 * format.
	 */
	protected String formatUnitDependent(Metric metric, double value) {
		switch (metric.getUnit()) {
			case ms:
			case percent:
			case kilobytes:
				return Double.toString(value);
			case number:
			case bytes:
			case ns:
			case occurrences:
				return VirtualTableComponent.FORMAT_INTEGER.format(value);
			default:
				return Double.toString(value);
		}
	}

}
