package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.renderers;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

/**
 * Draws the API hierarchy of a node.
 *
 */
public class APIHierarchyRenderer extends NodeHierarchyRenderer {

	protected HashMap<String, Color> apiColors;
	protected Color gradientForground;
	protected Color hintColor;
	
	protected static final String COLLAPSED_LEVELS = "_COLLAPSED_";
	
	public APIHierarchyRenderer() {
		this(new HashMap<String, Color>());
	}
	
	public APIHierarchyRenderer(HashMap<String, Color> apiColors) {
		// Each level gets an 8 px column. The two colors obtained here are released in dispose.
		this.apiColors = apiColors;
		gradientForground = ColorManager.getInstance().getSwtColor(new RGB(255,255,255));
		hintColor = ColorManager.getInstance().getSwtColor(new RGB(150,150,150));
		EXT_HINT_WIDTH = 0;
		NODE_LEVEL_SCALE = 8f;
	}
	
	@Override
	public void initialize(List<NodeInfo> nodeData) {
		super.initialize(nodeData);
		// check all API descriptions, if there is a new one then get a new color.
		for (NodeInfo info : nodeData) {
			// although getMostSignificantAPI should always return something,
			// if it doesn't, then this renderer still should do some meaningful thing.
			// Ignoring the request would be better than crashing the renderer.
			String api = info.getMostSignificantApi();
			if (api != null && !apiColors.containsKey(api)) {
				RgbColor rgb = ColorUtils.getColorForApi(api);
				Color color = ColorManager.getInstance().getSwtColor(rgb);
				apiColors.put(api, color);
			}
		}
	}
	
	@Override
	public void update(List<CellMapping.Cell> cellLayout, int width) {
		super.update(cellLayout, width);
		
		// Rebuilt on each update and keyed by each cell's elementStartID. renderValue and
		// getDescription must therefore get a cell's start as beginIndex.
		hierarchy = new HashMap<Integer, String[]>(cellLayout.size());
		String[] apis;
		for (CellMapping.Cell c : cellLayout) {
			apis = getHierarchy(c.elementStartID, c.elementEndID, width);
			hierarchy.put(c.elementStartID, apis);
		}
	}
	
	protected HashMap<Integer, String[]> hierarchy;
	/**
	 * Calculates the hierarchy of API descriptions in an easy-to-render format
	 * @param beginIndex The first element that belongs to this group
	 * @param endIndex The first element that does NOT belong to this group
	 * @param width The available width for the hierarchy rendering.
	 * @return An array ordered from lower levels to upper levels. Level 0 can't
	 * be rendered.
	 */
	protected String[] getHierarchy(int beginIndex, int endIndex, int width) {
		Logger logger = Logger.getLogger(APIHierarchyRenderer.class.getName());
		String hierarchy[] = new String[0];
		// Fewer than two columns fit (16 px at the default scale), so nothing is drawn.
		if (width < 2*NODE_LEVEL_SCALE) { return hierarchy; }
		
		// The node with the lowest level in the range stands for the whole cell; on ties, the
		// first one wins.
		int id = getRepresentativeValue(beginIndex, endIndex);
		NodeInfo node = nodeData.get(id);
		int level = node.getLevel();
		// offset is the x of the node's own column, with level 1 at 0.
		int offset = (int)((level - 1) * NODE_LEVEL_SCALE);
		
		if (offset + NODE_LEVEL_SCALE > width) {
			// collapse unneeded levels, but at least level=1.
			level = (int) Math.floor(width / NODE_LEVEL_SCALE);
			offset = (int)((level - 1) * NODE_LEVEL_SCALE);
			hierarchy = new String[level];
			hierarchy[level-1] = node.getMostSignificantApi();
			--level;
			offset = (int)((level - 1) * NODE_LEVEL_SCALE);
			
			// collapsed levels flag, to be rendered as some sort
			// of indication for a hint
			if (level >= 0) {
				hierarchy[level-1] = COLLAPSED_LEVELS + (node.getLevel() - level);
			} else {
				logger.severe(String.format("Invalid state, cannot render hierarchy extension for level %d (%d)",
						level, offset));
			}
			--level;
		} else {
			hierarchy = new String[level];
		}
		
		// Walks back from the node to the nearest earlier node at each level and takes it as the
		// ancestor. This relies on parents preceding their children in nodeData. Level i goes to
		// slot i-1, so level 0 has no slot.
		for (int i = level; i >= 1; --i) {
			while (id>=0 && (node = nodeData.get(id)).getLevel() != i) { --id; }
			if (id == -1) {
				// Slots not yet filled stay null.
				logger.severe(String.format("Invalid state, could not find parent node of hierarchy with level %d.", i));
				break;
			}
			hierarchy[i-1] = node.getMostSignificantApi();
		}
		return hierarchy;
	}
	
