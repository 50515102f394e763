/*
 * Shows a modal dialog in which the user picks a transaction name from a read-only combo and may
 * type a group pattern. It works either for a new TransactionPattern or for an existing one. The
 * constructor that is used decides editMode, and initContent builds the widgets and preloads them
 * from the given pattern. okPressed either builds a new pattern or overwrites the fields of the
 * given one. getPattern returns the result only after OK was pressed.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.transaction;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.TextPatternComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TransactionPatternDialog extends ConfigurationDialog {
	private static final int TRANSACTION_NAME_COMBO_VISIBLE_ITEMS = 5;
	private static final Point DEFAULT_SIZE = new Point(400, 320);
	private Collection<String> selectableTransactionNames;
	private TextPatternComponent groupingPatternComponent;
	private ComboComponent<String> transactionNameCombo;
	private boolean editMode;
	/**
	 * Needed because in edit mode pattern is already set before the dialog opens, so only this
	 * flag tells OK apart from cancel; getPattern returns null after a cancel.
	 */
	private boolean okPressed;
	private TransactionPattern pattern;

	public TransactionPatternDialog(Shell parentShell, Collection<String> transactionNames, TransactionPattern patternToEdit) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		// Copies the names into a sorted set and adds the edited pattern's own name if it is
		// missing. This keeps the current name selectable even when the list passed in is empty.
		// patternToEdit must not be null.
		this.selectableTransactionNames = new TreeSet<String>(transactionNames);
		if (!this.selectableTransactionNames.contains(patternToEdit.getTransactionName())) {
			this.selectableTransactionNames.add(patternToEdit.getTransactionName());
		}
		this.pattern = patternToEdit;
		editMode = true;
	}

	public TransactionPatternDialog(Shell parentShell, Collection<String> transactionNames) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		// New mode keeps the caller's collection as passed; initContent sorts it into a fresh set
		// anyway.
		this.selectableTransactionNames = transactionNames;
		editMode = false;
	}

	@Override
	protected final Point getDefaultShellSize() {
		return DEFAULT_SIZE;
	}

	@Override
	protected final String getTitleText() {
		return "Business Transaction Filter";
	}

	@Override
	protected final Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}

	@Override
	protected void initContent(Composite parent) {
		ContextHelpAreaComponent contextHelpAreaComponent = getContextHelpAreaComponent();

		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setText("Business Transaction");

		Label transactionNameLabel = new Label(group, SWT.NONE);
		transactionNameLabel.setText("Name: ");
		transactionNameCombo = new ComboComponent<String>(group, SWT.READ_ONLY, false);
		transactionNameCombo.setVisibleItemCount(TRANSACTION_NAME_COMBO_VISIBLE_ITEMS);
		// Names appear in natural String order, each used as both the label and the value.
		SortedSet<String> sortedTransactionNames = new TreeSet<String>(selectableTransactionNames);
		for (String name : sortedTransactionNames) {
			transactionNameCombo.addItem(name, name);
		}
		transactionNameCombo.applyItemSet();
		transactionNameCombo.getComboComponent().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		transactionNameCombo.getComboComponent().addFocusListener(
				contextHelpAreaComponent.getInstanceOfContextHelpListener("Please select a Business Transaction name to filter for."));

		Label transactionGroupingLabel = new Label(group, SWT.NONE);
		transactionGroupingLabel.setText("Group: ");
		groupingPatternComponent = new TextPatternComponent(group);
		groupingPatternComponent.getControl().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		groupingPatternComponent.getTextControl().addFocusListener(
				contextHelpAreaComponent
						.getInstanceOfContextHelpListener("Specify a case-sensitive pattern for the Business Transaction's group values. "
								+ "An empty text matches with all values."));

		if (editMode) {
			setTitle("Edit Pattern");
		} else {
			setTitle("New Pattern");
		}
		setMessage("Define a pattern for Business Transactions.");

		// Only set in edit mode, where the existing name and group are preselected.
		if (pattern != null) {
			transactionNameCombo.setDefaultSelection(pattern.getTransactionName());
			transactionNameCombo.applyItemSet();
			TextPattern groupingPattern = pattern.getGroupPattern();
			if (groupingPattern != null) {
				groupingPatternComponent.update(groupingPattern);
			}
		}
	}

	@Override
	public void validateAllComponents() {
		// OK needs a non-empty combo with a selection, so a new dialog opened with no names can
		// never be confirmed.
		enableOkButton(transactionNameCombo.getItemCount() > 0 && transactionNameCombo.getSelection() != null);
	}

	@Override
	protected void okPressed() {
		okPressed = true;
		String transactionName = transactionNameCombo.getSelection();
		TextPattern groupPattern = groupingPatternComponent.getTextPattern();
		// Empty group text is stored as no group pattern (null), which the help text describes as
		// matching all values.
		if (groupPattern.getText().length() == 0) {
			groupPattern = null;
		}
		if (pattern == null) {
			if (groupPattern != null) {
				pattern = new TransactionPattern(transactionName);
				pattern.setGroupPattern(groupPattern);
			} else {
				pattern = new TransactionPattern(transactionName);
			}
		} else {
			// Edit mode changes the caller's object in place. The editor relies on this and only
			// refreshes its tree afterwards.
			pattern.setTransactionName(transactionName);
			if (groupPattern != null) {
				pattern.setGroupPattern(groupPattern);
			} else {
				pattern.setGroupPattern(null);
			}
		}
		// The base handling runs last, after the pattern is fully updated.
		super.okPressed();
	}

	public TransactionPattern getPattern() {
		if (okPressed) {
			return pattern;
		}
		return null;
	}
}
