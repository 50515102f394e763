/*
 * Builds and opens client dashboards for stored sessions. The public entry points sort sessions by
 * stored type, folding extended memory dumps into the simple ones, and send each non-empty group
 * to a type-specific builder. For PurePath sessions, each session gets its own dashboard holding a
 * system dashlet and a PurePath dashlet in one folder. For dump types, the whole group shares one
 * dashboard and one dashlet that receives every session reference. Names come from the optional
 * name provider, falling back to "New Dashboard", and build failures are logged and shown in an
 * error dialog rather than thrown.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardMode;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistryInterface;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.dashboard.requests.OpenSessionInDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.OpenSessionInDashboardRequest.DashboardNameProvider;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to generate dashboards from metadata.
 */
public class DashboardGenerator {

	/**
	 * Wraps the single session in a one-element collection and a provider that ignores its
	 * argument, so every dashboard this call opens gets the given name.
	 */
	public static void openNewDashboardForStoredSession(final String dashboardName, StoredSessionMetaData metaData, AbstractSourceReference sourceReference) {
		Collection<StoredSessionMetaData> metaDataCollection = new ArrayList<StoredSessionMetaData>(1);
		metaDataCollection.add(metaData);
		OpenSessionInDashboardRequest.DashboardNameProvider nameProvider = new DashboardNameProvider() {
			public String getDashboardName(Collection<StoredSessionMetaData> metaData) {
				return dashboardName;
			}
		};
		openNewDashboardForStoredSessions(nameProvider, metaDataCollection, sourceReference);
	}

	public static void openNewDashboardForStoredSessions(DashboardNameProvider nameProvider,
			final Collection<StoredSessionMetaData> storedSessions, AbstractSourceReference sourceReference) {
		// group meta data by session type
		StoredSessionType[] types = StoredSessionType.values();
		// The capacity keeps every enum key under HashMap's default 0.75 load factor without a
		// resize; for example, six types give (int) (6 / 0.75f) + 1 = 9.
		Map<StoredSessionType, Collection<StoredSessionMetaData>> metaDataTypeMap = new HashMap<StoredSessionType, Collection<StoredSessionMetaData>>((int) (types.length / 0.75f) + 1);
		// Each type is preloaded with an empty list, so the lookup in the next loop finds a list
		// for every type.
		for (StoredSessionType type : SessionMetaDataInterface.StoredSessionType.values()) {
			metaDataTypeMap.put(type, new ArrayList<StoredSessionMetaData>());
		}
		for (StoredSessionMetaData metaData : storedSessions) {
			metaDataTypeMap.get(metaData.getType()).add(metaData);
		}
		// merge extended memory dumps with simple memory dumps to generate just one dashboard
		Collection<StoredSessionMetaData> extendedDumps = metaDataTypeMap
				.get(SessionMetaDataInterface.StoredSessionType.memdump_extended);
		// Extended dumps are appended to the simple dump group so both kinds share one memory
		// dashboard.
		metaDataTypeMap.get(SessionMetaDataInterface.StoredSessionType.memdump_simple)
				.addAll(extendedDumps);
		// Emptying the extended group stops the loop below from opening a second dashboard for the
		// same dumps.
		extendedDumps.clear();
		// generate dashboard for each session type
		for (Map.Entry<StoredSessionType, Collection<StoredSessionMetaData>> entry : metaDataTypeMap.entrySet()) {
			// Groups with no sessions open no dashboard; the order in which dashboards open
			// follows HashMap iteration and is not fixed.
			if (!entry.getValue().isEmpty()) {
				openNewDashboardForStoredSessions(nameProvider, entry.getValue(), sourceReference, entry.getKey());
			}
		}
	}

