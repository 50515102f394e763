package com.dynatrace.diagnostics.client.dashboard.presentation;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.ViewPane;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * A view pane whose view does not exist yet: it stands for a dashlet being dragged in before it is
 * dropped. Its view is created on the page the first time it is asked for with restore set.
 * Folder presentations give such panes no tab.
 */
public class LazyCreatedViewPane extends ViewPane {

	private static final Logger logger = Logger.getLogger(LazyCreatedViewPane.class.getName());

	public LazyCreatedViewPane(String viewId, String secondaryId, WorkbenchPage page) {
		super(new LazyViewReference(viewId, secondaryId, page), page);
	}

	/**
	 * The reference of the pane's view: it finds the view on the page, or creates it there.
	 */
	private static final class LazyViewReference implements IViewReference {

		private final String viewId;
		private final String secondaryId;
		private final WorkbenchPage page;

		LazyViewReference(String viewId, String secondaryId, WorkbenchPage page) {
			this.viewId = viewId;
			this.secondaryId = secondaryId;
			this.page = page;
		}

		public String getSecondaryId() {
			return secondaryId;
		}

		public IViewPart getView(boolean restore) {
			IViewReference existing = page.findViewReference(viewId, secondaryId);
			if (existing != null) {
				return existing.getView(restore);
			}
			if (!restore) {
				return null;
			}
			try {
				return page.showView(viewId, secondaryId, IWorkbenchPage.VIEW_CREATE);
			} catch (PartInitException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Failed to create view " + viewId, e); //$NON-NLS-1$
				}
				return null;
			}
		}

		public boolean isFastView() {
			return false;
		}

		public IWorkbenchPart getPart(boolean restore) {
			return getView(restore);
		}

		public String getTitle() {
			IViewPart view = getView(false);
			return view == null ? viewId : view.getTitle();
		}

		public Image getTitleImage() {
			IViewPart view = getView(false);
			return view == null ? null : view.getTitleImage();
		}

		public String getTitleToolTip() {
			IViewPart view = getView(false);
			return view == null ? null : view.getTitleToolTip();
		}

		public String getId() {
			return viewId;
		}

		public void addPropertyListener(IPropertyListener listener) {
			// no view, no properties to report
		}

		public void removePropertyListener(IPropertyListener listener) {
		}

		public IWorkbenchPage getPage() {
			return page;
		}

		public String getPartName() {
			return getTitle();
		}

		public String getContentDescription() {
			return ""; //$NON-NLS-1$
		}

		public boolean isDirty() {
			return false;
		}

		public String getPartProperty(String key) {
			return null;
		}

		public void addPartPropertyListener(IPropertyChangeListener listener) {
		}

		public void removePartPropertyListener(IPropertyChangeListener listener) {
		}
	}
}
