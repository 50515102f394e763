package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.GridComposite;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.IncidentFilterCriterion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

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
 * Filter editor for incidents: the inherited table picks incident rules and a Severity group picks
 * severities, each with an all or selected mode. When the user switches a mode to all and back,
 * the earlier selection comes back.
 */
public class IncidentFilterEditor extends AbstractMultiSelectFilterEditor<IncidentFilterCriterion, RuleConfigReference> {
	
	private static final Logger logger = Logger.getLogger(IncidentFilterEditor.class.getName());

	/**
	 * Set by updateSelection. Both mode setters read it the first time they run, so
	 * updateSelection must come before any mode switch.
	 */
	private IncidentFilterCriterion incidentFilterCriterion;
	
	/**
	 * Indicates the current selection mode of the incident severities.
	 */
	private SelectionMode severitiesSelectionMode;
	
	/**
	 * Indicates whether the currently selected rules should be reset to the 
	 * values stored in the configured filter.
	 */
	private boolean resetTransientRules;
	
	/**
	 * The currently selected rules configs. Are only reset if 
	 * {@link #resetTransientRules} is set.
	 */
	private Collection<RuleConfigReference> transientSelectedRules;
	
	/**
	 * Indicates whether the currently selected severities should be reset to 
	 * the values stored in the configured filter.
	 */
	private boolean resetTransientSeverities;
	
	/**
	 * The currently selected incident severities. Are only reset if
	 * {@link #resetTransientSeverities} was set by the
	 * {@link #updateSelection(IncidentFilterCriterion)} method.
	 */
	private Collection<ClientServerConstants.Severity> transientSelectedSeverities;
	
	private Composite main;

	/**
	 * Contains the UI components which let the user select incident 
	 * severities.
	 */
	private Composite severitiesSelectionArea;
	
	private Group severitiesControl;
	
	/**
	 * Allows selection of all available incident severities.
	 */
	private Button severitiesSelectionAllButton;
	
	/**
	 * Allows selection of some incident severities.
	 */
	private Button severitiesSelectionSelectedButton;
	
	/**
	 * Informational severity.
	 */
	private Button severityInformationCheckBox;
	
	/**
	 * Warning severity.
	 */
	private Button severityWarningCheckBox;
	
	/**
	 * Severe severity.
	 */
	private Button severitySevereCheckBox;
	
	
	public IncidentFilterEditor() {
		super(IncidentFilterCriterion.class, "Name"); //title for the table column
	}
	
	@Override
	protected void loadRecords(final IncidentFilterCriterion filter, final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final CallListener<Collection<RuleConfigReference>> callListener) {
		communicationManager.getSystemProfile(new CallListener<ApplicationConfig>() {
			@Override
			public void handleReturnValue(final ApplicationConfig applicationConfig) {
				// Hands on the incident rule configs of the system profile. On cancel or error
				// callListener is never called, so the table stays unfilled.
				callListener.handleReturnValue(applicationConfig.getIncidentRuleConfigsAsList());
			}
			@Override
			public void handleCancel(final ApplicationConfig returnValue) {
			}
			@Override
			public void handleError(final Throwable throwable) {
			}
			@Override
			public boolean showInDialog() {
				return false;
			}
		}, sessionReference, true);
	}
	
	
	@Override
	/** Applies the rules and severities modes configured in <code>filterCriterion</code>. */
	protected void updateSelection(final IncidentFilterCriterion filterCriterion) {
		this.incidentFilterCriterion = filterCriterion;
		//Resetting the currently selected severities to those configured in the filter
		// criterion is only necessary for the next call of #setSeveritiesSelectionMode(SelectionMode).
		this.resetTransientSeverities = true;
		this.resetTransientRules = true;
		
		// Any rules mode other than all is shown as single selection.
		if (filterCriterion.getRulesMode() == IncidentFilterCriterion.RulesMode.all)  {
			setSelectionMode(SelectionMode.all);
		} else {
			setSelectionMode(SelectionMode.single);
		}
		

		if (filterCriterion.getSeveritiesMode() == IncidentFilterCriterion.SeveritiesMode.all) {
			setSeveritiesSelectionMode(SelectionMode.all);
		} else {
			setSeveritiesSelectionMode(SelectionMode.single);
		}
	}
	
	
	
