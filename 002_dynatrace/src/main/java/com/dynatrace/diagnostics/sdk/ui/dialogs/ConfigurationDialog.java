/*
 * Base for title-area configuration dialogs. createContents sets the title, shell text and image,
 * restores the saved window size and shows optional header texts. createDialogArea nests the
 * subclass content built by initContent beside a context-help area and installs a help listener.
 * The button bar puts a status label before OK, Cancel and, when enableApply supplied a runnable,
 * Apply. setValidInput records the current validation error, enableOkButton keeps OK disabled
 * while one is recorded and Apply follows OK; plain messages are kept as the default message and
 * held back while a warning or error is flagged.
 */
package com.dynatrace.diagnostics.sdk.ui.dialogs;

import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * The configuration dialog serves as the base class from which all specific "Configuration"-category dialogs are derived.
 */
public abstract class ConfigurationDialog extends TitleAreaDialog implements MessageHandlerInterface {

	/**
	 * Lower bounds for the restored shell size in configureShellStyle, so a stored width or height
	 * that is too small still gives a usable window.
	 */
	protected static final int MIN_WIDTH = 100;
	
	protected static final int MIN_HEIGHT = 50;
	
	/**
	 * Button id used for Apply in createButton and matched in buttonPressed, which routes it to
	 * applyPressed instead of the superclass.
	 */
	private int APPLY_ID = 22;
	
	private Label statusLine;
	
	protected Button okButton = null;
	
	protected Button cancelButton = null;
	
	protected Button applyButton = null;
	
	/**
	 * Last validation error passed to setValidInput; while it is non-null, enableOkButton keeps OK
	 * disabled whatever its argument.
	 */
	private String currentErrorMessage = null;
	
	/**
	 * Text of the last message set with type NONE, brought back by restoreDefaultMessage when an
	 * info or warning is cleared.
	 */
	private String defaultMessage;
	
	/**
	 * Action run by Apply; a non-null value is what makes supportsApply true, so it must be set
	 * before the button bar is built for Apply to appear.
	 */
	private Runnable applyRunnable;

	protected ContextHelpAreaComponent contextHelp = null;
	
	/**
	 * Set by handleWarningMessage; while true, setMessage stores plain messages as the default
	 * without displaying them, so the warning stays visible.
	 */
	private boolean isShowingWarning;
	
	/**
	 * Set when handleErrorMessage receives a non-null message; like isShowingWarning, it stops
	 * plain messages from being displayed.
	 */
	private boolean isShowingError;

	/** The image of the title area; null for none. */
	protected Image getTitleImage() {
		return null;
	}
	
	protected abstract String getTitleText();
	
	/** The size the dialog opens with the first time; null keeps the size the layout gives. */
	protected Point getDefaultShellSize() {
		return null;
	}
	
	protected abstract void initContent(Composite parent);

	public abstract void validateAllComponents();
	
	protected ConfigurationDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public ConfigurationDialog(Shell parentShell, int style) {
		super(parentShell);
		
		// Adds the caller's style bits and the maximize trim to the default shell style; the
		// one-argument constructor keeps the default style unchanged.
		setShellStyle(getShellStyle() | style | SWT.MAX);
	}
	
	/**
	 * Restores the size per dialog class: the subclass default is only registered as the
	 * preference default, so a size saved by close wins. Example: default 600x550 and a saved
	 * width of 40 give width max(100, 40) = 100 and, with no saved height, height 550. Without a
	 * default size the method returns at once and any saved size is ignored.
	 */
	protected void configureShellStyle(Shell shell) {
		Point defaultShellSize = getDefaultShellSize();
		
		if (defaultShellSize == null) {
			return;
		}
		
		ClientUtils.getPreferenceStore().setDefault(getClass().getName() + ".window.width", defaultShellSize.x);
		ClientUtils.getPreferenceStore().setDefault(getClass().getName() + ".window.height", defaultShellSize.y);

		int width = Math.max(MIN_WIDTH, ClientUtils.getPreferenceStore().getInt(getClass().getName() + ".window.width"));
		int height = Math.max(MIN_HEIGHT, ClientUtils.getPreferenceStore().getInt(getClass().getName() + ".window.height"));

		shell.setSize(width, height);
	}

