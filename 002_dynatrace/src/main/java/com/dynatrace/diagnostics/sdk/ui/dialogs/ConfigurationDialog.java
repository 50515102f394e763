package com.dynatrace.diagnostics.sdk.ui.dialogs;

import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the configuration dialogs: a title area (title text and image), the content that the
 * subclass builds ({@link #initContent(Composite)}), a context help area below it that explains
 * the control with the focus, and OK/Cancel. Subclasses check their input in
 * {@link #validateAllComponents()} and report it with {@link #setValidInput(String)}; OK is only
 * enabled while the input is valid.
 */
public abstract class ConfigurationDialog extends TitleAreaDialog {

	private static final Point DEFAULT_SIZE = new Point(640, 520);

	private final ContextHelpAreaComponent contextHelpAreaComponent = new ContextHelpAreaComponent();

	protected ConfigurationDialog(Shell parentShell) {
		this(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
	}

	protected ConfigurationDialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | style);
	}

	/** Builds the content of the dialog into the given composite. */
	protected abstract void initContent(Composite parent);

	/** The title shown in the title area and the window. */
	protected abstract String getTitleText();

	/** Checks the input of all controls and reports it with {@link #setValidInput(String)}. */
	public abstract void validateAllComponents();

	/** The image of the title area, <code>null</code> for none. */
	protected Image getTitleImage() {
		return null;
	}

	/** The size the dialog opens with. */
	protected Point getDefaultShellSize() {
		return DEFAULT_SIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		configureShellStyle(newShell);
	}

	/** Sets up the shell (its text is the title text). */
	protected void configureShellStyle(Shell shell) {
		String title = getTitleText();
		shell.setText(title == null ? "" : title); //$NON-NLS-1$
	}

	@Override
	protected Point getInitialSize() {
		return getDefaultShellSize();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		String title = getTitleText();
		if (title != null) {
			setTitle(title);
		}
		Image image = getTitleImage();
		if (image != null) {
			setTitleImage(image);
		}
		initContent(content);
		contextHelpAreaComponent.addToUI(area);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), true);
		createButton(parent, IDialogConstants.CANCEL_ID, getCancelButtonLabel(), false);
		validateAllComponents();
	}

	protected String getOkButtonLabel() {
		return IDialogConstants.OK_LABEL;
	}

	protected String getCancelButtonLabel() {
		return IDialogConstants.CANCEL_LABEL;
	}

	public ContextHelpAreaComponent getContextHelpAreaComponent() {
		return contextHelpAreaComponent;
	}

	/** Shows the given text in the context help area. */
	public void setHintBoxText(String text) {
		contextHelpAreaComponent.setText(text);
	}

	/**
	 * Reports the result of a validation: <code>null</code> for valid input, else the message that
	 * tells what is wrong. OK is enabled only for valid input.
	 */
	public void setValidInput(String errorMessage) {
		setErrorMessage(errorMessage);
		enableOkButton(errorMessage == null);
	}

	/** Enables or disables OK without changing the messages shown. */
	public void setOkButtonEnabledStateQuietly(boolean enabled) {
		enableOkButton(enabled);
	}

	public void enableOkButton(boolean enabled) {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null && !ok.isDisposed()) {
			ok.setEnabled(enabled);
		}
	}

	/** Validates the input again, which updates the buttons. */
	public void validateButtons() {
		validateAllComponents();
	}
}
