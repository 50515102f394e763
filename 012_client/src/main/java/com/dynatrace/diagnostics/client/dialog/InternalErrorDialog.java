package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.Client;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The InternalErrorDialog is an enhanced ErrorDialog which offers the following
 * issues:
 * <ul>
 * <li>either the default buttons or Retry and Abort buttons instead of OK</li>
 * <li>a details list with the stack traces of the throwable and its causes, which can be copied to the clipboard</li>
 * </ul>
 */
class InternalErrorDialog extends ErrorDialog
{

	/**
	 * Defines the icons and the buttons that will be shown in the dialog
	 * This type of dialog shows at the moment only the OK button
	 */
	public static final int INPUT_OK = 10;

	/**
	 * Defines the icons and the buttons that will be shown in the dialog
	 * This type of dialog shows at the moment the Retry and Abort button
	 */
	public static final int INPUT_RETRY_AND_ABORT = 11;

	private int response;

	/**
	 * the pressed button
	 */
	private int pressedButton;

	private IStatus status;

	/**
	 * Standard constructor:
	 * @param response response type (INPUT_OK or INPUT_RETRY_AND_ABORT)
	 * @param title dialog title
	 * @param message dialog message
	 * @param status status to show
	 */
	private InternalErrorDialog(int response, String title,
	                            String message, IStatus status)
	{

		// The mask includes every severity, so the status is displayed whatever its severity.
		super(Client.getShell(), title, message, status, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
		this.response = response;
		this.status = status;
	}

	/**
	 * Returns a new instance of <code>InternalErrorDialog</code>
	 * @param severity severity of the status
	 * @param response response type (INPUT_OK or INPUT_RETRY_AND_ABORT)
	 * @param title Dialog Title
	 * @param message Dialog Message
	 * @param throwable the <code>Throwable</code> to show in the list
	 * @return new <code>InternalErrorDialog</code>.
	 */
	public static InternalErrorDialog getInstance(int severity, int response, String title,
	                                              String message, Throwable throwable)
	{
		// The status message is the numbered chain of messages. For example, an exception with
		// message "a" whose cause has no message and class X gives "[1] a\n[2] X\n".
		IStatus status = new Status(severity, "com.dynatrace.diagnostics.client", 0, getMessageTrace(throwable), throwable);
		return new InternalErrorDialog(response, title, message, status);
	}

	/**
	 * Creates custom buttons in the button bar of this dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{

		// A response other than the two constants creates no buttons at all.
		if(response == INPUT_OK)
		{
			super.createButtonsForButtonBar(parent);
		}
		else if(response == INPUT_RETRY_AND_ABORT)
		{
			// Retry and Abort are added before the superclass adds OK; createDialogAndButtonArea
			// removes OK afterwards.
			createButton(parent, IDialogConstants.RETRY_ID,
					IDialogConstants.RETRY_LABEL, true);
			createButton(parent, IDialogConstants.ABORT_ID,
					IDialogConstants.ABORT_LABEL, true);
			super.createButtonsForButtonBar(parent);
		}
	}

	/**
	 * Creates the custom dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{

		Composite container = (Composite) super.createDialogArea(parent);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		container.setLayoutData(gridData);
		return container;
	}

	/**
	 * SWT Override
	 */
	@Override
	protected void createDialogAndButtonArea(Composite parent)
	{

		super.createDialogAndButtonArea(parent);

		if(response == INPUT_RETRY_AND_ABORT)
		{
			// This must run after the superclass has built the button bar, otherwise there is no
			// OK button to remove.
			setOkButtonInvisibleRudely();
		}
	}

	/**
	 * Removes the OK button created by the super class from the button area
	 */
	private void setOkButtonInvisibleRudely()
	{

		Composite buttonArea = (Composite) buttonBar;
		// The button area is fixed at three columns.
		GridLayout gl = new GridLayout(3, false);
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 7;
		buttonArea.setLayout(gl);

		for(Control control : buttonArea.getChildren())
		{
			if(control instanceof Button)
			{
				Button button = (Button) control;
				// The OK button is found by its label text, not by its id.
				if(button.getText().equals(IDialogConstants.OK_LABEL))
				{
					button.dispose();
				}
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId)
	{

		super.buttonPressed(buttonId);
		// The id is recorded only after the superclass has handled the press, for example details
		// toggling or OK.
		pressedButton = buttonId;

		switch(pressedButton)
		{
			case IDialogConstants.ABORT_ID:
				abortPressed();
				break;

			case IDialogConstants.RETRY_ID:
				retryPressed();
				break;

			default:
				break;
		}
	}

	private void abortPressed()
	{
		// The return code is the button id, so callers can tell Retry from Abort.
		setReturnCode(IDialogConstants.ABORT_ID);
		close();
	}

	private void retryPressed()
	{

		setReturnCode(IDialogConstants.RETRY_ID);
		close();
	}

	@Override
	protected boolean shouldShowDetailsButton()
	{
		return true;
	}

	@Override
	protected List createDropDownList(Composite parent)
	{
		List detailList = super.createDropDownList(parent);
		Menu menu = new Menu (detailList);
		MenuItem copyAllItem = new MenuItem (menu, SWT.NONE);
		copyAllItem.setText("copy all");
		detailList.setMenu(menu);

		copyAllItem.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				copyStackToClipboard();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				copyStackToClipboard();
			}

		});

		Throwable ite = status.getException();
		// the list is recreated each time the details are shown
		detailListContent.setLength(0);
		// The buffer is reset just before this, so the copied text matches only the currently
		// shown list.
		fillDetailList(detailList, ite);
		return detailList;
	}

	/**
	 * content of the details list (stack trace etc.)
	 */
	private StringBuilder detailListContent = new StringBuilder();

	/**
	 * Recursive method which fills the details list (detailList => details-button)
	 *
	 * @param detailList the list with exception stack traces
	 * @param ite        the internal error
	 */
	private void fillDetailList(List detailList, Throwable ite)
	{

		if (ite != null) {
			detailList.add(ite.toString());
			// The list and the buffer are filled line by line in parallel, so the clipboard text
			// equals the visible lines.
			detailListContent.append(ite.toString() + '\n');

			StackTraceElement[] stackTrace = ite.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
			{
				detailList.add("    at " + stackTrace[i]);
				detailListContent.append("    at " + stackTrace[i] + '\n');
			}

			// Follows the cause chain until getCause returns null.
			fillDetailList(detailList, ite.getCause());
		}
	}

	private void copyStackToClipboard() {
		// Copies all detail lines, not just the selected ones.
		Client.getClipboard().setContents(new Object[] { detailListContent.toString() }, new Transfer[] { TextTransfer.getInstance() });
	}

	private static String getMessageTrace(Throwable throwable) {
		String message = null;
		StringBuilder messages = new StringBuilder("");
		int i = 1;
		while (throwable != null) {
			message = throwable.getMessage();
			// An exception without a message is represented by its class name.
			if (message == null) {
				message = throwable.getClass().getName();
			}
			messages.append("[" + i + "] " + message + '\n');
			throwable = throwable.getCause();
			i++;
		}
		return messages.toString();
	}
}
