/*
 * Shows the classes of a method's type hierarchy as a tree and tracks which one the user selects.
 * setData must run before createContent, which builds the tree from a map where each class points
 * to the name of its child class and the starting class points to its own name. Classes named by
 * no value become top-level nodes, and each chain of child names is followed downward until it
 * reaches the starting class or an unknown name. The internal selection listener updates
 * selectedMetaClass before the caller's listener runs, and validate reports an error while nothing
 * is selected.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.Map;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Component showing the type hierarchy of a method as a tree, to select a super class or interface.
 */
public class TypeHierarchyComponent extends ConfigurationComponentWithLicense {

	/**
	 * Key is a class in the hierarchy, value the name of its child; the starting class maps to its
	 * own name, which ends the downward walk.
	 */
	private Map<MetaClass, String> hierarchyClasses;
	private MetaMethod metaMethod;
	/**
	 * Method whose declaring class the label provider shows bold and selects.
	 */
	private MetaMethod selectedMetaMethod;
	private TreeComponent treeComponent;
	private TreeNode rootNode;
	private MetaClass selectedMetaClass;
	/**
	 * Caller-supplied listener, registered after the internal one so selectedMetaClass is already
	 * updated when it runs.
	 */
	private ISelectionChangedListener selectionChangedListener;
	
	
	TypeHierarchyComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted) {
		super(configDialog, isEditable, permissionGranted);
	}

	
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite hierarchyContent;
		Group hierarchyGroup;
		GridLayout layout = null;
		
		// wrapper composite
		hierarchyContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		
		// hierarchyGroup
		hierarchyGroup = new Group(hierarchyContent, SWT.SHADOW_ETCHED_IN);
		hierarchyGroup.setText("Hierarchy");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 20;
		layout.horizontalSpacing = 0;
		hierarchyGroup.setLayout(layout);
		hierarchyGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// SWT.SINGLE allows one selected node, matching the single selectedMetaClass.
		treeComponent = new TreeComponent(hierarchyGroup, SWT.BORDER | SWT.SINGLE, new TypeHierarchyLabelProvider());
		treeComponent.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Invisible input root whose children are the top-level hierarchy nodes.
		rootNode = new TreeNode("root", null);
		
		createRootNode();
		
		treeComponent.setInput(rootNode);
		
		treeComponent.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TypeHierarchyNode node = (TypeHierarchyNode) ((IStructuredSelection)event.getSelection()).getFirstElement();
				
				// A cleared selection yields null, which validate then reports.
				selectedMetaClass = node != null ? node.getMetaClass() : null;
			}
		});
		
		treeComponent.addSelectionChangedListener(selectionChangedListener);
		
		// Expanding all makes every node labelled, and getFont is where the node of the selected
		// method's class gets selected.
		treeComponent.expandAll();
		
		return hierarchyContent;
	}
	
	/**
	 * Creates tree hierarchy
	 */
	private void createRootNode() {
		
		// Example: map {A->B, B->C, C->C}: no value names A, so A alone is top-level; addChildren
		// adds B under A, then C under B, and stops because C maps to itself.
		for(MetaClass metaClass : hierarchyClasses.keySet()) {
			if(!isChild(metaClass)) {
			
				TypeHierarchyNode node = new TypeHierarchyNode(metaClass);
				
				if(!isOrigClass(metaClass)) {
					addChildren(node);
				}
				
				rootNode.addChild(node);
			}
		}
	}
	
	/**
	 * Checks if this meta class is the original meta class, i.e. it is mapped to its own name
	 */
	private boolean isOrigClass(MetaClass metaClass) {
		// True only when the class maps to exactly its own name; a null mapping is never the
		// start.
		if(hierarchyClasses.get(metaClass) != null && hierarchyClasses.get(metaClass).equals(metaClass.getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if this meta class is a child of any of the keys of the hierarchyClasses map
	 */
	private boolean isChild(MetaClass metaClass) {
		// Scans every value on each call; null values are skipped.
		for(String name : hierarchyClasses.values()) {
			if(name != null && name.equals(metaClass.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds children to node
	 */
	private void addChildren(TypeHierarchyNode node) {
		// Stops on a null mapping or on a name with no matching key; the recursion ends at the
		// starting class, whose children are not followed.
		String childName = hierarchyClasses.get(node.getMetaClass());
		
		if(childName == null) {
			return;
		}
		
		MetaClass metaClass = getMetaClassByName(childName);
		
		if(metaClass == null) {
			return;
		}
		
		TypeHierarchyNode child = new TypeHierarchyNode(metaClass);
		
		node.addChild(child);
		
		if(!isOrigClass(metaClass)) {
			addChildren(child);
		}
	}
	
	/**
	 * Gets meta class by typed name
	 */
	private MetaClass getMetaClassByName(String name) {
		for(MetaClass metaClass : hierarchyClasses.keySet()) {
			// Matches the full name from getName; the first key found in map iteration order wins.
			if(metaClass != null && name.equals(metaClass.getName())) {
				return metaClass;
			}
		}
		return null;
	}
	
	@Override
	public String validate() {
		// A missing selection is the only failure; the message includes metaMethod, so setData
		// must have run.
		if(selectedMetaClass == null) {
			return TextUtils.merge("Please select Super Class or Interface in Type Hierarchy of ''{0}''...", new Object[] { metaMethod.toString() });
		}
		
		return null;
	}

	/**
	 * Nothing to focus.
	 */
	@Override
	public void setFocus() {}

	/**
	 * sets the data
	 */
	public void setData(Map<MetaClass, String> newHierarchyClasses, MetaMethod newMetaMethod, MetaMethod newSelectedMetaMethod, 
			ISelectionChangedListener newSelectionChangedListener) {
		
		// Stores the references only; createContent reads them, so the map is used as it stands at
		// that time.
		this.hierarchyClasses = newHierarchyClasses;
		this.metaMethod = newMetaMethod;
		this.selectedMetaMethod = newSelectedMetaMethod;
		this.selectionChangedListener = newSelectionChangedListener;
	}
	
	/*
	 * Dumps the hierarchy data as text
	 */
	@SuppressWarnings("unused")
	private String data2String() {
	
		// One entry per map key: interface or class, its name with the method appended, and the
		// mapped child name, each followed by a blank line.
		StringBuilder buf = new StringBuilder();
		buf.append("selected method: " + metaMethod.getClassName() + "." + metaMethod.toString());
		
		buf.append("\n").append("\n"); //$NON-NLS-1$
		
		for (MetaClass hierarchyClass : hierarchyClasses.keySet()) {
			String childName = hierarchyClasses.get(hierarchyClass );
			if(hierarchyClass.isInterface()) {
				buf.append("interface method: ");
			}else {
				buf.append("class method: ");
			}
			buf.append(hierarchyClass.getName());
			buf.append(".");
			buf.append(metaMethod.toString());
			buf.append(" child: ");
			buf.append(childName);
			
			buf.append("\n").append("\n"); //$NON-NLS-1$
		}
		return buf.toString();
	}
	
	/**
	 * node
	 *
	 */
	private class TypeHierarchyNode extends TreeNode {
		
		/**
		 * Class behind the node, read by the selection listener and by getFont.
		 */
		MetaClass metaClass;


		public TypeHierarchyNode(MetaClass metaClass) {
			// The node label is the class name; the icon depends on whether the class is an
			// interface.
			super(metaClass.getName(), null);
			
			if(metaClass.isInterface()) {
				super.setImage(ImageManager.instance().getImageReference("int_obj.gif"));
			}else {
				super.setImage(ImageManager.instance().getImageReference("class_obj.gif"));
			}
			
			this.metaClass = metaClass; 
		}
		

		public MetaClass getMetaClass() {
			return metaClass;
		} 
	}
	
	/**
	 * label provider
	 *
	 */
	private class TypeHierarchyLabelProvider implements ILabelProvider, IFontProvider, IColorProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {}

		@Override
		public void dispose() {}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {}

		@Override
		public Color getBackground(Object element) {
			return null;
		}

		@Override
		public Image getImage(Object element) {
			// The image is built from the node's image reference through ImageManager; nodes
			// without one get no image.
			TreeNodeInterface treeNode = (TreeNodeInterface) element;
			ImageReference imageReference = treeNode.getImage();
			if (imageReference != null) {
				return ImageManager.instance().createImage(imageReference);
			} 
			return null;
		}

		@Override
		public String getText(Object element) {
			// For hierarchy nodes the name is the class name given in the node constructor.
			return ((TreeNodeInterface) element).getName();
		}

		@Override
		public Font getFont(Object element) {
			// Besides choosing the font, this selects the node whose class name equals that of the
			// selected method's class, so that class appears bold and selected; selectedMetaMethod
			// must therefore be non-null.
			if(element instanceof TypeHierarchyNode) {
				if(((TypeHierarchyNode)element).getMetaClass().getName().equals(selectedMetaMethod.getMetaClass().getName())) {
					
					treeComponent.setSelectedTreeNode((TypeHierarchyNode)element);
					
					return ClientConstants.FONT_SYSTEM_BOLD;
				}
			}
			return null;
		}

		@Override
		public Color getForeground(Object element) {
			return null;
		}
	}
	
	public MetaClass getSelectedMetaClass() {
		return selectedMetaClass;
	}


	@Override
	protected Class<?> getConfigClass() {
		return null;
	}

}
