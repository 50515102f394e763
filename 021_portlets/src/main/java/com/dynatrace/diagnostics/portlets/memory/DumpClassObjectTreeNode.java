/*
 * Tree nodes for a memory dump view, each wrapping one class, class comparison or object record
 * that getData returns. Nodes are built only through the static factories, which set the display
 * name, the isClass flag and an icon. setReferenceImage later swaps the icon to show the direction
 * of a reference. The analyzed flag and the loop target are plain state kept for callers, and
 * setting a loop target marks the name with a [LOOP] prefix.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

/**
 * Dump tree nodes 
 */
public class DumpClassObjectTreeNode extends VirtualTreeNode<DumpRecordInfo> {

	private DumpRecordInfo dumpRecordInfo = null;
	/**
	 * Set and read only by callers through setAnalyzed and isAnalyzed.
	 */
	private boolean isAnalyzed = false;
	/**
	 * Defaults to true; of the factories, only createObjectNode sets it to false.
	 */
	private boolean isClass = true;
	
	/** Reference to the node that represents the referenced object/class */
	private DumpClassObjectTreeNode loopNode = null;

	/**
	 * Private so that every node comes from a factory that also sets isClass and the image.
	 */
	private DumpClassObjectTreeNode(String name, DumpRecordInfo dumpRecordInfo) {
		super(name, null);
		setDumpRecordInfo(dumpRecordInfo);
	}

	/**
	 * Create a tree node for a loaded class.
	 * @param dumpClassInfo class information object
	 * @return tree node for a loaded class
	 */
	public static DumpClassObjectTreeNode createClassNode(DumpClassInfo dumpClassInfo) {
		String name = dumpClassInfo.getClassName();
		// Static references are marked in the name, e.g. "[STATIC] java.lang.String".
		if (dumpClassInfo.isStaticReference()) {
			name = "[STATIC] " + name;
		}
		
		DumpClassObjectTreeNode node = new DumpClassObjectTreeNode(name, dumpClassInfo);
		node.isClass = true;
		
		ImageReference imageReference = null;
		// Collection type is checked before map type, so a class flagged as both gets the
		// collection icon.
		if (dumpClassInfo.isCollectionType()) {
			imageReference = ImageManager.instance().getImageReference(
					"class_col.gif");
		} else if (dumpClassInfo.isMapType()) {
			imageReference = ImageManager.instance().getImageReference(
					"class_map.gif");
		} else {
			imageReference = ImageManager.instance().getImageReference(
					"class_obj.gif");
		}
		node.setImage(imageReference);
		return node;
	}

	/**
	 * Create a tree node for comparison of a loaded class.
	 * @param dumpClassComparisonRecord class comparison record
	 * @return tree node for a loaded class
	 */
	public static DumpClassObjectTreeNode createClassComparisonNode(DumpClassComparisonRecord dumpClassComparisonRecord) {
		DumpSessionInfo dumpMainInfo = dumpClassComparisonRecord.getDumpMainInfo();

		String name = dumpClassComparisonRecord.getClassName();
		
		// Without a session the node keeps the class name; with one, it is named by the dump's
		// date text, plus " on " and the agent instance name when agent info exists.
		if (dumpMainInfo != null) {
			name = ResourceDumpTableConfig.resolveDump(dumpMainInfo);
			AgentInfo agentInfo = dumpMainInfo.getAgentInfo();
			if (agentInfo != null) {
				name += " on " + agentInfo.getInstanceName();
			}
			
		}
		
		DumpClassObjectTreeNode node = new DumpClassObjectTreeNode(name, dumpClassComparisonRecord);
		node.isClass = true;
		
		ImageReference imageReference = null;
		
		imageReference = ImageManager.instance().getImageReference("memory.gif");
		node.setImage(imageReference);
		return node;
	}

	/**
	 * Create a tree node for an object instance.
	 * @param dumpObjectInfo object information
	 * @return tree node for the object
	 */
	public static DumpClassObjectTreeNode createObjectNode(DumpObjectInfo dumpObjectInfo) {
		String nodeName;
		nodeName = DumpObjectInfo.getInstanceName(dumpObjectInfo);
		if (dumpObjectInfo.isStaticReference()) {
			nodeName = "[STATIC] " + nodeName;
		}
		
		DumpClassObjectTreeNode node = new DumpClassObjectTreeNode(nodeName, dumpObjectInfo);
		node.isClass = false;
		
		ImageReference imageReference = ImageManager.instance().getImageReference("instance.gif");
		
		node.setImage(imageReference);
		return node;
	}

	/**
	 * A true referrer picks the _refu icon and false picks the _refd icon. Map and collection
	 * classes keep their type icon, and records of any other type leave the icon unchanged.
	 */
	public void setReferenceImage(boolean referrer) {
		if (dumpRecordInfo instanceof DumpClassInfo) {
			DumpClassInfo classInfo = (DumpClassInfo) dumpRecordInfo;
			if (classInfo.isMapType() || classInfo.isCollectionType()) {
				return;
			}
			ImageReference imgRef;
			if (referrer) {
				imgRef = ImageManager.instance().getImageReference("class_refu.gif");
			} else {
				imgRef = ImageManager.instance().getImageReference("class_refd.gif");
			}
			setImage(imgRef);
		} else if (dumpRecordInfo instanceof DumpObjectInfo) {
			ImageReference imgRef;
			if (referrer) {
				imgRef = ImageManager.instance().getImageReference("instance_refu.gif");
			} else {
				imgRef = ImageManager.instance().getImageReference("instance_refd.gif");
			}
			setImage(imgRef);
		}
	}

	public DumpRecordInfo getDumpRecordInfo() {
		return dumpRecordInfo;
	}

	public void setDumpRecordInfo(DumpRecordInfo dumpRecordInfo) {
		this.dumpRecordInfo = dumpRecordInfo;
	}

	@Override
	public Object getData() {
		return getDumpRecordInfo();
	}

	public boolean isClass() {
		return isClass;
	}

	public boolean isAnalyzed() {
		return isAnalyzed;
	}

	public void setAnalyzed(boolean isAnalyzed) {
		this.isAnalyzed = isAnalyzed;
	}
	
	/**
	 * Only a non-null target renames the node; null just clears the link and leaves the current
	 * name as it is.
	 */
	public void setLoopTargetNode(DumpClassObjectTreeNode loopNode) {
		this.loopNode = loopNode;
		if (loopNode != null) {
			setName("[LOOP] " + getName());
		}
	}
	
	public DumpClassObjectTreeNode getLoopTargetNode() {
		return loopNode;
	}
}
