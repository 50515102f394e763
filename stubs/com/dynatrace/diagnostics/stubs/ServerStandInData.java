/*
 * The data folder of the server stand-in (ServerStandIn), read and written through the code's own
 * classes:
 *   profiles/NAME.profile.xml      system profiles, as the config model stores them (XMLConfig)
 *   dashboards/NAME.dashboard.xml  dashboards, as the dashboard config manager stores them
 *   sessions/                      stored sessions, as the session store keeps them (a session folder
 *                                  of the client's offline sessions folder has the same layout); a
 *                                  recording of a profile's live session is written there too
 *   live/PROFILE/NAME.session/     the data of a system profile's live session, in the same layout (the
 *                                  first session of the profile's folder)
 *   temp/                          the session store's and the dashlets' temporary files
 *   conf/                          the server's key store
 */
package com.dynatrace.diagnostics.stubs;

import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DashboardConfigManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.server.interfaces.BaseServerInterface;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.LicenseState;
import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.FileBasedSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileWriter;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.server.shared.util.FindSessionForPathResult;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerStandInData implements BaseServerInterface {

	private static final Logger logger = Logger.getLogger(ServerStandInData.class.getName());

	private static final String PROFILE_FILE_SUFFIX = ".profile.xml";

	private final File profiles;
	private final Dashboards dashboards;
	private final StoredSessionManagerInterface sessions;
	private final StoredSessionManagerInterface liveSessions;
	private final TemporaryFileManager temporaryFiles;
	/** The running recording of each system profile that records, by the profile's name. */
	private final Map<String, SessionFileWriter> recordings = new HashMap<String, SessionFileWriter>();

	public ServerStandInData(File folder) throws Exception {
		profiles = new File(folder, "profiles");
		File dashboardFolder = new File(folder, "dashboards");
		File sessionFolder = new File(folder, "sessions");
		File temp = new File(folder, "temp");
		File liveFolder = new File(folder, "live");
		for (File dir : new File[] { profiles, dashboardFolder, sessionFolder, temp, liveFolder }) {
			dir.mkdirs();
		}
		dashboards = new Dashboards(dashboardFolder);
		sessions = new FileBasedSessionManager.Builder(new ClientMemoryDumpIOFactory()).build(sessionFolder, temp);
		liveSessions = new FileBasedSessionManager.Builder(new ClientMemoryDumpIOFactory()).build(liveFolder, new File(temp, "live"));
		temporaryFiles = TemporaryFileManager.createAndInit(temp);
	}

	public StoredSessionManagerInterface getSessionStore() {
		return sessions;
	}

	public void close() {
		stopRecordings();
		sessions.close();
		liveSessions.close();
	}

	// ---- system profiles

	public synchronized List<ApplicationConfig> getSystemProfiles() {
		List<ApplicationConfig> result = new ArrayList<ApplicationConfig>();
		for (File file : sorted(profiles.listFiles((dir, name) -> name.endsWith(PROFILE_FILE_SUFFIX)))) {
			try {
				result.add(XMLConfig.loadApplicationConfigFromFile(file));
			} catch (IOException e) {
				logger.log(Level.WARNING, "cannot read system profile " + file, e);
			}
		}
		return result;
	}

	/** The profile of a live reference by its name, of a stored session the one stored with it. */
	public synchronized ApplicationConfig getSystemProfile(SessionReference reference) throws IOException {
		if (reference == null) {
			return null;
		}
		if (reference.getType() == SessionType.stored) {
			try {
				return sessions.getPurePathSession((StoredSessionReference) reference).getApplicationConfig();
			} catch (Exception e) {
				throw new IOException("cannot read the system profile of stored session " + reference.getUniqueSessionId(), e);
			}
		}
		File file = profileFile(reference.getUniqueSessionId());
		return file.isFile() ? XMLConfig.loadApplicationConfigFromFile(file) : null;
	}

	public synchronized void storeSystemProfile(ApplicationConfig profile) throws IOException {
		XMLConfig.storeApplicationConfig(profile, profileFile(profile.getName()));
	}

	private File profileFile(String name) {
		return new File(profiles, name + PROFILE_FILE_SUFFIX);
	}

	// ---- dashboards

	public synchronized List<DashboardPartInfo> getDashboardInfos() {
		List<DashboardPartInfo> result = new ArrayList<DashboardPartInfo>();
		for (DashboardConfig dashboard : getDashboards()) {
			DashboardPartInfo info = new DashboardPartInfo();
			info.setName(dashboard.getName());
			info.setDisplayName(dashboard.getName());
			info.setDescription(dashboard.getDescription());
			info.setGroupName(dashboard.getGroupName());
			info.setModifiedDate(new Date(dashboards.file(dashboard.getName()).lastModified()));
			result.add(info);
		}
		return result;
	}

	public synchronized List<DashboardConfig> getDashboards() {
		List<DashboardConfig> result = new ArrayList<DashboardConfig>();
		for (File file : sorted(dashboards.directory.listFiles((dir, name) -> name.endsWith(DashboardConfigManager.DASHBOARD_FILE_SUFFIX)))) {
			try {
				DashboardConfig dashboard = dashboards.getDashboardConfiguration(file);
				// a dashboard is known by its file's name
				dashboard.setName(dashboards.getDashboardName(file));
				result.add(dashboard);
			} catch (IOException | AbstractVersionMismatchException e) {
				logger.log(Level.WARNING, "cannot read dashboard " + file, e);
			}
		}
		return result;
	}

	public synchronized DashboardConfig getDashboard(String name) throws IOException, AbstractVersionMismatchException {
		File file = dashboards.file(name);
		return file.isFile() ? dashboards.getDashboardConfiguration(file) : null;
	}

	/** Stores the dashboard under the new name, or under its own name when there is none. */
	public synchronized boolean storeDashboard(String newName, DashboardConfig dashboard) {
		if (newName != null) {
			dashboard.setName(newName);
		}
		return dashboards.storeDashboardConfiguration(dashboard, dashboards.file(dashboard.getName()));
	}

	/** Deletes the named dashboards' files through the dashboard config manager; true when all were deleted. */
	public synchronized boolean deleteDashboards(List<String> names) {
		List<File> files = new ArrayList<File>();
		for (String name : names) {
			files.add(dashboards.file(name));
		}
		return dashboards.deleteDashboardFiles(files);
	}

	// ---- stored sessions

	/** The live session of each system profile, and the stored sessions. */
	@Override
	public List<SessionReference> getSessionReferences(SessionType type, StoredSessionType storedType) {
		List<SessionReference> result = new ArrayList<SessionReference>();
		if (type == null || type == SessionType.live) {
			for (ApplicationConfig profile : getSystemProfiles()) {
				result.add(new LiveSessionReference(profile.getName()));
			}
		}
		if (type == null || type == SessionType.stored) {
			for (StoredSessionMetaData metaData : sessions.getAvailableSessions(storedType)) {
				result.add(metaData.getSessionReference());
			}
		}
		return result;
	}

	/** The reader of a stored session or of a profile's live session, null for another kind or an unknown session. */
	private PurePathFileSession getSession(SessionReference reference) {
		if (reference != null && reference.getType() == SessionType.live) {
			return getLiveSession(reference.getUniqueSessionId());
		}
		if (reference == null || reference.getType() != SessionType.stored) {
			return null;
		}
		try {
			return sessions.getPurePathSession((StoredSessionReference) reference);
		} catch (Exception e) {
			return null;
		}
	}

	/** The data of a profile's live session: the first session of live/PROFILE/, null when there is none. */
	private PurePathFileSession getLiveSession(String profile) {
		for (StoredSessionMetaData metaData : liveSessions.getAvailableSessions(StoredSessionType.purepath)) {
			if (profile.equals(metaData.getSystemProfileId())) {
				try {
					return liveSessions.getPurePathSession(metaData.getSessionReference());
				} catch (Exception e) {
					logger.log(Level.WARNING, "cannot read the live session of system profile " + profile, e);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * The stored session that holds the path of the agent and tag: the named one, or with no name the first
	 * stored session that holds it; the result holds no session when none does.
	 */
	public FindSessionForPathResult findSessionForPath(String sessionId, int agentId, int tagId) throws IOException {
		PathIdentifier path = new PathIdentifier(agentId, tagId);
		for (SessionReference reference : getSessionReferences(SessionType.stored, StoredSessionType.purepath)) {
			if (sessionId != null && sessionId.length() > 0 && !sessionId.equals(reference.getUniqueSessionId())) {
				continue;
			}
			PurePathFileSession session = getSession(reference);
			if (session != null && session.findExecPathMetaInfo(path) != null) {
				return new FindSessionForPathResult(reference);
			}
		}
		return new FindSessionForPathResult();
	}

	@Override
	public PurePathSessionInterface getPurePathSession(SessionReference reference) {
		return getSession(reference);
	}

	@Override
	public PurePathSessionJobExecutor getPurePathSessionJobExecutor(SessionReference reference) {
		return getSession(reference);
	}

	// ---- recordings of a profile's live session

	/** The live sessions of the named system profile (of every profile when none is named) that record or not. */
	public synchronized List<LiveSessionReference> getLiveSessions(String profileName, boolean recording) {
		List<LiveSessionReference> result = new ArrayList<LiveSessionReference>();
		for (SessionReference reference : getSessionReferences(SessionType.live, null)) {
			String name = reference.getUniqueSessionId();
			if ((profileName == null || profileName.equals(name)) && recordings.containsKey(name) == recording) {
				result.add((LiveSessionReference) reference);
			}
		}
		return result;
	}

	/**
	 * Starts recording the live session of a profile into a new stored session, named as asked (with the start's
	 * time appended if asked) and locked against deletion if asked. The session store's writer registers it as a
	 * session in progress, so the session list shows it at once; no agents connect, so it records no PurePaths.
	 * Null when the profile is unknown or records already.
	 */
	public synchronized StoredSessionReference startRecording(SessionReference live, String name, String description, boolean locked,
			boolean appendTimestamp) throws Exception {
		ApplicationConfig profile = getSystemProfile(live);
		if (profile == null || recordings.containsKey(profile.getName())) {
			return null;
		}
		File directory = FileBasedSessionWriter.createSessionDir(sessions.getDirectory(), profile.getName());
		String sessionName = appendTimestamp ? name + "_" + FileBasedSessionWriter.getSessionFileDateFormat().format(new Date()) : name;
		PurePathSessionInfo info = new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.recording, directory, ServerStandIn.NAME,
				profile.getName(), sessionName, description);
		info.setDeletionLock(locked);
		// the session's system profile is stored beside it
		XMLConfig.storeApplicationConfig(profile, new File(directory, profile.getName() + PROFILE_FILE_SUFFIX));
		SessionFileWriter writer = new SessionFileWriter(directory, new ApiStringMap(), sessions, info);
		writer.startSession();
		recordings.put(profile.getName(), writer);
		return info.getSessionReference();
	}

	/** Ends the recording of a profile's live session: the session store finishes its session. Null when it records none. */
	public synchronized PurePathSessionInfo stopRecording(SessionReference live) throws IOException {
		SessionFileWriter writer = live == null ? null : recordings.remove(live.getUniqueSessionId());
		if (writer == null) {
			return null;
		}
		writer.close();
		return writer.getMetaData();
	}

	private synchronized void stopRecordings() {
		for (String profileName : new ArrayList<String>(recordings.keySet())) {
			try {
				stopRecording(new LiveSessionReference(profileName));
			} catch (IOException e) {
				logger.log(Level.WARNING, "cannot finish the recording of system profile " + profileName, e);
			}
		}
	}

	// ---- what the dashlets' request handlers ask of the server

	/** This server holds no licence: the licence code's own not-found state. */
	@Override
	public LicenseResult getLicenseResult() {
		LicenseResult result = new LicenseResult();
		result.setState(LicenseState.NOT_FOUND);
		return result;
	}

	/** The one user is an administrator. */
	@Override
	public boolean hasPermission(Permission... permissions) {
		return true;
	}

	@Override
	public boolean hasSystemPermission(SessionReference sessionReference, Permission... permissions) {
		return true;
	}

	@Override
	public boolean hasAnySystemPermission(SessionReference sessionReference) {
		return true;
	}

	@Override
	public TemporaryFileManager getTemporaryFileManager() {
		return temporaryFiles;
	}

	/** No agents connect to this server. */
	@Override
	public List<AgentInfo> getLiveConnectedAgents(SessionReference sessionReference, boolean includeDisconnectedAgents) {
		return new ArrayList<AgentInfo>();
	}

	/** No incidents. */
	@Override
	public IncidentStatistic getIncidentStatistic() {
		return new IncidentStatistic();
	}

	private static List<File> sorted(File[] files) {
		List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
		list.sort(null);
		return list;
	}

	/** The dashboard config manager over the dashboards folder. */
	private static final class Dashboards extends DashboardConfigManager {

		private final File directory;

		Dashboards(File directory) {
			super(null, null);
			this.directory = directory;
		}

		File file(String name) {
			return getDefaultDashboardFile(name);
		}

		@Override
		protected void loadDashboardConfigurations() {
			// read on demand
		}

		@Override
		public DashboardConfig getDefaultDashboardConfig() {
			return null;
		}

		@Override
		public DashboardConfig getDashboardConfiguration(String dashboardName) throws IOException, AbstractVersionMismatchException {
			return getDashboardConfiguration(getDefaultDashboardFile(dashboardName));
		}

		@Override
		public DashboardConfig getDashboardConfiguration(File file) throws IOException, AbstractVersionMismatchException {
			return loadDashboardConfigurationFromFile(file);
		}

		@Override
		public DashboardLocation getDashboardLocation(String dashboardName) {
			return DashboardLocation.createFromFile(getDefaultDashboardFile(dashboardName));
		}

		@Override
		protected boolean deleteDashboardFiles(File dashboardFile) {
			return dashboardFile.delete();
		}

		@Override
		protected String getWelcomePortletTypeId() {
			return null;
		}

		@Override
		protected File getDashboardsDirectory() {
			return directory;
		}
	}
}
