/*
 * Modal, resizable dialog for picking a super class or interface from a method's type hierarchy.
 * initContent hands the hierarchy map and methods to a TypeHierarchyComponent, builds it and sets
 * the header title, and each selection change shows the chosen class in the context-help area.
 * Callers open it with openContent and then read getSelectedMetaClass.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for selecting a super class or interface from the type hierarchy of a method.
 */
public class TypeHierarchyDialog extends ConfigurationDialog {
	
	private Map<MetaClass, String> hierarchyClasses;
	private MetaMethod metaMethod;
	private MetaMethod selectedMetaMethod;
	private TypeHierarchyComponent hierarchyComponent;
	
	/**
	 * Only stores the data; the component is created later in initContent when the dialog area is
	 * built.
	 */
	public TypeHierarchyDialog(Shell parentShell, Map<MetaClass, String> hierarchyClasses, MetaMethod metaMethod, MetaMethod selectedMetaMethod) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		
		this.hierarchyClasses = hierarchyClasses;
		this.metaMethod = metaMethod;
		this.selectedMetaMethod = selectedMetaMethod;
	}
	
	@Override
	protected Point getDefaultShellSize() {
		// Size for the first opening; later openings use the size saved on close.
		return new Point(600, 550);
	}
	
	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/addrule.gif");
	}

	@Override
	protected String getTitleText() {
		return "Type Hierarchy";
	}
	
	@Override
	protected void initContent(Composite parent) {	
		// setData must come before createContent, which builds the tree from that data.
		hierarchyComponent = new TypeHierarchyComponent(this, true, true);			
		hierarchyComponent.setData(hierarchyClasses, metaMethod, selectedMetaMethod, new HierarchySelectionChangedListener());
		hierarchyComponent.createContent(parent, getContextHelpAreaComponent());
		
		contextHelp.setText("");
		contextHelp.setText("Use the Type Hierarchy Dialog to select a Super Class or an Interface that is extended or implemented by the selected Method."); //$NON-NLS-1$
		
		// Replaces the header title with one built from the selected method's short class name.
		setTitle("Type Hierarchy for " + selectedMetaMethod.getShortClassName() + "." + selectedMetaMethod.toString());
	}
	
	@Override
	public void validateAllComponents() {
		boolean isValid = true;

		// check all components for validity
		isValid &= isComponentValid(hierarchyComponent);
		
		// if something in the validation failed, keep its error message
		if (!isValid) {
			return;
		}
		
		// Clears the error and requests OK enabled, which enableOkButton grants now that no error
		// is recorded.
		setValidInput(null);
	}
	
	public int openContent() {
		return open();
	}
	
	private class HierarchySelectionChangedListener implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// Reads the component's field, already updated by its own listener for this event; a
			// cleared selection leaves the help text as it was.
			MetaClass metaClass = hierarchyComponent.getSelectedMetaClass();
			
			if(metaClass != null) {
				contextHelp.setText(UiUtils.getDisplayStringForMetaClass(metaClass));
			}
		}

	}
	
	/**
	 * The component exists only after the dialog has been opened; null means nothing was selected.
	 */
	public MetaClass getSelectedMetaClass() {
		return hierarchyComponent.getSelectedMetaClass();
	}
}
