/*
 * Shows one dashboard as a flat toolbar label with icon, name and tooltip, and keeps the label in
 * step with that dashboard's config through a property change listener. The active state is drawn
 * by painting a fresh background image, and a right-click builds a new context menu of dashboard
 * actions each time. createControl must build the label before setDashboard, updateIcon or
 * updateTooltip run, because those use the label without a null check. A left click on an inactive
 * label asks the shared dashboard manager to activate the dashboard, and the dispose listener
 * releases the images, the listener and the menu.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.actions.CustomizeActiveDashboardAction;
import com.dynatrace.diagnostics.client.dashboard.actions.ReportDashboardAction;
import com.dynatrace.diagnostics.client.dashboard.actions.ResetDashboardConfigurationAction;
import com.dynatrace.diagnostics.client.dashboard.actions.SaveDashboardAction;
import com.dynatrace.diagnostics.client.dashboard.actions.SaveDashboardAsAction;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class DashboardContributionItem extends ControlContribution
{
	/**
	 * Holds the dashboard only weakly, so menu actions do not by themselves keep a closed
	 * dashboard reachable; each run reads the reference again and does nothing if it has been
	 * cleared.
	 */
	private abstract class InternalDashboardControlAction extends AbstractAction
	{
		private WeakReference<DashboardInterface> dashboardRef;
		protected InternalDashboardControlAction(DashboardInterface dashboard)
		{
			this.dashboardRef = new WeakReference<DashboardInterface>(dashboard);
		}
		protected DashboardInterface getDashboard()
		{
			return this.dashboardRef.get();
		}
	}
	
	private class InternalSaveDashboardAction extends InternalDashboardControlAction
	{
		private InternalSaveDashboardAction(DashboardInterface dashboard)
		{
			super(dashboard);
		}
		@Override
		public String getText()
		{
			return "&Save";
		}
		@Override
		public ImageDescriptor getImageDescriptor()
		{
			return SaveDashboardAction.instance().getImageDescriptor();
		}
		@Override
		public void run()
		{
			DashboardInterface dashboard = super.getDashboard();
			if (dashboard != null)
				SaveDashboardAction.instance().saveDashboard(dashboard);
		}
	}
	
	private class InternalSaveDashboardAsAction extends InternalDashboardControlAction
	{
		private InternalSaveDashboardAsAction(DashboardInterface dashboard)
		{
			super(dashboard);
		}
		@Override
		public String getText()
		{
			return "Save &As...";
		}
		@Override
		public ImageDescriptor getImageDescriptor()
		{
			return SaveDashboardAsAction.instance().getImageDescriptor();
		}
		@Override
		public void run()
		{
			DashboardInterface dashboard = super.getDashboard();
			if (dashboard != null)
				SaveDashboardAsAction.instance().saveDashboardAs(dashboard);
		}
	}
	
	private class InternalCloseDashboardAction extends InternalDashboardControlAction
	{
		private InternalCloseDashboardAction(DashboardInterface dashboard)
		{
			super(dashboard);
		}
		@Override
		public String getText()
		{
			return "&Close";
		}
		@Override
		public boolean isEnabled()
		{
			// Close is enabled only while more than one dashboard is open, so the last one cannot
			// be closed from this menu.
			return DASHBOARD_MANAGER.getOpenedDashboards().length > 1;
		}
		@Override
		public void run()
		{
			DashboardInterface dashboard = super.getDashboard();
			if (dashboard != null)
				DASHBOARD_MANAGER.closeDashboard(dashboard);
		}
	}
	
	private class InternalCloseOtherDashboardAction extends InternalDashboardControlAction
	{
		private InternalCloseOtherDashboardAction(DashboardInterface dashboard)
		{
			super(dashboard);
		}
		@Override
		public String getText()
		{
			return "Close &Others";
		}
		@Override
		public boolean isEnabled()
		{
			// Same rule as Close, but read through Client.getDashboardManager() instead of the
			// cached constant.
			return Client.getDashboardManager().getOpenedDashboards().length > 1;
		}
		@Override
		public void run()
		{
			DashboardInterface dashboard = super.getDashboard();
			if (dashboard != null)
			{
				// Works on a snapshot array and compares by id rather than identity: with A, B and
				// C open and the menu shown on B, A and C are closed and B stays.
				DashboardInterface[] openedDashboards = DASHBOARD_MANAGER.getOpenedDashboards();
				for (DashboardInterface openedDashboard : openedDashboards)
					if (!dashboard.getId().equals(openedDashboard.getId()))
						DASHBOARD_MANAGER.closeDashboard(openedDashboard);
			}
		}
	}

	private class InternalResetDashboardConfigurationAction extends InternalDashboardControlAction
	{
		private InternalResetDashboardConfigurationAction(DashboardInterface dashboard)
		{
			super(dashboard);
		}
		@Override
		public String getText()
		{
			return "&Reset...";
		}
		@Override
		public boolean isEnabled()
		{
			// run passes no dashboard to the shared reset action, so it is enabled only when this
			// item's dashboard is, by identity, the active one; a cleared weak reference gives
			// null and disables it.
			return Client.getDashboardManager().getActiveDashboard() == super.getDashboard();
		}
		@Override
		public void run()
		{
			ResetDashboardConfigurationAction.instance().run();
		}
	}
	
	private class InternalCustomizeDashboardAction extends InternalDashboardControlAction
	{
		private InternalCustomizeDashboardAction(DashboardInterface dashboard)
		{
			super(dashboard);
		}
		@Override
		public String getText()
		{
			return "&Properties...";
		}
		@Override
		public ImageDescriptor getImageDescriptor()
		{
			return CustomizeActiveDashboardAction.instance().getImageDescriptor();
		}
		@Override
		public void run()
		{
			DashboardInterface dashboard = super.getDashboard();
			if (dashboard != null)
				CustomizeActiveDashboardAction.instance().customizeDashboard(dashboard.getConfig(), dashboard.getLocation());
		}
	}

	/**
	 * Upper bound on the displayed name length, counting the three-character ellipsis.
	 */
	private static final int DASHBOARD_TITLE_LENGTH_MAX = 32;
	
	/**
	 * Static and captured once when the class is initialised; the instance field dashboardManager
	 * is read separately in the constructor.
	 */
	private static final ClientDashboardManagerInterface DASHBOARD_MANAGER = Client.getDashboardManager();
	
	private DashboardConfig dashboardConfig;
	private PropertyChangeListener configListener;
	private MenuManager contextMenuManager;
	private ImageManager imageManager;
	/**
	 * Background image currently set on the label; disposed when it is replaced or when the label
	 * is disposed.
	 */
	private Image oldImage;
	private ClientDashboardManagerInterface dashboardManager;
	private DashboardInterface dashboard;
	private CLabel label;
	/**
	 * True only while internalRun is inside activateDashboard.
	 */
	private boolean userActivated;
	private boolean isActive;
	private boolean isDirty;
	
	private AbstractTheme theme;

	public DashboardContributionItem(DashboardInterface dashboard)
	{
		// The contribution id is the config id as a string.
		super(dashboard.getConfig().getId().toString());
		this.dashboard = dashboard;
		this.dashboardConfig = dashboard.getConfig();
		this.imageManager = ImageManager.instance().createLocalManager();
		this.dashboardManager = Client.getDashboardManager();
		this.theme = Client.getTheme();
	}

	/**
	 * The config listener is moved from the old config to the new one only if it already exists,
	 * which happens once createControl has run.
	 */
	public void setDashboard(DashboardInterface newDashboard)
	{
		this.dashboard = newDashboard;
		if (this.configListener != null)
			this.dashboardConfig.removePropertyChangeListener(this.configListener);
		this.dashboardConfig = this.dashboard.getConfig();
		if (this.configListener != null)
			this.dashboardConfig.addPropertyChangeListener(this.configListener);
		updateIcon();
		updateText();
		updateTooltip();
		updateBackground();
	}
	
	public boolean isDirty()
	{
		return this.isDirty;
	}
	
	/**
	 * Text is refreshed only on a real change, so repeated calls with the same value do no UI
	 * work.
	 */
	public void setDirty(boolean isDirty)
	{
		if (this.isDirty != isDirty)
		{
			this.isDirty = isDirty;
			updateText();
		}
	}

	/**
	 * Example: a 40-character name becomes its first 29 characters plus "..." (32 in all). A dirty
	 * item gets DIRTY_PREFIX in front; a clean one gets two trailing spaces instead.
	 */
	private String computeName()
	{
		String dashboardName = this.dashboardConfig.getName();
		if (dashboardName.length() > DASHBOARD_TITLE_LENGTH_MAX)
			dashboardName = dashboardName.substring(0, DASHBOARD_TITLE_LENGTH_MAX - 3) + "...";
		if (this.isDirty)
			dashboardName = BaseConstants.DIRTY_PREFIX + dashboardName;
		else
			dashboardName += " " + " ";
		return dashboardName;
	}

	private void updateText()
	{
		Client.runInDisplayThread(new Runnable()
		{
			public void run()
			{
				// The label may not exist yet or may already be disposed when the queued runnable
				// runs, so both cases are skipped.
				if ((DashboardContributionItem.this.label != null) && (!DashboardContributionItem.this.label.isDisposed()))
					DashboardContributionItem.this.label.setText(computeName());
			}
		}, false);
	}

	private void updateIcon()
	{
		ImageReference imageRef = this.dashboardConfig.getIcon();
		// Images come from this item's local manager and are released together on dispose, not one
		// by one when the icon changes.
		Image image = this.imageManager.createImage(imageRef);
		this.label.setImage(image);
	}

	private void updateTooltip()
	{
		// The tooltip uses the full, unshortened name, followed on a new line by the description
		// only when it is non-empty.
		String tooltip = this.dashboard.getName();
		String desc = this.dashboard.getDescription();
		if ((desc != null) && (desc.length() > 0))
			tooltip += '\n' + desc;
		this.label.setToolTipText(tooltip);
	}
	
	private PropertyChangeListener getConfigListener()
	{
		// Created lazily once and then reused, so the same instance can later be removed from the
		// config.
		if (this.configListener == null)
			this.configListener = new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					// Dispatches on the property name and ignores any other property; a name
					// change refreshes only the label text, not the tooltip.
					if (evt.getPropertyName().equals("name"))
						DashboardContributionItem.this.updateText();
					else if (evt.getPropertyName().equals("description"))
						DashboardContributionItem.this.updateTooltip();
					else if (evt.getPropertyName().equals("icon"))
						DashboardContributionItem.this.updateIcon();
				}
			};
		return this.configListener;
	}
	
	protected Control createControl(Composite parent)
	{
		this.label = new CLabel(parent, SWT.FLAT);
		this.label.setForeground(theme.getForegroundColor());
		this.label.setBackground(theme.getClientBackgroundColor());
		updateIcon();
		updateText();
		updateTooltip();
		
		// Packed after icon, text and tooltip are set so the size fits the content; the background
		// is then painted for that size.
		this.label.pack(true);
		updateBackgroundInternal();

		this.label.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDown(MouseEvent e)
			{
				// Only the first mouse button on an inactive label triggers activation; clicks on
				// the active label do nothing here.
				if ((!DashboardContributionItem.this.isActive) && (e.button == 1))
					internalRun();
			}
		});

		label.addListener(SWT.MenuDetect, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (event.type == SWT.MenuDetect)
				{
					// The previous menu manager is disposed and a new menu is built on every
					// request, so enabled states are evaluated fresh each time.
					if (DashboardContributionItem.this.contextMenuManager != null)
						DashboardContributionItem.this.contextMenuManager.dispose();
					MenuManager menuManager = new MenuManager();
					DashboardContributionItem.this.contextMenuManager = menuManager;
					menuManager.add(new InternalCloseDashboardAction(dashboard));
					menuManager.add(new InternalCloseOtherDashboardAction(dashboard));
					menuManager.add(new Separator());
					menuManager.add(new InternalSaveDashboardAction(dashboard));
					menuManager.add(new InternalSaveDashboardAsAction(dashboard));
					menuManager.add(new Separator());
					menuManager.add(new InternalResetDashboardConfigurationAction(dashboard));
					menuManager.add(new InternalCustomizeDashboardAction(dashboard));
					menuManager.add(new ReportDashboardAction(dashboard));
					menuManager.update(true);

					Menu menu = menuManager.createContextMenu(label);
					menu.setVisible(true);
				}
			}
		});
		
		// Registered once per createControl and removed again in the dispose listener.
		this.dashboardConfig.addPropertyChangeListener(getConfigListener());
		this.label.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// Cleans up everything this item created: managed images, the config listener, the
				// last background image and the last context menu.
				DashboardContributionItem.this.imageManager.releaseAllImages();
				if (DashboardContributionItem.this.configListener != null)
					DashboardContributionItem.this.dashboardConfig.removePropertyChangeListener(DashboardContributionItem.this.configListener);
				
				if (DashboardContributionItem.this.oldImage != null && !DashboardContributionItem.this.oldImage.isDisposed())
					DashboardContributionItem.this.oldImage.dispose();
				if (DashboardContributionItem.this.contextMenuManager != null)
					DashboardContributionItem.this.contextMenuManager.dispose();
			}
		});
		
		// The background image is sized to the client area, so it is repainted whenever the label
		// is resized.
		this.label.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				updateBackgroundInternal();
			}
		});
	
		return this.label;
	}
	
	public Control getControl()
	{
		return this.label;
	}

	private void updateBackgroundInternal()
	{
		if ((this.label != null) && (!this.label.isDisposed()))
		{
			this.label.setForeground(this.theme.getForegroundColor());
			
			Display display = label.getDisplay();
			Rectangle rect = this.label.getClientArea();

			// With no area, no image is made and the previous background image stays in place.
			if (rect.width <= 0 || rect.height <= 0)
				return; //no area to draw
				
			// A new image is painted on each call: the theme background first, then, when active,
			// a translucent white rounded rectangle (alpha 0x5A of 255) with a dark outline.
			Image newImage = new Image(display, rect.width, rect.height);
			GC gc = new GC(newImage);
			gc.setBackground(this.theme.getClientBackgroundColor());
			gc.fillRectangle(0, 0, label.getBounds().width, label.getBounds().height);
		
			
			if (this.isActive)
			{
				gc.setAntialias(SWT.ON);
				gc.setAlpha(0x5A);
				gc.setTextAntialias(SWT.ON);
				gc.setForeground(this.label.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
				gc.setBackground(this.label.getDisplay().getSystemColor (SWT.COLOR_WHITE));
				gc.fillRoundRectangle(0, 0, this.label.getBounds().width - 1, this.label.getBounds().height -1, 5, 5);

				gc.drawRoundRectangle(0, 0, this.label.getBounds().width - 1, this.label.getBounds().height -1, 5, 5);
			}
			// The new image is set and the background colour cleared before the old image is
			// disposed, so the label never points at a disposed image.
			this.label.setBackgroundImage(newImage);
			label.setBackground((Color)  null);
			
			if (this.oldImage != null && !this.oldImage.isDisposed())
				this.oldImage.dispose();
			
			this.oldImage = newImage;
			gc.dispose();
		}
	}
	
	private void updateBackground()
	{
		// Marshals the repaint onto the display thread, since activate, deactivate and
		// setDashboard can be called from outside it.
		Client.runInDisplayThread(new Runnable()
		{
			public void run()
			{
				updateBackgroundInternal();
			}
			
		}, true);
	}
	
	public void deactivate()
	{
		this.isActive = false;
		updateBackground();
	}

	public void activate()
	{
		this.isActive = true;
		updateBackground();
	}

	public boolean isUserActivated()
	{
		return this.userActivated;
	}

	/**
	 * When inactive this only sets the local highlight without telling the manager; when already
	 * active it asks the manager to activate the dashboard.
	 */
	public void run()
	{
		if (!this.isActive)
			activate();
		else
			internalRun();
	}
	
	/**
	 * Raises the flag only for the duration of activateDashboard, so code reached from the manager
	 * during that call can tell through isUserActivated that the user triggered it.
	 */
	void internalRun()
	{
		this.userActivated = true;
		this.dashboardManager.activateDashboard(this.dashboard);
		this.userActivated = false;
	}

	
	
	/**
	 * Only the stored theme changes here; the repaint also reapplies the theme foreground colour.
	 */
	public void applyTheme(AbstractTheme theme)
	{
		this.theme = theme;
		updateBackground();
	}

	public DashboardInterface getDashboard()
	{
		return this.dashboard;
	}

	public boolean isActive()
	{
		return this.isActive;
	}
}
