/*
 * Base for the picker dialogs: configureShellStyle turns off blocking on open and takes the title
 * from getTitleText, which each subclass supplies, while the fixed 700 by 640 default size, the
 * chart header image and the Close label on the cancel button give every picker the same frame.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractPicker extends ConfigurationDialog implements Filterable {
	
	private static final Point DEFAULT_SHELL_SIZE = new Point(700, 640);

	protected AbstractPicker(Shell parentShell, int style) {
		super(parentShell, style);
	}
	
	@Override
	protected void configureShellStyle(Shell shell) {
		super.configureShellStyle(shell);
		setBlockOnOpen(false);
		setTitle(getTitleText());
	}
	
	protected Point getDefaultShellSize() {
		return DEFAULT_SHELL_SIZE;
	}
	
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/chartheader.gif");
	}
	
	@Override
	protected String getCancelButtonLabel() {
		return "Close";	//TODO-localize
	}
	
	@Override
	public void validateAllComponents() {
		//Nothing for now.
	}
	
	
	public boolean isFilterable() {
		return true;
	}
	
	
}
