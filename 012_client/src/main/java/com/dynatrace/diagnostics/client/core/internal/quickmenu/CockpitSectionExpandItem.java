/*
 * Builds and drives one collapsible quick menu section that shows a cockpit portlet for a single
 * communication manager. The constructor builds a dashboard config, a portlet config, a data
 * provider and a Portlet whose event poster sets this object as the response handler and forwards
 * requests to the client dashboard manager. createItem then builds the SWT section, a client area
 * the user can resize, and the viewer. Refreshes come from expanding the section, session events,
 * server config property changes and user refresh events, and are skipped while the section is
 * collapsed. createItem must run before any refresh, theme, focus or dispose call, because all of
 * them use section.
 */
package com.dynatrace.diagnostics.client.core.internal.quickmenu;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentAdapter;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Portlet;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 
 * Expandable cockpit section inside the quick menu for one communication manager.
 * 
 */
class CockpitSectionExpandItem implements PortletResponseHandlerInterface
{
    /**
     * Style bits passed to the form toolkit when the section is created.
     */
    private static final int COMPOSITE_STYLE = 10;
    /**
     * Smallest client area height in pixels, enforced both when reading the stored height and
     * while dragging.
     */
    private static final int CLIENT_COMPOSITE_SIZE_MINIMUM = 50;
    /**
     * Height used when there is no server connection config or when the stored height is 0.
     */
    private static final int CLIENT_COMPOSITE_SIZE_DEFAULT = 200;
    /**
     * Offset of the resize grip from the right edge of the client area; the bottom offset is this
     * value plus 2.
     */
    private static final int CLIENT_COMPOSITE_SIZE_BORDER = 11;

    /**
     * Owning cockpit section; its manager is asked whether the quick menu is pinned and is told to
     * hide the shell.
     */
    QuickMenuCockpitSection quickMenuCockpitSection;
    /**
     * Set to null by dispose, so after disposal isItemFor no longer matches any non-null manager.
     */
    private CommunicationManagerInterface communicationManager;
    private Section section;
    /**
     * True only while a press that started inside the client composite is held; entering or
     * leaving the composite resets it, so a drag that started elsewhere does not resize.
     */
    private boolean isMouseButtonDown = false;
    
    private PortletConfig<?> cockpitConfig;
    private PortletInterface portlet;
    private DashboardConfig dashboardConfig;
    private DataProviderInterface cockpitDataProvider;
    private PortletTypeInterface cockpitPortletType;
    private AbstractPortletViewer<?, ?> viewer;
    private Menu menu;
    /**
     * Shared by all items and created lazily by the first createItem, using the display of the
     * first parent it gets.
     */
    private static FormToolkit toolkit;

    /**
     * One adapter shared by all viewers; it sends viewer work to the client display thread, either
     * synchronously or asynchronously.
     */
    private static ViewerControllerAdapter viewerControllerAdapter = new ViewerControllerAdapter()
    {
        @Override
        public void runInDisplayThread(Runnable runnable, boolean runAsync)
        {
            Client.runInDisplayThread(runnable, runAsync);
        }
    };

    /**
     * Connecting refreshes the cockpit, and so does closing a session while the client is still
     * running; both refreshes skip only when the section is collapsed and ignore visibility.
     */
    private SessionEstablishmentAdapter sessionEstablishmentAdapter = new SessionEstablishmentAdapter()
    {
        @Override
        public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session)
        {
            refreshData(true, false);
        }

