package com.dynatrace.diagnostics.client.dashboard.presentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.presentation.partlist.PartList;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabItem;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardMode;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SizeListenerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.PartPane;
import org.eclipse.ui.internal.presentations.PresentablePart;
import org.eclipse.ui.presentations.IPartMenu;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackDropResult;
import org.eclipse.ui.presentations.StackPresentation;

/**
 * The tab folder stack presentation definition.
 */
public final class PortletFolderPresentation extends StackPresentation {

	private static final Logger logger = Logger
			.getLogger(PortletFolderPresentation.class.getName());
	
	/**
	 * the folder holding the presentable parts.
	 */
	private PartFolder partFolder;

	/**
	 * a folder containing 1+ DashletConfigs
	 */
	private PortletFolder portletFolder;

	/**
	 * the tab folder widget.
	 */
	private TabFolder tabFolder;

	/**
	 * the system menu, so it can be disposed.
	 */
	private PresentablePartMenuInterface systemMenu;

	/**
	 * the list of views, so it can be disposed.
	 */
	private PresentablePartMenuInterface partList;

	/**
	 * the dashboard this presentation belongs to.
	 */
	private DashboardInterface dashboard;

	/**
	 * the handler for tab dragging.
	 */
	private TabDragHandler dragBehavior;

	/**
	 * listener to referesh the page once the size of a dashlet has changed.
	 */
	private SizeListenerInterface preferredSizeListener = new SizeListenerInterface() {

		public void preferredHeightChanged(int oldHeight, int newHeight) {
			flushLayout();
		}
	};

	/**
	 * listens to tab folder events.
	 */
	private TabFolderListener tabFolderListener = new TabFolderListener() {
		@Override
		public void handleEvent(TabFolderEvent e) {
			switch (e.type) {

			case 5:
				getSite().setState(IStackPresentationSite.STATE_MINIMIZED);
				break;

			case 7:
				getSite().setState(IStackPresentationSite.STATE_MAXIMIZED);
				break;

			case 4:
				getSite().setState(IStackPresentationSite.STATE_RESTORED);
				break;

			case 6:
				// Closing removes the config from the folder and the portlet from the dashboard
				// before the part is closed through the site.
				if (portletFolder != null) {

					// Remove Portlet
					PortletConfig<?> config = e.tab
							.getPortletConfig();

					portletFolder.removePortletConfig(config);

					PortletInterface portlet = dashboard.getPortletById(config.getId().toString());
					if (portlet != null) {
						dashboard.removePortlet(portlet);
					}

					// close the part
					IPresentablePart part = partFolder.getPartForTab(e.tab);
					if (part != null) {
						getSite().close(new IPresentablePart[] { part });
					}
				}
				break;

			case 1:
				IPresentablePart part = getSite().getSelectedPart();
				if (part != null)
					part.setFocus();
				showPaneMenu(partFolder.getPartForTab(e.tab), new Point(e.x,
						e.y));
				break;

			case 12:
				// If no part belongs to the tab, the menu falls back to the selected part.
				part = partFolder.getPartForTab(e.tab);
				if (part == null)
					part = getSite().getSelectedPart();
				if (part != null)
					showSystemMenu(new Point(e.x, e.y), part);
				break;

			case 11:
				showPartList();
				break;

			case 10:
				PartItem beingDragged = e.tab;
				Point initialLocation = new Point(e.x, e.y);
				// With no tab under the pointer, the whole stack is dragged instead of a single
				// part.
				if (beingDragged == null) {
					getSite().dragStart(initialLocation, false);
				} else {
					IPresentablePart part2 = partFolder
							.getPartForTab(beingDragged);
					try {
						// dragStart holds the tab's original index only while startDragging runs,
						// so dragOver sees it during that call; the finally resets it to -1 even
						// if the drag throws.
						dragStart = partFolder.indexOf(part2);
						startDragging(part2, initialLocation, false);
					} finally {
						dragStart = -1;
					}
				}
				break;

			case 9:
				part = getSite().getSelectedPart();
				if (part != null)
					part.setFocus();
				break;

			case 8:
				if (portletFolder != null) {
					// A tab that knows its dashlet is selected at once; any other once every config
					// has its part.
					if (allPartsLoaded() || e.tab.getPortletConfig() != null) {
						IPresentablePart portlet = partFolder
								.getPartForTab(e.tab);
						if (portlet != null) {
							getSite().selectPart(portlet);

							// keep the folder's selection in sync with the tab: its dashlet's
							// config, else the config at the tab's index (tabs and configs are
							// in the same order once every config has its part)
							PartItem item = e.tab;
							int idx = tabFolder.indexOf(item);
							PortletConfig<?> portlet2 = item.getPortletConfig() != null ? item.getPortletConfig()
									: portletFolder.getPortletConfigs()[idx];
							portletFolder.setSelectionConfig(portlet2);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * the index used to track DnD.
	 */
	private int dragStart = -1;

	protected boolean updateRelations;

	/**
	 * keeps the current theme.
	 */
	private AbstractTheme theme;

	/**
	 * supports property listeners.
	 */
	private PropertyChangeListener listener;

	/**
	 * keeps the last bound of the shell - used by resize listener.
	 */
	private Rectangle lastClientShellBounds;

	/**
	 * listens to moves of the shell.
	 */
	private ControlAdapter shellControlListener;

	/**
	 * Creates a presentation representing the specified part in the given
	 * parent and with the supplied site.
	 */
	public PortletFolderPresentation(Composite parent,
			IStackPresentationSite site, DashboardInterface dashboard,
			PresentablePartMenuInterface systemMenu) {
		super(site);
		this.dashboard = dashboard;
		// The tab folder must exist before the part folder and drag handler that wrap it. The
		// listener is attached after the part folder is built.
		tabFolder = createTabFolder(parent);

		partFolder = new PartFolder(
				tabFolder, dashboard);
		dragBehavior = new TabDragHandler(this.tabFolder);
		this.systemMenu = systemMenu;

		partList = new PartList(site, partFolder);

		partFolder.getTabFolder().addListener(tabFolderListener);

		PortletFolderPresentationManager.getInstance().registerPresentation(
				this);

	}

	/**
	 * Creates the tab folder and populates it with the supplied parts.
	 */
	private TabFolder createTabFolder(Composite parent) {
		final TabFolder tabFolder = new TabFolder(parent, SWT.NONE, true, false);
		tabFolder.setMinimumCharacters(20);
		tabFolder.setUnselectedCloseVisible(false);
		tabFolder.setUnselectedImageVisible(true);

		// Disposing the tab folder control also disposes both menus through presentationDisposed.
		tabFolder.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				presentationDisposed();
			}
		});
		tabFolder.getControl().addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// A middle-button release on the selected tab is handled the same way as the close
				// event.
				if (e.button == 2) {
					PartItem selection = tabFolder.getSelection();
					if (selection != null && tabFolderListener != null) {
						tabFolderListener.handleEvent(new TabFolderEvent(
								6, selection, 0,
								0));
					}
				}
			}
		});
		return tabFolder;
	}

