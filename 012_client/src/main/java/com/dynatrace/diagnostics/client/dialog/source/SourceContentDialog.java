/*
 * Shows a text in a resizable window with keyword highlighting and a search bar for stepping
 * through matches forwards and backwards. openPlain builds the dialog, stores the title, content
 * and initial search term on it, then opens it; during open, createContents sets the shell title
 * and hands over to createDialogArea, which builds the search group and the viewer. The search
 * position lives in curOffset, which selectFindText passes to the viewer's find/replace target and
 * then moves one step past each hit. refreshButtons runs on every edit of the search field and
 * enables both arrow buttons only while the field is non-empty.
 */
package com.dynatrace.diagnostics.client.dialog.source;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.source.SourceCodeViewer;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog showing source code with a search bar.
 */
public class SourceContentDialog extends Window {
	/**
	 * Title of window
	 */
	private String title = "";
	/**
	 * Content itself
	 */
	private String content = "";
	/**
	 * Viewer component
	 */
	private SourceViewer textViewer = null;
	/**
	 * Cursor position within text component
	 */
	private int curOffset = -1;
	/**
	 * Search text
	 */
	private Text findText = null;
	/**
	 * Initial highlight text
	 */
	private String initialHighlightText = null;
	/**
	 * Button with next elements available indicator
	 */
	private Button findButtonNext = null;
	/**
	 * Button with previous elements available indicator
	 */
	private Button findButtonPrevious = null;
	/**
	 * Keywords
	 */
	private final String[] keywords;

	/**
	 * Constructor
	 * 
	 * @param keywords
	 */
	protected SourceContentDialog(final String[] keywords) {
		// Parents the dialog on the client shell and adds no modality bits to the shell style.
		this(Client.getShell(), SWT.NONE, keywords);
	}

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param modalStyle
	 * @param keywords
	 */
	protected SourceContentDialog(final Shell parentShell, final int modalStyle, final String[] keywords) {
		super(parentShell);

		this.keywords = keywords;
		// setShellStyle replaces the style Window would otherwise use, so only trim, resizing and
		// the caller's modal bits apply; it must happen before open, when the shell is created.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | modalStyle);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Control createContents(final Composite parent) {
		// The title field is read here during open, which is why openPlain assigns it before
		// calling open.
		getShell().setText(title);
		Composite content = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_BOTH);
		createDialogArea(content);
		return content;
	}

	/**
	 * Opens SourceContentDialog
	 * 
	 * @param title          Title of window
	 * @param content        Content itself
	 * @param initText       Initial highlight text
	 * @param keywords       Keywords to highlight
	 * 
	 * @return Return code
	 */
	public static int openPlain(final String title, final String content, final String initText, final String[] keywords) {
		SourceContentDialog dialog = new SourceContentDialog(keywords);
		// All three fields are read while open builds the contents, so they must be assigned
		// before open; setting them afterwards has no effect on the shown dialog.
		dialog.title = title;
		dialog.content = content;
		dialog.initialHighlightText = initText;
		return dialog.open();
	}

	/**
	 * {@inheritDoc}
	 */
	protected Control createDialogArea(final Composite parent) {
		Composite composite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		// FIND
		Group findGroup = new Group(composite, SWT.NONE);
		// Four columns hold, in creation order, the label, the search field, the previous button
		// and the next button.
		findGroup.setLayout(new GridLayout(4, false));
		findGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label findLabel = new Label(findGroup, SWT.NONE);
		findLabel.setLayoutData(new GridData());
		findLabel.setText("Search for: ");

		findText = new Text(findGroup, SWT.BORDER);
		findText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Pressing Enter in a single-line SWT Text fires widgetDefaultSelected, so Enter searches
		// forward; plain selection events are ignored.
		findText.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent selectionEvent) {
				selectFindText(true);
			}

			public void widgetSelected(SelectionEvent selectionEvent) {
			}
		});
		// setText on the field also fires this, so the initial search term set below triggers a
		// refresh too.
		findText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent modifyEvent) {
				refreshButtons();
			}
		});

		findButtonPrevious = new Button(findGroup, SWT.PUSH);
		findButtonPrevious.setToolTipText("Search previous occurrence in text field");
		findButtonPrevious.addSelectionListener(new SelectionListener() {
			// A default selection is routed to widgetSelected, so every kind of activation
			// searches backward.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				selectFindText(false);
			}
		});

		findButtonNext = new Button(findGroup, SWT.PUSH);
		findButtonNext.setToolTipText("Search next occurrence in text field");
		findButtonNext.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				selectFindText(true);
			}
		});

		// TEXT
		textViewer = new SourceCodeViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, keywords);
		// The viewer asks for about 600 by 500 pixels and grows with the window in both
		// directions.
		GridData data = new GridData();
		data.widthHint = 600;
		data.heightHint = 500;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		textViewer.getControl().setLayoutData(data);
		// The document must be in place before the initial search below, because findAndSelect
		// searches this document.
		textViewer.setDocument(new Document(content));

		// With no initial term, the field stays empty and both buttons start disabled.
		if (initialHighlightText != null) {
			findText.setText(initialHighlightText);
			selectFindText(true);
		}

		refreshButtons();

		return composite;
	}

	/**
	 * Selects text
	 * 
	 * @param selectNext whether to search forward or backward
	 */
	private void selectFindText(final boolean selectNext) {
		// Returns without touching curOffset when there is nothing to search in.
		if (textViewer == null) {
			return;
		}

		if (textViewer.getFindReplaceTarget() == null) {
			return;
		}

		// The arguments after the direction are caseSensitive false and wholeWord false, so
		// matching ignores case and also hits inside longer words. A forward hit starting at
		// offset 40 leaves curOffset at 41, so the next forward search starts after that match's
		// first character; a backward hit at 40 leaves 39. On no match, -1 is stored and used as
		// the next start offset.
		curOffset = textViewer.getFindReplaceTarget().findAndSelect(curOffset, findText.getText(), selectNext, false, false);
		if (curOffset != -1) {
			if (selectNext) {
				curOffset++;
			}
			else {
				curOffset--;
			}
		}
	}

	/**
	 * Refreshes dialog buttons
	 */
	private void refreshButtons() {
		// Returns until the viewer, the field and both buttons exist.
		if ((textViewer == null) || (findText == null) || (findButtonPrevious == null) || (findButtonNext == null)) {
			return;
		}

		String text = findText.getText();
		if ((text != null) && (text.length() > 0)) {
			// The images without the _d suffix are paired with the enabled state; the _d images go
			// with the disabled state below.
			findButtonPrevious.setImage(ImageManager.instance().getImage("findprev.gif"));
			findButtonPrevious.setEnabled(true);
			findButtonNext.setImage(ImageManager.instance().getImage("findnext.gif"));
			findButtonNext.setEnabled(true);
			// During setup the initial term equals the field text, so neither the refresh from
			// setText nor the one after the first search clears the highlight of that first match.
			// Any other term resets the selection to offset 0.
			if (!text.equals(initialHighlightText)) {
				textViewer.setSelectedRange(0, 0);
			}
		}
		else {
			findButtonPrevious.setImage(ImageManager.instance().getImage("findprev_d.gif"));
			findButtonPrevious.setEnabled(false);
			findButtonNext.setImage(ImageManager.instance().getImage("findnext_d.gif"));
			findButtonNext.setEnabled(false);
			// An empty field clears any highlighted match.
			textViewer.setSelectedRange(0, 0);
		}
	}
	
}
