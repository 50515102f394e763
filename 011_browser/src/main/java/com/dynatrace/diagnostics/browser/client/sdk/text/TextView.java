/*
 * Abstract read-only text view with a find bar that starts hidden. createContent builds a grid
 * composite holding the subclass viewer and the search row. The row opens on an unmodified
 * lowercase letter, on Ctrl+F or through showSearchBox. Typing, option toggles, Enter and the
 * arrow keys call find, findNext or findPrevious. These search from the selection through the
 * viewer's find/replace target, wrap once to the other end on a miss, and turn the field light red
 * when typing or toggling finds nothing. createContent must run before setText, getControl or
 * showSearchBox.
 */
package com.dynatrace.diagnostics.browser.client.sdk.text;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class TextView {
	private Composite composite;
	private TextViewer viewer;
	private StyledText text;
	/**
	 * Read only while the search box is built, so it must be set before createContent.
	 */
	private boolean hasExtendedSearchControls = true;
	/**
	 * These three stay null when extended controls are off, and the isMatch methods then report
	 * false.
	 */
	private Button buttonMatchCase;
	private Button buttonMatchWhole;
	private Button buttonMatchRegular;
	private Composite compositeSearch;
	private Text searchText;

	protected abstract TextViewer createViewer(Composite parent);

	public void serExtendedSearchControls(boolean hasExtendedSearchControls) {
		this.hasExtendedSearchControls = hasExtendedSearchControls;
	}

	public void createContent(Composite parent, int style) {

		// Add composite and layout
		composite = new Composite(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		// Add viewer
		viewer = createViewer(composite);
		// Makes the view read-only. Find still works because it only selects text.
		viewer.setEditable(false);
		text = viewer.getTextWidget();
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Ctrl+A is handled explicitly to select the whole text.
				if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == 'a') {
					text.selectAll();
				}
			}
		});

		// Add layout
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Add search box
		createSearchBox();
	}

	private void createSearchBox() {

		// Add composite
		compositeSearch = new Composite(composite, SWT.NONE);
		GridData data = new GridData();
		// The search row starts excluded from the grid layout, so it takes no space until an open
		// path clears exclude and calls layout.
		data.exclude = true;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		compositeSearch.setLayoutData(data);

		// Add layout
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.center = true;
		rowLayout.wrap = true;
		compositeSearch.setLayout(rowLayout);

		// Add close button
		ToolBar toolbar = new ToolBar(compositeSearch, SWT.FLAT | SWT.WRAP);
		ToolItem buttonClose = new ToolItem(toolbar, SWT.PUSH);
		buttonClose.setImage(ImageManager.getImage("delete.gif")); //$NON-NLS-1$

		// Add label and search widget
		Label labelSearch = new Label(compositeSearch, SWT.NONE);
		labelSearch.setText(MessageConstants.LABEL_FIND);
		searchText = new Text(compositeSearch, SWT.BORDER);
		searchText.setLayoutData(new RowData(120, -1));
		// The original background is kept so a later successful search can restore it after a red
		// failure.
		final Color background = searchText.getBackground();

		// Add close button handling
		buttonClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Hides the row and clears the field. Clearing fires the modify listener, whose
				// empty-pattern search collapses the selection to its start.
				GridData data = (GridData) compositeSearch.getLayoutData();
				data.exclude = true;
				compositeSearch.setVisible(false);
				composite.layout(false);
				searchText.setText(""); //$NON-NLS-1$
			}
		});

		// Add search navigation buttons
		toolbar = new ToolBar(compositeSearch, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		ToolItem buttonPrev = new ToolItem(toolbar, SWT.NONE);
		buttonPrev.setText(MessageConstants.BUTTON_PREVIOUS);
		buttonPrev.setImage(ImageManager.getImage("arrowup.gif")); //$NON-NLS-1$
		ToolItem buttonNext = new ToolItem(toolbar, SWT.NONE);
		buttonNext.setText(MessageConstants.BUTTON_NEXT);
		buttonNext.setImage(ImageManager.getImage("arrowdown.gif")); //$NON-NLS-1$

		// Add find on change handling
		searchText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Each edit searches from the start of the current selection, without the +1 step.
				// Growing "ab" to "abc" therefore keeps the same match if it still fits.
				boolean success = find(searchText.getText(), isMatchCase(), isMatchWhole(), isMatchRegular());
				if (success) {
					searchText.setBackground(background);
				} else {
					searchText.setBackground(ColorManager.LIGHT_RED);
				}
			}
		});

		// Add escape handling on search text
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					GridData data = (GridData) compositeSearch.getLayoutData();
					data.exclude = true;
					compositeSearch.setVisible(false);
					composite.layout(false);
					searchText.setText(""); //$NON-NLS-1$
				}
				// Enter or Down searches forward. Setting doit false stops the key's default
				// handling in the field.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.ARROW_DOWN) {
					findNext(searchText.getText(), isMatchCase(), isMatchWhole(), isMatchRegular());
					e.doit = false;
				}
				if (e.keyCode == SWT.ARROW_UP) {
					findPrevious(searchText.getText(), isMatchCase(), isMatchWhole(), isMatchRegular());
					e.doit = false;
				}
			}
		});

		// add open search handling
		viewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only an unmodified lowercase letter opens the row, seeded with that letter. The
				// caret goes after it, so further typing continues in the field.
				if (e.stateMask == 0 && e.keyCode >= 'a' && e.keyCode <= 'z') {
					GridData data = (GridData) compositeSearch.getLayoutData();
					data.exclude = false;
					compositeSearch.setVisible(true);
					composite.layout(false);
					searchText.setText("" + (char) e.keyCode); //$NON-NLS-1$
					searchText.setSelection(1);
					searchText.setFocus();
				}
				// Ctrl+F opens the row with the previous text selected, so typing replaces it.
				if (e.stateMask == SWT.CTRL && e.keyCode == 'f') {
					GridData data = (GridData) compositeSearch.getLayoutData();
					data.exclude = false;
					compositeSearch.setVisible(true);
					composite.layout(false);
					searchText.selectAll();
					searchText.setFocus();
				}
			}
		});

		// Find next action
		buttonNext.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				findNext(searchText.getText(), isMatchCase(), isMatchWhole(), isMatchRegular());
			}
		});

		// Find previous action
		buttonPrev.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				findPrevious(searchText.getText(), isMatchCase(), isMatchWhole(), isMatchRegular());
			}
		});

		// Add search options
		if (hasExtendedSearchControls) {

			// Match case option
			buttonMatchCase = new Button(compositeSearch, SWT.CHECK);
			buttonMatchCase.setText(MessageConstants.BUTTON_MATCH_CASE);

			// Match whole word option
			buttonMatchWhole = new Button(compositeSearch, SWT.CHECK);
			buttonMatchWhole.setText(MessageConstants.BUTTON_WHOLE_WORD);

			// Use regular expressions option
			buttonMatchRegular = new Button(compositeSearch, SWT.CHECK);
			buttonMatchRegular.setText(MessageConstants.BUTTON_REGEXP);

			// Match case handling
			buttonMatchCase.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean success = find(searchText.getText(), isMatchCase(), isMatchWhole(), isMatchRegular());
					if (success) {
						searchText.setBackground(background);
					} else {
						searchText.setBackground(ColorManager.LIGHT_RED);
					}
				}
			});

			// Match whole word handling
			buttonMatchWhole.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean success = find(searchText.getText(), isMatchCase(), isMatchWhole(), isMatchRegular());
					if (success) {
						searchText.setBackground(background);
					} else {
						searchText.setBackground(ColorManager.LIGHT_RED);
					}
				}
			});

			// Regular expressions handling
			buttonMatchRegular.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// Check if we disable match whole word
					if (isMatchRegular()) {
						buttonMatchWhole.setSelection(false);
						buttonMatchWhole.setEnabled(false);
					} else {
						buttonMatchWhole.setEnabled(true);
					}
					boolean success = find(searchText.getText(), isMatchCase(), isMatchWhole(), isMatchRegular());
					if (success) {
						searchText.setBackground(background);
					} else {
						searchText.setBackground(ColorManager.LIGHT_RED);
					}
				}
			});
		}

	}

	private boolean isMatchCase() {
		// Without the checkbox, case-sensitive matching is off.
		return buttonMatchCase == null ? false : buttonMatchCase.getSelection();
	}

	private boolean isMatchWhole() {
		return buttonMatchWhole == null ? false : buttonMatchWhole.getSelection();
	}

	private boolean isMatchRegular() {
		return buttonMatchRegular == null ? false : buttonMatchRegular.getSelection();
	}

	public boolean find(String pattern, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
		// find starts at the selection start, so the current match can match again. findNext
		// starts one character later and so skips it, and findPrevious searches backward from one
		// before it. With "foo" selected at 10..13, findNext starts at 11.
		return findNext(pattern, text.getSelection().x, true, caseSensitive, wholeWord, regExSearch);
	}

	public boolean findNext(String pattern, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
		return findNext(pattern, text.getSelection().x + 1, true, caseSensitive, wholeWord, regExSearch);
	}

	public boolean findPrevious(String pattern, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
		return findNext(pattern, text.getSelection().x - 1, false, caseSensitive, wholeWord, regExSearch);
	}

	private boolean findNext(String pattern, int offset, boolean forward, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {

		// Check if we have a viewer
		if (viewer == null || viewer.getDocument() == null || viewer.getFindReplaceTarget() == null) {
			return false;
		}

		// Check if we have an empty pattern
		if (pattern.isEmpty()) {
			// An empty pattern collapses the selection to offset and reports success, so the field
			// is not marked red.
			text.setSelection(offset, offset);
			return true;
		}

		// Perform search
		IFindReplaceTargetExtension3 findReplaceTarget = (IFindReplaceTargetExtension3) viewer.getFindReplaceTarget();
		int index = findAndSelect(findReplaceTarget, offset, pattern, forward, caseSensitive, wholeWord, regExSearch);

		// If not found, perform find wrapped
		if (index == -1) {
			// Wraps once: forward restarts at 0, backward at the last character (offset 49 for a
			// 50-character text). There is only one retry, so a miss cannot loop.
			offset = forward ? 0 : text.getText().length() - 1;
			index = findAndSelect(findReplaceTarget, offset, pattern, forward, caseSensitive, wholeWord, regExSearch);
		}
		// A -2 from a failed search skips the wrap, because the wrap tests only -1, and it counts
		// as not found.
		return index >= 0;
	}

	private int findAndSelect(IFindReplaceTargetExtension3 target, int offset, String pattern, boolean forward, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
		try {
			return target.findAndSelect(offset, pattern, forward, caseSensitive, wholeWord, regExSearch);
		} catch (Exception e) {
			ClientComposite.handleException(e, false);

			// -2 keeps a failure distinct from an ordinary miss (-1).
			return -2;
		}
	}

	public Control getControl() {
		return composite;
	}

	public void setText(String newText) {
		// Each call replaces the whole document. It needs createContent to have created the
		// viewer.
		viewer.setDocument(new Document(newText));
	}

	public StyledText getTextWidget() {
		return text;
	}

	public void showSearchBox() {
		// Uses the same steps as Ctrl+F, so any earlier text is selected for replacement.
		GridData data = (GridData) compositeSearch.getLayoutData();
		data.exclude = false;
		compositeSearch.setVisible(true);
		composite.layout(false);
		searchText.selectAll();
		searchText.setFocus();
	}
}