	@Override
	@SuppressWarnings("synthetic-access")
	protected final Control createContents(Composite parent) {
		// The superclass builds the title area, dialog area and button bar, so the shell and
		// widgets exist for the steps below.
		Composite contents = (Composite) super.createContents(parent);
		
		setTitleImage(getTitleImage());
		getShell().setText(getTitleText());
		Image shellImage = getShellImage();
		if(shellImage != null){
			getShell().setImage(getShellImage());
		}
		
		configureShellStyle(getShell());
		
		// Header title and message are set only when a subclass supplies them; setMessage here
		// goes through this class's override, so the initial message also becomes the default
		// message.
		String headerText = getHeaderText();
		if (headerText != null) {
			setTitle(headerText);
		}
		
		String headerMessage = getInitialHeaderMessage();
		if (headerMessage != null) {
			setMessage(headerMessage);
		}
		
		return contents;
	}
	
	protected String getHeaderText() {
		return null;
	}
	
	protected String getInitialHeaderMessage() {
		return null;
	}
	
	protected Image getShellImage(){
		return null;
	}
	
	/**
	 * Return the class of {@code this} as the default use case to generate the manual identifier.
	 */
	private Class<?> getBaseHelpId() {
		return getClass();
	}
	
	@SuppressWarnings("synthetic-access")
	protected void handleHelpRequested() {
		ClientUtils.getHumanInterface().showManual(getBaseHelpId());
	}
	
