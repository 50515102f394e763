package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;

import java.util.List;

/**
 * Maps path elements (nodes) and sub-paths to positions along the path axis. Call init first, then
 * relayout, and only then query positions. Element indices index the node list; path indices are
 * PathStructureInfo idx values. An item's extent runs from its position to its position plus its
 * height. getElementAt is the inverse lookup for elements.
 */
public interface Mapping {

	/**
	 * Provides the necessary (hierarchical) data for computing the mapping.
	 * This method has to be called before mapping can be evaluated.
	 * @param nodeData Nodes of the path (i.e. methods traversed during execution)
	 * @param pathData Structure of the path (i.e. sub-paths)
	 */
	public void init(List<NodeInfo> nodeData, List<PathStructureInfo> pathData);
	
	/**
	 * Initiates computation of the mapping.
	 * @param pixels Available pixels along path.
	 */
	public void relayout(int pixels);
	
	/** 
	 * Retrieves the pixel position that corresponds to the specified element.
	 * @param elementIndex Index of the element whose position has to be retrieved.
	 * @return The position along the pathway to start rendering the value corresponding to the specified element.
	 */
	public double getElementPosition(int elementIndex);
	
	/**
	 * Determines the element length (in pixels) that corresponds to the specified element.
	 * <p>All pixels inbetween returned value and the position from {@link #getElementPosition(int)} are reserved
	 * for rendering the value corresponding to the specified element.
	 * @param elementIndex Index of the element whose width has to be retrieved.
	 * @return The width reserved for rendering the element's value.
	 */
	public double getElementHeight(int elementIndex);

	/** 
	 * Retrieves the pixel position that corresponds to the specified path.
	 * @param pathIndex {@code id} of the path whose position has to be retrieved.
	 * @return The position along the pathway to start rendering the value corresponding to the specified path.
	 */
	public double getPathPosition(int pathIndex);
	
	/**
	 * Determines the element length (in pixels) that corresponds to the specified path.
	 * <p>All pixels inbetween returned value and the position from {@link #getPathPosition(int)} are reserved
	 * for rendering the value corresponding to the specified path.
	 * <p>Note, path may be occluded by other paths.
	 * @param pathIndex {@code id} of the path whose width has to be retrieved.
	 * @return The width reserved for rendering the path's value.
	 */
	public double getPathHeight(int pathIndex);
	
	
	/**
	 * Returns the index of the element at the given axis position.
	 * @param yPos Y-position
	 * @return Returns element
	 */
	public int getElementAt(double yPos);
	
	/**
	 * Returns a description for the instance's mapping.
	 * @return A string, describing the underlaying mapping.
	 */
	public String getDescription();
	
}