	/** Stores the rules and severities modes and, if only selected ones are used, the
	 * selected rules and severities in the <code>filterCriterion</code>. */
	@Override
	public void applyChanges(final IncidentFilterCriterion filterCriterion) {
		// In all mode the rules already stored in the criterion are left untouched, not cleared.
		if (getSelectionMode() == SelectionMode.all)  {
			filterCriterion.setRulesMode(IncidentFilterCriterion.RulesMode.all);
		} else {
			filterCriterion.setRulesMode(IncidentFilterCriterion.RulesMode.selected);
			filterCriterion.setRules(getSelectedValues());
		}
		
		if (getSeveritiesSelectionMode() == SelectionMode.all) {
			filterCriterion.setSeveritiesMode(IncidentFilterCriterion.SeveritiesMode.all); 
		} else {
			filterCriterion.setSeveritiesMode(IncidentFilterCriterion.SeveritiesMode.selected);
			// This can be an empty list when no box is checked.
			filterCriterion.setSeverities(getSelectedSeverities());
		}
	}
	
	
	@Override
	public String getContextHelp() {
		return "Only Incidents contributed by the specified Incident Rules and with the specified Severities will be shown.";
	}
	
	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("incident.png");
	}

	@Override
	public String getText() {
		return "Incident";
	}

	@Override
	protected Control createSubContents(final Composite parent, ContextHelpAreaComponent contextHelp, final FilterConfigInterface filterConfig, final IncidentFilterCriterion filterCriterion, final Collection<ExtendedPathIdentifier> selectedPaths, AbstractSourceReference sourceReference, SessionReference[] sessionReferences, TableConfiguration<?> tableConfig) {
		// layout of the main composite
		this.main = GridComposite.newInstance(parent, 0, 3, true)
			.setGridData(SWT.FILL, SWT.FILL, true, true)
			.setMargin(0).setSpacing(4);
		
		// contents of available incident rules table
		final Control configItemTable = super.createSubContents(this.main, contextHelp, filterConfig, filterCriterion, selectedPaths, sourceReference, sessionReferences, tableConfig);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Takes two of the three equal columns of main, so the Severity group fills the third.
		gridData.horizontalSpan = 2;
		configItemTable.setLayoutData(gridData);
		
		this.severitiesControl = new Group(this.main, SWT.SHADOW_NONE);
		this.severitiesControl.setText("Severity");

		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		
		this.severitiesControl.setLayout(layout);
		this.severitiesControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		final Composite severitiesSelectionModeComposite = GridComposite.newInstance(this.severitiesControl, 0, 2, true)
				.setGridData(SWT.FILL, 0, true, false)
				.setMargin(0).setMarginBottom(8)
				.setSpacing(8, 0);
		
		this.severitiesSelectionAllButton = new Button(severitiesSelectionModeComposite, SWT.RADIO);
		this.severitiesSelectionAllButton.setText("All available");
		this.severitiesSelectionAllButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as pressing Enter, is handled like a normal selection.
				widgetSelected(e);
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons also report a selection event when they lose selection. This check
				// makes only the newly selected button switch the mode.
				if (IncidentFilterEditor.this.severitiesSelectionAllButton.getSelection()) {
					setSeveritiesSelectionMode(AbstractMultiSelectFilterEditor.SelectionMode.all);
				}
			}
		});
		
		
		this.severitiesSelectionSelectedButton = new Button(severitiesSelectionModeComposite, SWT.RADIO);
		this.severitiesSelectionSelectedButton.setText("Selected");
		this.severitiesSelectionSelectedButton.setSelection(false);
		this.severitiesSelectionSelectedButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (IncidentFilterEditor.this.severitiesSelectionSelectedButton.getSelection()) {
					setSeveritiesSelectionMode(AbstractMultiSelectFilterEditor.SelectionMode.single);
				}
			}
		});

		this.severitiesSelectionArea = GridComposite.newInstance(this.severitiesControl, 0)
				.setGridData(SWT.FILL, 0, true, false)
				.setMargin(0);
		
		
		/*
		 * It might be that new incident severity were added to
		 * the ClientServerConstants#Severity class. We are 
		 * depending on the count of the incident severities.
		 */
		if (ClientServerConstants.Severity.values().length != IncidentFilterCriterion.ALL_SEVERITIES_SIZE) {
			logger.warning("Unhandled Severity type");
		}

		this.severityInformationCheckBox = new Button(this.severitiesSelectionArea, SWT.CHECK);
		this.severityInformationCheckBox.setText("Informational");
		// Each toggle changes how many severities are checked, and that count decides whether the
		// filter is active.
		this.severityInformationCheckBox.addSelectionListener(this.activeStateUpdater);

		this.severityWarningCheckBox = new Button(this.severitiesSelectionArea, SWT.CHECK);
		this.severityWarningCheckBox.setText("Warning");
		this.severityWarningCheckBox.addSelectionListener(this.activeStateUpdater);

		this.severitySevereCheckBox = new Button(this.severitiesSelectionArea, SWT.CHECK);
		this.severitySevereCheckBox.setText("Severe");
		this.severitySevereCheckBox.addSelectionListener(this.activeStateUpdater);
		
		return this.main;
	}
	
	
	/**
	 * We change the parameter <tt>groupControlText</tt> in order
	 * to be more concrete. The selection list contains only 
	 * incident rules.
	 */
	@Override
	protected String getGroupControlText() {
		return "Incident Rules";
	}
	
	
	/**
	 * Remembers the rules selected before switching to all rules, so that
	 * they can be restored when switching back to selected rules.
	 */
	@Override
	protected void setSelectionMode(final SelectionMode newMode) {
		// The first call loads the rules stored in the filter criterion. After that, the
		// remembered rules change only when the mode goes from single to all.
		if (this.transientSelectedRules == null || this.resetTransientRules) {
			transientSelectedRules = this.incidentFilterCriterion.getRules();
			this.resetTransientRules = false;
		} else if (newMode == SelectionMode.all && getSelectionMode() == SelectionMode.single) {
			transientSelectedRules = getSelectedValues();
		}
		
		if (newMode == SelectionMode.all) {
			selectAllValues();
		} else {
			selectValues(transientSelectedRules.toArray(new RuleConfigReference[transientSelectedRules.size()]));
		}
		
		// The base mode must be updated before updateActiveState runs, because that method reads
		// getSelectionMode.
		super.setSelectionMode(newMode);
		updateActiveState();
	}
	
	
	private SelectionMode getSeveritiesSelectionMode() {
		return this.severitiesSelectionMode;
	}
	
	
	private void setSeveritiesSelectionMode(final SelectionMode newMode) {
		// updateSelection sets the reset flag, so the next call replaces the remembered severities
		// with those stored in the filter, once.
		if (this.transientSelectedSeverities == null || this.resetTransientSeverities) {
			this.transientSelectedSeverities = this.incidentFilterCriterion.getSeverities();
			this.resetTransientSeverities = false;
		} else if (newMode == SelectionMode.all && getSeveritiesSelectionMode() == SelectionMode.single) {
			this.transientSelectedSeverities = getSelectedSeverities();
		}
		
		// Needs the buttons built by createSubContents. Setting them from code does not fire their
		// listeners, so there is no recursive call.
		if (newMode == SelectionMode.all) {
			this.severitiesSelectionAllButton.setSelection(true);
			this.severitiesSelectionSelectedButton.setSelection(false);
			enableSeveritiesSelectionArea(false);
			selectAllSeverities();
		} else {
			this.severitiesSelectionAllButton.setSelection(false);
			this.severitiesSelectionSelectedButton.setSelection(true);
			enableSeveritiesSelectionArea(true);
			selectSeverities(this.transientSelectedSeverities);
		}
		
		// Assigned only after the branches above, because the single-to-all test compares against
		// the previous mode. updateActiveState then reads the new one.
		this.severitiesSelectionMode = newMode;
		updateActiveState();
	}
	
	
	/**
	 * Activates or deactivates the UI components that let the user select
	 * incident severities, recursively. 
	 * @param enabled <tt>true</tt> if the UI components should be active,
	 * 	<tt>false</tt> otherwise.
	 */
	private void enableSeveritiesSelectionArea(final boolean enabled) {
		// Returns early when the area is not created yet or is already disposed.
		if (this.severitiesSelectionArea == null || this.severitiesSelectionArea.isDisposed()) {
			return;
		}
		
		// Redraw is paused so that enabling each child one by one does not repaint the area
		// several times.
		this.severitiesSelectionArea.setRedraw(false);
		UiUtils.setEnabledRecursively(this.severitiesSelectionArea, enabled);
		this.severitiesSelectionArea.setRedraw(true);
	}
	
	
	/**
	 * The result is in the fixed order informational, warning, severe, with no duplicates.
	 */
	private Collection<ClientServerConstants.Severity> getSelectedSeverities() {
		final Collection<ClientServerConstants.Severity> selectedSeverities = new ArrayList<>();

		if (this.severityInformationCheckBox.getSelection()) {
			selectedSeverities.add(ClientServerConstants.Severity.informational);
		}

		if (this.severityWarningCheckBox.getSelection()) {
			selectedSeverities.add(ClientServerConstants.Severity.warning);
		}

		if (this.severitySevereCheckBox.getSelection()) {
			selectedSeverities.add(ClientServerConstants.Severity.severe);
		}

		return selectedSeverities;
	}
	
	
	private void selectAllSeverities() {
		this.severityInformationCheckBox.setSelection(true);
		this.severityWarningCheckBox.setSelection(true);
		this.severitySevereCheckBox.setSelection(true);
	}
	
	
	/**
	 * Severities with no check box here are ignored. A box is checked only if its severity is in
	 * the collection.
	 */
	private void selectSeverities(final Collection<ClientServerConstants.Severity> severities) {
		this.severityInformationCheckBox.setSelection(severities.contains(ClientServerConstants.Severity.informational));
		this.severityWarningCheckBox.setSelection(severities.contains(ClientServerConstants.Severity.warning));
		this.severitySevereCheckBox.setSelection(severities.contains(ClientServerConstants.Severity.severe));
	}
	
	
	/**
	 * Example: rules in all mode, severities in selected mode with two boxes checked. The count is
	 * 2, so the filter is active if 2 differs from ALL_SEVERITIES_SIZE. If every box is checked,
	 * it acts like all severities.
	 */
	private void updateActiveState() {
		// Active when only selected rules are used or when only selected
		// severities are used and they are not all severities.
		setActive(getSelectionMode() == SelectionMode.single 
				|| (getSeveritiesSelectionMode() == SelectionMode.single 
						&& getSelectedSeverities().size() != IncidentFilterCriterion.ALL_SEVERITIES_SIZE));
	}
	
	
	/**
	 * {@link SelectionListener} which calls {@link #updateActiveState()}
	 * whenever something is selected.
	 */
	private SelectionListener activeStateUpdater = new SelectionListener() {
		/*
		 * @see SelectionListener#widgetDefaultSelected(SelectionEvent e)
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
		/*
		 * @see SelectionListener#widgetSelected(SelectionEvent e)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			IncidentFilterEditor.this.updateActiveState();
		}
	};
	
}
