/*
 * Arranges the classes of the filtered methods into an inheritance tree, in which each class hangs
 * under its parent. The names in a class's parent list are walked in order as a chain: each entry
 * becomes the parent of the node before it. Parents not seen yet are created as placeholder class
 * infos that carry only a name and a type. The walk stops at the first parent that already has a
 * node, and a chain that reaches no such node is attached to the root. The classNodes map, keyed
 * by class name, lives across calls and is cleared at the start of each build.
 */
package com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser;

import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethodBrowserInfo;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * {@link MetaInheritanceStructureBuilder} extends the class
 * {@link AbstractMetaClassStructureBuilder} and overrides the build and gui
 * representation methods to create the inheritance structure.
 */
public class MetaInheritanceStructureBuilder extends AbstractMetaClassStructureBuilder {

	/**
	 * Holds one node per class or placeholder name, which lets later classes attach to chains
	 * built earlier.
	 */
	private HashMap<String, TreeNodeInterface> classNodes;

	MetaInheritanceStructureBuilder() {
		super(ClassBrowserDialog.BrowseMode.classes);
		classNodes = new HashMap<String, TreeNodeInterface>();
	}

	/**
	 * Creates the inheritance structure tree.
	 * @param all	unfiltered class browser info set
	 * @param filtered filtered class browser info set
	 * @param root root of the result tree
	 * @param treeNodeFactory tree node factory
	 */
    @Override
	public void build(Collection<MetaMethodBrowserInfo> all, Collection<MetaMethodBrowserInfo> filtered, TreeNodeInterface root, TreeNodeFactory<MetaMethodBrowserInfo> treeNodeFactory) {
		classNodes.clear();
		for (MetaMethodBrowserInfo metaMethod : filtered) {
			MetaClassBrowserInfo metaClass = metaMethod.getMetaClass();
			String metaClassName = metaClass.getName();
			List<String> parents = metaClass.getParents();
			TreeNodeInterface classNode = classNodes.get(metaClassName);
			if (classNode == null) {
				classNode = treeNodeFactory.createNode(metaClass);
				classNodes.put(metaClassName, classNode);
				// A class with a null parent list is a top-level node. With an empty list the loop
				// below does not run, rootReached stays true, and the class is also attached to
				// the root.
				if (parents == null) {
					root.addChild(classNode);
				} else {
					TreeNodeInterface prevNode = classNode;
					MetaClassBrowserInfo prevBrowserInfo = metaClass;
					// Stays true unless the walk joins an existing node; in that case the chain is
					// already in the tree and must not be added to the root a second time.
					boolean rootReached = true;
					for (String parentName : parents) {
						TreeNodeInterface parentNode = classNodes.get(parentName);
						if (parentNode == null) {
							// create dummy parent object
							MetaClassBrowserInfo parentObj = new MetaClassBrowserInfo();
							parentObj.setName(parentName);
							if (metaClass.isJavaClass()) {
								// The placeholder gets the type code that matches the technology
								// of the class that caused it to be created.
								parentObj.setType((byte) 1);
							} else {
								parentObj.setType((byte) 2);
							}
							parentNode = treeNodeFactory.createNode(parentObj);
							parentNode.addChild(prevNode);
							// A placeholder records the parent it is linked to, so it does not
							// show as a class without parents. The real class already lists its
							// parents and is skipped. Example: C with parents [B, A], both
							// unknown, creates B above C and then A above B, B gets A added as its
							// parent, and A goes to the root.
							if (prevBrowserInfo != metaClass) {
								prevBrowserInfo.addParent(parentName);
							}
							classNodes.put(parentName, parentNode) ;
							prevNode = parentNode;
							prevBrowserInfo = parentObj;
						} else {
							if (prevBrowserInfo != metaClass) {
								prevBrowserInfo.addParent(parentName);
							}
							// Joining an existing node, for example B when D with parents [B]
							// comes after C, ends the walk. The rest of D's list is left to the
							// node already in place.
							parentNode.addChild(prevNode);
							rootReached = false;
							break;
						}
					}
					if (rootReached) {
						root.addChild(prevNode);
					}
				}
			} else {
				// The name already has a node, either as a placeholder or from an earlier method
				// of the same class. The real class info replaces the node's data, but the node
				// stays where it is in the tree.
				classNode.setData(metaClass);
			}
		}
	}

	/**
	 * The Super Classes column is hidden because the tree itself shows the superclasses.
	 */
	public int[] getColumnIndicesToHide() {
		return new int[] { ClassBrowserTableConfig.COLUMN_SUPERCLASSES };
	}

	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif");
	}

	@Override
	public String getLabel() {
		return "Class Hierarchy";
	}

	public String getToolTipText() {
		return "Display class hierarchy.";
	}

}
