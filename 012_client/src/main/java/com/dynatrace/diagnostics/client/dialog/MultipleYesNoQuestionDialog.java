/*
 * Asks a series of yes/no questions one after another in a single dialog, replacing the message
 * text after each answer. Each Yes records the current question's index, and Yes to All records
 * the current and every remaining index. When the last question is answered the dialog closes with
 * OK, and Cancel ends it early. The caller reads the recorded indices after open() returns.
 */
package com.dynatrace.diagnostics.client.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MultipleYesNoQuestionDialog extends IconAndMessageDialog {

	/**
	 * True when there is more than one question. Controls whether Yes to All and Cancel are shown.
	 */
	private boolean requiresMultipleConfirmations;
	private String title;
	private boolean isWarning;
	private String[] questions;
	/**
	 * Holds indices in ascending order, because they are only added as currentQuestionNr moves
	 * forward.
	 */
	private List<Integer> confirmedQuestionIndices;
	/**
	 * Index of the question being shown. It starts at 0 and passes questions.length once all
	 * questions are answered.
	 */
	private int currentQuestionNr;
	private Control messageArea;

	/**
	 * 
	 * @param parentShell
	 * @param title
	 * @param questions
	 *            must be at least of size 1
	 */
	public MultipleYesNoQuestionDialog(Shell parentShell, String title, String[] questions, boolean isWarning) {
		super(parentShell);
		// An empty array is rejected because the first question becomes the initial message right
		// away.
		if (questions.length == 0) {
			throw new IllegalArgumentException();
		}
		this.title = title;
		this.questions = questions;
		this.isWarning = isWarning;
		this.requiresMultipleConfirmations = questions.length > 1;
		this.confirmedQuestionIndices = new ArrayList<Integer>(questions.length);
		// message is the inherited field that createMessageArea turns into messageLabel.
		this.message = questions[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.IconAndMessageDialog#createDialogAndButtonArea
	 * (org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createDialogAndButtonArea(Composite parent) {
		// Replaces the superclass layout step so the button bar can be laid out differently below.
		this.dialogArea = createDialogArea(parent);
		this.buttonBar = createButtonBar(parent);
		// The bar spans both columns of the parent and is centred under the icon and the message.
		GridData buttonBarData = new GridData(GridData.CENTER, GridData.CENTER, true, false);
		buttonBarData.horizontalSpan = 2;
		buttonBar.setLayoutData(buttonBarData);

		applyDialogFont(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(content, SWT.NONE);
		// Two columns, one for the icon and one for the message, both created by
		// createMessageArea.
		composite.setLayout(new GridLayout(2, false));

		this.messageArea = createMessageArea(composite);
		GridData gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gridData.horizontalIndent = 10;
		messageArea.setLayoutData(gridData);

		return content;
	}

	@Override
	public void create() {
		super.create();
		Shell shell = getShell();
		shell.setText(title);
	}

	/*
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org
	 * .eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// yes button
		createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);

		// "Yes to All" button, only if necessary
		if (requiresMultipleConfirmations) {
			// Yes to All and Cancel only make sense when further questions follow, so a single
			// question gets just Yes and No.
			createButton(parent, IDialogConstants.YES_TO_ALL_ID, IDialogConstants.YES_TO_ALL_LABEL, false);
		}

		// no button is always there
		createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);

		// cancel only if necessary
		if (requiresMultipleConfirmations) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.YES_ID == buttonId) {
			// No adds nothing here but still falls through to advance to the next question.
			confirmedQuestionIndices.add(currentQuestionNr);
		} else if (IDialogConstants.YES_TO_ALL_ID == buttonId) {
			// confirm all remaining questions by confirming by yes.
			// we also have to confirm the current question
			while (currentQuestionNr < questions.length) {
				// For example, with 3 questions and Yes to All on question 1, indices 1 and 2 are
				// added and the counter reaches 3. The extra increment below makes it 4, which
				// still ends the dialog with OK.
				confirmedQuestionIndices.add(currentQuestionNr);
				currentQuestionNr++;
			}
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			// Ends without asking the rest. Indices confirmed earlier stay in the list, so callers
			// must check the return code.
			setReturnCode(IDialogConstants.CANCEL_ID);
			close();
			return;
		}
		currentQuestionNr++;
		// The dialog returns OK once every question is answered, even if every answer was No.
		if (currentQuestionNr >= questions.length) {
			// questions finished
			setReturnCode(OK);
			close();
		} else {
			updateMessage(questions[currentQuestionNr]);
		}
	}

	private void updateMessage(String newMessage) {
		this.message = newMessage;
		// The label is updated directly, so the same dialog shows the next question without being
		// rebuilt.
		messageLabel.setText(newMessage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.IconAndMessageDialog#getImage()
	 */
	protected Image getImage() {
		// Chooses between the warning icon and the question icon using the flag passed to the
		// constructor.
		if (isWarning) {
			return getWarningImage();
		}
		return getQuestionImage();
	}

	public Integer[] getConfirmedQuestionIdices() {
		// Returns the indices of the confirmed questions in answer order. The array is empty if
		// nothing was confirmed.
		return confirmedQuestionIndices.toArray(new Integer[confirmedQuestionIndices.size()]);
	}

}
