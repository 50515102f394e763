/*
 * Builds a class-browser tree over method entries and turns the user's checked tree nodes into
 * sensor class rules. A checked node holds a method, a class or a package descriptor. A package
 * becomes a prefix-matching rule whose name is built by walking up its parents. A class becomes a
 * rule with one method rule per checked child, and lone checked methods are grouped into a single
 * rule for their class. A set of already-handled methods stops one class from yielding two rules
 * through its methods. Sorting puts non-class nodes before classes and interfaces before other
 * classes.
 */
package com.dynatrace.diagnostics.client.domain.configuration.agent.classbrowser;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethodBrowserInfo;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractMetaClassStructureBuilder extends AbstractTreeStructureBuilder<MetaMethodBrowserInfo>{

	/**
	 * The constructor replaces this default with its argument.
	 */
	protected ClassBrowserDialog.BrowseMode browseMode = ClassBrowserDialog.BrowseMode.all;
	
	protected AbstractMetaClassStructureBuilder(
			ClassBrowserDialog.BrowseMode browseMode) {
		super();
		this.browseMode = browseMode;
	}
	

	@Override
	public List<String> getLabelsForFilter(MetaMethodBrowserInfo data, String[] filterPatterns){
		List<String> parents = data.getMetaClass().getParents();
		List<String> interfaces = data.getMetaClass().getInterfaces();
		
		List<String> labels = null;
		if (parents==null) {
			labels = new ArrayList<String>();
		} else {
			labels = new ArrayList<String>(parents);
		}
		if (interfaces!=null) {
			labels.addAll(interfaces);
		}
		
		//we also have to add some more classnames to do a complete filtering of yet not obviously matching classes
		labels.add(data.getMetaClass().getName());
		labels.add(data.getFullQualifiedName());
		
		return labels;
	}
	
	public Collection<ClassRule> getClassRules(Collection<TreeNodeInterface> checkedNodes){		
		ArrayList<ClassRule> classRules = new ArrayList<ClassRule>();
		Set<MetaMethodBrowserInfo> markedMethods = new HashSet<MetaMethodBrowserInfo>();
		
		// A null collection yields an empty list, not null.
		if (checkedNodes==null) return classRules;
		
		for (TreeNodeInterface checkedNode : checkedNodes) {

			Object data = checkedNode.getData();
			// Types are matched exactly, not with instanceof. Any data that is neither method nor
			// class info is cast as a package descriptor.
			if(data.getClass() == MetaMethodBrowserInfo.class){
				/**
				 * Single method selected. We need to create a class rule without method check to explicitly not
				 * select the whole class. Starting from this method we create this class rule including all
				 * selected methods of the class -- so this is only possible once per class, we mark the handled
				 * methods, so we may create only one class rule per class
				 */
				
				MetaMethodBrowserInfo metaMethod = (MetaMethodBrowserInfo)data;
				TreeNodeInterface classNode = checkedNode.getParent();
				
				//If user selected also a class in which this node is owned -- we do nothing
				//we create the class rules later
				if(!classNode.isChecked() && !markedMethods.contains(metaMethod)){
					MetaClassBrowserInfo metaClass = (MetaClassBrowserInfo)classNode.getData();
					
						// Passing the set records every checked sibling as handled.
						ClassRule classRule = generateClassRuleForClass(classNode, metaClass, markedMethods);
						classRules.add(classRule);
				}

				
			} else if(data.getClass() == MetaClassBrowserInfo.class) {
				// No marking is needed here, because the methods of a checked class are skipped
				// through the parent check above.
				ClassRule classRule = generateClassRuleForClass(checkedNode, (MetaClassBrowserInfo)data);
				
				classRules.add(classRule);
			} else {
				ClassRule classRule = generateClassRuleForPackage(checkedNode, (MetaPackageDescriptor)data);
				classRules.add(classRule);
			}
		}

		return classRules;
	}

	/**
	 * Walks from the node up to the root and prepends each descriptor's name plus a dot; nodes
	 * with null data add nothing. For example, nodes com then acme give "com.acme.", so the starts
	 * match covers classes in that package and below. Every ancestor's data must be a package
	 * descriptor or null. The technology type comes only from the given descriptor.
	 */
	protected ClassRule generateClassRuleForPackage(TreeNodeInterface packageNode, MetaPackageDescriptor  metaPackageDescriptor) {
		StringBuilder packagePath = new StringBuilder();
		while (packageNode!=null) {
			MetaPackageDescriptor descriptor = ((MetaPackageDescriptor)packageNode.getData());
			if (descriptor!=null) {
				packagePath.insert(0, ".");
				packagePath.insert(0, descriptor.getNodeDisplayName());
			}
			packageNode = packageNode.getParent();
		}
		ClassRule classRule = new ClassRule(packagePath.toString());
		classRule.setMatch(Sensor.MatchType.starts);
		classRule.setTechtype(metaPackageDescriptor.getTechnologyType());
		return classRule;
	}

	protected ClassRule generateClassRuleForClass(TreeNodeInterface checkedNode, MetaClassBrowserInfo metaClass, Set<MetaMethodBrowserInfo> markedMethods){
		ClassRule classRule = new ClassRule(metaClass.getName());
		
		ClientServerConstants.ClassTechnologyType techtype = ClientServerConstants.ClassTechnologyType.java;
		// Any other type value keeps java.
		if(metaClass.getType() == 2){
			//2=DotNet
			techtype = ClientServerConstants.ClassTechnologyType.dotnet;
		}
		classRule.setTechtype(techtype);

		// A null node gives a rule with no method rules.
		if(checkedNode!=null){
			List<TreeNodeInterface> childrenList = checkedNode.getChildrenList();
			
			for (TreeNodeInterface child : childrenList) {
				// Only checked children count, and each child's data must be method info.
				if(!child.isChecked()) continue;
				
				MetaMethodBrowserInfo metaMethodBrowserInfo = (MetaMethodBrowserInfo)child.getData();
					classRule.addMethodRule(generateMethodRule(child, metaMethodBrowserInfo));
					// The two-argument overload passes null here, so nothing is marked.
					if(markedMethods!=null){
						markedMethods.add(metaMethodBrowserInfo);
					}
			}
		}
		
		return classRule;
	}

	protected ClassRule generateClassRuleForClass(TreeNodeInterface checkedNode, MetaClassBrowserInfo metaClass){
		return generateClassRuleForClass(checkedNode, metaClass, null);
	}
	
	/**
	 * Adds one argument rule per argument type string, in order.
	 */
	protected MethodRule generateMethodRule(TreeNodeInterface checkedNode, MetaMethodBrowserInfo metaMethod){
		MethodRule methodRule = new MethodRule(metaMethod.getName());
		methodRule.setVisibility(metaMethod.getVisibility());			
		for (String argument : metaMethod.getArgumentTypeStrings()) {
			ArgumentRule argumentRule = new ArgumentRule(argument);
			methodRule.addArgumentRule(argumentRule);
		}

		// Always flagged as specified, even for a method with no argument types.
		boolean isArgumentsSpecified = true;
		methodRule.setArgumentsSpecified(isArgumentsSpecified);	
		
		return methodRule;
	}
	
	/**
	 * Equality and hash code depend only on the package pattern, not on the display name or the
	 * technology type.
	 */
	public static class MetaPackageDescriptor {

		private String packagePattern;
		private String nodeName;
		private ClientServerConstants.ClassTechnologyType technologyType;
		
		
		public String getPackagePattern() {
			return packagePattern;
		}
		public void setPackagePattern(String packagePattern) {
			this.packagePattern = packagePattern;
			// The display name is the last segment: "com.acme.util" gives "util", and a pattern
			// without a dot is used whole.
			int idx = packagePattern.lastIndexOf(".");
			if (idx<0) {
				nodeName = packagePattern;
			} else {
				nodeName = packagePattern.substring(idx+1);
			}
		}
		public ClientServerConstants.ClassTechnologyType getTechnologyType() {
			return technologyType;
		}
		public void setTechnologyType(ClientServerConstants.ClassTechnologyType technologyType) {
			this.technologyType = technologyType;
		}
		public String getNodeDisplayName() {
			return nodeName;
		}
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (!(o instanceof MetaPackageDescriptor)) {
				return false;
			}
			return packagePattern.equals(((MetaPackageDescriptor)o).packagePattern);
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((packagePattern == null) ? 0 : packagePattern.hashCode());
			return result;
		}
		
	}
	
	@Override
	public boolean handleSorting(TreeNodeInterface root, Comparator<TreeNodeInterface> defaultComparator) {
		Comparator<TreeNodeInterface> comparator = new ClassMethodComparator(defaultComparator);
		root.sortChildren(comparator);
		List<TreeNodeInterface> children = root.getSubPath();
		for (TreeNodeInterface child: children) {
			child.sortChildren(comparator);
		}
		return true;
	}

	protected static class ClassMethodComparator implements Comparator<TreeNodeInterface> {

		private final Comparator<TreeNodeInterface> defaultComparator;
		
		public ClassMethodComparator(Comparator<TreeNodeInterface> defaultComparator) {
			this.defaultComparator = defaultComparator;
		}
		
		@Override
		public int compare(TreeNodeInterface o1, TreeNodeInterface o2) {
			Object data1 = o1.getData();
			Object data2 = o2.getData();
			// Exact class comparison, so only MetaClassBrowserInfo itself counts as a class node.
			if (data1.getClass() != MetaClassBrowserInfo.class) {
				if (data2.getClass() != MetaClassBrowserInfo.class) {
					return defaultComparator.compare(o1, o2);
				} else {
					return -1;
				}
			} else {
				if (data2.getClass() != MetaClassBrowserInfo.class) {
					return 1;
				} else {
					MetaClassBrowserInfo metaClass1 = (MetaClassBrowserInfo) data1, metaClass2 = (MetaClassBrowserInfo) data2;
					if (metaClass1.isInterface() && metaClass2.isInterface()) {
						return defaultComparator.compare(o1, o2);
					} else {
						if (metaClass1.isInterface()) {
							return -1;
						} else {
							if (metaClass2.isInterface()) {
								return 1;
							} else {
								return defaultComparator.compare(o1, o2);
							}
						}
					}
				}
			}
		}
		
	}
}
