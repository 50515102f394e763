/*
 * Embeds a ClientComposite in a dashboard dashlet and forwards theme, context menu and copy
 * requests to it. createContent must run first, because it stores the parent and builds the
 * composite that applyTheme and the menu methods use. Config and data model changes are ignored,
 * and no customize controls are built. Copying takes the virtual table or tree renderer attached
 * to the focused control and puts its data on the clipboard as both plain text and an XML
 * spreadsheet.
 */
package com.dynatrace.diagnostics.browser.dashlet;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.NullDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.beans.PropertyChangeEvent;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Client view component.
 */
public class BrowserDashletViewer extends AbstractPortletViewer<BrowserDashletConfig, NullDataProvider> {
	
	/**
	 * Action taking a boolean flag.
	 */
	public interface BooleanRunnable {
		/**
		 * Do the action.
		 * 
		 * @param save
		 */
		void run(boolean save);
	}

	/**
	 * Dashlet content area saved by createContent; applyTheme themes it recursively.
	 */
	private Composite parent;
	/**
	 * Client UI built in createContent; null before that call.
	 */
	private ClientComposite composite;

	public BrowserDashletViewer(PortletInterface portlet, ViewerControllerInterface viewerControllerInterface) {
		super(portlet, viewerControllerInterface);
	}

	@Override
	public void createContent(Composite parent) {
		this.parent = parent;
		Display display = parent.getDisplay();
		Shell shell = parent.getShell();
		// Builds the client for this display and shell, then creates its widgets in the parent,
		// fills them and initializes them, in that order.
		this.composite = new ClientComposite(display, shell);
		composite.createContent(parent);
		composite.fillContent();
		composite.initialize();
	}

	@Override
	public void registerFilterableControl(Control c, FilterProvider provider) {
		super.registerFilterableControl(c, provider);
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		theme.applyToRecursively(parent);
		// Themes the whole widget tree first, then lets the client apply the theme to its own
		// parts.
		composite.setTheme(theme);
	}

	@Override
	protected void configChanged(PropertyChangeEvent event) {
		//nothing to do
	}

	@Override
	protected void dataModelChanged() {
		//nothing to do
	}

	@Override
	public void setFocus() {}

	@Override
	public Composite createCustomizeControls(String pageName, Composite parent, BrowserDashletConfig config, ContextHelpAreaComponent ctxHelp) {
		// No customize controls are built, even for the page name listed below.
		return null;
	}

	@Override
	public String[] getCustomizePageNames() {
		return new String[]{ 
				MessageConstants.AGENT_SETTINGS
		};
	}

	@Override
	public void createContextMenus(ContextMenuFactory contexMenuFactory) {
		// The given factory is not used; the client fills a new MenuBuilder instead.
		composite.createContextMenus(new MenuBuilder());
	}

	@Override
	public void createContextMenu(MenuManager menuManager) {
		composite.createContextMenu(menuManager);
	}

	/**
	 * @return the composite
	 */
	public ClientComposite getClient() {
		return composite;
	}

	@Override
	public boolean isCopyOptionEnabled() {
		return true;
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		return new Transfer[] { TextTransfer.getInstance(), XMLSpreadsheetTransfer.getInstance() };
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder feeder) {
		// The copy source is found from the display's focused control.
		Control focusControl = Client.getDisplay().getFocusControl();
		Object data = null;
		// Renderers are stored on controls under the component's class name; a table renderer is
		// checked before a tree renderer.
		data = focusControl.getData(VirtualTableComponent.class.getName());
		if (data == null) {
			data = focusControl.getData(VirtualTreeComponent.class.getName());
		}
		if (data != null) {
			VirtualRendererInterface osr = (VirtualRendererInterface) data;
			String tsv = osr.getCopyData();
			// A null copy result leaves the clipboard unchanged.
			if (tsv != null) {
				String ssheet = XMLSpreadSheetHelper.createXMLSpreadSheet(osr);
				// The two strings line up with the transfer types in order: plain text, then XML
				// spreadsheet.
				feeder.sendToClipboard(new String[] { tsv, ssheet }, getSupportedCopyTransfers());
			}
		}
	}
}
