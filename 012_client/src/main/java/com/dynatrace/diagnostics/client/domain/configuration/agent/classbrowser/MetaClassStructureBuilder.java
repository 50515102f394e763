package com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser;

import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethodBrowserInfo;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * {@link MetaClassStructureBuilder} extends the class
 * {@link AbstractMetaClassStructureBuilder} and overrides the build and gui
 * representation methods to create a classes to method overview with standard
 * GUI representation.
 */
public class MetaClassStructureBuilder extends AbstractMetaClassStructureBuilder {

	MetaClassStructureBuilder(ClassBrowserDialog.BrowseMode browseMode) {
		super(browseMode);
	}

	/**
	 * Creates class methods overview tree.
	 * @param all	unfiltered class browser info set
	 * @param filtered filtered class browser info set
	 * @param root root of the result tree
	 * @param treeNodeFactory tree node factory
	 */
    @Override
	public void build(Collection<MetaMethodBrowserInfo> all, Collection<MetaMethodBrowserInfo> filtered, TreeNodeInterface root, TreeNodeFactory<MetaMethodBrowserInfo> treeNodeFactory) {
		// Both maps are keyed by class name and rebuilt on each call. A class reached through
		// several filtered methods gets one node under root.
		HashMap<String, TreeNodeInterface> classNodes = new HashMap<String, TreeNodeInterface>();
		HashMap<String, HashSet<String>> methodNodes = new HashMap<String, HashSet<String>>();
		for (MetaMethodBrowserInfo metaMethod : filtered) {
			MetaClassBrowserInfo metaClass = metaMethod.getMetaClass();
			String name = metaClass.getName();
			TreeNodeInterface classNode = classNodes.get(name);
			if (classNode == null) {
				classNode = treeNodeFactory.createNode(metaClass);
				classNodes.put(name, classNode);
				methodNodes.put(name, new HashSet<String>());
				root.addChild(classNode);
			}
			// In other browse modes the result is a flat class list with no method children.
			if ((browseMode == ClassBrowserDialog.BrowseMode.all)
					|| (browseMode == ClassBrowserDialog.BrowseMode.onlySingleClassOrMethod)) {
				// insert methods
				HashSet<String> methods = methodNodes.get(name);
				// Deduplicates by fully qualified name, so repeated entries for one method add a
				// single node.
				if (!methods.contains(metaMethod.getFullQualifiedName())) {
					TreeNodeInterface methodNode = treeNodeFactory.createNode(metaMethod);
					classNode.addChild(methodNode);
					methods.add(metaMethod.getFullQualifiedName());
				}
			}
		}
	}

	/**
	 * null hides no column.
	 */
	public int[] getColumnIndicesToHide() {
		return null;
	}

	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("class_obj.gif");
	}

	@Override
	public String getLabel() {
		return "By Classes";
	}

	public String getToolTipText() {
		return "Display flat detailed class list.";
	}

}
