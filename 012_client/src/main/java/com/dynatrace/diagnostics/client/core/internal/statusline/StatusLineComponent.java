package com.dynatrace.diagnostics.client.core.internal.statusline;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

/**
 * <p>Base class for status line components</p>
 * Status line components can be added to the status line of the Client window.
 * Extend this class if you want to provide a status line contribution item to the client.
 */
public abstract class StatusLineComponent {

	/** Constants for the mode in which the contribution item will be shown*/
	public static enum StatusLineMode {
		/** shown as text*/
		text,
		/** shown as icon*/
		icon,
		/** shown as text and icon*/
		textAndIcon
	}

	/** The status line contribution item to be displayed*/
	private StatusLineContributionItem statusLineContributionItem = null;
	/** The status line manager, if the status line contribution item was added using addToStatusLine() */
	private IStatusLineManager parent = null;
	/** The mode in which the contribution item will be shown*/
	private StatusLineMode statusLineMode = StatusLineMode.icon;
	
	/**
	 * Captured when the object is created, so the constructor can colour the label before any
	 * caller has called applyTheme.
	 */
	private AbstractTheme theme = Client.getTheme();
	
	/**
	 * Constructor creates status line contribution item with given image and text
	 * @param statusImage : Image to be shown
	 * @param statusText : text to be shown
	 * @param statusTooltip : tooltip to be shown
	 * @param id : id for internal use
	 */
	public StatusLineComponent(Image statusImage, String statusText, String statusTooltip, String id) {
		this(statusImage, statusText, false, statusTooltip, id);
	}
	
	/**
	 * Constructor creates status line contribution item with given image and text
	 * @param statusImage : Image to be shown
	 * @param statusText : text to be shown
	 * @param swapIconAndText : whether icon and text should be swapped
	 * @param statusTooltip : tooltip to be shown
	 * @param id : id for internal use
	 */
	public StatusLineComponent(Image statusImage, String statusText, boolean swapIconAndText, String statusTooltip, String id) {

		statusLineContributionItem = new StatusLineContributionItem(id, swapIconAndText);
		statusLineContributionItem.setStatusImage(statusImage);
		statusLineContributionItem.setStatusText(statusText);
		statusLineContributionItem.setStatusTooltip(statusTooltip);
		// Only the colour is stored here, because no label exists yet; createControl applies it
		// when the label is built.
		statusLineContributionItem.applyTheme(theme);
	}

	/**
	 * Sets the mode in which the status line contribution item shall be isplayed
	 * @param statusLineMode
	 */
	public void setStatusLineMode(StatusLineMode statusLineMode) {
		// Read only in createControl, so a change takes effect only the next time the control is
		// created.
		this.statusLineMode  = statusLineMode;
	}
	
	/**
	 * Adds the status line contribution item to the specified status line manager
	 * @param statusLineManager : the status line manager
	 */
	public void addToStatusLine(IStatusLineManager statusLineManager) {
		addToStatusLine(statusLineManager, "END_GROUP");
	}
	
	/**
	 * Adds the status line contribution item to the specified status line manager
	 * @param statusLineManager : the status line manager
	 * @param targetGroupId : the status line group id
	 */
	public void addToStatusLine(IStatusLineManager statusLineManager, String targetGroupId) {
		parent = statusLineManager;
		statusLineManager.appendToGroup(targetGroupId, statusLineContributionItem);
		// Forces the manager to rebuild its items, which is what makes createControl run for the
		// newly added item.
		statusLineManager.update(true);
	}

	/**
	 * Returns the image currently displayed
	 * @return
	 */
	public Image getStatusImage() {
		return statusLineContributionItem.getStatusImage();
	}
	
	/**
	 * Sets the image to be displayed
	 * @param statusImage
	 */
	public void setStatusImage(Image statusImage) {
		statusLineContributionItem.setStatusImage(statusImage);
		
	}
	
