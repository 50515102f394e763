/*
 * Connects the artifact browser portlet to the server for stored sessions. Refreshes go out as an
 * internal StoredSessions request, and the matching response loads the returned session metadata
 * into the data model and notifies listeners. User actions (delete, rename, edit, export,
 * download, send modified metadata) each build an interactive request from a portlet-specific
 * identifier and post it. Filtering runs on the local data model and then fires a model change.
 * The casts in the action methods depend on the identifier-to-request mapping in
 * createInteractiveRequest.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteSessionsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionsBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveStoredSessionsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.request.EditStoredSessionRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.InternalSessionBasedRequest;
import com.dynatrace.diagnostics.server.shared.request.StoredSessionRefreshResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class ArtifactDataProvider
		extends InternalDataProvider<ArtifactDataModelConfig, ArtifactDataModel> {

	static final Logger logger = Logger.getLogger(ArtifactDataProvider.class.getName());
	/**
	 * Passed to postRequest as the description of each deletion request.
	 */
	private static final String DELETION_REQUEST_DESCRIPTION = "request for deleting stored sessions"; //$NON-NLS-1$

	public ArtifactDataProvider(PortletConfig<ArtifactDataModelConfig> portletConfig) {
		this(portletConfig, null);
	}

	public ArtifactDataProvider(PortletConfig<ArtifactDataModelConfig> portletConfig, ArtifactDataModel dataModel) {
		super(portletConfig, dataModel);
	}

	@Override
	protected ArtifactDataModelConfig createDefaultDataModelConfig() {
		// The observer is built on this provider's portlet config, so the portlet config must
		// already be set when the default config is created.
		SourceReferenceObserver sourceReferenceObserver = new SourceReferenceObserver(getPortletConfig());

		ArtifactTableConfig artifactTableConfig = new ArtifactTableConfig(sourceReferenceObserver);
		return new ArtifactDataModelConfig(artifactTableConfig);
	}

	@Override
	protected ArtifactDataModel createDefaultDataModel(String identifier) {
		// The identifier is ignored; each call returns a new, empty model.
		return new ArtifactDataModel();
	}


	/**
	 * Attaches a request for the list of stored sessions to the event; its answer arrives through
	 * notifyResponseReceived.
	 */
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		InternalSessionBasedRequest request = (InternalSessionBasedRequest) createInternalRequest(InternalRequestResponseIdentifier.StoredSessions);
		refreshEvent.setPortletRequest(request);
	}

	@Override
	public SessionReference getSessionReference() {
		return getPortletConfig().getSessionReference();
	}

	/**
	 * Null responses, non-internal responses and internal responses other than StoredSessions are
	 * ignored without any model change.
	 */
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		if (null == portletResponse) {
			return;
		}

		if (portletResponse.getResponseType() != RequestResponseType.Internal) {
			return;
		}

		InternalPortletResponse internalPortletResponse = (InternalPortletResponse) portletResponse;
		InternalRequestResponseIdentifier identifier = internalPortletResponse.getInternalRequestResponseIdentifier();
		if (identifier == InternalRequestResponseIdentifier.StoredSessions) {
			// The cast relies on StoredSessions responses always being
			// StoredSessionRefreshResponse instances.
			StoredSessionRefreshResponse refreshResponse = (StoredSessionRefreshResponse) portletResponse;
			handleChangedDataModel(refreshResponse.getAvailableArtifacts());
		}
	}

	/**
	 * A null collection is replaced by an empty list, so the model is emptied and listeners are
	 * still notified.
	 */
	protected void handleChangedDataModel(Collection<StoredSessionMetaData> records) {
		if (records == null) {
			records = new ArrayList<StoredSessionMetaData>(0);
		}

		ArtifactDataModel dataModel = getDataModel();
		dataModel.setData(records);
		fireDataModelChanged(null, dataModel);
	}

	@Override
	protected InteractivePortletRequest createInteractiveRequest(InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier) {

		// DownloadSession and ExportSession share one request type, and any other identifier falls
		// through to the base class; the casts in delete, renameLiveSession, editStoredSession and
		// the other senders expect exactly these types.
		switch (interactiveRequestResponseIdentifier) {
			case DeleteSessions:
				return new DeleteSessionsRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case RenameSession:
				return new InteractiveSessionBasedRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case EditSession:
				return new EditStoredSessionRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case SendModifiedSessions:
				return new InteractiveStoredSessionsRequest(getPortletId(), interactiveRequestResponseIdentifier);
			case DownloadSession:
			case ExportSession:
				return new InteractiveSessionsBasedRequest(getPortletId(), interactiveRequestResponseIdentifier);
		}

		return super.createInteractiveRequest(interactiveRequestResponseIdentifier);
	}

	/**
	 * The argument must be a Collection of StoredSessionMetaData; the unchecked cast and the
	 * isEmpty call fail on anything else or on null. An empty selection posts nothing; for
	 * example, two selected artifacts yield one request carrying their two session references.
	 */
	public void delete(Object objectToDelete) {
		Collection<StoredSessionMetaData> artifactToDelete = (Collection<StoredSessionMetaData>) objectToDelete;
		if (artifactToDelete.isEmpty()) {
			return;
		}
		DeleteSessionsRequest request = (DeleteSessionsRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.DeleteSessions);

		List<SessionReference> sessionReferences = new ArrayList<SessionReference>(artifactToDelete.size());
		for (StoredSessionMetaData artifact : artifactToDelete) {
			sessionReferences.add(artifact.getSessionReference());
		}
		request.setSessionReferences(sessionReferences);

		postRequest(request, ArtifactDataProvider.DELETION_REQUEST_DESCRIPTION);
	}

	/**
	 * An unchanged filter returns early with no event; otherwise the base class records the filter
	 * first, then the model is filtered using the table configuration and listeners are notified.
	 */
	@Override
	public void applyFilter(String filter) {
		if (hasEqualFilter(filter)) {
			return;
		}
		super.applyFilter(filter);

		ArtifactDataModel dataModel = getDataModel();
		dataModel.filter(getDataModelConfig().getTableConfiguration());
		fireDataModelChanged(null, dataModel);
	}

	@Override
	public void clearFilter() {
		// The model is not refiltered here; listeners are only told to redraw it.
		super.clearFilter();
		fireDataModelChanged(null, getDataModel());
	}


	/**
	 * Only session import interactions call for a refresh; every other interaction type returns
	 * false.
	 */
	public boolean requiresRefresh(InteractionRefreshEvent event) {
		if (event.getInteractionEventType() == InteractionRefreshEvent.InteractionEventType.SessionImport) {
			return true;
		}

		return false;
	}

	public void renameLiveSession(StoredSessionReference reference) {
		InteractiveSessionBasedRequest request = (InteractiveSessionBasedRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.RenameSession);
		// The reference is sent without attaching session metadata, unlike edit and download.
		request.setSessionReference(reference);
		postRequest(request, null);
	}

	public void editStoredSession(StoredSessionMetaData storedSession) {
		EditStoredSessionRequest request = (EditStoredSessionRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.EditSession);

		// The metadata is attached to its own reference so the request carries the session's
		// current values.
		StoredSessionReference reference = storedSession.getSessionReference();
		reference.setSessionMetaData(storedSession);

		request.setSessionReference(reference);
		request.setEditingNamePermission(true);
		request.setEditingDescriptionPermission(true);

		AbstractSourceReference sourceRef = getPortletConfig().getSourceReference();
		// Name and description are always editable, but the deletion lock is editable only when
		// the portlet's source is a server.
		request.setEditingDeletionLockPermission(sourceRef != null && SourceType.server.equals(sourceRef.getType()));

		postRequest(request, null);
	}

	/**
	 * Package-private; export goes through the shared sessions-based helper.
	 */
	void exportSessions(Collection<SessionReference> sessionReferences) {
		postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier.ExportSession,
				sessionReferences);
	}

	public void sendModifiedSessions(Collection<StoredSessionMetaData> metaData) {
		InteractiveStoredSessionsRequest request = (InteractiveStoredSessionsRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.SendModifiedSessions);
		request.setMetaData(metaData);
		postRequest(request, null);
	}

	private void postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier,
															Collection<SessionReference> sessionReferences) {
		InteractiveSessionsBasedRequest request = (InteractiveSessionsBasedRequest) createInteractiveRequest(interactiveRequestResponseIdentifier);
		request.setSessionReferences(sessionReferences);
		postRequest(request, null);
	}

	public void downloadSession(StoredSessionMetaData storedSession) {
		// A null session is ignored and no request is posted.
		if (storedSession != null) {
			downloadPurepathSession(storedSession);
		}
	}

	private void downloadPurepathSession(StoredSessionMetaData storedSession) {
		StoredSessionReference reference = storedSession.getSessionReference();
		reference.setSessionMetaData(storedSession);

		// Although the request type holds many references, download sends only this single
		// session.
		InteractiveSessionsBasedRequest request = (InteractiveSessionsBasedRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.DownloadSession);
		request.setSessionReference(reference);
		postRequest(request, null);
	}
}
