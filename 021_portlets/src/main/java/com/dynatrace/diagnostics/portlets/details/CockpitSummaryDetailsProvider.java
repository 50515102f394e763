/*
 * Builds tooltips for cockpit tree entries by delegating on the entry's type. The Live category
 * node goes to a server-connection provider, live-session nodes to a system-profile provider, and
 * stored-session nodes to the sessions provider together with the stored session's PurePath
 * metadata. Each delegate is handed this provider's viewer before use, because the server provider
 * reads the portlet config through it. Any other entry, a non-Live category, a stored node without
 * a reference, or a non-PurePath session yields false.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.portlets.cockpit.CockpitNewCategoryTreeNode;
import com.dynatrace.diagnostics.portlets.cockpit.CockpitNewDataProvider;
import com.dynatrace.diagnostics.portlets.cockpit.CockpitPortletConfig;
import com.dynatrace.diagnostics.portlets.cockpit.LiveSessionTreeNode;
import com.dynatrace.diagnostics.portlets.cockpit.StoredSessionTreeNode;
import com.dynatrace.diagnostics.portlets.session.SessionsTableConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.sessions.AssertingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.widgets.Composite;

public class CockpitSummaryDetailsProvider extends SummaryDetailsProvider<Object> {

	/**
	 * The three delegates are created once in the constructor and reused for every tooltip.
	 */
	private ServerSummaryDetailsProvider serverSummaryDetailsProvider = null;
	private SystemProfileSummaryDetailsProvider systemProfileSummaryDetailsProvider = null;
	private SessionsSummaryDetailsProvider sessionSummaryDetailsProvider = null;
	/**
	 * Static, so one config is shared by all instances and passed as the table config for
	 * stored-session tooltips.
	 */
	@SuppressWarnings("rawtypes")
	private static SessionsTableConfig sessionsTableConfig = new SessionsTableConfig();

	
	public CockpitSummaryDetailsProvider() {
		this.serverSummaryDetailsProvider = new ServerSummaryDetailsProvider();		
		this.systemProfileSummaryDetailsProvider = new SystemProfileSummaryDetailsProvider();		
		this.sessionSummaryDetailsProvider = new SessionsSummaryDetailsProvider();
	}
	

	/**
	 * Returns false for every entry, as do both nested providers.
	 */
	@Override
	protected boolean createMainDetails(final Object entry) {
		return false;
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public boolean createTooltipContent(final Composite comp, final Object entry, final TableConfiguration<Object> dialogTableConfig, final TableColumnGroup columnGroup, final boolean showTrends) {
		if (entry instanceof CockpitNewCategoryTreeNode) {
			if (((CockpitNewCategoryTreeNode) entry).getCockpitCategory() == CockpitNewCategoryTreeNode.CockpitCategory.Live) {
				// The viewer must be set first, since the server provider calls getViewer to reach
				// the portlet config.
				serverSummaryDetailsProvider.setViewer(getViewer());
				return serverSummaryDetailsProvider.createTooltipContent(comp, (CockpitNewCategoryTreeNode) entry, null, null, showTrends);
			}
			else {
				return false;
			}
		}
		else if (entry instanceof LiveSessionTreeNode) {
			systemProfileSummaryDetailsProvider.setViewer(getViewer());
			return systemProfileSummaryDetailsProvider.createTooltipContent(comp, (LiveSessionTreeNode) entry, null, null, showTrends);
		}
		else if (entry instanceof StoredSessionTreeNode) {
			sessionSummaryDetailsProvider.setViewer(getViewer());
			// Assumes a stored-session node's data is a StoredSessionReference. A null reference
			// falls through to false.
			StoredSessionReference sessionReference = (StoredSessionReference) ((StoredSessionTreeNode) entry).getData();
			if (sessionReference != null) {
				AssertingSessionMetaDataReceiver sessionInfoReceiver = new AssertingSessionMetaDataReceiver();								
				sessionReference.receiveSessionMetaData(sessionInfoReceiver);

				StoredSessionMetaData sessionMetaData = sessionInfoReceiver.getReceivedSessionMetaData();
				// Only PurePath sessions are passed on. Any other stored session type ends at the
				// final false.
				if (sessionMetaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath) {
					PurePathSessionInfo sessionInfo = (PurePathSessionInfo) sessionMetaData;
					return sessionSummaryDetailsProvider.createTooltipContent(comp, sessionInfo, sessionsTableConfig, null, showTrends);
				}
			}
		}
		return false;
	} 
	
	
	/**
	 * Shows the live session's alias under "Name", or "-" when the alias is null. When the node
	 * has no reference, only the headline is drawn.
	 */
	private static class SystemProfileSummaryDetailsProvider extends SummaryDetailsProvider<LiveSessionTreeNode>{
		@Override
		protected boolean createMainDetails(final LiveSessionTreeNode entry) {
			return false;
		}
		
		@Override
		protected void createAdditionalDetails(final LiveSessionTreeNode sessionTreeNode, final Composite rootComposite) {
			Composite tableContainer = createTable(rootComposite, 2);
			createHeadline(tableContainer, "System Profile Details", 2);
			
			final LiveSessionReference liveSessionReference = (LiveSessionReference) sessionTreeNode.getData();
			if (liveSessionReference != null) {
				createTableRowHeaderCell(tableContainer, "Name");
				if (liveSessionReference.getAlias() != null) {
					createTableDataCell(tableContainer, UiUtils.replaceEmpty(liveSessionReference.getAlias()));
				} else {
					createTableDataCell(tableContainer, "-");
				}
			}
		}
	}
	
	
	/**
	 * Reads the server alias from the source reference of the viewer's cockpit portlet config.
	 * This relies on the viewer having been set and on the data provider, config and source
	 * reference having the cast types.
	 */
	private static class ServerSummaryDetailsProvider extends SummaryDetailsProvider<CockpitNewCategoryTreeNode>{
		@Override
		protected boolean createMainDetails(final CockpitNewCategoryTreeNode entry) {
			return false;
		}
		
		@Override
		protected void createAdditionalDetails(final CockpitNewCategoryTreeNode serverTreeNode, final Composite rootComposite) {
			Composite tableContainer = createTable(rootComposite, 2);
			createHeadline(tableContainer, "Connection Details", 2);
			
			@SuppressWarnings("unchecked")
			CockpitNewDataProvider cockpitNewDataProvider = (CockpitNewDataProvider) getViewer().getDataProvider();
			CockpitPortletConfig cockpitNewPortletConfig = (CockpitPortletConfig) cockpitNewDataProvider.getPortletConfig();
			ServerReference sourceReference = (ServerReference) cockpitNewPortletConfig.getSourceReference();
			createTableRowHeaderCell(tableContainer, "dynaTrace Server Name");
			createTableDataCell(tableContainer, UiUtils.replaceEmpty(sourceReference.getAlias()));
		}
	}
}
