/*
 * Builds one tab of a measure picker: a system/session combo above a filterable tree of measures,
 * incident rules and dynamic measures, plus a series properties panel for color, unit, rate, scale
 * and aggregation. Choosing a session calls refresh, which asynchronously fetches that session's
 * system profile preferences, filters the subscribed measures by the picker mode and feeds the
 * tree; in ALL and ALL_MEASURES modes a second asynchronous call adds dynamic measures before the
 * tree is set. Tree selection drives handleSelection, which fills the series property combos, and
 * addAction turns the selection into MeasurePickerSelection objects for the listener. Edits and
 * new measures are saved to the system profile, and a successful save triggers another refresh.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditMeasureAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.EditSystemProfilePreferencesAction;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfileSaveCallListener;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureConfigurationDialog;
import com.dynatrace.diagnostics.client.util.OnFinish;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.MonitorMeasure;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.types.ItemType;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;
import com.dynatrace.diagnostics.sdk.ui.components.chart.SeriesPropertiesComponent;
import com.dynatrace.diagnostics.sdk.ui.components.chart.SeriesPropertiesComponentListener;
import com.dynatrace.diagnostics.sdk.ui.components.chart.SeriesPropertiesComponentListenerAdapter;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilderSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DefaultDisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * One tab of the picker, bound to one SessionType and one MeasurePickerMode; the shared
 * MeasurePickerState remembers the last session and tree view mode per picker mode across
 * sections.
 */
public class MeasurePickerSection extends BaseMeasurePickerSection {

	/**
	 * Receives severe messages for null profile data and unknown selection types, and warnings for
	 * measures without a metric.
	 */
	private static final Logger log = Logger.getLogger(MeasurePickerSection.class.getName());
	/**
	 * Unique temporary {@link SessionReferenceWrapper} instance used for session reference combo
	 * box.
	 */
	private static final SessionReferenceWrapper RELOADING_SESSION_REFERENCE_WRAPPER = new SessionReferenceWrapper(
			null);
	/**
	 * Shared comparator instance used for sorting sessions in combo box.
	 */
	private static final SessionReferenceComparator SESSION_REFERENCE_COMPARATOR = new SessionReferenceComparator();

	/**
	 * Supplies the communication manager for every server call here and receives the final
	 * selection in addAction.
	 */
	private final MeasurePickerListener measurePickerListener;
	/**
	 * Holds wrapped session references; a wrapper with a null reference is the placeholder shown
	 * until the real session list arrives.
	 */
	private final ComboComponent<SessionReferenceWrapper> sessionReferenceCombo;
	/**
	 * The tab created in the constructor; its parent's shell is reused as owner of the measure
	 * configuration dialog.
	 */
	private final TabItem tabItem;
	/**
	 * Passed to the session list request so only sessions of this type are offered.
	 */
	private final SessionType sessionType;

	/**
	 * Created after the tree controller in the constructor, so handleSelection checks it for null
	 * in its multi-measure and empty branches.
	 */
	private SeriesPropertiesComponent seriesPropertiesComponent;
	/**
	 * Set once the session list request has been sent, so later refreshOnSelect calls only refocus
	 * the filter.
	 */
	private boolean initialized;

	/**
	 * Builds the tab, the session row, the tree and the series panel, then calls refresh once so
	 * the tree is filled from the last used session while the combo still shows the placeholder.
	 */
	public MeasurePickerSection(Shell parentShell, TabFolder tabFolder, String tabName, String image,
			SessionType sessionType, final MeasurePickerState measurePickerState,
			MeasurePickerListener listener,
			TreeControllerSelectionListener<Object> treeControllerSelectionListener,
			SelectionListener sessionSelectionListener, MeasurePickerMode measurePickerMode,
			boolean hasPermission) {
		// The base class keeps the state and communication manager; the remaining two arguments
		// are passed as null here.
		super(measurePickerState, listener.getCommunicationManager(), null, null);
		this.measurePickerListener = listener;
		// Assigned before any listener is created because the combo listener's field initializer
		// and the view-mode listener both read the mode.
		this.measurePickerMode = measurePickerMode;
		this.tabItem = new TabItem(tabFolder, SWT.NONE);
		this.tabItem.setText(tabName);
		this.tabItem.setImage(ImageManager.instance().getImage(image));
		// Storing the section as tab data lets code holding only the TabFolder map the selected
		// tab back to this section.
		this.tabItem.setData(this);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.tabItem.setControl(composite);
		Composite sessionReferenceComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		sessionReferenceComposite.setLayout(gridLayout);
		sessionReferenceComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(sessionReferenceComposite, SWT.NONE);
		label.setText("Select System:");
		label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		this.sessionReferenceCombo = new ComboComponent<SessionReferenceWrapper>(
				sessionReferenceComposite, 2060, false);
		this.sessionReferenceCombo.getComboComponent().setLayout(new GridLayout());
		this.sessionReferenceCombo.getComboComponent().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Up to 20 sessions show in the drop-down before it scrolls.
		this.sessionReferenceCombo.setVisibleItemCount(20);
		this.sessionReferenceCombo.addItem(RELOADING_SESSION_REFERENCE_WRAPPER,
				RELOADING_SESSION_REFERENCE_WRAPPER.getName());
		// The placeholder is the only item at this point, so the combo shows it until
		// refreshOnSelect replaces the item set.
		this.sessionReferenceCombo.applyItemSet(false);
		// The placeholder is selected, so the first refresh loads the last used session's measures.
		this.sessionReferenceCombo.setSelection(RELOADING_SESSION_REFERENCE_WRAPPER);
		this.sessionReferenceCombo.addSelectionListener(new SelectionAdapter() {
			// Captured once when the constructor runs, so later changes to the stored last session
			// do not change which session counts as the dashlet default here.
			private final SessionReference lastSessionReference = measurePickerState
					.getLastSessionReference(measurePickerMode);

			public void widgetSelected(SelectionEvent e) {
				// Refresh runs first, so the tree reloads for the new session even when the
				// information dialog follows.
				refresh();
				SessionReference selectedSession = getSelectedSessionReference();
				// No hint is shown for the placeholder (null reference) or when the user returns
				// to the session that was active when the section was built.
				if (selectedSession == null || selectedSession.equals(this.lastSessionReference)) {
					return;
				}
				DialogCenter
						.openDontShowAgainInformationDialog(
								"MeasurePickerSessionChange",
								"Added series from sessions other than the dashlet default session will not be automatically updated when dashlet data source changes.");
			}
		});
		// The caller's listener is added after the internal one, so it sees the selection after
		// refresh has started.
		if (sessionSelectionListener != null) {
			this.sessionReferenceCombo.addSelectionListener(sessionSelectionListener);
		}
		// createControl builds the tree controller; the listener registrations below depend on it
		// existing.
		createControl(composite, measurePickerState, parentShell);
		this.treeController.addSelectionListener(new InternalTreeControllerSelectionListener());
		this.treeController.addSelectionListener(treeControllerSelectionListener);
		this.treeController
				.addTreeStructureBuilderSelectionListener(new TreeStructureBuilderSelectionListener() {
					public void selectionChanged(TreeStructureBuilder<?> treeStructureBuilder) {
						// Remembers the chosen tree layout per picker mode so the next picker
						// opens with the same view.
						measurePickerState.setViewMode(measurePickerMode, treeStructureBuilder.getLabel());
					}
				});
		addSeriesPropertiesComponentToSection(composite);
		// Assigned before refresh, although refresh does not read it; getSessionType is first used
		// by refreshOnSelect.
		this.sessionType = sessionType;
		refresh();
	}