	/**
	 * Returns the text currently shown
	 * @return
	 */
	public String getStatusText() {
		return statusLineContributionItem.getStatusText();
	}

	/**
	 * Sets the text to be shown
	 * @param statusText
	 */
	public void setStatusText(String statusText) {
		statusLineContributionItem.setStatusText(statusText);
	}

	/**
	 * Returns the tooltip currently displayed
	 * @return
	 */
	public String getStatusTooltip() {
		return statusLineContributionItem.getStatusTooltip();
	}

	/**
	 * Sets the tooltip to be shown
	 * @param statusTooltip
	 */
	public void setStatusTooltip(String statusTooltip) {
		statusLineContributionItem.setStatusTooltip(statusTooltip);
	}

	/**
	 * Implement this method to define what should happen when the status line contribution item is double clicked 
	 */
	public abstract void performOnDoubleClick();

	/**
	 * Implement this method to create a context menu for this status line contribution item
	 * @return
	 */
	public abstract MenuManager createContextMenu();
	
	/**
	 * Implementation of the status line contribution item
	 */
	private class StatusLineContributionItem extends ControlContribution {
		
		/** Status image*/
		private Image statusImage = null;
		/** Status text*/
		private String statusText = null;
		/** Status tooltip*/
		private String statusTooltip = null;
		/** Composite that contains the components*/
		private Composite statusComposite = null;
		/** Text label shown at the status line*/
		private Label statusTextLabel = null;
		/** Image label shown at the status line*/
		private Label statusImageLabel = null;
		/** Whether icon and text in a label should be swapped*/
		private boolean swapIconAndText = false;
		/** Whether the contribution is wnabled or not (for setEnabled)*/
		private boolean isEnabled = true;
		
		/** Foreground color */
		private Color foregroundColor;

		/**
		 * Constructor
		 * @param id : id for internal use
		 * @param swapIconAndText : whether text and icon should be swapped
		 */
		protected StatusLineContributionItem(String id, boolean swapIconAndText) {
			super(id);
			this.swapIconAndText = swapIconAndText;
		}		

		/**
		 * Applies the specified theme
		 * 
		 * @param theme
		 */
		public void applyTheme(AbstractTheme theme) {
			foregroundColor = theme.getForegroundColor();
			
			if (null != statusTextLabel &&  !statusTextLabel.isDisposed()) {
				statusTextLabel.setForeground(foregroundColor);
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.ControlContribution#createControl(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createControl(Composite parent) {
			
			statusComposite = new Composite(parent, SWT.NONE);
			statusTextLabel = null;
			GridLayout gridLayout = new GridLayout();
			// Two columns only when both labels exist; a single label needs one column.
			if (statusLineMode == StatusLineMode.textAndIcon) {
				gridLayout.numColumns = 2;
			} else {
				gridLayout.numColumns = 1;
			}
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 2;
			gridLayout.verticalSpacing = 0;

			statusComposite.setLayout(gridLayout);
			statusComposite.setEnabled(isEnabled);
			statusComposite.setBackground(parent.getBackground());

			// GridLayout places children in creation order, so creating the image label first puts
			// the icon left of the text.
			if (swapIconAndText) {
				if (statusLineMode == StatusLineMode.icon || statusLineMode == StatusLineMode.textAndIcon) {
					statusImageLabel = new Label(statusComposite, SWT.NONE); 
				}
				if (statusLineMode == StatusLineMode.text || statusLineMode == StatusLineMode.textAndIcon) {
					statusTextLabel = new Label(statusComposite, SWT.NONE); 
				}
			} else {
				if (statusLineMode == StatusLineMode.text || statusLineMode == StatusLineMode.textAndIcon) {
					statusTextLabel = new Label(statusComposite, SWT.NONE); 
				}
				if (statusLineMode == StatusLineMode.icon || statusLineMode == StatusLineMode.textAndIcon) {
					statusImageLabel = new Label(statusComposite, SWT.NONE); 
				}
			}
			
			// One listener is added to the composite and to each label, because SWT delivers a
			// click to the control under the cursor, not to its parent.
			MouseListener mouseListener = new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					performOnDoubleClick();
				}
			};

