package com.dynatrace.diagnostics.sdk.datamodel;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

/**
 * Tree variant that tracks expanded and checked nodes in addition to the selection. Their getters
 * return copies, so changing those collections does not affect the model.
 */
public interface FullFeaturedTreeDataModelInterface<T> extends FullFeaturedDataModelInterface<T> {

  /**
   * Returns the current root node.
   * 
   * @return the root node
   */
  TreeNodeInterface getRootNode();

  /**
   * Sets the root node and clears the data
   * 
   * @param rootNode the new root node
   */
  void setRootNode(final TreeNodeInterface rootNode);

  /**
   * Adds the specified node to the expanded objects collection.
   * 
   * @param node the node to add to expanded collection
   */
  void addExpandedObject(final T node);

  /**
   * Removes the specified node from the expanded collection.
   * 
   * @param node the node to remove
   */
  void removeExpandedObject(final T node);

  /**
   * clears/resets the expanded nodes collection, e.g. when setting new data or when clearing the filter
   */
  void clearExpandedObjects();

  /**
   * Returns a <u>copy</u> of the expanded nodes collection
   * 
   * @return expanded nodes collection (a copy)
   */
  public Collection<T> getExpandedObjects();

  /**
   * Adds a checked node to the items collection.
   * 
   * @param node The node to add to checked collection
   */
  void addCheckedObject(final T node);

  /**
   * Removes a checked node from the items collection.
   * 
   * @param node The node to remove
   */
  void removeCheckedObject(final T node);

  /**
   * Returns a <u>copy</u> of the checked nodes collection
   * 
   * @return checked objects list (a copy)
   */
  public Collection<T> getCheckedObjects();

  /**
   * Checks if the node is expanded
   * 
   * @param node the node to check for expanded flag
   * @return true if node is expanded, otherwise false
   */
  boolean isExpanded(T node);

  /**
   * Checks if node is in checked objects collection
   * 
   * @param node node to check for
   * @return true if exists in collection
   */
  boolean isChecked(T node);
}