        @Override
        public void notifyEstablishmentClosed(Session session)
        {
            if (Client.isRunning())
            {
                refreshData(true, false);
            }
        }
    };

    /**
     * This class writes the height and expanded properties itself while dragging or toggling, so
     * changes to them are ignored; every other property schedules an async refresh that checks
     * both expansion and visibility.
     */
    private PropertyChangeListener serverConnectionConfigChangeListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            String propertyName = evt.getPropertyName();
            if ("height".equals(propertyName))
            {
                return;
            }
            if ("expanded".equals(propertyName))
            {
                return;
            }
            // A renamed server, or one without name whose address or port changed, updates the section
            // title. The title is only changed when the alias differs, and it runs on the display
            // thread because this listener is not tied to it.
            if ("servername".equals(propertyName) || "address".equals(propertyName) || "port".equals(propertyName))
            {
                // The alias is read on the calling thread, before the hop to the display thread.
                final String alias = communicationManager.getAlias();
                Client.runInDisplayThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!section.getText().equals(alias))
                        {
                            section.setText(alias);
                            section.layout(true);
                        }
                    }
                }, true);
            }
            // Also reached for servername, address and port, so a rename both retitles the section
            // and refreshes it.
            Client.runInDisplayThread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshData();
                }
            }, true);
        }
    };

    /**
     * Builds a dashboard config holding this single portlet config, bound to the manager's current
     * source reference. If the portlet type throws PortletInitializationException, the error is
     * logged and portlet stays null, which the private refreshData checks for.
     */
    public CockpitSectionExpandItem(QuickMenuCockpitSection cockpitSection,
            CommunicationManagerInterface communicationManager,
            PortletTypeInterface cockpitPortletType)
    {
        quickMenuCockpitSection = cockpitSection;
        this.communicationManager = communicationManager;
        this.cockpitPortletType = cockpitPortletType;

        try
        {
            dashboardConfig = new DashboardConfig();
            cockpitConfig = cockpitPortletType.createPortletConfig();
            dashboardConfig.addPortletConfig(cockpitConfig);
            dashboardConfig.setDataSource(communicationManager.getSourceReference(), null);

            cockpitDataProvider = cockpitPortletType.createDataProvider(cockpitConfig);
            // The Portlet is created with null for its other arguments; it overrides only the
            // event poster, so every request it posts names this item as response handler and is
            // marked to show as minimized.
            portlet = new Portlet(null, cockpitConfig, cockpitDataProvider, null, null)
            {
                @Override
                protected DashboardEventPostInterface<PortletRequestEvent> getDashboardEventPostInterface()
                {
                    // A new poster instance is returned on each call.
                    return new DashboardEventPostInterface<PortletRequestEvent>()
                    {
                        // Wraps all request events in one dashboard request event named after the
                        // portlet; an empty list posts nothing.
                        public void postEvents(List<PortletRequestEvent> portletRefreshEvents)
                        {
                            if (portletRefreshEvents.isEmpty())
                            {
                                return;
                            }
                            DashboardRequestEvent dashboardRefreshEvent = new DashboardRequestEvent(getId(), getName(), getIcon());

                            for (PortletRequestEvent portletRefreshEvent : portletRefreshEvents)
                            {
                                portletRefreshEvent.setPortletResponseHandler(CockpitSectionExpandItem.this);
                                portletRefreshEvent.getPortletRequest().setShowAsMinimized(true);
                                dashboardRefreshEvent.addPortletRefreshEvent(portletRefreshEvent);
                            }

                            internalPostEvent(dashboardRefreshEvent);
                        }

                        @Override
                        public void postEvent(PortletRequestEvent portletRefreshEvent)
                        {
                            // Unlike the batch path, the single event's description is copied onto
                            // the wrapping dashboard event.
                            DashboardRequestEvent refreshEvent = new DashboardRequestEvent(getId(), getName(), getIcon());

                            refreshEvent.setEventDescription(portletRefreshEvent.getEventDescription());

                            portletRefreshEvent.setPortletResponseHandler(CockpitSectionExpandItem.this);
                            portletRefreshEvent.getPortletRequest().setShowAsMinimized(true);
                            refreshEvent.addPortletRefreshEvent(portletRefreshEvent);

                            internalPostEvent(refreshEvent);
                        }

                        // Only interactive requests are inspected. If any has the AddPortlet id
                        // and the quick menu is not pinned, the shell is hidden first; the event
                        // is posted to the dashboard manager in every case.
                        private void internalPostEvent(DashboardRequestEvent refreshEvent)
                        {
                            boolean closeShell = false;
                            List<PortletRequestEvent> portletRefreshEvents = refreshEvent.getPortletRefreshEvents();
                            for (PortletRequestEvent portletRequestEvent : portletRefreshEvents)
                            {
                                PortletRequestInterface portletRequest = portletRequestEvent.getPortletRequest();
                                RequestResponseType requestType = portletRequest.getRequestType();
                                if (requestType != RequestResponseType.Interactive)
                                {
                                    continue;
                                }
                                // The request id is compared against the enum ordinal, so
                                // interactive request ids follow the declaration order of
                                // InteractiveRequestResponseIdentifier.
                                int requestId = portletRequest.getRequestId();
                                if (requestId == InteractiveRequestResponseIdentifier.AddPortlet
                                        .ordinal())
                                {
                                    closeShell = true;
                                    break;
                                }
                            }

                            if (closeShell
                                    && !CockpitSectionExpandItem.this.quickMenuCockpitSection
                                            .getManager().isPinned())
                            {
                                CockpitSectionExpandItem.this.quickMenuCockpitSection
                                        .getManager().setShellVisible(false);
                            }
                            Client.getDashboardManager().postEvent(refreshEvent);
                        }

                        // Both permission checks delegate directly to the client dashboard
                        // manager.
                        public boolean hasPermission(AbstractSourceReference sourceReference,
                                Permission[] permission)
                        {
                            return Client.getDashboardManager().hasPermission(sourceReference,
                                    permission);
                        }

                        public boolean hasSystemPermission(AbstractSourceReference sourceReference,
                                SessionReference sessionReference, Permission[] permission)
                        {
                            return Client.getDashboardManager().hasSystemPermission(
                                    sourceReference, sessionReference, permission);
                        }

                    };
                }
            };
        }
        catch (PortletInitializationException e)
        {
            Client.logSevere("Unable to create the cockpit dashlet", e);
        }
    }

    /**
     * Used for expansion and property changes, where both the expanded and the visible state must
     * hold.
     */
    private void refreshData()
    {
        refreshData(true, true);
    }

    /**
     * Each flag switches on one guard. The data source is set again before refreshing, so the
     * request uses the source reference the manager reports now rather than the one captured in
     * the constructor.
     */
    private void refreshData(boolean checkExpanded, boolean checkVisible)
    {   
        if (checkExpanded && !section.isExpanded())
        {
            return;
        }
                
        if (checkVisible && !section.isVisible())
        {
            return;
        }

        // Without a portlet, as after a failed initialization, there is nothing to refresh.
        if (portlet == null)
        {
            return;
        }

        dashboardConfig.setDataSource(communicationManager.getSourceReference(), null);
        portlet.refreshData(RefreshEvent.RefreshEventTrigger.User);
    }

    /**
     * Only user-triggered refresh events pass through; they check expansion but not visibility.
     */
    public void refreshData(RefreshEvent refreshEvent)
    {
        if (!refreshEvent.isUserTriggered())
        {
            return;
        }

        refreshData(true, false);
    }

    public Section getControl()
    {
        return section;
    }

    /**
     * Passes every response to the portlet and always reports it as handled.
     */
    @Override
    public boolean handlePortletResponse(PortletRequestEvent requestEvent,
            PortletResponseInterface portletResponse)
    {
        portlet.notifyResponseReceived(portletResponse);
        return true;
    }

    /**
     * Only a ServerCommunicationManager carries a connection config. For other managers this
     * returns null, which turns off stored height, stored expansion and the property listener.
     */
    private ServerConnectionConfig getServerConnectionConfig()
    {
        if (communicationManager instanceof ServerCommunicationManager)
        {
            ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager)communicationManager;
            return serverCommunicationManager.getServerConnectionConfig();
        }
        return null;
    }

    /**
     * Examples: no config gives 200; a stored 0 gives 200; a stored 30 gives 50; a stored 120
     * stays 120. A negative value is raised to 50.
     */
    private int getUiItemHeight()
    {
        ServerConnectionConfig serverConnectionConfig = getServerConnectionConfig();
        int height = CLIENT_COMPOSITE_SIZE_DEFAULT;
        if (serverConnectionConfig != null)
        {
            height = serverConnectionConfig.getUiItemHeight();
        }
        if (height == 0)
        {
            height = CLIENT_COMPOSITE_SIZE_DEFAULT;
        }
        if (height < CLIENT_COMPOSITE_SIZE_MINIMUM)
        {
            height = CLIENT_COMPOSITE_SIZE_MINIMUM;
        }
        return height;
    }

    /**
     * With no server connection config the new height is dropped and not stored.
     */
    private void setUiItemHeight(int uiItemHeight)
    {
        ServerConnectionConfig serverConnectionConfig = getServerConnectionConfig();
        if (serverConnectionConfig != null)
        {            
            serverConnectionConfig.setUiItemHeight(uiItemHeight);                
        }        
    }

    /**
     * Creates the titled section and restores its stored expansion state. It then builds a client
     * composite sized from the stored height, with drag-to-resize and a painted grip, adds the
     * viewer and a context menu, and registers for session events last.
     */
    public void createItem(Composite parent)
    {
        // Later items reuse this toolkit and the display it was created with.
        if (toolkit == null)
        {
            toolkit = new FormToolkit(parent.getDisplay());
        }
        
        section = toolkit.createSection(parent, COMPOSITE_STYLE);
        section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        section.setText(communicationManager.getAlias());

        toolkit.createCompositeSeparator(section);

        ServerConnectionConfig serverConnectionConfig = getServerConnectionConfig();
        
        // Sections start collapsed when there is no server connection config.
        boolean isExpanded = false;
        if (serverConnectionConfig != null)
        {
            serverConnectionConfig.addPropertyChangeListener(serverConnectionConfigChangeListener);
            isExpanded = serverConnectionConfig.isUiExpanded();
        }
        section.setExpanded(isExpanded);

        // Effectively final copy so the anonymous expansion listener can capture it.
        final ServerConnectionConfig copyServerConnectionConfig = serverConnectionConfig;
        section.addExpansionListener(new IExpansionListener()
        {
            public void expansionStateChanged(ExpansionEvent e)
            {
                // Called after the new state is already in effect, so collapsing does no refresh
                // because refreshData checks isExpanded; only then is the state stored in the
                // config.
                CockpitSectionExpandItem.this.refreshData();
                if (copyServerConnectionConfig != null)
                {
                    copyServerConnectionConfig.setUiExpanded(section.isExpanded());
                }
            }
            public void expansionStateChanging(ExpansionEvent e)
            {
            }
        });

        GridLayout gridLayout = new GridLayout();
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.heightHint = getUiItemHeight();

        // The client area always requests the user-chosen height
        final Composite clientComposite = new Composite(section, SWT.NONE)
        {
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed)
            {
                return super.computeSize(wHint, gridData.heightHint, changed);
            }
        };

        // Dragging with the left mouse button resizes the client area
        clientComposite.addMouseMoveListener(new MouseMoveListener()
        {
            public void mouseMove(MouseEvent e)
            {
                // The new height is the pointer's y relative to the composite, so the bottom edge
                // follows the pointer. For example, y=30 gives 50 and y=260 gives 260. The value
                // is stored, then the parent lays out all its descendants again.
                if (isMouseButtonDown && (e.stateMask & SWT.BUTTON1) != 0)
                {
                    int height = e.y;
                    if (height < CLIENT_COMPOSITE_SIZE_MINIMUM)
                    {
                        height = CLIENT_COMPOSITE_SIZE_MINIMUM;
                    }
                    gridData.heightHint = height;
                    setUiItemHeight(height);
                    parent.layout(true, true);
                }
            }
        });
        clientComposite.addMouseTrackListener(new MouseTrackAdapter()
        {
            public void mouseEnter(MouseEvent e)
            {
                clientComposite.setCursor(clientComposite.getDisplay().getSystemCursor(
                        SWT.CURSOR_SIZENS));
                // Entering the composite clears any press that started outside it.
                isMouseButtonDown = false;
            }
            public void mouseExit(MouseEvent e)
            {
                clientComposite.setCursor(null);
                isMouseButtonDown = false;
            }
        });
        clientComposite.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {   
                isMouseButtonDown = true;
            }
            @Override
            public void mouseUp(MouseEvent e)
            {   
                isMouseButtonDown = false;
            }
        });
        // Draws the resize grip in the lower right corner
        clientComposite.addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent e)
            {   
                // The grip sits in the bottom 13 pixels: 11 from the right edge and 13 from the
                // bottom. With a client area at x=0 and 300 wide, x=289, and the rightmost dots
                // cover pixels 297 to 299.
                Rectangle clientArea = clientComposite.getClientArea();
                int x = clientArea.x + clientArea.width - CLIENT_COMPOSITE_SIZE_BORDER;
                int y = clientArea.y + clientArea.height - CLIENT_COMPOSITE_SIZE_BORDER - 2;
                
                // Each white square sits one pixel to the right of a gray square, and one pixel
                // below it except in the top row; gray is drawn second, so it covers the overlap.
                e.gc.setBackground(clientComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
                e.gc.fillRectangle(x + 9, y,     2, 2);
                e.gc.fillRectangle(x + 5, y + 5, 2, 2);
                e.gc.fillRectangle(x + 9, y + 5, 2, 2);
                e.gc.fillRectangle(x + 1, y + 9, 2, 2);
                e.gc.fillRectangle(x + 5, y + 9, 2, 2);
                e.gc.fillRectangle(x + 9, y + 9, 2, 2);
                e.gc.setBackground(clientComposite.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                e.gc.fillRectangle(x + 8, y,     2, 2);
                e.gc.fillRectangle(x + 4, y + 4, 2, 2);
                e.gc.fillRectangle(x + 8, y + 4, 2, 2);
                e.gc.fillRectangle(x,     y + 8, 2, 2);
                e.gc.fillRectangle(x + 4, y + 8, 2, 2);
                e.gc.fillRectangle(x + 8, y + 8, 2, 2);
            }
        });
        // No side or top margins; the 15 pixel bottom margin keeps children out of the bottom rows
        // where the grip is painted.
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 15;

        clientComposite.setLayout(gridLayout);
        clientComposite.setLayoutData(gridData);
        section.setClient(clientComposite);

        try
        {
            // If the viewer cannot be created, the exception is ignored and viewer and menu stay
            // null; dispose, applyTheme and getDeletable check for that.
            viewer = cockpitPortletType.createViewer(portlet, viewerControllerAdapter);
            viewer.createContent(clientComposite);

            // The menu manager is passed through SecurityUtils.makeSecure before the viewer fills
            // it.
            MenuManager menuManager = SecurityUtils.makeSecure(new MenuManager());
            viewer.createContextMenu(menuManager);
            menu = menuManager.createContextMenu(clientComposite);
            clientComposite.setMenu(menu);

        }
        catch (PortletInitializationException e)
        {
        }

        // The session listener is registered only after the section exists, because its refresh
        // reads section.
        communicationManager.addSessionEstablishmentListener(sessionEstablishmentAdapter);
    }

    /**
     * Removes the property listener and the session listener that createItem added, then disposes
     * the viewer, the menu and the section. The manager reference is cleared before the widgets
     * are released.
     */
    public void dispose()
    {
        if (communicationManager instanceof ServerCommunicationManager)
        {
            ServerCommunicationManager serverCommunicationManager = (ServerCommunicationManager)communicationManager;
            serverCommunicationManager.getServerConnectionConfig().removePropertyChangeListener(
                    serverConnectionConfigChangeListener);
        }
        communicationManager.removeSessionEstablishmentListener(sessionEstablishmentAdapter);
        communicationManager = null;
        if (viewer != null)
        {
            viewer.dispose();
        }
        if (menu != null)
        {
            menu.dispose();
        }
        section.dispose();
    }

    /**
     * Compares by identity, not equals.
     */
    public boolean isItemFor(CommunicationManagerInterface communicationManager)
    {
        return this.communicationManager == communicationManager;
    }

    /**
     * A null theme is ignored. The viewer is themed even when the section is already disposed. The
     * section gets the foreground of the theme's active-focus tab scheme, and the client
     * background color is applied to it and all its children.
     */
    public void applyTheme(AbstractTheme currentTheme)
    {
        if (currentTheme == null)
        {
            return;
        }
        
        if (viewer != null)
        {
            viewer.applyTheme(currentTheme);
        }

        RgbColor foreground = currentTheme.getTabSchemeActiveFocus().getSelectedForeground();
        Color foregroundColor = ColorManager.getInstance().getSwtColor(foreground);
        Color backgroundColor = currentTheme.getClientBackgroundColor();

        if (!section.isDisposed())
        {
            section.setForeground(foregroundColor);
            UiUtils.setBackgroundRecursively(section, backgroundColor);
        }
    }
    
    /**
     * A disposed section reports no focus; otherwise focus anywhere inside the section counts.
     */
    public boolean hasFocus()
    {
        if (section.isDisposed())
        {   
            return false;
        }
        
        return UiUtils.isFocusControlRecursively(section);
    }

    /**
     * Returns the viewer only when this section holds focus and the viewer implements Deletable;
     * otherwise returns null.
     */
    public Deletable getDeletable()
    {
        boolean hasFocus = hasFocus();
        if (!hasFocus)
        {
            return null;
        }
        if (viewer != null && viewer instanceof Deletable)
        {   
            return (Deletable)viewer;
        }
        return null;
    }

    /**
     * Null before createItem or when viewer creation failed.
     */
    AbstractPortletViewer<?, ?> getViewer()
    {
        return viewer;
    }    
}
