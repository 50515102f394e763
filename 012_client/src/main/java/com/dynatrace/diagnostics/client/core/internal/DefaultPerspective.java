/*
 * Builds the workbench page layout from the layout stored with the dashboard passed to
 * setActiveDashboard, which is read here, so it must be set before the workbench asks for the
 * initial layout. Each stored folder becomes a detached window at its saved bounds, a placeholder
 * folder, or a regular folder placed beside another folder by direction and ratio. Detached and
 * regular folders then get one view per portlet configuration, and the folder's id and selection
 * index are stored on them as properties. With no active dashboard, only the editor area is hidden
 * and the page stays empty.
 */
package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletIdentifierUtil;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import com.dynatrace.diagnostics.stubs.DetachedWindow;

/**
 * The default Perspective for the Dynatrace Client. It deals with showing all Views which have been
 * added to the layout of the user.
 */
public class DefaultPerspective implements IPerspectiveFactory {

	public static final String ID = DefaultPerspective.class.getName();

	private static Logger logger = Logger.getLogger(DefaultPerspective.class.getName());

	/**
	 * Static, so whichever instance the workbench creates reads the dashboard set through the
	 * static setter.
	 */
	private static DashboardInterface activeDashboard;
	
	static {
		// Set the name of the default window title.
		DetachedWindow.setWindowTitle(ClientWindowAdvisor.DEFAULT_WINDOW_TITLE);
	}

	/**
	 * Keys under which each created folder layout records its stored folder id and its selected
	 * tab index, both as strings.
	 */
	public static final String PROPERTY_PORTLET_FOLDER_ID = "portletFolderId";
	public static final String PROPERTY_SELECTION_INDEX = "selectionIndex";

	/**
	 * Creates the layout of the default perspective
	 * 
	 * @param pageLayout
	 *            the interface for specifying the layout
	 */
	public void createInitialLayout(IPageLayout pageLayout) {
		if (activeDashboard != null) {
			logger.finer("Loading layout for dashboard: " + activeDashboard.getName());

			DashboardLayout layout = activeDashboard.getConfig().getLayout();
			PortletFolder[] folders = layout.getFolders();

			for (PortletFolder folder : folders) {
				IFolderLayout folderLayout = null;
				// Detached folders ignore the relation type and related folder; only their saved
				// bounds, copied into an SWT rectangle, place them.
				if (folder.isDetatched()) {
					Rectangle bounds = folder.getDetachedWindowBounds();
					org.eclipse.swt.graphics.Rectangle sWTRectangle = new org.eclipse.swt.graphics.Rectangle(bounds.getX(),
							bounds.getY(), bounds.getWidth(), bounds.getHeight());

					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Adding detached window for folder with id: '" + folder.getId() + ", bounds: " + sWTRectangle.toString());
					}

					folderLayout = DetachedWindow.createDetachedWindow(pageLayout, folder.getId(), sWTRectangle);
				}
				else {
					RelationType relationType = folder.getRelationType();
					int relationTypeConstant = convertToLayoutConstant(relationType);

					String relatedViewId = folder.getRelatedFolderId();

					// This special id stands for the page's editor area, so folders related to the
					// blank area are placed relative to it.
					if (relatedViewId.equals("DashboardLayout.blankArea")) {
						relatedViewId = pageLayout.getEditorArea();
					}

					// Placeholder folders leave folderLayout null, so no views or properties are
					// added to them below.
					if (folder.isPlaceholder()) {
						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("Adding placeholder folder with id: '" + folder.getId() + "'");
						}

						pageLayout.createPlaceholderFolder(folder.getId(), relationTypeConstant, folder.getRatio(), relatedViewId);
					}
					else {
						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("Adding folder layout for folder '" + folder.getId() + "' (relationType="
									+ relationTypeConstant + " , ratio=" + folder.getRatio() + " , relatedViewId=" + relatedViewId + " )");
						}

						folderLayout = pageLayout.createFolder(folder.getId(), relationTypeConstant, folder.getRatio(),
								relatedViewId);
					}	
				}

				if (folderLayout != null) {
					for (PortletConfig<?> config : folder.getPortletConfigs()) {
						String viewId = PortletIdentifierUtil.createCompoundViewIdentifier(config);

						if (logger.isLoggable(Level.FINEST)) {
							logger.finest("Adding view for dashlet '" + config.getName() + "' to folder with id: '" + folder.getId() + "'");
						}

						folderLayout.addView(viewId);
						// Every view added here can be moved and closed by the user.
						pageLayout.getViewLayout(viewId).setMoveable(true);
						pageLayout.getViewLayout(viewId).setCloseable(true);
					}

					folderLayout.setProperty(PROPERTY_PORTLET_FOLDER_ID, folder.getId());
					folderLayout.setProperty(PROPERTY_SELECTION_INDEX, String.valueOf(folder.getSelectionIndex()));
				}
			}

			// Left unfixed so the user can rearrange the parts that were just created.
			pageLayout.setFixed(false);
		}

		// Hidden in both cases, so only view folders take up the page.
		pageLayout.setEditorAreaVisible(false);
	}

	/**
	 * Maps the stored direction to the IPageLayout constant. Any other value, null included,
	 * throws IllegalArgumentException and stops the layout build at that folder.
	 */
	private int convertToLayoutConstant(RelationType type) {
		if (type == RelationType.BOTTOM) {
			return IPageLayout.BOTTOM;
		}
		else if (type == RelationType.TOP) {
			return IPageLayout.TOP;
		}
		else if (type == RelationType.LEFT) {
			return IPageLayout.LEFT;
		}
		else if (type == RelationType.RIGHT) {
			return IPageLayout.RIGHT;
		}
		else {
			throw new IllegalArgumentException("Unsupported Reference Type: " + type);
		}
	}

	public static void setActiveDashboard(DashboardInterface dashboard) {
		activeDashboard = dashboard;
	}
}