	private static void openNewDashboardForStoredSessions(DashboardNameProvider nameProvider,
			Collection<StoredSessionMetaData> storedSessions, AbstractSourceReference sourceReference,
			StoredSessionType type) {
		// Picks the builder by session type; every dump type passes the id of the dashlet type
		// used to show it.
		switch (type) {
			case purepath:
				openNewDashboardForPurePathSession(nameProvider, storedSessions, sourceReference);
				break;
			case memdump_extended:
			case memdump_simple:
				openNewDashboardForDumpSession(nameProvider, storedSessions, sourceReference, "com.dynatrace.diagnostics.portlets.memory.main.TotalMemory");
				break;
			case memdump_selective:
				openNewDashboardForDumpSession(nameProvider, storedSessions, sourceReference, "com.dynatrace.diagnostics.portlets.memory.selective.SelectiveMemory");
				break;
			case threaddump:
				openNewDashboardForDumpSession(nameProvider, storedSessions, sourceReference, "com.dynatrace.diagnostics.portlets.thread.Thread");
				break;
			case sampling:
				openNewDashboardForDumpSession(nameProvider, storedSessions, sourceReference, "com.dynatrace.diagnostics.sampling.Sampling");
				break;
			default:
				// This exception is not caught here, so a session of any unlisted type ends the
				// public call after any dashboards already opened.
				throw new UnsupportedOperationException("No default dashboard available for session of type " + type);
		}
	}

	/**
	 * Opens one dashboard per session. An entry that is not a PurePathSessionInfo is only logged
	 * and skipped, and a failure for one session is reported without stopping the rest.
	 */
	public static void openNewDashboardForPurePathSession(DashboardNameProvider nameProvider,
			Collection<StoredSessionMetaData> metaData, AbstractSourceReference sourceReference) {
		if (metaData == null || metaData.isEmpty()) {
			return;
		}

		for (StoredSessionMetaData sessionInfo : metaData) {
			String errorMessage = TextUtils.merge("Failed to open new dashboard ''{0}''.",
					new Object[] { sessionInfo.getName() });
			if (!(sessionInfo instanceof PurePathSessionInfo)) {
				Client.logSevere(errorMessage);
				continue;
			}

			try {
				String dashboardName = null;
				if (nameProvider != null) {
					// The provider gets a one-element list for each session, so it may name each
					// dashboard differently.
					dashboardName = nameProvider.getDashboardName(Collections.singletonList(sessionInfo));
				}
				if (dashboardName == null) {
					dashboardName = "New Dashboard";
				}
				PortletTypeRegistryInterface portletTypeRegistry = PortletConfig.getPortletTypeRegistry();

				// create dashboard
				DashboardConfig dashboardConfig = new DashboardConfig();

				dashboardConfig.setIcon(ImageManager.instance().getImageReference("import.gif")); //$NON-NLS-1$
				dashboardConfig.setName(dashboardName);
				dashboardConfig.setDescription("Imported Session " + sessionInfo.getName());
				// The dashboard's data source is bound to this one session, unlike dump
				// dashboards, which get their sessions through the dashlet.
				dashboardConfig.setDataSource(sourceReference, sessionInfo.getSessionReference());

				// create system dashlet
				PortletTypeInterface systemPortletType = portletTypeRegistry
						.getPortletType("com.dynatrace.diagnostics.portlets.system.System");
				PortletConfig<?> systemPortletConfig = systemPortletType.createPortletConfig();
				dashboardConfig.addPortletConfig(systemPortletConfig);

				// create purepath dashlet
				PortletTypeInterface purePathPortletType = portletTypeRegistry
						.getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
				PortletConfig<?> purePathPortletConfig = purePathPortletType.createPortletConfig();
				dashboardConfig.addPortletConfig(purePathPortletConfig);

				// create layout
				String folderId = "leftFolder";
				DashboardLayout layout = new DashboardLayout(dashboardConfig);
				dashboardConfig.setLayout(layout);
				// Layout and edit mode are set before the folder is filled, and the layout is
				// registered on the config before any folder is added.
				dashboardConfig.setMode(DashboardMode.EDIT);

				// create single folder
				PortletFolder folder = new PortletFolder(folderId, "DashboardLayout.blankArea",
						RelationType.LEFT, 0.95f);
				// The same dashlet configs added to the dashboard are placed in the folder, which
				// makes them visible in the layout.
				folder.addPortletConfig(systemPortletConfig);
				folder.addPortletConfig(purePathPortletConfig);
				// The system dashlet is the folder's initial selection.
				folder.setSelectionConfig(systemPortletConfig);
				layout.addFolder(folder);

				// The name is validated before creation, and creation activates the new dashboard.
				Client.getDashboardManager().validateDashboardName(dashboardConfig);
				Client.getDashboardManager().createAndActivateDashboard(dashboardConfig);

			} catch (Exception e) {
				// The message holds the session name, prepared before the try so it is ready for
				// both the skip path and this handler.
				Client.logSevere(errorMessage, e);
				DialogCenter.openError(errorMessage, Client.getShell());
			}
		}
	}

