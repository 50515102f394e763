/*
 * Shows the configured URL in an embedded SWT Browser inside a dashboard dashlet. If the native
 * browser cannot be created, a read-only styled text appears instead, listing the supported
 * environments. createContent builds whichever of the two controls works. createContextMenu,
 * setFocus and applyTheme then act on whichever control exists, so they must run after it. homeUrl
 * is shared between the location listener, configChanged and the context menu: it records the
 * first top-level location after each load of the configured URL and decides whether Home is
 * enabled. A customize page named "Content" edits the URL straight into the configuration.
 */
package com.dynatrace.diagnostics.portlets.webpage;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.NullDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.beans.PropertyChangeEvent;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WebPagePortletViewer extends AbstractPortletViewer<WebPagePortletConfig, NullDataProvider>
{
    /**
     * Each entry becomes one bulleted line in the fallback text, and the array length sets how
     * many lines updateErrorTextControl bullets.
     */
    private static final String[] SUPPORTED_ENVIRONMENTS = {
        "Windows (Internet Explorer 5 and above)",
        "Mac (Panther OS X 10.3 and above. Safari-based)",
        "Linux GTK and Linux Motif (XULRunner-1.8.0.1 and above, Firefox 1.0 and above, Mozilla 1.4 GTK2 and above)",
        "Photon"
    };

    /**
     * Stays null when Browser creation fails. Every later use checks both null and isDisposed.
     */
    private Browser browser;
    /**
     * Created only on the fallback path, so at most one of browser and errorTextControl is live.
     */
    private StyledText errorTextControl;
    /**
     * Null until the location listener sees a top-level location change. It is reset to null each
     * time the configured URL changes.
     */
    private String homeUrl;

    public WebPagePortletViewer(PortletInterface portlet, ViewerControllerInterface controller)
    {
        super(portlet, controller);
    }

    @Override
    protected void configChanged(PropertyChangeEvent event)
    {
        // Only URL changes matter, and only while a live browser exists. The error view ignores
        // them.
        if (event.getPropertyName().equals(WebPagePortletConfig.PROPERTY_URL) &&
                        this.browser != null && !this.browser.isDisposed())
        {
            // Clearing homeUrl lets the location listener record the new page as home. For
            // example, after the URL changes from A to B, the next top-level change event stores
            // B's reported location.
            this.homeUrl = null;
            this.browser.setUrl((String)event.getNewValue());
        }
    }


    @Override
    protected void dataModelChanged()
    {
    }

    @Override
    public void createContent(Composite parent)
    {
        // F1 or any help request over the dashlet runs the manual action for this portlet type's
        // id.
        parent.addHelpListener(new HelpListener()
        {

            @Override
            public void helpRequested(HelpEvent e)
            {
                PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
            }
        });

        try
        {
            // SWT throws SWTError when the native browser widget cannot be created on this
            // platform, and the catch block builds the text fallback.
            this.browser = new Browser(parent, SWT.NONE);
        }
        catch (SWTError e)
        {
            Composite main = new Composite(parent, SWT.NONE);
            FillLayout layout = new FillLayout();
            layout.marginHeight = 5;
            layout.marginWidth = 5;
            main.setLayout(layout);

            this.errorTextControl = new StyledText(main, SWT.NONE);
            // The composite takes the text's background so that the 5-pixel margins blend with the
            // message.
            main.setBackground(this.errorTextControl.getBackground());
            // Resulting lines: 0 is the heading, 1 is blank, 2 is the environment intro, 3 is
            // blank, 4 to 7 are the four environments, and a trailing empty line follows.
            // updateErrorTextControl depends on this layout.
            StringBuffer textBuffer = new StringBuffer("Failed to load the HTML Browser component.");
            textBuffer.append('\n');
            textBuffer.append('\n');
            textBuffer.append("The Dashlet is only available for the following environments:");
            textBuffer.append('\n');
            textBuffer.append('\n');

            for (String environment : SUPPORTED_ENVIRONMENTS)
            {
                textBuffer.append(environment);
                textBuffer.append('\n');
            }
            this.errorTextControl.setText(textBuffer.toString());

            // Red is used only for the heading. The control's own background and foreground are
            // passed so the heading matches the rest of the text.
            updateErrorTextControl(this.errorTextControl.getDisplay().getSystemColor(SWT.COLOR_RED),
                            this.errorTextControl.getBackground(), this.errorTextControl.getForeground());

            if (this.browser != null && !this.browser.isDisposed())
            {
                this.browser.dispose();
                this.browser = null;
            }
        }

        // Reached only when the Browser was created. The fallback path leaves browser null.
        if (this.browser != null && !this.browser.isDisposed())
        {
            WebPagePortletConfig portletConfig = this.getPortletConfig();
            String url = portletConfig.getUrl();
            this.browser.addLocationListener(new LocationAdapter()
            {
                @Override
                public void changed(LocationEvent event)
                {
                    // event.top excludes subframe navigations. Only the first top-level change
                    // after homeUrl was cleared is stored.
                    if (WebPagePortletViewer.this.homeUrl == null && event.top)
                    {
                        WebPagePortletViewer.this.homeUrl = event.location;
                    }
                }
            });
            // The listener is registered before navigation starts, so the first load's location is
            // captured.
            this.browser.setUrl(url);
        }

    }

    /**
     * Applies bullets and the heading style. It runs both at creation and from applyTheme, so it
     * can be called again on a control that already has text. The styled heading length is taken
     * from the same literal that createContent writes, so the two texts must stay equal.
     */
    private void updateErrorTextControl(Color errorColor, Color backgroundColor, Color foregroundColor)
    {
        // update bullet style and start position...
        StyleRange bulletStyle = new StyleRange();
        // GlyphMetrics(ascent 0, descent 0, width 40) reserves a 40-pixel bullet column before
        // each environment line.
        bulletStyle.metrics = new GlyphMetrics(0, 0, 40);
        Bullet bullet =  new Bullet(bulletStyle);
        this.errorTextControl.setLineBullet(4, SUPPORTED_ENVIRONMENTS.length, bullet);

        // make error string red...
        this.errorTextControl.setStyleRange(new StyleRange(0, "Failed to load the HTML Browser component.".length(), errorColor, backgroundColor, SWT.BOLD));
        this.errorTextControl.setWordWrap(true);
        // With editing off, no caret and an arrow cursor, the message behaves like a label while
        // still showing in a StyledText.
        this.errorTextControl.setEditable(false);
        this.errorTextControl.setCaret(null);

        this.errorTextControl.setCursor(this.errorTextControl.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
    }
    /**
     * Browser actions are added only when the browser exists. Otherwise the error text just gets
     * the menu built from whatever the manager already holds.
     */
    @Override
    public void createContextMenu(final MenuManager menuManager)
    {
        if (this.browser != null && !this.browser.isDisposed())
        {
            // Each action checks the browser again because the menu can be opened after the widget
            // is disposed.
            final AbstractAction backAction = new AbstractAction("&Back")
            {
                @Override
                public void run()
                {
                    if (WebPagePortletViewer.this.browser != null && !WebPagePortletViewer.this.browser.isDisposed())
                    {
                        WebPagePortletViewer.this.browser.back();
                    }
                }
            };
            menuManager.add(backAction);

            final AbstractAction forwardAction = new AbstractAction("&Forward")
            {
                @Override
                public void run()
                {
                    if (WebPagePortletViewer.this.browser != null && !WebPagePortletViewer.this.browser.isDisposed())
                    {
                        WebPagePortletViewer.this.browser.forward();
                    }
                }
            };
            menuManager.add(forwardAction);

            final AbstractAction homeAction = new AbstractAction("H&ome")
            {
                @Override
                public void run()
                {
                    if (WebPagePortletViewer.this.browser != null && !WebPagePortletViewer.this.browser.isDisposed())
                    {
                        // Home loads the configured URL. homeUrl is used only to decide whether
                        // Home is enabled.
                        WebPagePortletViewer.this.browser.setUrl(WebPagePortletViewer.this.getPortletConfig().getUrl());
                    }
                }
            };
            menuManager.add(homeAction);

            AbstractAction refreshAction = new AbstractAction("R&eload")
            {
                @Override
                public void run()
                {
                    if (WebPagePortletViewer.this.browser != null && !WebPagePortletViewer.this.browser.isDisposed())
                    {
                        WebPagePortletViewer.this.browser.refresh();
                    }
                }
            };
            menuManager.add(refreshAction);

            AbstractAction stopAction = new AbstractAction("&Stop")
            {
                @Override
                public void run()
                {
                    if (WebPagePortletViewer.this.browser != null && !WebPagePortletViewer.this.browser.isDisposed())
                    {
                        WebPagePortletViewer.this.browser.stop();
                    }
                }
            };
            menuManager.add(stopAction);

            // Enabled states are worked out again each time the menu opens, so they follow the
            // browser's history. Reload and Stop are never disabled here.
            menuManager.addMenuListener(new IMenuListener()
            {
                @Override
                public void menuAboutToShow(IMenuManager manager)
                {
                    if (WebPagePortletViewer.this.browser != null && !WebPagePortletViewer.this.browser.isDisposed())
                    {
                        boolean isBackEnabled = WebPagePortletViewer.this.browser.isBackEnabled();
                        backAction.setEnabled(isBackEnabled);
                        forwardAction.setEnabled(WebPagePortletViewer.this.browser.isForwardEnabled());
                        // Home is enabled only once a home location has been recorded and the
                        // browser is elsewhere. At homeUrl X with the current URL X, it is
                        // disabled. After following a link, it becomes enabled.
                        homeAction.setEnabled(WebPagePortletViewer.this.homeUrl != null && !WebPagePortletViewer.this.browser.getUrl().equals(WebPagePortletViewer.this.homeUrl));
                    }
                    else
                    {
                        backAction.setEnabled(false);
                        forwardAction.setEnabled(false);
                        homeAction.setEnabled(false);
                    }
                    // Forces the menu items to refresh so the new enabled states show.
                    menuManager.update(true);

                }
            });
            this.browser.setMenu(menuManager.createContextMenu(this.browser));
        }
        else if (this.errorTextControl != null && !this.errorTextControl.isDisposed())
        {
            // The error view gets the menu without the navigation actions, which need a browser.
            this.errorTextControl.setMenu(menuManager.createContextMenu(this.errorTextControl));
        }
    }

    @Override
    public ISelectionProvider getSelectionProvider()
    {
        return null;
    }

    @Override
    public void setFocus()
    {
        // Focus goes to the browser, or to the fallback text when there is no browser.
        if (this.browser != null && !this.browser.isDisposed())
        {
            this.browser.setFocus();
        }
        else if (this.errorTextControl != null && !this.errorTextControl.isDisposed())
        {
            this.errorTextControl.setFocus();
        }
    }

    @Override
    public Composite createCustomizeControls(String pageName, Composite parent, final WebPagePortletConfig configuration, ContextHelpAreaComponent contextHelp)
    {
        // Only the "Content" page named in getCustomizePageNames gets controls. Any other page
        // name returns null.
        if (pageName.equals("Content"))
        {
            Composite main = new Composite(parent, SWT.NONE);
            main.setLayout(new GridLayout(2, false));
            Label label = new Label(main, SWT.NONE);
            label.setText("URL: ");

            final Text urlText = new Text(main, SWT.BORDER);
            urlText.setText(configuration.getUrl());
            // Each keystroke calls setUrl, which fires a URL property change at once. There is no
            // separate apply step here.
            urlText.addModifyListener(new ModifyListener()
            {
                @Override
                public void modifyText(ModifyEvent e)
                {
                    configuration.setUrl(urlText.getText());
                }
            });
            // The URL field grabs the spare horizontal space in the second grid column, and the
            // label keeps its natural width.
            urlText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
            return main;
        }
        return null;
    }

    @Override
    public String[] getCustomizePageNames()
    {
        // Must match the page name checked in createCustomizeControls.
        return new String[] {"Content"};
    }


    @Override
    public void applyTheme(AbstractTheme theme)
    {
        // Only the fallback text follows the theme. Browser content is left unstyled.
        if (this.errorTextControl != null && !this.errorTextControl.isDisposed())
        {
            this.errorTextControl.setForeground(theme.getForegroundColor());
            this.errorTextControl.setBackground(theme.getBackgroundColor());

            // Styling is applied again because the heading's style range still holds the old
            // background color.
            updateErrorTextControl(this.errorTextControl.getDisplay().getSystemColor(SWT.COLOR_RED), theme.getBackgroundColor(), theme.getForegroundColor());

            // The parent composite's margins are recolored too, matching the setup in
            // createContent.
            this.errorTextControl.getParent().setBackground(theme.getBackgroundColor());
        }
    }
}