	public PartFolder getPartFolder() {
		return partFolder;
	}

	public final void showDecoration(boolean show) {
		showHeader(show, null);
		applyTheme();
	}

	public void update(DashboardMode newMode) {
		// Outside edit mode the header stays in place but takes the color of the dashboard's
		// background behind the folders.
		if (newMode == DashboardMode.EDIT) {
			showHeader(true, null);
		} else {
			// turn-off decorations - applying same color as background.
			showHeader(false, ColorManager.getInstance().getRgbColor(getControl().getParent().getBackground().getRGB()));
		}
	}

	private void showHeader(boolean show, RgbColor newBackgroundColor) {
		getTabFolder().showDecoration(show, newBackgroundColor);
		getTabFolder().layout(true);
		flushLayout();
	}

	/**
	 * Flush layout
	 */
	private void flushLayout() {
		// Every layout flush also recomputes folder relations across the whole layout.
		getSite().flushLayout();
		updateFolderRelations();
	}

	/**
	 * Returns the tab folder being used to display this presentation.
	 */
	public TabFolder getTabFolder() {
		return partFolder.getTabFolder();
	}

	/**
	 * Starts a drag of the given part
	 */
	public void startDragging(IPresentablePart part, Point initialLocation,
			boolean keyboard) {
		getSite().dragStart(part, initialLocation, keyboard);
	}

