/*
 * Loads the API names offered for an API filter and edits the filter's mode and selection. The
 * names come from the server; if it returns none, they come from the active portlet viewer's data
 * provider. The editor has two modes. In all mode every API is selected. In single mode the user
 * picks APIs, and a checkbox chooses between the selectedAPIs and excludeExternalSubPaths filter
 * modes. The checkbox state and the picked APIs are kept in transient fields, so switching to all
 * mode and back restores them. updateSelection sets a flag that makes the next setSelectionMode
 * reload those fields from the criterion, and applyChanges writes the result back.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.ApiDataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class APIFilterEditor extends AbstractMultiSelectFilterEditor<APIFilterCriterion, APIReference> {

	private Button excludeExternalSubPathsButton;
	
	// current state
	private boolean excludePurePathSections;
	/**
	 * The last criterion given to updateSelection. setSelectionMode reads its stored settings only
	 * while resetTransientValues is set.
	 */
	private APIFilterCriterion filterCriterion;
	
	// used to persist the editors state when switching between the modes
	private boolean transientExcludeExternalSubPaths;
	private APIReference[] transientSelectedValues;
	/**
	 * Set by updateSelection and cleared by the next setSelectionMode, after that call has copied
	 * the criterion's stored values into the transient fields.
	 */
	private boolean resetTransientValues;
	
	public APIFilterEditor() {
		super(APIFilterCriterion.class, "API");
	}

	@Override
	protected Composite createSingleSelectionArea(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite singleSelectionArea = super.createSingleSelectionArea(parent, contextHelp);
		
		this.excludeExternalSubPathsButton = new Button(singleSelectionArea, SWT.CHECK);
		this.excludeExternalSubPathsButton.setText("Grey out PurePath sections not containing these APIs");
		this.excludeExternalSubPathsButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.excludeExternalSubPathsButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the checkbox into a field, because applyChanges reads this flag rather
				// than the button.
				excludePurePathSections = excludeExternalSubPathsButton.getSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		return singleSelectionArea;
	}
	
	@Override
	protected void loadRecords(APIFilterCriterion filter, CommunicationManagerInterface communicationManager, SessionReference sessionReference, CallListener<Collection<APIReference>> callListener) {
		communicationManager.getAvailableAPIs(new DefaultCallListener<Collection<String>>() {
			@Override
			public boolean showInDialog() {
				// no error dialog if the data couldn't be loaded, the APIs are then taken from the
				// active portlet's data provider if one is available
				return false;
			}

			@Override
			public void handleReturnValue(Collection<String> apiNames) {
				Set<APIReference> result = new HashSet<APIReference>(0);
				// A null or empty answer leaves the set empty, which triggers the fallback below.
				// Because the result is a set, repeated names give one reference only.
				if (apiNames != null && apiNames.size() > 0) {
					for (String apiName : apiNames) {
						result.add(new APIReference(apiName));
					}
				}
				
				// if the APIs haven't been available from the server, try to load them from the
				// API data provider of the active portlet viewer, if such is available
				if (result.isEmpty()) {
					AbstractPortletViewer<? extends PortletConfig<?>, ?> activePortletViewer = Client.getDashboardManager().getActivePortletViewer();
					if (activePortletViewer != null) {
						Object dataProvider = activePortletViewer.getDataProvider();
						if (dataProvider instanceof ApiDataProviderInterface) {
							ApiDataProviderInterface apiDataProvider = (ApiDataProviderInterface) dataProvider;
							Set<String> availableApis = apiDataProvider.getAvailableApis();
							for (String apiName : availableApis) {
								result.add(new APIReference(apiName));
							}
						}
					}
				}
				
				// The result is delivered even if it is still empty, for example when there is no
				// active viewer or its provider does not implement ApiDataProviderInterface.
				callListener.handleReturnValue(result);
			}
		}, sessionReference);
	}

	@Override
	protected void updateSelection(APIFilterCriterion filter) {
		// invalidate transient flags for resetting the saved mode specific settings
		this.resetTransientValues = true;
		
		this.filterCriterion = filter;
		// Both non-all modes map to single mode. setSelectionMode tells them apart again through
		// isExcludeExternalSubPaths. For example, a criterion in excludeExternalSubPaths mode
		// reopens in single mode with the checkbox ticked.
		switch (filter.getMode()) {
		case all:
			setSelectionMode(SelectionMode.all);
			break;
		case selectedAPIs:
		case excludeExternalSubPaths:
			setSelectionMode(SelectionMode.single);
			break;
		}
	}

	@Override
	protected void setSelectionMode(SelectionMode newSelectionMode) {
		// try to persist transient states if necessary
		if (this.resetTransientValues) {
			this.transientExcludeExternalSubPaths = this.filterCriterion.isExcludeExternalSubPaths();
			this.transientSelectedValues = this.filterCriterion.getSelectedAPIs();
			this.resetTransientValues = false;
		} else if (newSelectionMode == SelectionMode.all && getSelectionMode() == SelectionMode.single) {
			// save states from single mode
			this.transientExcludeExternalSubPaths = this.excludeExternalSubPathsButton.getSelection();
			// This branch runs only when leaving single mode for all mode. It saves the picked
			// APIs so that a later return to single mode can reselect them.
			Collection<APIReference> selectedValues = getSelectedValues();
			this.transientSelectedValues = selectedValues.toArray(new APIReference[selectedValues.size()]);
		}
		
		// apply transient states as defaults for the new mode
		switch (newSelectionMode) {
		case all:
			// All mode always clears the checkbox and its flag, so all mode never greys out
			// sections. The transient fields still hold the single-mode state.
			this.excludeExternalSubPathsButton.setSelection(false);
			this.excludePurePathSections = false;
			selectAllValues();
			break;
		case single:
			this.excludeExternalSubPathsButton.setSelection(this.transientExcludeExternalSubPaths);
			this.excludePurePathSections = this.transientExcludeExternalSubPaths;
			// Restores the values saved from single mode, or the criterion's stored APIs after a
			// reset.
			selectValues(this.transientSelectedValues);
			break;
		}
		
		// Called last, after both the checkbox and the value selection for the new mode have been
		// set.
		super.setSelectionMode(newSelectionMode);
	}
	
	@Override
	public void applyChanges(APIFilterCriterion filter) {
		// In all mode only the mode is written, and the criterion's selected APIs are left as they
		// were. In single mode the flag picks excludeExternalSubPaths or selectedAPIs, and the
		// current selection replaces the stored APIs.
		switch (getSelectionMode()) {
		case all:
			filter.setMode(APIFilterCriterion.APIFilterMode.all);
			break;
		case single:
			if (this.excludePurePathSections) {
				filter.setMode(APIFilterCriterion.APIFilterMode.excludeExternalSubPaths);
			} else {
				filter.setMode(APIFilterCriterion.APIFilterMode.selectedAPIs);
			}
			
			Collection<APIReference> selectedValues = getSelectedValues();
			filter.setSelectedAPIs(selectedValues.toArray(new APIReference[selectedValues.size()]));
			break;
		}
	}
	
	@Override
	public String getContextHelp() {
		return TextUtils.merge("A {0} may contain sections representing APIs you have not included. By checking ''Grey out PurePath sections not containing these APIs'' you are able to strip out those sections.",
				new Object[] { "PurePath" });
	}
	
	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("apistat.gif");
	}

	@Override
	public String getText() {
		return "API";
	}

}
