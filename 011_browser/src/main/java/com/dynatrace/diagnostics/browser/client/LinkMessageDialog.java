/*
 * Shows a JFace message dialog whose message is an SWT Link, so anchor markup in the text becomes
 * clickable and each click goes to a SelectionListener. The static showLinkMessage helpers build
 * the dialog and open it modally. The overloads without a listener open the clicked link text
 * through ClientComposite.openURL, and the overloads with custom button labels return the open()
 * result. TroubleShootingSelectionListener ignores which link was clicked.
 */
package com.dynatrace.diagnostics.browser.client;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class LinkMessageDialog
	extends MessageDialog
{
	/**
	 * Attached to the Link in createMessageArea.
	 */
	private SelectionListener listener;
	
	public LinkMessageDialog(Shell parentShell, String dialogTitle, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, SelectionListener listener)
	{
		// The null is the title image, so none is shown in the title area.
		super(parentShell, dialogTitle, null, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		this.listener = listener;
	}

	/**
	 * Replaces the inherited label-based message area with a Link, keeping the usual
	 * image-then-message layout.
	 */
	@Override
	protected Control createMessageArea(Composite composite)
	{
		// create image
		Image image = getImage();
		if (image != null)
		{
			imageLabel = new Label(composite, SWT.NULL);
			// Gives the image's transparent pixels the label's background so the image blends into
			// the dialog.
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		}
			
		// create link
		if (message != null)
		{
			Link link = new Link(composite, getMessageLabelStyle());
			link.setText(message);
			link.addSelectionListener(listener);
			// Fills the row but hints a width of 300 horizontal dialog units, so long messages
			// wrap instead of widening the dialog.
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), -1).
				applyTo(link);
		}
		
		return composite;
	}
	
	public static void showLinkMessage(Shell parent, String title, String message, int type, SelectionListener listener)
	{
		// A single OK button at index 0, which is also the default.
		LinkMessageDialog dialog = new LinkMessageDialog(parent, title, message, type, new String[] { IDialogConstants.OK_LABEL }, 0, listener);
		dialog.open();
	}

	public static void showLinkMessage(Shell parent, String title, String message, int type)
	{
		showLinkMessage(parent, title, message, type, new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				if ((e == null) || (e.text == null))
					return;
				// For an SWT Link, e.text is the href of the clicked anchor, or the anchor text
				// when no href is given.
				ClientComposite.openURL(e.text);
			}
		});
	}
	
	public static int showLinkMessage(Shell parent, String title, String message, int type, String[] buttonLabels, SelectionListener listener)
	{
		LinkMessageDialog dialog = new LinkMessageDialog(parent, title, message, type, buttonLabels, 0, listener);
		// MessageDialog sets the return code to the index of the pressed button, so callers map it
		// back to buttonLabels.
		return dialog.open();
	}
	
	public static int showLinkMessage(Shell parent, String title, String message, int type, String[] buttonLabels)
	{
		return showLinkMessage(parent, title, message, type, buttonLabels, new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				if ((e == null) || (e.text == null))
					return;
				ClientComposite.openURL(e.text);
			}
		});
	}

	public static class TroubleShootingSelectionListener implements SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		public void widgetSelected(SelectionEvent e)
		{
			// Opens the fixed troubleshooting page whichever link the user clicked.
			ClientComposite.openURL(MessageConstants.URL_TROUBLESHOOTING_PAGE);
		}
	}
}
