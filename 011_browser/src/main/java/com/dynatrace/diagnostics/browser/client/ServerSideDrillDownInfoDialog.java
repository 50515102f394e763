/*
 * Shows a message dialog with a single OK button that replaces the standard message text with a
 * banner image, a bold header, an info label and a link. createMessageArea builds the custom
 * layout; createContents then makes every control in the dialog white, recursively. Clicking the
 * link sends the link's target to ClientComposite.openURL through this class's own selection
 * listener.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontManager;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontStyle;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontUtil;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * The Server Side Drill Down Info Dialog.
 * 
 */
public class ServerSideDrillDownInfoDialog extends MessageDialog implements SelectionListener {

	/**
	 * Bold 12-point Tahoma used for the header label.
	 */
	protected static final FontDescriptor HEADER_FONT = new FontDescriptor("Tahoma", 12, FontStyle.BOLD);

	public ServerSideDrillDownInfoDialog() {
		// Opens over the currently active shell; the plain message is null because
		// createMessageArea supplies its own content, and index 0 makes OK the default button.
		super(Display.getCurrent().getActiveShell(), MessageConstants.COMMON_SERVERSIDE_DRILLDOWN, ImageManager
				.getImage("ae_edition.gif"), null, -1,
				new String[] { MessageConstants.COMMON_OK }, 0);
	}

	public ServerSideDrillDownInfoDialog(Shell shell) {
		super(shell, MessageConstants.COMMON_SERVERSIDE_DRILLDOWN, ImageManager.getImage("ae_edition.gif"), null,
				-1, new String[] { MessageConstants.COMMON_OK }, 0);
	}
	
	/**
	 * Opens the dialog with a null parent shell so it can be shown on its own.
	 */
	public static void main(String[] args) {
		new ServerSideDrillDownInfoDialog(null).open();
	}

	protected Control createMessageArea(Composite composite) {

		Composite main = new Composite(composite, SWT.NONE);
		// Two columns, but the image spans both and the text block takes only the first cell.
		GridLayout layout = new GridLayout(2, false);
		main.setLayout(layout);

		Label img = new Label(main, SWT.NONE);
		img.setImage(ImageManager.getImage("serversidedrilldown.png"));
		img.setAlignment(SWT.CENTER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		img.setLayoutData(data);

		Composite text = new Composite(main, SWT.NONE);
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.spacing = 10;
		rl.marginTop = 10;
		text.setLayout(rl);
		data = new GridData();
		data.horizontalIndent = 5;
		text.setLayoutData(data);

		Label header = new Label(text, SWT.NONE);
		header.setText(MessageConstants.COMMON_SERVERSIDE_DRILLDOWN);
		header.setFont(getFont(HEADER_FONT));

		Label info = new Label(text, SWT.NONE);
		info.setText(MessageConstants.SERVERSIDE_DRILLDOWN_INFO);

		Link learn = new Link(text, SWT.NONE);
		// The info URL is merged into the link template, and SWT reports the anchor's href (or its
		// text if there is none) as the event text.
		learn.setText(TextUtils.merge(MessageConstants.SERVERSIDE_DRILLDOWN_LINK_LEARN,
				new Object[] { MessageConstants.URL_SERVERSIDE_DRILLDOWN }));
		learn.addSelectionListener(this);

		return main;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The base contents must exist before the recursive coloring, because it walks the child
		// controls that super creates.
		Control ret = super.createContents(parent);
		setBackgroundColorRecursive(parent, com.dynatrace.diagnostics.sdk.resources.colors.ColorManager.getInstance()
				.getSwtColor(new RGB(255, 255, 255)));
		return ret;
	}

	private void setBackgroundColorRecursive(Composite composite, Color color) {
		// Each composite and all of its children get the color, descending into nested composites.
		composite.setBackground(color);
		for (Control c : composite.getChildren()) {
			c.setBackground(color);
			if (c instanceof Composite) {
				setBackgroundColorRecursive((Composite) c, color);
			}
		}
	}

	private Font getFont(FontDescriptor fd) {
		FontData fontData = FontUtil.getFontData(fd);
		// The descriptor is turned into SWT font data and the font is taken from FontManager.
		return FontManager.getInstance().getFont(fontData);
	}

	/**
	 * Default selection (such as Enter on the link) is ignored.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		// Opens the URL that SWT reports for the clicked link.
		ClientComposite.openURL(e.text);
	}

}