	@Override
	protected final Control createDialogArea(Composite parent) {
		parent.addHelpListener(new HelpListener() {
			/**
			 {@inheritDoc}
			 */
			@Override
			public void helpRequested(HelpEvent e) {
				handleHelpRequested();
			}
		});
		
		Composite dialogComposite = (Composite) super.createDialogArea(parent);

		// The subclass hook may return another composite; inside it one composite holds the
		// content composite followed by the context-help area, and initContent fills only the
		// inner content composite.
		Composite contentParent = createDialogContent(dialogComposite);
		Composite contentAndHint = UiUtils.createComposite(contentParent, 0, 1, 4, 0, 4, 0, GridData.FILL_BOTH);
		Composite dialogContent = UiUtils.createComposite(contentAndHint, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		
		// contextHelp exists before initContent runs, so subclasses can write hint text while
		// building their content.
		contextHelp = new ContextHelpAreaComponent();
		contextHelp.addToUI(contentAndHint);

		initContent(dialogContent);
		
		return dialogComposite;
	}
	
	/** 
	 * This methods can be overwritten to organize the different composites from the extended dialog in a layout instead of the standard hierarchical model provided by the super class
	 * @param parent the dialogs composite
	 * @return a composite representing the whole dialog
	 */
	protected Composite createDialogContent(Composite parent) {
		return parent;
	}
	
	public void setHintBoxText(final String text) {

		contextHelp.setText(text);
	}
	
	public ContextHelpAreaComponent getContextHelpAreaComponent() {
		return contextHelp;
	}
	
	/**
	 * Builds a grouped check box for using the all-agents settings and returns it; the caller
	 * attaches listeners and reads its state.
	 */
	public Button createUseDefaultOptionArea(Composite parent) {
		Button useDefaultTierConfigButton;
		Composite composite = null;
		Group group = null;
		GridLayout layout = null;
		
		composite = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		group = new Group(composite, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout(1, false);
		layout.marginHeight = 4;
		layout.marginWidth = 12;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// use default configuration for all servers
		useDefaultTierConfigButton = UiUtils.createCheckButton(group, "Use All Agents Settings");
		
		return useDefaultTierConfigButton;
	}
	
	/**
	 * Check the component for valid values.
	 * 
	 * @param component
	 *            the component to check
	 * @return false, if the component has some invalid data
	 */
	@SuppressWarnings("synthetic-access")
	protected boolean isComponentValid(ConfigurationComponent component) {

		// A null component counts as invalid with a generic message. Any error goes through
		// setValidInput, which shows it and disables OK; a valid result clears nothing, so the
		// caller must call setValidInput(null) once every component passes.
		String errorMessage = null;
		if (component != null) {
			errorMessage = component.validate();
		} else {
			errorMessage = "An internal Error occurred while running";
		}

		if (errorMessage != null) {
			setValidInput(errorMessage);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Help is always reported as available.
	 */
	public final boolean isHelpAvailable() {
		return true;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		
		// Two-column wrapper: the stretching status label first, the standard button bar second.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	
		statusLine = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalIndent = 10;
		statusLine.setLayoutData(gridData);
		
		// The superclass bar is created inside the wrapper, then its layout data is switched to
		// right-aligned at natural width so the status label takes the free space.
		Control buttonSection = super.createButtonBar(composite);
		// whatever was set as hAlign, take out fill and grab
		((GridData)buttonSection.getLayoutData()).horizontalAlignment = SWT.END;
		((GridData)buttonSection.getLayoutData()).grabExcessHorizontalSpace = false;
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is created first because Apply's state below is derived from OK's enabled state;
		// enableOkButton already folds in any recorded error.
		okButton = createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), isOkDefaultButton());
		enableOkButton(isOkButtonInitialEnabled());
		
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, getCancelButtonLabel(), false);

		// Apply is created only if enableApply was called with a runnable before the button bar
		// was built.
		if (supportsApply()) {
			applyButton = createButton(parent, APPLY_ID, "Apply", false);
			applyButton.setEnabled(isApplyButtonEnabled() && okButton.isEnabled());
		}
	}
	
	protected boolean isOkButtonInitialEnabled() {
		return true;
	}
	
	protected boolean isOkDefaultButton() {
		return true;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Apply is handled here and leaves the dialog open; OK and Cancel go to the superclass,
		// which closes it.
		if (APPLY_ID == buttonId) {
			applyPressed();
		}else {
			super.buttonPressed(buttonId);
		}
	}
	
	public void enableApply(Runnable applyRunnable) {
		this.applyRunnable = applyRunnable;
	}

	/**
	 * Call order around the apply runnable: applyStart, then applyEndSuccess or applyEndWithError;
	 * both end paths run validateAllComponents, whose implementation decides OK's state again.
	 */
	@SuppressWarnings("synthetic-access")
	public void applyStart() {
		enableOkButton(false); // disable OK while applying
		clearStatusLineMessage();
	}
	
	@SuppressWarnings("synthetic-access")
	protected String getApplyTargetString() {
		return null;
	}

	@SuppressWarnings("synthetic-access")
	public void applyEndSuccess() {
		String applyTargetString = getApplyTargetString();
		if (applyTargetString != null) {
			// The status line is written only when a subclass names the apply target.
			setStatusLineMessage(TextUtils.merge("Changes applied successfully for {0}", new Object[] { applyTargetString }));
		}
		
		applyEnd();
	}

	protected void applyEnd() {
		validateAllComponents();
	}

	@SuppressWarnings("synthetic-access")
	public void applyEndWithError(Throwable throwable) {
		String applyTargetString = getApplyTargetString();
		// The warning is shown only while the shell still exists and is not disposed.
		if (applyTargetString != null && getShell() != null && !getShell().isDisposed()) {
			String message = TextUtils.merge("Failed to apply changes of {0}. See log files for details and try again.", new Object[] { applyTargetString });
			ClientUtils.getHumanInterface().showWarning(message, getShell());
		}

		applyEnd();
	}

	/**
	 * Reached only through the Apply button, which exists only when applyRunnable is non-null.
	 */
	protected void applyPressed() {
		applyRunnable.run();
	}
	
	/**
	 * Subclasses may narrow this; Apply is enabled only when this and OK's enabled state are both
	 * true.
	 */
	protected boolean isApplyButtonEnabled() {
		return supportsApply();
	}
	
	private boolean supportsApply() {
		return (applyRunnable != null);
	}
	
	protected String getOkButtonLabel() {
		return "Ok";
	}
	
	protected String getCancelButtonLabel() {
		return "Cancel";
	}
	
	public void enableOkButton(boolean enabled) {
		// The dialog area, whose components call this, is built before the buttons;
		// createButtonsForButtonBar then sets OK's first state.
		if (okButton == null) {
			return;
		}
		// A recorded error overrides enabled=true: enableOkButton(true) with an error pending
		// leaves OK disabled, and Apply follows OK.
		okButton.setEnabled(enabled && currentErrorMessage == null);
				
		if (applyButton != null) {
			applyButton.setEnabled(isApplyButtonEnabled() && okButton.isEnabled());
		}
	}
	
	/**
	 * Records and shows the error, null clearing it, then requests OK enabled, which
	 * enableOkButton turns into disabled while an error is recorded. Before the buttons exist only
	 * the error is stored, and createButtonsForButtonBar applies it when it creates OK.
	 */
	public final void setValidInput(String errorMessage) {
		currentErrorMessage = errorMessage;
		setErrorMessage(currentErrorMessage);
		
		if (okButton == null || okButton.isDisposed()) {
			return;
		}
		enableOkButton(true);
	}
	
	public boolean isShowingErrorMessage(){
		return currentErrorMessage != null;
	}
	
	public void setInfoMessage(String message){
		setMessage(message, IMessageProvider.INFORMATION);
	}
	
	public void setWarningMessage(String message){
		setMessage(message, IMessageProvider.WARNING);
	}
	
	/**
	 * Override the TitleAreaDialog method to store the dialog size on close
	 * 
	 * @see TitleAreaDialog#close()
	 */
	@Override
	public boolean close() {
		// save the shell window parameters into the preference store
		ClientUtils.getPreferenceStore().setValue(getClass().getName() + ".window.width", getShell().getBounds().width);
		ClientUtils.getPreferenceStore().setValue(getClass().getName() + ".window.height", getShell().getBounds().height);

		// Sizes are saved before super.close disposes the shell, under the per-class keys
		// configureShellStyle reads next time.
		return super.close();
	}
	
	
	protected boolean validate(){
		throw new NotImplementedException();
	}

	/** Enables or disables OK without changing the messages shown. */
	public void setOkButtonEnabledStateQuietly(boolean enabled) {
		// Unlike enableOkButton, this ignores the recorded error and leaves Apply unchanged.
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}

	public void setDefaultOkEnabled(final boolean enabled) {
		// Precondition: the button bar must already be created.
		Button button = getButton(IDialogConstants.OK_ID);
		button.setEnabled(enabled);
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void handleInfoMessage(String message) {
		// A null message clears the info and brings the last plain message back.
		if (message == null) {
			restoreDefaultMessage();
			return;
		}
		setInfoMessage(message);
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void handleWarningMessage(String message) {
		// The flag is cleared before restoreDefaultMessage because setMessage holds back plain
		// messages while a warning is flagged.
		if (message == null) {
			isShowingWarning = false;
			restoreDefaultMessage();
			return;
		}
		setWarningMessage(message);
		isShowingWarning = true;
	}

	@Override
	public void handleErrorMessage(String message) {
		// Works apart from setValidInput: OK is enabled or disabled from this message alone and
		// currentErrorMessage is left untouched.
		isShowingError = message != null;
		setErrorMessage(message);
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton == null || okButton.isDisposed()) {
			return;
		}
		okButton.setEnabled(message == null);
	}
	
	public void restoreDefaultMessage(){
		setMessage(defaultMessage);
	}
	
	/**
	 * Saves the default message in {@link #defaultMessage} before delegating to super method.
	 */
	@Override
	public void setMessage(String newMessage, int newType) {
		// Plain messages are always remembered but displayed only when no warning or error is
		// flagged; e.g. setMessage("a") during a warning stores "a", and
		// handleWarningMessage(null) later shows it.
		if (newType == IMessageProvider.NONE) {
			defaultMessage = newMessage;
			if (isShowingWarning || isShowingError) {
				return;
			}
		}
			
		super.setMessage(newMessage, newType);
	}
	
	public void setStatusLineMessage(String message) {
		// Ignores null text, calls before createButtonBar and calls after disposal.
		if (message == null || statusLine == null || statusLine.isDisposed()) {
			return;
		}

		statusLine.setText(message);
		Composite parent = statusLine.getParent();
		if (!parent.isDisposed()) {
			// Relayout so the label's size follows the new text.
			parent.layout(true);
		}
	}
	
	public void clearStatusLineMessage() {
		// Empty text blanks the label; null would be ignored by setStatusLineMessage.
		setStatusLineMessage("");
	}
}
