/*
 * Builds a package tree of classes and, in some browse modes, methods from the filtered method
 * set. A class's package is everything before the last dot in its name. findPackageTreeNode
 * creates each missing package level recursively, so a package node sits under the node of its
 * enclosing package. Classes whose name has no dot go into one default package node, which is
 * placed ahead of the root's existing children. Maps local to each build keep one node per package
 * path, one per class, and one set of method names per class. handleSorting orders the root with
 * the default comparator and then the nodes returned by getSubPath with a comparator that puts
 * packages first and then interfaces.
 */
package com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethodBrowserInfo;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * {@link MetaPackageStructureBuilder} extends the class
 * {@link AbstractMetaClassStructureBuilder} and overrides the build and gui
 * representation methods to create a package to method overview with standard
 * GUI representation.
 */
public class MetaPackageStructureBuilder extends AbstractMetaClassStructureBuilder {

	/**
	 * Id string for default package
	 */
	public final static String DEFAULT_PACKAGE_ID = "<default>";

	/**
	 * The browse mode passed here decides in build whether method nodes are added under classes.
	 */
	MetaPackageStructureBuilder(ClassBrowserDialog.BrowseMode browseMode) {
		super(browseMode);
	}

	/**
	 * Creates toplevel package overview tree with all contained classes and
	 * methods.
	 * @param all	unfiltered class browser info set
	 * @param filtered filtered class browser info set
	 * @param root root of the result tree
	 * @param treeNodeFactory tree node factory
	 */
    @Override
	public void build(Collection<MetaMethodBrowserInfo> all, Collection<MetaMethodBrowserInfo> filtered, TreeNodeInterface root, TreeNodeFactory<MetaMethodBrowserInfo> treeNodeFactory) {
		HashMap<String, TreeNodeInterface> packagesNodes = new HashMap<String, TreeNodeInterface>();
		HashMap<String, TreeNodeInterface> classNodes = new HashMap<String, TreeNodeInterface>();
		HashMap<String, HashSet<String>> methodNodes = new HashMap<String, HashSet<String>>();
		for (MetaMethodBrowserInfo metaMethod : filtered) {
			MetaClassBrowserInfo metaClass = metaMethod.getMetaClass();
			String metaClassName = metaClass.getName();
			// The technology defaults to Java unless the class is a .NET type. It is stored only
			// on package descriptors created while handling this class.
			ClientServerConstants.ClassTechnologyType techtype = ClientServerConstants.ClassTechnologyType.java;
			if (metaClass.isDotNetType()) {
				techtype = ClientServerConstants.ClassTechnologyType.dotnet;
			}
			TreeNodeInterface classNode = classNodes.get(metaClassName);
			if (classNode == null) {
				classNode = treeNodeFactory.createNode(metaClass);
				classNodes.put(metaClassName, classNode);
				methodNodes.put(metaClassName, new HashSet<String>());

				// derive package from class name and generate package tree
				// nodes
				TreeNodeInterface packageNode = findPackageTreeNode(packagesNodes, metaClassName, techtype, root,
						treeNodeFactory);
				// Null means the class name has no dot, so the class belongs in the default
				// package.
				if (packageNode == null) {
					TreeNodeInterface defaultPackageNode = packagesNodes.get(DEFAULT_PACKAGE_ID);
					if (defaultPackageNode == null) {
						MetaPackageDescriptor metaPackageDescriptor = new MetaPackageDescriptor();
						metaPackageDescriptor.setPackagePattern(DEFAULT_PACKAGE_ID);
						metaPackageDescriptor.setTechnologyType(techtype);

						defaultPackageNode = treeNodeFactory.createNode(metaPackageDescriptor);
						packagesNodes.put(DEFAULT_PACKAGE_ID, defaultPackageNode);
						// The default package goes ahead of root children already present.
						root.addFirstChild(defaultPackageNode);
					}
					packageNode = defaultPackageNode;
				}
				// A class node is attached only when it is created, so each class appears under
				// exactly one package.
				packageNode.addChild(classNode);
			}
			// insert methods
			if ((browseMode == ClassBrowserDialog.BrowseMode.all)
					|| (browseMode == ClassBrowserDialog.BrowseMode.onlySingleClassOrMethod)) {
				HashSet<String> methods = methodNodes.get(metaClassName);
				// Deduplicates by fully qualified name within one class, so the same method
				// reached through several records gives one node.
				if (!methods.contains(metaMethod.getFullQualifiedName())) {
					TreeNodeInterface methodNode = treeNodeFactory.createNode(metaMethod);
					classNode.addChild(methodNode);
					methods.add(metaMethod.getFullQualifiedName());
				}
			}
		}
	}

