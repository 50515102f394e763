/*
 * A mutable tree node that keeps a name, a data object, a parent link, an ordered child list and
 * flags for display state (expanded, hidden, checked, highlighted, image, font, color, tooltip).
 * The child methods maintain the parent link, and the traversal methods build pre-order lists from
 * the child list.
 */
package com.dynatrace.diagnostics.sdk.ui.components.tree;

import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A plain tree node; see {@link TreeNodeInterface}.
 */
public class TreeNode implements TreeNodeInterface {

	private String name;
	private Object data;
	protected TreeNodeInterface parent;
	/**
	 * Child order is display order: addChild appends, addFirstChild prepends and sortChildren
	 * reorders in place.
	 */
	private final List<TreeNodeInterface> children = new ArrayList<TreeNodeInterface>();
	private boolean expanded;
	private boolean hidden;
	private boolean checked;
	private boolean highlighted;
	private ImageReference image;
	private FontDescriptor font;
	private RgbColor color;
	private String tooltipText;

	public TreeNode() {
		this(null, null);
	}

	public TreeNode(String name) {
		this(name, null);
	}

	public TreeNode(String name, Object data) {
		this.name = name;
		this.data = data;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public TreeNodeInterface getParent() {
		return parent;
	}

	@Override
	public void setParent(TreeNodeInterface parent) {
		this.parent = parent;
	}

	/**
	 * The child is not removed from any earlier parent, and nothing prevents duplicates, so adding
	 * the same child twice lists it twice; retargetParent does the move.
	 */
	@Override
	public void addChild(TreeNodeInterface child) {
		children.add(child);
		child.setParent(this);
	}

	@Override
	public void addFirstChild(TreeNodeInterface child) {
		children.add(0, child);
		child.setParent(this);
	}

	@Override
	public void removeChild(TreeNodeInterface child) {
		// The parent link is cleared only if the child was actually in the list, so removing a
		// stranger leaves its parent untouched.
		if (children.remove(child)) {
			child.setParent(null);
		}
	}

	/** Moves the node from the children of its parent to the end of the children of the new parent. */
	public void retargetParent(TreeNodeInterface newParent) {
		if (parent != null) {
			parent.removeChild(this);
		}
		// A null newParent throws here, after the node has already left its old parent.
		newParent.addChild(this);
	}

	@Override
	public void removeAllChildren() {
		// Each child's parent link is cleared before the list is emptied, so no detached child
		// still points here.
		for (TreeNodeInterface child : children) {
			child.setParent(null);
		}
		children.clear();
	}

	@Override
	public TreeNodeInterface[] getChildren() {
		// A new array each call, so changing it does not change the children; getChildrenList
		// below returns the field itself.
		return children.toArray(new TreeNodeInterface[children.size()]);
	}

	@Override
	public List<TreeNodeInterface> getChildrenList() {
		return children;
	}

	@Override
	public int getChildrenCount() {
		return children.size();
	}

	@Override
	public TreeNodeInterface getChild(int index) {
		return children.get(index);
	}

	@Override
	public void sortChildren(Comparator<? super TreeNodeInterface> comparator) {
		Collections.sort(children, comparator);
	}

	@Override
	public List<TreeNodeInterface> getSubPath() {
		List<TreeNodeInterface> result = new ArrayList<TreeNodeInterface>();
		// Pre-order by recursion: for root with children A (child A1) and B, the result is [A, A1,
		// B]; the node itself is not included.
		for (TreeNodeInterface child : children) {
			result.add(child);
			result.addAll(child.getSubPath());
		}
		return result;
	}

	@Override
	public Iterator<TreeNodeInterface> iterator() {
		// The node is put first, then its subtree; the iterator walks this snapshot, so later
		// changes to the tree are not seen.
		List<TreeNodeInterface> all = new ArrayList<TreeNodeInterface>();
		all.add(this);
		all.addAll(getSubPath());
		return all.iterator();
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public boolean isExpandable() {
		// Like isLeave, this depends only on whether there are children, so an empty node shows no
		// expand mark.
		return !children.isEmpty();
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public String toString() {
		// With a null name the data is used, and with both null the text is "null".
		return name != null ? name : String.valueOf(data);
	}

	@Override
	public ImageReference getImage() {
		return image;
	}

	@Override
	public void setImage(ImageReference image) {
		this.image = image;
	}

	@Override
	public boolean isLeave() {
		return getChildrenCount() == 0;
	}

	@Override
	public FontDescriptor getFont() {
		return font;
	}

	public void setFont(FontDescriptor font) {
		this.font = font;
	}

	@Override
	public RgbColor getColor() {
		return color;
	}

	public void setColor(RgbColor color) {
		this.color = color;
	}

	@Override
	public String getTooltipText() {
		return tooltipText;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}
}