	public void setBounds(Rectangle bounds) {
		// Apply the widget bounds before the folder relations get updated.
		partFolder.setBounds(bounds);

		applyTheme();

		// update the dashlet relations only once all parts have been
		// transfered over to the folder.
		Shell shell = Client.getShell();
		Rectangle newClientShellBounds = shell.getBounds();
		if (allPartsLoaded()) {
			// Relations are updated on the first call, or when the client shell bounds have not
			// changed since the previous call. A setBounds that comes from moving or resizing the
			// client shell skips the update.
			if (lastClientShellBounds == null
					|| newClientShellBounds.equals(lastClientShellBounds)) {
				updateFolderRelations();
			}
		}
		// The bounds are stored after the check, so the next call compares against this call's
		// shell bounds.
		lastClientShellBounds = shell.getBounds();
	}

	public Point computeMinimumSize() {
		return partFolder.getTabFolder().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	public void showPartList() {
		if (partList != null) {
			int numberOfParts = partFolder.getTabFolder().getItemCount();
			if (numberOfParts > 0) {
				partList.show(getControl(), partFolder.getTabFolder()
						.getPartListLocation(), this.getSite()
						.getSelectedPart(), getSelectedPortletConfig());
			}
		}
	}

	/**
	 * Disposes the tab folder widget.
	 */
	public void dispose() {
		// Disposing the control runs presentationDisposed through the dispose listener registered
		// in createTabFolder.
		Control tabFolderControl = partFolder.getTabFolder().getControl();
		if (tabFolderControl != null && !tabFolderControl.isDisposed()) {
			tabFolderControl.dispose();
		}
		PortletFolderPresentationManager.getInstance().deregisterPresentation(
				this);
		if (portletFolder != null) {
			portletFolder.removePropertyChangeListener(listener);
		}
	}

	/**
	 * dispose the presentations.
	 */
	private void presentationDisposed() {
		if (systemMenu != null) {
			systemMenu.dispose();
			systemMenu = null;
		}
		if (partList != null) {
			partList.dispose();
			partList = null;
		}
	}

	public void setActive(int newState) {
		// Only focus activation makes this the manager's active presentation.
		if (newState == StackPresentation.AS_ACTIVE_FOCUS) {
			PortletFolderPresentationManager.getInstance()
					.setActivePresentation(this);
		}
		partFolder.getTabFolder().setActive(newState);
	}

	/**
	 * Shows or hides the page.
	 */
	public void setVisible(boolean isVisible) {
		IPresentablePart current = getSite().getSelectedPart();
		if (current != null) {
			current.setVisible(isVisible);
		}
		partFolder.setVisible(isVisible);
	}

	/**
	 * Changes the state of this stack.
	 * 
	 * @param newState
	 */
	public void setState(int newState) {
		partFolder.getTabFolder().setState(newState);
	}

	/**
	 * give access to the control of the page.
	 * 
	 * @return the control of the page
	 */
	public Control getControl() {
		return partFolder.getTabFolder().getControl();
	}

	/**
	 * {@inheritDoc}
	 */
	public void addPart(IPresentablePart newPart, Object cookie) {

		// lazily created view parts are not added here.
		if (newPart instanceof PresentablePart) {
			// Parts backed by lazily created panes are skipped entirely, so they never get a tab.
			PresentablePart presentablePart = (PresentablePart) newPart;
			PartPane pane = presentablePart.getPane();
			if (pane instanceof LazyCreatedViewPane) {
				return;
			}
		}

		int insertPosition = partFolder.size();
		if (cookie != null) {
			// The cookie must be an Integer insert position. A null cookie appends at the end.
			insertPosition = (Integer) cookie;
		}

		partFolder.insert(newPart, insertPosition);

		// if it is the last part of the folder, update the tab items.
		if (portletFolder != null) {
			// Items and selection are refreshed only once the last expected part has arrived.
			if (allPartsLoaded()) {
				updatePartItems();
				updateSelection();
			}
		}
	}

	/**
	 * Compares counts only: the folder counts as loaded once it has as many parts as portlet
	 * configs. Lazily created panes are never inserted, so they are not counted.
	 */
	private boolean allPartsLoaded() {
		return portletFolder != null
				&& portletFolder.getPortletConfigs().length == partFolder
						.getPartList().length;
	}

	/**
	 * Updates the selection ...
	 */
	private void updateSelection() {
		IPresentablePart part = null;
		Integer idx = portletFolder.getSelectionIndex();
		IPresentablePart[] partList = partFolder.getPartList();
		if (idx >= 0 && idx < partList.length) {
			part = partList[idx];
		} else {
			// select the first one - if at least one exists
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning(TextUtils.merge("Failed to restore selection for folder with Id: {0} - viewParts: {1}, selectionIndex: {2}", 
						new Object[] {portletFolder.getId(), partList.length, idx}));
			}
			// With an out-of-range index, the first config becomes the folder's selection. An
			// empty folder keeps no selection.
			if (partList.length > 0) {
				portletFolder.setSelectionConfig(portletFolder
						.getPortletConfigs()[0]);
				part = partList[0];
			}
		}
		// Reselect so that we do not loose our selection and historyList order
		// in org.eclipse.ui.internal.WorkbenchPartHistory.history
		if (part != null) {
			getSite().selectPart(part);
			selectPart(part);
		}
	}

