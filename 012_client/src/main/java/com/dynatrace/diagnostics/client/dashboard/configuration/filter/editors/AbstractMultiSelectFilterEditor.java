package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.client.dialog.SelectAllTableItemManager;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * <p>
 * Abstract subclass of {@link FilterEditor} that has checkable table for data
 * selection. The data in the table are loaded from datacenter implemented in
 * subclasses.
 * </p>
 * 
 * @param <T>
 *            filter criterion type
 * @param <S>
 *            type of loaded data table items
 */
public abstract class AbstractMultiSelectFilterEditor<T extends AbstractFilterCriterion, S> extends
		FilterEditor<T> {

	/**
	 * Constants for selection mode
	 */
	public enum SelectionMode {

		/**
		 * All entries selected
		 */
		all,
		/**
		 * only selected entries
		 */
		single
	}

	private ControlableTableComponent<CheckableRecord<S>> tableComponent;
	private ControlableTableController<CheckableRecord<S>> tableController;
	private Button selectAllButton;
	private Button singleSelectionButton;
	private Composite singleSelectionArea;
	private SelectionMode mode;
	private Group groupControl;

	private final DataContainer dataContainer = new DataContainer();

	private ControlableTableConfiguration<CheckableRecord<S>> tableConfig;
	private volatile boolean editorEnabled;

	/**
	 * Tracks how many record loads are still running and holds one selection action to apply once
	 * they have all finished.
	 */
	private final LoadingMutex loadingMutex = new LoadingMutex();

	/**
	 * Creates filter editor with default settings
	 * 
	 * @param filterCriteriaClass
	 *            filter criterion class
	 * @param nameColumnLabel
	 *            column header name
	 */
	public AbstractMultiSelectFilterEditor(Class<T> filterCriteriaClass,
			String nameColumnLabel) {
		super(filterCriteriaClass);

		tableConfig = new CheckableRecordTableConfig<>(
				nameColumnLabel);
	}

	/**
	 * Loads records from source. The concrete implementations of
	 * {@link AbstractMultiSelectFilterEditor} should supply a data.
	 * 
	 * @param filter
	 *            filter criterion object
	 * @param communicationManager
	 *            see {@link com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface}
	 * @param sessionReference
	 *            {@link SessionReference} to load from
	 * @param callListener
	 *            {@link CallListener} that handles load operation result
	 */
	protected abstract void loadRecords(T filter,
			CommunicationManagerInterface communicationManager,
			SessionReference sessionReference, CallListener<Collection<S>> callListener);

	@Override
	protected Control createSubContents(Composite parent, ContextHelpAreaComponent contextHelp, FilterConfigInterface filterConfig,
			T filter, Collection<ExtendedPathIdentifier> alreadySelectedPaths,
			AbstractSourceReference source, SessionReference[] sessionReferences,
			TableConfiguration<?> dashboardTableConfiguration) {
		// Sets the counter back to -1 so isFinished() is false until loads are counted again.
		// Selection calls made before then are queued rather than applied.
		loadingMutex.resetLoading();

		groupControl = new Group(parent, SWT.SHADOW_NONE);
		groupControl.setText(getGroupControlText());
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		
		groupControl.setLayout(layout);
		groupControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite selectionModeComposite = new Composite(groupControl, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 8;
		gridLayout.horizontalSpacing = 8;
		gridLayout.verticalSpacing = 0;
		selectionModeComposite.setLayout(gridLayout);
		selectionModeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		selectAllButton = new Button(selectionModeComposite, SWT.RADIO);
		selectAllButton.setText("All available");
		// Radio buttons fire both when they are selected and when they are deselected. Checking
		// getSelection() makes only the newly selected button change the mode.
		selectAllButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (AbstractMultiSelectFilterEditor.this.selectAllButton
						.getSelection()) {
					AbstractMultiSelectFilterEditor.this
							.setSelectionMode(SelectionMode.all);
				}
			}
		});

		singleSelectionButton = new Button(selectionModeComposite, SWT.RADIO);
		singleSelectionButton.setText("Selected");
		singleSelectionButton.setSelection(false);
		singleSelectionButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (AbstractMultiSelectFilterEditor.this.singleSelectionButton
						.getSelection()) {
					AbstractMultiSelectFilterEditor.this
							.setSelectionMode(SelectionMode.single);
				}
			}
		});

		singleSelectionArea = createSingleSelectionArea(groupControl, contextHelp);

		CommunicationManagerInterface communicationManager = CommunicationRegistry
				.getInstance().getCommunicationManager(source);
		if (communicationManager != null) {
			for (final SessionReference sessionRef : sessionReferences) {
				// One count for each session, taken before its call, so every reply's
				// loadingFinished() has a matching increment.
				loadingMutex.loadingStarted();
				loadRecords(filter,
						communicationManager,
						sessionRef,
						new DefaultCallListener<Collection<S>>() {
							@Override
							public void handleReturnValue(Collection<S> values) {
								final Collection<S> valuesCopy = values;
								Client.runInDisplayThread(new Runnable() {
									@Override
									public void run() {
										// This is the same lock that selectValues(),
										// selectAllValues() and deselectAllValues() use. Merging
										// the data, checking for completion and choosing the
										// queued action happen as one step.
										synchronized (loadingMutex) {
											for (S value : valuesCopy) {
												// Replies from several sessions may repeat a value.
												// Only the first one is added, so an existing record
												// keeps its check state.
												if (!dataContainer
														.contains(value)) {
													dataContainer
															.put(value,
																	new CheckableRecord<S>(
																			value,
																			false));
												}
											}
											loadingMutex.loadingFinished();
											// Only the last outstanding reply applies the queued
											// action. A later request replaces an earlier one, so
											// at most one action runs.
											if (loadingMutex.isFinished()) {
												switch (loadingMutex
														.getAction()) {
												case select:
													selectValuesDelayed(loadingMutex
															.getSelectValues());
													break;
												case selectAll:
													selectAllValuesDelayed();
													break;
												case deselectAll:
													deselectAllValuesDelayed();
													break;
												default:
													break;
												}

												// Cleared so the action is not replayed when a later
												// load finishes.
												loadingMutex
														.resetSelectValues();
												
												// Enabled state is applied again now that the data
												// may be non-empty, which can enable the "Selected"
												// button.
												setEnabled(editorEnabled);
											}
										}
									}
								}, true);
							}

							@Override
							public boolean showInDialog() {
								return false;
							}
						});
			}
		}

		return groupControl;
	}

	/**
	 * Creates single selection part of the editor which contain checkable
	 * table.
	 * 
	 * @param parent
	 *            the parent.
	 * @param contextHelp
	 *            component that shows hint texts of the table
	 * @return composite of the upper part
	 */
	protected Composite createSingleSelectionArea(Composite parent, final ContextHelpAreaComponent contextHelp) {
		Composite singleSelectionArea = UiUtils.createComposite(parent,
				SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_BOTH);

		tableComponent = new ControlableTableComponent<CheckableRecord<S>>(singleSelectionArea, SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);

		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 0;
		// A minimum height of 70 keeps a few rows visible when the dialog is small.
		data.heightHint = 70;
		tableComponent.getTable().setLayoutData(data);

		tableComponent.createTable(tableConfig, false);

		tableController = new ControlableTableController<CheckableRecord<S>>(
				tableConfig, tableComponent.isSingleControlable()) {
			@Override
			public List<CheckableRecord<S>> getModelData() {
				return dataContainer.getData();
			}

			@Override
			public void notifyFocusControlChanged(String hintText) {
				contextHelp.setText(hintText);
			}

		};
		tableComponent.setVirtualTableController(tableController);

		tableComponent.getTable().pack();

		// The input is the container's live list. Records added later appear on the next refresh
		// without a new setInput.
		tableComponent.setInput(dataContainer.getData());
		tableController.sort();

		// Select all and select none change the check flag of the existing records in place.
		TableItemManager tableItemManager = new SelectAllTableItemManager() {
			@Override
			public void selectAll() {
				for (CheckableRecord<S> record : dataContainer.getData()) {
					record.setChecked(true);
				}
				refreshTable();
			}

			@Override
			public void selectNone() {
				for (CheckableRecord<S> record : dataContainer.getData()) {
					record.setChecked(false);
				}
				refreshTable();
			}
		};
		tableItemManager.createButtonBar(singleSelectionArea);
		tableComponent.setItemManager(tableItemManager);

		tableComponent.setEnabled(true);

		return singleSelectionArea;
	}

	/**
	 * Sorting first keeps records that were replaced or added at the end of the list in name
	 * order.
	 */
	private void refreshTable() {
		tableController.sort();
		tableComponent.disableRedraw();
		tableComponent.refresh();
		// The enabled state is applied again to the rows that refresh() rebuilt, so a disabled
		// table does not show enabled rows.
		UiUtils.setEnabledRecursively(tableComponent.getTable(),
				tableComponent.getTable().isEnabled());
		tableComponent.enableRedraw();
	}

	private void enableSingleSelectionArea(boolean enabled) {
		UiUtils.setEnabledRecursively(singleSelectionArea, enabled);
	}


	@Override
	public void updateControls(final T filter) {
		Client.runInDisplayThread(new Runnable() {
			@Override
			public void run() {
				updateSelection(filter);
				refreshTable();
			}
		}, false);
	}

	/**
	 * Selection updater method
	 */
	protected abstract void updateSelection(T filter);

	/**
	 * "All" disables the checkable table and sets the editor inactive. "Selected" enables both.
	 */
	protected void setSelectionMode(SelectionMode newMode) {
		mode = newMode;

		if (newMode == SelectionMode.all) {
			selectAllButton.setSelection(true);
			singleSelectionButton.setSelection(false);

			enableSingleSelectionArea(false);
			setActive(false);
		} else {
			selectAllButton.setSelection(false);
			singleSelectionButton.setSelection(true);

			enableSingleSelectionArea(true);
			setActive(true);
		}
	}

	/**
	 * Gets current selection mode
	 */
	protected final SelectionMode getSelectionMode() {
		return mode;
	}

	/**
	 * Select values in component (intended to be used by implementation of
	 * updateSelection method). Selects records, if records were loaded
	 * currently, otherwise selections of records is delayed to time of loading
	 * end.
	 * 
	 * @param values
	 *            values to select
	 */
	protected final void selectValues(S[] values) {
		synchronized (loadingMutex) {
			// When loading is finished the selection is applied at once. Otherwise it is stored,
			// and the last stored request wins.
			if (loadingMutex.isFinished()) {
				selectValuesDelayed(values);
			} else {
				loadingMutex.selectValues(values);
			}
		}
	}

	/**
	 * Select all values in component (intended to be used by implementation of
	 * updateSelection method). Selects records, if records were loaded
	 * currently, otherwise selections of records is delayed to time of loading
	 * end.
	 */
	protected final void selectAllValues() {
		synchronized (loadingMutex) {
			if (loadingMutex.isFinished()) {
				selectAllValuesDelayed();
			} else {
				loadingMutex.selectAllValues();
			}
		}
	}

	/**
	 * Deselect values in component (intended to be used by implementation of
	 * updateSelection method). Deselects records, if records were loaded recent
	 * time, otherwise deselect is delayed to time of loading end.
	 */
	protected final void deselectAllValues() {
		synchronized (loadingMutex) {
			if (loadingMutex.isFinished()) {
				deselectAllValuesDelayed();
			} else {
				loadingMutex.deselectAllValues();
			}
		}
	}

	/**
	 * Gets the values of the {@link CheckableRecord}s that were selected
	 * (checked) in component.
	 * 
	 * @return collection of checked values
	 */
	public final Collection<S> getSelectedValues() {
		// The values come back in the container's list order, which is name order after a refresh.
		ArrayList<S> result = new ArrayList<S>();
		for (CheckableRecord<S> record : dataContainer.getData()) {
			if (record.isChecked()) {
				result.add(record.getValue());
			}
		}
		return result;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.editorEnabled = enabled;

		selectAllButton.setEnabled(enabled);

		// "Selected" can be enabled only when at least one record has been loaded.
		if (enabled && !dataContainer.isEmpty()) {
			singleSelectionButton.setEnabled(enabled);

			if (enabled) {
				enableSingleSelectionArea(mode != SelectionMode.all);
			} else {
				enableSingleSelectionArea(false);
			}
		} else {
			singleSelectionButton.setEnabled(false);
			enableSingleSelectionArea(false);
		}
	}


	/**
	 * Returns the group control text {@link #createSubContents(Composite, ContextHelpAreaComponent, FilterConfigInterface, 
	 * AbstractFilterCriterion, Collection, AbstractSourceReference, SessionReference[], TableConfiguration)}
	 * 
	 * The default group control text is "Include". Override to change the default behavior.
	 * 
	 * @return group control text
	 */
	protected String getGroupControlText() {
		return "Include";
	}

	/**
	 * First clears every check, then checks only the given values that are already loaded. Unknown
	 * values are ignored, and a null array leaves everything unchecked.
	 */
	private void selectValuesDelayed(S[] values) {
		for (CheckableRecord<S> record : dataContainer.getData()) {
			record.setChecked(false);
		}
		if (values != null) {
			for (S value : values) {
				if (dataContainer.contains(value)) {
					// put() replaces the record and moves it to the end of the list.
					// refreshTable() sorts it back into place.
					dataContainer.put(value, new CheckableRecord<S>(value, true));
				}
			}
		}
		// "Selected" stays disabled while the editor is disabled or nothing has been loaded.
		singleSelectionButton.setEnabled(editorEnabled && dataContainer.size() > 0);
		refreshTable();
	}

	private void selectAllValuesDelayed() {
		for (CheckableRecord<S> record : dataContainer.getData()) {
			record.setChecked(true);
		}
		singleSelectionButton.setEnabled(editorEnabled && dataContainer.size() > 0);
		refreshTable();
	}

	private void deselectAllValuesDelayed() {
		for (CheckableRecord<S> record : dataContainer.getData()) {
			record.setChecked(false);
		}
		singleSelectionButton.setEnabled(editorEnabled && dataContainer.size() > 0);
		refreshTable();
	}

	/**
	 * Selection actions that are deferred until loading has finished.
	 */
	private enum LoadingMutexAction {
		skip, select, selectAll, deselectAll
	}

	/**
	 * Inner class for loading mutex. Handles mutual load/select operations.
	 */
	private class LoadingMutex {
		/**
		 * -1 means no load has been counted since the reset, and 0 means all counted loads have
		 * finished.
		 */
		private int loadingCounter = -1;
		private S[] selectValues;
		private LoadingMutexAction action = LoadingMutexAction.skip;

		public void resetLoading() {
			loadingCounter = -1;
		}

		public void loadingStarted() {
			// The first start after a reset lifts the counter from -1 to 0, so one started load
			// gives 1.
			if (loadingCounter < 0) {
				loadingCounter = 0;
			}
			loadingCounter++;
		}

		public void loadingFinished() {
			loadingCounter--;
			// Clamped at 0 so an extra finish cannot drop the counter below zero or back to the
			// "not started" value.
			if (loadingCounter < 0) {
				loadingCounter = 0;
			}
		}

		public boolean isFinished() {
			return loadingCounter == 0;
		}

		public S[] getSelectValues() {
			return selectValues;
		}

		public void selectValues(S[] values) {
			// A null array is ignored and leaves any earlier queued action in place.
			if (values != null) {
				action = LoadingMutexAction.select;
				selectValues = values;
			}
		}

		public void selectAllValues() {
			action = LoadingMutexAction.selectAll;
		}

		public void deselectAllValues() {
			action = LoadingMutexAction.deselectAll;
		}

		public void resetSelectValues() {
			action = LoadingMutexAction.skip;
			selectValues = null;
		}

		public LoadingMutexAction getAction() {
			return action;
		}
	}

	/**
	 * 
	 * Inner class for table data container
	 *
	 */
	private class DataContainer {
		/**
		 * The map finds a record by its value, and the list gives the table's row order. Both hold
		 * the same record objects. S needs consistent equals and hashCode.
		 */
		private final Map<S, CheckableRecord<S>> map;
		private final List<CheckableRecord<S>> records;

		public DataContainer() {
			map = new HashMap<S, CheckableRecord<S>>();
			records = new ArrayList<CheckableRecord<S>>();
		}

		public void put(S key, CheckableRecord<S> record) {
			if (map.containsKey(key)) {
				// The old record is removed from the list so that each value has only one row.
				// Records have no equals override, so the removal matches by identity.
				records.remove(map.get(key));
			}
			map.put(key, record);
			records.add(record);
		}

		public boolean contains(S key) {
			return map.containsKey(key);
		}

		public List<CheckableRecord<S>> getData() {
			return records;
		}

		public boolean isEmpty() {
			return map.isEmpty();
		}

		public int size() {
			return map.size();
		}
	}
}
