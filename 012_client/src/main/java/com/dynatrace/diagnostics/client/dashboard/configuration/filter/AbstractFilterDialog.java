package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.global.MessageHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This class displays a dialog that is used for configuring
 * different kinds of filtering within dashboards.
 **/
public abstract class AbstractFilterDialog extends TitleAreaDialog implements MessageHandlerInterface {

	private static final String DEFAULT_MESSAGE = "Specify how the data has to be filtered before it is sent to clients.";

	private FilterConfigComponent filterComponent;

	private String title;

	private ContextHelpAreaComponent contextHelp;
	
	/**
	 * Read while the dialog area is built, so it must be set before super.open() runs; null means
	 * no tab is preselected.
	 */
	private Class<? extends AbstractFilterCriterion> preselectedCriterion;
	
	/**
	 * Only read when the filter component builds its button bar, so changing it after the dialog
	 * is open does not add or remove the Apply button.
	 */
	private boolean applyButtonEnabled = true;
	
	/**
	 * Creates a new <code>AbstractFilterDialog</code>.
	 * 
	 * @param parentShell parent shell.
	 * @param title the dialog title.
	 */
	public AbstractFilterDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
		this.contextHelp = new ContextHelpAreaComponent();
	}

	public abstract Collection<ExtendedPathIdentifier> getSelectedPaths();

	public abstract TableConfiguration<?> getTableConfig();
	
	public abstract SessionReference[] getSessionReferences();
	
	public abstract AbstractSourceReference getSourceReference();
	
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createContents(final Composite parent) {
		// The minimum size is taken after super.createContents so it covers both the dialog area
		// and the button bar.
		Control control = super.createContents(parent);
		final Shell shell = getShell();
		shell.setMinimumSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		setTitleImage(ImageManager.instance().getImage("dlg/filterheader.gif")); //$NON-NLS-1$
		setTitle("Adjust filter options"); //$NON-NLS-1$
		setMessage(DEFAULT_MESSAGE);
		return control;
	}

	/**
	 * @param specificCriterion a class that equals the class of the criterion whose
	 * editor should be currently displayed
	 * @return one of <code>Window.OK</code> or <code>Window.CANCEL</code>
	 */
	public int open(Class<? extends AbstractFilterCriterion> specificCriterion) {
		// Set before super.open(), which builds the tabs and selects the one whose criterion class
		// equals this one.
		this.preselectedCriterion = specificCriterion;
		return super.open();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int open() {
		// Cleared so a preselection from an earlier open(Class) call does not carry over.
		this.preselectedCriterion = null;
		return super.open();
	}
	
	/**
	 * Creates the dialogs area which contains the components specific
	 * to the filter configuration.
	 * @param parent parent composite.
	 * @return the control.
	 */
	@Override
	protected final Control createDialogArea(final Composite parent) {
		Composite dialogComposite = (Composite)super.createDialogArea(parent);
		Composite contentParent = createDialogContent(dialogComposite);
		
		// A single column: the editors' composite is created first, so it sits above the help
		// area.
		Composite contentAndHint = UiUtils.createComposite(contentParent, 0, 1, 4, 0, 4, 0, GridData.FILL_BOTH);
		
		Composite dialogContent = UiUtils.createComposite(contentAndHint, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		
		// This instance, not the one from the constructor, is the one placed in the UI and handed
		// to the filter component.
		this.contextHelp = new ContextHelpAreaComponent();
		this.contextHelp.addToUI(contentAndHint);
		
		// Runs after the help area exists, because the filter component writes help text while it
		// builds its tabs.
		initContent(dialogContent);
		return dialogComposite;
	}

	/**
	 * This method creates the dialog content.
	 * 
	 * @param parent parent of the dialog content.
	 * @return the dialog content.
	 */
	protected Composite createDialogContent(final Composite parent) {
		// Default implementation does nothing.
		return parent;
	}

	/**
	 * Initializes the contents of the dialog.
	 * @param parent parent composite.
	 */
	protected void initContent(final Composite parent) {
		this.filterComponent = new FilterConfigComponent(this, parent, getFilterConfig(),
				getSelectedPaths(), getSourceReference(), getSessionReferences(), getTableConfig(),
				this, this.contextHelp, this.preselectedCriterion);
		this.filterComponent.updateEnabledState();
	}

	/**
	 * Returns the context help component of this filter dialog.
	 * @return the context help component.
	 */
	protected ContextHelpAreaComponent getContextHelp() {
		return this.contextHelp;
	}
	
	@Override
	public void handleInfoMessage(final String infoMessage) {
		// Does nothing.
	}

	@Override
	public void handleWarningMessage(final String warningMessage) {
		// Does nothing.
	}
	
	@Override
	public void handleErrorMessage(final String errorMessage) {
		setErrorMessage(errorMessage);
		// The button bar is built after the dialog area, so errors reported during initContent
		// find no OK button yet. A null message clears the error and re-enables OK.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setEnabled(errorMessage == null);
		}
	}
	
	protected void applyPressed() {
		this.filterComponent.applyChanges();
	}
	
	@Override
	protected void okPressed() {
		// Changes are written before super.okPressed() closes the dialog and disposes the editors'
		// widgets.
		this.filterComponent.applyChanges();
		super.okPressed();
	}
	
	public abstract FilterConfigInterface getFilterConfig();
	
	/**
	 * Returning null leaves the inheritance toggles off every tab.
	 */
	protected abstract AbstractFilterDialog getInheritanceDialog();

	public void setApplyButtonEnabled(boolean enabled) {
		this.applyButtonEnabled = enabled;
	}
	
	protected boolean isApplyButtonEnabled() {
		return this.applyButtonEnabled;
	}
}