	/**
	 * Creates the series properties component and adds it to the given composite.
	 * 
	 * @param treeComposite
	 *            the parent composite {@link Composite}.
	 */
	protected void addSeriesPropertiesComponentToSection(Composite treeComposite) {
		// The component is created before any tree selection can reach handleSelection through the
		// listener registered above.
		seriesPropertiesComponent = new SeriesPropertiesComponent();
		seriesPropertiesComponent.create(treeComposite);
		SeriesPropertiesComponentListener seriesPropertiesComponentListener = new DefaultSeriesPropertiesComponentListener();
		seriesPropertiesComponent.addSeriesPropertiesComponentListener(seriesPropertiesComponentListener);
	}

	/**
	 * Opens the measure editor for the selected measure; a dynamic measure is swapped for its
	 * configured template first, and a changed result is written back to the system profile.
	 */
	protected void doEditAction() {
		// Saves the tree state before the edit so the refresh that follows a save can restore it.
		this.treeController.saveState();
		MeasureReference<?> measure = getSelectedMeasure();
		// Dynamic measures with data cannot be edited themselves, so the user is offered the
		// template they were generated from.
		if (measure.isDynamic() && measure.getDataObjectReadOnly() != null) {
			int returnCode = DialogCenter
					.openDontShowAgainWarningDialog(
							"EditDynamicMeausre",
							"Your selection contains a dynamically generated measure, which can not be configured. Would you like to configure its measure template instead?",
							true);
			// A return code of 1 ends the action without opening the editor.
			if (returnCode == 1) {
				return;
			}
			// Builds a lookup key from the parent key id and a modifiable copy of the data, with
			// empty agent host and name, so getMeasureByReference finds the agent-independent
			// template in the subscription.
			MeasureReference templateMeasure = new MeasureReference(measure.getParentKeyId(),
					measure.getNewDataObjectForModification());
			templateMeasure.setAgentHost("");
			templateMeasure.setAgentName("");
			templateMeasure.setParentKeyId(measure.getParentKeyId());
			measure = getSystemProfilePreferencesSet().getApplicationConfig().getMeasureSubscription()
					.getMeasureByReference(templateMeasure);
		}
		final MeasureReference<?> selectedMeasure = measure;
		EditMeasureAction action = new EditMeasureAction(selectedMeasure,
				new OnFinish<EditMeasureAction.EditMeasureActionOnFinishData>() {
					public void onFinish(EditMeasureAction.EditMeasureActionOnFinishData data) {
						// Any return value other than 0 leaves the configuration untouched.
						if (0 != data.getReturnVal().intValue()) {
							return;
						}
						MeasureReference<?> clone = data.getClone();
						Measure<?> realMeasure = selectedMeasure.getMeasure();
						Measure<?> realClonedMeasure = clone.getMeasure();
						// Compares the original and edited measure objects; only a real difference
						// leads to a save, otherwise the tree is just refreshed.
						boolean dirty = !AbstractStatefulObject.areEqual(realMeasure, realClonedMeasure);
						if (dirty) {
							String cloneKeyId = clone.getKeyId();
							// A rename moves the reference to the new key. When the measure was
							// its own parent, e.g. key "A" and parent "A" renamed to "B", the
							// parent key becomes "B" too so it keeps pointing at itself.
							if (!selectedMeasure.getKeyId().equals(cloneKeyId)) {
								if (selectedMeasure.getKeyId().equals(selectedMeasure.getParentKeyId())) {
									selectedMeasure.setParentKeyId(cloneKeyId);
								}
								selectedMeasure.setKeyId(cloneKeyId);
							}
							selectedMeasure.commitNewDataObjectUntyped(clone.getMeasure());
							getSystemProfilePreferencesSet().getApplicationConfig().addOrReplaceMeasure(
									selectedMeasure);
							// Saving the profile refreshes the tree on success, so no explicit
							// refresh is needed in this branch.
							storeUpdatedSystemProfile(getSystemProfilePreferencesSet().getApplicationConfig());
						} else {
							refresh();
						}
					}
				}, this.measurePickerListener.getCommunicationManager(),
				getSystemProfilePreferencesSet().getApplicationConfig());
		action.run();
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	/**
	 * Loads the session list only on the first call: the combo and tree are disabled, sessions are
	 * requested asynchronously for this section's SessionType, filtered, sorted by unique id and
	 * put into the combo, with the last used session preselected.
	 */
	public void refreshOnSelect(final CommunicationManagerInterface communicationManager) {
		if (!initialized) {
			this.sessionReferenceCombo.getComboComponent().setEnabled(false);
			this.treeController.setEnabled(false);
			communicationManager.getSessionReferences(new UiSynchedCallListener<List<SessionReference>>() {
				protected void handleReturnValueInUI(List<SessionReference> returnValue) {
					// The reply may arrive after the dialog was closed; a disposed combo means
					// there is nothing left to update.
					if (sessionReferenceCombo.isDisposed()) {
						return;
					}
					MeasurePickerSection.this.sessionReferenceCombo.setEnabled(true);
					// Removes the placeholder before the real sessions are added.
					MeasurePickerSection.this.sessionReferenceCombo.removeAll();
					Collections.sort(returnValue, SESSION_REFERENCE_COMPARATOR);
					SessionReference lastSessionReference = measurePickerState
							.getLastSessionReference(measurePickerMode);
					for (SessionReference sessionReference : returnValue) {
						// Exact class comparison, so subclasses of LiveSessionReference skip this
						// filter; live sessions are dropped when their system profile is disabled
						// or the user lacks ReadChartData on them.
						if (sessionReference.getClass().equals(LiveSessionReference.class)) {
							LiveSessionReference liveRef = (LiveSessionReference) sessionReference;
							if (!liveRef.isSystemProfileEnabled()
									|| ((communicationManager != null) && !communicationManager
											.hasSystemPermission(sessionReference,
													new Permission[] { Permission.ReadChartData }))) {
								continue;
							}
						}
						// Stored sessions are kept only when they are PurePath sessions; the
						// metadata is received through a blocking receiver, so this loop waits for
						// each stored session's metadata on the UI thread.
						if (sessionReference.getClass().equals(StoredSessionReference.class)) {
							StoredSessionReference ref = (StoredSessionReference) sessionReference;
							BlockingSessionMetaDataReceiver sessionInfoReceiver = new BlockingSessionMetaDataReceiver();
							ref.receiveSessionMetaData(sessionInfoReceiver);
							StoredSessionMetaData receivedSessionMetaData = sessionInfoReceiver
									.getReceivedSessionMetaData();
							// When no metadata could be received the stored session is kept rather
							// than dropped.
							if ((receivedSessionMetaData != null)
									&& (!receivedSessionMetaData
											.getType()
											.equals(SessionMetaDataInterface.StoredSessionType.purepath))) {
								continue;
							}
						}
						SessionReferenceWrapper sessionReferenceWrapper = new SessionReferenceWrapper(
								sessionReference);
						MeasurePickerSection.this.sessionReferenceCombo.addItem(sessionReferenceWrapper,
								sessionReferenceWrapper.getName());
						// Several sessions may match; each match overrides the default selection,
						// so the last match in sorted order wins.
						if (sessionReference.matchSessionReference(lastSessionReference)) {
							MeasurePickerSection.this.sessionReferenceCombo
									.setDefaultSelection(sessionReferenceWrapper);
						}
					}
					MeasurePickerSection.this.sessionReferenceCombo.applyItemSet();
					MeasurePickerSection.this.sessionReferenceCombo.getComboComponent().setEnabled(true);
					// With no usable session the combo and tree stay disabled and refresh is run
					// for the empty combo.
					if (MeasurePickerSection.this.sessionReferenceCombo.getItemCount() == 0) {
						MeasurePickerSection.this.treeController.setEnabled(false);
						MeasurePickerSection.this.sessionReferenceCombo.setEnabled(false);
						MeasurePickerSection.this.refresh();
					} else {
						MeasurePickerSection.this.treeController.setEnabled(true);
					}
					forceFocusOnFilterControl();
				}

				public boolean showInDialog() {
					return false;
				}
			}, getSessionType(), false);

			// Set as soon as the request is sent, not in the reply, so selecting the tab again
			// while the reply is pending does not issue a second request.
			this.initialized = true;
			forceFocusOnFilterControl();
		}
		forceFocusOnFilterControl();
	}

	/**
	 * Returns null when nothing is selected or when the placeholder is selected, because the
	 * placeholder wraps a null reference.
	 */
	public SessionReference getSelectedSessionReference() {
		SessionReferenceWrapper selection = this.sessionReferenceCombo.getSelection();
		if (selection != null) {
			return selection.getSessionReference();
		}
		return null;
	}

	/**
	 * Converts the current tree selection into picker selections for the listener.
	 */
	@SuppressWarnings("unchecked")
	public List<MeasurePickerSelection> getSelectedItemsAsPickerSelections() {
		Collection<Object> selectedNodes = getSelectedItems();
		return getAsMeasurePickerSelections(selectedNodes);
	}

	/**
	 * Turns selected tree objects into picker selections, all bound to the session currently
	 * selected in the combo. Metric groups and agent groups expand into one selection per direct
	 * child of their selected node; other objects convert one to one.
	 */
	protected List<MeasurePickerSelection> getAsMeasurePickerSelections(Collection<Object> selections) {
		List<MeasurePickerSelection> measurePickerSelections = new ArrayList<MeasurePickerSelection>(
				selections.size());
		SessionReference sessionReference = this.sessionReferenceCombo.getSelection()
				.getSessionReference();
		for (Object selection : selections) {
			MeasurePickerSelection measurePickerSelection = null;
			// A selected group object can appear in several selected nodes; each node carrying an
			// equal group adds its children, so the same children can be added more than once.
			if ((selection instanceof MetricGroupReference)) {
				MetricGroupReference metricGroupReference = (MetricGroupReference) selection;
				// Group selections are expanded from the tree nodes. Only the selected node holding
				// this group contributes its direct children.
				Collection<TreeNodeInterface> selectedNodes = treeController.getSelectedNodes();
				for (TreeNodeInterface treeNodeInterface : selectedNodes) {
					Object data = treeNodeInterface.getData();
					if ((data instanceof MetricGroupReference) && selection.equals(data)) {
						fetchChildren(measurePickerSelections, treeNodeInterface.getChildrenList(),
								sessionReference);
						// Besides its children, the group with key id "All Incidents" also adds a
						// selection carrying only the session reference.
						if (metricGroupReference.getKeyId().equals("All Incidents")) {
							measurePickerSelection = new MeasurePickerSelection(sessionReference);
						}
					}
				}
			} else if ((selection instanceof AgentGroupReference)) {
				Collection<TreeNodeInterface> selectedNodes = treeController.getSelectedNodes();
				for (TreeNodeInterface treeNodeInterface : selectedNodes) {
					Object data = treeNodeInterface.getData();
					if ((data instanceof AgentGroupReference) && selection.equals(data)) {
						fetchChildren(measurePickerSelections, treeNodeInterface.getChildrenList(),
								sessionReference);
					}
				}
			} else {
				// Objects that cannot be converted come back as null and are skipped below.
				measurePickerSelection = getMeasurePickerSelectionFromObject(selection, sessionReference);
			}
			if (measurePickerSelection != null) {
				measurePickerSelections.add(measurePickerSelection);
			}
		}
		return measurePickerSelections;
	}

	/**
	 * Maps one tree object to a picker selection. Measures combine the series panel choices with
	 * the measure's own defaults; rule configs and item entries carry only the session and the
	 * item; any other type is logged and returns null.
	 */
	protected MeasurePickerSelection getMeasurePickerSelectionFromObject(Object selection,
			SessionReference sessionReference) {
		if ((selection instanceof MeasureReference)) {
			MeasureReference<?> measure = (MeasureReference<?>) selection;
			// Values chosen in the series panel win; each null choice falls back to the measure's
			// own setting, but only when the measure data is loaded.
			RgbColor chosenColor = this.seriesPropertiesComponent.getColorChooserSelection();
			Measure<?> dataObjectReadOnly = (Measure<?>) measure.getDataObjectReadOnly();
			boolean useMeasureColor = false;
			if ((dataObjectReadOnly != null) && (chosenColor == null)) {
				chosenColor = dataObjectReadOnly.getRgbColor();
				// Marks that the color came from the measure, not from the user, so the selection
				// can tell the two apart.
				useMeasureColor = true;
			}
			DisplayableUnit displayableUnit = this.seriesPropertiesComponent.getUnitComboSelection();
			if ((dataObjectReadOnly != null) && (displayableUnit == null)) {
				displayableUnit = DisplayableUnits.getDisplayableUnit(dataObjectReadOnly.getDisplayUnit());
			}
			DisplayRate chosenRate = this.seriesPropertiesComponent.getRateComboSelection();
			if ((dataObjectReadOnly != null) && (chosenRate == null)) {
				chosenRate = DisplayRates.getRate(dataObjectReadOnly.getRate());
			}
			Scale chosenScale = this.seriesPropertiesComponent.getScaleComboSelection();
			if ((dataObjectReadOnly != null) && (chosenScale == null)) {
				// Without a user choice the scale is automatic; with no measure data it stays
				// null.
				chosenScale = Scales.getAuto();
			}
			AggregationType chosenAggregation = this.seriesPropertiesComponent
					.getAggregationTypeComboSelection();
			// Aggregation falls back to AVG even when the measure data is missing, unlike the
			// other properties.
			if (chosenAggregation == null) {
				chosenAggregation = AggregationTypes.AVG;
			}
			boolean overrideSetting = this.seriesPropertiesComponent.getOverrideSetting();

			return new MeasurePickerSelection(measure, chosenColor, chosenScale, displayableUnit,
					chosenRate, chosenAggregation, useMeasureColor, sessionReference, overrideSetting);
		}
		if ((selection instanceof RuleConfigReference)) {
			RuleConfigReference ruleConfig = (RuleConfigReference) selection;
			return new MeasurePickerSelection(sessionReference, ruleConfig);
		}
		if ((selection instanceof ItemEntry)) {
			ItemEntry entry = (ItemEntry) selection;
			// Monitor items keep the entry itself; any other item type yields a selection with
			// only the session.
			if (entry.getItemType().equals(ItemType.MONITOR)) {
				return new MeasurePickerSelection(entry);
			}
			return new MeasurePickerSelection(sessionReference);
		}
		log.severe("Unknown class for picker selection type: " + selection.getClass().toString());
		return null;
	}

	/**
	 * Converts each child node's data and appends the results; nodes without data and objects that
	 * cannot be converted add nothing.
	 */
	private void fetchChildren(List<MeasurePickerSelection> measurePickerSelections,
			Collection<TreeNodeInterface> list, SessionReference sessionReference) {
		for (TreeNodeInterface treeNodeInterface : list) {
			Object data = treeNodeInterface.getData();
			if (data != null) {
				MeasurePickerSelection measurePickerSelection = null;
				measurePickerSelection = getMeasurePickerSelectionFromObject(data, sessionReference);
				if (measurePickerSelection != null) {
					measurePickerSelections.add(measurePickerSelection);
				}
			}
		}
	}

	/**
	 * Reacts to aggregation changes in the series panel: COUNT clears the unit choice and offers
	 * all rates, other aggregations restore units and rates from the selected measures.
	 */
	private final class DefaultSeriesPropertiesComponentListener extends
			SeriesPropertiesComponentListenerAdapter {
		public void notifyAggregationTypeChanged(AggregationType aggregationType) {
			// A count has no unit of the measure, and counts can be shown per time rate, so all
			// rates are offered with AUTO preselected.
			if (aggregationType.equals(AggregationTypes.COUNT)) {
				MeasurePickerSection.this.seriesPropertiesComponent.updateUnitComboItems(null, null);
				MeasurePickerSection.this.seriesPropertiesComponent.updateRateComboItems(
						DisplayRates.getAllRates(), DisplayRates.AUTO_RATE);
			} else {
				Collection<MeasureReference<?>> selectedMeasures = MeasurePickerSection.this
						.getSelectedMeasures();
				if (selectedMeasures == null)
					return;
				// For zero or several measures only the rate combo is adjusted: the first measure
				// whose metric supports no rate clears it and stops the scan.
				if (selectedMeasures.size() != 1) {
					for (MeasureReference<?> measureReference : selectedMeasures) {
						Measure<?> dataObject = (Measure<?>) measureReference.getDataObjectReadOnly();
						if (dataObject != null) {
							Metric metric = dataObject.getMetricReference().getDataObjectReadOnly();
							if (metric.getRateSupport().equals(RateSupport.none)) {
								MeasurePickerSection.this.seriesPropertiesComponent.updateRateComboItems(null,
										null);
								break;
							}
						}
					}
				} else {
					// A single measure gets its compatible units with its own display unit
					// preselected, and rates only when its metric supports them.
					MeasureReference<?> measure = selectedMeasures.iterator().next();
					Measure<?> dataObject = (Measure<?>) measure.getDataObjectReadOnly();
					if (dataObject != null) {
						DisplayableUnit displayableUnit = DisplayableUnits.getDisplayableUnit(dataObject
								.getDisplayUnit());
						MeasurePickerSection.this.seriesPropertiesComponent
								.updateUnitComboItems(
										DisplayableUnits.getCompatibleUnits(displayableUnit),
										displayableUnit);
						Metric metric = dataObject.getMetricReference().getDataObjectReadOnly();
						// Rates are offered for metrics with full rate support, or with delta
						// support when deltas are calculated; everything else clears the rate
						// combo.
						if ((metric != null) && (metric.getRateSupport() == RateSupport.all)) {
							MeasurePickerSection.this.seriesPropertiesComponent.updateRateComboItems(
									DisplayRates.getAllRates(), DisplayRates.AUTO_RATE);
						} else if ((metric != null) && (metric.getRateSupport() == RateSupport.delta)
								&& (metric.isCalculateDelta())) {
							MeasurePickerSection.this.seriesPropertiesComponent.updateRateComboItems(
									DisplayRates.getAllRates(), DisplayRates.AUTO_RATE);
						} else {
							MeasurePickerSection.this.seriesPropertiesComponent.updateRateComboItems(null,
									null);
						}
					}
				}
			}
		}
	}

	/**
	 * Wraps a session reference for the combo; a null reference marks the placeholder item.
	 */
	private static class SessionReferenceWrapper {
		private final SessionReference sessionReference;

		private SessionReferenceWrapper(SessionReference sessionReference) {
			this.sessionReference = sessionReference;
		}

		public SessionReference getSessionReference() {
			return this.sessionReference;
		}

		/**
		 * The placeholder shows "Reloading..." while real sessions show their alias.
		 */
		public String getName() {
			if (this.sessionReference != null) {
				return this.sessionReference.getAlias();
			}
			return "Reloading...";
		}

		public String toString() {
			return getName();
		}
	}

	/**
	 * Orders sessions by unique session id ignoring case, so "abc" sorts before "ABD" and before
	 * "b1".
	 */
	private static class SessionReferenceComparator implements Comparator<SessionReference> {
		public int compare(SessionReference o1, SessionReference o2) {
			String aliasO1 = o1.getUniqueSessionId().toLowerCase();
			String aliasO2 = o2.getUniqueSessionId().toLowerCase();
			return aliasO1.compareTo(aliasO2);
		}
	}

	/**
	 * Forwards tree selection changes to handleSelection, which updates the series panel.
	 */
	private class InternalTreeControllerSelectionListener implements
			TreeControllerSelectionListener<Object> {
		public void notifySelectionChanged(Collection<Object> selection) {
			MeasurePickerSection.this.handleSelection(selection);
		}
	}

	public ComboComponent<SessionReferenceWrapper> getSessionReferenceCombo() {
		return this.sessionReferenceCombo;
	}

	/**
	 * Reloads the tree for the selected session. The placeholder falls back to the stored last
	 * session, the session in use is stored back as the last one, and the system profile
	 * preferences are fetched asynchronously before the tree source model is rebuilt.
	 */
	public void refresh() {
		forceFocusOnFilterControl();
		SessionReferenceWrapper selection = this.sessionReferenceCombo.getSelection();
		if (selection != null) {
			SessionReference fetchedRef = selection.getSessionReference();
			// A null reference means the placeholder is selected, as happens during the
			// constructor's first refresh.
			if (selection.getSessionReference() == null) {
				fetchedRef = this.measurePickerState.getLastSessionReference(this.measurePickerMode);
			}
			final SessionReference sessionReference = fetchedRef;
			this.measurePickerState.setLastSessionReference(this.measurePickerMode, sessionReference);
			// With no session at all the tree is left as it is.
			if (sessionReference != null) {
				this.measurePickerListener.getCommunicationManager().fetchSystemProfilePreferencesSet(
						new UiSynchedCallListener<SystemProfilePreferencesSet>() {
							@Override
							protected void handleReturnValueInUI(SystemProfilePreferencesSet returnValue) {
								SystemProfilePreferencesSet systemProfilePreferencesSet = returnValue;
								// Missing preferences or application configuration abort the
								// update and keep the previous tree content.
								if (returnValue == null) {
									log.severe("Fetched SystemprofilePrefencesSet was null");
									return;
								}
								if (systemProfilePreferencesSet.getApplicationConfig() == null) {
									log.severe("ApplicationConfig was null");
									return;
								}
								// Stored before the tree is filled, because edit, create and save
								// actions read the configuration through this getter.
								MeasurePickerSection.this.setSystemProfilePreferencesSet(systemProfilePreferencesSet);
								if (measurePickerAgentsTreeStructureBuilder != null) {
									measurePickerAgentsTreeStructureBuilder
											.setApplicationConfig(systemProfilePreferencesSet);
								}

								Collection<MeasureReference<?>> allMeasures = null;
								allMeasures = new ArrayList<MeasureReference<?>>();
								// The subscription is copied into a new list so the filtering
								// below can remove entries without touching the configuration.
								for (MeasureReferenceInterface<?> subscribed : systemProfilePreferencesSet
										.getApplicationConfig().getMeasureSubscription()) {
									allMeasures.add((MeasureReference<?>) subscribed);
								}
								MeasurePickerSection.this.treeControllerTableConfiguration
										.sytemProfilePreferencesSet(systemProfilePreferencesSet);
								Iterator<MeasureReference<?>> allMeasuresIt = allMeasures.iterator();
								while (allMeasuresIt.hasNext()) {
									MeasureReference<?> measureReference = allMeasuresIt.next();
									Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
									// Measures without loaded data pass the filter unchanged.
									if (measure != null) {
										MetricReference metricReference = measure.getMetricReference();
										// A measure without metric reference is logged and
										// dropped, as is one whose metric does not support the
										// profile's technology types.
										if (metricReference == null) {
											if (MeasurePickerSection.log.isLoggable(Level.WARNING)) {
												MeasurePickerSection.log.warning(TextUtils.merge(
														"Metric for measure: {0} was null",
														new Object[] { measureReference.toString() }));
											}
											allMeasuresIt.remove();
										} else {
											if (!metricReference.isTechnologyTypeSupported(systemProfilePreferencesSet
													.getApplicationConfig().getTechnologyTypes())) {
												allMeasuresIt.remove();
												continue;
											}
											// Monitor measures stay only when they have a
											// configuration that is subscribed; in
											// MEASURE_CONFIGURATIONS_ONLY mode other measures stay
											// only when they are dynamic configurations.
											if ((measure instanceof MonitorMeasure)) {
												MonitorMeasure monitorMeasure = (MonitorMeasure) measure;
												if (monitorMeasure.getConfig() == null) {
													allMeasuresIt.remove();
												} else {
													if (!monitorMeasure.getConfig()
															.isSubscribed()) {
														allMeasuresIt.remove();
													}
												}
											} else if (MeasurePickerSection.this.measurePickerMode
													.equals(MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY)) {
												if (!measureReference.isDynamicConfig()) {
													allMeasuresIt.remove();
												}
											}
										}
									}
								}
								// The tree content depends on the mode: INCIDENTS_ONLY shows only
								// incident rules, ALL shows measures, incident rules and dynamic
								// measures, ALL_MEASURES shows measures and dynamic measures, and
								// other modes show only the filtered measures.
								Collection<Object> sourceModel = new ArrayList<Object>();
								if (!MeasurePickerSection.this.measurePickerMode
										.equals(MeasurePickerMode.INCIDENTS_ONLY)) {
									sourceModel.addAll(allMeasures);
								}
								if ((MeasurePickerSection.this.measurePickerMode
										.equals(MeasurePickerMode.ALL))
										|| (MeasurePickerSection.this.measurePickerMode
												.equals(MeasurePickerMode.INCIDENTS_ONLY))) {
									Collection<RuleConfigReference> incidentRuleConfigs = systemProfilePreferencesSet
											.getApplicationConfig().getIncidentRuleConfigs();
									sourceModel.addAll(incidentRuleConfigs);
								}
								if (MeasurePickerSection.this.measurePickerMode
										.equals(MeasurePickerMode.ALL_MEASURES)
										|| MeasurePickerSection.this.measurePickerMode
												.equals(MeasurePickerMode.ALL)) {
									// Dynamic measures come from a second asynchronous call for
									// the same session, and the tree is set only when that reply
									// arrives.
									MeasurePickerSection.this.measurePickerListener.getCommunicationManager()
											.getDynamicMeasures(
													new UiSynchedCallListener<Collection<MeasureReference<?>>>() {
														protected void handleReturnValueInUI(
																Collection<MeasureReference<?>> returnValue) {
															if (returnValue != null) {
																Iterator<MeasureReference<?>> iterator = returnValue
																		.iterator();
																// Dynamic measures get the same metric and
																// technology filter as the subscribed ones, but no
																// monitor or mode filter.
																while (iterator.hasNext()) {
																	Measure<?> measure = iterator.next()
																			.getMeasure();
																	if (measure != null) {
																		MetricReference metricReference = measure
																				.getMetricReference();
																		if (metricReference == null) {
																			if (MeasurePickerSection.log
																					.isLoggable(Level.WARNING)) {
																				MeasurePickerSection.log
																						.warning(TextUtils
																								.merge("Metric for measure: {0} was null",
																										new Object[] { measure
																												.toString() }));
																			}
																			iterator.remove();
																		} else if (!metricReference
																				.isTechnologyTypeSupported(systemProfilePreferencesSet
																						.getApplicationConfig()
																						.getTechnologyTypes())) {
																			iterator.remove();
																		}
																	}
																}
																// Appended after the subscribed measures and rule
																// configs, so the source model keeps that order.
																sourceModel.addAll(returnValue);
																MeasurePickerSection.this.treeController
																		.setSourceModel(sourceModel);
															}
														}

														public boolean showInDialog() {
															return false;
														}
													}, sessionReference);
								} else {
									MeasurePickerSection.this.treeController.setSourceModel(sourceModel);
								}
							}

							public boolean showInDialog() {
								return false;
							}
						}, sessionReference, true);
			}
		}
	}

	/**
	 * Writes the configuration into the current preferences set and saves it to the server for the
	 * selected session; success triggers refresh, which rebuilds the tree from the saved profile.
	 */
	protected void storeUpdatedSystemProfile(ApplicationConfig applicationConfig) {
		// Tree state is saved first so the refresh after the save can restore expansion and
		// selection.
		this.treeController.saveState();
		getSystemProfilePreferencesSet().setApplicationConfig(applicationConfig);
		EditSystemProfilePreferencesAction action = new EditSystemProfilePreferencesAction();
		action.saveSystemProfile(getCommunicationManager(), getSelectedSessionReference(),
				getSystemProfilePreferencesSet().getApplicationConfig(), new SystemProfileSaveCallListener() {
					protected void notifySaveSuccess() {
						MeasurePickerSection.this.refresh();
					}

					public boolean showInDialog() {
						return false;
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void handleSelection(Collection<Object> selection) {
		Collection<MeasureReference<?>> selectedMeasures = new ArrayList<MeasureReference<?>>(
				selection.size());
		Collection<RuleConfigReference> selectedRuleConfigs = new ArrayList<RuleConfigReference>();
		for (Object s : selection) {
			if ((s instanceof MeasureReference)) {
				selectedMeasures.add((MeasureReference<?>) s);
			} else if ((s instanceof RuleConfigReference)) {
				selectedRuleConfigs.add((RuleConfigReference) s);
			}
		}
		// Objects that are neither measures nor rule configs, such as groups, count as an empty
		// selection here.
		if (selectedMeasures.isEmpty() && selectedRuleConfigs.isEmpty()) {
			if (this.seriesPropertiesComponent != null) {
				this.seriesPropertiesComponent.updateRateComboItems(null, null);
				this.seriesPropertiesComponent.updateUnitComboItems(null, null);
				this.seriesPropertiesComponent.updateScaleComboItems(null, null);
				this.seriesPropertiesComponent.updateAggregationTypeComboItems(null, null);
			}
		} else if (selectedMeasures.size() != 1) {
			DisplayRate commonRate = null;
			// Starts as none, so when no measure has loaded data the rate combo is cleared.
			RateSupport rateSupport = RateSupport.none;
			for (MeasureReference<?> selectedMeasure : selectedMeasures) {
				Measure<?> actualDataObject = (Measure<?>) selectedMeasure.getDataObjectReadOnly();
				if (actualDataObject != null) {
					DisplayRate displayRate = null;
					rateSupport = actualDataObject.getMetric().getRateSupport();
					// One measure without rate support decides for the whole selection; e.g.
					// measures with support all and none leave the scan with none and the rate
					// combo is cleared.
					if (rateSupport.equals(RateSupport.none)) {
						break;
					}
					displayRate = DisplayRates.getRate(actualDataObject.getRate());
					if (commonRate == null) {
						commonRate = displayRate;
					} else if (!commonRate.equals(displayRate)) {
						commonRate = null;
						break;
					}
				}
			}
			List<DisplayRate> defaultRates = DisplayRates.getAllRates();
			if (this.seriesPropertiesComponent != null) {
				if (rateSupport.equals(RateSupport.none)) {
					this.seriesPropertiesComponent.updateRateComboItems(null, null);
				} else {
					this.seriesPropertiesComponent.updateRateComboItems(defaultRates,
							DisplayRates.AUTO_RATE);
				}
				List<DisplayableUnit> compatibleUnits = null;
				DisplayableUnit commonUnit = null;
				// The first measure with data defines the compatible unit list; a later measure
				// whose unit is not in that list clears the unit combo.
				for (MeasureReference<?> selectedMeasure : selectedMeasures) {
					Measure<?> actualDataObject = (Measure<?>) selectedMeasure.getDataObjectReadOnly();
					if (actualDataObject != null) {
						DisplayableUnit displayableUnit = DisplayableUnits
								.getDisplayableUnit(actualDataObject.getDisplayUnit());
						if (compatibleUnits == null) {
							compatibleUnits = DisplayableUnits.getCompatibleUnits(displayableUnit);
							commonUnit = displayableUnit;
						} else if (!compatibleUnits.contains(displayableUnit)) {
							compatibleUnits = null;
							commonUnit = null;
							break;
						}
					}
				}
				if (compatibleUnits == null) {
					this.seriesPropertiesComponent.updateUnitComboItems(null, null);
				} else if (commonUnit == null) {
					// A placeholder unit labelled "mixed" is preselected when compatible units
					// exist but no common unit was found.
					DefaultDisplayableUnit mixed = new DefaultDisplayableUnit("mixed", "mixed", Unit.none,
							DisplayableUnits.UnitType.other);
					this.seriesPropertiesComponent.updateUnitComboItems(compatibleUnits, mixed);
				} else {
					this.seriesPropertiesComponent.updateUnitComboItems(compatibleUnits, commonUnit);
				}
				this.seriesPropertiesComponent.updateAggregationTypeComboItems(
						AggregationTypes.getDefaultAggregationTypes(), AggregationTypes.AVG);
				this.seriesPropertiesComponent.updateScaleComboItems(Scales.getScales(), Scales.getAuto());
				// Several selected measures never start with the override setting enabled.
				this.seriesPropertiesComponent.updateOverrideSetting(false);
			}
		} else {
			MeasureReference<?> selectedMeasure = selectedMeasures.iterator().next();
			Measure<?> dataObjectReadOnly = (Measure<?>) selectedMeasure.getDataObjectReadOnly();
			if (dataObjectReadOnly != null) {
				// The metric reference is read without a null check here, whereas the refresh
				// filter only drops measures with a null metric reference when it runs.
				Metric metric = dataObjectReadOnly.getMetricReference().getDataObjectReadOnly();
				if ((metric != null) && (metric.getRateSupport() == RateSupport.all)) {
					this.seriesPropertiesComponent.updateRateComboItems(DisplayRates.getAllRates(),
							DisplayRates.AUTO_RATE);
				} else if ((metric != null) && (metric.getRateSupport() == RateSupport.delta)
						&& (metric.isCalculateDelta())) {
					this.seriesPropertiesComponent.updateRateComboItems(DisplayRates.getAllRates(),
							DisplayRates.AUTO_RATE);
				} else {
					this.seriesPropertiesComponent.updateRateComboItems(null, null);
				}
				DisplayableUnit displayableUnit = DisplayableUnits.getDisplayableUnit(dataObjectReadOnly
						.getDisplayUnit());
				this.seriesPropertiesComponent.updateUnitComboItems(
						DisplayableUnits.getCompatibleUnits(displayableUnit), displayableUnit);
				this.seriesPropertiesComponent.updateScaleComboItems(Scales.getScales(), Scales.getAuto());
				// The current aggregation choice is kept across selection changes instead of being
				// reset to a default.
				AggregationType aggregationTypeComboSelection = this.seriesPropertiesComponent
						.getAggregationTypeComboSelection();
				this.seriesPropertiesComponent.updateAggregationTypeComboItems(
						AggregationTypes.getDefaultAggregationTypes(), aggregationTypeComboSelection);
				// With COUNT kept as aggregation, all rates are offered even for metrics without
				// rate support, matching the aggregation listener.
				if ((aggregationTypeComboSelection != null)
						&& (aggregationTypeComboSelection.equals(AggregationTypes.COUNT))) {
					this.seriesPropertiesComponent.updateRateComboItems(DisplayRates.getAllRates(),
							DisplayRates.AUTO_RATE);
				}
				this.seriesPropertiesComponent.updateOverrideSetting(false);
			}
		}
	}

	/**
	 * Lets the base class read the session currently selected in the combo.
	 */
	protected SessionReference getSessionReference() {
		return getSelectedSessionReference();
	}

	/**
	 * Hands the current selection, converted to picker selections, to the listener.
	 */
	public void addAction() {
		this.measurePickerListener.okPressed(getSelectedItemsAsPickerSelections());
	}

	/**
	 * Opens the measure configuration dialog on the current subscription and saves the profile
	 * only when a measure was added.
	 */
	public void createMeasureAction() {
		MeasureConfigurationDialog measureConfigurationDialog = new MeasureConfigurationDialog(
				this.tabItem.getParent().getShell());
		ApplicationConfig applicationConfig = getSystemProfilePreferencesSet().getApplicationConfig();
		SessionReference selectedSessionReference = getSelectedSessionReference();
		// Counts as realtime when no session is selected or the session is live or server based.
		boolean isRealtime = true;
		if (selectedSessionReference != null) {
			isRealtime = (selectedSessionReference.getType() == SessionType.live)
					|| (selectedSessionReference.getType() == SessionType.server);
		}
		measureConfigurationDialog.setWorkingMeasureSubscription(getSystemProfilePreferencesSet()
				.getApplicationConfig().getMeasureSubscription());
		measureConfigurationDialog.setServerMetricsSupported(isServerMetricsSupported());
		measureConfigurationDialog.openContent(this.measurePickerListener.getCommunicationManager(),
				applicationConfig, getAvailableMetricGroups(), applicationConfig.getAgentGroups(),
				isRealtime);
		if (measureConfigurationDialog.isMeasureAdded()) {
			storeUpdatedSystemProfile(applicationConfig);
		}
	}

	/**
	 * Supplies the tree's item manager with the details, add and edit actions and their enablement
	 * rules.
	 */
	protected TableItemManager createItemManager() {
		return new BaseMeasurePickerSection.MeasureItemManager() {
			public IAction getDoubleClickAction() {
				return MeasurePickerSection.this.detailsAction;
			}

			public IAction[] getContextMenuActions() {
				return new IAction[] { MeasurePickerSection.this.detailsAction,
						MeasurePickerSection.this.addAction, MeasurePickerSection.this.editAction, };
			}

			public void setEnabled(boolean isEnabled) {
				// Details and edit need exactly one selected measure; add needs at least one
				// measure or a selected parent node; edit also needs the permission reported by
				// getPermission.
				boolean hasSelection = MeasurePickerSection.this.getSelectedMeasures().size() == 1;
				boolean hasNestedSelection = (MeasurePickerSection.this.getSelectedMeasures().size() > 0)
						|| MeasurePickerSection.this.isParentSelected();
				setDetailsActionEnabled(isEnabled && hasSelection);
				MeasurePickerSection.this.setAddActionEnabled(isEnabled && hasNestedSelection);
				MeasurePickerSection.this.setEditEnabled(isEnabled && hasSelection
						&& MeasurePickerSection.this.getPermission());
			}
		};
	}

	/**
	 * Returns only the measure references among the selected tree objects, in selection order; an
	 * empty list when none are selected.
	 */
	public Collection<MeasureReference<?>> getSelectedMeasures() {
		List<MeasureReference<?>> selectedMeasures = new ArrayList<MeasureReference<?>>();
		this.treeController.getSelectedNodes();
		Collection<Object> selectedObjects = this.treeController.getSelectedObjects();
		for (Object object : selectedObjects) {
			if ((object instanceof MeasureReference)) {
				selectedMeasures.add((MeasureReference<?>) object);
			}
		}
		return selectedMeasures;
	}
}