	/**
	 * @param toMove
	 * @param cookie
	 */
	public void movePart(IPresentablePart toMove, Object cookie) {
		// The cookie must be an Integer. Moving to the current index does nothing.
		int position = ((Integer) cookie).intValue();
		if (position == partFolder.indexOf(toMove)) {
			return;
		}

		partFolder.move(toMove, position);
		getSite().selectPart(toMove);
		PortletConfig<?> portletConfig = getPortletConfig(toMove);

		// The config is moved to the same position as the part, keeping tab and config order
		// aligned for updatePartItems.
		portletFolder.move(portletConfig, position);

		// update the tab items.
		updatePartItems();
	}

	public void removePart(IPresentablePart oldPart) {
		PortletConfig<?> portletConfig = getPortletConfig(oldPart);

		partFolder.remove(oldPart);

		// update size listening.
		if (portletConfig != null) {
			portletConfig.removeSizeListener(preferredSizeListener);
			portletFolder.removePortletConfig(portletConfig);
		}
		
		// only remove portletFolder if there aren't any portlet configs left
		if (portletFolder.getPortletConfigs().length == 0)
		{
			DashboardLayout layout = dashboard.getConfig().getLayout();
			layout.removeFolder(portletFolder);
		}

		// It is required to refresh the tab names and their corresponding
		// images.
		updatePartItems();

		applyTheme();
	}

