package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.Comparator;
import java.util.List;

import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * A node of a tree shown by the tree components: a name, the record it stands for (its data),
 * its parent and its children. Iterating a node walks its subtree, the node first.
 */
public interface TreeNodeInterface extends Iterable<TreeNodeInterface> {

	String getName();

	void setName(String name);

	Object getData();

	void setData(Object data);

	TreeNodeInterface getParent();

	void setParent(TreeNodeInterface parent);

	/** Adds the child at the end and makes this node its parent. */
	void addChild(TreeNodeInterface child);

	/** Adds the child before the other children. */
	void addFirstChild(TreeNodeInterface child);

	void removeChild(TreeNodeInterface child);

	void removeAllChildren();

	TreeNodeInterface[] getChildren();

	List<TreeNodeInterface> getChildrenList();

	int getChildrenCount();

	TreeNodeInterface getChild(int index);

	/** The first child, <code>null</code> for a node without children. */
	default TreeNodeInterface getFirstChild() {
		return getChildrenCount() == 0 ? null : getChild(0);
	}

	void sortChildren(Comparator<? super TreeNodeInterface> comparator);

	/** The nodes of the subtree below this node, depth first, each before its children. */
	List<TreeNodeInterface> getSubPath();

	boolean isExpanded();

	void setExpanded(boolean expanded);

	/** Whether the node can have children (shows an expand mark). */
	boolean isExpandable();

	boolean isHidden();

	void setHidden(boolean hidden);

	boolean isChecked();

	void setChecked(boolean checked);

	boolean isHighlighted();

	void setHighlighted(boolean highlighted);

	/** The image shown before the node's name; null for none. */
	ImageReference getImage();

	void setImage(ImageReference image);

	/** Whether the node has no children. */
	boolean isLeave();

	/** The font the node is shown in; null for the tree's font. */
	default FontDescriptor getFont() {
		return null;
	}

	/** The color the node's text is shown in; null for the tree's color. */
	default RgbColor getColor() {
		return null;
	}

	/** The tooltip of the node; null for none. */
	default String getTooltipText() {
		return null;
	}
}