	/**
	 * Opens a single dashboard for the whole collection, holding one dashlet of the given type id
	 * that is fed every session reference.
	 */
	public static void openNewDashboardForDumpSession(DashboardNameProvider nameProvider,
			Collection<StoredSessionMetaData> metaDataCollection, AbstractSourceReference sourceReference,
			String portletType) {
		if (metaDataCollection == null || metaDataCollection.isEmpty()) {
			return;
		}

		String dashboardName = null;
		try {
			PortletTypeRegistryInterface portletTypeRegistry = PortletConfig.getPortletTypeRegistry();
			PortletTypeInterface type = portletTypeRegistry.getPortletType(portletType);
			// An unknown dashlet id fails before any dashboard is created and is reported by the
			// handler below.
			if (type == null) {
				throw new IllegalArgumentException("Unable to find dashlet for id " + portletType);
			}
			if (nameProvider != null) {
				dashboardName = nameProvider.getDashboardName(metaDataCollection);
			}
			if (dashboardName == null) {
				dashboardName = "New Dashboard";
			}

			List<SessionReference> sessionRefs = new ArrayList<SessionReference>(metaDataCollection.size());
			for (StoredSessionMetaData metaData : metaDataCollection) {
				sessionRefs.add(metaData.getSessionReference());
			}
			// The collection is known to be non-empty here, so next() always yields an element;
			// only the first session's description labels the dashboard.
			StoredSessionMetaData firstMetaData = metaDataCollection.iterator().next();

			// create dashboard
			DashboardConfig dashboardConfig = new DashboardConfig();

			dashboardConfig.setIcon(type.getIcon());
			dashboardConfig.setName(dashboardName);
			dashboardConfig.setDescription("Imported Dump " + firstMetaData.getDescription());
			// No session is bound to the dashboard itself; the sessions reach the dashlet through
			// the reference list passed when it is added.
			dashboardConfig.setDataSource(sourceReference, null);

			// create layout
			DashboardLayout layout = new DashboardLayout(dashboardConfig);
			dashboardConfig.setLayout(layout);
			dashboardConfig.setMode(DashboardMode.EDIT);

			// create portlet
			PortletConfig<?> dumpPortletConfig = type.createPortletConfig();
			if (dumpPortletConfig instanceof ResourceDumpPortletConfig<?>) {
				ResourceDumpPortletConfig<?> conf = (ResourceDumpPortletConfig<?>) dumpPortletConfig;
				// Resource dump dashlets are told not to require a session reference, matching the
				// dashboard that has no bound session.
				conf.setRequiresSessionReference(false);
			}

			Client.getDashboardManager().validateDashboardName(dashboardConfig);
			Client.getDashboardManager().createAndActivateDashboard(dashboardConfig);

			// The dashlet is added only after the dashboard is created and activated, with the
			// whole reference list wrapped as the single element of the argument array.
			Client.getDashboardManager().addPortlet(dumpPortletConfig, null, new Object[] { sessionRefs });

		} catch (Exception e) {
			// The dashboard name may still be null when the failure comes before the name was
			// resolved.
			String message = TextUtils.merge("Failed to open new dashboard ''{0}''.", new Object[] { dashboardName });
			Client.logSevere(message, e);
			DialogCenter.openError(message, Client.getShell());
		}
	}
}