	public void updatePartItems() {
		int i = 0;
		// Labels are assigned by position only when the tab count equals the config count.
		// Otherwise a warning is logged and the tabs keep their old configs.
		if (portletFolder.getPortletConfigs().length == tabFolder
				.getItemCount()) {

			// update all labels
			for (final PartItem item : tabFolder.getItems()) {
				PortletConfig<?> config = portletFolder.getPortletConfigs()[i];
				item.setPortletConfig(config);
				i++;
			}

		} else {
			logger.warning(TextUtils.merge("Number of tabs ({0}) is not equal to the number of Dashlets ({1})", 
			new Object[] { tabFolder.getItemCount(),
					portletFolder.getPortletConfigs().length }));
		}

		// hide the tabfolder decoration if the folder is configured without
		// decoration.
		boolean decoVisible = portletFolder.isDecorationVisible();
		// This only hides decoration; it never turns decoration back on.
		if (!decoVisible) {
			showDecoration(decoVisible);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void selectPart(IPresentablePart toSelect) {
		partFolder.select(toSelect);

		// remembers if a folder was added to the layout or not. If a folder was
		// added we update the relations afterwards.
		boolean newFolderCreated = false;

		DashboardLayout layout = dashboard.getConfig().getLayout();
		final PortletConfig<?> portletConfig = getPortletConfig(toSelect);
		String portletFolderId = portletConfig.getFolderId();
		// The first selected part binds this presentation to a folder. A folderless portlet gets a
		// new folder, which is added to the layout. Otherwise the folder is looked up by the
		// portlet's folder id.
		if (this.portletFolder == null) {
			// iff a portletFolder has not been set to this presentation, then
			if (portletFolderId == null) {
				// create a new portlet folder when the portlet was not assigned
				// to a folder, yet.
				setPortletFolder(new PortletFolder((PortletConfig) portletConfig));
				// and adds it to dashboard layout.
				layout.addFolder(this.portletFolder);
				newFolderCreated = true;
			} else {
				// return a portlet folder for further retrieving from the
				// dashboard layout
				setPortletFolder(layout.getFolderById(portletFolderId));
			}
		} else {
			// make sure that portlets which are folderless are added to our
			// portlet folder.
			if (portletFolderId == null) {
				// After the folder is bound, folderless portlets are inserted at their tab index,
				// which keeps config order aligned with tab order.
				portletFolder.insertPortletConfig(portletConfig,
						getPortletIndex(toSelect));
			}

		}

		// update size listening.
		if (allPartsLoaded()) {
			// The size listener moves from the previously selected config to the new one, so only
			// the selected dashlet's height changes trigger a relayout.
			PortletConfig<?> oldSelectionConfig = portletFolder
					.getSelectionConfig();
			if (oldSelectionConfig != null) {
				oldSelectionConfig.removeSizeListener(preferredSizeListener);
			}

			portletFolder.setSelectionConfig(portletConfig);
			updatePartItems();
			portletConfig.addSizeListener(preferredSizeListener);

			PartItem selectedPartItem = getTabFolder().getSelection();
			if (selectedPartItem != null) {
				// The listener is also removed when the selected tab item is disposed, so a
				// disposed tab's config does not keep calling flushLayout.
				selectedPartItem.getTabItem().addDisposeListener(
						new DisposeListener() {
							@Override
							public void widgetDisposed(DisposeEvent e) {
								portletConfig
										.removeSizeListener(preferredSizeListener);
							}
						});
			}
		}

		flushLayout();

		// Relations are updated only after flushLayout, so the new folder is laid out before
		// relations are recomputed.
		if (newFolderCreated) {
			updateFolderRelations();
		}
	}

	/**
	 * [EVAL] The vertical folder's size preference is set to the size of the
	 * dashlet's. Cannot do the same to horizontal value.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public int getSizeFlags(boolean width) {
		int preferredDashletSize = getPreferredDashletSize();
		if (preferredDashletSize >= 0) {
			if (width) {
				return super.getSizeFlags(width);
			} else {
				// When the selected dashlet has a preferred height, the vertical size is reported
				// with both MIN and MAX flags, so computePreferredSize's height result is used.
				// Width always uses the default flags.
				return SWT.MIN | SWT.MAX;
			}
		} else {
			return super.getSizeFlags(width);
		}
	}

	/**
	 * Returns the preferred height of the selected dashlet including the tab
	 * area and border, or -1 if none is known.
	 */
	private int getPreferredDashletSize() {
		int height = -1;

		if (portletFolder != null) {

			PortletConfig<?> selectionConfig = portletFolder
					.getSelectionConfig();
			if (selectionConfig != null) {
				boolean decorationVisible = portletFolder.isDecorationVisible();

				// Example: preferred height 100 with visible tabs whose area is 20 high gives 100
				// + 20 + 6 = 126. A preferred height of -1 stays -1.
				height = selectionConfig.getPreferredHeight();
				if (height != -1) {
					if (decorationVisible) {
						height = height
								+ getPartFolder().getTabFolder()
										.getTabArea().height;

					}

					// Add the border width in order to allow resizing.
					height = height + 6;
				}
			}

		}
		return height;
	}

	/**
	 * [EVAL] The vertical folder's size preference is set to the size of the
	 * dashlet's.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public int computePreferredSize(boolean width, int availableParallel,
			int availablePerpendicular, int preferredResult) {
		int preferredDashletSize = getPreferredDashletSize();
		if (preferredDashletSize >= 0) {
			if (width) {
				return defaultComputePreferredSize(width, availableParallel,
						availablePerpendicular, preferredResult);
			} else {
				// The height then comes from the dashlet rather than from the tab folder.
				return preferredDashletSize;
			}
		} else {
			return defaultComputePreferredSize(width, availableParallel,
					availablePerpendicular, preferredResult);
		}

	}

	private int defaultComputePreferredSize(boolean width,
			int availableParallel, int availablePerpendicular,
			int preferredResult) {
		// An unbounded preferred result is passed through unchanged unless the stack is minimized.
		if (preferredResult == Integer.MAX_VALUE
				&& getSite().getState() != IStackPresentationSite.STATE_MINIMIZED) {
			return Integer.MAX_VALUE;
		}

		int minSize = 0;
		if (width) {
			// An unbounded perpendicular size becomes SWT.DEFAULT, so computeSize is not given
			// Integer.MAX_VALUE as a hint.
			int heightHint = (availablePerpendicular == Integer.MAX_VALUE) ? SWT.DEFAULT
					: availablePerpendicular;
			minSize = partFolder.getTabFolder().computeSize(SWT.DEFAULT,
					heightHint).x;
		} else {
			int widthHint = (availablePerpendicular == Integer.MAX_VALUE) ? SWT.DEFAULT
					: availablePerpendicular;
			minSize = partFolder.getTabFolder().computeSize(widthHint,
					SWT.DEFAULT).y;
		}

		// When minimized, only the tab folder's own size counts.
		if (getSite().getState() == IStackPresentationSite.STATE_MINIMIZED) {
			return minSize;
		}

		return Math.max(minSize, preferredResult);
	}

	/**
	 * update internal relations.
	 */
	private void updateFolderRelations() {
		PortletFolderPresentationManager.getInstance().updateRelations(
				dashboard.getConfig().getLayout());
	}

	/**
	 * Sets the portlet folder
	 * 
	 * @param portletFolder
	 *            the folder.
	 */
	private void setPortletFolder(final PortletFolder portletFolder) {
		this.portletFolder = portletFolder;
		partFolder.setPortletFolder(portletFolder);

		// A new listener replaces the field on each call. dispose removes only the one stored
		// here.
		listener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("portletdecorationvisible".equals(evt
						.getPropertyName())) {
					showDecoration((Boolean) evt.getNewValue());
				}
			}
		};
		portletFolder.addPropertyChangeListener(listener);

		if (!portletFolder.isDecorationVisible()) {
			showDecoration(false);
		}

		final Shell shell = partFolder.getTabFolder().getControl().getShell();

		// add a shell listener only if the shell differs from the client
		// shell.
		if (shell != null && shell != Client.getShell()) {
			shell.addControlListener(getShellControlListener());
			shell.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					// The same cached instance is removed, which is why getShellControlListener
					// creates it only once.
					shell.removeControlListener(getShellControlListener());
				}
			});
		}
	}

	/**
	 * @return the listener to capture moved events.
	 */
	private ControlListener getShellControlListener() {
		if (shellControlListener == null) {
			shellControlListener = new ControlAdapter() {

				@Override
				public void controlMoved(ControlEvent e) {
					// Moves are ignored after the tab folder is disposed or while parts are still
					// loading.
					if (tabFolder.getControl().isDisposed()
							|| !allPartsLoaded()) {
						return;
					} else {
						updateFolderRelations();
					}
				}
			};
		}
		return shellControlListener;
	}

	private PortletConfig<?> getPortletConfig(IPresentablePart toSelect) {
		// get the matching portlet config
		String portletId = toSelect.getPartProperty("portletId"); //$NON-NLS-1$
		// The fallback needs the part to be in the tab folder. If getPortletIndex returns -1, the
		// array access throws.
		if (portletId == null) {
			// it is possible that the part property is not set yet - while
			// dragging and dropping?
			int portletIndex = getPortletIndex(toSelect);
			portletId = portletFolder.getPortletConfigs()[portletIndex].getId()
					.toString();
		}
		PortletInterface portlet = dashboard.getPortletById(portletId);
		if (portlet == null) {
			return null;
		}
		return portlet.getConfig();
	}

	/**
	 * Returns the index of the tab holding the given part, or -1.
	 * 
	 * @param part
	 */
	private int getPortletIndex(IPresentablePart part) {
		PartItem[] items = tabFolder.getItems();
		int idx = 0;
		for (PartItem partItem : items) {
			if (partItem.getData() == part) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	public float getRatio(int left, int right) {
		// Example: left 30 and right 10 give 0.75. A total of zero or less gives an even 0.5.
		int total = left + right;
		if (total > 0) {
			return (float) left / (float) total;
		}
		return 0.5f;
	}

	public StackDropResult dragOver(Control currentControl, Point location) {
		return dragBehavior.dragOver(currentControl, location, dragStart);
	}

	public void showSystemMenu() {
		showSystemMenu(partFolder.getTabFolder().getSystemMenuLocation(),
				getSite().getSelectedPart());
	}

	/**
	 * Shows the system menu for the given presentable part.
	 * 
	 * @param displayCoordinates
	 * @param context
	 */
	private void showSystemMenu(Point displayCoordinates,
			IPresentablePart context) {
		// The part is selected first so the site selection matches the part the menu acts on.
		if (context != getSite().getSelectedPart()) {
			getSite().selectPart(context);
		}

		systemMenu.show(getControl(), displayCoordinates, context,
				getSelectedPortletConfig());
	}

	private PortletConfig<?> getSelectedPortletConfig() {
		IPresentablePart currentPart = getPartFolder().getCurrent();
		return getPortletConfig(currentPart);
	}

	public void showPaneMenu() {
		IPresentablePart part = getSite().getSelectedPart();
		if (part != null)
			showPaneMenu(part, partFolder.getTabFolder().getPaneMenuLocation());
	}

	private void showPaneMenu(IPresentablePart part, Point location) {
		IPartMenu menu = part.getMenu();
		if (menu != null)
			menu.showMenu(location);
	}

	public Control[] getTabList(IPresentablePart part) {
		ArrayList<Control> tabList = new ArrayList<Control>();
		tabList.add(partFolder.getTabFolder().getControl());

		if (part.getToolBar() != null)
			tabList.add(part.getToolBar());
		if (part.getControl() != null)
			tabList.add(part.getControl());

		return tabList.toArray(new Control[tabList.size()]);
	}

	public void closeTab(CustomTabItem tabItem) {
		IPresentablePart[] partList = partFolder.getPartList();
		for (IPresentablePart part : partList) {
			// Only the first part whose tab matches is closed.
			if (getPartFolder().getTab(part).getTabItem() == tabItem) {
				getSite().close(new IPresentablePart[] { part });
				break;
			}
		}
	}

	/**
	 * Closes the tab of the dashlet as the tab's own close does; false if no tab here holds it.
	 */
	public boolean closePortlet(PortletConfig<?> config) {
		for (PartItem item : tabFolder.getItems()) {
			if (item.getPortletConfig() == config) {
				tabFolderListener.handleEvent(new TabFolderEvent(TabFolderEvent.EVENT_CLOSE, item, 0, 0));
				return true;
			}
		}
		return false;
	}

	/**
	 * return the custom tab item of a presentable part
	 * 
	 * @param pos
	 */
	public CustomTabItem getCustomTabItem(int pos) {
		// pos must be a valid index in the part folder's list.
		IPresentablePart part = partFolder.getPartList()[pos];
		return getPartFolder().getTab(part).getTabItem();
	}

	public PortletFolder getPortletFolder() {
		return portletFolder;
	}

	private Rectangle getBounds(boolean relativeToDisplay) {
		return partFolder.getBounds(relativeToDisplay);
	}

	public org.eclipse.swt.graphics.Rectangle getBounds() {
		return getBounds(false);
	}

	public Rectangle getBoundsRelativeToDisplay() {
		return getBounds(true);
	}

	private void applyTheme() {
		if (theme != null) {
			getPartFolder().applyTheme(theme);
			getTabFolder().applyTheme(theme);
		}
	}

	public void setTheme(AbstractTheme theme) {
		this.theme = theme;
		applyTheme();
	}

	private int getSelectionIndex() {
		IPresentablePart selectedPart = getSite().getSelectedPart();
		IPresentablePart[] partList = getSite().getPartList();

		int selectionIndex = 0;
		// The selected part must be in the site's part list, otherwise the loop runs past the end
		// and throws.
		while (partList[selectionIndex] != selectedPart) {
			selectionIndex++;
		}
		return selectionIndex;
	}

	public void selectNextPart() {
		IStackPresentationSite site = getSite();
		IPresentablePart[] partList = site.getPartList();
		// Wraps around: with 3 parts and index 2 selected, index 0 is selected next.
		site.selectPart(partList[(getSelectionIndex() + 1) % partList.length]);
	}

	public void selectPreviousPart() {
		IStackPresentationSite site = getSite();
		IPresentablePart[] partList = site.getPartList();

		int idx = getSelectionIndex();
		// Moving back from the first part wraps to the last.
		if (--idx == -1)
			idx = partList.length - 1;
		site.selectPart(partList[idx]);
	}

	/**
	 * Prompts the associated view when a page has been activated and its associated
	 * view requests the focus.
	 */
	public void activate() {
		PortletConfig<?> selectedPortletConfig = getSelectedPortletConfig();
		AbstractPortletViewer<?, ?> viewer = AbstractPortletViewer
				.getViewer(selectedPortletConfig);
		if (viewer != null) {
			viewer.getSite().getShell().forceActive();
			viewer.activate();
		} else {
			// This requires a selected config; with none, building the message throws.
			logger.warning("No viewer found for portlet " + //$NON-NLS-1$
					selectedPortletConfig.getName() + "(id=" + //$NON-NLS-1$
					selectedPortletConfig.getId() + ")"); //$NON-NLS-1$
		}
	}

}