			if (null != statusTextLabel) {
				// A null text is shown as an empty string, because SWT rejects null in
				// Label.setText.
				statusTextLabel.setText((null != statusText) ? statusText : ""); //$NON-NLS-1$
				statusTextLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_VERTICAL));
				statusTextLabel.setToolTipText(statusTooltip);
				statusTextLabel.setEnabled(isEnabled);
				statusTextLabel.setBackground(parent.getBackground());
				// The label keeps the platform default colour when the theme supplied none.
				if (null != foregroundColor) {
					statusTextLabel.setForeground(foregroundColor);					
				}

				statusTextLabel.addMouseListener(mouseListener);
			}
			if (null != statusImageLabel) {
				statusImageLabel.setImage(statusImage);
				statusImageLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_VERTICAL));
				statusImageLabel.setToolTipText(statusTooltip);
				statusImageLabel.setEnabled(isEnabled);
				statusImageLabel.setBackground(parent.getBackground());

				statusImageLabel.addMouseListener(mouseListener);
			}
			statusComposite.setToolTipText(statusTooltip);
			statusComposite.addMouseListener(mouseListener);

			// Runs after both labels exist, so each of them gets the menu.
			updateContextMenu();

			return statusComposite;
		}
		
		/**
		 * Returns the image currently displayed
		 * @return
		 */
		public Image getStatusImage() {
			return statusImage;
		}

		/**
		 * Sets the image to be displayed
		 * @param statusImage
		 */
		public void setStatusImage(Image statusImage) {
			// Stored even before the control exists, so createControl can pick it up later.
			this.statusImage = statusImage;
			if (null != statusImageLabel &&  !statusImageLabel.isDisposed()) {
				statusImageLabel.setImage(statusImage);
				
				// Resize
				statusComposite.getParent().layout(true, true);
			}
			// The menu is rebuilt on every change, so a subclass's createContextMenu can reflect
			// the current image, text or tooltip.
			updateContextMenu();
		}
		
		/**
		 * Returns the text currently shown
		 * @return
		 */
		public String getStatusText() {
			return statusText;
		}

		/**
		 * Sets the text to be shown
		 * @param statusText
		 */
		public void setStatusText(String statusText) {
			this.statusText = statusText;
			if (null != statusTextLabel && !statusTextLabel.isDisposed()) {
				statusTextLabel.setText((null != statusText) ? statusText : ""); //$NON-NLS-1$
				
				// Resize
				statusComposite.getParent().layout(true, true);
			}
			updateContextMenu();
		}
		
		/**
		 * Returns the tooltip currently displayed
		 * @return
		 */	
		public String getStatusTooltip() {
			return statusTooltip;
		}
		
		/**
		 * Sets the tooltip to be shown
		 * @param statusTooltip
		 */
		public void setStatusTooltip(String statusTooltip) {
			this.statusTooltip = statusTooltip;
			if (null != statusTextLabel && !statusTextLabel.isDisposed()) {
				statusTextLabel.setToolTipText(statusTooltip);
			}
			if (null != statusImageLabel && !statusImageLabel.isDisposed()) {
				statusImageLabel.setToolTipText(statusTooltip);
			}
			if (null != statusComposite && !statusComposite.isDisposed()) {
				statusComposite.setToolTipText(statusTooltip);
			}
			updateContextMenu();
		}

		/**
		 * Returns whether the status line contibution item is enabled or not
		 * @return
		 */
		public boolean isEnabled() {
			return isEnabled;
		}

		/**
		 * Sets the status line contribution item enabled or disabled
		 * @param isEnabled
		 */
		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
			if (null != statusTextLabel && !statusTextLabel.isDisposed()) {
				statusTextLabel.setEnabled(isEnabled);
			}
			if (null != statusImageLabel && !statusImageLabel.isDisposed()) {
				statusImageLabel.setEnabled(isEnabled);
			}
			if (null != statusComposite && !statusComposite.isDisposed()) {
				statusComposite.setEnabled(isEnabled);
			}
			if (null != parent) {
				parent.update(true);
			}
		}

		/**
		 * Delegates a double click to the enclosing status line component
		 */
		public void performOnDoubleClick() {
			StatusLineComponent.this.performOnDoubleClick();
		}
		
		/**
		 * Recreates the context menu and attaches it to the composite and its labels
		 */
		public void updateContextMenu() {
			
			// Before createControl there is nothing to attach a menu to; the next createControl
			// builds the menu anyway.
			if (null == statusComposite || statusComposite.isDisposed()) {
				return;
			}
			
			MenuManager contextMenu = createContextMenu();
			// If the subclass returns null, the existing menus stay in place.
			if (null != contextMenu) {
				Menu menu = contextMenu.createContextMenu(statusComposite);
				// The same Menu instance goes to the composite and to both labels. The next update
				// therefore finds an old menu that is shared by all three controls.
				replaceContextMenu(statusComposite, menu);

				if (null != statusTextLabel && !statusTextLabel.isDisposed()) {
					replaceContextMenu(statusTextLabel, menu);
				}
				if (null != statusImageLabel && !statusImageLabel.isDisposed()) {
					replaceContextMenu(statusImageLabel, menu);
				}
			}
		}
	}
	
	/**
	 * Correctly replaces the context menu of a control
	 * @param control
	 * @param menu
	 */
	private void replaceContextMenu(Control control, Menu menu) {
		
		// Ensure old menu is disposed correctly
		Menu oldMenu = control.getMenu();
		// The isDisposed check is needed because the old menu is shared. The call for the
		// composite already disposed it, so the calls for the labels must skip disposal.
		if (null != oldMenu && !oldMenu.isDisposed()) {
			oldMenu.dispose();
		}
		control.setMenu(menu);
	}
	
	/**
	 * Returns the relevant CommunicationManagers
	 * @return
	 */
	protected static List<ServerCommunicationManager> getServerCommunicationManagers() {
		
		// Entries are removed from this list in place through its iterator, so the list must
		// support removal.
		List<ServerCommunicationManager> managers = CommunicationRegistry.getInstance().getServerCommunicationManagers();
		
		// Filter
		if (true == Client.getClientConfig().isUseDashboardLocationForStatusLineComponent()) {
			
			// Get location
			DashboardInterface activeDashboard = Client.getDashboardManager().getActiveDashboard();
			if (null != activeDashboard) {
				DashboardLocation activeLocation = activeDashboard.getLocation();
				// Local dashboards, and dashboards without a location, cause no filtering, so
				// every manager is returned.
				if (null != activeLocation && activeLocation.getType() != DashboardLocation.DashboardLocationType.local) {
					String dashboardServer = activeLocation.getLocation();
					if (null != dashboardServer) {
		
						// Only show dashboard's server
						Iterator<ServerCommunicationManager> iterator = managers.iterator();
						while (iterator.hasNext()) {
							
							ServerCommunicationManager comm = iterator.next();
							// The alias must equal the dashboard's location exactly. If nothing
							// matches, the returned list is empty.
							if (!comm.getAlias().equals(dashboardServer)) {
								iterator.remove();
							}
						}
					}
				}
			}
		}
		
		return managers;
	}

	/**
	 * Applies the specified theme
	 * @param theme
	 */
	public void applyTheme(AbstractTheme theme) {
		
		// The theme is stored first, so it is kept even when the item is absent.
		this.theme = theme;
		
		if (null == statusLineContributionItem) {
			return;
		}
		
		statusLineContributionItem.applyTheme(theme);
	}
}
