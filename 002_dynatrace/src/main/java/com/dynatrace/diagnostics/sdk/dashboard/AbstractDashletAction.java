package com.dynatrace.diagnostics.sdk.dashboard;

import org.eclipse.ui.actions.ActionFactory;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

/**
 * A workbench action that works on a dashlet: the viewer of the dashlet is handed to it (e.g.
 * the active one) before it runs.
 */
public abstract class AbstractDashletAction extends AbstractAction implements ActionFactory.IWorkbenchAction {

	private AbstractPortletViewer<? extends PortletConfig<?>, ?> viewer;

	protected AbstractDashletAction() {
	}

	protected AbstractDashletAction(String text) {
		super(text);
	}

	protected AbstractDashletAction(String text, int style) {
		super(text, style);
	}

	protected AbstractDashletAction(String text, ImageReference imageReference) {
		super(text, imageReference);
	}

	protected AbstractDashletAction(String text, ImageReference imageReference, int style) {
		super(text, imageReference, style);
	}

	public void setViewer(AbstractPortletViewer<? extends PortletConfig<?>, ?> viewer) {
		this.viewer = viewer;
	}

	/** The viewer of the dashlet the action works on; null while none is set. */
	@SuppressWarnings("unchecked")
	public <PC extends PortletConfig<?>, DP extends DataProviderInterface> AbstractPortletViewer<PC, DP> getViewer() {
		return (AbstractPortletViewer<PC, DP>) viewer;
	}
}
