/*
 * Turns the current tree selection of stored sessions into a single request that opens them in a
 * dashboard. The action is usable only when every selected entry is a finished or incomplete
 * session and no group entry is selected. run() re-evaluates that rule, then builds an
 * OpenSessionInDashboardRequest from the portlet config's id and source reference, the selected
 * artifacts and a callback that names the dashboard. The request is then handed to the data
 * provider.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.OpenSessionInDashboardRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.util.Collection;

class OpenStoredSessionAction extends AbstractAction {

	private ArtifactDataProvider	dataProvider		= null;
	private SelectionProvider		selectionProvider	= null;

	public OpenStoredSessionAction(ArtifactDataProvider dataProvider, SelectionProvider selectionProvider) {
		super("Open");
		this.dataProvider = dataProvider;
		this.selectionProvider = selectionProvider;
	}

	@Override
	public void run() {
		// The enabled state is recomputed here instead of being trusted, because the selection may
		// have changed since the state was last checked.
		checkEnabledState();
		if (!isEnabled())
			return;

		AbstractSourceReference sourceReference = dataProvider.getPortletConfig().getSourceReference();
		OpenSessionInDashboardRequest.DashboardNameProvider nameProvider = new OpenSessionInDashboardRequest.DashboardNameProvider() {

			// Names the dashboard from the given sessions. A null or empty collection, or a null
			// first element, yields null. A single session gives its own name, and two or more
			// give the label for the first session's type.
			public String getDashboardName(Collection<StoredSessionMetaData> metaData) {
				if(metaData == null || metaData.isEmpty())
					return null;
				StoredSessionMetaData firstMetaData = metaData.iterator().next();
				if(firstMetaData == null)
					return null;
				
				if(metaData.size() == 1){
					return firstMetaData.getName();
				}
				return EnumPresenter.getArtifactsTypeLabel(firstMetaData.getType());
			}
		};
		// The selection is read again here, so the request carries exactly the artifacts that
		// passed the enabled check just above.
		OpenSessionInDashboardRequest request = new OpenSessionInDashboardRequest(dataProvider.getPortletConfig().getId(), InteractiveRequestResponseIdentifier.OpenSession, selectionProvider.getArtifacts(),
						nameProvider, sourceReference );
		dataProvider.postRequest(request, "Open Stored Session");
	}

	/**
	 * checks if action should be enabled or disabled
	 */
	@Override
	public void checkEnabledState() {
		// The action starts out disabled, so every early return below leaves it disabled. It needs
		// at least one real artifact and no group entries.
		setEnabled(false);
		// disable if no artifact is selected
		// disable if group entry is selected
		if (!(selectionProvider.isArtifactSelected() && !selectionProvider.areGroupsSelected())) {
			return;
		}

		// disable unless all artifacts are finished or incomplete
		SessionMetaDataInterface.State selectedArtifactState = null;
		// One selected artifact in any other state, such as in progress, is enough to keep the
		// action disabled.
		for (StoredSessionMetaData selectedArtefact : selectionProvider.getArtifacts()) {
			selectedArtifactState = selectedArtefact.getState();
			if (!SessionMetaDataInterface.State.finished.equals(selectedArtifactState) &&
							!SessionMetaDataInterface.State.incomplete.equals(selectedArtifactState)) {
				return;
			}
		}

		setEnabled(true);
	}

}
