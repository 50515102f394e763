/*
 * Rebuilds a dashboard layout's folder arrangement from saved Eclipse workbench perspective state.
 * Existing folders are indexed by the ids of the portlets they hold, and then the layout is
 * emptied. Each main-window "info" that holds a folder is matched back to its folder through its
 * active page and re-added with the relation, related folder and ratio read there. Each
 * "detachedWindow" is then matched the same way and re-added with window bounds and no relation.
 * Folders the memento does not match are left out of the rebuilt layout.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletIdentifierUtil;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.internal.Perspective;
import org.eclipse.ui.internal.WorkbenchPage;

public class RelationSynchronizer {

	private static final Logger logger = Logger.getLogger(RelationSynchronizer.class.getName());
	public static final RelationType DEFAULT_RELATION_TYPE = RelationType.LEFT;
	public static final float DEFAULT_RATIO = 0.95f;
	private static final String EDITOR_AREA_PART_ID = "org.eclipse.ui.editorss";
	
	/**
	 * Maps each portlet config id to the folder holding it; rebuilt from the layout on every
	 * update.
	 */
	Map<UUID, PortletFolder> folderMap = new HashMap<UUID, PortletFolder>();
	/**
	 * When false, update(layout) does nothing; update(layout, memento) ignores this flag.
	 */
	private boolean isActive = true;
	
	public void update(DashboardLayout layout, IMemento rootElement) {
		
		IMemento mainWindowLayout = getMainWindowLayout(rootElement);
		IMemento[] infos = mainWindowLayout.getChildren("info");

		// Must run before removeAllFolders, since once the layout is emptied this map is the only
		// remaining handle on the existing folder objects.
		buildFolderMap(layout);
		layout.removeAllFolders();
		
		for (IMemento info : infos) {
			if (info == null)
				continue;
			String containsFolder = info.getString("folder");
			if (containsFolder != null && containsFolder.equalsIgnoreCase("true")) {
				PortletFolder folder = updateFolder(info, layout);
				if (folder != null)
					folder.setIsDetatched(false);
			}
		}
		
		// Runs after the main-window pass, so a folder matched by both passes ends up detached
		// with its relation cleared.
		handleDetatchedFolders(layout, rootElement);
	}

	private void handleDetatchedFolders(DashboardLayout layout, IMemento rootElement) {
		IMemento layoutElement = rootElement.getChild("layout");
		IMemento[] detatchedWindows = layoutElement.getChildren("detachedWindow");
		if (detatchedWindows != null) {
			for (IMemento detatchedWindow : detatchedWindows) {
				int x = detatchedWindow.getInteger("x"), y = detatchedWindow.getInteger("y");
				int width = detatchedWindow.getInteger("width"), height = detatchedWindow.getInteger("height"); 
				PortletFolder folder = updateFolder(detatchedWindow, layout);
				if (folder != null) {
					folder.setIsDetatched(true);
					// Detached folders are placed by screen bounds, so their relation is cleared:
					// ratio -1, and related id and type null.
					folder.setDetachedWindowBounds(x, y, width, height);
					folder.setRelatedFolderId(null);
					folder.setRatio(-1f);
					folder.setRelationType(null);
				}
			}
		}
	}

	private void buildFolderMap(DashboardLayout layout) {
		folderMap.clear();
		for (PortletFolder folder : layout.getFolders()) {
			for (PortletConfig<?> portletConfig :  folder.getPortletConfigs()) {
				folderMap.put(portletConfig.getId(), folder);
			}
		}
	}

	public void update(DashboardLayout layout) {
		if (isActive) {
			Perspective activePerspective = ((WorkbenchPage) PlatformUI.getWorkbench().
						getActiveWorkbenchWindow().getActivePage()).getActivePerspective();
			
			XMLMemento root = XMLMemento.createWriteRoot("root");
			// The active perspective saves its current state into a fresh "root" memento, which
			// the memento-based update then reads.
			activePerspective.saveState(root);
			
			update (layout, root);
		}
	}
	
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	private PortletFolder updateFolder(IMemento info, DashboardLayout layout) {
		PortletFolder folder = null;
		IMemento folderMemento= info.getChild("folder");
		String activePageID = folderMemento.getString("activePageID");
		String relatedFolderId = info.getString("relative");
		String partId = info.getString("part");		
		// Infos for the four sticky folders and the editor area are skipped, so updateFolder
		// returns null and adds nothing.
		if ("stickyFolderBottom".equals(partId) || 
			"stickyFolderTop".equals(partId) || 
			"stickyFolderLeft".equals(partId) ||
			"stickyFolderRight".equals(partId) ||
			EDITOR_AREA_PART_ID.equals(partId)  
			)
			;
		else {
			// A folder with no active page has no portlet to match by, so a new placeholder folder
			// stands in for it.
			if (activePageID == null) {
				folder = new PortletFolder();
				folder.setIsPlaceholder(true);
			} else {
				UUID selectionId = getDashletId(activePageID);
				// Only the active page is used: the compound view id is reduced to the portlet's
				// UUID, and the map returns the folder that held it, or null.
				folder = folderMap.get(selectionId);
			}
			if (folder != null) {
				Integer relationship = info.getInteger("relationship");
				Float ratio = info.getFloat("ratio");
				RelationType relationType = DEFAULT_RELATION_TYPE;
				// With no relative, the folder is placed against the blank area at ratio 0.95 and
				// any saved ratio is dropped. A relative equal to the editor area also maps to the
				// blank area, but keeps its saved ratio.
				if (relatedFolderId == null)  {
					relatedFolderId = "DashboardLayout.blankArea";
					ratio = DEFAULT_RATIO;
				} else if (relatedFolderId.equals(EDITOR_AREA_PART_ID))
					relatedFolderId = "DashboardLayout.blankArea";
				if (relationship != null)
					relationType = convertToLayoutConstant(relationship);
				if (partId != null) {
					if (!folder.getId().equals(partId))
						folder.setId(partId);
				}
				folder.setRelationType(relationType);
				folder.setRelatedFolderId(relatedFolderId);
				folder.setRatio(ratio);
				
				layout.addFolder(folder);
			} else if (logger.isLoggable(Level.WARNING)){
				logger.warning(TextUtils.merge("No matching folder found to synchronize with. (activePageId={0})", new Object[] { activePageID }));
			}
		}
		return folder;
	}

	private UUID getDashletId(String compoundViewId) {
		return UUID.fromString(PortletIdentifierUtil.getPortletId(compoundViewId));
	}

	/**
	 * Maps IPageLayout's four side constants to RelationType; any other value throws
	 * IllegalArgumentException, which ends the whole update.
	 */
	private RelationType convertToLayoutConstant(int relationShip) {
		switch (relationShip) {
		case IPageLayout.LEFT:
			return RelationType.LEFT;
		case IPageLayout.RIGHT:
			return RelationType.RIGHT;
		case IPageLayout.TOP:
			return RelationType.TOP;
		case IPageLayout.BOTTOM:
			return RelationType.BOTTOM;
		default:
			throw new IllegalArgumentException(TextUtils.merge("Unsupported relationship: {0}", new Object[] { Integer.valueOf(relationShip) }));
		}
	}

	private IMemento getMainWindowLayout(IMemento rootElement) {
		IMemento layout = rootElement.getChild("layout");
		return layout.getChild("mainWindow");
	}
}
