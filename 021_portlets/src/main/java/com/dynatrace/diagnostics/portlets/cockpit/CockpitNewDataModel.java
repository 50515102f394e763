/*
 * Maintains the cockpit navigation tree for one data source. A server source gets a virtual root
 * with three categories: status, live system profiles and session storage. A local source gets a
 * single local-sessions category. After buildRoot has set up the categories, setData and
 * notifyFilterChanged split the current session references into live and stored groups. They reuse
 * or create one node per unique session id, kept in sessionsMap, and remove nodes whose sessions
 * have disappeared. Stored sessions recorded by incidents are grouped into per-day folders kept in
 * foldersMap. Each session node starts with a reloading placeholder child; updateSessionContent
 * replaces it with diagnostics and charting subtrees built from a system profile and the
 * registered portlet types, and clearSessionContent puts the placeholder back.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataModel;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartConfigurationUtils;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CockpitNewDataModel extends AbstractDataModel<CockpitNewDataModelInput> {
	/**
	 * Icons are loaded once per class and shared by every model instance for the status and
	 * charting nodes.
	 */
	private static final ImageReference incidentsImage = BaseImageManager.instance().getImageReference("incident.png");
	private static final ImageReference tasksMonitorsImage = BaseImageManager.instance().getImageReference("date.gif");
	private static final ImageReference agentDeplyomentImage = BaseImageManager.instance().getImageReference("agents.gif");
	private static final ImageReference chartingImage = BaseImageManager.instance().getImageReference("charting.png");

	/**
	 * Generated once per class load and passed as the offline category's identifier instead of the
	 * model identifier, so every model in this JVM gives the local-sessions category the same
	 * value.
	 */
	private static final String JVM_IDENTIFIER = UUID.randomUUID().toString();
	/**
	 * Day-level pattern with zero-padded fields, so all incident sessions started on the same
	 * calendar day get the same folder name, and string order of names matches day order.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Created lazily by the first buildRoot call and reused afterwards; only its children are
	 * replaced.
	 */
	private VirtualRootNode root = null;
	private CockpitNewCategoryTreeNode statusCategoryNode = null;
	private CockpitNewCategoryTreeNode liveCategoryNode = null;
	private CockpitNewCategoryTreeNode storedCategoryNode = null;
	private CockpitNewCategoryTreeNode offlineCategoryNode = null;
	/**
	 * Points at storedCategoryNode after a server source is built and at offlineCategoryNode after
	 * a local source; stays null until one of those is built. Manual and incident stored sessions
	 * are both placed under it.
	 */
	private CockpitNewCategoryTreeNode workingStoredCategoryNode = null;

	/**
	 * True only after buildRoot was given an exact ServerReference or LocalSourceReference.
	 */
	private boolean hasSource = false;
	private CockpitNewDataModelInput currentData = new CockpitNewDataModelInput();

	/**
	 * Keyed by unique session id so that repeated synchronizations reuse the same node, keeping
	 * its loaded content. Emptied only by buildRoot; single entries are dropped by
	 * removeObsoleteSessions.
	 */
	private HashMap<String, SessionReferenceTreeNode> sessionsMap = new HashMap<String, SessionReferenceTreeNode>();
	/**
	 * Keyed by the formatted day name. Empty folders are removed using getUniqueIdentifier(), so
	 * that value has to equal the name the folder was stored under.
	 */
	private HashMap<String, FolderTreeNode> foldersMap = new HashMap<String, FolderTreeNode>();

	/**
	 * When true, live sessions whose system profile is not enabled are skipped during
	 * synchronization.
	 */
	private boolean hideDeactivatedSystemProfiles;
	/**
	 * When true, sessions in filteredSessions are hidden; when false, only sessions in
	 * filteredSessions are shown.
	 */
	private boolean hideSessions;
	private Set<SessionReference> filteredSessions;

	/**
	 * buildRoot(null) runs before the category nodes exist. This works only because a null source
	 * returns before any category node is touched.
	 */
	public CockpitNewDataModel(String identifier) {
		super(identifier);
		buildRoot(null);

		BaseImageManager imageManager = BaseImageManager.instance();
		statusCategoryNode = new CockpitNewCategoryTreeNode("Status Overview",
				CockpitNewCategoryTreeNode.CockpitCategory.Status, imageManager.getImageReference("incident_informational.png"), identifier);
		statusCategoryNode.setExpanded(true);

		liveCategoryNode = new CockpitNewCategoryTreeNode("System Profiles",
				CockpitNewCategoryTreeNode.CockpitCategory.Live, imageManager.getImageReference("sessions_li.gif"), identifier);
		liveCategoryNode.setExpanded(true);

		storedCategoryNode = new CockpitNewCategoryTreeNode("Session Storage",
				CockpitNewCategoryTreeNode.CockpitCategory.Stored, imageManager.getImageReference("sessions_st.gif"), identifier);
		storedCategoryNode.setExpanded(true);
		
		offlineCategoryNode = new CockpitNewCategoryTreeNode("Local Sessions",
				CockpitNewCategoryTreeNode.CockpitCategory.Offline, imageManager.getImageReference("sessions_off.gif"), JVM_IDENTIFIER);
		offlineCategoryNode.setExpanded(true);

		// Default filter: hideSessions true with an empty set means no session is hidden.
		hideDeactivatedSystemProfiles = false;
		hideSessions = true;
		filteredSessions = Collections.<SessionReference>emptySet();
	}

	/**
	 * Resets the tree for a new source and discards all cached session nodes, folders and current
	 * data. The source is matched by exact class, so subclasses of either reference type fall
	 * through and leave the root empty, hasSource false and workingStoredCategoryNode at its
	 * previous value.
	 */
	void buildRoot(AbstractSourceReference sourceReference) {
		if (root == null) {
			root = new VirtualRootNode();
		}
		// Everything is cleared before checking the source, so even a null source leaves no stale
		// session nodes behind.
		root.removeAllChildren();
		sessionsMap.clear();
		foldersMap.clear();
		clear();
		
		hasSource = false;
		if (sourceReference == null) {
			// With no source, the root holds only this informational leaf.
			root.addChild(new TreeNode("No data source available"));
			return;
		}
		if (sourceReference.getClass() == ServerReference.class) {
			// The server categories are emptied and reattached on every build, so the same
			// category node objects survive across source changes.
			statusCategoryNode.removeAllChildren();
			liveCategoryNode.removeAllChildren();
			storedCategoryNode.removeAllChildren();
			root.addChild(statusCategoryNode);
			root.addChild(liveCategoryNode);
			root.addChild(storedCategoryNode);
			workingStoredCategoryNode = storedCategoryNode;
			
			hasSource = true;
			return;
		}
		if (sourceReference.getClass() == LocalSourceReference.class) {
			// A local source shows only the offline category; status and live nodes are not
			// attached.
			offlineCategoryNode.removeAllChildren();
			root.addChild(offlineCategoryNode);
			workingStoredCategoryNode = offlineCategoryNode;
			
			hasSource = true;
			return;
		}
	}

	/**
	 * Identity comparison; both this and isWorkingOnOfflineSessions return false while
	 * workingStoredCategoryNode is still null.
	 */
	boolean isWorkingOnStoredSessions() {
		return workingStoredCategoryNode == storedCategoryNode;
	}

	boolean isWorkingOnOfflineSessions() {
		return workingStoredCategoryNode == offlineCategoryNode;
	}
	
	/**
	 * Empties only the data object; the tree and the node caches are left as they are.
	 */
	public void clear() {
		currentData.clear();
	}

	@Override
	public CockpitNewDataModelInput getData() {
		return currentData;
	}

	@Override
	public CockpitNewDataModelInput[] getDataObjects() {
		// The model always exposes exactly one data object, the current input.
		return new CockpitNewDataModelInput[] { currentData };
	}

	@Override
	public void setData(CockpitNewDataModelInput data) {
		// A null input is ignored, keeping the previous data and tree.
		if (data == null) {
			return;
		}
		currentData = data;
		// Rebuilds the tree from the new input right away, so any later read of the root reflects
		// this data.
		synchronizeSessions(currentData.getSessionReferences(), currentData.hasPermissionForStoredSessions(), currentData.getIncidentStatistic());
	}

	public int size() {
		return currentData.size();
	}

	/**
	 * A session counts as expanded when its node has more than one child. A new node has only the
	 * reloading placeholder (1 child, excluded). After updateSessionContent the placeholder is
	 * gone and at least the Performance and Events categories are present (2 or more, included).
	 * The result follows HashMap order.
	 */
	public List<SessionReference> getExpandedSessions() {
		ArrayList<SessionReference> expandedSessions = new ArrayList<SessionReference>();
		Collection<SessionReferenceTreeNode> values = sessionsMap.values();
		for (SessionReferenceTreeNode sessionReferenceTreeNode : values) {
			if (sessionReferenceTreeNode.getChildrenCount() > 1) {
				expandedSessions.add(sessionReferenceTreeNode.getSessionReference());
			}
		}
		return expandedSessions;
	}

	/**
	 * Live and server references go into the live list. Stored references are used only when the
	 * user has permission for stored sessions, and any other type is dropped. Obsolete removal
	 * then runs against the full, unfiltered input list, so hidden sessions that are still in the
	 * input keep their cached nodes.
	 */
	private void synchronizeSessions(List<SessionReference> sessionReferences, boolean hasPermissionForStoredSessions, IncidentStatistic incidentStatistic) {
		ArrayList<LiveSessionReference> liveSessionReferences = new ArrayList<LiveSessionReference>();
		ArrayList<StoredSessionReference> storedSessionReferences = new ArrayList<StoredSessionReference>();

		for (SessionReference sessionReference : sessionReferences) {
			if (sessionReference.getType() == SessionType.live) {
				liveSessionReferences.add((LiveSessionReference)sessionReference);
				continue;
			}
			if (hasPermissionForStoredSessions && (sessionReference.getType() == SessionType.stored)) {
				storedSessionReferences.add((StoredSessionReference)sessionReference);
				continue;
			}
			if (sessionReference.getType() == SessionType.server) {
				// The server reference is stored in the live list, so it is handled by the same
				// category and filter rules as live sessions, including the deactivated-profile
				// check.
				liveSessionReferences.add((ServerSessionReference)sessionReference);
			}
		}
		// Live and status categories are rebuilt before stored sessions; removal of vanished
		// sessions comes last so it sees every node created or reused in this pass.
		synchronizeLiveSessions(liveSessionReferences, incidentStatistic);
		synchronizeStoredSessions(storedSessionReferences);
		removeObsoleteSessions(sessionReferences);
	}
	
	private void synchronizeLiveSessions(List<LiveSessionReference> liveSessionReferences, IncidentStatistic incidentStatistic) {
		synchronizeStatus(statusCategoryNode, incidentStatistic);
		synchronizeSessions(liveCategoryNode, liveSessionReferences);
	}

	/**
	 * The status category is rebuilt from scratch on every synchronization, with fresh nodes; the
	 * incident statistic is handed to the new incident node each time.
	 */
	private void synchronizeStatus(CockpitNewCategoryTreeNode categoryNode, IncidentStatistic incidentStatistic) {
		categoryNode.removeAllChildren();
		IncidentStatusTreeNode incidentStatusTreeNode = new IncidentStatusTreeNode(incidentsImage, incidentStatistic);
		categoryNode.addChild(incidentStatusTreeNode);
		
		StatusTreeNode tasksMonitorsStatusTreeNode = new StatusTreeNode("Tasks/Monitors", StatusTreeNode.StatusCategory.TasksMonitors, tasksMonitorsImage);
		categoryNode.addChild(tasksMonitorsStatusTreeNode);
		
		StatusTreeNode agentDeploymentTreeNode = new StatusTreeNode("Agents Overview", StatusTreeNode.StatusCategory.AgentDeployment, agentDeplyomentImage);
		categoryNode.addChild(agentDeploymentTreeNode);
	}
	
	/**
	 * References with any recording type other than manual or incident are not shown.
	 */
	private void synchronizeStoredSessions(List<StoredSessionReference> storedSessionReferences) {
		ArrayList<StoredSessionReference> manualStoredSessionReferences = new ArrayList<StoredSessionReference>();
		ArrayList<StoredSessionReference> incidentStoredSessionReferences = new ArrayList<StoredSessionReference>();
		
		// recording type 0: manually recorded, 1: recorded by an incident
		for (StoredSessionReference storedSessionReference : storedSessionReferences) {
			if (storedSessionReference.getRecordingType() == SessionReference.RECORDING_MANUAL) {
				manualStoredSessionReferences.add(storedSessionReference);
				continue;
			}
			if (storedSessionReference.getRecordingType() == SessionReference.RECORDING_INCIDENT) {
				incidentStoredSessionReferences.add(storedSessionReference);
				continue;
			}
		}
		
		// Order matters: the manual pass empties the working category before adding sessions, so
		// running it after the incident pass would remove the date folders just added.
		synchronizeManualStoredSessions(manualStoredSessionReferences);
		synchronizeIncidentStoredSessions(incidentStoredSessionReferences);
	}
	
	private void synchronizeManualStoredSessions(List<StoredSessionReference> manualStoredSessionReferences) {
		// Manual stored sessions sit directly under the working category as a flat, sorted list.
		synchronizeSessions(workingStoredCategoryNode, manualStoredSessionReferences);
	}

	/**
	 * Filters the incident sessions, reuses or creates their nodes, empties every folder and sorts
	 * the nodes by name. It then puts each node into a folder and drops folders left without
	 * sessions. Finally the remaining folders are appended in name order after the manual
	 * sessions.
	 */
	private void synchronizeIncidentStoredSessions(List<StoredSessionReference> incidentStoredSessionReferences) {
		ArrayList<SessionReferenceTreeNode> incidentStoredSessionTreeNodes = new ArrayList<SessionReferenceTreeNode>();
		
		for (StoredSessionReference incidentStoredSessionReference : incidentStoredSessionReferences) {
			// Same filter rule as for live sessions: with hideSessions true, members of the set
			// are skipped; with it false, non-members are skipped.
			if ((hideSessions ? filteredSessions.contains(incidentStoredSessionReference) : !filteredSessions.contains(incidentStoredSessionReference))) {
				continue;
			}
			
			String sessionId = incidentStoredSessionReference.getUniqueSessionId();
			SessionReferenceTreeNode sessionTreeNode = sessionsMap.get(sessionId);
			if (sessionTreeNode == null) {
				sessionTreeNode = createSessionReferenceTreeNode(incidentStoredSessionReference);
				// A null result means the reference type has no node class; such a reference is
				// skipped.
				if (sessionTreeNode == null) {
					continue;
				}
				// A new node gets a placeholder child until its content is loaded with
				// updateSessionContent.
				sessionTreeNode.addChild(new CockpitReloadingTreeNode());
				sessionsMap.put(sessionId, sessionTreeNode);
			} else {
				// A reused node receives the latest reference so its name and details follow the
				// new data.
				sessionTreeNode.setSessionReference(incidentStoredSessionReference);
			}
			incidentStoredSessionTreeNodes.add(sessionTreeNode);
		}
		
		// remove all children of folder nodes
		for (FolderTreeNode folderTreeNode : foldersMap.values()) {
			folderTreeNode.removeAllChildren();
		}
		
		// sort current session tree nodes before sorting them into the correct folders
		Collections.sort(incidentStoredSessionTreeNodes, new Comparator<SessionReferenceTreeNode>() {
			@Override
			public int compare(SessionReferenceTreeNode o1, SessionReferenceTreeNode o2) {
				return CompareUtils.compareString(o1.getName(), o2.getName());
			}});
		
		// add session tree nodes to correct folder nodes
		for (SessionReferenceTreeNode sessionReferenceTreeNode : incidentStoredSessionTreeNodes) {
			// The cast assumes an incident session node is only ever parented by a folder. A node
			// that still reports a folder as parent is put back into that folder; only nodes
			// without a parent get a folder computed from their start time.
			FolderTreeNode folderTreeNode = (FolderTreeNode)sessionReferenceTreeNode.getParent();
			if (folderTreeNode == null) {
				SessionReference incidentStoredSessionReference = sessionReferenceTreeNode.getSessionReference();
				if (!incidentStoredSessionReference.getType().equals(SessionType.stored)) {
					throw new IllegalArgumentException("Incident session reference has to reference a stored session!");
				}
				
				// The start time is taken as epoch milliseconds and formatted in the JVM default
				// time zone. Two sessions started on the same local day therefore map to one
				// folder, created on first use.
				String folderName = formatter.format(new Date(((StoredSessionReference)incidentStoredSessionReference).getStartTime()));
				folderTreeNode = foldersMap.get(folderName);
				if (folderTreeNode == null) {
					folderTreeNode = new FolderTreeNode(folderName);
					foldersMap.put(folderName, folderTreeNode);
				}
			}
			
			folderTreeNode.addChild(sessionReferenceTreeNode);
		}
		
		// remove empty folders
		ArrayList<FolderTreeNode> folderTreeNodes = new ArrayList<FolderTreeNode>(foldersMap.values());
		for (FolderTreeNode folderTreeNode : folderTreeNodes) {
			// Folders for which isLeave() holds are removed from foldersMap, so they are not
			// appended below and get recreated only when needed.
			if (folderTreeNode.isLeave()) {
				foldersMap.remove(folderTreeNode.getUniqueIdentifier());
			}
		}
		
		// sort folder nodes before adding them to the manual stored sessions tree node
		folderTreeNodes = new ArrayList<FolderTreeNode>(foldersMap.values());
		// The names come from the date pattern, so sorting them as strings orders folders by day.
		Collections.sort(folderTreeNodes, new Comparator<FolderTreeNode>() {
			@Override
			public int compare(FolderTreeNode o1, FolderTreeNode o2) {
				return CompareUtils.compareString(o1.getName(), o2.getName());
			}});
		
		for (FolderTreeNode folderTreeNode : folderTreeNodes) {
			// Folders are appended after the manual sessions that the manual pass already placed
			// in the same category.
			workingStoredCategoryNode.addChild(folderTreeNode);
		}
	}

	/**
	 * Rebuilds one category from a list of references. Filtered sessions, and live sessions with a
	 * disabled system profile when hideDeactivatedSystemProfiles is set, are skipped. Cached nodes
	 * are reused by session id and new ones start with a placeholder. The category's session nodes
	 * are then put into sorted order.
	 */
	private <C extends SessionReference> void synchronizeSessions(CockpitNewCategoryTreeNode categoryNode, List<C> sessionReferences) {
		categoryNode.removeAllChildren();
		for (SessionReference sessionReference : sessionReferences) {
			// Example with filteredSessions {A} and references A and B: hideSessions true shows
			// only B; false shows only A.
			if ((hideSessions ? filteredSessions.contains(sessionReference) : !filteredSessions.contains(sessionReference))) {
				continue;
			}
			if (hideDeactivatedSystemProfiles && (sessionReference instanceof LiveSessionReference)) {
				LiveSessionReference liveSession = (LiveSessionReference)sessionReference;
				if (!liveSession.isSystemProfileEnabled()) {
					continue;
				}
			}
			
			String sessionId = sessionReference.getUniqueSessionId();
			SessionReferenceTreeNode sessionTreeNode = sessionsMap.get(sessionId);
			if (sessionTreeNode == null) {
				sessionTreeNode = createSessionReferenceTreeNode(sessionReference);
				if (sessionTreeNode == null) {
					continue;
				}
				sessionTreeNode.addChild(new CockpitReloadingTreeNode());
				sessionsMap.put(sessionId, sessionTreeNode);
			} else {
				sessionTreeNode.setSessionReference(sessionReference);
			}

			categoryNode.addChild(sessionTreeNode);
		}

		// Only session nodes are collected, so any other child type is dropped by the clear below.
		ArrayList<SessionReferenceTreeNode> sessionTreeNodes = new ArrayList<SessionReferenceTreeNode>();
		for (TreeNodeInterface child : categoryNode.getChildren()) {
			if (child instanceof SessionReferenceTreeNode) {
				sessionTreeNodes.add((SessionReferenceTreeNode)child);
			}
		}

		// addSortedNodes sorts the list in place and appends it. The following clear and re-add
		// leave the category holding each session node exactly once, in sorted order.
		addSortedNodes(categoryNode, sessionTreeNodes);
		categoryNode.removeAllChildren();
		for (SessionReferenceTreeNode node : sessionTreeNodes) {
			categoryNode.addChild(node);
		}
	}

	/**
	 * Drops cached nodes whose session id no longer appears in the input and detaches them from
	 * their parent. The entry set is copied first so that removing from sessionsMap while looping
	 * does not disturb iteration. Each cached id is compared against the whole list.
	 */
	private void removeObsoleteSessions(List<SessionReference> sessionReferences) {
		Set<Map.Entry<String, SessionReferenceTreeNode>> entrySet = new HashSet<Map.Entry<String,SessionReferenceTreeNode>>(sessionsMap.entrySet());
		for (Map.Entry<String, SessionReferenceTreeNode> entry : entrySet) {
			String sessionId = entry.getKey();
			boolean found = false;
			for (SessionReference sessionReference : sessionReferences) {
				if (sessionId.equals(sessionReference.getUniqueSessionId())) {
					found = true;
					break;
				}
			}
			if (!found) {
				SessionReferenceTreeNode nodeToRemove = sessionsMap.remove(sessionId);
				if (nodeToRemove != null) {
					TreeNodeInterface parent = nodeToRemove.getParent();
					if (parent != null) {
						parent.removeChild(nodeToRemove);
					}
				}
			}
		}
	}

	/**
	 * Returns null for unknown session types; callers skip such references. Stored nodes are told
	 * whether they belong to server storage or to local sessions.
	 */
	private SessionReferenceTreeNode createSessionReferenceTreeNode(SessionReference sessionReference) {
		if (sessionReference.getType() == SessionType.live) {
			return new LiveSessionTreeNode((LiveSessionReference)sessionReference);
		}
		if (sessionReference.getType() == SessionType.stored) {
			return new StoredSessionTreeNode((StoredSessionReference)sessionReference, isWorkingOnStoredSessions());
		}
		if (sessionReference.getType() == SessionType.server) {
			return new ServerSessionTreeNode((ServerSessionReference)sessionReference);
		}
		return null;
	}

	/**
	 * The placeholder is removed only when it is the sole child, so loaded content is never
	 * mistaken for it. Performance and Events are rebuilt for every session type and Runtime only
	 * for live sessions. Charting and System-category portlets are added for all types except
	 * server sessions.
	 */
	private void updateSessionReferenceTreeNode(SessionReferenceTreeNode node, ApplicationConfig systemProfile) {
		if (node.getChildrenCount() == 1) {
			TreeNodeInterface child = node.getChild(0);
			if (child.getClass() == CockpitReloadingTreeNode.class) {
				node.removeChild(child);
			}
		}
		Collection<PortletTypeInterface> portletTypes = PortletTypeRegistry.getInstance().getUserPortletTypes();
		updateDiagnosticsTreeNode(node, DiagnosticsCategory.Performance, portletTypes, systemProfile);
		updateDiagnosticsTreeNode(node, DiagnosticsCategory.Events, portletTypes, systemProfile);

		SessionReference sessionReference = node.getSessionReference();
		if (sessionReference.getType() == SessionType.live) {
			updateDiagnosticsTreeNode(node, DiagnosticsCategory.Runtime, portletTypes, systemProfile);
		}
		
		if (sessionReference.getType() != SessionType.server) {
			updateChartingTreeNode(node, systemProfile);
			createTreeNodesForExtendedPortletTypes(node, portletTypes);
		}
	}

	/**
	 * Reuses a configuration node only when both its id and its active flag match the profile
	 * entry. The loop stops at the first id match, so a changed active flag causes a fresh node to
	 * be built. Matching nodes are looked up among the children listed before the node was
	 * emptied.
	 */
	private SessionContentTreeNode<?> updateConfigurationsTree(SessionReferenceTreeNode node, ApplicationConfig systemProfile) {
		SessionContentTreeNode<ApplicationProfileConfig> configurationsNode = node.getConfigurationsTreeNode();
		if (configurationsNode == null) {
			configurationsNode = new ConfigurationsTreeNode();
			node.addConfigurationsTreeNode(configurationsNode);
		} else {
			// A cached configurations node that is no longer attached, such as after the session
			// content was cleared, is added back under this session node.
			if (configurationsNode.getParent() != node) {
				node.addChild(configurationsNode);
			}
		}
		List<TreeNodeInterface> currentConfigurationTreeNodes = configurationsNode.getChildrenList();
		
		configurationsNode.removeAllChildren();
		Collection<ApplicationProfileConfig> profileConfigs = systemProfile.getProfileConfigs();
		for (ApplicationProfileConfig profileConfig : profileConfigs) {
			String configurationId = profileConfig.getName();
			ConfigurationTreeNode existingConfigurationTreeNode = null;
			for (TreeNodeInterface currentChild : currentConfigurationTreeNodes) {
				ConfigurationTreeNode currentConfigurationTreeNode = (ConfigurationTreeNode)currentChild;
				if (currentConfigurationTreeNode.getConfigurationId().equals(configurationId)) {
					if (currentConfigurationTreeNode.isActive() == profileConfig.isActive()) {
						existingConfigurationTreeNode = currentConfigurationTreeNode;
					}
					break;
				}
			}
			if (existingConfigurationTreeNode != null) {
				existingConfigurationTreeNode.setName(profileConfig.getName());
				configurationsNode.addChild(existingConfigurationTreeNode);
			} else {
				buildConfigurationTreeNode(configurationsNode, profileConfig);
			}
		}
		
		return configurationsNode;
	}

	/**
	 * One child per profile configuration, carrying its name and active flag.
	 */
	private void buildConfigurationTreeNode(SessionContentTreeNode<?> configurationsNode, ApplicationProfileConfig configurationConfig) {
		String name = configurationConfig.getName();
		boolean isActive = configurationConfig.isActive();
		configurationsNode.addChild(new ConfigurationTreeNode(name, isActive));
	}

	/**
	 * Rebuilds a business-transactions node with one child per transaction config, named by its
	 * key id and sorted case-insensitively. Expansion is restored only when isExpandable() is true
	 * after the rebuild.
	 */
	private void buildBusinessTransactionTree(DiagnosticsTreeNode node, ApplicationConfig systemProfile) {
		boolean isExpanded = node.isExpanded();
		node.removeAllChildren();
		List<BusinessTransactionTreeNode> businessTransactionTreeNodes = new ArrayList<BusinessTransactionTreeNode>();
		for (TransactionConfigReference transactionConfig : systemProfile.getTransactionConfigs()) {
			String name = transactionConfig.getKeyId();
			businessTransactionTreeNodes.add(new BusinessTransactionTreeNode(node.getPortletType(), name));
		}
		addSortedNodes(node, businessTransactionTreeNodes);

		if (isExpanded && node.isExpandable()) {
			node.setExpanded(true);
		}
	}

	/**
	 * Keeps one category node per diagnostics category, cached on the session node and reattached
	 * if it was detached. Children are matched to the user portlet types of that category by name.
	 * Existing nodes are reused and others are created, with transaction analyzers getting a
	 * business-transactions node. The children are then re-added in sorted order.
	 */
	private DiagnosticsCategoryTreeNode updateDiagnosticsTreeNode(SessionReferenceTreeNode node, DiagnosticsCategory diagnosticsCategory, Collection<PortletTypeInterface> portletTypes, ApplicationConfig systemProfile) {
		DiagnosticsCategoryTreeNode categoryTreeNode = node.getDiagnosticsCategoryTreeNode(diagnosticsCategory);
		if (categoryTreeNode == null) {
			categoryTreeNode = new DiagnosticsCategoryTreeNode(diagnosticsCategory);
			node.addDiagnosticsCategoryTreeNode(diagnosticsCategory, categoryTreeNode);
		} else {
			if (categoryTreeNode.getParent() != node) {
				node.addChild(categoryTreeNode);
			}
		}
		
		List<TreeNodeInterface> currentDiagnosticsNodes = categoryTreeNode.getChildrenList();
		categoryTreeNode.removeAllChildren();
		ArrayList<DiagnosticsTreeNode> diagnosticsTreeNodes = new ArrayList<DiagnosticsTreeNode>(0);
		for (PortletTypeInterface portletType : portletTypes) {
			if (portletType.getDiagnosticsCategory() == diagnosticsCategory) {
				DiagnosticsTreeNode diagnosticsTreeNode = null;
				for (TreeNodeInterface currentDiagnosticsNode : currentDiagnosticsNodes) {
					// The cast assumes a diagnostics category holds only DiagnosticsTreeNode
					// children, which is what this method adds.
					DiagnosticsTreeNode currentDiagnosticsTreeNode = (DiagnosticsTreeNode)currentDiagnosticsNode;
					if (currentDiagnosticsTreeNode.getName().equals(portletType.getName())) {
						diagnosticsTreeNode = currentDiagnosticsTreeNode;
						break;
					}
				}
				if (diagnosticsTreeNode == null) {
					if (portletType.getAnalyzerType() == AnalyzerType.transaction) {
						diagnosticsTreeNode = new BusinessTransactionsTreeNode(portletType);
					} else {
						diagnosticsTreeNode = new DiagnosticsTreeNode(portletType);
					}
				}
				diagnosticsTreeNodes.add(diagnosticsTreeNode);
				// Transaction children are rebuilt on every update, for both reused and new nodes,
				// so they follow the profile's current transaction configs.
				if (portletType.getAnalyzerType() == AnalyzerType.transaction) {
					buildBusinessTransactionTree(diagnosticsTreeNode, systemProfile);
				}
			}
		}
		
		// With no matching portlet types, the category node stays attached but has no children.
		if (diagnosticsTreeNodes.isEmpty()) {
			return categoryTreeNode;
		}
		
		addSortedNodes(categoryTreeNode, diagnosticsTreeNodes);
		
		return categoryTreeNode;
	}

	/**
	 * System-category portlet types are added directly under the session node. Types already
	 * present as a DiagnosticsTreeNode child are skipped, and nothing is removed, so these nodes
	 * persist across updates.
	 */
	private void createTreeNodesForExtendedPortletTypes(SessionReferenceTreeNode node, Collection<PortletTypeInterface> portletTypes) {
		TreeNodeInterface[] children = node.getChildren();
		ArrayList<DiagnosticsTreeNode> diagnosticsTreeNodes = new ArrayList<DiagnosticsTreeNode>(0);
		for (PortletTypeInterface portletType : portletTypes) {
			if (portletType.getDiagnosticsCategory() == DiagnosticsCategory.System) {
				boolean addNode = true;
				for (TreeNodeInterface child : children) {
					if (child instanceof DiagnosticsTreeNode) {
						DiagnosticsTreeNode diagnosticsChildNode = (DiagnosticsTreeNode)child;
						if (portletType.equals(diagnosticsChildNode.getPortletType())) {
							addNode = false;
							break;
						}
					}
				}
				if (addNode) {
					DiagnosticsTreeNode diagnosticsTreeNode = new DiagnosticsTreeNode(portletType);
					diagnosticsTreeNodes.add(diagnosticsTreeNode);
				}
			}
		}
		
		if (diagnosticsTreeNodes.isEmpty()) {
			return;
		}
		
		addSortedNodes(node, diagnosticsTreeNodes);
	}

	/**
	 * Rebuilt in full on every call and not sorted. Custom comes first, then the three fixed chart
	 * portlet types, then every other predefined charting type in enum order.
	 */
	private DiagnosticsCategoryTreeNode updateChartingTreeNode(SessionReferenceTreeNode node, ApplicationConfig systemProfile) {
		DiagnosticsCategoryTreeNode chartingTreeNode = node.getDiagnosticsCategoryTreeNode(DiagnosticsCategory.Charting);
		if (chartingTreeNode == null) {
			chartingTreeNode = new DiagnosticsCategoryTreeNode(DiagnosticsCategory.Charting, chartingImage);
			node.addDiagnosticsCategoryTreeNode(DiagnosticsCategory.Charting, chartingTreeNode);
		} else {
			if (chartingTreeNode.getParent() != node) {
				node.addChild(chartingTreeNode);
			}
		}
		chartingTreeNode.removeAllChildren();

		PortletTypeInterface chartType = null;
		SessionReference sessionReference = node.getSessionReference();

		// add predefined Custom chart configuration node
		ChartConfiguration chartConfiguration = ChartConfigurationUtils.createChartConfiguration(ChartConfigurationUtils.PredefinedChartingType.Custom, sessionReference, systemProfile);
		chartingTreeNode.addChild(
				new ChartingTreeNode(ChartConfigurationUtils.PredefinedChartingType.Custom, chartConfiguration));

		// add other chart types
		chartType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.LayerBreakdown");
		chartingTreeNode.addChild(new DiagnosticsTreeNode(chartType));

		chartType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.DynamicMeasureMatrix");
		chartingTreeNode.addChild(new DiagnosticsTreeNode(chartType));

		chartType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Incident");
		chartingTreeNode.addChild(new DiagnosticsTreeNode(chartType));

		// add predefined chart configuration nodes
		for (ChartConfigurationUtils.PredefinedChartingType predefinedChartingType :
				ChartConfigurationUtils.PredefinedChartingType.values()) {
			// Custom is skipped here because it was already added first.
			if (predefinedChartingType != ChartConfigurationUtils.PredefinedChartingType.Custom) {
				chartConfiguration =
						ChartConfigurationUtils.createChartConfiguration(predefinedChartingType, sessionReference, systemProfile);
				chartingTreeNode.addChild(
						new ChartingTreeNode(predefinedChartingType, chartConfiguration));
			}
		}
		
		return chartingTreeNode;
	}

	/**
	 * Sorts the given list in place, then appends each node to the parent. Stored session nodes
	 * use their own compareTo, with the check made on the first argument only. All others compare
	 * names in lower case, so "alpha" comes before "Beta".
	 */
	private <C extends CockpitNewTreeNodeInterface> void addSortedNodes(CockpitNewTreeNodeInterface parent, List<C> children) {
		Collections.sort(children, new Comparator<C>() {
			@Override
			public int compare(C o1, C o2) {
				if (o1.getClass() == StoredSessionTreeNode.class) {
					return ((StoredSessionTreeNode) o1).compareTo(o2);
				}
				return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
			}
		});
		for (C child : children) {
			parent.addChild(child);
		}
	}

	/**
	 * Content is dropped and the placeholder restored, so getExpandedSessions no longer reports
	 * this session.
	 */
	private void clearSessionReferenceTreeNode(SessionReferenceTreeNode node) {
		node.removeAllChildren();
		node.addChild(new CockpitReloadingTreeNode());
	}

	/**
	 * Package-private accessors that expose the tree root and the source flag after buildRoot.
	 */
	TreeNodeInterface getRootNode() {
		return root;
	}
	
	boolean hasSource() {
		return hasSource;
	}

	/**
	 * Does nothing for a null reference or a session id not in the cache. A null profile clears
	 * the session content; any other profile rebuilds it.
	 */
	public void updateSessionContent(SessionReference sessionReference, ApplicationConfig systemProfile) {
		if (sessionReference == null) {
			return;
		}
		String sessionId = sessionReference.getUniqueSessionId();
		SessionReferenceTreeNode sessionTreeNode = sessionsMap.get(sessionId);
		if (sessionTreeNode == null) {
			// session not found in tree
			return;
		}
		if (systemProfile == null) {
			clearSessionReferenceTreeNode(sessionTreeNode);
		} else {
			updateSessionReferenceTreeNode(sessionTreeNode, systemProfile);
		}
	}
	
	/**
	 * Delegates with a null profile, which puts the session node back to its placeholder.
	 */
	public void clearSessionContent(SessionReference sessionReference) {
		updateSessionContent(sessionReference, null);
	}

	/**
	 * Walks up from the given node to the nearest session node and returns its reference. Nodes
	 * with no session node among their ancestors, and a null argument, give null. The cast
	 * requires the argument to also be a TreeNodeInterface.
	 */
	public SessionReference getSessionReference(CockpitNewTreeNodeInterface cockpitNewTreeNodeInterface) {
		TreeNodeInterface node = (TreeNodeInterface)cockpitNewTreeNodeInterface;
		if (node != null) {
			do {
				if (node instanceof SessionReferenceTreeNode) {
					return ((SessionReferenceTreeNode)node).getSessionReference();
				}
			} while ((node = node.getParent()) != null);
		}
		return null;
	}

	/**
	 * Replaces the filter settings and rebuilds the tree from the current data without new input.
	 * The given set is stored as passed and consulted on each later synchronization.
	 */
	public void notifyFilterChanged(boolean hideDeactivatedSystemProfiles, boolean hideSessions, Set<SessionReference> filteredSessions) {
		this.hideDeactivatedSystemProfiles = hideDeactivatedSystemProfiles;
		this.hideSessions = hideSessions;
		this.filteredSessions = filteredSessions;
		synchronizeSessions(currentData.getSessionReferences(), currentData.hasPermissionForStoredSessions(), currentData.getIncidentStatistic());
	}

}