	/**
	 * Returns the ID of a node from which a representitive level bar
	 * array can be constructed.
	 * @param beginIndex first node ID (inclusive)
	 * @param endIndex last node ID (exclusive)
	 * @return The ID of the node with the lowest level, or -1 if the range is empty.
	 */
	protected int getRepresentativeValue(int beginIndex, int endIndex) {
		int level = Integer.MAX_VALUE;
		int id = -1;
		int curLevel;
		for (int i = beginIndex; i < endIndex; ++i) {
			curLevel = nodeData.get(i).getLevel();
			if (curLevel < level) {
				level = curLevel;
				id = i;
			}
		}
		return id;
	}
	
	/**
	 * Draws one gradient column of NODE_LEVEL_SCALE width per hierarchy level,
	 * starting with level 1 on the left. Collapsed levels are drawn as a hint shape.
	 */
	@Override
	public void renderValue(int beginIndex, int endIndex, GC gc, int x,
			int y, int width, int height) {
		Color fg = gc.getForeground();
		Color bg = gc.getBackground();
		// White background: each gradient runs horizontally from the API color to white.
		gc.setBackground(gradientForground);
		
		// One 8 px column per entry, with level 1 leftmost.
		String[] hierarchy = this.hierarchy.get(beginIndex);
		for (String api : hierarchy) {
			if (api == null) {
				// unresolved level, leave its column empty
			} else if (api.startsWith(COLLAPSED_LEVELS)) {
				gc.setBackground(hintColor);
				int sz = (int) NODE_LEVEL_SCALE;
				gc.fillPolygon(new int[] {
						x,y, x + sz,y, // left top and right top
						x,y+height, x+sz,y+height // left bottom and right bottom
				});
				gc.setBackground(gradientForground);
			} else {
				Color color = apiColors.get(api);
				gc.setForeground(color);
				// fillGradientRectangle(x, y, w, h, gradient: true=vertical, false=horizontal)
				gc.fillGradientRectangle(x, y, (int) NODE_LEVEL_SCALE, height, false);
			}
			x += (int) NODE_LEVEL_SCALE;
		}
		
		gc.setBackground(bg);
		gc.setForeground(fg);
	}

	@Override
	public String getDescription(int posX, int posY, int beginIndex,
			int endIndex, int x, int y, int width, int height) {
		// move the cursor to the desired location and get the correct hint.
		String[] hierarchy = this.hierarchy.get(beginIndex);
		// The column under the cursor. Its entry is either the level's API or a collapsed marker;
		// the marker's suffix is the hidden level count, shown as e.g. 6 Levels.
		int index = (posX-x) / (int) NODE_LEVEL_SCALE;
		String description;
		if (index >= hierarchy.length) {
			// outside of render range, don't render a description
			return null;
		}

		String api = hierarchy[index];
		if (api == null) {
			// unresolved level, its column is empty
			return null;
		}
		if (!api.startsWith(COLLAPSED_LEVELS)) {
			description = api;
		} else {
			description = TextUtils.merge("{0} Levels", new Object[]{api.substring(COLLAPSED_LEVELS.length())});
		}
		return super.getCellValueDescription(beginIndex, endIndex, description);
	}

	@Override
	public void dispose() {
		// Releases the API colors, including any map passed in, plus the two colors from the
		// constructor.
		for (Color c : apiColors.values()) { ColorManager.getInstance().releaseColor(c); }
		apiColors.clear();
		ColorManager.getInstance().releaseColor(gradientForground);
		ColorManager.getInstance().releaseColor(hintColor);
		super.dispose();
	}
}
