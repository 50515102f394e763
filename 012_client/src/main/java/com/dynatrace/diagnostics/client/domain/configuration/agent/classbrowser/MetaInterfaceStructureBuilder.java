/*
 * Groups classes under the interfaces they implement. Each interface becomes a node at the root,
 * created as a placeholder class info the first time its name appears. Classes without interfaces
 * go directly to the root. The classNodes map, keyed by name, holds both classes and interfaces.
 * It lives across calls and is cleared at the start of each build. A class with several interfaces
 * appears once under each of them, and only its first appearance is the node registered in the
 * map.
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
 * {@link MetaInterfaceStructureBuilder} extends the class
 * {@link AbstractMetaClassStructureBuilder} and overrides the build and gui
 * representation methods to create the implemented interface structure.
 */
public class MetaInterfaceStructureBuilder extends AbstractMetaClassStructureBuilder {

	/**
	 * Shared name index for class and interface nodes; a class whose name matches an interface
	 * already in the map reuses that node.
	 */
	private HashMap<String, TreeNodeInterface> classNodes;

	MetaInterfaceStructureBuilder() {
		super(ClassBrowserDialog.BrowseMode.classes);
		classNodes = new HashMap<String, TreeNodeInterface>();
	}

	/**
	 * Creates the implemented interface structure tree.
	 * @param all
	 *            unfiltered class browser info set
	 * @param filtered
	 *            filtered class browser info set
	 * @param root
	 *            root of the result tree
	 * @param treeNodeFactory
	 *            tree node factory
	 */
	@Override
	public void build(Collection<MetaMethodBrowserInfo> all, Collection<MetaMethodBrowserInfo> filtered,
			TreeNodeInterface root, TreeNodeFactory<MetaMethodBrowserInfo> treeNodeFactory) {
		// Clearing first means a rebuild does not reuse nodes from a tree built earlier.
		this.classNodes.clear();
		for (MetaMethodBrowserInfo metaMethod : filtered) {
			MetaClassBrowserInfo metaClass = metaMethod.getMetaClass();
			String metaClassName = metaClass.getName();
			TreeNodeInterface classNode = classNodes.get(metaClassName);
			if (classNode == null) {
				classNode = treeNodeFactory.createNode(metaClass);
				classNodes.put(metaClassName, classNode);

				// insert interfaces
				List<String> interfaces = metaClass.getInterfaces();
				if (interfaces != null && !interfaces.isEmpty()) {
					boolean firstInterface = true;
					for (String interfaceName : interfaces) {
						// An existing node is reused wherever it sits, including the node of a
						// class that has the same name as the interface.
						TreeNodeInterface interfaceNode = classNodes.get(interfaceName);
						if (interfaceNode == null) {
							// create dummy interfaces object
							MetaClassBrowserInfo parentObj = new MetaClassBrowserInfo();
							parentObj.setName(interfaceName);
							if (metaClass.isJavaClass()) {
								parentObj.setType((byte) 1);
								// The placeholder's type and access flags depend on the technology
								// of the class that first references it.
								parentObj.setAccessFlags(512);
							} else {
								parentObj.setType((byte) 2);
								parentObj.setAccessFlags(32);
							}
							interfaceNode = treeNodeFactory.createNode(parentObj);
							classNodes.put(interfaceName, interfaceNode);
							// Interface nodes always go directly to the root, so the tree is two
							// levels deep: interface, then class.
							root.addChild(interfaceNode);
						}
						if (firstInterface) {
							interfaceNode.addChild(classNode);
							firstInterface = false;
						} else {
							interfaceNode.addChild(((TreeNodeFactory) treeNodeFactory).createNode(classNode.getData()));
						}
					}
				} else {
					// A null or empty interface list puts the class at the root.
					root.addChild(classNode);
				}
			} else {
				// A repeated class name updates only the data of the registered node; copies under
				// the other interfaces keep the data they were created with.
				classNode.setData(metaClass);
			}
		}
	}

	/**
	 * The Interfaces column is hidden because the grouping already shows each class's interfaces.
	 */
	public int[] getColumnIndicesToHide() {
		return new int[] {ClassBrowserTableConfig.COLUMN_INTERFACES};
	}

	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("int_obj.gif");
	}

	@Override
	public String getLabel() {
		return "By Interfaces";
	}

	public String getToolTipText() {
		return "Display class overview grouped by interfaces.";
	}

}