	/**
	 * Recursive function to determine the correct level in the package tree.
	 * @param packageMap
	 * @param searchPath searched package
	 * @param root
	 * @param treeNodeFactory
	 * @return package tree node
	 */
	private TreeNodeInterface findPackageTreeNode(Map<String, TreeNodeInterface> packageMap, String searchPath,
			ClientServerConstants.ClassTechnologyType techtype, TreeNodeInterface root, TreeNodeFactory<MetaMethodBrowserInfo> treeNodeFactory) {
		// Example: for a.b.C with an empty map, the path a.b is looked up, then the call recurses
		// on a.b, which looks up a and recurses on a. That last call finds no dot and returns
		// null, so a is created at the root, then a.b is created under a, and the a.b node is
		// returned.
		int lastIndex = searchPath.lastIndexOf('.');
		if (lastIndex == -1) {
			return null;
		}
		String packagePath = searchPath.substring(0, lastIndex);
		TreeNodeInterface packageTreeNode = packageMap.get(packagePath);
		// An existing node ends the recursion, so each package level is created only once per
		// build.
		if (packageTreeNode != null) {
			return packageTreeNode;
		}

		packageTreeNode = findPackageTreeNode(packageMap, packagePath, techtype, root, treeNodeFactory);
		// instantly create required package descriptive object
		MetaPackageDescriptor metaPackageDescriptor = new MetaPackageDescriptor();
		// The map key is the package path alone, so Java and .NET classes with the same path share
		// one node, and its descriptor keeps the technology of the first class that created it.
		metaPackageDescriptor.setPackagePattern(packagePath);
		metaPackageDescriptor.setTechnologyType(techtype);

		TreeNodeInterface newPackageTreeNode = treeNodeFactory.createNode(metaPackageDescriptor);
		// A null result from the recursion means this path is top level and goes under the root.
		if (packageTreeNode == null) {
			root.addChild(newPackageTreeNode);
		} else {
			packageTreeNode.addChild(newPackageTreeNode);
		}

		packageMap.put(packagePath, newPackageTreeNode);

		return newPackageTreeNode;
	}

	@Override
	public boolean handleSorting(TreeNodeInterface root, Comparator<TreeNodeInterface> defaultComparator) {
		Comparator<TreeNodeInterface> comparator = new Comparator<TreeNodeInterface>() {
			@Override
			@SuppressWarnings("synthetic-access")
			public int compare(TreeNodeInterface o1, TreeNodeInterface o2) {
				Object data1 = o1.getData();
				Object data2 = o2.getData();
				// The order is: packages before anything else, then among classes interfaces
				// before other classes. Pairs of the same kind, and records of other kinds, use
				// the default comparator.
				if (data1.getClass() == MetaPackageDescriptor.class) {
					// packages first
					if (data2.getClass() != MetaPackageDescriptor.class) {
						return -1;
					}
				} else if (data1.getClass() == MetaClassBrowserInfo.class) {
					// move up interfaces
					if (data2.getClass() == MetaPackageDescriptor.class) {
						return 1;
					} else {
						MetaClassBrowserInfo metaClass1 = (MetaClassBrowserInfo) data1;
						MetaClassBrowserInfo metaClass2 = (MetaClassBrowserInfo) data2;
						if (metaClass1.isInterface() && metaClass2.isInterface()) {
							return defaultComparator.compare(o1, o2);
						} else {
							if (metaClass1.isInterface()) {
								return -1;
							} else if (metaClass2.isInterface()) {
								return 1;
							}
						}
					}
				}
				return defaultComparator.compare(o1, o2);
			}
		};
		// The root is sorted with the default order only; the package-first and interface-first
		// order applies to the nodes returned by getSubPath.
		root.sortChildren(defaultComparator);
		List<TreeNodeInterface> children = root.getSubPath();
		for (TreeNodeInterface child : children) {
			child.sortChildren(comparator);
		}
		return true;
	}

	public int[] getColumnIndicesToHide() {
		return null;
	}

	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("package_obj.gif");

	}

	@Override
	public String getLabel() {
		return "By Packages";
	}

	public String getToolTipText() {
		return "Display detailed classes grouped by packages.";
	}

}
